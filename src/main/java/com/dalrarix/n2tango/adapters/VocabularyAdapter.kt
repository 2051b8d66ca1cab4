/*
 * Binds a list of Vocabulary entries to a ListView, showing each word with its reading, meaning,
 * one or two examples, an optional note, a star icon and a running number. The full list is kept
 * in vocabularieFixed and the shown list in vocabularies; filterItem narrows the shown list to
 * words marked for the section and unfilterItem restores the full one. The focused position and
 * furigana mode are read only inside getView, so callers must refresh the list for changes to
 * appear. Taps on the star, speaker and detail icons are forwarded to the ListView as item clicks.
 */
package com.dalrarix.n2tango.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.helpers.FuriganaView
import com.dalrarix.n2tango.models.Vocabulary
import com.dalrarix.n2tango.utils.Utils

class VocabularyAdapter(private val context: Context, private val dataSource: ArrayList<Vocabulary>, private val sectionId: String, private val modeFurigana: Boolean) : BaseAdapter() {
    companion object {
        /**
         * Looked up by the vocabulary word itself, so any word not among these keys falls back to
         * colorPrimary.
         */
        private val LABEL_COLORS = hashMapOf(
            "Low-Carb" to R.color.colorLowCarb,
            "Low-Fat" to R.color.colorLowFat,
            "Low-Sodium" to R.color.colorLowSodium,
            "Medium-Carb" to R.color.colorMediumCarb,
            "Vegetarian" to R.color.colorVegetarian,
            "Balanced" to R.color.colorBlue
        )
    }

    /**
     * Position whose card gets the focus background; it starts at 0, so the first row is
     * highlighted before any selection.
     */
    private var focusPosition: Int = 0
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var vocabularies: ArrayList<Vocabulary> = dataSource
    /**
     * Refers to the same list as dataSource and is never reassigned, which lets unfilterItem
     * return from a filtered view to every entry.
     */
    private var vocabularieFixed: ArrayList<Vocabulary> = vocabularies
    private var furiganaMode: Boolean = modeFurigana

    override fun getCount(): Int { return vocabularies.size }
    override fun getItemId(position: Int): Long { return position.toLong() }
    override fun getItem(position: Int): Any { return vocabularies[position] }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View
        val holder: ViewHolder

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_vocabulary, parent, false)
            holder = ViewHolder(rowView).apply { rowView.tag = this }
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }

        val vocabulary = getItem(position) as Vocabulary
        holder.vocabularyTextView.text = vocabulary.vocabulary
        holder.readingTextView.text = vocabulary.reading
        holder.vnMeanTextView.text = vocabulary.mean

        // Furigana mode shows the ruby examples and hides the plain TextView, and the other mode
        // does the reverse; both visibilities are set on every bind because a recycled row may
        // carry the other mode's state.
        if (furiganaMode) {
            val example = vocabulary.firstExampleRuby
            val example2 = vocabulary.secondExampleRuby
            // A second example is appended after a line break only when it is non-null and
            // non-blank; otherwise the first example stands alone.
            val exampleWithBreak =
                if (example2 != null && !example2.isBlank()) "${example}\n${vocabulary.secondExampleRuby}" else example
            holder.exampleRubyTextView.text = exampleWithBreak
            // 11 scaled by screen density, e.g. 11 * 2.0 = 22 px on a density-2 screen.
            val sizeInPx = context.resources.displayMetrics.density * 11
            holder.exampleRubyTextView.setFuriganaSize(sizeInPx)
            holder.exampleTextView.visibility = View.GONE
            holder.exampleRubyTextView.visibility = View.VISIBLE
        }else {
            val example = vocabulary.firstExample
            val example2 = vocabulary.secondExample
            val exampleWithBreak =
                if (example2 != null && !example2.isBlank()) "${example}\n${vocabulary.secondExample}" else example
            holder.exampleTextView.text = exampleWithBreak
            holder.exampleTextView.visibility = View.VISIBLE
            holder.exampleRubyTextView.visibility = View.GONE
        }
        holder.exampleMeanTextView.text = vocabulary.meanExample

        // The note view is hidden for null or blank notes and shown otherwise, set both ways so
        // recycled rows do not keep an old note.
        if (vocabulary.note.isNullOrBlank()) {
            holder.vocabulary_note.visibility = View.GONE
        }else{
            holder.vocabulary_note.visibility = View.VISIBLE
            holder.vocabulary_note.text = vocabulary.note
        }

        // Numbers are 1-based and follow the shown list, so position 0 displays "1. " even when
        // filtered.
        holder.numberTextView.text = "${(position + 1)}. "
        holder.vocabularyTextView.setTextColor(ContextCompat.getColor(context, LABEL_COLORS[vocabulary.vocabulary] ?: R.color.colorPrimary))

        when {
            vocabulary.star == true -> holder.markImg.setImageResource(R.drawable.ic_star_black_24dp)
            vocabulary.star == false -> holder.markImg.setImageResource(R.drawable.ic_star_border_black_24dp)
            // A null star makes binding throw, so every entry must have star set before it is
            // shown.
            vocabulary.star == null -> throw NullPointerException()
        }

        if (focusPosition == position) {
            holder.vocabularyCardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.backgroudFocus))
        } else {
            holder.vocabularyCardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite))
        }

        // Listeners are replaced on each bind so a recycled row reports its current position, not
        // the one it was created for.
        setClickListener(holder.markImg, position, parent)
        setClickListener(holder.speakerImg, position, parent)
        setClickListener(holder.detailImg, position, parent)
        return rowView
    }


    fun selectedItem(position: Int){
        this.focusPosition = position
    }
    /**
     * Phương thức sẽ lọc xuất dữ liệu
     */
    fun filterItem(): ArrayList<Vocabulary>{
        // Filters the currently shown list, not the fixed one, keeping entries whose word appears
        // in the section's marked words from Utils; the result becomes the shown list.
        val allMarkVocabularies: ArrayList<String> = Utils.readAllMarkBySection(context, sectionId)
        val returnVoc = vocabularies.filter { allMarkVocabularies.contains(it.vocabulary) } as ArrayList<Vocabulary>
        vocabularies = returnVoc
        return vocabularies
    }


    /**
     * Phưuong thức sẽ xuất fullvoca
     */
    fun unfilterItem(): ArrayList<Vocabulary>{
        // Switches the shown list back to the original full list, dropping any filter.
        vocabularies = vocabularieFixed
        return vocabularies
    }

    fun setFuriganaMode(){
        furiganaMode = true
    }

    fun unSetFuriganaMode(){
        furiganaMode = false
    }

    /**
     * The parent must be a ListView, or the cast fails on click; the list's item click listener
     * receives the tapped icon as its view, the row position, and 0 as id, so it can tell which
     * icon was hit.
     */
    private fun setClickListener(view: View, position: Int, parent: ViewGroup) {
        view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (parent as ListView).performItemClick(view, position, 0)
                }
            }
        )
    }

    /**
     * Looks up every child view once when a row is inflated, so rebinding a recycled row does no
     * view searches.
     */
    private class ViewHolder(view: View) {
        internal var  vocabularyCardView: CardView = view.findViewById(R.id.vocabulary_cardview)
        internal var vocabularyTextView: TextView = view.findViewById(R.id.vocabulary_vocabulary)
        internal var readingTextView: TextView = view.findViewById(R.id.vocabulary_reading)
        internal var vnMeanTextView: TextView = view.findViewById(R.id.vocabulary_vn_mean)
        internal var exampleTextView: TextView = view.findViewById(R.id.vocabulary_example)
        internal var exampleRubyTextView: FuriganaView = view.findViewById(R.id.vocabulary_example_ruby)
        internal var exampleMeanTextView: TextView = view.findViewById(R.id.vocabulary_example_mean)
        internal var vocabulary_note: TextView = view.findViewById(R.id.vocabulary_note)
        internal var numberTextView: TextView = view.findViewById(R.id.vocabulary_number)
        internal var markImg: ImageView = view.findViewById(R.id.star_btn)
        internal var speakerImg: ImageView = view.findViewById(R.id.speaker_btn)
        internal var detailImg: ImageView = view.findViewById(R.id.detail_btn)
    }

}
