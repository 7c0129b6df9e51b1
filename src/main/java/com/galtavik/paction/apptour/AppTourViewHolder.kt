/*
 * Shows one AppTourModel. Views are looked up once when the holder is created, then bind copies in
 * the title and description and sets the drawable as the image view's background.
 */
package com.galtavik.paction.apptour

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R

class AppTourViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val root = itemView.findViewById<ConstraintLayout>(R.id.vh_carousel_root)
    private val background = itemView.findViewById<ImageView>(R.id.vh_onboard_carousel_bg)

    private val title = itemView.findViewById<TextView>(R.id.vh_onboard_carousel_title)
    private val desc = itemView.findViewById<TextView>(R.id.vh_onboard_carousel_desc)

    /**
     * Safe calls leave a view untouched when the inflated layout lacks it.
     */
    fun bind(data: AppTourModel) {
        title?.text = data.title
        desc?.text = data.desc
        background?.background = ContextCompat.getDrawable(itemView.context, data.img)
    }
}
