/*
 * Stores app data in a local SQLite database with four tables: marks per section and vocabulary
 * id, match times per section, a single language row, and notes per section and vocabulary entry.
 * Each public method opens the writable database itself, runs its statement or query, and closes
 * it before its normal return, so methods share no open connection or cursor. Writes that should
 * keep one row per key first delete any matching row and then insert. Reads that fail on a missing
 * table recreate that table and return an empty result.
 */
package com.dalrarix.n2tango.helpers

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.dalrarix.n2tango.utils.DBContract.UserEntry

class DBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Every statement uses IF NOT EXISTS, so running this on a database that already has some
     * tables only adds the missing ones.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES_MARK)
        db.execSQL(SQL_CREATE_ENTRIES_MATCH)
        db.execSQL(SQL_CREATE_ENTRIES_LANGUAGE)
        db.execSQL(SQL_CREATE_ENTRIES_NOTE)
    }

    /**
     * Drops all four tables and rebuilds them empty, so any version change discards every stored
     * mark, match time, language and note.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(SQL_DELETE_ENTRIES_MARK)
        db.execSQL(SQL_DELETE_ENTRIES_MATCH)
        db.execSQL(SQL_DELETE_ENTRIES_LANGUAGE)
        db.execSQL(SQL_DELETE_ENTRIES_NOTE)
        onCreate(db)
    }

    /**
     * Downgrade goes through the same drop-and-recreate path instead of raising an error.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * Deleting first keeps at most one mark per vId and section pair, however often this is
     * called; the method returns true on every normal return.
     */
    @Throws(SQLiteConstraintException::class)
    fun insertMark(vId: String, sectionId: String): Boolean {
        // deleteMark opens and closes its own connection, so the database is fetched again here.
        deleteMark(vId, sectionId)
        val db = this.writableDatabase

        val contentValue = ContentValues()
        contentValue.put(UserEntry.MARK_COLUMN_SECTION_ID, sectionId)
        contentValue.put(UserEntry.MARK_COLUMN_V_ID, vId)
        db.insert(UserEntry.MARK_TABLE_NAME, null, contentValue)


        db.close()
        return true
    }

    /**
     * Removes every row matching both keys; with no match, nothing changes and true is still
     * returned.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteMark(vId: String, sectionId: String): Boolean {
        val db = this.writableDatabase
        // The placeholders bind vId and then sectionId, in the same order as whereArgs.
        val whereClause = UserEntry.MARK_COLUMN_V_ID + " =? AND " + UserEntry.MARK_COLUMN_SECTION_ID + " =? ";
        val whereArgs = arrayOf(vId, sectionId)
        db.delete(UserEntry.MARK_TABLE_NAME, whereClause, whereArgs)
        db.close()
        return true
    }

    /**
     * Returns the vId column of rows matching both keys, e.g. after insertMark("v12", "s1"),
     * readMark("v12", "s1") gives ["v12"], and an unmarked pair gives an empty list.
     */
    fun readMark(vId: String, sectionId: String): ArrayList<String> {
        val resultList = ArrayList<String>()
        val db = this.writableDatabase
        val cursor: Cursor
        val sql = "select * from " + UserEntry.MARK_TABLE_NAME +
                " WHERE " + UserEntry.MARK_COLUMN_V_ID + "=?" +
                " AND " + UserEntry.MARK_COLUMN_SECTION_ID + "=?"
        // When the query throws, for example because the table is missing, the mark table is
        // recreated and an empty list is returned.
        try {
            cursor = db.rawQuery(sql, arrayOf(vId, sectionId))
        } catch (sdle: SQLiteException) {
            db.execSQL(SQL_CREATE_ENTRIES_MARK)
            db.close()
            return ArrayList()
        }

        // Walks the rows from the first until isAfterLast, adding each vId in cursor order.
        cursor?.also {
            var item: String
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    item = it.getString(it.getColumnIndex(UserEntry.MARK_COLUMN_V_ID))
                    resultList.add(item)
                    it.moveToNext()
                }
            }
        } ?: throw NullPointerException()
        db.close()
        return resultList
    }

    /**
     * Lists the vIds of all marks in one section, e.g. marks (v1,s1), (v2,s1) and (v3,s2) give
     * ["v1","v2"] for "s1".
     */
    fun readAllMarkBySection(sectionId: String): ArrayList<String> {
        val resultList = ArrayList<String>()
        val db = this.writableDatabase
        val cursor: Cursor
        val sql = "select * from " + UserEntry.MARK_TABLE_NAME +
                " WHERE " + UserEntry.MARK_COLUMN_SECTION_ID + "=?"
        try {
            cursor = db.rawQuery(sql, arrayOf(sectionId))
        } catch (sdle: SQLiteException) {
            db.execSQL(SQL_CREATE_ENTRIES_MARK)
            db.close()
            return ArrayList()
        }

        cursor?.also {
            var item: String
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    item = it.getString(it.getColumnIndex(UserEntry.MARK_COLUMN_V_ID))
                    resultList.add(item)
                    it.moveToNext()
                }
            }
        } ?: throw NullPointerException()

        db.close()
        return resultList
    }

    /**
     * Returns the smallest stored time, either for one section or, with an empty sectionId, across
     * all sections; a query error in either step gives 0.
     */
    fun readRecordMatch(sectionId: String): Long {
        val db = this.writableDatabase
        var sql = "select MIN(" + UserEntry.MATCH_TIME + ") from " + UserEntry.MATCH_TABLE_NAME
        var args: Array<String>? = null
        // An empty sectionId reads the best time over all sections
        if (sectionId != "") {
            sql += " WHERE " + UserEntry.MATCH_COLUMN_SECTION_ID + "=?"
            args = arrayOf(sectionId)
        }
        val cursor: Cursor
        try {
            cursor = db.rawQuery(sql, args)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_ENTRIES_MARK)
            db.close()
            return 0
        }
        val result: Long
        try {
            if (cursor != null) {
                cursor.moveToFirst()
            } else {
                throw NullPointerException()
            }

            // The column is looked up by the same expression text used in the select, since the
            // aggregate has no alias.
            result = cursor.getLong(cursor.getColumnIndex("MIN(" + UserEntry.MATCH_TIME + ")"))
        } catch (e: SQLiteException) {
            return 0
        }
        db.close()
        return result
    }

    /**
     * Appends a new timing row on each call without removing older ones, so readRecordMatch
     * compares every stored run.
     */
    @Throws(SQLiteConstraintException::class)
    fun insertMatchRecord(sectionId: String, time: Long): Boolean {
        val db = this.writableDatabase
        val contentValue = ContentValues()
        contentValue.put(UserEntry.MATCH_COLUMN_SECTION_ID, sectionId)
        contentValue.put(UserEntry.MATCH_TIME, time)
        db.insert(UserEntry.MATCH_TABLE_NAME, null, contentValue)
        db.close()
        return true
    }

    /**
     * Dropping and recreating the table before inserting leaves exactly one row, with id 1,
     * holding the given language.
     */
    fun insertLanguage(language: String): Boolean {
        val db = this.writableDatabase
        db.execSQL("DROP TABLE ${UserEntry.LANGUAGE_TABLE_NAME}")
        db.execSQL(SQL_CREATE_ENTRIES_LANGUAGE)
        val contentValue = ContentValues()
        contentValue.put(UserEntry.LANGUAGE_COLUMN_ID, 1)
        contentValue.put(UserEntry.LANGUAGE_COLUMN_LANGUAGE, language)
        db.insert(UserEntry.LANGUAGE_TABLE_NAME, null, contentValue)
        db.close()
        return true
    }

    /**
     * Overwrites the language in row id 1; if that row is absent, nothing is stored and true is
     * still returned.
     */
    fun updateLanguage(language: String): Boolean {
        val db = this.writableDatabase
        val contentValue = ContentValues()
        contentValue.put(UserEntry.LANGUAGE_COLUMN_ID, 1)
        contentValue.put(UserEntry.LANGUAGE_COLUMN_LANGUAGE, language)
        db.update(UserEntry.LANGUAGE_TABLE_NAME, contentValue, UserEntry.LANGUAGE_COLUMN_ID + "=1", null)
        db.close()
        return true
    }

    /**
     * Returns the language from row id 1, or "" when there is no such row or the query fails, in
     * which case the table is recreated first.
     */
    fun readLanguage(): String {
        var result = ""
        val db = this.writableDatabase
        val cursor: Cursor
        val sql = "select * from " + UserEntry.LANGUAGE_TABLE_NAME +
                " WHERE " + UserEntry.LANGUAGE_COLUMN_ID + "=" +
                "'1'"
        try {
            cursor = db.rawQuery(sql, null)
        } catch (sdle: SQLiteException) {
            db.execSQL(SQL_CREATE_ENTRIES_LANGUAGE)
            db.close()
            return ""
        }
        cursor?.also {
            if (it.moveToFirst()) {
                result = it.getString(it.getColumnIndex(UserEntry.LANGUAGE_COLUMN_LANGUAGE))
            }
        } ?: throw NullPointerException()
        db.close()
        return result
    }

    /**
     * Replaces the note for a section and vocabulary pair: the delete runs first, so an empty note
     * only clears the existing one, and a non-empty note becomes the single row for that pair.
     */
    fun insertNote(sectionId: String, vocabularyId: String, note: String): Boolean {
        deleteNote(sectionId, vocabularyId)
        val db = this.writableDatabase

        // An empty note means removal only, so nothing is inserted.
        if (note == "") {
            return true
        }

        val contentValue = ContentValues()
        contentValue.put(UserEntry.NOTE_COLUMN_SECTION_ID, sectionId)
        contentValue.put(UserEntry.NOTE_COLUMN_V_ID, vocabularyId)
        contentValue.put(UserEntry.NOTE_COLUMN_NOTE, note)
        db.insert(UserEntry.NOTE_TABLE_NAME, null, contentValue)


        db.close()
        return true
    }

    /**
     * Removes every note for the pair; whereArgs lists vocabularyId first to match the V_ID
     * placeholder that comes first in the clause.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteNote(sectionId: String, vocabularyId: String): Boolean {
        val db = this.writableDatabase
        val whereClause = UserEntry.NOTE_COLUMN_V_ID + " =? AND " + UserEntry.NOTE_COLUMN_SECTION_ID + " =? ";
        val whereArgs = arrayOf(vocabularyId, sectionId)
        db.delete(UserEntry.NOTE_TABLE_NAME, whereClause, whereArgs)
        db.close()
        return true
    }

    /**
     * Changes the text of existing notes for the pair but never inserts, so a pair with no note
     * stays without one, unlike with insertNote.
     */
    fun updateNote(sectionId: String, vocabularyId: String, note: String): Boolean {
        val db = this.writableDatabase
        val contentValue = ContentValues()
        contentValue.put(UserEntry.NOTE_COLUMN_NOTE, note)
        db.update(
            UserEntry.NOTE_TABLE_NAME,
            contentValue,
            UserEntry.NOTE_COLUMN_SECTION_ID + "=?" + " and " + UserEntry.NOTE_COLUMN_V_ID + "=?",
            arrayOf(sectionId, vocabularyId)
        )
        db.close()
        return true
    }

    /**
     * Returns the text of the first matching note, or "" when none exists; on a query failure it
     * recreates the note table and returns "".
     */
    fun readNote(sectionId: String, vocabularyId: String): String {
        var result = ""
        val db = this.writableDatabase
        val cursor: Cursor
        val sql = "select * from " + UserEntry.NOTE_TABLE_NAME +
                " WHERE " + UserEntry.NOTE_COLUMN_SECTION_ID + "=?" +
                " and " + UserEntry.NOTE_COLUMN_V_ID + "=?"
        try {
            cursor = db.rawQuery(sql, arrayOf(sectionId, vocabularyId))
        } catch (sdle: SQLiteException) {
            db.execSQL(SQL_CREATE_ENTRIES_NOTE)
            db.close()
            return ""
        }
        cursor?.also {
            if (it.moveToFirst()) {
                result = it.getString(it.getColumnIndex(UserEntry.NOTE_COLUMN_NOTE))
            }
        } ?: throw NullPointerException()
        db.close()
        return result
    }

    companion object {
        /**
         * SQLiteOpenHelper compares this with the stored version and calls onUpgrade or
         * onDowngrade on a mismatch, and both drop every table.
         */
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "v_vocabulary.db"

        /**
         * Section and vocabulary ids carry no uniqueness constraint, so one mark per pair holds
         * only because insertMark deletes first.
         */
        private var SQL_CREATE_ENTRIES_MARK = "CREATE TABLE IF NOT EXISTS ${UserEntry.MARK_TABLE_NAME} (" +
                "${UserEntry.MARK_COLUMN_ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "${UserEntry.MARK_COLUMN_SECTION_ID} TEXT," +
                "${UserEntry.MARK_COLUMN_V_ID} TEXT)"

        /**
         * This table has no key, so a section can hold any number of time rows.
         */
        private var SQL_CREATE_ENTRIES_MATCH = "CREATE TABLE IF NOT EXISTS ${UserEntry.MATCH_TABLE_NAME} (" +
                "${UserEntry.MATCH_COLUMN_SECTION_ID} TEXT," +
                "${UserEntry.MATCH_TIME} INTEGER)"

        /**
         * Nothing in the schema limits this table to one row; insertLanguage does so by dropping
         * and recreating it.
         */
        private var SQL_CREATE_ENTRIES_LANGUAGE = "CREATE TABLE IF NOT EXISTS ${UserEntry.LANGUAGE_TABLE_NAME} (" +
                "${UserEntry.LANGUAGE_COLUMN_ID} INTEGER," +
                "${UserEntry.LANGUAGE_COLUMN_LANGUAGE} TEXT)"

        /**
         * As with marks, one note per pair depends on insertNote deleting before it inserts.
         */
        private var SQL_CREATE_ENTRIES_NOTE = "CREATE TABLE IF NOT EXISTS ${UserEntry.NOTE_TABLE_NAME} (" +
                "${UserEntry.NOTE_COLUMN_ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "${UserEntry.NOTE_COLUMN_SECTION_ID} TEXT," +
                "${UserEntry.NOTE_COLUMN_V_ID} TEXT," +
                "${UserEntry.NOTE_COLUMN_NOTE} TEXT)"

        /**
         * IF EXISTS lets onUpgrade run even when some tables were never created.
         */
        private var SQL_DELETE_ENTRIES_MARK = "DROP TABLE IF EXISTS ${UserEntry.MARK_TABLE_NAME}"
        private var SQL_DELETE_ENTRIES_MATCH = "DROP TABLE IF EXISTS ${UserEntry.MATCH_TABLE_NAME}"
        private var SQL_DELETE_ENTRIES_LANGUAGE = "DROP TABLE IF EXISTS ${UserEntry.LANGUAGE_TABLE_NAME}"
        private var SQL_DELETE_ENTRIES_NOTE = "DROP TABLE IF EXISTS ${UserEntry.NOTE_TABLE_NAME}"
    }
}
