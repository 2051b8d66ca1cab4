/*
 * Feeds a list of Section objects to an AdapterView, one row per section showing its id, title and
 * meaning from the item_section layout. Rows are recycled: getView inflates a layout only when no
 * convertView is passed, and it caches the row's three TextViews in a ViewHolder stored on the
 * row's tag. Later binds of that row skip the view lookups.
 */
package com.dalrarix.n2tango.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dalrarix.n2tango.R
import com.dalrarix.n2tango.models.Section

class SectionAdapter(context: Context, private val dataSource: ArrayList<Section>, private val chapterId: Long) : BaseAdapter() {


    companion object {
        private val TAG = "SectionActivity"
        private val LABEL_COLORS = hashMapOf(
            "Low-Carb" to R.color.colorLowCarb,
            "Low-Fat" to R.color.colorLowFat,
            "Low-Sodium" to R.color.colorLowSodium,
            "Medium-Carb" to R.color.colorMediumCarb,
            "Balanced" to R.color.colorBlue
        )
    }

    /**
     * Resolved once at construction from the passed context and reused for every inflated row.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val context: Context


    init {
        this.context = context
    }

    override fun getCount(): Int { return dataSource.size }
    /**
     * Row ids are just positions, so an item's id changes whenever the list order or size changes.
     */
    override fun getItemId(position: Int): Long { return position.toLong() }
    override fun getItem(position: Int): Any { return dataSource[position] }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View
        var holder: ViewHolder
        // A null convertView means there is no recycled row to reuse, so a new one is inflated
        // with attachToRoot false, leaving the parent to add it.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_section, parent, false)
            holder = ViewHolder()
            holder.idTextView = rowView.findViewById(R.id.section_item_id)
            holder.titleTextView = rowView.findViewById(R.id.section_list_title)
            holder.meanTextView = rowView.findViewById(R.id.section_list_mean)
            rowView.tag = holder
        } else {
            rowView = convertView
            // Every row this adapter creates gets a ViewHolder tag in the inflate branch, so a
            // recycled row can be cast back to one.
            holder = rowView.tag as ViewHolder
        }
        val id = holder.idTextView
        val title = holder.titleTextView
        val mean = holder.meanTextView

        val section = getItem(position) as Section

        title.setText(section.title)
        mean.setText(section.mean)

        // The numeric id is turned into a string before display, and the title color is set on
        // every bind so recycled rows look the same.
        id.setText(section.id.toString())
        title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        return rowView
    }

    private class ViewHolder {
        lateinit var idTextView: TextView
        lateinit var titleTextView: TextView
        lateinit var meanTextView: TextView
    }
}
