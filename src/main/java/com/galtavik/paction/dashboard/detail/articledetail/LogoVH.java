/*
 * Holder for the footer brand logo; the adapter sends here any item that first reaches its
 * ImageBean test, and bind loads that URL through Picasso.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dataModel.ImageBean;
import com.squareup.picasso.Picasso;

class LogoVH extends RecyclerView.ViewHolder {

    private ImageView mIvCover;

    public LogoVH(View v) {
        super(v);
        mIvCover = v.findViewById(R.id.iv_cover);
    }

    public void bind(ImageBean imageBean) {
        Picasso.get().load(imageBean.getUrl()).into(mIvCover);
    }
}
