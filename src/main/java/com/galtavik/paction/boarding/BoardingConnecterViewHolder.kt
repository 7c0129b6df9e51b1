/*
 * Hooks the connect page's three tracker icons and its skip link to the shared callback, each
 * sending one of the activity's CONNECT_ codes so the presenter decides what follows.
 */
package com.galtavik.paction.boarding

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.R

class BoardingConnecterViewHolder(itemView: View, callback: BoardingItemsCallback) :
    RecyclerView.ViewHolder(itemView) {

    private val google: ImageView = itemView.findViewById(R.id.boarding_connect_googlefit)
    private val fitbit: ImageView = itemView.findViewById(R.id.boarding_connect_fitbit)
    private val garmin: ImageView = itemView.findViewById(R.id.boarding_connect_garmin)
    private val skip: TextView = itemView.findViewById(R.id.boarding_connect_skip)

    /**
     * Listeners are set once at creation because onBindViewHolder never touches this holder, so
     * the callback captured here serves for the holder's whole life.
     */
    init {
        google.setOnClickListener {
            callback.onConnectorInput(BoardingFlowActivity.CONNECT_GOOGLE_FIT)
        }

        fitbit.setOnClickListener {
            callback.onConnectorInput(BoardingFlowActivity.CONNECT_FIT_BIT)
        }

        garmin.setOnClickListener {
            callback.onConnectorInput(BoardingFlowActivity.CONNECT_GAMIN)
        }

        skip.setOnClickListener {
            callback.onConnectorInput(BoardingFlowActivity.CONNECT_SKIP)
        }

        skip.paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }
}
