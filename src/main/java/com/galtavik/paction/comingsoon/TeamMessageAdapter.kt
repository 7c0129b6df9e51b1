package com.galtavik.paction.comingsoon

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R
import com.galtavik.paction.core.entities.PactionCoreCustomer
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.Members

/**
 * Lists group members. Each row fills only one of its two views and hides the other.
 */
class TeamMessageAdapter(private val membersList: List<Members>) : RecyclerView.Adapter<TeamMessageAdapter.TeamMessageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamMessageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.team_members_list_view, parent, false)
        return TeamMessageViewHolder(
            view
        )
    }
    override fun getItemCount(): Int {
        return membersList.size
    }
    override fun onBindViewHolder(holder: TeamMessageViewHolder, position: Int) {
        val items = membersList[position]
        holder.bind(items, position)
    }

    class TeamMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val teamMember_admin: TextView
        private val teamMember: TextView

        //Getting current UserId
        val userService: UserService? = UserService.getInstance()
        /**
         * The current user's uid is read once per holder and stays empty when there is no service,
         * customer or uid.
         */
        val currUser: PactionCoreCustomer? = userService?.pactionCoreCustomer
        var customerId = ""
        init {
            if (currUser?._uid != null) {
                customerId = currUser._uid
            }

            teamMember_admin = itemView.findViewById<TextView>(R.id.team_member_name)
            teamMember = itemView.findViewById<TextView>(R.id.team_member_name_2)
        }

        fun bind(member: Members, position: Int) {
            // Recycled rows may still have a view hidden from an earlier bind
            teamMember_admin.visibility = View.VISIBLE
            teamMember.visibility = View.VISIBLE
            // Admins use the first view with first and last name through adminName. Only the
            // current user's row is bolded.
            if (member.group_role == "admin") {
                //Check if the admin is final user
                if (customerId == member.customer_id) {
                    teamMember_admin.text = itemView.context.getString(R.string.adminName, member.firstname, member.lastname)
                    teamMember.visibility = View.GONE
                    teamMember_admin.setTypeface(null, Typeface.BOLD)
                } else {
                    teamMember_admin.text = itemView.context.getString(R.string.adminName, member.firstname, member.lastname)
                    teamMember.visibility = View.GONE
                }
            } else {
                //Check if the member is final user
                if (customerId == member.customer_id) {
                    //Set member Name into View
                    teamMember.text = member.firstname
                    //Bold the Team Members Name in List
                    teamMember.setTypeface(null, Typeface.BOLD)
                    //Set view Off
                    teamMember_admin.visibility = View.GONE
                } else {
                    // Non-admin rows show the first name only, in the second view.
                    teamMember.text = member.firstname
                    teamMember_admin.visibility = View.GONE
                }
            }
        }

    }
}
