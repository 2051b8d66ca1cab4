package com.dalrarix.n2tango.adapters

import android.content.Context
import android.widget.ArrayAdapter

// One text row an answer of the test
class AnswerAdapter(context: Context, answers: MutableList<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, answers)
