/*
 * Supplies a list widget with one row per Chapter, showing its title, its meaning and a thumbnail
 * chosen by position. getView inflates item_chapter only when no recycled row is given. It keeps
 * the looked-up child views in a ViewHolder on the row's tag, so reused rows skip findViewById.
 * Each call rebinds all three views for the requested position, since a recycled row still carries
 * the previous chapter's content.
 */
package com.dalrarix.n2tango.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.models.Chapter

class ChapterAdapter(private val context: Context, private val dataSource: ArrayList<Chapter>) : BaseAdapter() {
    private val inflater : LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    /**
     * The row id is just the position, so an id stays tied to a chapter only while the list order
     * does not change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View
        val holder: ViewHolder

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_chapter, parent, false)
            holder = ViewHolder()
            holder.thumbnailImageView = rowView.findViewById(R.id.chapter_list_thumbnail)
            holder.titleTextView = rowView.findViewById(R.id.chapter_list_title)
            holder.meanTextView = rowView.findViewById(R.id.chapter_list_mean)
            rowView.tag = holder
        } else {
            rowView = convertView
            // Recycled rows come from this adapter's own inflation, so their tag holds the
            // ViewHolder stored when they were first created.
            holder = rowView.tag as ViewHolder
        }

        val thumbnailImageView = holder.thumbnailImageView
        val titleTextView = holder.titleTextView
        val meanTextView = holder.meanTextView

        val chapter = getItem(position) as Chapter
        titleTextView.text = chapter.title
        meanTextView.text = chapter.mean

        // thumbnail drawable is named after the 1-based chapter number
        val pos = position + 1
        val thumbnailName = "chapter_$pos"
        // For position 9 this looks up a drawable named chapter_10. If no drawable has that name,
        // getIdentifier returns 0.
        val imageResId = context.resources.getIdentifier(thumbnailName, "drawable", context.packageName)
        thumbnailImageView.setImageResource(imageResId)
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

        return rowView
    }

    private class ViewHolder {
        lateinit var thumbnailImageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var meanTextView: TextView
    }

    companion object {
        private const val TAG = "ChapterActivity"
        private val LABEL_COLORS = hashMapOf(
            "Low-Carb" to R.color.colorLowCarb,
            "Low-Fat" to R.color.colorLowFat,
            "Low-Sodium" to R.color.colorLowSodium,
            "Medium-Carb" to R.color.colorMediumCarb,
            "Balanced" to R.color.colorBlue
        )
    }
}
