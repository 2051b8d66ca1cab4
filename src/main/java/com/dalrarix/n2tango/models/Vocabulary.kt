/*
 * Holds one vocabulary entry with its reading, meaning, two example sentences with ruby text,
 * sound, star flag and note; Serializable so it can be put into an Intent or Bundle.
 */
package com.dalrarix.n2tango.models

import com.google.firebase.database.IgnoreExtraProperties
import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor exists for Firebase mapping; extra
 * keys in the record are ignored.
 */
@IgnoreExtraProperties
data class Vocabulary(
    val id: Long? = 0,
    val vocabulary: String? = "",
    var reading: String? = "",
    val mean: String? = "",
    val firstExample: String? = "",
    val secondExample: String? = "",
    val firstExampleRuby: String? ="",
    val secondExampleRuby: String? ="",
    val meanExample: String? ="",
    var sound: String? ="",
    var star: Boolean? = false,
    var note: String? = ""
) : Serializable
