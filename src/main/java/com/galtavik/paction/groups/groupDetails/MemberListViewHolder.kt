/*
 * Fills one row of the member list with a name and a move-minutes value. Styling depends on the
 * row position, whether the row is an open spot, the member's group_role and whether the member is
 * the current user.
 */
package com.galtavik.paction.groups.groupDetails

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R
import com.galtavik.paction.dataModel.Members

class MemberListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val memberName: TextView = itemView.findViewById(R.id.TV_member_name)
    private val memberLayout: LinearLayout = itemView.findViewById(R.id.LL_member)
    private val memberMoveMinutes: TextView = itemView.findViewById(R.id.TV_move_minutes)
    /**
     * Parsed once per holder and used for both texts of open-spot rows.
     */
    private val dusty_orange: Int = Color.parseColor("#f57f29")

    // A null member stands for an open spot in the team
    fun bind(member: Members?,position: Int, currentUser: String) {
        // Odd positions get a white background, and even positions leave the background untouched.
        if (position % 2 != 0) {
            memberLayout.setBackgroundColor(Color.WHITE)
        }
        if(member==null)
        {
            memberName.text=itemView.context.getString(R.string.openSpots)
            memberMoveMinutes.text = "-"
            memberName.setTextColor(dusty_orange)
            memberMoveMinutes.setTextColor(dusty_orange)
        }
        else
        {
            // A member without leaderboard data shows 0 minutes; otherwise the score is shown
            // through toString.
            if(member.leaderboardData==null)
            {
                memberMoveMinutes.text = "0"
            }
            else
            {
                memberMoveMinutes.text = member.leaderboardData?.score.toString()
            }

            // Only the exact string "admin" selects the adminName format, and any other role,
            // including null, uses memberName; both formats take the first and last name.
            if (member.group_role == "admin") {
                memberName.text=itemView.context.getString(R.string.adminName,member.firstname,member.lastname)
            } else {
                memberName.text=itemView.context.getString(R.string.memberName,member.firstname,member.lastname)
            }
            // The row whose customer_id equals currentUser is drawn in bold in both texts.
            if (currentUser == member.customer_id) {
                memberName.setTypeface(Typeface.DEFAULT_BOLD)
                memberMoveMinutes.setTypeface(Typeface.DEFAULT_BOLD)
            }
        }


    }
}
