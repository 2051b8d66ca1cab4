/*
 * Runs a timed matching game. It asks Utils for a random selection of six vocabulary entries from
 * the list passed in the intent bundle, then shuffles their words and meanings into a grid, and
 * the player taps pairs to clear them. A self-reposting runnable on the handler refreshes an
 * elapsed-time label every second, measured from startDate. The grid's click listener tracks the
 * pending first tap and the cleared positions. When twelve positions are cleared, the last
 * measured time is saved as a record and a dialog shows it beside the stored records.
 */
package com.dalrarix.n2tango.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.ContextThemeWrapper
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.adapters.MatchingAdapter
import com.dalrarix.n2tango.models.Vocabulary
import com.dalrarix.n2tango.utils.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.util.Arrays
import java.util.Calendar

class MatchingGameActivity : AppCompatActivity() {
    private lateinit var matchingGameGrid: GridView
    private var matchItemList: ArrayList<String> = ArrayList()
    private lateinit var mAdView: AdView
    lateinit var firstTv: TextView
    lateinit var secondTv: TextView

    var vocabularyList: ArrayList<Vocabulary> = ArrayList()
    private var vocaMatchList: ArrayList<Vocabulary> = ArrayList()
    /**
     * Elapsed milliseconds for the finished game, copied from tmpTimeRecord in endEvent.
     */
    var timeRecord: Long = 0L
    private var sectionId: String = ""
    companion object {
        const val TAG = "MatchingGameActivity"
        const val EXTRA_VOCABULARIES = "vocabularies"
        const val EXTRA_SECTION_ID = "section_id"
        const val EXTRA_BUNDLE = "BUNDLE"
    }
    /**
     * A no-argument Handler uses the looper of the thread that creates it, here the main thread,
     * so the posted runnable may update views.
     */
    private val handler = Handler()
    lateinit var timeCountTv: TextView
    var minutes: Long = 0
    var seconds: Long = 0
    /**
     * Latest elapsed milliseconds from updateTime. endEvent stores this value instead of measuring
     * again, so the saved time can lag the actual finish by up to a second.
     */
    var tmpTimeRecord: Long = 0
    /**
     * Captured when the activity object is constructed, so every elapsed time is measured from
     * just before onCreate.
     */
    val startDate = Calendar.getInstance()

    private val positiveButtonClick = { _: DialogInterface, _: Int ->
        finish()
    }

    private val negativeButtonClick = { _: DialogInterface, _: Int ->
        Toast.makeText(applicationContext,
            android.R.string.no, Toast.LENGTH_SHORT).show()
    }

    /**
     * recreate() rebuilds the activity, which gives a new startDate, a new random selection and a
     * new shuffle.
     */
    private val neutralButtonClick = { _: DialogInterface, _: Int ->
        recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matching_game)

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID))

        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(Arrays.asList(""))
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        timeCountTv = findViewById(R.id.time_count_text)
        // The runnable schedules its next run one second ahead before updating the label, so the
        // ticking continues until the callbacks are removed in onDestroy.
        class UpdateTime: Runnable {
            override fun run() {
                handler.postDelayed(this, 1000)
                updateTime()
            }
        }
        handler.post(UpdateTime())

        matchingGameGrid = findViewById(R.id.matching_game_grid)
        val matchingGameParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        matchingGameGrid.layoutParams = matchingGameParams
        val matchingGameBundle = intent.getBundleExtra(EXTRA_BUNDLE)
        vocabularyList = matchingGameBundle.getSerializable(EXTRA_VOCABULARIES) as ArrayList<Vocabulary>
        sectionId = matchingGameBundle.getString(EXTRA_SECTION_ID, sectionId)

        // matchItemList must be filled before the adapter is built from it below.
        makeMatchValue()

        val adapter = MatchingAdapter(this, matchItemList)
        matchingGameGrid.adapter = adapter
        // A firstPos of -1 means no first cell is pending. matchOne keeps the text of the pending
        // cell.
        var firstPos = -1
        var matchOne = ""
        var matchTwo: String?
        val passedPos = ArrayList<Int>()
        matchingGameGrid.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, _ ->
            if (!passedPos.contains(position) && position != firstPos) {
                if (firstPos >= 0) {
                    secondTv = view.findViewById(R.id.match_content)
                    matchTwo = secondTv.text as String
                    // Either order counts as a match, word then meaning or meaning then word. If
                    // no entry has matchOne, the safe call yields null, and null compared with the
                    // non-null matchTwo gives false.
                    if (
                    // matchOne과 matchTwo가 vocabulary, mean에 있는지 확인
                        (vocaMatchList.firstOrNull { it.vocabulary.equals(matchOne, ignoreCase = false) }
                            ?.mean.equals(matchTwo, ignoreCase = false))
                            || (vocaMatchList.firstOrNull { it.mean.equals(matchOne, ignoreCase = false) }
                            ?.vocabulary.equals(matchTwo, ignoreCase = false))) {
                        // Matched cells are blanked and restyled, and both positions join
                        // passedPos so later taps on them are ignored.
                        secondTv.text = ""
                        firstTv.text = ""
                        secondTv.setBackgroundResource(R.drawable.out_line_after)
                        firstTv.setBackgroundResource(R.drawable.out_line_after)
                        passedPos.add(firstPos)
                        passedPos.add(position)
                    } else {
                        firstTv.setBackgroundResource(R.drawable.out_line_before)
                        secondTv.setBackgroundResource(R.drawable.out_line_before)
                    }
                    // The selection is cleared whether or not the pair matched, so the next tap
                    // starts a new pair.
                    firstPos = -1
                } else {
                    firstPos = position
                    firstTv = view.findViewById(R.id.match_content)
                    firstTv.setBackgroundResource(R.drawable.out_line_pre)
                    matchOne = parent.getItemAtPosition(position).toString()
                }
            }
            // Twelve is two positions for each of six pairs. This check runs after every tap,
            // including ignored ones.
            if (passedPos.size == 12) {
                endEvent()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    private fun makeMatchValue() {
        vocaMatchList = Utils.randomVocabularyList(vocabularyList, 6)
        vocaMatchList.forEach {
            matchItemList.add(it.vocabulary.toString())
            matchItemList.add(it.mean.toString())
        }
        matchItemList.shuffle()
    }

    private fun updateTime() {
        val endDate = Calendar.getInstance()
        val tmpTime = endDate.timeInMillis - startDate.timeInMillis
        // 게임 시작한 시간과 종료 시간이 다른 건 맞음
        minutes = tmpTime / (1000 * 60) % 60
        seconds = tmpTime / 1000 % 60
        tmpTimeRecord = tmpTime
        timeCountTv.text = getString(R.string.matching_time, minutes, seconds)
    }

    private fun endEvent() {
        // This reuses the values from the last tick rather than measuring the finish time again.
        timeCountTv.text = getString(R.string.matching_time, minutes, seconds)
        timeRecord = tmpTimeRecord
        // The record is saved before endEventDialog reads the stored section and overall records.
        Utils.addMatchRecord(this, sectionId, timeRecord)
        handler.removeMessages(0)
        endEventDialog()
    }

    private fun endEventDialog() {
        val dialogBuilder = AlertDialog.Builder(ContextThemeWrapper(
            this, R.style.AlertDialogCustom))
            .setCancelable(false)
        dialogBuilder.setTitle(getString(R.string.matching_end_event_dialog_title))
        val sectionRecord = Utils.readRecordMatchBySection(this, sectionId)
        // Stored milliseconds are split into minutes and seconds the same way as in updateTime.
        val str1 = getString(R.string.matching_time,
            sectionRecord / (1000 * 60) % 60, sectionRecord / (1000) % 60)
        val allRecord = Utils.readRecordMatchAll(this)
        val str2 = getString(R.string.matching_time,
            allRecord / (1000 * 60) % 60, allRecord / (1000) % 60)
        dialogBuilder.setMessage(getString(R.string.matching_end_event_dialog_content,
            minutes, seconds, str1, str2))
        dialogBuilder.setPositiveButton(getString(R.string.matching_end_event_dialog_positive_button),
            positiveButtonClick)
        dialogBuilder.setNeutralButton(getString(R.string.matching_end_event_dialog_neutra_button),
            neutralButtonClick)
        dialogBuilder.show()
    }
}
