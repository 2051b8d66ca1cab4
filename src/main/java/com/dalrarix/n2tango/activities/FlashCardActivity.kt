/*
 * Shows the vocabulary passed in a bundle as a vertical stack of flash cards and plays a word's
 * sound when its card is clicked. onCreate loads a banner ad, unpacks the bundle extras and sets
 * up a RecyclerView with a PagerSnapHelper so scrolling settles on one card at a time. It then
 * hands the list and settings to FlashCardAdapter. The single mPlayer field holds the current
 * player: each click stops it and replaces it with a new one, and onPause and onStop stop whatever
 * is playing.
 */
package com.dalrarix.n2tango.activities

import android.media.MediaPlayer
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.adapters.FlashCardAdapter
import com.dalrarix.n2tango.helpers.DBHelper
import com.dalrarix.n2tango.helpers.MediaPlayerHelper
import com.dalrarix.n2tango.models.Vocabulary
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.util.Arrays

class FlashCardActivity : AppCompatActivity() {

    /**
     * Replaced on every card click, so it always refers to the most recently played sound.
     */
    private var mPlayer: MediaPlayer = MediaPlayer()

    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: RecyclerView.Adapter<*>? = null

    var vocabularyList = ArrayList<Vocabulary>()

    lateinit var dbHelper: DBHelper
    private lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash_card_new)


        supportActionBar!!.title = getString(R.string.flash_card_activity_title)

        val context = this

        MobileAds.initialize(context, getString(R.string.ADMOB_APP_ID))

        val testDeviceIds: List<String> = Arrays.asList("")
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        dbHelper = DBHelper(context)

        // The caller must put every value inside one bundle under EXTRA_BUNDLE, using the keys in
        // the companion object.
        val extras = intent.getBundleExtra(EXTRA_BUNDLE)
        // Throws if the bundle has no vocabulary list.
        vocabularyList =
            (extras.getSerializable(EXTRA_VOCABULARIES) as ArrayList<Vocabulary>?)!!
        // A missing setting becomes the text "null" rather than null.
        val langSetting = extras.getString(EXTRA_LANG_SETTING).toString()
        // Defaults to 0 when absent.
        val sectionId = extras.getLong(EXTRA_SECTION_ID)
        // True only when the extra is exactly the string "1".
        val isReadingFront = extras.getString(EXTRA_IS_READING_FRONT) == "1"

        mRecyclerView = findViewById(R.id.my_recycler_view)

        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Snaps each fling so one card rests in view, giving page-by-page flipping.
        val snapHelper = PagerSnapHelper()

        mRecyclerView.layoutManager = layoutManager
        snapHelper.attachToRecyclerView(mRecyclerView)
        layoutManager.scrollToPosition(0)

        mRecyclerView.layoutManager = layoutManager
        mAdapter =
            FlashCardAdapter(
                vocabularyList,
                langSetting,
                sectionId.toString(),
                isReadingFront
            )
        mRecyclerView.adapter = mAdapter

        (mAdapter as FlashCardAdapter).setOnItemClickListener {
            // Stops the old sound before the field is overwritten, so two sounds never overlap.
            mPlayer.stop()
            mPlayer = MediaPlayerHelper.initMediaPlayer(
                this,
                it.sound.toString()
            )
            mPlayer.start()
        }
    }

    /**
     * Stops the sound when the screen loses focus, so audio does not continue in the background.
     */
    override fun onPause() {
        super.onPause()
        mPlayer.stop()
    }

    override fun onStop() {
        super.onStop()
        mPlayer.stop()
    }

    companion object {
        const val EXTRA_BUNDLE = "BUNDLE"
        const val EXTRA_VOCABULARIES = "vocabularies"
        const val EXTRA_SECTION_ID = "section_id"
        const val EXTRA_LANG_SETTING = "langSetting"
        const val EXTRA_IS_READING_FRONT = "reading_front"
        const val TAG = "FlashCardActivity"
    }
}
