/*
 * Lists the sections of one chapter. newIntent packs a level and a Chapter, and onCreate unpacks
 * them, shows the chapter's title and meaning, and shows a non-cancellable waiting dialog if the
 * device is offline. It then loads an ad and attaches a Firebase listener that refills the list
 * and closes the waiting dialog whenever data arrives. Tapping a row opens SectionDetailActivity
 * for that section, and onDestroy detaches the listener.
 */
package com.dalrarix.n2tango.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.adapters.SectionAdapter
import com.dalrarix.n2tango.helpers.CustomProgressDialog
import com.dalrarix.n2tango.models.Chapter
import com.dalrarix.n2tango.models.Section
import com.dalrarix.n2tango.utils.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class SectionActivity : AppCompatActivity() {
    private var mAdView: AdView? = null
    private lateinit var listView: ListView
    /**
     * Row clicks index into this list by position, so it must match the adapter's order. It is
     * refilled in place on every update.
     */
    private var sectionList: ArrayList<Section> = ArrayList()
    private var parentChapter: Chapter = Chapter()
    private lateinit var level: String
    private var isConnect = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section)

        supportActionBar!!.title = getString(R.string.section_activity_title);

        val mContext = this
        val mProgress = CustomProgressDialog(this)
        mProgress.dialog.setCancelable(false)

        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        isConnect = Utils.isUserOnline(connMgr)

        if (!isConnect) {
            mProgress.show(mContext, getString(R.string.wait_internet_connect_message))
        }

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
        mAdView = findViewById(R.id.adView)
        mAdView?.loadAd(adRequest);

        // Must run before the title views and getData, because both read parentChapter and level.
        this.setDataFromParent()

        val chapterTitle = findViewById<TextView>(R.id.chapter_title)
        chapterTitle.text = parentChapter.title

        val chapterMean = findViewById<TextView>(R.id.chapter_mean)
        chapterMean.text = parentChapter.mean

        this.getData(mProgress)

        // Select list view
        listView = findViewById<ListView>(R.id.section_list_view)
        // Firebase delivers onDataChange on the main thread, after onCreate returns, so listView
        // is already set when the callback uses it.
        listView.setOnItemClickListener { _, _, i, _ ->
            val section = sectionList[i]
            val intent = SectionDetailActivity.newIntent(this, this.level, section)
            startActivity(intent)
        }
    }

    private fun setDataFromParent() {
        // A missing extra or one of the wrong type throws here, so the activity must be started
        // through newIntent.
        parentChapter = (intent.getSerializableExtra(EXTRA_CHAPTER) as? Chapter)!!
        level = intent.getStringExtra(EXTRA_LEVEL)!!
    }

    private fun getData(progress: CustomProgressDialog) {
        // Section nodes are keyed by chapter id minus one. For example, chapter id 3 gives the
        // path ".../2/section-chapter-3". A null id gives the string "null".
        val sectionQueryId = (this.parentChapter.id?.minus(1)).toString()
        var query = "${Utils.getLanguageToQuery(this)}-sections";

        // With language part L, level "n2" gives "n2-L-sections", while "n1" keeps "L-sections".
        if (this.level != "n1") {
            query = "${this.level}-${query}"
        }

        database = FirebaseDatabase
            .getInstance()
            .getReference(query)
            .child(sectionQueryId)
            .child(FIREBASE_CHILD + this.parentChapter.id)

        // Fires once with the current data and again on every change. The returned listener is
        // kept so onDestroy can remove it.
        sectionListener = database.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Cleared first so that repeated callbacks do not duplicate rows.
                sectionList.clear()
                for (snapshot in dataSnapshot.children) {
                    val section = snapshot.getValue(Section::class.java)
                    // Throws if a child cannot be mapped to Section.
                    sectionList.add(section!!)
                }

                val sectionAdapter: ListAdapter =
                    SectionAdapter(this@SectionActivity, sectionList, parentChapter.id!!)
                // A new adapter is built on each update instead of notifying the old one.
                listView.adapter = sectionAdapter

                // When the device was online at start, the dialog was never shown, so this does
                // nothing. Otherwise the first data to arrive closes it.
                if (progress.dialog.isShowing) {
                    progress.dialog.dismiss()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "Database read cancelled", databaseError.toException())
            }
        })
    }
    /**
     * Both fields are assigned in getData, which onDestroy needs to have run.
     */
    private lateinit var database: DatabaseReference
    private lateinit var sectionListener: ValueEventListener

    override fun onDestroy() {
        super.onDestroy()
        // Stops updates from reaching this destroyed activity.
        database.removeEventListener(sectionListener)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_home -> {
                // Starts a new main menu activity with a plain intent and leaves this one on the
                // back stack.
                startActivity(Intent(this, N1300VocabularyMainActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val FIREBASE_CHILD: String =  "section-chapter-"
        private const val EXTRA_CHAPTER = "chapter"
        private const val EXTRA_LEVEL = "level"
        private val TAG = SectionActivity::class.java.simpleName

        /**
         * The chapter is read back with getSerializableExtra, and the level is read with a
         * non-null assertion, so both must be given.
         */
        fun newIntent(context: Context, level: String, chapter: Chapter): Intent {
            val intent = Intent(context, SectionActivity::class.java)
            intent.putExtra(EXTRA_CHAPTER, chapter)
            intent.putExtra(EXTRA_LEVEL, level)
            return intent
        }
    }
}
