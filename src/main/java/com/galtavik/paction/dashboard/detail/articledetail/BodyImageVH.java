/*
 * Row holder for the optional in-body image: the constructor finds the iv_cover ImageView once,
 * and bind has Picasso load the bean's URL into it each time the row is bound or recycled.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dataModel.BodyImageBean;
import com.squareup.picasso.Picasso;

public class BodyImageVH extends RecyclerView.ViewHolder {

    private ImageView mIvCover;

    public BodyImageVH(View v) {
        super(v);
        mIvCover = v.findViewById(R.id.iv_cover);
    }

    public void bind(BodyImageBean bodyImageBean) {
        Picasso.get().load(bodyImageBean.getUrl()).into(mIvCover);
    }
}
