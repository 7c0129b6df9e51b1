/*
 * Shows the closing greeting, filling the boarding_final_title format string with the name the
 * adapter passes on each bind.
 */
package com.galtavik.paction.boarding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.R

class BoardingFinalViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.boarding_final_title)

    fun onBind(name: String) {
        title.text = itemView.context.getString(R.string.boarding_final_title, name)
    }
}
