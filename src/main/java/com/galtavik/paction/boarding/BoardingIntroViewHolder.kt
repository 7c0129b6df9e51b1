/*
 * Wires the intro page's button so that each tap calls introButtonClicked on the callback passed
 * to the constructor.
 */
package com.galtavik.paction.boarding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.R

class BoardingIntroViewHolder(itemView: View, callback: BoardingItemsCallback) : RecyclerView.ViewHolder(itemView) {

    private val button: TextView = itemView.findViewById(R.id.boarding_intro_btn)


    init {
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback.introButtonClicked()
            }
        })
    }
}
