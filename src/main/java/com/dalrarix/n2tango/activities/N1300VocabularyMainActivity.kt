/*
 * Builds the app's main menu and handles language choice. On creation it checks connectivity; if
 * the device is offline it shows a waiting dialog that the user cannot dismiss, and a background
 * thread polls once a second and closes the dialog when the device is back online. If no language
 * has been stored yet, the language dialog opens with no cancel option. It then loads a banner ad,
 * sets the card titles and icons, and wires three cards: start learning, change language, and open
 * the store page. Picking a different language restarts the activity so it is rebuilt in that
 * locale.
 */
package com.dalrarix.n2tango.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.helpers.CustomProgressDialog
import com.dalrarix.n2tango.utils.LocaleManager
import com.dalrarix.n2tango.utils.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.play.core.review.ReviewManagerFactory

class N1300VocabularyMainActivity : AppCompatActivity() {

    /**
     * Starts true, is set here in onCreate, and is rewritten by the polling thread on every pass.
     */
    private var isConnect = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_n1300_vocabulary_main)

        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        isConnect = Utils.isUserOnline(connMgr)
        val mContext = this
        // Because the dialog cannot be cancelled, it closes only when the polling thread sees the
        // device online.
        val mProgress = CustomProgressDialog(this)
        mProgress.dialog.setCancelable(false)

        if (!isConnect) {
            mProgress.show(mContext, getString(R.string.wait_internet_connect_message))
        }
        // Poll the connection every second until the waiting dialog is gone
        val t = Thread {
            // The loop condition reads the dialog's state. If the device was online at start, the
            // dialog was never shown, so the thread ends at once without polling.
            while (mProgress.dialog.isShowing) {
                try {
                    isConnect = Utils.isUserOnline(connMgr)
                    if (isConnect) {
                        mProgress.dialog.dismiss()
                    }
                    // The sleep still runs after the dismiss, and the next check of isShowing then
                    // ends the loop. An interrupt only skips ahead to the next check.
                    Thread.sleep(1000)
                } catch (exception: InterruptedException) {
                    // Do nothing
                }
            }
        }
        t.start()

        // An empty stored value means no language has been chosen yet, so the dialog is forced
        // with isCanCancel false.
        val mLanguage = Utils.readLanguage(mContext)
        if (mLanguage == "") {
            showSettingLanguageDialog(mContext, mLanguage, false)
        }

        val startLearnTitle = findViewById<TextView>(R.id.start_learn_title)
        startLearnTitle.text = getString(R.string.start_learn)

        val setLanguageTitle = findViewById<TextView>(R.id.set_language_title)
        setLanguageTitle.text = getString(R.string.setting_language)

        val rateAppTitle = findViewById<TextView>(R.id.rate_app_title)
        rateAppTitle.text = getString(R.string.rate_app)

        // Admob
        MobileAds
            .initialize(mContext, getString(R.string.ADMOB_APP_ID))

        val testDeviceIds = listOf("")
        val configuration = RequestConfiguration
            .Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(configuration)

        val adRequest = AdRequest.Builder().build()
        val mAdView = findViewById<AdView>(R.id.adViewMain)
        mAdView.loadAd(adRequest)

        // set icon
        val icon = findViewById<ImageView>(R.id.start_learn_img)
        icon.setImageResource(R.drawable.book_open_page_variant)

        val cIcon = findViewById<ImageView>(R.id.set_language_img)
        cIcon.setImageResource(R.drawable.web)

        // rating
        val rIcon = findViewById<ImageView>(R.id.rate_app_img)
        rIcon.setImageResource(R.drawable.star_face)


        // chapter
        findViewById<CardView>(R.id.start_learn).setOnClickListener {
            // Hands the fixed level string "n2" to ChapterActivity.
            val intent = ChapterActivity.newIntent(this, "n2")
            startActivity(intent)
        }

        // setting lang
        findViewById<CardView>(R.id.set_language).setOnClickListener {
            // Passes the language read during onCreate. This value stays current because choosing
            // a new language restarts the activity, which reads it again.
            showSettingLanguageDialog(this, mLanguage, true)
        }

        // rating
        findViewById<CardView>(R.id.rate_app).setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$APP_PNAME")
                )
            )
        }
    }

    /**
     * Asks the Play review manager for a review flow and, if the request succeeds, launches it
     * over this activity. A failed request is only logged.
     */
    fun inAppReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                val reviewInfo = request.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                }
            } else {
                // There was some problem, continue regardless of the result.
                Log.d("Error: ", request.exception.toString())
            }
        }
    }

    /**
     * The positive button picks "en" and the negative button picks "vi". Choosing the language
     * already in use only closes the dialog. Otherwise the locale is updated, the choice is
     * stored, and the activity is finished and restarted with its own intent so every string is
     * loaded again.
     */
    fun showSettingLanguageDialog(mContext: Context, mLanguage: String, isCanCancel: Boolean){
        val builder = AlertDialog.Builder(
            mContext,
            R.style.AlertLanguageDialogTheme
        ).setTitle(getString(R.string.setting_language))
            .setPositiveButton(
                R.string.english
            ) { dialog: DialogInterface, which: Int ->
                if (mLanguage == "en") {
                    dialog.dismiss()
                } else {
                    LocaleManager.updateLocalLanguage(this, "en")
                    Utils.addLanguage(mContext, "en")
                    dialog.dismiss()

                    (mContext as Activity).finish()
                    // The new instance runs onCreate again, so it reads the newly stored language
                    // and no longer forces the dialog.
                    this.startActivity(this.getIntent())
                }
            }
            .setNegativeButton(
                R.string.vietnamese
            ) { dialog: DialogInterface, which: Int ->
                if (mLanguage == "vi") {
                    dialog.dismiss()
                } else {
                    LocaleManager.updateLocalLanguage(this, "vi")
                    Utils.addLanguage(mContext, "vi")
                    dialog.dismiss()

                    (mContext as Activity).finish()
                    this.startActivity(this.getIntent())
                }
            }
        // A cancellable dialog gets a Cancel button. A non-cancellable one also ignores back
        // presses and outside taps, so the user must pick a language.
        if (isCanCancel) {
            builder.setNeutralButton(
                R.string.cancel
            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
        } else {
            builder.setCancelable(false)
        }

        val dialog = builder.create()
        dialog.show()

        // The dialog's buttons exist only after show(), so the layout changes must come after
        // dialog.show().
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val parent = positiveButton.layoutParams as LinearLayout.LayoutParams
        // The cast assumes the button bar is a LinearLayout. Centering the gravity centers the
        // button within that bar.
        parent.gravity = Gravity.CENTER
        positiveButton.layoutParams = parent

        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val negativeParams = positiveButton.layoutParams as LinearLayout.LayoutParams
        negativeButton.gravity = Gravity.CENTER
        negativeButton.layoutParams = negativeParams
    }

    companion object {
        private const val TAG = "N1300VocabularyMain"
        /**
         * Package id placed in the store URI opened by the rate card.
         */
        private var APP_PNAME = "com.dalrarix.n2tango"
    }
}
