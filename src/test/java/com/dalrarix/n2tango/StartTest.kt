/*
 * Robolectric tests that launch the main activity and follow its first screens: the language
 * dialog, the language and rate cards, and the wait for a network. The stored language decides the
 * path: with none, launch opens a dialog that must be answered, and choosing a language other than
 * the stored one finishes the activity and starts it again. Three of the four tests store en first
 * so that this dialog stays away.
 */
package com.dalrarix.n2tango

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.dalrarix.n2tango.activities.N1300VocabularyMainActivity
import com.dalrarix.n2tango.utils.AppRater
import com.dalrarix.n2tango.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

// Jobs 1-3: the start, the language and rating the app
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun languageDialog() = latestDialog() as AlertDialog

    /**
     * Runs idle after the click so that storing, finishing or starting has happened before the
     * test asserts.
     */
    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        idle()
    }

    @Test
    fun firstStartAsksForTheLanguageAndStoresIt() {
        val main = launch()
        val dialog = languageDialog()
        // It cannot be cancelled and shows no neutral button, so a language has to be picked.
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown)
        assertEquals(listOf("Start learning", "Language", "Rate app"),
            texts(main.findViewById(android.R.id.content)))

        // Positive picks en, and with none stored before, the activity finishes and starts a new
        // copy of itself.
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("en", Utils.readLanguage(context))
        assertTrue(main.isFinishing)
        val restarted = shadowOf(main).nextStartedActivity
        assertEquals(N1300VocabularyMainActivity::class.java.name, restarted.component!!.className)

        // The relaunch finds en stored and shows no dialog.
        start(restarted)
        assertNull(latestDialog())
    }

    @Test
    fun languageCardChangesTheLanguage() {
        Utils.addLanguage(context, "en")
        val main = launch()
        assertNull(latestDialog())
        main.findViewById<View>(R.id.set_language).performClick()
        val dialog = languageDialog()
        // Opened from the card, the dialog is cancelable, unlike at first start.
        assertTrue(shadowOf(dialog).isCancelable)

        // the language already set only closes the dialog
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("en", Utils.readLanguage(context))
        assertFalse(main.isFinishing)

        main.findViewById<View>(R.id.set_language).performClick()
        // Negative picks vi, which differs from the stored en, so the activity finishes to
        // restart.
        languageDialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("vi", Utils.readLanguage(context))
        assertEquals("vi", Utils.getLanguageToQuery(context))
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateAppOpensTheStore() {
        Utils.addLanguage(context, "en")
        val main = launch()
        main.findViewById<View>(R.id.rate_app).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.dalrarix.n2tango", intent.dataString)

        // The rating dialog's positive button must open the same market link as the card.
        AppRater.showRateDialog(main, null)
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(intent.dataString, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun offlineStartWaitsForTheConnection() {
        Utils.addLanguage(context, "en")
        offline()
        launch()
        val waiting = latestDialog()!!
        assertFalse(shadowOf(waiting).isCancelable)
        assertEquals(listOf(context.getString(R.string.wait_internet_connect_message)),
            texts(waiting.window!!.decorView))

        // Adding a connected Wi-Fi network must close the wait dialog with no further action.
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        connectivity.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        waitUntil { !waiting.isShowing }
    }
}
