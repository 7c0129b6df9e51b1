/*
 * Shows GroupChallenges as cards in a RecyclerView and reports taps to an
 * OnChallengeItemClickListener. Each holder inflates past_challenges_card_view, and
 * onBindViewHolder hands the item and the listener to bind. Bind fills in the creator, the day
 * count and a date range built with TeamMessagePrechallenge helpers. It then picks a title from
 * challenge_type, which a matching copy title can override.
 */
package com.galtavik.paction.comingsoon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R
import com.galtavik.paction.dataModel.GroupChallenges

class TeamChallengesAdapter(
    private val challengeList: List<GroupChallenges>,
    private var clickListener: OnChallengeItemClickListener
) : RecyclerView.Adapter<TeamChallengesAdapter.TeamChallengesViewHolder>() {


    /**
     * Passes parent so the card's layout params apply, with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamChallengesViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.past_challenges_card_view, parent, false)
        return TeamChallengesViewHolder(
            view
        )
    }
    override fun getItemCount(): Int {
        return challengeList.size
    }
    override fun onBindViewHolder(holder: TeamChallengesViewHolder, position: Int) {
        val challenge = challengeList[position]
        holder.bind(challenge, clickListener)

    }



    class TeamChallengesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var challengeName: TextView
        private val challengeDate: TextView
        private val noOfDays: TextView
        private val challengeCreatedBy: TextView



        init {
            challengeName = itemView.findViewById<TextView>(R.id.anytimeChallengeName)
            challengeDate = itemView.findViewById<TextView>(R.id.anytimeChallengeDates)
            noOfDays = itemView.findViewById<TextView>(R.id.days)
            challengeCreatedBy = itemView.findViewById<TextView>(R.id.createdBy)

        }

        fun bind(challenges: GroupChallenges, action: OnChallengeItemClickListener) {
            challengeCreatedBy.text = itemView.context.getString(R.string.createdBy,challenges.challenge__created_by?.firstname)
            val startDate = challenges.challenge__launch_at
            val endDate = challenges.challenge__end_at

            // The day count and date range need both the launch and end dates; if either is null,
            // this block is skipped.
            if (startDate != null && endDate != null) {
                //Get No of days between two dates
                val days = TeamMessagePrechallenge.countDays(startDate, endDate)
                //Set days in View
                noOfDays.text = itemView.context.getString(R.string.days, days)

                // Keeps the first two space-separated words of the formatted start date; fewer
                // than two words makes slice throw IndexOutOfBoundsException.
                val startDates = TeamMessagePrechallenge.formatDate(startDate, false, false)
                    .split(" ")
                    .slice(0..1)
                val startDateMonth = startDates[0] + " " + startDates[1]

                // Keeps the second and third words of the formatted end date and drops the first,
                // so it needs at least three words.
                val endDates = TeamMessagePrechallenge.formatDate(endDate, false, false)
                    .split(" ")
                    .slice(1..2)
                // The end words are joined with a comma and the start part is joined to them with
                // a hyphen, so start words A B and end words X Y Z give A B-Y, Z.
                val endDateMonth = endDates[0] + ", " + endDates[1]

                if (TeamMessagePrechallenge.isFrench()) {
                    // The French branch strips every dot from the start part, then upper-cases
                    // only its first character and leaves the end part as formatted.
                    val startDateFrench = startDateMonth.replace(".", "")
                    //Capitalize First Letter
                    val startDateFinal = startDateFrench.slice(0..0).capitalize() +
                            startDateFrench.slice(1 until startDateFrench.length)
                    challengeDate.text = "$startDateFinal-$endDateMonth"
                } else {
                    challengeDate.text = "$startDateMonth-$endDateMonth"
                }
            }
            // The listener is replaced on every bind, and adapterPosition is read at tap time, so
            // it can be RecyclerView.NO_POSITION while a removal is pending.
            itemView.setOnClickListener {
                action.onItemClick(challenges, adapterPosition)
            }

            // Maps the steps, move_minutes and active_minutes types to their localized anytime
            // names. Any other or a missing type clears the name a recycled row may still show.
            if (challenges.challenge_type == "steps") {
            challengeName.text = itemView.context.getString(R.string.anytimeStepsChallengeName)
            } else if (challenges.challenge_type == "move_minutes") {
                challengeName.text = itemView.context.getString(R.string.anytimeMoveChallengeName)
            } else if (challenges.challenge_type == "active_minutes") {
                challengeName.text = itemView.context.getString(R.string.anytimeActiveChallengeName)
            } else {
                challengeName.text = null
            }

            // Runs after the type mapping, so a matching copy title wins; both titles map to the
            // same pastChallengeGreatBigMove string.
            if (challenges.copy?.title == "Great Big Move"){
                challengeName.text = itemView.context.getString(R.string.pastChallengeGreatBigMove)
            } else if (challenges.copy?.title == "Grand mouvement"){
                challengeName.text = itemView.context.getString(R.string.pastChallengeGreatBigMove)
            }

        }

    }
}
