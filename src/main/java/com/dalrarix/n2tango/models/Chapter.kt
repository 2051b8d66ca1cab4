/*
 * Chapter record from the database; unknown fields in stored data are ignored.
 */
package com.dalrarix.n2tango.models

import com.google.firebase.database.IgnoreExtraProperties
import java.io.Serializable

@IgnoreExtraProperties
data class Chapter(val id: Long? = 0, val title: String? = "", val mean: String? = "") : Serializable
