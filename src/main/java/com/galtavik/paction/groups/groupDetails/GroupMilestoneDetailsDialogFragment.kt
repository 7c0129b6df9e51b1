/*
 * Shows a dialog with the details of one group milestone or bonus, built from an Achievements
 * object kept in the fragment arguments. onViewCreated fills the views from that object and picks
 * earned or unearned text, the earned date and the analytics event from its status and milestone
 * type. The info button dismisses the dialog and opens a SearchFragment for the milestone's search
 * text through MainActivity's navigator and bottom navigation. The static formatDate turns an
 * ISO-style timestamp into a short localized month and day, and the host activity must be
 * MainActivity for the casts to succeed.
 */
package com.galtavik.paction.groups.groupDetails

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.dataModel.Achievements
import com.galtavik.paction.search.SearchFragment
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The empty primary constructor lets the fragment manager recreate the dialog, which then reads
 * the milestone back from the arguments.
 */
class GroupMilestoneDetailsDialogFragment() : DialogFragment() {

    /**
     * Stores the milestone under the "milestone" key that the milestone getter reads, so it
     * survives recreation.
     */
    constructor(milestone: Achievements) : this() {
        arguments = Bundle().apply { putParcelable("milestone", milestone) }
    }

    /**
     * Kept in the arguments, so the fragment manager can recreate the dialog with it.
     */
    val milestone: Achievements
        get() = requireArguments().getParcelable("milestone")!!

    /**
     * Compared with Achievements.status; any other status, including null, is shown as unearned.
     */
    private val statusCompleted = "completed"

    companion object {
        /**
         * Creates a new GroupMilestoneDetailsDialogFragment for [milestone]
         */
        fun newInstance(milestone: Achievements) : GroupMilestoneDetailsDialogFragment
            = GroupMilestoneDetailsDialogFragment(milestone)

        /**
         * Formats [dateString] as a short month and day
         * example: Mar 10 ("MMM d")
         *          10 mars ("d MMMM", French)
         *
         * returns: An empty string, or formatted string
         */
        fun formatDate(dateString: String?): String {
            // For "2021-03-10T14:05:00" the output is "Mar 10", or "10 mars" when French is
            // active; null or empty input returns an empty string before parsing.
            dateString?.split("T")?.get(0)
            if(TextUtils.isEmpty(dateString)) return ""

            val outputFormat = if (TeamMessagePrechallenge.isFrench()) "d MMMM" else "MMM d"
            // Input that does not match this pattern makes parse throw a ParseException, which
            // formatDate does not catch.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val date = inputFormat.parse(dateString!!)
            // The same formatter object is reused: after parsing, its pattern is swapped to the
            // output format.
            inputFormat.applyPattern(outputFormat)
            inputFormat.timeZone = TimeZone.getDefault()
            return inputFormat.format(date) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_group_milestone_details_dialog, container, false)

        // The window feature is requested here, before the dialog sets its content, because
        // requestFeature fails once content has been added.
        if (dialog != null && dialog?.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the dialog is hosted by any activity other than MainActivity.
        AnalyticsHelper.reportScreen(activity as MainActivity,"gbm_milestone_overlay")
        requireView().findViewById<ImageButton>(R.id.btn_milestone_details_dialog_close).setOnClickListener { onClose() }
        requireView().findViewById<TextView>(R.id.btn_milestone_info).setOnClickListener { onSearchSubmit() }

        // The image is loaded only when a modal image is present; otherwise the layout's default
        // stays.
        if(milestone.milestone?.images?.modal_image != null) {
            Picasso.get().load(milestone.milestone!!.images!!.modal_image)
                    .into(requireView().findViewById<ImageView>(R.id.img_milestone_in_details))
        }

        requireView().findViewById<TextView>(R.id.tv_milestone_name_in_details)?.text = milestone.milestone?.copy?.modal_title
        requireView().findViewById<TextView>(R.id.tv_milestone_details).text = milestone.milestone?.copy?.modal_body



        // The search button is hidden only when search_text is non-null and blank; a null
        // search_text leaves it visible.
        if(milestone.milestone?.copy?.search_text != null && milestone.milestone?.copy?.search_text?.isBlank()!!) {
            val searchGoogleTextView = requireView().findViewById<TextView>(R.id.btn_milestone_info)
            searchGoogleTextView.visibility = View.GONE
        }

        //Set ImageView alpha to 1.0 when earned
        if (milestone.status == statusCompleted) {
            // Inside the completed branch a null milestone_type falls through to the bonus text
            // and event.
            if(milestone.milestone?.milestone_type == "milestone"){
                milestoneAnalyticReport(true)
                requireView().findViewById<TextView>(R.id.tv_milestone_unearned_or_earned_message).text = getString(R.string.earnedMilestoneDescription, milestone.milestone!!.copy?.title)
            } else {
                bonusAnalyticReport(true)
                requireView().findViewById<TextView>(R.id.tv_milestone_unearned_or_earned_message).text = getString(R.string.earnedTrekDescription, milestone.milestone?.copy?.title)
            }

            // An earned_at of null or empty gives an empty date in the earned-date text.
            val earnedDate = formatDate(milestone.earned_at)

            requireView().findViewById<TextView>(R.id.tv_milestone_status_earned_date_or_unearned)?.text = getString(R.string.earnedDateForMilestoneOverlay, earnedDate)
            requireView().findViewById<ImageView>(R.id.img_milestone_in_details)?.alpha = 1f
        } else {
            // Milestone type is a milestone, otherwise it is a bonus
            if(milestone.milestone?.milestone_type ?: "" == "milestone") {
                milestoneAnalyticReport(false)
                requireView().findViewById<TextView>(R.id.tv_milestone_unearned_or_earned_message).text = getString(R.string.unearned_milestone_message)
            } else {
                bonusAnalyticReport(false)
                requireView().findViewById<TextView>(R.id.tv_milestone_unearned_or_earned_message).text = getString(R.string.unearned_trek_message)
            }

            requireView().findViewById<TextView>(R.id.tv_milestone_status_earned_date_or_unearned)?.text = getString(R.string.unearned)
            // Dims only the status text; the milestone image keeps its layout alpha.
            requireView().findViewById<TextView>(R.id.tv_milestone_status_earned_date_or_unearned)?.alpha = 0.3f
        }
    }

    /**
     * Dismisses first, then swaps any existing search screen for a new one built with this
     * milestone's search text.
     */
    private fun onSearchSubmit() {
        onClose()
        val searchQuery = milestone.milestone?.copy?.search_text
        // Search fragment for the milestone's query
        val searchFragment = SearchFragment(searchQuery)

        // Remove an existing search fragment
        val fragmentTransaction = fragmentManager?.beginTransaction()
        // The lookup tag is the same class-name tag used by the replace call below, so the
        // previous search screen is found and removed.
        val existingSearchFragment = fragmentManager?.findFragmentByTag(SearchFragment::class.java.simpleName)
        if (existingSearchFragment != null) {
            if (fragmentTransaction != null) {
                fragmentTransaction.remove(existingSearchFragment).commit()
            }
        }

        // Switch to the search tab
        MainActivity.mBottomNavigatorView.selectedItemId = R.id.navigation_search
        // Without an activity the tab switch still happens but the toolbar and fragment
        // replacement are skipped.
        if (activity != null) {
            (activity as MainActivity).updateToolbarVisibility(false)
            (activity as MainActivity).setToolbarTitle("")
            (activity as MainActivity).mNavigator.replace(searchFragment, SearchFragment::class.java.simpleName)
        }
    }

    private fun onClose() {
        dismiss()
    }

    /**
     * Sends the challenge name, the milestone title and the earned flag as strings under the
     * milestone view event.
     */
    private fun milestoneAnalyticReport(isEarned: Boolean) {
        val bundle = Bundle()
        bundle.putString("challenge_name", MainActivity.challengeName)
        bundle.putString("milestone_name", milestone.milestone?.copy?.title)
        bundle.putString("is_earned", isEarned.toString())
        AnalyticsHelper.reportAnalytics("challenge_view_milestone", bundle)
    }

    /**
     * Same parameters as milestoneAnalyticReport, but reported as the bonus trek selection event.
     */
    private fun bonusAnalyticReport(isEarned: Boolean) {
        val bundle = Bundle()
        bundle.putString("challenge_name", MainActivity.challengeName)
        bundle.putString("milestone_name", milestone.milestone?.copy?.title)
        bundle.putString("is_earned", isEarned.toString())
        AnalyticsHelper.reportAnalytics("challenge_select_bonus_trek", bundle)
    }
}
