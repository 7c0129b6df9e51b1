/*
 * Shows a group's bonus badges in a RecyclerView, with one extra locked placeholder at the end
 * while bonus treks remain. getItemCount decides whether that extra slot exists, onBindViewHolder
 * binds a real achievement for positions inside the list and null for the extra one, and bind
 * draws either the badge or the lock. Clicking a real badge hands its achievement back to
 * GroupDetailActivity. bonus_badges is asserted non-null wherever it is read, so the adapter needs
 * a non-null list.
 */
package com.galtavik.paction.groups.groupDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.dataModel.Achievements
import com.squareup.picasso.Picasso

class GroupBonusBadgeAdapter(
    var context : Context,
    val listener: GroupDetailActivity,
    val bonus_badges:List<Achievements>?,
    private val isGroupInLastBonusTrek: Boolean
) : RecyclerView.Adapter<GroupBonusBadgeAdapter.GroupBonusBadgesHolder>() {
    /**
     * Full opacity, used for completed badges and for the lock placeholder.
     */
    var EARNED_ALPHA_VALUE = 1f
    /**
     * The layout's own alpha for a badge not yet earned.
     */
    var UNEARNED_ALPHA_VALUE = 0.4f
    /**
     * Status value that marks a badge as earned and selects the earned-date text.
     */
    val statusCompleted = "completed"

    inner class GroupBonusBadgesHolder(itemView: View): RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val name = itemView.findViewById<TextView>(R.id.tv_milestone_name)
        private val status = itemView.findViewById<TextView>(R.id.tv_milestone_earned_date)
        private val image = itemView.findViewById<ImageView>(R.id.img_milestone)
        private var RL_milestone = itemView.findViewById<RelativeLayout>(R.id.RL_milestone)
        /**
         * A null achievement draws the locked placeholder. Visibility, layout params, the alpha of
         * an active badge and the placeholder's click listener are reset on every bind because
         * holders are recycled.
         */
        fun bind(achievements: Achievements?,holder: GroupBonusBadgesHolder){
            holder.itemView.visibility = View.VISIBLE
            holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            if(achievements!=null) {
                // With no icon URL the ImageView keeps whatever drawable it already holds.
                if (achievements?.milestone?.images?.icon_image != null && achievements.milestone?.images?.icon_image!!.length > 0) {
                    Picasso.get().load(achievements?.milestone?.images?.icon_image).into(image)
                }
                itemView.setOnClickListener(this)
                name.text = achievements.milestone?.copy?.title
                // A status other than "active" or "completed" leaves the alpha and status text
                // from the holder's previous bind.
                if (achievements.status == "active") {
                    image.alpha = UNEARNED_ALPHA_VALUE
                    status.text = itemView.context.getString(R.string.unearned)
                }
                if (achievements.status == statusCompleted) {
                    image.alpha = EARNED_ALPHA_VALUE
                    // earned_at is formatted by the dialog fragment's formatDate and inserted into
                    // the earned-date string.
                    val earnedAtDate = GroupMilestoneDetailsDialogFragment.formatDate(achievements.earned_at)
                    status.text = itemView.context.getString(R.string.earnedDateForDetailPage,earnedAtDate)
                }
            }else{
                // The locked placeholder has no badge behind it to open.
                itemView.setOnClickListener(null)
                image.setImageResource(R.drawable.ic_bonus_badge_lock)
                image.alpha = EARNED_ALPHA_VALUE
                name.text = itemView.context.getString(R.string.unlockToReveal)
                status.text = itemView.context.getString(R.string.unearned)
            }
        }

        override fun onClick(v: View?) {
            // Only real badges set this listener, so the holder's position falls inside
            // bonus_badges.
            listener.onClickOfBonusBadge(bonus_badges!![position])
        }
    }



    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GroupBonusBadgeAdapter.GroupBonusBadgesHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.group_milestones,parent,false)
        return GroupBonusBadgesHolder(view)
    }

    override fun onBindViewHolder(holder: GroupBonusBadgeAdapter.GroupBonusBadgesHolder, position: Int) {
        // For example, with 3 badges and the placeholder shown the count is 4; positions 0 to 2
        // bind badges and position 3 binds null.
        if (position < bonus_badges!!.size) {
            holder.bind(bonus_badges[position], holder)
        }else{
            holder.bind(null,holder)
        }
    }

    override fun getItemCount(): Int {

        // When all bonus treks are achieved or the group is in the last one, no locked slot is
        // added.
        if(MainActivity.isBonusTreksAchieved || isGroupInLastBonusTrek){
            return bonus_badges!!.size
        }
        //plus one for a locked placeholder badge while bonus treks remain to be achieved
        return bonus_badges!!.size + 1

    }
}
