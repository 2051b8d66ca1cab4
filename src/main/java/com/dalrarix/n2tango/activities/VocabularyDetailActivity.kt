/*
 * Shows one vocabulary entry passed in by intent, with its reading, meaning, examples, an editable
 * note and a banner ad. newIntent packs the section id and the Vocabulary into extras. onCreate
 * reads them back through setDataFromParent before filling any view, since every view reads the
 * lateinit fields. Pressing save passes the typed note, with the section id and the vocabulary id,
 * to Utils.addNote and then closes the screen.
 */
package com.dalrarix.n2tango.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.models.Vocabulary
import com.dalrarix.n2tango.utils.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.textfield.TextInputLayout

class VocabularyDetailActivity : AppCompatActivity() {
    private var mAdView: AdView? = null
    lateinit var vocabulary: Vocabulary
    lateinit var sectionId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vocabulary_detail)
        // This must run before the views below read vocabulary, or the lateinit access throws.
        setDataFromParent()

        //admob
        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID))
        mAdView = findViewById(R.id.adView)
        val mAdRequest = AdRequest.Builder().build()
        mAdView?.loadAd(mAdRequest)

        val detailVocabulary: TextView = findViewById(R.id.detail_vocabulary)
        detailVocabulary.text = vocabulary.vocabulary

        val detailReading: TextView = findViewById(R.id.detail_reading)
        detailReading.text = vocabulary.reading

        val detailMean: TextView = findViewById(R.id.detail_vn_mean)
        detailMean.text = vocabulary.mean

        // The second example is appended on its own line only when it has non-blank text, so "A"
        // and "B" show as "A\nB". A null or blank second example leaves only the first.
        var example = vocabulary.firstExample
        when {
            !vocabulary.secondExample.isNullOrBlank() -> example += "\n" + vocabulary.secondExample
        }

        val detailExample: TextView = findViewById(R.id.detail_example)
        detailExample.text = example


        val detailExampleMean: TextView = findViewById(R.id.detail_example_mean)
        detailExampleMean.text = vocabulary.meanExample

        // An empty note leaves the field as the layout defines it. Any other note is prefilled, so
        // the user edits the saved text rather than starting over.
        if (vocabulary.note != "") {
            val noteLayout: TextInputLayout = findViewById(R.id.note)
            noteLayout.editText?.setText(vocabulary.note)
        }

        val saveButton: Button = findViewById(R.id.save)
        saveButton.setOnClickListener {
            val noteLayout: TextInputLayout = findViewById(R.id.note)
            // The field is read at click time so the text as edited is what gets saved.
            val note = noteLayout.editText?.text.toString()
            Utils.addNote(this, sectionId, vocabulary.id.toString(), "" + note)
            finish()
        }
    }

    private fun setDataFromParent() {
        // Both extras are required: a missing or wrongly typed extra makes the safe cast yield
        // null and the !! throws, so start this activity through newIntent.
        vocabulary = (intent.getSerializableExtra(EXTRA_VOCABULARY) as? Vocabulary)!!
        sectionId = (intent.getSerializableExtra(EXTRA_SECTION_ID) as? String)!!
    }

    companion object {
        const val EXTRA_VOCABULARY = "vocabulary"
        const val EXTRA_SECTION_ID = "section_id"
        /**
         * The keys used here must match the ones setDataFromParent reads.
         */
        fun newIntent(context: Context, sectionId: String, vocabulary: Vocabulary): Intent {
            val intent = Intent(context, VocabularyDetailActivity::class.java)
            intent.putExtra(EXTRA_SECTION_ID, sectionId)
            intent.putExtra(EXTRA_VOCABULARY, vocabulary)
            return intent
        }
    }
}
