/*
 * Holder for the top header image row: the constructor finds iv_cover once, and bind has Picasso
 * load the HeaderImageBean's URL into it.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dataModel.HeaderImageBean;
import com.squareup.picasso.Picasso;

public class HeaderImageVH extends RecyclerView.ViewHolder {

    private ImageView mIvCover;

    public HeaderImageVH(View v) {
        super(v);
        mIvCover = v.findViewById(R.id.iv_cover);
    }

    public void bind(HeaderImageBean headerImageBean) {
        Picasso.get().load(headerImageBean.getUrl()).into(mIvCover);
    }
}
