/*
 * Walks the chapter list, section list, vocabulary list and word detail screens as a user would,
 * from the start screen through Host's openChapters, openSections and openSection. It checks what
 * each screen shows against the test database. rows and texts keep only visible, non-blank
 * TextViews, so each row compares as the list of its shown strings. The last test installs
 * ServerShadow so it can push data changes and a denied read itself, and it checks that leaving
 * each screen drops its listener.
 */
package com.dalrarix.n2tango

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dalrarix.n2tango.activities.ChapterActivity
import com.dalrarix.n2tango.activities.N1300VocabularyMainActivity
import com.dalrarix.n2tango.activities.SectionActivity
import com.dalrarix.n2tango.activities.SectionDetailActivity
import com.dalrarix.n2tango.helpers.FuriganaView
import com.dalrarix.n2tango.models.Chapter
import com.dalrarix.n2tango.models.Section
import com.dalrarix.n2tango.utils.Utils
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

// Jobs 4, 5, 6 and 8: chapters, sections, the vocabulary list and a word's detail
@RunWith(RobolectricTestRunner::class)
class LearningTest {
    /**
     * list.row lays the window out first so the rows exist as children before their texts are
     * read.
     */
    private fun rows(list: ListView) = (0 until list.count).map { texts(list.row(it)) }

    @Test
    fun chaptersListTheDatabaseChaptersAndGoHome() {
        val chapters = openChapters("en")
        val list = chapters.findViewById<ListView>(R.id.chapter_list_view)
        // Each chapter row shows its title then its meaning; the meaning follows the language
        // openChapters added.
        assertEquals(listOf(listOf("第1章 人", "Chapter 1: People"), listOf("第2章 生活", "Chapter 2: Daily life")), rows(list))

        chapters.onOptionsItemSelected(RoboMenuItem(R.id.action_home))
        assertEquals(N1300VocabularyMainActivity::class.java.name,
            shadowOf(chapters).nextStartedActivity.component!!.className)
    }

    @Test
    fun vietnameseReadsTheViNodes() {
        val sections = openSections("vi")
        // With "vi" both the chapter header and the section meanings come from the Vietnamese
        // nodes.
        assertEquals("Chương 1: Con người", sections.findViewById<TextView>(R.id.chapter_mean).text)
        // Index 0 is the first section row: its number, title and meaning.
        assertEquals(listOf("1", "性格", "Tính cách"), rows(sections.findViewById(R.id.section_list_view))[0])
    }

    @Test
    fun sectionsShowTheChapterAndItsSections() {
        val sections = openSections("en")
        assertEquals("第1章 人", sections.findViewById<TextView>(R.id.chapter_title).text)
        assertEquals("Chapter 1: People", sections.findViewById<TextView>(R.id.chapter_mean).text)
        assertEquals(listOf(listOf("1", "性格", "Personality"), listOf("2", "関係", "Relationships")),
            rows(sections.findViewById(R.id.section_list_view)))
    }

    @Test
    fun vocabularyListCountsStarsFiltersAndShowsFurigana() {
        val detail = openSection()
        val list = detail.findViewById<ListView>(R.id.vocabulary_list_view)
        assertEquals("性格", detail.findViewById<TextView>(R.id.section_title).text)
        // The count text follows the seven words of section 1, the same seven the list shows.
        assertEquals("7 items", detail.findViewById<TextView>(R.id.number_vocabulary).text)
        val first = list.row(0)
        assertEquals("几帳面", first.findViewById<TextView>(R.id.vocabulary_vocabulary).text)
        // a word with no reading shows the word itself
        assertEquals("わがまま", list.row(4).findViewById<TextView>(R.id.vocabulary_reading).text)
        val ruby = first.findViewById<FuriganaView>(R.id.vocabulary_example_ruby)
        assertEquals(View.VISIBLE, ruby.visibility)
        // The ruby view holds the raw markup; FuriganaView parses it only when it measures and
        // draws.
        assertEquals("{彼;かれ}は{几帳面;きちょうめん}な{性格;せいかく}だ。", ruby.text)

        // The star stores the word as a mark under section id "1", which readAllMarkBySection then
        // returns.
        list.row(1).findViewById<View>(R.id.star_btn).performClick()
        assertEquals(listOf("頑固"), Utils.readAllMarkBySection(context, "1"))
        // The row is fetched again after the click because the list may have rebound its rows.
        val star = list.row(1).findViewById<ImageView>(R.id.star_btn)
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.drawable).createdFromResId)

        // list_star filters the list down to marked words; list_all brings all seven back.
        detail.findViewById<View>(R.id.list_star).performClick()
        assertEquals(listOf(listOf("頑固")), (0 until list.count).map {
            listOf(list.row(it).findViewById<TextView>(R.id.vocabulary_vocabulary).text.toString()) })
        detail.findViewById<View>(R.id.list_all).performClick()
        assertEquals(7, list.count)

        // a second tap takes the star away
        list.row(1).findViewById<View>(R.id.star_btn).performClick()
        assertEquals(emptyList<String>(), Utils.readAllMarkBySection(context, "1"))

        // Turning furigana off hides the ruby view, and the plain example TextView shows the
        // sentences without markup, one per line.
        detail.findViewById<View>(R.id.btnDisplayFurigana).performClick()
        val plain = list.row(1)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.vocabulary_example_ruby).visibility)
        assertEquals("父は頑固で、人の意見を聞かない。\n頑固な汚れが落ちない。",
            plain.findViewById<TextView>(R.id.vocabulary_example).text)
    }

    @Test
    fun savedNoteShowsInTheListOnReturn() {
        val detail = openSection()
        val list = detail.findViewById<ListView>(R.id.vocabulary_list_view)
        // detail_btn starts the word screen; next follows that started activity.
        list.row(0).findViewById<View>(R.id.detail_btn).performClick()
        val word = next(detail)
        // take(5) compares only the first five texts, since the word screen shows more after them.
        assertEquals(listOf("几帳面", "きちょうめん", "meticulous, methodical", "彼は几帳面な性格だ。", "He is a meticulous person."),
            texts(word.findViewById(android.R.id.content)).take(5))

        word.findViewById<TextInputLayout>(R.id.note).editText!!.setText("几 is a rare kanji")
        word.findViewById<View>(R.id.save).performClick()
        // Saving finishes the word screen and stores the note under section "1" and word "1".
        assertTrue(word.isFinishing)
        assertEquals("几 is a rare kanji", Utils.readNote(context, "1", "1"))

        // returnTo runs the list screen through restart and resume, where its rows pick up the
        // stored note.
        returnTo(detail)
        val note = list.row(0).findViewById<TextView>(R.id.vocabulary_note)
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals("几 is a rare kanji", note.text)
    }

    // A change on the server shows the new data once, a denied read leaves the screens as they are,
    // and a screen that is left stops listening
    @Test
    @Config(shadows = [ServerShadow::class], instrumentedPackages = ["com.google.firebase.database"])
    fun listScreensFollowTheServerUntilTheyAreLeft() {
        // The companion map outlives a single test, so it is emptied before the screens register
        // their listeners.
        ServerShadow.listeners.clear()
        Utils.addLanguage(context, "en")
        // Each screen is started straight from its intent and paired with the id of its list.
        val screens = listOf(
            start(ChapterActivity.newIntent(context, "n2")) to R.id.chapter_list_view,
            start(SectionActivity.newIntent(context, "n2", Chapter(1))) to R.id.section_list_view,
            start(SectionDetailActivity.newIntent(context, "n2", Section(1))) to R.id.vocabulary_list_view)
        fun counts() = screens.map { (screen, list) -> screen.findViewById<ListView>(list).count }
        // Two sends and still 2, 2 and 7 rows show that a repeated change replaces the rows
        // instead of adding to them.
        ServerShadow.send()
        ServerShadow.send()
        idle()
        assertEquals(listOf(2, 2, 7), counts())

        // A denied read must leave each list as the last data left it.
        ServerShadow.deny()
        idle()
        assertEquals(listOf(2, 2, 7), counts())
        screens.forEach { leave(it.first) }
        // The keys empty out only if each screen's removeEventListener ran on the same reference
        // its listener was added on.
        assertEquals(emptySet<Any>(), ServerShadow.listeners.keys)
    }
}
