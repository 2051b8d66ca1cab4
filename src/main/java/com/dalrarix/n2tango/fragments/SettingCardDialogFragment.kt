/*
 * Shows a settings dialog for a card session and reports the choices back to the hosting activity
 * as an activity result. The outer class creates one MyDialog and hands it a context. openDialog
 * records the request code and then shows the dialog. The start button packs the language, star
 * filter, shuffle and reading-front choices into Intent extras. It delivers them through a
 * one-shot PendingIntent from createPendingResult, so the activity's onActivityResult receives
 * them under that request code.
 */
package com.dalrarix.n2tango.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dalrarix.n2tango.R

class SettingCardDialogFragment(mc:Context) {
    /**
     * One dialog instance exists per wrapper, so repeated openDialog calls reuse the same fragment
     * and the context set in init.
     */
    private val mDialog = MyDialog()
    init {
        mDialog.mContext = mc
    }

    fun openDialog(requestCode:Int, manager: FragmentManager){
        // A null target with a request code only records the code. targetRequestCode later reads
        // it back, so the result reaches the activity rather than a fragment, under this code.
        mDialog.setTargetFragment(null, requestCode)
        mDialog.show(manager,"dialog")
    }

    class MyDialog : DialogFragment() {
        var mContext: Context? = null

        /**
         * Inflates a fresh view each time the dialog is created and wires every listener to views
         * of that inflation. Results go out through the activity, so an activity must be attached
         * while the buttons are used.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val inflater = activity!!.layoutInflater
            val view = inflater.inflate(R.layout.fragment_card_setting_dialog, null)

            val startButton = view.findViewById<Button>(R.id.start_button)
            val shuffleSwitch = view.findViewById<Switch>(R.id.switch_shuffler)
            val checkFurigana = view.findViewById<Switch>(R.id.switch_furigana_front)

            val settingLang = view.findViewById<RadioGroup>(R.id.setting_lang)
            val jpSet = view.findViewById<RadioButton>(R.id.japanese)
            val vnSet = view.findViewById<RadioButton>(R.id.vietnamese)
            // Recolours the pair so the checked option is white and the other is colorPrimary. Any
            // other id, such as -1 when the group is cleared, leaves the colours unchanged.
            // Colours before the first change come from the layout.
            settingLang.setOnCheckedChangeListener { group, checkedId ->
                run {
                    if (checkedId == R.id.japanese) {
                        jpSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                        vnSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                    } else if (checkedId == R.id.vietnamese) {
                        jpSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                        vnSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    }
                }
            }

            val settingStar = view.findViewById<RadioGroup>(R.id.setting_star)
            val allSet = view.findViewById<RadioButton>(R.id.all)
            val starSet = view.findViewById<RadioButton>(R.id.star)
            settingStar.setOnCheckedChangeListener { group, checkedId ->
                run {
                    if (checkedId == R.id.all) {
                        allSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                        starSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                    } else if (checkedId == R.id.star) {
                        allSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                        starSet.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    }
                }
            }

            startButton.setOnClickListener{
                val intent = Intent()

                // Anything other than the Japanese button being checked yields VN, including no
                // selection at all (checkedRadioButtonId is -1).
                if(jpSet.id == settingLang.checkedRadioButtonId){
                    intent.putExtra("langSetting","JP")
                }else{
                    intent.putExtra("langSetting","VN")
                }

                // Likewise, only the star button yields STAR, and no selection yields ALL.
                if(starSet.id == settingStar.checkedRadioButtonId){
                    intent.putExtra("star","STAR")
                }else{
                    intent.putExtra("star","ALL")
                }

                // The flags travel as the strings "1" or "0", not as booleans, so the receiver
                // must read them as string extras. For example, shuffle on and furigana off gives
                // shuffle=1 and reading_front=0.
                var shuffle = "0"
                var checkReadingFront = "0"
                if(shuffleSwitch.isChecked){
                    shuffle = "1"
                }
                if(checkFurigana.isChecked){
                    checkReadingFront = "1"
                }
                intent.putExtra("shuffle", shuffle)
                intent.putExtra("reading_front", checkReadingFront)
                // FLAG_ONE_SHOT lets this PendingIntent be sent once. send delivers the intent
                // with RESULT_OK to the activity's onActivityResult under targetRequestCode. A
                // CanceledException is only printed, and the dialog is dismissed either way.
                val pendingIntent = activity!!.createPendingResult(targetRequestCode, intent, PendingIntent.FLAG_ONE_SHOT)
                try {
                    pendingIntent.send(Activity.RESULT_OK)
                } catch (e1: PendingIntent.CanceledException) {
                    e1.printStackTrace()
                }
                dialog?.dismiss()
            }

            val cancelButton = view.findViewById<Button>(R.id.cancel_button)
            cancelButton.setOnClickListener{
                // Reports RESULT_CANCELED with an empty intent, carrying no extras, under the same
                // request code.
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
         * Dismisses whenever the fragment pauses, so the dialog is not kept across a pause such as
         * leaving the screen.
         */
        override fun onPause() {
            super.onPause()
            dismiss()
        }
    }
    companion object{
        const val TAG = "SettingCardDialog"
    }
}
