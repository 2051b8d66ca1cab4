/*
 * Shows one vocabulary section as a list that the user can play aloud, star, annotate and launch
 * flash card, matching and test activities from. onCreate reads the section and level from the
 * intent and wires the views, and it subscribes to a Firebase node whose callback fills
 * vocabularyList, merges local notes and stars, builds the adapter and starts the audio download.
 * vocabularyList and currentAudio are shared state: the list-mode, shuffle, track and completion
 * handlers all change them, and then they call setViewMediaPlay, which rebuilds the MediaPlayer
 * for the current index. The three launch cards stay disabled until the callback delivers at least
 * one word.
 */
package com.dalrarix.n2tango.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.adapters.VocabularyAdapter
import com.dalrarix.n2tango.fragments.SettingCardDialogFragment
import com.dalrarix.n2tango.fragments.SettingTestDialogFragment
import com.dalrarix.n2tango.helpers.CustomProgressDialog
import com.dalrarix.n2tango.helpers.DBHelper
import com.dalrarix.n2tango.helpers.FirebaseHelper
import com.dalrarix.n2tango.helpers.MediaPlayerHelper
import com.dalrarix.n2tango.models.Section
import com.dalrarix.n2tango.models.Vocabulary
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
import java.util.Collections

class SectionDetailActivity : AppCompatActivity(){

    companion object {
        const val TAG = "SectionDetailActivity"
        private const val EXTRA_LEVEL = "level"
        const val FIREBASE_CHILD = "vocabulary-section-"
        const val EXTRA_SECTION = "section"
        const val EXTRA_BUNDLE = "BUNDLE"
        const val EXTRA_VOCABULARIES = "vocabularies"
        const val EXTRA_SECTION_ID = "section_id"
        const val EXTRA_LANG_SETTING = "langSetting"
        const val EXTRA_TEST_TYPE = "TEST_TYPE_SETTING"
        const val EXTRA_SHUFFLE = "shuffle"
        const val EXTRA_IS_READING_FRONT = "reading_front"
        const val EXTRA_STAR = "star"
        const val SHUFFLE = "1"
        const val STAR = "STAR"

        /**
         * Builds the intent that setDataFromParent expects; both extras are required there, and a
         * missing one makes onCreate throw.
         */
        fun newIntent(context: Context, level: String, section: Section): Intent {
            val intent = Intent(context, SectionDetailActivity::class.java)
            intent.putExtra(EXTRA_SECTION, section)
            intent.putExtra(EXTRA_LEVEL, level)
            return intent
        }
    }
    private lateinit var dbHelper: DBHelper
    private var isShuffle = false
    /**
     * Index into vocabularyList of the word the player is loaded with; every handler that replaces
     * or reorders the list resets or clamps it so it stays in range.
     */
    private var currentAudio = 0
    private var hasFirstInitMedia = false
    private lateinit var database: DatabaseReference
    private lateinit var vocabularyListener: ValueEventListener
    private lateinit var level: String
    private var playBtnFirstClicked = false
    private var totalTime = 0
    private val CARD_REQUEST_CODE_DIALOG = 1001
    private val TEST_REQUEST_CODE_DIALOG = 1002
    private lateinit var listView: ListView
    private var vocabularyList = ArrayList<Vocabulary>()
    private lateinit var sectionTitleView: TextView
    private lateinit var matchCardView: CardView
    private lateinit var flashCardCardView: CardView
    private lateinit var testCardView: CardView
    private lateinit var numberVocaView: TextView
    private var vocabularyListFixed = ArrayList<Vocabulary>()
    private var sectionParent = Section()
    private var furiganaMode = true
    /**
     * When true, the completion handler also restarts playback after wrapping from the last word
     * back to the first.
     */
    private  var isAutoNext = true
    private lateinit var  mAdView: AdView
    private var mPlayer = MediaPlayer()

    //Check is internet connection
    private var isConnect = true

    //Check player has data or not
    private var playerAvailable = true


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section_detail)

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID))
        val testDevices = Arrays.asList("")
        val requestConfiguration = RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices).build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val dialog = CustomProgressDialog(this)
        // The dialog cannot be dismissed by the user, so without a connection the screen stays
        // blocked until onDataChange closes it.
        dialog.dialog.setCancelable(false)
        //Check internet connection
        isConnect = Utils.isUserOnline(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        if(!isConnect){
            dialog.show(this, getString(R.string.wait_internet_connect_message))
        }

        // The order matters: setDataFromParent must run before setViewSection and
        // setViewVocabularyList, which read sectionParent and level, and the card views must exist
        // before the data callback enables them.
        dbHelper = DBHelper(this)
        currentAudio = 0
        //Set data from intent
        setDataFromParent()
        //Set title section
        setViewSection()
        listView = findViewById(R.id.vocabulary_list_view)
        //Action show vocabulary lists
        setViewVocabularyList(dialog)
        //Set flash card
        //Set view flash card card view
        setViewFlashCards()
        //Set view match card view
        setViewMatch()
        //Set view test card view
        setViewTest()
        //Event change list easy learning or memorized selected
        listDisplayMode()
        //Event change display phonetics
        listDisplayFuriganaMode()
        //Event click one item in lists vocabulary
        listView.setOnItemClickListener { _, view, position, _ ->

            if(view.id == R.id.star_btn){
                // Toggles the star in memory and persists it keyed by the word text and section
                // id, the same key that updateDataLocal and filterStarData later match against.
                val starBtn = view.findViewById<ImageView>(view.id)
                vocabularyList[position].star = !vocabularyList[position].star!!
                if(vocabularyList[position].star == true) {
                    starBtn.setImageResource(R.drawable.ic_star_black_24dp)
                    //Save state mark star to DB
                    val vocabulary = vocabularyList[position].vocabulary
                    if (vocabulary != null) {
                        Utils.addMark(this, vocabulary, sectionParent.id.toString())
                    }
                } else {
                    starBtn.setImageResource(R.drawable.ic_star_border_black_24dp)
                    val vocabulary = vocabularyList[position].vocabulary
                    if (vocabulary != null) {
                        Utils.deleteMark(this, vocabulary, sectionParent.id.toString())
                    }
                }
            }
            //When click play button
            if(view.id == R.id.speaker_btn){
                // Jumps the player to the tapped row: the player is rebuilt for that word and
                // started at once.
                currentAudio = position
                setViewMediaPlay()
                mPlayer.start()
            }
            if(view.id == R.id.detail_btn){
                //Show detail vocabulary
                openDetailVocabularyActivity(position)
            }
        }
    }
    private fun openDetailVocabularyActivity(position: Int) {
        val vocabulary = vocabularyList[position]
        val intent = VocabularyDetailActivity.newIntent(
                this,
                sectionParent.id.toString(),
                vocabulary)
        startActivity(intent)
    }

    /**
     * MediaPlayer cannot start again from the stopped state, so onRestart rebuilds it through
     * setViewMediaPlay.
     */
    override fun onPause(){
        super.onPause()
        mPlayer.stop()
    }

    override fun onStop(){
        super.onStop()
        mPlayer.stop()
    }

    override fun onDestroy(){
        super.onDestroy()
        // Removes the listener stored by setViewVocabularyList, so Firebase no longer calls back
        // into this finished activity.
        database.removeEventListener(vocabularyListener)
    }

    override fun onRestart(){
        super.onRestart()
        // The adapter gets the old list, but updateDataLocal refreshes notes and stars on the same
        // Vocabulary objects in place, so the adapter shows the new values; already renamed sound
        // files contain mp3 and are left unchanged.
        val vocabularyAdapter = VocabularyAdapter(this, vocabularyList, sectionParent.id.toString(), furiganaMode)
        vocabularyList = updateDataLocal(vocabularyList, sectionParent)
        vocabularyAdapter.notifyDataSetChanged()
        listView.adapter = vocabularyAdapter
        playerAvailable = setViewMediaPlay()
    }

    private fun setDataFromParent(){
        // Both values are required; a missing or mistyped extra throws here and ends onCreate.
        sectionParent = intent.getSerializableExtra(EXTRA_SECTION) as? Section ?: throw NullPointerException()
        level = intent.getStringExtra(EXTRA_LEVEL) ?: throw NullPointerException()
        Log.w("LEVEL:", level)
    }

    private fun listDisplayMode(){
        val listGroup = findViewById<RadioGroup>(R.id.list_setting_star)
        listGroup.setOnCheckedChangeListener { group, checkedId ->
            currentAudio = 0
            if(checkedId == R.id.list_all){
                findViewById<RadioButton>(R.id.list_all).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<RadioButton>(R.id.list_star).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                val vocabularyAdapter = listView.adapter as VocabularyAdapter
                // vocabularyList is replaced by the list the adapter returns, so playback and the
                // launch actions follow whichever mode is selected.
                vocabularyList = vocabularyAdapter.unfilterItem()
                vocabularyAdapter.notifyDataSetChanged()
            } else if(checkedId == R.id.list_star){
                findViewById<RadioButton>(R.id.list_all).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<RadioButton>(R.id.list_star).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                val vocabularyAdapter = listView.adapter as VocabularyAdapter
                vocabularyList = vocabularyAdapter.filterItem()
                vocabularyAdapter.notifyDataSetChanged()
            }
            // Reloads the player for index 0 of the new list.
            setViewMediaPlay()
        }
    }

    private fun listDisplayFuriganaMode(){
        findViewById<ImageView>(R.id.btnDisplayFurigana).setOnClickListener {
            // The mode is kept in furiganaMode as well as in the adapter because new adapters
            // built after a shuffle or data change take it as a constructor argument.
            furiganaMode = !furiganaMode
            val vocabularyAdapter = listView.adapter as VocabularyAdapter
            if(furiganaMode){
                vocabularyAdapter.setFuriganaMode()
                findViewById<ImageView>(R.id.btnDisplayFurigana).setBackgroundResource(R.drawable.translate)
            } else {
                vocabularyAdapter.unSetFuriganaMode()
                findViewById<ImageView>(R.id.btnDisplayFurigana).setBackgroundResource(R.drawable.translate_off)
            }
            vocabularyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns false without touching the player when the list is empty or the current word's file
     * is not on disk yet; otherwise it stops, resets and releases the old player, builds a new one
     * for the file, highlights and scrolls to the row and returns true.
     */
    fun setViewMediaPlay(): Boolean {
        if(vocabularyList.size == 0) return false
        val mediaPath = vocabularyList[currentAudio].sound.toString()
        if (!Utils.isExistFile(this, mediaPath)) {
            Toast.makeText(this, "Please wait 10s to download audio file.", Toast.LENGTH_SHORT).show()
            return false
        }
            // The old player must be released before it is replaced, or its native resources stay
            // held.
            mPlayer.seekTo(0)
            mPlayer.stop()
            mPlayer.reset()
            mPlayer.release()
            mPlayer = MediaPlayerHelper.initMediaPlayer(this, mediaPath)
            totalTime = mPlayer.duration
            // At the end of a clip the player moves to the next word and plays it; after the last
            // word it wraps to 0 and plays only if auto next is on. With 5 words, index 4 wraps to
            // 0 and index 2 moves to 3.
            mPlayer.setOnCompletionListener {
                if(currentAudio >= vocabularyList.size - 1) {
                    currentAudio = 0
                    setViewMediaPlay()
                    if(isAutoNext) mPlayer.start()
                }
                else {
                    currentAudio++
                    setViewMediaPlay()
                    mPlayer.start()
                }
            }

        val heightOfList = listView.height
        // Both operands are the list height, so the offset evaluates to zero and the current row
        // is scrolled to the top of the list.
        listView.smoothScrollToPositionFromTop(currentAudio, heightOfList / 2 - listView.height / 2)
        val adapter = listView.adapter as VocabularyAdapter
        adapter.selectedItem(currentAudio)
        adapter.notifyDataSetChanged()

        return true
    }

    /**
     * The first press after a failed load retries setViewMediaPlay and plays only if the file is
     * now present; otherwise the button toggles pause and play and swaps its icon.
     */
    @Suppress("UNUSED_PARAMETER")
    fun playBtnClick(v: View) {
        if(!playerAvailable) {
            val playerStatus = setViewMediaPlay()
            if (playerStatus) {
                playerAvailable = true
                mPlayer.start()
                findViewById<ImageView>(R.id.btnPlay).setBackgroundResource(R.drawable.pause_circle_outline)
            }
        }
        else{
            if(mPlayer.isPlaying) {
                mPlayer.pause()
                findViewById<ImageView>(R.id.btnPlay).setBackgroundResource(R.drawable.play_circle_outline)
            }
            else {
                mPlayer.start()
                findViewById<ImageView>(R.id.btnPlay).setBackgroundResource(R.drawable.pause_circle_outline)
            }
        }
    }

    /**
     * Clamped at the last index: with 3 words, index 2 stays 2, but the player is still rebuilt
     * and the clip restarts from the beginning.
     */
    @Suppress("UNUSED_PARAMETER")
    fun nextBtnClick(v: View) {
        if (currentAudio < vocabularyList.size-1) {
            currentAudio++
        }

        changeAudio()
    }

    /**
     * Clamped at 0 in the same way as nextBtnClick.
     */
    @Suppress("UNUSED_PARAMETER")
    fun previousBtnClick(v: View) {
        if (currentAudio > 0) {
            currentAudio--
        }

        changeAudio()
    }

    private fun changeAudio(){
        // The playing state has to be read before setViewMediaPlay, because that call releases the
        // player and the new one is idle.
        val playing = mPlayer.isPlaying
        val playerStatus = setViewMediaPlay()
        if (playerStatus) {
            playerAvailable = true
            if(playing) mPlayer.start()
        }
        else  playerAvailable = false
    }

    /**
     * Shuffle reorders vocabularyList through Utils, and turning it off sorts it with
     * VocabularyIdComparator; either way playback restarts at index 0 and resumes only if it was
     * playing before.
     */
    @Suppress("UNUSED_PARAMETER")
    fun shuffleBtnClick(view: View) {
        val playing = mPlayer.isPlaying
        //Toggle shuffle
        isShuffle = !isShuffle
        currentAudio = 0
        if (isShuffle){
            findViewById<ImageView>(R.id.btnShuffle).setBackgroundResource(R.drawable.shuffle_enable)
            vocabularyList = Utils.randomVocabularyList(vocabularyList, vocabularyList.size)
        } else {
            vocabularyList = ArrayList(vocabularyList.sortedWith(VocabularyIdComparator()))
            findViewById<ImageView>(R.id.btnShuffle).setBackgroundResource(R.drawable.shuffle_disable)
        }
        // A new adapter is built because vocabularyList now refers to a different list object than
        // the current adapter holds.
        val vocabularyAdapter = VocabularyAdapter(this, vocabularyList, sectionParent.id.toString(), furiganaMode)
        vocabularyAdapter.notifyDataSetChanged()
        listView.adapter = vocabularyAdapter

        // Only the matching and flash card cards are enabled here; the test card is enabled only
        // by activeActionBtn.
        if(vocabularyList.size != 0){
            matchCardView.isEnabled = true
            flashCardCardView.isEnabled = true
        }
        setViewMediaPlay()
        if(playing) mPlayer.start()
    }

    @Suppress("UNUSED_PARAMETER")
    fun autoNextBtnClick(view: View) {

        //Toggle auto next
        isAutoNext = !isAutoNext
        if (isAutoNext)
            findViewById<ImageView>(R.id.btnAutoNext).setBackgroundResource(R.drawable.autorenew_enable)
        else
            findViewById<ImageView>(R.id.btnAutoNext).setBackgroundResource(R.drawable.autorenew_disable)
    }

    /**
     * Passes the current list, in the shuffled or starred order on screen, to the matching game
     * together with the section id.
     */
    private val setMatchOnClick: View.OnClickListener = View.OnClickListener {
        val intent = Intent(this, MatchingGameActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(EXTRA_VOCABULARIES, vocabularyList)
        bundle.putString(EXTRA_SECTION_ID, sectionParent.id.toString())
        intent.putExtra(EXTRA_BUNDLE, bundle)
        startActivity(intent)
    }

    private fun setViewMatch(){
        matchCardView = findViewById(R.id.match_cards)
        // Disabled until the Firebase callback confirms the section has words.
        matchCardView.isEnabled = false
        matchCardView.setOnClickListener(setMatchOnClick)
    }

    private fun setViewVocabularyList(progressDialog: CustomProgressDialog){
        // Builds the database path from the language and level: level n1 keeps the base name, any
        // other level such as n3 gets a prefix like n3-, and the child key is the section id minus
        // one, so section 5 reads child 4 and then vocabulary-section-5.
        var master = Utils.getLanguageToQuery(this) + "-vocabularies"
        if(level != "n1") master = "$level-$master"
        val sectionNumber: String = ((sectionParent.id?.minus(1L))).toString()
        val firebaseDatabase = FirebaseDatabase.getInstance().getReference(master)
        database = firebaseDatabase.child(sectionNumber).child(FIREBASE_CHILD + sectionParent.id)
        Log.d(TAG, sectionNumber)
        // The listener is kept so onDestroy can remove it; onDataChange runs on the first load and
        // again on every remote change, rebuilding the whole list each time.
        vocabularyListener = database.addValueEventListener(object :ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                vocabularyList = ArrayList()
                for(value in dataSnapshot.children){
                    val vocabulary = value.getValue<Vocabulary>(Vocabulary::class.java)
                    // Entries without a reading take their vocabulary text as the reading, which
                    // is what lets validateDataForTest drop them for test types 2 and 3.
                    if(vocabulary?.reading.isNullOrBlank()) {
                        vocabulary?.reading = vocabulary?.vocabulary
                    }
                    vocabularyList.add(vocabulary!!)
                }
                vocabularyList = updateDataLocal(vocabularyList, sectionParent)
                Log.d(TAG, vocabularyList.toString())
                val vocabularyAdapter = VocabularyAdapter(this@SectionDetailActivity, vocabularyList, sectionParent.id.toString(), furiganaMode)
                listView.adapter = vocabularyAdapter
                activeActionBtn()
                setViewNumberVocabularies()
                //Downlload file audio
                GetVocabularyTask(vocabularyList, sectionParent, level, this@SectionDetailActivity).execute()

                // The player is prepared only if the current word's file is already on disk;
                // otherwise playerAvailable is set to false so the first play press retries.
                if (vocabularyList.size > 0) {
                    val mediaPath = vocabularyList[currentAudio].sound.toString()
                    if (Utils.isExistFile(this@SectionDetailActivity, mediaPath))
                        setViewMediaPlay()
                    else
                        playerAvailable = false
                }
                //Dismiss dialog
                if(progressDialog.dialog.isShowing) progressDialog.dialog.dismiss()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "Database read cancelled", databaseError.toException())
            }

        })
    }

    /**
     * Returns a new list holding the same Vocabulary objects, each given its stored note and star;
     * stars are left unchanged when no mark list comes back. Notes and marks are looked up by
     * sectionParent's id.
     */
    fun updateDataLocal(vocaList: ArrayList<Vocabulary>, section: Section): ArrayList<Vocabulary> {
        val mutable = ArrayList<Vocabulary>()
        //Read star from DB
        val markIdList = Utils.readAllMarkBySection(
            this,
            sectionParent.id.toString()
        )

        mutable.addAll(vocaList)
        for (vocabulary in mutable) {
            vocabulary.note = Utils.readNote(
               this,
               sectionParent.id.toString(),
               vocabulary.id.toString()
            )
            if(markIdList != null)
            vocabulary.star = markIdList.contains(vocabulary.vocabulary)
            // Remote sound names are turned into local file names: with level n2, sound 12 becomes
            // n2-12.mp3, and names that already contain mp3 are not changed again.
            if (!vocabulary.sound!!.contains("mp3")) {
                vocabulary.sound = "$level-${vocabulary.sound}.mp3"
            }
        }
        return mutable
    }

    /**
     * Called after each data load; with an empty list the cards stay as they are.
     */
    fun activeActionBtn(){
        if(vocabularyList.size > 0) {
            matchCardView.isEnabled = true
            flashCardCardView.isEnabled = true
            testCardView.isEnabled = true
        }
    }

    private fun setViewSection(){
        sectionTitleView = findViewById(R.id.section_title)
        sectionTitleView.text = sectionParent.title
        sectionTitleView.setTypeface(sectionTitleView.typeface, Typeface.BOLD)
    }

    fun setViewNumberVocabularies(){
        val numberVocabulary = vocabularyList.size.toString()
        numberVocaView = findViewById(R.id.number_vocabulary)
        numberVocaView.text = numberVocabulary + getString(R.string.num_items_suffix)
    }

    private fun setViewFlashCards(){
        flashCardCardView = findViewById(R.id.flash_cards)
        flashCardCardView.setOnClickListener(setFlashCardsOnClick)
        flashCardCardView.isEnabled = false
    }

    @Suppress("UNUSED_PARAMETER")
    private val setFlashCardsOnClick: View.OnClickListener = View.OnClickListener {
        val settingCardDialogFragment = SettingCardDialogFragment(this)
        settingCardDialogFragment.openDialog(CARD_REQUEST_CODE_DIALOG, supportFragmentManager)
    }

    @Suppress("UNUSED_PARAMETER")
    private val setTestOnClick: View.OnClickListener = View.OnClickListener {
        val settingTestDialogFragment = SettingTestDialogFragment(this)
        settingTestDialogFragment.openDialog(TEST_REQUEST_CODE_DIALOG, supportFragmentManager)
    }

    /**
     * Both launch paths work on a copy sorted with VocabularyIdComparator, so shuffling or the
     * filters on this screen never change what the list view shows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CARD_REQUEST_CODE_DIALOG && resultCode == RESULT_OK) {
            val langSetting = data?.getStringExtra(EXTRA_LANG_SETTING)
            val shuffle = data?.getStringExtra(EXTRA_SHUFFLE)
            val isReadingFront = data?.getStringExtra(EXTRA_IS_READING_FRONT)
            val star = data?.getStringExtra(EXTRA_STAR)
            var vocabulariesCopy = ArrayList(vocabularyList.sortedWith(VocabularyIdComparator()))
            // The card dialog returns string flags; only exact matches with STAR and SHUFFLE turn
            // on the star filter or shuffling, and anything else, null included, leaves them off.
            if(star == STAR) {
                vocabulariesCopy = filterStarData(vocabulariesCopy)
            }
            if (shuffle == SHUFFLE) Collections.shuffle(vocabulariesCopy)
            // An empty result, for example starred-only with no starred words, shows the alert
            // instead of opening an empty flash card session.
            if (vocabulariesCopy.size < 1) {
                validateAlert()
            } else {
                val intent = Intent(this, FlashCardActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable(EXTRA_VOCABULARIES, vocabulariesCopy)
                bundle.putString(EXTRA_LANG_SETTING, langSetting)
                bundle.putString(EXTRA_IS_READING_FRONT, isReadingFront)
                bundle.putLong(EXTRA_SECTION_ID, sectionParent.id ?: throw NullPointerException())
                intent.putExtra(EXTRA_BUNDLE, bundle)
                startActivity(intent)
            }
        } else if(requestCode == TEST_REQUEST_CODE_DIALOG && resultCode == RESULT_OK){
            // A missing test type falls back to 0, but a missing intent or a missing star setting
            // throws.
            val typeSetting = data?.getIntExtra(EXTRA_TEST_TYPE, 0) ?: throw NullPointerException()
            val starSetting = data.getStringExtra(EXTRA_STAR) ?: throw NullPointerException()
            val vocaList =  validateDataForTest(typeSetting, starSetting)
            if(vocaList.size <  1) {
                validateAlert()
            }
            else {
                val intent = TestActivity.newIntent(this, vocaList, typeSetting)
                startActivity(intent)
            }
        }
    }

    private fun validateDataForTest(testTypeSetting: Int, starSetting: String): ArrayList<Vocabulary> {
        var vocabulariesCopy = ArrayList(vocabularyList.sortedWith(VocabularyIdComparator()))
        if(starSetting == STAR) {
            vocabulariesCopy = filterStarData(vocabulariesCopy)
        }
        // For test types 2 and 3, words whose written form equals their reading are removed, such
        // as kana-only words whose reading was filled in from the vocabulary text.
        if(testTypeSetting == 2 || testTypeSetting == 3) {
            vocabulariesCopy = ArrayList(vocabulariesCopy.filter { x ->  x.vocabulary != x.reading })
        }
        return vocabulariesCopy
    }


    private fun filterStarData(vocabularyList: ArrayList<Vocabulary>): ArrayList<Vocabulary> {
        // Stars are matched by word text against the marks stored for this section, so a word
        // counts as starred if its text appears in the section's marks.
        val markIdList = dbHelper.readAllMarkBySection(sectionParent.id.toString())
        val newList = ArrayList(vocabularyList.filter { x ->  markIdList!!.contains(x.vocabulary) })
        return ArrayList(newList)
    }

    private fun validateAlert() {
        val builder =
                AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom))
                        .setCancelable(false)
        builder.setTitle(getString(R.string.validate_dialog_title))
        builder.setMessage(getString(R.string.validate_dialog_content))
        // The positive button does nothing itself, so the dialog only closes.
        builder.setPositiveButton(getString(R.string.validate_dialog_positive_button), positiveButtonClick)
        builder.show()
    }

    private val positiveButtonClick = { dialog: DialogInterface, which: Int ->

    }

    private fun setViewTest() {
        testCardView = findViewById(R.id.test_card)
        testCardView.setOnClickListener(setTestOnClick)
        testCardView.isEnabled = false
    }

    /**
     * Downloads the section's audio files off the main thread through FirebaseHelper and returns
     * the same list it was given; the post-execute step adds nothing beyond the default.
     */
    class GetVocabularyTask(vocaList: ArrayList<Vocabulary>, sectionParent: Section, masterLevel: String, val context: Context): AsyncTask<Unit, Unit, java.util.ArrayList<Vocabulary>>() {
        private val vocabularies = vocaList
        private val section = sectionParent
        private val level = masterLevel

        override fun doInBackground(vararg params: Unit?): java.util.ArrayList<Vocabulary> {
            FirebaseHelper.downloadAudio(context, vocabularies, section, level)
            return vocabularies
        }

        override fun onPostExecute(result: java.util.ArrayList<Vocabulary>?) {
            super.onPostExecute(result)
        }

    }
}
