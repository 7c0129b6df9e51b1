/*
 * Binds a list of milestone achievements into recycled rows, each showing a title, an icon and a
 * status line. Completed achievements get a full-opacity icon and a formatted earned date. Locked
 * or active ones are dimmed and labelled unearned. Taps go to the GroupDetailActivity passed in,
 * along with the achievement at the tapped position. One last milestone may be drawn at screen
 * width and centred instead of at the normal row size.
 */
package com.galtavik.paction.groups.groupDetails

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.R
import com.galtavik.paction.dataModel.Achievements
import com.squareup.picasso.Picasso

/**
 * achievements must be non-null before the list is shown, because getItemCount and binding both
 * force-unwrap it. numOfMilestones drives the last-milestone layout rule in bind.
 */
class GroupMilestoneAdapter(
    var context: Context,
    val listener: GroupDetailActivity,
    val achievements: List<Achievements>?,
    var numOfMilestones: Int
) : RecyclerView.Adapter<GroupMilestoneAdapter.GroupMilestoneHolder>() {
    /**
     * Image alpha set for an achievement whose status is completed.
     */
    var EARNED_ALPHA_VALUE = 1f
    /**
     * The layout's own alpha, for a locked or active milestone.
     */
    var UNEARNED_ALPHA_VALUE = 0.4f
    val statusCompleted: String = "completed"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMilestoneHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.group_milestones, parent, false)
        return GroupMilestoneHolder(view)
    }

    override fun onBindViewHolder(holder: GroupMilestoneHolder, position: Int) {
        // Each row binds the achievement at the same index in the list.
        holder.bind(achievements!![position])
    }

    override fun getItemCount(): Int {
        return achievements!!.size
    }

    inner class GroupMilestoneHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        private val name = itemView.findViewById<TextView>(R.id.tv_milestone_name)
        private val status = itemView.findViewById<TextView>(R.id.tv_milestone_earned_date)
        private val image = itemView.findViewById<ImageView>(R.id.img_milestone)

        fun bind(achievement: Achievements) {
            name.text = achievement.milestone?.copy?.title
            // Only the image is dimmed, and the status line is set to the unearned text. The title
            // stays fully opaque.
            if (achievement.status == "locked" || achievement.status == "active") {
                image.alpha = UNEARNED_ALPHA_VALUE
                status.text = itemView.context.getString(R.string.unearned)
            }
            // The icon is loaded through Picasso only when its URL is non-null and non-empty.
            // Otherwise the image keeps whatever it already shows.
            if (null != achievement.milestone?.images?.icon_image && achievement.milestone?.images?.icon_image?.length!! > 0) {
                Picasso.get().load(achievement.milestone?.images?.icon_image).into(image)
            }
            // Completed achievements restore full opacity, which matters when this holder was
            // dimmed for an earlier row. The status line then shows the earned_at date as
            // formatted by the dialog fragment's helper.
            if (achievement.status == statusCompleted) {
                image.alpha = EARNED_ALPHA_VALUE
                val date =
                    GroupMilestoneDetailsDialogFragment.formatDate(
                        achievement.earned_at
                    )
                status.text = itemView.context.getString(R.string.earnedDateForDetailPage, date)
            }
            // Applies when the count is one more than a multiple of three and this is the
            // milestone numbered count minus one. For example, with 7 milestones, 7 % 3 is 1, so
            // sequence_number 6 gets this layout.
            if (numOfMilestones % 3 == 1 && achievement.milestone?.sequence_number == numOfMilestones - 1) {
                // For this row only the image and title are clickable. The early return below
                // skips the whole-row listener.
                image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onClickOfLastMilestone()
                    }
                })
                name.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onClickOfLastMilestone()
                    }
                })
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // Width is the display width in pixels minus 16, centred horizontally in its
                // parent.
                layoutParams.width =
                    itemView.context.resources.displayMetrics.widthPixels - 16
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL

                itemView.layoutParams = layoutParams
                return
            }
            // A holder that showed the centred last milestone is recycled here, so the grid's own
            // size comes back.
            itemView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            itemView.setOnClickListener(this)
        }

        /**
         * Looks up the achievement at the holder's position when tapped, not at bind time, so it
         * follows the row's current place in the list.
         */
        private fun onClickOfLastMilestone() {
            listener.onClickOfMilestone(achievements!![position])
        }

        /**
         * The whole-row tap used by every milestone except the widened last one. It gives the
         * listener the same achievement lookup as the last-milestone taps.
         */
        override fun onClick(v: View?) {
            listener.onClickOfMilestone(achievements!![position])
        }

    }
}
