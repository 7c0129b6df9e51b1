/*
 * Binds one leaderboard row, either a member or an open spot, and first resets the recycled views.
 * It then applies the row colour, medal, score and name. Medal images or the spacer appear only
 * when both showMedals and isMedalsAssigned are true. The current user's row is shown in bold, and
 * its rank is written to ChallengeDetailFragment.currentRankOfUser.
 */
package com.galtavik.paction.groups.ChallengeDetails

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R
import com.galtavik.paction.dataModel.Members
import com.galtavik.paction.groups.groupDetails.ChallengeDetailFragment

class LeaderBoardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val memberName: TextView = itemView.findViewById(R.id.TV_member_name)
    private val memberLayout: LinearLayout = itemView.findViewById(R.id.LL_member)
    private val memberMoveMinutes: TextView = itemView.findViewById(R.id.TV_move_minutes)
    private val memberMedal: AppCompatImageView = itemView.findViewById(R.id.member_medal)
    private val space: Space = itemView.findViewById(R.id.space_replacing_medal)
    private val dusty_orange = Color.parseColor("#f57f29")
    private val whiteColor=Color.parseColor("#ffffff")
    private val greyColor=Color.parseColor("#F4F4F4")
    private val blackColor=Color.parseColor("#212121")


    fun bind(member: Members?, position: Int, currentUser: String, showMedals : Boolean ,isMedalsAssigned : Boolean) {
        // Holders are recycled, so every bind starts from the layout's own visibility, medal,
        // type and colours.
        memberLayout.visibility = View.VISIBLE
        itemView.visibility = View.VISIBLE
        memberMedal.visibility = View.GONE
        space.visibility = View.GONE
        memberName.setTypeface(Typeface.DEFAULT)
        memberMoveMinutes.setTypeface(Typeface.DEFAULT)
        memberName.setTextColor(blackColor)
        memberMoveMinutes.setTextColor(blackColor)
        // Odd positions are white and even ones keep the layout's grey, so rows alternate.
        if(position % 2 != 0) {
            memberLayout.setBackgroundColor(whiteColor)
        } else {
            memberLayout.setBackgroundColor(greyColor)
        }
        // A null member is an open spot
        if(member == null){
            // An open spot is drawn as a dusty_orange "open spots" row with a dash only when
            // showMedals is false. Otherwise the row and itemView are set to GONE.
            if(!showMedals){
                memberName.text=itemView.context.getString(R.string.openSpots)
                memberMoveMinutes.text= "-"
                memberName.setTextColor(dusty_orange)
                memberMoveMinutes.setTextColor(dusty_orange)
                if(showMedals && isMedalsAssigned){
                    space.visibility =View.VISIBLE
                }
            }
            else{
                memberLayout.visibility = View.GONE
                itemView.visibility = View.GONE
            }
           }
        else{
        // Rank is nullable, so each branch checks it before comparing. Ranks 1, 2 and 3 map to the
        // gold, silver and bronze drawables.
        if(showMedals && isMedalsAssigned){
            if (member.rank != null && member.rank == 1) {
                memberMedal.visibility =View.VISIBLE
                memberMedal.setImageResource(R.drawable.group_leaderoard_rank_gold_medal)
                space.visibility =View.GONE
            } else if (member.rank != null && member.rank == 2) {
                memberMedal.visibility = View.VISIBLE
                memberMedal.setImageResource(R.drawable.group_leaderboard_rank_silver_medal)
                space.visibility =View.GONE
            } else if (member.rank != null && member.rank == 3) {
                memberMedal.visibility = View.VISIBLE
                memberMedal.setImageResource(R.drawable.group_leaderboard_rank_bronze_medal)
                space.visibility =View.GONE
            }
            }
            // Members with no rank, or a rank above 3 such as 4, get the spacer instead of a
            // medal. A rank of 0 or less gets neither.
            if(isMedalsAssigned && showMedals){
                    if(member.rank == null){
                        space.visibility = View.VISIBLE
                    }
                    else if(member.rank != null && member.rank!! > 3){
                        space.visibility = View.VISIBLE
                    }
            }
        // A null cumulative_leaderboard_data shows "0", so the old text from a recycled row is
        // never left in place.
        if (member.cumulative_leaderboard_data == null) memberMoveMinutes.text = "0" else memberMoveMinutes.text = member.cumulative_leaderboard_data?.score.toString()
        // Admins and other members use different format strings, each filled with the first and
        // last name.
        if(member.group_role == "admin") memberName.text = itemView.context.getString(R.string.adminName,member.firstname,member.lastname)
        else memberName.text = itemView.context.getString(R.string.memberName,member.firstname,member.lastname)

        // Matching customer_id identifies the current user. The reset at the top of bind removes
        // the bold when this holder is reused for another member.
        if (currentUser == member.customer_id) {
            memberName.setTypeface(Typeface.DEFAULT_BOLD)
            memberMoveMinutes.setTypeface(Typeface.DEFAULT_BOLD)
            if (member.rank != null) {
                // currentRankOfUser is reached through the class, so its value is shared rather
                // than held per fragment. It changes only for a non-null rank, so an unranked
                // current user leaves any earlier value in place.
                ChallengeDetailFragment.currentRankOfUser = member.rank
            }
        }
        }
    }

}
