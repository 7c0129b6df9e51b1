/*
 * Card view holder that, after BaseVH's binding, loads the item's image URL with Picasso, cropped
 * square by CropSquareTransformation, into the cover view.
 */
package com.galtavik.paction.dashboard.vh

import android.view.View

import com.galtavik.paction.CropSquareTransformation
import com.galtavik.paction.dashboard.ContentListener
import com.galtavik.paction.dataModel.ResultsBean
import com.squareup.picasso.Picasso

open class CommonVH(itemView: View, listener: ContentListener) : BaseVH(itemView, listener) {

    override fun bind(bean: ResultsBean) {
        super.bind(bean)
        Picasso.get().load(mData.image.url)
                .transform(CropSquareTransformation())
                .into(mIvCover)
    }

}
