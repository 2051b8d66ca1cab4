/*
 * Binds each Vocabulary to a flash card row and flips the card's text when the row is tapped. The
 * set of turned positions is the adapter's only changing state. onBindViewHolder reads it so that
 * a recycled row shows the side it was left on. The click handler toggles it, rewrites the text,
 * then hands the word to the listener given through setOnItemClickListener.
 */
package com.dalrarix.n2tango.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.models.Vocabulary
import com.dalrarix.n2tango.utils.Constants

// One card a vocabulary; a tap turns the card
class FlashCardAdapter(
    private val vocabularies: ArrayList<Vocabulary>,
    private val langSetting: String,
    sectionId: String,
    private val isReadingFront: Boolean
) : RecyclerView.Adapter<FlashCardAdapter.ViewHolder>() {

    private var onItemClick: (Vocabulary) -> Unit = {}
    /**
     * Keyed by list position, not by vocabulary, so the turned state matches the right card only
     * while the list keeps its order.
     */
    private val turnedPositions = HashSet<Int>()

    fun setOnItemClickListener(listener: (Vocabulary) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_flash_card, parent, false))
    }

    override fun getItemCount(): Int = vocabularies.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val vocabulary = vocabularies[position]
        holder.cardText.text = face(vocabulary, turnedPositions.contains(position))
        holder.itemView.setOnClickListener {
            // remove returns false when the position was not turned, so this one line toggles: the
            // first tap adds it, the second removes it.
            if (!turnedPositions.remove(position)) turnedPositions.add(position)
            holder.cardText.text = face(vocabulary, turnedPositions.contains(position))
            onItemClick(vocabulary)
        }
    }

    /**
     * With LANG_JP the front is the reading or the word, as isReadingFront picks, and the back is
     * the other one plus the meaning. Any other setting puts the meaning on the front and the word
     * then the reading on the back, e.g. "meticulous, methodical" turning to "几帳面\nきちょうめん".
     */
    private fun face(vocabulary: Vocabulary, turned: Boolean): String? {
        val japanese = if (isReadingFront) vocabulary.reading else vocabulary.vocabulary
        val other = if (isReadingFront) vocabulary.vocabulary else vocabulary.reading
        return when {
            langSetting == Constants.LANG_JP && !turned -> japanese
            langSetting == Constants.LANG_JP -> "$other\n${vocabulary.mean}"
            !turned -> vocabulary.mean
            else -> "${vocabulary.vocabulary}\n${vocabulary.reading}"
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardText: TextView = view.findViewById(R.id.flash_card_text)
    }
}
