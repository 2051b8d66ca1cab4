/*
 * Section record read from database children; defaults allow no-argument deserialization and
 * unknown fields are ignored.
 */
package com.dalrarix.n2tango.models

import com.google.firebase.database.IgnoreExtraProperties
import java.io.Serializable

@IgnoreExtraProperties
data class Section(val id: Long? = 0, val chapterId: Long? = 0, val position: Long? = 0, val title: String? = "", val mean: String? = "", val url: String? = "") : Serializable
