/*
 * Holder for the closing row; it has no data and no bind, so the row only shows its inflated
 * layout.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class BottomVH extends RecyclerView.ViewHolder {

    public BottomVH(View v) {
        super(v);
    }
}
