/*
 * Supplies the four fixed pages of the boarding pager, using each position as its own view type:
 * position 0 is the intro, 1 the age and gender form, 2 the tracker connect page and 3 the final
 * greeting.
 */
package com.galtavik.paction.boarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.R

class BoardingAdapter(
    private val callback: BoardingItemsCallback,
    private val ageList: List<String>,
    private val gendersList: Array<String>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        // The parameter named position is really the view type from getItemViewType, which equals
        // the position; any value above 2 falls through to the final page.
        return when (position) {
            0 -> BoardingIntroViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_boarding_user_custom_intro, parent, false),
                callback
            )
            1 -> BoardingUserInputViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_boarding_custom, parent, false),
                ageList,
                gendersList,
                callback
            )
            2 -> BoardingConnecterViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_boarding_connect, parent, false),
                callback
            )
            else -> BoardingFinalViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_boarding_user_custom_final, parent, false)
            )
        }
    }

    /**
     * Only the final page takes bound data, since the others wire their listeners when created, so
     * notifyDataSetChanged only changes the greeting name.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BoardingFinalViewHolder) {
            holder.onBind(callback.getUserName())
        }
    }

    override fun getItemCount(): Int = 4

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
