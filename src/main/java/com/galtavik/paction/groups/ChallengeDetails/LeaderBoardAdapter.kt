/*
 * Supplies a RecyclerView leaderboard: members come first in the order given, then one placeholder
 * row per open spot. Each row comes from the same layout and is bound by LeaderBoardViewHolder,
 * which receives null for placeholder rows.
 */
package com.galtavik.paction.groups.ChallengeDetails

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R
import com.galtavik.paction.dataModel.Members

class LeaderBoardAdapter(private val content : List<Members> , private val currentUser :String, private val maxGroupSize : Int?,private val openSpots : Int?,private val showMedals : Boolean ,private val isMedalsAssigned : Boolean) : RecyclerView.Adapter<LeaderBoardViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderBoardViewHolder {
       return LeaderBoardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_anytime_challenge_leaderboard_member,parent,false))
    }

    // Open spots are shown as extra rows after the members
    override fun getItemCount(): Int {
        // With 5 members and openSpots 3 there are 8 rows. A null openSpots adds none.
        return if(openSpots == null) 0 + content.size
        else content.size + openSpots
    }
    override fun onBindViewHolder(holder: LeaderBoardViewHolder, position: Int) {
        // Positions 0 to content.size - 1 are members. In the example above, positions 5 to 7 bind
        // null.
        if(position < content.size){
            val member = content[position]
           holder.bind(member,position,currentUser,showMedals,isMedalsAssigned)
        }
        else{
            holder.bind(null,position,currentUser,showMedals,isMedalsAssigned)
        }

    }
}
