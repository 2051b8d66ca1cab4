/*
 * Shows the chapters of one level, read live from a Firebase Realtime Database path, and opens
 * SectionActivity for the chapter tapped. onCreate reads the level extra, puts up a non-cancelable
 * wait dialog when offline, loads a banner ad, then calls getData to attach a value listener. Each
 * data change refills chapterList, rebuilds the list adapter and dismisses the dialog. The click
 * handler reads the same chapterList the listener fills, and onDestroy detaches the listener that
 * getData stored.
 */
package com.dalrarix.n2tango.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.adapters.ChapterAdapter
import com.dalrarix.n2tango.helpers.CustomProgressDialog
import com.dalrarix.n2tango.models.Chapter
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
import java.util.Arrays

class ChapterActivity : AppCompatActivity() {

    private lateinit var level: String
    private lateinit var listView: ListView
    private var chapterList = ArrayList<Chapter>()
    private var isConnect = true
    private lateinit var database: DatabaseReference
    private lateinit var chapterListener: ValueEventListener
    private lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)

        supportActionBar!!.title = getString(R.string.chapter_activity_title)

        // Must run before getData, which builds the database path from the lateinit level.
        setDataFromParent()

        val context = this

        val progressDialog = CustomProgressDialog(context)
        progressDialog.dialog.setCancelable(false)

        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        isConnect = Utils.isUserOnline(cm)
        // The dialog cannot be cancelled, and only onDataChange dismisses it, so it stays up until
        // the first data arrives.
        if (!isConnect) {
            progressDialog.show(context, getString(R.string.wait_internet_connect_message))
        }

        MobileAds.initialize(context, getString(R.string.ADMOB_APP_ID))

        val testDeviceIds: List<String> = Arrays.asList("")
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        getData(progressDialog)

        listView = findViewById(R.id.chapter_list_view)
        // Position i indexes chapterList directly; this matches the rows because the adapter is
        // built from that same list.
        listView.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
            val chapter = chapterList[i]
            startActivity(SectionActivity.newIntent(this, level, chapter))
        }
    }

    private fun setDataFromParent() {
        // Throws if the activity was started without the extra, so callers should use newIntent.
        level = intent.getStringExtra(EXTRA_LEVEL)!!
    }

    private fun getData(progressDialog: CustomProgressDialog) {
        var lang = Utils.getLanguageToQuery(this)
        lang += "-" + FIREBASE_REFERENCE
        Log.w("LEVEL", level)
        // The path is the language code plus "-chapters", prefixed by the lowercased level for
        // every level except "n1". For example, language "en" with level "N2" gives
        // "n2-en-chapters", and level "n1" gives "en-chapters". The check is case-sensitive.
        if (level != "n1") {
            lang = level.toLowerCase() + "-" + lang
        }
        Log.w("LANG", lang)

        database = FirebaseDatabase.getInstance().getReference(lang)
        // The returned listener is kept so onDestroy can remove exactly this registration.
        chapterListener = database.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                // Cleared first because the listener fires again on every remote change, which
                // would otherwise append duplicates.
                chapterList.clear()
                for (postSnapshot in p0.children) {
                    val post = postSnapshot.getValue(Chapter::class.java)
                    // Throws if a child cannot be read as a Chapter.
                    this@ChapterActivity.chapterList.add(post!!)
                }
                // A new adapter is set on each update instead of notifying the old one.
                val adapter = ChapterAdapter(this@ChapterActivity, chapterList)
                listView.adapter = adapter

                Log.w("CHAPTERLIST", chapterList.toString())

                if (progressDialog.dialog.isShowing) {
                    progressDialog.dialog.dismiss()
                }
            }

            override fun onCancelled(p0: DatabaseError) {
                // Only logged, so the wait dialog, if shown, stays open.
                Log.w(TAG, "Database read cancelled", p0.toException())
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this removal the listener would keep the finished activity referenced and keep
        // receiving updates.
        database.removeEventListener(chapterListener)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_home -> {
                startActivity(
                    Intent(
                        this,
                        N1300VocabularyMainActivity::class.java
                    )
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val TAG = "ChapterActivity"
        private const val FIREBASE_REFERENCE = "chapters"
        private const val EXTRA_LEVEL = "level"
        /**
         * Use this to start the activity, because setDataFromParent requires the level extra under
         * this key.
         */
        fun newIntent(context: Context, level: String): Intent {
            val intent = Intent(context, ChapterActivity::class.java)
            intent.putExtra(EXTRA_LEVEL, level)
            return intent
        }
    }
}
