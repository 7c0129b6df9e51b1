/*
 * Holder for the category row: it shows the category text and a read-length line, whose minutes
 * bind places into the read_min string using the application context.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.MainApplication;
import com.galtavik.paction.R;

class CategoryVH extends RecyclerView.ViewHolder {

    public TextView mTvMins;
    public TextView mTvCategory;

    public CategoryVH(View v) {
        super(v);
        mTvMins = v.findViewById(R.id.tv_mins);
        mTvCategory = v.findViewById(R.id.tv_category);
    }

    public void bind(ArticleDataWrapper.CategoryText categoryText) {
        // Concatenating with "" turns the minutes into text, so 5 becomes "5" before it fills the
        // read_min placeholder.
        String min = MainApplication.getContext().getString(R.string.read_min, "" + categoryText.getMins());
        mTvMins.setText(min);
        mTvCategory.setText(categoryText.getText());
    }
}
