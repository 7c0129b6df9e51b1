/*
 * Holder for one body paragraph: each ArticleBodyBean from body_1 or body_2 gets its own row, and
 * bind puts its text into tv_paragraph.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dataModel.ArticleBodyBean;

class ParagraphVH extends RecyclerView.ViewHolder {

    private TextView mTextParagraph;

    public ParagraphVH(View v) {
        super(v);
        mTextParagraph = v.findViewById(R.id.tv_paragraph);
    }

    public void bind(ArticleBodyBean articleBodyBean) {
        mTextParagraph.setText(articleBodyBean.getText());
    }
}
