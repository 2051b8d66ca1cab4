package com.dalrarix.n2tango.utils

import android.provider.BaseColumns

object DBContract {
    class UserEntry : BaseColumns {
        companion object {
            var MARK_TABLE_NAME = "marks"
                private set
            var MARK_COLUMN_ID = "id"
                private set
            var MARK_COLUMN_V_ID = "vocabulary_id"
                private set
            var MARK_COLUMN_SECTION_ID = "section_id"
                private set
            var NOTE_TABLE_NAME = "note"
                private set
            var NOTE_COLUMN_ID = "id"
                private set
            var NOTE_COLUMN_V_ID = "vocabulary_id"
                private set
            var NOTE_COLUMN_SECTION_ID = "section_id"
                private set
            var NOTE_COLUMN_NOTE = "note"
                private set
            var MATCH_TABLE_NAME = "match_record"
                private set
            var MATCH_COLUMN_SECTION_ID = "section_id"
                private set
            var MATCH_TIME = "record_time"
                private set
            var LANGUAGE_TABLE_NAME = "language"
                private set
            var LANGUAGE_COLUMN_ID =
                "id"
                private set
            var LANGUAGE_COLUMN_LANGUAGE = "language"
                private set
        }
    }
}
