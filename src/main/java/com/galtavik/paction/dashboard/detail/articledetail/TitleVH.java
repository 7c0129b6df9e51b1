/*
 * Holder for the title row: the constructor looks up the title TextView once, and bind copies the
 * wrapper's text into it.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;

class TitleVH extends RecyclerView.ViewHolder {

    private TextView mTextTitle;

    public TitleVH(View v) {
        super(v);
        // R here is com.galtavik.paction.R, so tv_title resolves from that package.
        mTextTitle = v.findViewById(R.id.tv_title);
    }

    public void bind(ArticleDataWrapper.TitleText title) {
        mTextTitle.setText(title.getText());
    }
}
