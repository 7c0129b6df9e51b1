/*
 * Shows hint strings in a RecyclerView, one SearchHintVH per row, each inflated from
 * vh_search_hint and given the same HintClickListener so a tapped row reports its text back.
 */
package com.galtavik.paction.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHintAdapter extends RecyclerView.Adapter {
    private List<String> mData = new ArrayList<>();
    private SearchContract.HintClickListener listener;

    SearchHintAdapter(SearchContract.HintClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.vh_search_hint, parent, false);
        return new SearchHintVH(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each holder is cast to SearchHintVH, the only holder type onCreateViewHolder creates.
        String data = mData.get(position);
        ((SearchHintVH) holder).bind(data);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Empties the list it held, then takes the caller's list as its own without copying it, and
     * redraws every row.
     */
    public void setData(List<String> data) {
        this.mData.clear();
        this.mData = data;
        notifyDataSetChanged();
    }
}
