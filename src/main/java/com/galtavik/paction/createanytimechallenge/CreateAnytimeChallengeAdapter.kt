/*
 * Shows challenges in a RecyclerView, one row each with title, description, an icon chosen by
 * challenge type and a selected state. The adapter inflates a row layout and passes each item to
 * the view holder. The holder fills the views and sends taps to the listener given at
 * construction. Only the row whose position equals currentSelection is marked selected, which is
 * the first row, since this class never assigns it.
 */
package com.galtavik.paction.createanytimechallenge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.R
import com.galtavik.paction.dataModel.Challenges

class CreateAnytimeChallengeAdapter(
    private val challengeList: List<Challenges>,
    private var listener: OnChallengeNameClickListener
) : RecyclerView.Adapter<CreateAnytimeChallengeAdapter.CreateAnytimeChallengeViewHolder>() {

    /**
     * Row index drawn as selected. onBindViewHolder compares it with each bound position.
     */
    private var currentSelection = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreateAnytimeChallengeViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it, because the RecyclerView attaches rows itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.anytime_challenges_list, parent, false)
        return CreateAnytimeChallengeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return challengeList.size

    }

    override fun onBindViewHolder(holder: CreateAnytimeChallengeViewHolder, position: Int) {
        // Every row other than currentSelection gets false, so a recycled row loses a selection it
        // showed at its old position.
        holder.bindElementsToView(position, position == currentSelection, challengeList[position], listener)
    }

    class CreateAnytimeChallengeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val challengeName: TextView = itemView.findViewById(R.id.challenge_name)
        private val challengeIcon: ImageView = itemView.findViewById(R.id.challenge_icons)
        private var myImageView: ImageView? = null
        private val challengeDesc: TextView = itemView.findViewById(R.id.challenge_name_desc)

        fun bindElementsToView(position: Int, selected: Boolean, challenges: Challenges, action: OnChallengeNameClickListener) {

            // When copy is null, both texts are set to null, which a TextView shows as empty.
            challengeName.text = challenges.copy?.title
            challengeDesc.text = challenges.copy?.description
            // A missing type, or one matching none of the three names, clears the icon a recycled
            // row may still show.
            when {
                (challenges.challenge_type == "steps") -> {
                    challengeIcon.setImageDrawable(ContextCompat.getDrawable(itemView.findViewById<ImageView>(R.id.challenge_icons).context,
                        R.drawable.ic_steps_minutes))
                }
                (challenges.challenge_type == "move_minutes") -> {
                    challengeIcon.setImageDrawable(
                        ContextCompat.getDrawable(itemView.findViewById<ImageView>(R.id.challenge_icons).context,
                            R.drawable.ic_move_minutes))

                }
                (challenges.challenge_type == "active_minutes") -> {
                    challengeIcon.setImageDrawable(ContextCompat.getDrawable(itemView.findViewById<ImageView>(R.id.challenge_icons).context,
                        R.drawable.ic_active_minutes))
                }
                else -> challengeIcon.setImageDrawable(null)
            }
            // Set on every bind, so a reused view never keeps another row's selected state.
            view.isSelected = selected
            view.setOnClickListener {
                // adapterPosition is read at tap time, not at bind time, so it follows moves made
                // since binding. It is RecyclerView.NO_POSITION (-1) once the holder is detached
                // from the data.
                action.onItemClick(challenges, adapterPosition, view)
            }
        }
    }
}
