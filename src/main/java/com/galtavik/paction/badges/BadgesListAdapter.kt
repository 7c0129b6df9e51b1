/*
 * Shows a RecyclerView list of badge groups, one item_badge row each, and passes row taps to a
 * BadgeGroupClickListener. The owner pushes a new list through updateAdapter, which redraws every
 * row. onBindViewHolder styles each row by two checks: whether the type string contains "level"
 * and whether status equals "earned". Level rows get a tier colour and either an earned date or a
 * days-left multiplier text, other rows get a ballot count and an earned date, and unearned rows
 * are dimmed. Icons, date formatting and expiry checks come from BadgesUtil.
 */
package com.galtavik.paction.badges

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.R
import com.galtavik.paction.dataModel.BadgeGroupModel

class BadgesListAdapter(val context: Context?, val listener: BadgeGroupClickListener) :
    RecyclerView.Adapter<BadgesListAdapter.ViewHolder>() {

    /**
     * Stays null until the first updateAdapter call, so getItemCount reports 0 and no rows are
     * bound before then.
     */
    private var badgeGroups: List<BadgeGroupModel>? = null

    /**
     * Replaces the whole list reference and redraws every row, with no per-item diffing.
     */
    fun updateAdapter(badgeGroups: List<BadgeGroupModel>) {
        this.badgeGroups = badgeGroups
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_badge, parent, false);
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return badgeGroups?.size ?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With no list or no context, binding does nothing and the row keeps whatever it last
        // showed.
        if (badgeGroups == null || context == null) return
        val item = badgeGroups!![position]
        val drawable = ContextCompat.getDrawable(context, BadgesUtil.getDrawableByBadgeType(item.type))
        holder.logo.setImageDrawable(drawable)
        holder.title.text = item.title
        // The count text only shows when badgeCountHolder is visible, which needs an earned item
        // with a count above 1.
        if (item.badgeCount >= 1) {
            holder.badgeCount.text = item.badgeCount.toString()
        }

        // The tier colour comes from the first suffix found, checked in the order _A, _B, _C, _D,
        // so a type such as "level_B" gets badge_level_b; a level type with none of these keeps
        // the title colour it already had.
        if (item.type.contains("level")) {
            if (item.type.contains("_A")) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.badge_level_a))
            } else if (item.type.contains("_B")) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.badge_level_b))
            } else if (item.type.contains("_C")) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.badge_level_c))
            } else if (item.type.contains("_D")) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.badge_level_d))
            }
            holder.ballots.visibility = View.GONE
            if ("earned" == item.status) {
                // For an earned level badge, an expired multiplier shows the earned date, and a
                // live one shows the days-left text instead.
                if (BadgesUtil.isExpired(item.levelUpMultiplierExpiryDate)) {
                    holder.description.visibility = View.GONE
                    // Reads the first entry of earnDatesList, so an earned item needs a non-null,
                    // non-empty list here.
                    val earnedStr = BadgesUtil.formatDateBadgesFrag(item.earnDatesList!![0])
                    if (TextUtils.isEmpty(earnedStr)) {
                        holder.date.visibility = View.GONE
                    } else {
                        holder.date.visibility = View.VISIBLE
                        holder.date.text = context.resources?.getString(R.string.earned_date, earnedStr)
                    }
                } else {
                    holder.date.visibility = View.GONE
                    holder.description.visibility = View.VISIBLE
                    // A multiplier that has not expired must carry a non-null expiry date, or the
                    // !! throws.
                    val daysLeft = BadgesUtil.daysToExpire(item.levelUpMultiplierExpiryDate!!)
                    // daysLeft picks the plural form and also fills the number, e.g. 1 gives the
                    // singular text and 3 gives the plural.
                    holder.description.text = context.resources?.getQuantityString(R.plurals.badge_multiplier_text, daysLeft, daysLeft)
                }
            } else {
                holder.date.visibility = View.GONE
                holder.description.visibility = View.GONE
            }
        } else {
            // Badges that are not level badges always use the grey title and never show the
            // multiplier description.
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.badge_text_grey))
            holder.description.visibility = View.GONE
            if (item.totalBallots.toString().isEmpty()) {
                holder.ballots.visibility = View.GONE
            } else {
                holder.ballots.visibility = View.VISIBLE
                holder.ballots.text =
                    context.resources?.getString(R.string.ballots_number, item.totalBallots.toString())
            }

            if ("earned" == item.status) {
                val earnedStr = BadgesUtil.formatDateBadgesFrag(item.earnDatesList!![0])
                if (TextUtils.isEmpty(earnedStr)) {
                    holder.date.visibility = View.GONE
                } else {
                    holder.date.visibility = View.VISIBLE
                    // One date gives the earned_date text; two or more dates reach the next branch
                    // and give last_earned_date, still built from the list's first entry.
                    if (item.earnDatesList.size == 1) {
                        holder.date.text = context.resources?.getString(R.string.earned_date, earnedStr)
                    } else if (item.earnDatesList.size >= 1) {
                        holder.date.text = context.resources?.getString(R.string.last_earned_date, earnedStr)
                    }
                }
            } else {
                holder.date.visibility = View.GONE
            }
        }

        // Unearned rows are drawn at 30% opacity. INVISIBLE keeps the count holder's space, so
        // rows stay aligned. An earned row shows the holder only when badgeCount is above 1: a
        // count of 1 hides it, and a count of 2 shows "2".
        if ("earned" != item.status) {
            holder.layout.alpha = 0.3f
            holder.badgeCountHolder.visibility = View.INVISIBLE
        } else {
            holder.layout.alpha = 1.0f
            holder.badgeCountHolder.visibility = View.VISIBLE
            if (item.badgeCount <= 1) {
                holder.badgeCountHolder.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Declared inner so that the click handler can read the adapter's badgeGroups and listener;
     * the views are looked up once, when each row is inflated.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {

        val layout: RelativeLayout = mView.findViewById(R.id.item_badge_layout)
        val logo: ImageView = mView.findViewById(R.id.item_badge_logo)
        val title: TextView = mView.findViewById(R.id.item_badge_title)
        val ballots: TextView = mView.findViewById(R.id.item_badge_ballots)
        val date: TextView = mView.findViewById(R.id.item_badge_date)
        val line: View = mView.findViewById(R.id.item_badge_line)
        val description = mView.findViewById<TextView>(R.id.item_badge_description)
        val badgeCount: TextView = mView.findViewById(R.id.badge_count)
        val badgeCountHolder: FrameLayout = mView.findViewById(R.id.badge_count_holder)

        init {
            mView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition maps the tapped row to the item currently in the list.
            listener.onBadgeGroupClicked(badgeGroups!![adapterPosition])
        }
    }

    /**
     * Implemented by the screen that owns the adapter, to receive the tapped badge group.
     */
    interface BadgeGroupClickListener {
        fun onBadgeGroupClicked(badgeGroup: BadgeGroupModel)
    }
}
