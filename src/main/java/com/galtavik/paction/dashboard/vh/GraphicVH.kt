/*
 * Graphic cards bind like CommonVH, then set the mIcPlay view to a badge chosen by the item's
 * graphic_type string.
 */
package com.galtavik.paction.dashboard.vh

import android.view.View

import com.galtavik.paction.R
import com.galtavik.paction.dashboard.ContentListener
import com.galtavik.paction.dataModel.ResultsBean

class GraphicVH(itemView: View, listener: ContentListener) : CommonVH(itemView, listener) {

    override fun bind(bean: ResultsBean) {
        super.bind(bean)
        // The match is exact and case-sensitive; a null or unknown type gets the same icon as
        // "Graphics".
        mIcPlay.setImageResource(when (mData.graphic_type) {
            TYPE_QUOTES -> R.drawable.ic_quotes_reversed
            TYPE_INFOGRAPHICS -> R.drawable.ic_infographics_reversed
            TYPE_GRAPHICS -> R.drawable.ic_graphics_reversed
            TYPE_ILLUSTRATION -> R.drawable.ic_illustration_reversed
            TYPE_VISUALCARD -> R.drawable.ic_visual_card_reversed
            else -> R.drawable.ic_graphics_reversed
        })
    }

    /**
     * These are compared with graphic_type exactly as written, so server values must match them
     * character for character.
     */
    companion object {
        const val TYPE_QUOTES = "Quotes"
        const val TYPE_INFOGRAPHICS = "Infographics"
        const val TYPE_GRAPHICS = "Graphics"
        const val TYPE_ILLUSTRATION = "Illustration"
        const val TYPE_VISUALCARD = "VisualCard"
    }
}
