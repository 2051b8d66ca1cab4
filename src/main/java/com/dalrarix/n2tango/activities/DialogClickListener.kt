/*
 * Wraps a Kotlin function so Android dialogs can call it as a click listener.
 */
package com.dalrarix.n2tango.activities

import android.content.DialogInterface

//Adapts a Kotlin function to DialogInterface.OnClickListener
class DialogClickListener(private val function: (DialogInterface, Int) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        // The !! throws NullPointerException on a null dialog, because the wrapped function takes
        // a non-null DialogInterface.
        function.invoke(dialogInterface!!, i)
    }

}
