/*
 * Each test opens section 1's screen on first use of the lazy section property. It then starts
 * flash cards, the matching game or the test from that screen's setting dialogs. The dialogs'
 * results reach the section through onActivityResult, which needs Host's two PendingResult shadows
 * named in the class Config; the helpers then follow the activity the section starts. Flash cards
 * are read from the RecyclerView after a window layout, the game is played through its grid and
 * the test through its answer list. Results are checked against stored records, row colours and
 * the closing dialogs.
 */
package com.dalrarix.n2tango

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalrarix.n2tango.activities.MatchingGameActivity
import com.dalrarix.n2tango.models.Vocabulary
import com.dalrarix.n2tango.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

// Jobs 9, 10 and 11: flash cards, the matching game and the test, from the section screen
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PendingResultActivityShadow::class, PendingResultShadow::class])
class PracticeTest {
    /**
     * Lazy, so any setup done before the first use, such as addMatchRecord, is already stored when
     * the section opens.
     */
    private val section by lazy { openSection() }

    private fun settingDialog(card: Int): AlertDialog {
        section.findViewById<View>(card).performClick()
        idle()
        // The cast fails the test when no AlertDialog is showing.
        return latestDialog() as AlertDialog
    }

    // Presses the dialog's start button; the result comes back through onActivityResult
    private fun AlertDialog.start(button: Int): Activity? {
        findViewById<Button>(button).performClick()
        idle()
        // null when the section started nothing, as when the starred-only choice finds no words.
        return shadowOf(section).nextStartedActivity?.let { start(it) }
    }

    private fun flashCards(vararg choices: Int): Activity? {
        val dialog = settingDialog(R.id.flash_cards)
        // Each choice is the id of a view clicked in the dialog before start, such as R.id.star or
        // R.id.vietnamese.
        choices.forEach { dialog.findViewById<View>(it).performClick() }
        return dialog.start(R.id.start_button)
    }

    private fun cards(activity: Activity) =
        activity.findViewById<RecyclerView>(R.id.my_recycler_view).also { layOutWindow(it) }

    private fun RecyclerView.card(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.flash_card_text)

    @Test
    fun flashCardsTurnAndPlayTheirSound() {
        val activity = flashCards()!!
        val cards = cards(activity)
        assertEquals(7, cards.adapter!!.itemCount)
        // By default the front shows the word itself.
        assertEquals("几帳面", cards.card(0).text)

        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap turns the card to reading plus meaning and also starts the word's sound.
        assertEquals("きちょうめん\nmeticulous, methodical", cards.card(0).text)
        assertTrue(ReflectionHelpers.getField<MediaPlayer>(activity, "mPlayer").isPlaying)
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("几帳面", cards.card(0).text)
    }

    @Test
    fun flashCardFrontFollowsTheSetting() {
        // switch_furigana_front puts the reading on the front. vietnamese picks the non-Japanese
        // setting, where the front is the meaning and the back is the word then the reading.
        assertEquals("きちょうめん", cards(flashCards(R.id.switch_furigana_front)!!).card(0).text)
        val meaning = cards(flashCards(R.id.vietnamese)!!)
        assertEquals("meticulous, methodical", meaning.card(0).text)
        meaning.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("几帳面\nきちょうめん", meaning.card(0).text)
    }

    @Test
    fun starredOnlyTakesTheStarsOrShowsTheValidateAlert() {
        // With no starred words, start returns null and a "No words" alert shows instead.
        assertEquals(null, flashCards(R.id.star))
        assertEquals("No words", shadowOf(latestDialog() as AlertDialog).title)

        Utils.addMark(context, "頑固", "1")
        val cards = cards(flashCards(R.id.star)!!)
        assertEquals(1, cards.adapter!!.itemCount)
        assertEquals("頑固", cards.card(0).text)
    }

    // Plays a game to its end dialog, with one wrong pair first
    private fun playToTheEnd(game: MatchingGameActivity): AlertDialog {
        val grid = game.findViewById<GridView>(R.id.matching_game_grid)
        val tiles = (0 until grid.count).map { grid.getItemAtPosition(it) as String }
        // Twelve tiles: six words and six meanings.
        assertEquals(12, tiles.size)
        // Built from the game's own vocabularyList, so means maps only the words that are on the
        // board.
        val means = game.vocabularyList.associate { it.vocabulary to it.mean }
        val words = tiles.indices.filter { means.containsKey(tiles[it]) }
        // words holds the grid positions of the six word tiles.
        assertEquals(6, words.size)

        // Picks a tile that is neither a word nor the first word's meaning, so pairing it with
        // that word must fail.
        val wrong = tiles.indices.first { it !in words && tiles[it] != means[tiles[words[0]]] }
        grid.clickRow(words[0])
        grid.clickRow(wrong)
        // After the failed pair the tile keeps its text and shows the out_line_before background.
        assertEquals(R.drawable.out_line_before, shadowOf(grid.row(wrong).background).createdFromResId)
        assertEquals(tiles[wrong], (grid.row(wrong) as TextView).text)

        for (word in words) {
            grid.clickRow(word)
            grid.clickRow(tiles.indexOf(means[tiles[word]]))
            // A matched pair empties the word tile's text.
            assertEquals("", (grid.row(word) as TextView).text)
        }
        return latestDialog() as AlertDialog
    }

    @Test
    fun matchingGameTimesClearsPairsStoresTheTimeAndReplays() {
        // A record stored for section "2" first; the end dialog for section 1 must still format
        // its last value from 0 and 0.
        Utils.addMatchRecord(context, "2", 5)
        section.findViewById<View>(R.id.match_cards).performClick()
        val game = next(section) as MatchingGameActivity
        // Both real time and looper time move one second, so the shown seconds reach at least 1
        // whichever clock the timer reads.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(game.seconds >= 1)
        assertEquals(context.getString(R.string.matching_time, game.minutes, game.seconds),
            game.findViewById<TextView>(R.id.time_count_text).text)

        val end = playToTheEnd(game)
        // The first finished game stores its time as section 1's record.
        assertEquals(game.timeRecord, Utils.readRecordMatchBySection(context, "1"))
        val time = context.getString(R.string.matching_time, game.minutes, game.seconds)
        assertEquals(context.getString(R.string.matching_end_event_dialog_content, game.minutes, game.seconds, time,
            context.getString(R.string.matching_time, 0L, 0L)), shadowOf(end).message)

        // The neutral button recreates the game, and current returns the new instance.
        end.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        val replay = current(game) as MatchingGameActivity
        assertNotSame(game, replay)
        val second = playToTheEnd(replay)
        // After the replay the stored record is the smaller of the two times.
        assertEquals(minOf(game.timeRecord, replay.timeRecord), Utils.readRecordMatchBySection(context, "1"))
        // The positive button finishes the game.
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(replay.isFinishing)
    }

    @Test
    fun restartingTheGameStopsTheOldTimer() {
        section.findViewById<View>(R.id.match_cards).performClick()
        val game = next(section) as MatchingGameActivity
        // recreate replaces the activity; game still refers to the old instance.
        game.recreate()
        idle()
        val time = game.tmpTimeRecord
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The old instance's tmpTimeRecord stays the same over a second, while the new instance
        // goes on counting.
        assertEquals(time, game.tmpTimeRecord)
        assertTrue((current(game) as MatchingGameActivity).seconds >= 1)
    }

    private fun testActivity(type: Int): Activity {
        val dialog = settingDialog(R.id.test_card)
        // The spinner position picks the test type; the table in
        // eachTestTypeAsksAndAnswersItsFields gives each type's fields.
        dialog.findViewById<Spinner>(R.id.test_type_spinner).setSelection(type)
        return dialog.start(R.id.test_start_button)!!
    }

    /**
     * Colours read from resources when the test object is built; marked rows must match them
     * exactly.
     */
    private val green = ContextCompat.getColor(context, R.color.colorGreen)
    private val pink = ContextCompat.getColor(context, R.color.darkPink)

    /**
     * null when the row's background is not a plain colour, as on an unmarked row.
     */
    private fun rowColor(answers: ListView, position: Int) =
        (answers.row(position).background as? ColorDrawable)?.color

    @Test
    fun testMarksAnswersAndSumsUp() {
        val test = testActivity(0)
        val answers = test.findViewById<ListView>(R.id.answerLv)
        val question = test.findViewById<TextView>(R.id.questionTv)
        val next = test.findViewById<Button>(R.id.nextTest)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val vocabularies = test.intent.getSerializableExtra("vocabularies") as ArrayList<Vocabulary>
        fun rightRow() = (0 until answers.count).single {
            // The right row is the answer equal to the meaning of the word shown as the question.
            answers.getItemAtPosition(it) == vocabularies.single { v -> v.vocabulary == question.text }.mean }
        assertEquals("Total: 1/7", test.findViewById<TextView>(R.id.question_num).text)
        assertEquals(View.GONE, test.findViewById<View>(R.id.question_comment).visibility)

        // Found before the click, since the answers are matched to the current question.
        val right = rightRow()
        answers.clickRow(right)
        assertEquals(green, rowColor(answers, right))
        assertEquals("Right: 1", test.findViewById<TextView>(R.id.correct_num).text)
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.question_comment).visibility)
        assertEquals(question.text, test.findViewById<TextView>(R.id.comment_vocabulary).text)

        next.performClick()
        assertEquals(View.GONE, test.findViewById<View>(R.id.question_comment).visibility)
        // rightRow is worked out again for the new question, and any other row is a wrong answer.
        val wrong = (0 until answers.count).first { it != rightRow() }
        answers.clickRow(wrong)
        assertEquals(pink, rowColor(answers, wrong))
        // A wrong click turns that row pink and still marks the right row green.
        assertEquals(green, rowColor(answers, rightRow()))

        // Five more presses reach the seventh question, where the button reads Finish.
        repeat(5) { next.performClick() }
        assertEquals("Finish", next.text)
        next.performClick()
        // Seven questions: one right, one wrong, and the five skipped count as unanswered.
        assertEquals("Total: 7\nRight: 1\nWrong: 1\nUnanswered: 5", shadowOf(latestDialog() as AlertDialog).message)
    }

    @Test
    fun eachTestTypeAsksAndAnswersItsFields() {
        // question and answer fields of the six test types: 0 word, 1 reading, 2 meaning
        val fields = listOf(0 to 2, 2 to 0, 0 to 1, 1 to 0, 1 to 2, 2 to 1)
        // Each pass opens a new test from the same section's dialog, with the spinner set to type.
        for ((type, qa) in fields.withIndex()) {
            val test = testActivity(type)
            val answers = test.findViewById<ListView>(R.id.answerLv)
            // types 2 and 3 leave out the words whose reading is the word itself
            assertEquals(if (type == 2 || type == 3) "Total: 1/5" else "Total: 1/7",
                test.findViewById<TextView>(R.id.question_num).text)
            // Row 0 may be right or wrong; either way the comment shows, and the green row marks
            // the right answer.
            answers.clickRow(0)
            val comment = listOf(R.id.comment_vocabulary, R.id.comment_reading, R.id.comment_vn_mean)
                .map { test.findViewById<TextView>(it).text.toString() }
            // The question shows the field at qa.first, and the green answer the field at
            // qa.second, read from the comment texts.
            assertEquals(comment[qa.first], test.findViewById<TextView>(R.id.questionTv).text)
            val right = (0 until answers.count).single { rowColor(answers, it) == green }
            assertEquals(comment[qa.second], answers.getItemAtPosition(right))
        }
    }
}
