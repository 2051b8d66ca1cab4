package com.dalrarix.n2tango.activities

import com.dalrarix.n2tango.models.Vocabulary

import kotlin.comparisons.compareValues

//Create class that will be used by shuffleBtnClick for sorting of Vocabulary objects
class SectionDetailActivityShuffleBtnClickInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as Vocabulary).id,
            (o2 as Vocabulary).id,
        )
    }

}
