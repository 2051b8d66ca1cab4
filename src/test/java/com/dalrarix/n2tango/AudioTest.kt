/*
 * Drives a section's vocabulary screen under Robolectric to check that the section's seven sound
 * files land in app storage and that the player bar plays, pauses, skips, shuffles and moves on by
 * itself. Each test opens the section through Host's openSection, waits for the files, presses the
 * bar's buttons by their offset from the play button, finds the focused row by its card colour and
 * reads the activity's private player by reflection. The last test points storage at an empty
 * directory through a system property, which storageBack clears after every test.
 */
package com.dalrarix.n2tango

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.nio.file.Files
import java.time.Duration

/**
 * Offsets from the play button among the bar's children: shuffle sits two to its left and auto
 * next two to its right. They hold only while the bar keeps that child order.
 */
private const val SHUFFLE = -2
private const val PREVIOUS = -1
private const val PLAY = 0
private const val NEXT = 1
private const val AUTO_NEXT = 2

// Job 7: the section's sounds are stored from storage and played
@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private lateinit var detail: Activity
    private val list get() = detail.findViewById<ListView>(R.id.vocabulary_list_view)
    /**
     * Read again on each access from the activity's mPlayer field, so a replaced player object is
     * the one checked.
     */
    private val player get() = ReflectionHelpers.getField<MediaPlayer>(detail, "mPlayer")

    // The player's buttons by their place in the bar, from the play button
    private fun tapControl(offsetFromPlay: Int) {
        val play = detail.findViewById<View>(R.id.btnPlay)
        val bar = play.parent as ViewGroup
        // idle runs the main-thread work the click posts before the test looks at the result.
        bar.getChildAt(bar.indexOfChild(play) + offsetFromPlay).performClick()
        idle()
    }

    private fun words() = (0 until list.count).map {
        list.row(it).findViewById<TextView>(R.id.vocabulary_vocabulary).text.toString() }

    /**
     * single fails unless exactly one row has the focus colour, so every check here also proves
     * that no two rows are lit.
     */
    private fun focusedRow() = (0 until list.count).single {
        list.row(it).findViewById<CardView>(R.id.vocabulary_cardview).cardBackgroundColor.defaultColor ==
            ContextCompat.getColor(context, R.color.backgroudFocus) }

    private fun openSectionWithSounds() {
        detail = openSection()
        // %03d gives n2-001.mp3 through n2-007.mp3; waitUntil gives up after five seconds.
        waitUntil { (1..7).all { context.getFileStreamPath("n2-%03d.mp3".format(it)).exists() } }
    }

    @After
    fun storageBack() {
        System.clearProperty("firebase.storage.dir")
    }

    @Test
    fun sectionStoresItsSoundsAndPlaysSkipsAndShuffles() {
        openSectionWithSounds()
        tapControl(PLAY)
        assertTrue(player.isPlaying)
        assertEquals(0, focusedRow())

        tapControl(NEXT)
        assertEquals(1, focusedRow())
        assertTrue(player.isPlaying)
        tapControl(PREVIOUS)
        // One press from row 1 reaches row 0; the second shows that previous on the first row
        // stays there.
        tapControl(PREVIOUS)
        assertEquals(0, focusedRow())

        tapControl(PLAY)
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.play_circle_outline,
            shadowOf(detail.findViewById<View>(R.id.btnPlay).background).createdFromResId)

        list.row(3).findViewById<View>(R.id.speaker_btn).performClick()
        assertEquals(3, focusedRow())
        assertTrue(player.isPlaying)
    }

    @Test
    fun shuffleMixesTheListAndBringsItsOrderBack() {
        openSectionWithSounds()
        val inOrder = words()
        tapControl(SHUFFLE)
        assertEquals(inOrder.sorted(), words().sorted())
        assertEquals(0, focusedRow())
        tapControl(SHUFFLE)
        assertEquals(inOrder, words())
    }

    @Test
    fun autoNextPlaysTheNextWordAndStopsAfterTheLastWhenOff() {
        openSectionWithSounds()
        tapControl(PLAY)
        // Host's media info makes every file 1000 ms long, so idling that long lets the first
        // sound end, and auto next, on by default, moves to row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(1, focusedRow())
        assertTrue(player.isPlaying)

        // Auto next goes off. Row 6 is the last of the seven, so when its sound ends focus returns
        // to row 0 and the player stops.
        tapControl(AUTO_NEXT)
        list.row(6).findViewById<View>(R.id.speaker_btn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(0, focusedRow())
        assertFalse(player.isPlaying)
    }

    @Test
    fun soundNotStoredYetShowsTheWaitToast() {
        // An empty storage directory means no sound can be fetched, so play must only show the
        // wait toast.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty").toString())
        detail = openSection()
        tapControl(PLAY)
        assertEquals("Please wait 10s to download audio file.", ShadowToast.getTextOfLatestToast())
        assertFalse(context.getFileStreamPath("n2-001.mp3").exists())
        assertNotEquals(R.drawable.pause_circle_outline,
            shadowOf(detail.findViewById<View>(R.id.btnPlay).background).createdFromResId)
    }
}
