package com.dalrarix.n2tango.activities

import android.content.DialogInterface

//Create object used as action for positiveButton click
internal object DismissDialogAction : (DialogInterface, Int) -> Unit {
    /**
     * The button index is ignored, so any button given this action closes its dialog.
     */
    override fun invoke(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

}
