/*
 * Reads the device language as one of two codes and switches the app's locale.
 */
package com.dalrarix.n2tango.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class LocaleManager {
    companion object {
        fun getCurrentLanguage(): String {
            val defaultLocale = Locale.getDefault()
            val language = defaultLocale.language
            // Any language other than Vietnamese maps to "en"; for example "ja" returns "en".
            return when (language) {
                "vi" -> language
                else -> "en"
            }
        }

        /**
         * Changes both the JVM default locale and the resources' configuration, so later lookups
         * through these resources use the new language.
         */
        fun updateLocalLanguage(context: Context, language: String) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val res = context.resources
            val config = res.configuration
            val newConfig = Configuration(config)
            newConfig.locale = locale
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
    }
}
