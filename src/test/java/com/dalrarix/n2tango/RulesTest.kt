/*
 * Robolectric tests of the storage and layout behavior the app builds on: DBHelper marks and
 * notes, the language and best match times kept through Utils, FuriganaView's measured height, and
 * the list FirebaseHelper.retrieve fills. The Firebase test pushes deliveries by hand through
 * ServerShadow, so its checks hinge on when send and deny come relative to retrieve.
 */
package com.dalrarix.n2tango

import android.view.View
import com.dalrarix.n2tango.helpers.DBHelper
import com.dalrarix.n2tango.helpers.FirebaseHelper
import com.dalrarix.n2tango.helpers.FuriganaView
import com.dalrarix.n2tango.utils.Utils
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The rules that the jobs rest on: what SQLite keeps, the furigana layout and the database read
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val db by lazy { DBHelper(context) }

    @Test
    fun marksAreKeptOncePerWordAndSection() {
        db.insertMark("頑固", "1")
        // A repeated word and section keeps one entry, and the same word under section 2 is an
        // entry of its own.
        db.insertMark("頑固", "1")
        db.insertMark("素直", "1")
        db.insertMark("頑固", "2")
        assertEquals(listOf("頑固", "素直"), db.readAllMarkBySection("1"))
        assertEquals(listOf("頑固"), db.readMark("頑固", "2"))
        db.deleteMark("頑固", "1")
        assertEquals(listOf("素直"), db.readAllMarkBySection("1"))
        assertEquals(listOf("頑固"), db.readAllMarkBySection("2"))
    }

    @Test
    fun aNoteReplacesTheOldOneAndAnEmptyNoteDeletesIt() {
        assertEquals("", db.readNote("1", "2"))
        db.insertNote("1", "2", "first")
        // A second insert for the same pair replaces the first, and a note under another first
        // argument stays apart.
        db.insertNote("1", "2", "second")
        db.insertNote("2", "2", "other section")
        assertEquals("second", db.readNote("1", "2"))
        db.updateNote("1", "2", "third")
        assertEquals("third", db.readNote("1", "2"))
        // Inserting an empty note removes it.
        db.insertNote("1", "2", "")
        assertEquals("", db.readNote("1", "2"))
        assertEquals("other section", db.readNote("2", "2"))
    }

    @Test
    fun languageIsOneRowAndQueriesFallBackToEnglish() {
        assertEquals("", Utils.readLanguage(context))
        assertEquals("en", Utils.getLanguageToQuery(context))
        Utils.addLanguage(context, "vi")
        Utils.addLanguage(context, "vi")
        assertEquals("vi", Utils.getLanguageToQuery(context))
        Utils.updateLanguage(context, "ja")
        assertEquals("ja", Utils.readLanguage(context))
        // ja is kept as chosen, yet queries fall back to en for it, while vi was queried as is.
        assertEquals("en", Utils.getLanguageToQuery(context))
    }

    @Test
    fun bestMatchTimeIsTheLowestOfTheSectionOrOfAll() {
        assertEquals(0L, Utils.readRecordMatchAll(context))
        Utils.addMatchRecord(context, "1", 9000)
        Utils.addMatchRecord(context, "1", 7000)
        Utils.addMatchRecord(context, "2", 4000)
        // Each section keeps its lower time (7000 beats 9000), 4000 wins across all sections, and
        // a section with no record reads 0.
        assertEquals(7000L, Utils.readRecordMatchBySection(context, "1"))
        assertEquals(4000L, Utils.readRecordMatchAll(context))
        assertEquals(0L, Utils.readRecordMatchBySection(context, "3"))
    }

    /**
     * NATIVE graphics is needed so text is measured with real font metrics rather than
     * Robolectric's legacy placeholders.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun furiganaTakesALineForEachReadingRowAndWraps() {
        val view = FuriganaView(context, null)
        view.setFuriganaSize(10f)
        view.text = "{頑固;がんこ}な{汚;よご}れ"
        val oneLine = measuredHeight(view, 1000)
        view.text = "{頑固;がんこ}な\n{汚;よご}れ"
        assertEquals(2.0 * oneLine, measuredHeight(view, 1000).toDouble(), 1.0)
        view.text = "{頑固;がんこ}な{汚;よご}れ"
        // At 40 px wide the same text must wrap to two lines or more, with 1 px of slack for
        // rounding.
        assertTrue(measuredHeight(view, 40) >= 2 * oneLine - 1)
        view.setFuriganaSize(40f)
        assertTrue(measuredHeight(view, 1000) > oneLine)
    }

    private fun measuredHeight(view: View, width: Int): Int {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return view.measuredHeight
    }

    @Test
    @Config(shadows = [ServerShadow::class], instrumentedPackages = ["com.google.firebase.database"])
    fun retrieveHoldsTheLatestSectionsOfANode() {
        // listeners is reached through the class and so outlives a single test, which is why it is
        // emptied first.
        ServerShadow.listeners.clear()
        val helper = FirebaseHelper(FirebaseDatabase.getInstance().getReference("n2-en-sections/0/section-chapter-1"))
        // retrieve returns its list at once, still empty, and deliveries fill that same list
        // later.
        val sections = helper.retrieve()
        assertEquals(0, sections.size)
        ServerShadow.send()
        helper.retrieve()
        ServerShadow.send()
        // After two retrieves and two deliveries, the first list holds each of the two titles
        // once.
        assertEquals(listOf("性格", "関係"), sections.map { it.title })
        ServerShadow.deny()
        assertEquals(2, sections.size)
    }
}
