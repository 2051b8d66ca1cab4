/*
 * Shared string keys for Intent and Bundle extras, filter values for all versus starred words,
 * language codes, and Firebase reference and child-key names.
 */
package com.dalrarix.n2tango.utils

import android.annotation.SuppressLint

object Constants {
    const val EXTRA_VOCABULARIES = "vocabularies"
    const val EXTRA_BUNDLE = "BUNDLE"
    const val EXTRA_VOCABULARY = "vocabulary"
    const val EXTRA_LANG_SETTING = "langSetting"
    const val EXTRA_SHUFFLE = "shuffle"
    const val EXTRA_TEST_TYPE = "TEST_TYPE_SETTING"
    /**
     * Same value as EXTRA_SHUFFLE, so both names address one extra.
     */
    const val EXTRA_IS_SHUFFLE = "shuffle"
    const val EXTRA_IS_READING_FRONT = "reading_front"
    const val EXTRA_STAR = "star"
    const val EXTRA_LEVEL = "level"
    const val EXTRA_SECTION = "section"
    const val EXTRA_CHAPTER = "chapter"
    const val EXTRA_LEVEL_ID = "level_id"
    const val EXTRA_SECTION_ID = "section_id"
    const val ALL = "ALL"
    const val STAR = "STAR"
    const val LANG_JP = "JP"
    const val LANG_VN = "VN"
    const val FIREBASE_REFERENCE_VOCABULARIES = "vocabularies"
    const val FIREBASE_REFERENCE_SECTIONS = "sections"
    const val FIREBASE_REFERENCE_CHAPTERS = "chapters"
    /**
     * These end in a hyphen, so a full child key needs text appended.
     */
    const val FIREBASE_CHILD_SECTION_BY_CHAPTER = "section-chapter-"
    const val FIREBASE_CHILD_VOCABULARIES_BY_SECTION = "vocabulary-section-"

    @SuppressLint("ConstantLocale")
    @JvmField
    val LOCAL_LANGUAGE = LocaleManager.getCurrentLanguage()
}
