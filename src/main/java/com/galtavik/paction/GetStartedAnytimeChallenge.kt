/*
 * Shows a challenge introduction page with an expandable teaser, a header image chosen by
 * language, and a get-started button that appears only once the account is confirmed and the core
 * customer record is available. On every resume the user is refreshed through
 * EmailVerificationRepo, and updateEmailVerificationUI either shows the EmailVerificationView or,
 * for a confirmed account, fetches the core customer through UserService, whose outcome lands in
 * onPactionCoreCustomerLoaded or onFailedFetchPactionCustomer. Launch flags read from the
 * arguments in onViewCreated decide whether the button may appear and where onClickOfGetStarted
 * navigates. The fragment also presents the verification view, handling its resend and
 * change-email requests.
 */
package com.galtavik.paction

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.customview.emailverification.EmailVerificationRepo
import com.galtavik.paction.customview.emailverification.EmailVerificationView
import com.galtavik.paction.customview.emailverification.EmailVerificationViewPresenter
import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetStartedAnytimeChallenge : BaseFragment(), EmailVerificationViewPresenter {

    /**
     * The four flags are nullable because arguments?.getBoolean yields null when there are no
     * arguments; every check compares with == true or == false, so a null flag matches neither.
     */
    private var fromMainActivity: Boolean? = false
    private var fromChallengeDetail: Boolean? = false
    private var isBackButtonNeeded: Boolean? = false
    private var isDeepLink: Boolean? = false
    private var groupObject: GroupModel? = null
    /**
     * One repo per fragment instance, shared by the resume-time user refresh and the resend
     * request.
     */
    private val emailRepo = EmailVerificationRepo()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_get_started_anytime_challenge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableNavBar()
        (activity as MainActivity).updateToolbarVisibility(true)
        MainActivity.mBottomNavigatorView?.visibility = View.VISIBLE

        requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.setPresenter(this)

        // getBoolean returns false for a missing key, so with the empty bundle from newInstance
        // all four flags are false rather than null.
        fromMainActivity = arguments?.getBoolean("IS_FROM_MAIN_ACTIVITY")
        fromChallengeDetail = arguments?.getBoolean("IS_FROM_CHALLENGE_DETAIL")
        isBackButtonNeeded = arguments?.getBoolean("IS_BACK_BUTTON_NEEDED")
        isDeepLink = arguments?.getBoolean("IS_DEEP_LINK")

        // Both branches start with the button hidden; they differ only in whether the toolbar back
        // button shows.
        if (activity != null && isAdded){
            if (isBackButtonNeeded == true) {
                (activity as MainActivity).setToolBarBackButtonVisibilty(true)
                requireView().findViewById<Button>(R.id.btn_get_started_anytime).visibility = View.GONE

            } else {
                (activity as MainActivity).setToolBarBackButtonVisibilty(false)
                // Shown by updateEmailVerificationUI or onPactionCoreCustomerLoaded once the
                // account is known to be confirmed.
                requireView().findViewById<Button>(R.id.btn_get_started_anytime).visibility = View.GONE

            }
        }else{
            (activity as MainActivity).setToolBarBackButtonVisibilty(false)
        }

        expandableTextView()
        applyLayoutTransition()

        // The click handler runs onClickOfGetStarted, which reads the flags set above.
        requireView().findViewById<Button?>(R.id.btn_get_started_anytime)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClickOfGetStarted()
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment)?.visibility = View.GONE

        // Only the drawable depends on the language; both branches set the same content
        // description.
        if (BadgesUtil.isFrench()) {
            requireView().findViewById<ImageView?>(R.id.imageHeader)?.apply {
                setImageResource(R.drawable.challenges_main_header_fre)
            }
            requireView().findViewById<ImageView?>(R.id.imageHeader)?.apply {
                contentDescription = getString(R.string.getStartedBanner)
            }
        } else {
            requireView().findViewById<ImageView?>(R.id.imageHeader)?.apply {
                setImageResource(R.drawable.challenges_main_header_eng)
            }
            requireView().findViewById<ImageView?>(R.id.imageHeader)?.apply {
                contentDescription = getString(R.string.getStartedBanner)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Cleared on each start, so the dashboard flag is reset whenever this page becomes
        // visible.
        DashBoardFragment.isLearnMorePushType = false
    }

    /**
     * The analytics event is sent once per view creation, not on each tap. isBtnClicked is a local
     * captured by the listener, so the teaser starts collapsed every time the view is rebuilt.
     * Example: the first tap lifts the line limit from 3 to Int.MAX_VALUE and shows the less label
     * with an up chevron; the second tap restores 3 lines, the more label and the down chevron.
     */
    private fun expandableTextView() {
        val bundle = Bundle()
        bundle.putString("challenge_name", MainActivity.challengeName)
        AnalyticsHelper.reportAnalytics("challenge_rewards_more_info", bundle)

        var isBtnClicked = false
        requireView().findViewById<RelativeLayout>(R.id.RL_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isBtnClicked) {
                    requireView().findViewById<TextView>(R.id.challengeTeaser).apply {
                        maxLines = 3
                    }
                    isBtnClicked = false
                    requireView().findViewById<TextView>(R.id.btnText).apply {
                        text = getString(R.string.more)
                    }
                    requireView().findViewById<ImageView>(R.id.chevronIcon)
                        .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_chevron_down))
                } else {
                    requireView().findViewById<TextView>(R.id.challengeTeaser).apply {
                        maxLines = Int.MAX_VALUE
                    }
                    isBtnClicked = true
                    requireView().findViewById<TextView>(R.id.btnText).apply {
                        text = getString(R.string.less)
                    }
                    requireView().findViewById<ImageView>(R.id.chevronIcon)
                        .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.arrow_up_orange))
                }
            }
        })
    }

    /**
     * A 300 ms CHANGING transition on viewMoreLyt animates its children's size changes, such as
     * the teaser's line limit switching, instead of letting them jump.
     */
    private fun applyLayoutTransition() {
        val transition = LayoutTransition()
        transition.setDuration(300)
        transition.enableTransitionType(LayoutTransition.CHANGING)
        requireView().findViewById<LinearLayout>(R.id.viewMoreLyt).apply {
            layoutTransition = transition
        }
    }

    /**
     * Three routes: fromMainActivity true goes to the join-group screen; a deep link not from the
     * main activity goes to the team message screen when a global group exists, else to the
     * join-group screen; any other case, including a null fromMainActivity, just pops back.
     */
    private fun onClickOfGetStarted() {
        MainActivity.isTrueNorthInfoPageOpened = false
        if (fromMainActivity == true) {
            //Analytic
            val bundle = Bundle()
            bundle.putString("challenge_name", MainActivity.challengeName)
            AnalyticsHelper.reportAnalytics("challenge_rewards_get_moving", bundle)

            // Returns when the fragment has no manager, for example after detaching.
            if (fragmentManager == null) return
            val fragmentTransaction = fragmentManager?.beginTransaction()
            var prev = fragmentManager?.findFragmentByTag(JoiningGroupActivity.JOINING_GROUP_ACTIVITY)
            if (prev != null && fragmentTransaction != null) {
                fragmentTransaction.remove(prev).commit()
            }
            var  fragment = JoiningGroupActivity()
            // popBackStack only queues the pop; the navigator's replace then shows the new
            // join-group fragment under its tag.
            fragmentManager?.popBackStack()
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(fragment,JoiningGroupActivity.JOINING_GROUP_ACTIVITY)

        } else if (fromMainActivity == false && isDeepLink == true) {
            // With a group already known, analytics is skipped and any existing team message
            // fragment is removed before a fresh one replaces this page.
            if (MainActivity.groupObjectGlobal != null) {
                if (getFragmentManager() == null) return
                val fragmentManager = fragmentManager
                val fragmentTransaction = fragmentManager?.beginTransaction()
                var prev = fragmentManager?.findFragmentByTag(TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)
                if (prev != null) {
                    fragmentTransaction?.remove(prev)?.commit()
                }
                var teamMessagePrechallenge = TeamMessagePrechallenge()

                (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                    teamMessagePrechallenge,
                    TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE
                )
            } else {

                //Analytic
                val bundle = Bundle()
                bundle.putString("challenge_name", MainActivity.challengeName)
                AnalyticsHelper.reportAnalytics("challenge_rewards_get_moving", bundle)

                if (fragmentManager == null) return
                val fragmentTransaction = fragmentManager?.beginTransaction()
                var prev = fragmentManager?.findFragmentByTag(JoiningGroupActivity.JOINING_GROUP_ACTIVITY)
                if (prev != null && fragmentTransaction != null) {
                    fragmentTransaction.remove(prev).commit()
                }
                var  fragment = JoiningGroupActivity()
                fragmentManager?.popBackStack()
                (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(fragment,JoiningGroupActivity.JOINING_GROUP_ACTIVITY)
            }
        } else {
            // The immediate variant runs the pop synchronously before returning.
            fragmentManager?.popBackStackImmediate()
        }
    }



    override fun onResume() {
        super.onResume()
        // Refreshing on every resume lets a confirmation done elsewhere, such as in the mail app,
        // reveal the button when the user comes back.
        refreshUser()
    }

    private fun refreshUser() {
        emailRepo.refreshUser(object : CallbackResult<User> {
            override fun onSuccess(aUser: User) {
                updateEmailVerificationUI(aUser)
            }
            // A failed refresh leaves the page unchanged, so the button keeps whatever visibility
            // it last had.
            override fun onFailure(e: Exception) {
            }
        })
    }

    private fun updateEmailVerificationUI(aUser: User) {
        // The refresh callback may arrive after the fragment is detached, when requireView would
        // throw.
        if (!isAdded) return

        if (aUser.accountConfirmed) {
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.apply {
                dismiss()
            }
            val userService = UserService.getInstance()
            val user = userService.user
            val coreCustomer = userService.pactionCoreCustomer
            // With no cached core customer the button stays hidden and this fragment is passed to
            // the fetch, whose outcome is handled by onPactionCoreCustomerLoaded or
            // onFailedFetchPactionCustomer.
            if (coreCustomer == null) {
                userService.getPactionCoreCustomer(user.id, null,null, null,null,this, null)
            } else {
                // The button never appears when the page was opened with a back button.
                if(isBackButtonNeeded == false) {
                    requireView().findViewById<Button?>(R.id.btn_get_started_anytime)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // Unconfirmed account: hide the button, give the view the current user, then make the
            // view visible.
            requireView().findViewById<Button?>(R.id.btn_get_started_anytime)?.apply {
                visibility = View.GONE
            }
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.apply {
                setUser(aUser)
            }
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    fun onPactionCoreCustomerLoaded() {
        // The fetch can finish after the user has left the page and its view is gone.
        if (!isAdded) return
        // Same rule as in updateEmailVerificationUI: the button stays hidden on pages opened with
        // a back button.
        if(isBackButtonNeeded == false) {
            requireView().findViewById<Button?>(R.id.btn_get_started_anytime)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    fun onFailedFetchPactionCustomer(message: String) {
        // The dialog is shown only while attached, since getString and the activity need a live
        // fragment.
        if (isAdded && activity != null) {
            Utils.showErrorDialog(
                activity,
                getString(R.string.failedFetchCustomer),
                message
            )
        }
    }

    override fun onResendEmail() {
        showSpinner()
        // The spinner is hidden on both outcomes. Retrofit calls onResponse for any HTTP status,
        // so the resend dialog appears whenever the server answered.
        emailRepo.requestResend(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                disappearSpinner()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                disappearSpinner()
                showResendEmailDialog()
            }
        })
    }

    /**
     * Nothing to do here; the verification view's visibility is driven by
     * updateEmailVerificationUI.
     */
    override fun onDismissVerification() {
    }


    fun enableNavBar() {
        if (activity != null && isAdded){
            (activity as MainActivity).activateNavBar(true)
        }
    }

    override fun onChangeEmail() {
        goToChangeEmail()
    }

    companion object {
        /**
         * The class name serves as the fragment tag for this page.
         */
        val GET_STARTED_ANYTIME_PAGE: String = GetStartedAnytimeChallenge::class.java.name
        /**
         * The bundle holds no keys, so all flags read as false: the button may appear once the
         * account is confirmed, and tapping it takes the plain pop-back route.
         */
        fun newInstance(): GetStartedAnytimeChallenge {
            val fragment = GetStartedAnytimeChallenge()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
