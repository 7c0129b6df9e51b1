/*
 * Shows a list of strings as single-text rows in a RecyclerView, using either a big or a small row
 * layout. Tapping a row scrolls the supplied RecyclerView smoothly to that row. swapData replaces
 * the whole list and redraws it.
 */
package com.galtavik.paction.boarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;

import java.util.List;

public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.TextVH> {

    private Context context;
    private List<String> dataList;
    private RecyclerView recyclerView;
    private final boolean mIsBig;


    public PickerAdapter(Context context, List<String> data, RecyclerView recyclerView, boolean isBig){
        mIsBig = isBig;
        this.context = context;
        dataList = data;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public TextVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // mIsBig is fixed at construction, so every row of one adapter uses the same layout and
        // viewType is never read.
        int layourId = (mIsBig) ? R.layout.picker_item_layout_big : R.layout.picker_item_layout_small;
        View view = LayoutInflater.from(context).inflate(layourId, parent, false);

        return new TextVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextVH holder, final int position) {
        holder.pickerTxt.setText(dataList.get(position));
        // Each bind sets a new listener over the row's old one, so the scroll target follows the
        // item now shown.
        holder.pickerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void swapData(List<String> data){
        // Keeps the caller's list reference rather than copying it.
        this.dataList = data;
        this.notifyDataSetChanged();
    }

    class TextVH extends RecyclerView.ViewHolder{

        TextView pickerTxt;

        public TextVH(View itemView) {
            super(itemView);

            // Both row layouts must contain a TextView with id picker_item, or pickerTxt is null
            // when binding.
            pickerTxt = itemView.findViewById(R.id.picker_item);
        }
    }
}
