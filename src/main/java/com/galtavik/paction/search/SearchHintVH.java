/*
 * Holds one hint row: bind records the text and displays it, and a tap on the text view passes the
 * recorded text to the listener.
 */
package com.galtavik.paction.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;

public class SearchHintVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView mTvHint;
    private String text;
    private SearchContract.HintClickListener listener;

    public SearchHintVH(@NonNull View itemView, SearchContract.HintClickListener listener) {
        super(itemView);
        this.listener = listener;

        mTvHint = itemView.findViewById(R.id.tv_hint);
        mTvHint.setOnClickListener(this);
    }

    /**
     * The text is kept in a field so that a recycled row reports the hint it currently shows, not
     * the one it was first bound to.
     */
    public void bind(String text) {
        this.text = text;
        mTvHint.setText(text);
    }

    @Override
    public void onClick(View v) {
        listener.onClickHint(text);
    }
}
