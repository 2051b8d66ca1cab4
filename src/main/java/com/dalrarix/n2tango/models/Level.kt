/*
 * Level record; defaults on every field allow the no-argument construction that database
 * deserialization needs.
 */
package com.dalrarix.n2tango.models

import com.google.firebase.database.IgnoreExtraProperties
import java.io.Serializable

@IgnoreExtraProperties
data class Level(val id: String? = "", val title: String? = "", val isLevelHeader : Boolean = false) : Serializable
