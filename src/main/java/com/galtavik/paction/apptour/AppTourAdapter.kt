/*
 * Feeds the carousel pages. Each AppTourModel in the list becomes one page inflated from the
 * carousel item layout, and binding hands the model at that position to AppTourViewHolder.
 */
package com.galtavik.paction.apptour

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R

class AppTourAdapter(
    private val content: ArrayList<AppTourModel>
) : RecyclerView.Adapter<AppTourViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppTourViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.vh_boarding_carousel_item, parent,false)
        return AppTourViewHolder(v)
    }

    override fun getItemCount() = content.size

    override fun onBindViewHolder(holder: AppTourViewHolder, pos: Int) = holder.bind(content[pos])
}
