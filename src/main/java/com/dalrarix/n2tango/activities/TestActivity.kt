/*
 * Runs a multiple-choice vocabulary quiz over a list of Vocabulary items passed in the launching
 * Intent, and loads a banner ad at start. onCreate reads the extras, builds one question per item,
 * then shows the questions one at a time, using currentNum as the shared cursor. Tapping a choice
 * scores it, colours the rows, locks the list and reveals the word's details; the next button
 * advances the cursor until the last question, then shows a summary dialog. The test type (0 to 5)
 * chooses which field is the question and which is the answer, so setQuestion, setAnswer,
 * setAnotherAnswer and the lookup in setViewAfterAnswered must agree on the same mapping.
 */
package com.dalrarix.n2tango.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.adapters.AnswerAdapter
import com.dalrarix.n2tango.models.QuestionAndAnswer
import com.dalrarix.n2tango.models.Vocabulary
import com.dalrarix.n2tango.utils.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.util.ArrayList
import java.util.Collections

class TestActivity : AppCompatActivity() {

    /**
     * Index of the question on screen in questionAndAnswerList; it starts at 0 and is only
     * increased by the next button.
     */
    private var correctNum = 0
    private var currentNum = 0
    /**
     * Questions never tapped are counted nowhere; endEventDialog derives them from the total minus
     * these two counts.
     */
    private var inCorrectNum = 0

    private var mAdView: AdView? = null
    private var testStar = ""
    private var testType: Int = 0
    /**
     * Number of choices per question, including the correct one. setDataFromParent lowers it to
     * the list size for lists of 1 to 3 words, so a 2-word list gives 2 choices.
     */
    private var maxAnswer = 4
    private var questionAndAnswerList: MutableList<QuestionAndAnswer> = mutableListOf()
    private var vocabularies = arrayListOf<Vocabulary>()
    private val positiveButtonClick = { _: DialogInterface, _: Int -> finish() }
    /**
     * recreate builds a new instance from the same Intent, so the quiz restarts with zeroed counts
     * and newly generated questions.
     */
    private val neutralButtonClick = { _: DialogInterface, _: Int -> recreate() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        supportActionBar!!.setTitle(getString(R.string.test_activity_title))

        //AdMob Config
        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID))
        val testDeviceIds: List<String> =
            listOf("")
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView?.loadAd(adRequest)


        // Must run before makeQuestionList, which reads vocabularies, testType and maxAnswer.
        setDataFromParent()
        questionAndAnswerList = makeQuestionList()
        val correctedNum = findViewById<TextView>(R.id.correct_num)
        correctedNum.text = getString(R.string.corrected_num, correctNum)

        setViewForNewQuestion()

        val answerLv = findViewById<ListView>(R.id.answerLv)
        // position indexes allAnswer, the same list the adapter displays. The comparison is by
        // text, so a distractor whose text equals the answer also scores as correct.
        answerLv.setOnItemClickListener { _, view, position, _ ->
            if (questionAndAnswerList[currentNum].allAnswer[position] == questionAndAnswerList[currentNum].answer) {
                view.setBackgroundColor(resources.getColor(R.color.colorGreen))
                correctNum += 1
                val tv = findViewById<TextView>(R.id.correct_num)
                tv.text = getString(R.string.corrected_num, correctNum)
            } else {
                view.setBackgroundColor(resources.getColor(R.color.darkPink))
                inCorrectNum += 1
                // Highlight the correct answer as well
                val answerIndex =
                    questionAndAnswerList[currentNum].allAnswer.indexOf(questionAndAnswerList[currentNum].answer)
                answerLv.getChildAt(answerIndex)
                    .setBackgroundColor(resources.getColor(R.color.colorGreen))
            }

            // Disabling the list stops a second tap from scoring the same question twice.
            setViewAfterAnswered()
        }

        val nextTest = findViewById<Button>(R.id.nextTest)
        nextTest.setOnClickListener {
            // Before the last question this advances; on the last one the same button, relabelled
            // by setViewForNewQuestion, opens the summary instead.
            if (currentNum < vocabularies.size - 1) {
                currentNum += 1
                setViewForNewQuestion()
            } else {
                endEventDialog()
            }
        }
    }

    private fun setViewAfterAnswered() {
        val listView = findViewById<ListView>(R.id.answerLv)
        listView.isEnabled = false

        val questionComment = findViewById<CardView>(R.id.question_comment)
        questionComment.visibility = View.VISIBLE
        // Every listed type overwrites this; any other type keeps the empty Vocabulary. The lookup
        // maps the question text back to the first vocabulary whose matching field equals it, so
        // duplicate texts resolve to the earliest item.
        var correctVocabulary: Vocabulary? = Vocabulary()
        when (testType) {
            0, 2 -> {
                correctVocabulary =
                    vocabularies.firstOrNull { it.vocabulary == questionAndAnswerList[currentNum].question }
            }
            3, 4 -> {
                correctVocabulary =
                    vocabularies.firstOrNull { it.reading == questionAndAnswerList[currentNum].question }
            }
            1, 5 -> {
                correctVocabulary =
                    vocabularies.firstOrNull { it.mean == questionAndAnswerList[currentNum].question }
            }
        }
        val commentVocabulary = findViewById<TextView>(R.id.comment_vocabulary)
        commentVocabulary.text = correctVocabulary?.vocabulary
        val commentReading = findViewById<TextView>(R.id.comment_reading)
        commentReading.text = correctVocabulary?.reading
        val commentMean = findViewById<TextView>(R.id.comment_vn_mean)
        commentMean.text = correctVocabulary?.mean
        // With a blank second example only the first is shown; otherwise both are joined, so "A"
        // and "B" display as "A\nB".
        val exampleText = correctVocabulary?.firstExample.let {
            if (correctVocabulary?.secondExample.isNullOrBlank()) {
                it
            } else {
                "$it\n${correctVocabulary?.secondExample}"
            }
        }
        val comment_example = findViewById<TextView>(R.id.comment_example)
        comment_example.text = exampleText
        val comment_example_mean = findViewById<TextView>(R.id.comment_example_mean)
        comment_example_mean.text = correctVocabulary?.meanExample
    }

    @SuppressLint("SetTextI18n")
    private fun setViewForNewQuestion() {
        // Only the last question relabels the button, matching the branch in the click listener
        // that ends the test.
        if (currentNum == vocabularies.size - 1) {
            val nextTest = findViewById<Button>(R.id.nextTest)
            nextTest.text = getString(R.string.test_end_button)
        }

        val listView = findViewById<ListView>(R.id.answerLv)
        listView.isEnabled = true
        val questionNum = findViewById<TextView>(R.id.question_num)
        questionNum.text = "Total: ${currentNum + 1}/${vocabularies.size}"
        val question = findViewById<TextView>(R.id.questionTv)
        question.text = questionAndAnswerList[currentNum].question

        val progress = findViewById<ProgressBar>(R.id.answer_progress)
        // Integer percentage of questions reached: question 3 of 8 gives (2 + 1) * 100 / 8 = 37.
        progress.progress = (currentNum + 1) * 100 / vocabularies.size

        val questionComment = findViewById<CardView>(R.id.question_comment)
        questionComment.visibility = View.GONE

        // A new adapter per question, so the rows always mirror this question's allAnswer order
        // that the click listener indexes.
        val answerAdapter = AnswerAdapter(this, questionAndAnswerList[currentNum].allAnswer)
        val answerLv = findViewById<ListView>(R.id.answerLv)
        answerLv.adapter = answerAdapter
        answerAdapter.notifyDataSetChanged()
    }

    private fun setDataFromParent() {
        // Requires the list extra; if it is missing or not an ArrayList the !! throws and the
        // activity fails to start.
        vocabularies = (intent.getSerializableExtra(EXTRA_VOCABULARIES) as? ArrayList<Vocabulary>)!!
        testType = intent.getIntExtra(EXTRA_TEST_TYPE, 0)

        // Sizes of 4 or more keep the default of 4 choices.
        if (vocabularies.size in 1..3) {
            maxAnswer = vocabularies.size
        }
    }

    private fun makeQuestionList(): MutableList<QuestionAndAnswer> {
        val newQuestionList = mutableListOf<QuestionAndAnswer>()
        // One question is built for each item in the list returned by Utils.randomVocabularyList,
        // which is asked for as many items as there are vocabularies.
        Utils.randomVocabularyList(vocabularies, vocabularies.size).forEach {
            val newQandA = QuestionAndAnswer()
            newQandA.question = setQuestion(it)
            newQandA.answer = setAnswer(it)
            // The correct answer is added first and the shuffle then moves it to a random position
            // among the distractors.
            newQandA.allAnswer.add(newQandA.answer)
            newQandA.allAnswer.addAll(setAnotherAnswer(it))
            Collections.shuffle(newQandA.allAnswer)
            newQuestionList.add(newQandA)
        }
        return newQuestionList
    }

    /**
     * Question field by type: 0 and 2 word, 1 and 5 meaning, 3 and 4 reading; an unknown type
     * gives an empty string.
     */
    private fun setQuestion(vocabulary: Vocabulary): String {
        return when (testType) {
            0 -> "${vocabulary.vocabulary}"
            1 -> "${vocabulary.mean}"
            2 -> "${vocabulary.vocabulary}"
            3 -> "${vocabulary.reading}"
            4 -> "${vocabulary.reading}"
            5 -> "${vocabulary.mean}"
            else -> ""
        }
    }

    /**
     * Answer field by type: 0 meaning, 1 word, 2 reading, 3 word, 4 meaning, 5 reading. Each pair
     * differs from its question field.
     */
    private fun setAnswer(vocabulary: Vocabulary): String {
        return when (testType) {
            0 -> "${vocabulary.mean}"
            1 -> "${vocabulary.vocabulary}"
            2 -> "${vocabulary.reading}"
            3 -> "${vocabulary.vocabulary}"
            4 -> "${vocabulary.mean}"
            5 -> "${vocabulary.reading}"
            else -> ""
        }
    }

    /**
     * Distractors come from the other vocabularies: the copy drops every item equal to the current
     * one, then maxAnswer - 1 items are drawn and their answer-side field is taken. With maxAnswer
     * 4 this yields 3 distractors and 4 choices in total; an unknown type gives none.
     */
    private fun setAnotherAnswer(vocabulary: Vocabulary): MutableList<String> {
        val anotherAnswerList: MutableList<String> = mutableListOf()
        val copyVocabularies = ArrayList(vocabularies)
        copyVocabularies.removeAll(listOf(vocabulary))
        val another3V = Utils.randomVocabularyList(copyVocabularies, maxAnswer - 1)
        when (testType) {
            0 -> another3V.forEach { anotherAnswerList.add("${it.mean}") }
            1 -> another3V.forEach { anotherAnswerList.add("${it.vocabulary}") }
            2 -> another3V.forEach { anotherAnswerList.add("${it.reading}") }
            3 -> another3V.forEach { anotherAnswerList.add("${it.vocabulary}") }
            4 -> another3V.forEach { anotherAnswerList.add("${it.mean}") }
            5 -> another3V.forEach { anotherAnswerList.add("${it.reading}") }
        }
        return anotherAnswerList
    }

    private fun endEventDialog() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom))
        // Not cancellable, so the user must pick either finishing or retrying.
        builder.setCancelable(false)

        builder.setTitle(getString(R.string.test_end_event_dialog_title))
        val totalQuestion = questionAndAnswerList.size
        // For example 10 questions with 6 correct and 3 wrong leaves 1 unanswered.
        val unAnswer = totalQuestion - correctNum - inCorrectNum
        builder.setMessage(
            getString(
                R.string.test_end_event_dialog_content,
                totalQuestion,
                correctNum,
                inCorrectNum,
                unAnswer
            )
        )
        val positiveButtonTitle: String =
            getString(R.string.test_end_event_dialog_positive_button)
        builder.setPositiveButton(positiveButtonTitle, positiveButtonClick)

        val neutralButtonTitle: String =
            getString(R.string.test_end_event_dialog_neutra_button)
        builder.setNeutralButton(neutralButtonTitle, neutralButtonClick)

        builder.show()
    }

    companion object {
        private const val TAG = "TestActivity"
        const val EXTRA_TEST_TYPE = "TEST_TYPE_SETTING"
        private const val EXTRA_VOCABULARIES = "vocabularies"
        /**
         * Builds the launch Intent with the same keys setDataFromParent reads. The list key is
         * private, so this is how callers outside the class supply the vocabularies.
         */
        fun newIntent(
            context: Context,
            vocabularies: ArrayList<Vocabulary>,
            testType: Int
        ): Intent {
            return Intent(context, TestActivity::class.java).apply {
                putExtra(EXTRA_VOCABULARIES, vocabularies)
                putExtra(EXTRA_TEST_TYPE, testType)
            }
        }

    }
}
