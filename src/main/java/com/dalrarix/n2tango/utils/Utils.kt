/*
 * Static helpers for a vocabulary screen set: a network check, random picks of numbers and
 * Vocabulary items, thin wrappers around DBHelper for marks, match records, language and notes,
 * and a screen-size-based pixel size. Each database wrapper builds a new DBHelper from the given
 * Context and forwards one call, so callers need no setup or call order. Each random helper
 * creates its own java.util.Random, and no state is kept between calls beyond TAG.
 */
package com.dalrarix.n2tango.utils

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build

import com.dalrarix.n2tango.helpers.DBHelper
import com.dalrarix.n2tango.models.Vocabulary

import java.util.Collections
import java.util.Random

class Utils {

    companion object {

        var TAG = "UTILS"

        @JvmStatic
        fun isUserOnline(connMgr: ConnectivityManager): Boolean {
            // Only the network list is checked. Below Lollipop the loop is skipped and the result
            // is false. Any exception thrown while reading network info also yields false rather
            // than propagating.
            try {
                var wifiOn = false
                var dataOn = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (network in connMgr.allNetworks) {
                        val networkInfo = connMgr.getNetworkInfo(network)
                        if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                            // The flag is OR-accumulated, so one connected Wi-Fi network keeps it
                            // true even if another listed Wi-Fi network is disconnected; mobile
                            // data is handled the same way below.
                            wifiOn = wifiOn or (networkInfo.isConnected)
                        }
                        if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                            dataOn = dataOn or (networkInfo.isConnected)
                        }
                    }
                }
                if (dataOn || wifiOn) {
                    return true
                }
                return false
            } catch (e: Exception) {
                return false
            }
        }

        @JvmStatic
        fun randomFromOne(to: Int, size: Int): Set<Int> {
            val random = Random()
            var randomInt = 0
            val pickedInt = mutableSetOf<Int>()
            while (pickedInt.size < size) {
                do {
                    randomInt = random.nextInt(to) + 1
                } while (pickedInt.contains(randomInt))
                pickedInt.add(randomInt)
            }
            return pickedInt
        }

        @JvmStatic
        fun randomNumberNotIn(from: Int, to: Int, notInList: ArrayList<Int>): Int {
            val random = Random()
            var number : Int
            do {
                number = random.nextInt(to - from) + from
            } while (notInList.contains(number))
            return number
        }

        @JvmStatic
        fun randomVocabularyList(vocabularyList: ArrayList<Vocabulary>,size: Int): ArrayList<Vocabulary> {
            // The shuffle works on a copy, so the caller's list keeps its order. take returns the
            // whole shuffled list when size exceeds its length and throws when size is negative.
            val newList = ArrayList<Vocabulary>()
            newList.addAll(vocabularyList)
            Collections.shuffle(newList)
            return ArrayList(newList.take(size))
        }

        @JvmStatic
        fun addMark(context: Context, vId: String, sectionId: String) {
            // A fresh DBHelper is created on every call here and in the wrappers below, so no
            // helper instance is shared.
            val dBHelper = DBHelper(context)
            dBHelper.insertMark(vId, sectionId)
        }

        @JvmStatic
        fun deleteMark(context: Context, vId: String, sectionId: String) {
            val dBHelper = DBHelper(context)
            dBHelper.deleteMark(vId, sectionId)
        }

        @JvmStatic
        fun readMark(context: Context, vId: String, sectionId: String): ArrayList<String> {
            val dBHelper = DBHelper(context)
            return dBHelper.readMark(vId, sectionId)
        }

        @JvmStatic
        fun readAllMarkBySection(context: Context, sectionId: String): ArrayList<String> {
            val dBHelper = DBHelper(context)
            return dBHelper.readAllMarkBySection(sectionId)
        }

        @JvmStatic
        fun readRecordMatchBySection(context: Context, sectionId: String): Long {
            val dBHelper = DBHelper(context)
            return dBHelper.readRecordMatch(sectionId)
        }

        @JvmStatic
        fun readRecordMatchAll(context: Context): Long {
            val dBHelper = DBHelper(context)
            return dBHelper.readRecordMatch("")
        }


        @JvmStatic
        fun addMatchRecord(context: Context, sectionId: String, time: Long) {
            val dBHelper = DBHelper(context)
            dBHelper.insertMatchRecord(sectionId, time)
        }

        @JvmStatic
        fun addLanguage(context: Context, language: String) {
            val dBHelper = DBHelper(context)
            dBHelper.insertLanguage(language)
        }

        @JvmStatic
        fun updateLanguage(context: Context, language: String) {
            val dBHelper = DBHelper(context)
            dBHelper.updateLanguage(language)
        }

        @JvmStatic
        fun readLanguage(context : Context) : String {
            val dBHelper = DBHelper(context)
            return dBHelper.readLanguage()
        }

        @JvmStatic
        fun getLanguageToQuery(context : Context) : String {
            // Any stored language other than "vi" maps to "en", e.g. "ja" gives "en".
            val language = readLanguage(context)
            return when(language) {
                "vi" -> language
                else -> "en"
            }
        }

        @JvmStatic
        fun addNote(context: Context,sectionId : String,vocabularyId : String,note : String) {
            val dBHelper = DBHelper(context)
            dBHelper.insertNote(sectionId, vocabularyId, note)
        }

        @JvmStatic
        fun updateNote(context: Context,sectionId : String,vocabularyId : String,note : String) {
            val dBHelper = DBHelper(context)
            dBHelper.updateNote(sectionId, vocabularyId, note)
        }

        @JvmStatic
        fun readNote(context: Context,sectionId : String,vocabularyId : String) : String {
            val dBHelper = DBHelper(context)
            return dBHelper.readNote(sectionId, vocabularyId)
        }

        @JvmStatic
        fun deleteNote(context: Context,sectionId: String, vocabularyId : String) {
            val dBHelper = DBHelper(context)
            dBHelper.deleteNote(sectionId,vocabularyId)
        }

        @JvmStatic
        fun isExistFile(context: Context, fileName: String): Boolean {
            // getFileStreamPath resolves the name inside the app's private files directory, so
            // only files there are checked.
            return context.getFileStreamPath(fileName).exists()
        }

        @JvmStatic
        fun convertSizeAdToPixelFloat(context: Context): Float {

            // The smallest screen width in dp picks a size: up to 400 gives 40, 401 to 720 gives
            // 55, above 720 gives 95. The size is then scaled by density, e.g. 411 dp at density
            // 2.625 gives 55 × 2.625 + 0.5 = 144.875.
            val config: Configuration = context.resources.configuration
            val swd = config.smallestScreenWidthDp
            var dp = 0f
            if (401 <= swd && swd <= 720) {
                //Phone
                dp = 55f
            } else if (swd > 720) {
                // Tablet
                dp = 95f
            } else {
                dp = 40f
            }
            val scale2: Float = context.resources.displayMetrics.density
            return dp * scale2 + 0.5f
        }

        @JvmStatic
        fun convertSizeAdToPixelInt(context: Context): Int {
            // toInt truncates, so the 0.5 added above rounds to the nearest pixel, e.g. 144.875
            // becomes 144.
            return convertSizeAdToPixelFloat(context).toInt()

        }
    }



}
