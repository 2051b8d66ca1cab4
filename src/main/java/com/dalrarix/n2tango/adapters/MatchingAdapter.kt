package com.dalrarix.n2tango.adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.dalrarix.n2tango.R

// One tile of the matching game a string: a word or a meaning
class MatchingAdapter(context: Context, strings: ArrayList<String>) :
    ArrayAdapter<String>(context, R.layout.item_matching, R.id.match_content, strings)
