/*
 * Decides when to ask the user to rate the app, keeping its counters in the private "apprater"
 * preferences. Each call to app_launched counts one launch and stores the first-launch time once,
 * then shows the dialog when both thresholds are met. The dialog receives the same editor
 * app_launched is filling, so "Don't Ask Again" writes a flag that makes every later call return
 * at once. "Remind me Later" only dismisses, so the check repeats on the next launch.
 */
package com.dalrarix.n2tango.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log

object AppRater {
    private val APP_TITLE = "KotlinFirstApp"     // App Name
    private var APP_PNAME = "com.dalrarix.n2tango" // Package Name

    /**
     * Both thresholds must be reached before the dialog appears.
     */
    private var DAYS_UNTIL_PROMPT = 3//Min number of days
    private var LAUNCHES_UNTIL_PROMPT = 3//Min number of launches

    fun app_launched(mContext: Context) {
        val prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        // After opting out, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return
        }

        val editor = prefs.edit()

        // Increment launch counter
        var launch_count = prefs.getLong("launch_count", 0) + 1
        editor.putLong("launch_count", launch_count)

        Log.w("AppRate launch_count", launch_count.toString())


        // Get date of first launch
        var date_firstLaunch: Long = prefs.getLong("date_firstlaunch", 0)
        // Zero means no first-launch time has been stored yet, so the current time is saved and
        // kept from then on.
        if (date_firstLaunch.toInt() == 0) {
            date_firstLaunch = System.currentTimeMillis()
            editor.putLong("date_firstlaunch", date_firstLaunch)
        }

        Log.w("date_firstlaunch", date_firstLaunch.toString())

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits in Int; the prompt shows
            // from the third launch once that much time has passed since the first.
            if (System.currentTimeMillis() >= date_firstLaunch +
                (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)
            ) {
                showRateDialog(mContext, editor)
            }
        }

        // Persists the counter and date; this runs right after show(), not after a button press.
        editor.apply()
    }

    /**
     * With a null editor, "Don't Ask Again" only closes the dialog.
     */
    fun showRateDialog(
        mContext: Context,
        editor: SharedPreferences.Editor?
    ) {
        val dialog = AlertDialog.Builder(mContext)
            .setTitle("Rate our App")
            .setMessage("asdsgdf")
            .setPositiveButton(
                "Yes, Sure"
            ) { dialog, which ->

                mContext.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + APP_PNAME)
                    )
                )

                dialog.dismiss()
            }
            .setNeutralButton(
                "Remind me Later"
            ) { dialog, which -> dialog.dismiss() }
            .setNegativeButton(
                "Don't Ask Again"
            ) { dialog, which ->
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true)
                    // Writes synchronously, saving the flag together with any edits still pending
                    // in this editor.
                    editor.commit()
                }

                dialog.dismiss()
            }
            .create()

        dialog.show()
    }
}
