/*
 * Binds mission entries to grid rows, one view per item, and each row shows the entry's icon
 * drawable and title. Row ids carry no meaning, so callers should identify rows by position.
 */
package com.galtavik.paction.dashboard.take10

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galtavik.paction.R

class TakeTenAdapter(val context: Context, private val items: List<TakeTenModel>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Every row reports id 0. The dialog's click handler goes by position instead.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row when the grid supplies one, so inflation happens only for new
        // rows.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_take_10, null)
        view.findViewById<ImageView>(R.id.item_take_10_icon).setImageDrawable(ContextCompat.getDrawable(context, items[position].iconId))
        view.findViewById<TextView>(R.id.item_take_10_title).text = items[position].title
        return view
    }
}
