/*
 * Mutable question record with its answer and a list of all answers.
 */
package com.dalrarix.n2tango.models

import java.io.Serializable

data class QuestionAndAnswer(
    var question: String = "", var answer: String = "", var allAnswer: MutableList<String> = mutableListOf()
    ): Serializable
