/*
 * Shows the settings dialog for a test and returns the chosen star filter and test type to the
 * hosting activity as an activity result. As with the card settings, the wrapper builds one
 * MyDialog and passes it the context. openDialog records the request code and shows the dialog.
 * The start button fills an Intent and sends it with RESULT_OK through a one-shot PendingIntent
 * from the activity, keyed by that request code.
 */
package com.dalrarix.n2tango.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dalrarix.n2tango.R

class SettingTestDialogFragment(mc:Context) {
    private val mDialog = MyDialog()
    init {
        mDialog.mContext = mc
    }

    fun openDialog(requestCode:Int, manager: FragmentManager){
        mDialog.setTargetFragment(null, requestCode)
        mDialog.show(manager,"dialog")
    }

    class MyDialog : DialogFragment() {
        /**
         * Set by the wrapper's constructor. onCreateDialog needs it non-null to build the spinner
         * adapter.
         */
        var mContext: Context? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val inflater = activity!!.layoutInflater
            val view = inflater.inflate(R.layout.fragment_test_setting_dialog, null)

            val startButton = view.findViewById<Button>(R.id.test_start_button)
            val testType = view.findViewById<Spinner>(R.id.test_type_spinner);

            // Spinner entries come from the test_type_arrays resource, shown both closed and
            // dropped down with item_test_spinner, so positions follow the array's order.
            val adapter = ArrayAdapter.createFromResource(mContext!!, R.array.test_type_arrays, R.layout.item_test_spinner)
            adapter.setDropDownViewResource(R.layout.item_test_spinner)
            testType.adapter = adapter

            val settingStar = view.findViewById<RadioGroup>(R.id.test_setting_star)
            val allSet = view.findViewById<RadioButton>(R.id.test_all)
            val starSet = view.findViewById<RadioButton>(R.id.test_star)
            // The checked option turns white and the other colorPrimary. Other ids, such as -1 on
            // clear, change nothing.
            settingStar.setOnCheckedChangeListener { group, checkedId ->
                run {
                    if (checkedId == R.id.test_all) {
                        allSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                        starSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                    } else if (checkedId == R.id.test_star) {
                        allSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                        starSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    }
                }
            }

            startButton.setOnClickListener{
                val intent = Intent()

                // Only the star button yields STAR, and no selection yields ALL.
                if(starSet.id == settingStar.checkedRadioButtonId){
                    intent.putExtra("star","STAR")
                }else{
                    intent.putExtra("star","ALL")
                }
                // Sent as an Int holding the zero-based position in test_type_arrays, not the
                // entry's text. For example, the second entry gives 1.
                intent.putExtra("TEST_TYPE_SETTING", testType.selectedItemPosition)

                // Sends once with RESULT_OK to the activity's onActivityResult under
                // targetRequestCode. A CanceledException is only printed, and the dialog still
                // closes.
                val pendingIntent = activity!!.createPendingResult(targetRequestCode, intent, PendingIntent.FLAG_ONE_SHOT)
                try {
                    pendingIntent.send(Activity.RESULT_OK)
                } catch (e1: PendingIntent.CanceledException) {
                    e1.printStackTrace()
                }
                dialog?.dismiss()
            }

            val cancelButton = view.findViewById<Button>(R.id.test_cancel_button)
            cancelButton.setOnClickListener{
                // Cancel reports RESULT_CANCELED with no extras under the same request code.
                val pendingIntent = activity!!.createPendingResult(targetRequestCode, Intent(), PendingIntent.FLAG_ONE_SHOT)
                try {
                    pendingIntent.send(Activity.RESULT_CANCELED)
                } catch (e: PendingIntent.CanceledException) {
                    e.printStackTrace()
                }
            }

            val builder = AlertDialog.Builder(activity!!)
            builder.setView(view)

            return builder.create()
        }

        /**
         * Closing on every pause means the dialog never outlives a pause of its fragment.
         */
        override fun onPause() {
            super.onPause()
            dismiss()
        }
    }
    companion object{
        const val TAG = "SettingTestDialog"
    }
}
