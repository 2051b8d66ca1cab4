/*
 * Builds a row holding a progress spinner and the message text each time show is called, and sets
 * it as the content of the one Dialog kept for the object's life, so a second call replaces the
 * content instead of adding a dialog.
 */
package com.dalrarix.n2tango.helpers

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

// A waiting dialog: a spinner and a message
class CustomProgressDialog(context: Context) {
    val dialog = Dialog(context)

    fun show(context: Context, message: String) {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(48, 48, 48, 48)
        layout.addView(ProgressBar(context))
        val messageView = TextView(context)
        messageView.text = message
        layout.addView(messageView)
        dialog.setContentView(layout)
        dialog.show()
    }
}
