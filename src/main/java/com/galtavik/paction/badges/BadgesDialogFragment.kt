/*
 * Shows one badge in a rounded, title-less popup dialog. The badge arrives through the fragment
 * arguments set by newInstance and is read back in onCreate. onViewCreated fills the common fields
 * (title, logo, ballots, earned date, HTML description). setBackgroundColor runs last and picks
 * the header background by badge group and type. For three one-time types it also overrides the
 * logo, reports an analytics screen and, for the challenge badge, rewrites the text. The cancel
 * button reports RESULT_OK to the target fragment before dismissing.
 */
package com.galtavik.paction.badges

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil.BadgeGroupType
import com.galtavik.paction.dataModel.BadgeModel

import java.util.Locale

class BadgesDialogFragment : DialogFragment() {
    private var badge: BadgeModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The badge is stored as a Parcelable under BADGE_BUNDLE_KEY, so it is restored from the
        // arguments when the fragment is recreated.
        badge = if (arguments != null) requireArguments().getParcelable(
            BADGE_BUNDLE_KEY
        ) else null
        // Nothing to show without a badge
        if (badge == null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_fragment_badges, container, false)
        if (dialog != null && dialog!!.window != null) {
            // The background is made transparent so that only the rounded drawable set on the
            // layout shows. The title feature is requested here because requestFeature has to run
            // before the window's content is set.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialogTitle = requireView().findViewById<TextView>(R.id.dialog_badge_title_label)
        dialogTitle.text = badge?.popupTitle
        val title = requireView().findViewById<TextView>(R.id.dialog_badge_title)
        title.text = badge?.title
        val logo = requireView().findViewById<ImageView>(R.id.dialog_badges_logo)
        logo.setImageDrawable(ContextCompat.getDrawable(requireContext(), BadgesUtil.getDrawableByBadgeType(badge!!.type)))
        // Any type containing "level" hides the ballot count. Every other type shows badge.ballots
        // formatted through the ballots_number string.
        if (badge!!.type.contains("level")) {
            val ballots = requireView().findViewById<TextView>(R.id.dialog_badges_ballots)
            ballots.visibility = View.GONE
        } else {
            val ballots = requireView().findViewById<TextView>(R.id.dialog_badges_ballots)
            ballots.text = context?.resources?.getString(R.string.ballots_number, badge!!.ballots.toString())
        }
        val date = requireView().findViewById<TextView>(R.id.dialog_badges_date)
        if (badge!!.earnDate == null) {
            date.visibility = View.GONE
        } else {
            // Passes true as formatDate's second argument. An empty result hides the date in the
            // same way as a null earnDate.
            val earnedDate = BadgesUtil.formatDate(badge!!.earnDate, true)
            if (TextUtils.isEmpty(earnedDate)) {
                date.visibility = View.GONE
            } else {
                date.visibility = View.VISIBLE
                date.text = context?.resources?.getString(R.string.earned_date, earnedDate)
            }
        }
        val description = requireView().findViewById<TextView>(R.id.dialog_badges_description)
        // FROM_HTML_MODE_LEGACY exists only from API 24. Older devices use the single-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description.text = Html.fromHtml(badge!!.popupDesc, Html.FROM_HTML_MODE_LEGACY)
        } else {
            description.text = Html.fromHtml(badge!!.popupDesc)
        }
        val cancelBtn = requireView().findViewById<Button>(R.id.dialog_badges_cancel)
        cancelBtn.setOnClickListener {
            val intent = Intent()
            // Sends RESULT_OK with an empty intent and the target request code back to the
            // fragment that opened this dialog, if one was set. The dialog is dismissed either
            // way.
            if (targetFragment != null)
                targetFragment!!.onActivityResult(targetRequestCode, RESULT_OK, intent)
            dismiss()
        }
        setBackgroundColor()
    }

    /**
     * Runs after the common fields are filled. Because of that ordering, its logo and text
     * overrides replace what onViewCreated set.
     */
    private fun setBackgroundColor() {
        if (badge != null && context != null) {
            val type = BadgesUtil.getBadgeGroupType(badge!!.type)
            //Default Value
            var backgroundDrawable = R.drawable.dialog_round_corners_purple
            // For one-time badges, fall2020_challenge_badge, join_group and create_group stay
            // purple. Any other one-time type gets the orange header.
            if (type === BadgeGroupType.ONE_TIME) {
                backgroundDrawable = when (badge!!.type) {
                    "fall2020_challenge_badge",
                    "join_group",
                    "create_group" -> R.drawable.dialog_round_corners_purple
                    else -> R.drawable.dialog_round_corners_orange
                }
            } else if (type === BadgeGroupType.DAILY_SINGLE || type === BadgeGroupType.DAILY_PROGRESS) {
                backgroundDrawable = R.drawable.dialog_round_corners_purple
            } else if (type === BadgeGroupType.STREAK) {
                // This when has no else branch, so a streak type other than weekly1, weekly2 or
                // weekly4 keeps the purple default.
                when (badge!!.type) {
                    "weekly1" -> backgroundDrawable = R.drawable.dialog_round_corners_week1
                    "weekly2" -> backgroundDrawable = R.drawable.dialog_round_corners_week2
                    "weekly4" -> backgroundDrawable = R.drawable.dialog_round_corners_week4
                }
            } else if (type === BadgeGroupType.ONE_TIME) {
                backgroundDrawable = R.drawable.dialog_round_corners_purple
            }
            val topLayout = requireView().findViewById<ConstraintLayout>(R.id.dialog_badge_purple_layout)
            // The chosen drawable becomes the background of the top layout. Only the three listed
            // one-time types go on to get the extra handling below.
            topLayout.background = requireContext().getDrawable(backgroundDrawable)
            if (type === BadgeGroupType.ONE_TIME) {
                when (badge!!.type) {
                    "create_group" -> {
                        // The cast requires the host activity to be MainActivity. With any other
                        // host it throws.
                        AnalyticsHelper.reportScreen(
                            activity as MainActivity, "gbm_create_team_overlay"
                        )
                        val logo = requireView().findViewById<ImageView>(R.id.dialog_badges_logo)
                        logo.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(), R.drawable.ic_createdteam_earned))
                    }
                    "join_group" -> {
                        AnalyticsHelper.reportScreen(
                            activity as MainActivity, "gbm_join_team_overlay"
                        )
                        val logo = requireView().findViewById<ImageView>(R.id.dialog_badges_logo)
                        logo.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(), R.drawable.ic_joinedteam_earned))
                    }
                    "fall2020_challenge_badge" -> {
                        AnalyticsHelper.reportScreen(
                            activity as MainActivity, "gbm_congratulations_overlay"
                        )
                        val stars = requireView().findViewById<ImageView>(R.id.dialog_badge_stars)
                        stars.visibility = View.VISIBLE
                        val dialogTitle = requireView().findViewById<TextView>(R.id.dialog_badge_title_label)
                        dialogTitle.text = badge!!.popupTitle
                        val dialogDescription = requireView().findViewById<TextView>(R.id.dialog_badges_description)
                        // The description is set as raw text here, replacing the HTML-rendered
                        // version from onViewCreated.
                        dialogDescription.text = badge!!.popupDesc
                        // The group name is shown only when MainActivity's shared group object
                        // exists and has been marked as loaded. Otherwise the view keeps its
                        // layout default.
                        if (MainActivity.groupObjectGlobal != null && MainActivity.isGroupObjectLoaded) {
                            val groupName = requireView().findViewById<TextView>(R.id.group_name)
                            groupName.visibility = View.VISIBLE
                            groupName.text = context?.resources?.getString(
                                R.string.group_name,
                                MainActivity.groupObjectGlobal?.name)
                            groupName.isAllCaps = true
                        }
                        val logo = requireView().findViewById<ImageView>(R.id.dialog_badges_logo)
                        if (isFrench) {
                            logo.setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(), R.drawable.fall_challenge_badge_fr_overlay))
                        } else {
                            logo.setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(), R.drawable.fall_challenge_badge_en))
                        }
                        val title = requireView().findViewById<TextView>(R.id.dialog_badge_title)
                        // Title and ballots are hidden because the challenge artwork and popup
                        // title carry that information.
                        title.visibility = View.GONE
                        val ballot = requireView().findViewById<TextView>(R.id.dialog_badges_ballots)
                        ballot.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Checks only the language of the default locale. For example, fr_CA and fr_FR both give true,
     * while en_CA gives false.
     */
    val isFrench: Boolean
        get() {
            val currentLocale = Locale.getDefault()
            return "fr" == currentLocale.language
        }

    companion object {

        /**
         * The fully qualified class name serves as the fragment manager tag for this dialog.
         */
        val BADGE_DIALOG_TAG = BadgesDialogFragment::class.java.name
        /**
         * These live in the companion object, so they are shared by every instance and outlive any
         * single dialog.
         */
        var challengeBadge: BadgeModel? = null
        var isChallengeBadgeAchieved = false
        const val BADGE_DIALOG_REQUEST_CODE = 4000
        private const val BADGE_BUNDLE_KEY = "badge_bundle_key"
        /**
         * Preferred way to create the dialog: the badge is packed into the arguments Bundle, which
         * onCreate reads back.
         */
        fun newInstance(badge: BadgeModel): BadgesDialogFragment {
            val fragment = BadgesDialogFragment()
            val args = Bundle()
            args.putParcelable(BADGE_BUNDLE_KEY, badge)
            fragment.arguments = args
            return fragment
        }
    }
}
