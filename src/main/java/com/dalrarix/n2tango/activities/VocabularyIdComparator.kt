package com.dalrarix.n2tango.activities

import com.dalrarix.n2tango.models.Vocabulary

import kotlin.comparisons.compareValues

//Orders Vocabulary objects by id, as SectionDetailActivity lists them
class VocabularyIdComparator : Comparator<Vocabulary> {
    override fun compare(o1: Vocabulary, o2: Vocabulary): Int {
        // If an id is null, compareValues sorts it before every non-null id.
        return compareValues(
            o1.id,
            o2.id,
        )
    }

}
