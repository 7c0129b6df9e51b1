/*
 * Lists group Members in a RecyclerView, one team_members_list_view row each. Every row has two
 * name views, and bind shows exactly one of them: the admin view when group_role is admin and the
 * plain member view otherwise. The signed-in customer's row, found by comparing customer ids taken
 * from UserService, is drawn bold.
 */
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
        val member = membersList[position]
        holder.bind(member, position)
    }

    class TeamMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val teamMemberAdmin: TextView
        private val teamMember: TextView

        //Getting current UserId
        val userService: UserService? = UserService.getInstance()
        /**
         * Each holder reads the customer once when it is built, so holders created earlier don't
         * see a later change of user.
         */
        val currentCustomer: PactionCoreCustomer? = userService?.pactionCoreCustomer
        /**
         * Stays at its default when there is no current customer or its _uid is null.
         */
        var customerId = ""
        init {
            if (currentCustomer?._uid != null) {
                customerId = currentCustomer._uid
            }

            teamMemberAdmin = itemView.findViewById<TextView>(R.id.team_member_name)
            teamMember = itemView.findViewById<TextView>(R.id.team_member_name_2)
        }

        fun bind(member: Members, position: Int) {
            // Recycled rows may still have a view hidden from an earlier bind
            teamMemberAdmin.visibility = View.VISIBLE
            teamMember.visibility = View.VISIBLE
            // Admins get the adminName format with first and last name, and teamMember is hidden;
            // other members show only their first name in teamMember, and teamMemberAdmin is
            // hidden.
            if (member.group_role == "admin") {
                //Check if the admin is final user
                if (customerId == member.customer_id) {
                    teamMemberAdmin.text = itemView.context.getString(R.string.adminName, member.firstname, member.lastname)
                    teamMember.visibility = View.GONE
                    // Only the row whose member customer_id equals customerId is set bold.
                    teamMemberAdmin.setTypeface(null, Typeface.BOLD)
                } else {
                    teamMemberAdmin.text = itemView.context.getString(R.string.adminName, member.firstname, member.lastname)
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
                    teamMemberAdmin.visibility = View.GONE
                } else {
                    teamMember.text = member.firstname
                    teamMemberAdmin.visibility = View.GONE
                }
            }
        }

    }
}
