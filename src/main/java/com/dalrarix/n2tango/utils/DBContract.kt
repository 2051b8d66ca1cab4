/*
 * Table and column names for the local SQLite store of marks, notes, match records and the
 * language setting, kept in UserEntry's companion so they read as static constants.
 */
package com.dalrarix.n2tango.utils

import android.provider.BaseColumns

object DBContract {
    /**
     * BaseColumns supplies the _ID and _COUNT names, but these tables declare their own "id"
     * columns.
     */
    class UserEntry : BaseColumns {
        companion object {
            const val MARK_TABLE_NAME = "marks"
            const val MARK_COLUMN_ID = "id"
            /**
             * Mark and note rows both tie a vocabulary id to a section id.
             */
            const val MARK_COLUMN_V_ID = "vocabulary_id"
            const val MARK_COLUMN_SECTION_ID = "section_id"
            const val NOTE_TABLE_NAME = "note"
            const val NOTE_COLUMN_ID = "id"
            const val NOTE_COLUMN_V_ID = "vocabulary_id"
            const val NOTE_COLUMN_SECTION_ID = "section_id"
            const val NOTE_COLUMN_NOTE = "note"
            const val MATCH_TABLE_NAME = "match_record"
            const val MATCH_COLUMN_SECTION_ID = "section_id"
            const val MATCH_TIME = "record_time"
            const val LANGUAGE_TABLE_NAME = "language"
            const val LANGUAGE_COLUMN_ID = "id"
            const val LANGUAGE_COLUMN_LANGUAGE = "language"
        }
    }
}
