/*
 * Adapter for a team's member list that shows each member, then one placeholder row per open spot,
 * all built from the group_members_list layout. MemberListViewHolder receives the member or null,
 * the position and the current user's id.
 */
package com.galtavik.paction.groups.groupDetails

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R
import com.galtavik.paction.dataModel.Members

public class MemberListAdapter(
    private val content: List<Members>,
    private val currentUser: String, private val maxGroupSize:Int,private val openSpots:Int
) : RecyclerView.Adapter<MemberListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.group_members_list, parent, false)
       return MemberListViewHolder(view)
    }

    // Members first, followed by one row per open spot
    override fun getItemCount() =content.size+openSpots

    /**
     * Example: with 3 members and openSpots 2 there are 5 rows; positions 0 to 2 bind content[0]
     * to content[2], and positions 3 and 4 bind null, which the holder draws as open spots.
     */
    override fun onBindViewHolder(holder: MemberListViewHolder, position: Int) {
        if(position<content.size)
            holder.bind(content[position], position,currentUser)
        else {
            holder.bind(null,position,currentUser)
        }
    }
}
