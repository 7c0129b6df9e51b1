/*
 * Shows the challenge info screen and gates its get-started button on email confirmation. When the
 * view is created it reads two argument flags, hides the button, wires the expandable teaser and
 * starts banner and prize Lottie animations chosen by language; onDestroyView stops that same
 * pair. Each resume refreshes the user through EmailVerificationRepo: a confirmed user needs a
 * loaded PactionCore customer before the button appears, while an unconfirmed one sees the
 * verification view, for which this fragment is the presenter. Tapping the button leads to the
 * group-joining screen or the team message screen, depending on whether
 * MainActivity.groupObjectGlobal is set.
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

import com.airbnb.lottie.LottieAnimationView
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.customview.emailverification.EmailVerificationRepo
import com.galtavik.paction.customview.emailverification.EmailVerificationView
import com.galtavik.paction.customview.emailverification.EmailVerificationViewPresenter
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback

class GetStartedTrueNorth : BaseFragment(), EmailVerificationViewPresenter {

    /**
     * Null when the fragment has no arguments, and a missing key reads as false. A null value
     * passes neither the == true check nor the == false checks, so the button is never shown.
     */
    private var isBackButtonNeeded: Boolean? = false
    /**
     * Serves both the user refresh on resume and the resend-email request.
     */
    private val emailRepo = EmailVerificationRepo()
    private var fromMainActivity: Boolean? = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_get_started_true_north, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableNavBar()
        (activity as MainActivity).updateToolbarVisibility(true)
        isBackButtonNeeded = arguments?.getBoolean("IS_BACK_BUTTON_NEEDED")
        fromMainActivity = arguments?.getBoolean("IS_FROM_MAIN_ACTIVITY")
        // Registering this fragment lets the verification view call back into onResendEmail,
        // onChangeEmail and onDismissVerification.
        view.findViewById<EmailVerificationView>(R.id.email_verification)?.setPresenter(this)

        if (activity != null && isAdded) {
            if (isBackButtonNeeded == true) {
                (activity as MainActivity).setToolBarBackButtonVisibilty(true)
                // With a toolbar back button the button stays hidden for good, because the later
                // show paths only act when isBackButtonNeeded is false.
                view.findViewById<Button>(R.id.btn_get_started_true_north).visibility = View.GONE
            } else {
                (activity as MainActivity).setToolBarBackButtonVisibilty(false)
                // Shown by updateEmailVerificationUI or onPactionCoreCustomerLoaded once the
                // account is known to be confirmed.
                view.findViewById<Button>(R.id.btn_get_started_true_north).visibility = View.GONE
            }
        } else {
            (activity as MainActivity).setToolBarBackButtonVisibilty(false)
        }

        MainActivity.mBottomNavigatorView?.visibility = View.VISIBLE

        expandableTextView()
        applyLayoutTransition()
        view.findViewById<Button>(R.id.btn_get_started_true_north)
                .setOnClickListener { onClickOfGetStartedTrueNorth() }

        // Each language uses its own pair of Lottie views and asset path. onDestroyView picks the
        // pair by the same test, so the views and paths given to stopAnimation match those started
        // here.
        if(BadgesUtil.isFrench()){
            view.findViewById<View>(R.id.trueNorthBanner).visibility = View.GONE
            view.findViewById<View>(R.id.trueNorthBannerFr).visibility = View.VISIBLE
            view.findViewById<View>(R.id.trueNorthBannerPrize).visibility = View.GONE
            view.findViewById<View>(R.id.trueNorthBannerPrizeFr).visibility = View.VISIBLE
            val animationView: LottieAnimationView = view.findViewById(R.id.animationViewFr)
            BadgesUtil.animate(animationView, "images_banner_fr/");

            val animationViewForPrizes: LottieAnimationView = view.findViewById(R.id.animationViewForPrizesFr)
            BadgesUtil.animate(animationViewForPrizes, "prizes_images_fr/");
        }else{
            val animationView: LottieAnimationView = view.findViewById(R.id.animationView)
            BadgesUtil.animate(animationView, "header_images/");

            val animationViewForPrizes: LottieAnimationView = view.findViewById(R.id.animationViewForPrizes)
            BadgesUtil.animate(animationViewForPrizes, "prizes_images/");
        }
    }

    /**
     * super runs first, yet the view is still reachable here, so the same Lottie views found in
     * onViewCreated can be stopped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(BadgesUtil.isFrench()){
            val animationView: LottieAnimationView = view?.findViewById(R.id.animationViewFr)!!
            BadgesUtil.stopAnimation(animationView, "images_banner_fr/")

            val animationViewForPrizes: LottieAnimationView = view?.findViewById(R.id.animationViewForPrizesFr)!!
            BadgesUtil.stopAnimation(animationViewForPrizes, "prizes_images_fr/")
        } else{
            val animationView: LottieAnimationView = view?.findViewById(R.id.animationView)!!
            BadgesUtil.stopAnimation(animationView, "header_images/")

            val animationViewForPrizes: LottieAnimationView = view?.findViewById(R.id.animationViewForPrizes)!!
            BadgesUtil.stopAnimation(animationViewForPrizes, "prizes_images/")
        }
    }

    private fun expandableTextView() {
        val bundle = Bundle()
        bundle.putString("challenge_name", MainActivity.challengeName)
        // This event is reported each time the view is built, not when the more/less row is
        // tapped.
        AnalyticsHelper.reportAnalytics("challenge_rewards_more_info", bundle)
        // The click lambda captures this local, so the expanded state lasts across taps but starts
        // collapsed again whenever the view is recreated.
        var isBtnClicked = false
        // Toggles the teaser text between collapsed (3 lines) and fully expanded
        view!!.findViewById<RelativeLayout>(R.id.RL_more_true_north).setOnClickListener {
            if (isBtnClicked) {
                view!!.findViewById<TextView>(R.id.trueNorthChallengeTeaser).maxLines = 3
                isBtnClicked = false
                view!!.findViewById<TextView>(R.id.btnTextForTrueNorth).text = getString(R.string.more)
                view!!.findViewById<ImageView>(R.id.chevronIconTrueNorth).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_chevron_down))

            } else {
                // Integer.MAX_VALUE removes the line limit, so the full teaser shows.
                view!!.findViewById<TextView>(R.id.trueNorthChallengeTeaser).maxLines = Integer.MAX_VALUE
                isBtnClicked = true
                view!!.findViewById<TextView>(R.id.btnTextForTrueNorth).text = getString(R.string.less)
                view!!.findViewById<ImageView>(R.id.chevronIconTrueNorth).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.arrow_up_orange))
            }

        }
    }

    private fun applyLayoutTransition() {
        val transition = LayoutTransition()
        // CHANGING animates size changes of children that are not added or removed, so the teaser
        // grows and shrinks over 300 ms instead of jumping.
        transition.setDuration(300)
        transition.enableTransitionType(LayoutTransition.CHANGING)

        val layout = view?.findViewById<LinearLayout>(R.id.viewMoreLytTrueNorth)
        layout!!.layoutTransition = transition
    }

    private fun onClickOfGetStartedTrueNorth() {
        // The flag is set just before the test, so the first branch depends only on
        // groupObjectGlobal being null.
        MainActivity.isTrueNorthInfoPageOpened = true
        val bundle = Bundle()
        bundle.putString("challenge_name", MainActivity.challengeName)
        AnalyticsHelper.reportAnalytics("challenge_rewards_get_moving", bundle)

        if (MainActivity.isTrueNorthInfoPageOpened &&
                MainActivity.groupObjectGlobal == null) {

            // If the fragment is no longer attached to a manager, the click does nothing.
            val fragManager = fragmentManager ?: return
            val fragTransaction = fragManager.beginTransaction()
            var fragment = fragManager.findFragmentByTag(JoiningGroupActivity.JOINING_GROUP_ACTIVITY)
            // Any earlier JoiningGroupActivity under the same tag is removed in its own
            // transaction before a new one is placed.
            if (fragment != null) {
                fragTransaction.remove(fragment).commit()
            }

            val joiningGroupActivity = JoiningGroupActivity()
            // The top back stack entry is popped before the swap, unlike the team message path,
            // which leaves the stack untouched.
            fragManager.popBackStack()
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                    joiningGroupActivity,
                    JoiningGroupActivity.JOINING_GROUP_ACTIVITY)

        } else if (MainActivity.groupObjectGlobal != null) {

            val fragManager = fragmentManager ?: return
            val fragTransaction = fragManager.beginTransaction()
            // Same tag cleanup as above, this time for an earlier TeamMessagePrechallenge.
            var fragment = fragManager.findFragmentByTag(TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)
            if (fragment != null) {
                fragTransaction.remove(fragment).commit()
            }
            val teamMessagePrechallenge = TeamMessagePrechallenge()
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                    teamMessagePrechallenge,
                    TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)

        } else {
            fragmentManager?.popBackStackImmediate()
        }

    }

    override fun onResume() {
        super.onResume()
        // Fetching again on every resume means a confirmation made while the app was in the
        // background shows up when the user returns.
        refreshUser()
    }

    private fun refreshUser() {
        emailRepo.refreshUser(object : CallbackResult<User> {
            override fun onSuccess(value: User) {
                updateEmailVerificationUI(value)
            }

            // Failures are ignored, so the screen keeps its last state; on first display that
            // means a hidden button.
            override fun onFailure(e: Exception) {
            }
        })
    }

    private fun updateEmailVerificationUI(user: User) {
        // The refresh callback can arrive after the fragment is detached, when view would be null.
        if (!isAdded) {
            return
        }
        if (user.accountConfirmed) {
            view!!.findViewById<EmailVerificationView>(R.id.email_verification)?.dismiss()

            val userService = UserService.getInstance()
            // This shadows the parameter and uses the user cached in UserService, whose id keys
            // the customer fetch.
            var user: User = userService.user

            if (userService.pactionCoreCustomer == null) {
                // The fragment is passed as the last argument; the button appears later, in
                // onPactionCoreCustomerLoaded.
                userService.getPactionCoreCustomer(user.id, null, null, null, null, null, this)

            } else {
                // The customer is already cached, so the button can be shown right away, as long
                // as the back button mode is off.
                if (isBackButtonNeeded == false) {
                    view!!.findViewById<Button>(R.id.btn_get_started_true_north)?.visibility = View.VISIBLE
                }

            }
        } else {
            // Unconfirmed: the button is hidden and the verification view gets the refreshed user
            // before it is made visible.
            view!!.findViewById<Button>(R.id.btn_get_started_true_north)?.visibility = View.GONE
            view!!.findViewById<EmailVerificationView>(R.id.email_verification)?.setUser(user)
            view!!.findViewById<EmailVerificationView>(R.id.email_verification)?.visibility = View.VISIBLE
        }
    }

    fun onPactionCoreCustomerLoaded() {
        // The fetch can finish after the user has left the screen and its view is gone.
        if (!isAdded) {
            return
        }
        // Example: a fragment from newInstance has an empty bundle, so the flag reads false and
        // the button is shown.
        if (isBackButtonNeeded == false) {
            view!!.findViewById<Button>(R.id.btn_get_started_true_north)?.visibility = View.VISIBLE
        }

    }

    fun onFailedFetchPactionCustomer(message: String) {
        if (isAdded && activity != null) {
            // The dialog only appears while the fragment is attached, since both getString and the
            // dialog need a live context.
            Utils.showErrorDialog(activity, getString(R.string.failedFetchCustomer), message)
        }
    }

    /**
     * Dismissing the verification view needs no action here.
     */
    override fun onDismissVerification() {
    }

    override fun onResendEmail() {
        showSpinner()
        // Both callbacks hide the spinner. onResponse runs for any HTTP reply, so the resend
        // dialog appears whenever the server answered, whatever its status.
        emailRepo.requestResend(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                disappearSpinner()
                showResendEmailDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network failure only hides the spinner, with no message to the user.
                disappearSpinner()
            }

        })
    }

    override fun onChangeEmail() {
        goToChangeEmail()
    }

    companion object {
        val GET_STARTED_TRUE_NORTH: String = GetStartedTrueNorth::class.java.name

        /**
         * The bundle is empty, so both flags read false rather than null, which allows the button
         * to be shown once the account is confirmed.
         */
        fun newInstance(): GetStartedTrueNorth {
            val fragment = GetStartedTrueNorth()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    fun enableNavBar() {
        // The nav bar is only activated while the fragment is attached to an activity.
        if (activity != null && isAdded) {
            (activity as MainActivity).activateNavBar(true)
        }
    }
}
