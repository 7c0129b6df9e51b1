/*
 * Shows the invite screen for a newly created team: it reads a GroupModel from the fragment
 * arguments and shows the first invite code, the team-created message and banner art for English
 * or French. The share button reports the code to analytics and passes it to Utils.shareText. The
 * skip button forwards the same GroupModel to TeamMessagePrechallenge through the activity's
 * navigator. When MainActivity.isTrueNorthInfoPageOpened is set, the plain banner is hidden and a
 * Lottie banner for the current language is animated, and onDestroyView stops the animation view
 * for that language. The fragment must be hosted by MainActivity, because onViewCreated and onSkip
 * cast activity to it.
 */
package com.galtavik.paction.groups.groupDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.galtavik.paction.BaseFragment
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.SafeClickListener
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil.Companion.animate
import com.galtavik.paction.badges.BadgesUtil.Companion.isFrench
import com.galtavik.paction.badges.BadgesUtil.Companion.stopAnimation
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.dashboard.vh.HeaderVH
import com.galtavik.paction.dataModel.GroupModel

class InviteMemberActivity : BaseFragment() {


    companion object {
        val INVITE_MEMBER_ACTIVITY = InviteMemberActivity::class.java.name
        /**
         * The arguments start out empty, so a caller must still put a GroupModel under
         * "groupObject" before the view is created, or onViewCreated throws.
         */
        fun newInstance(): InviteMemberActivity {
            val fragment = InviteMemberActivity()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment

        }
    }

    /**
     * Set in onViewCreated from the arguments and read later by the share and skip handlers; it is
     * non-null once onViewCreated has passed its check.
     */
    private var groupObject: GroupModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_invite_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as MainActivity
        AnalyticsHelper.reportScreen(activity, "gbm_invite_teammates")
        // A missing or wrongly keyed parcelable stops the screen here with a NullPointerException
        // instead of showing an empty code.
        groupObject = arguments?.getParcelable("groupObject")
        if (groupObject == null)
            throw NullPointerException()
        // Runs before the rest of the setup and changes views only when the True North info page
        // has been opened.
        onInviteMemberTrueNorth()
        if (groupObject != null) {
            // Shows the first entry of group_invites; a null list leaves the text empty, while an
            // empty list makes get(0) throw.
            requireView().findViewById<TextView>(R.id.txt_group_code).text =
                groupObject!!.group_invites?.get(0)?.invite_code
            requireView().findViewById<TextView>(R.id.tv_team_created_message).text =
                getString(R.string.teamCreatedMessage, groupObject!!.name)
        }
        requireView().findViewById<RelativeLayout>(R.id.btn_RL_share_code).setOnClickListener(
            object : SafeClickListener() {
                override fun performClick(v: View) {
                    shareInviteCode()
                }
            })

        requireView().findViewById<TextView>(R.id.btn_skip_in_invite_members_page)
            .setOnClickListener {
                onSkip()
            }
        // Milestone details are requested only while the challenge is running, that is, when it is
        // flagged neither as not started nor as ended.
        if (!MainActivity.isChallengeNotStarted && !MainActivity.isChallengeEnded) {
            HeaderVH.getMilestoneDetails()
        }

        if (isFrench()) {
            // context!! relies on the fragment being attached, which is the case during
            // onViewCreated.
            requireView().findViewById<AppCompatImageView>(R.id.moveLogo)
                .setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_great_fall_challenge_fr)
                )
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.moveLogo)
                .setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_great_trail_frame)
                )

        }

        requireView().findViewById<TextView>(R.id.coming_banner_heading).text =
            getString(R.string.invitemembers)
        requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment).visibility =
            View.GONE
        if (isFrench()) {
            // The safe call skips setting the image if the layout has no commonBannerImage view.
            requireView().findViewById<ImageView>(R.id.commonBannerImage)
                ?.setImageResource(R.drawable.join_create_team_header_fre)

        } else {
            requireView().findViewById<ImageView>(R.id.commonBannerImage)
                ?.setImageResource(R.drawable.join_create_team_header_eng)
        }
    }

    // Swaps the regular banner for the animated True North banner once that info page was opened
    private fun onInviteMemberTrueNorth() {
        if (MainActivity.isTrueNorthInfoPageOpened) {
            requireView().findViewById<View>(R.id.bannerContent).visibility = View.GONE
            // Each language has its own container, animation view and path string; onDestroyView
            // must pass the same view and string to stopAnimation.
            if (isFrench()) {
                requireView().findViewById<View>(R.id.bannerContentInviteTrueNorthFr).visibility =
                    View.VISIBLE

                val animationView =
                    requireView().findViewById<LottieAnimationView>(R.id.animationViewFr)
                animate(
                    animationView,
                    "images_banner_fr/"
                )

            } else {
                requireView().findViewById<View>(R.id.bannerContentTrueNorth).visibility =
                    View.VISIBLE


                val animationView =
                    requireView().findViewById<LottieAnimationView>(R.id.animationView)
                animate(
                    animationView,
                    "header_images/"
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is chosen by language alone, so this runs whether or not
        // onInviteMemberTrueNorth started an animation; requireView still works here because the
        // view is cleared only after onDestroyView returns.
        if (isFrench()) {
            val animationView =
                requireView().findViewById<LottieAnimationView>(R.id.animationViewFr)
            stopAnimation(
                animationView,
                "images_banner_fr/"
            )
        } else {
            val animationView =
                requireView().findViewById<LottieAnimationView>(R.id.animationView)
            stopAnimation(
                animationView,
                "header_images/"
            )
        }
    }

    private fun onSkip() {
        // Passes the GroupModel on under the same "groupObject" key that this fragment reads.
        val bundle = Bundle()
        bundle.putParcelable("groupObject", groupObject)
        val fragment = TeamMessagePrechallenge()
        fragment.arguments = bundle

        fragmentManager?.beginTransaction()?.apply {
            val myFragment =
                fragmentManager!!.findFragmentByTag(TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)
            if (myFragment != null) {
                remove(myFragment)
            }
        }
        // The new fragment is handed to the navigator together with the TEAM_MESSAGE_PRECHALLENGE
        // tag.
        val mNavigator = (activity as MainActivity).mNavigator
        mNavigator.replaceForNoStackSaveNeeded(
            fragment,
            TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE
        )

    }

    private fun shareInviteCode() {
        if (groupObject == null)
            throw NullPointerException()
        // The code is read twice from the first invite: once for the analytics report and once for
        // the share text formatted through appShareText.
        val inviteCode = groupObject!!.group_invites?.get(0)?.invite_code
        Utils.shareCodeAnalyticReport(inviteCode)
        Utils.shareText(
            context,
            getString(R.string.appShareText, groupObject!!.group_invites?.get(0)?.invite_code)
        )
    }

}
