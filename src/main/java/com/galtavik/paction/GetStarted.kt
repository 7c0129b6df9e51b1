/*
 * Runs the challenge get-started page, which is either the normal page with an expandable teaser
 * and a get-started button, or a reduced challenge-ended screen, with a French or default logo.
 * Each resume refreshes the user through emailRepo. An unconfirmed user gets the verification view
 * and no button. A confirmed user either starts a core customer fetch that is handed this
 * fragment, or has the button shown at once when a customer is cached. The button either swaps in
 * the joining-group fragment or pops back, depending on the IS_FROM_MAIN_ACTIVITY argument.
 */
package com.galtavik.paction

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil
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
import retrofit2.Response

class GetStarted : BaseFragment(), EmailVerificationViewPresenter {

    companion object {
        val GET_STARTED_PAGE = GetStarted::class.java.name

        /**
         * The bundle is left empty, so both getBoolean reads in onViewCreated yield false: the
         * button then pops the back stack, and it stays hidden until the user is known to be
         * confirmed.
         */
        fun newInstance(): GetStarted {
            val getStarted = GetStarted()
            val args = Bundle()
            getStarted.arguments = args
            return getStarted
        }
    }

    /**
     * Nullable because arguments may be null; the == true check treats null like false.
     */
    private var fromMainActivity: Boolean? = false
    /**
     * Null only when the fragment has no arguments bundle, in which case onViewCreated leaves the
     * button as the layout sets it.
     */
    private var showChallengeEndedScreen: Boolean? = false
    /**
     * Serves both the user refresh on resume and the resend of the verification email.
     */
    private val emailRepo = EmailVerificationRepo()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_get_started, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers this fragment so the verification view's resend and change-email actions reach
        // onResendEmail and onChangeEmail.
        requireView().findViewById<EmailVerificationView?>(R.id.email_verification)
            ?.setPresenter(this)

        // When the challenge has ended, the button gets no click listener and the more toggle is
        // never bound.
        if (MainActivity.isChallengeEnded) {
            hideElementsForChallengeEndedScreen()
        } else {
            requireView().findViewById<Button?>(R.id.btn_get_started)
                ?.setOnClickListener { onClickOfGetStarted() }
            expandableTextView()
            applyLayoutTransition()
        }

        // The logo depends only on language, not on the challenge state.
        if(BadgesUtil.isFrench()){
            requireView().findViewById<ImageView>(R.id.getStartedLogo).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_great_fall_challenge_fr
                )
            )
        }else {
            requireView().findViewById<ImageView>(R.id.getStartedLogo).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_great_trail_frame
                )
            )
        }
        // Read after the click listener is attached; this works because the lambda reads
        // fromMainActivity only at click time.
        fromMainActivity = arguments?.getBoolean("IS_FROM_MAIN_ACTIVITY")
        showChallengeEndedScreen = arguments?.getBoolean("SHOW_CHALLENGE_ENDED_SCREEN")

        // An explicit false hides the button too; updateEmailVerificationUI or
        // onPactionCoreCustomerLoaded shows it once the account is known to be confirmed.
        if (showChallengeEndedScreen != null) {
            // true applies the same hiding as an ended challenge, even while
            // MainActivity.isChallengeEnded is false.
            if (showChallengeEndedScreen == true) {
                hideElementsForChallengeEndedScreen()
                requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility = View.GONE
            } else {
                requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility = View.GONE
            }
        }
    }

    /**
     * Every view but the button is looked up as non-null, so the layout must contain all of them.
     */
    private fun hideElementsForChallengeEndedScreen() {
        requireView().findViewById<TextView>(R.id.challenge_over_message).visibility = View.VISIBLE
        requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.challengeTeaser).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.RL_more).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.img_prizes_to_win).visibility = View.GONE
        requireView().findViewById<GridLayout>(R.id.grid1_get_started).visibility = View.GONE
        requireView().findViewById<GridLayout>(R.id.grid2_get_started).visibility = View.GONE
        requireView().findViewById<GridLayout>(R.id.grid3_get_started).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.participate).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.participate_desc).visibility = View.GONE
    }

    /**
     * The analytics event is sent when the toggle is set up, not on tap. isBtnClicked lives in the
     * click closure: the first tap shows all lines with "less" and the up arrow, and the second
     * goes back to 3 lines with "more".
     */
    private fun expandableTextView() {
        val eventName = MainActivity.challengeName
        val bundle = Bundle()
        bundle.putString("challenge_name", eventName)
        AnalyticsHelper.reportAnalytics("challenge_rewards_more_info", bundle)

        var isBtnClicked = false
        requireView().findViewById<RelativeLayout>(R.id.RL_more).setOnClickListener {
            if (isBtnClicked) {
                requireView().findViewById<TextView>(R.id.challengeTeaser).maxLines = 3
                isBtnClicked = false
                requireView().findViewById<TextView>(R.id.btnText).text = getString(R.string.more)
                requireView().findViewById<ImageView>(R.id.chevronIcon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_chevron_down
                        )
                    );
            } else {
                requireView().findViewById<TextView>(R.id.challengeTeaser).maxLines = Int.MAX_VALUE
                isBtnClicked = true
                requireView().findViewById<TextView>(R.id.btnText).text = getString(R.string.less)
                requireView().findViewById<ImageView>(R.id.chevronIcon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.arrow_up_orange
                        )
                    );
            }
        }
    }

    private fun applyLayoutTransition() {
        // Animates only CHANGING over 300 ms, so size changes inside viewMoreLyt, such as a
        // line-count change, slide instead of jumping.
        val transition = LayoutTransition()
        transition.setDuration(300)
        transition.enableTransitionType(LayoutTransition.CHANGING)
        requireView().findViewById<LinearLayout>(R.id.viewMoreLyt).layoutTransition = transition
    }

    private fun onClickOfGetStarted() {
        // From the main activity, the event is reported, any existing joining-group fragment is
        // removed, one back-stack entry is popped, and the navigator shows a fresh
        // JoiningGroupActivity fragment; otherwise the back stack is popped immediately.
        if (fromMainActivity == true) {
            val eventName = MainActivity.challengeName
            val bundle = Bundle()
            bundle.putString("challenge_name", eventName)
            AnalyticsHelper.reportAnalytics("challenge_rewards_get_moving", bundle)

            // With no fragment manager it returns without navigating, after the analytics event
            // has already been sent.
            val fm = fragmentManager ?: return
            val ft = fm.beginTransaction()
            fm.findFragmentByTag(JoiningGroupActivity.JOINING_GROUP_ACTIVITY)?.let {
                ft.remove(it).commit()
            }
            val joiningGroupActivity: Fragment =
                JoiningGroupActivity()
            fm.popBackStack()
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                joiningGroupActivity,
                JoiningGroupActivity.JOINING_GROUP_ACTIVITY
            )
        } else {
            fragmentManager?.popBackStackImmediate()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume lets a user who confirmed their email outside this page see
        // the button on return.
        refreshUser()
    }

    private fun refreshUser() {
        emailRepo.refreshUser(object : CallbackResult<User> {
            override fun onSuccess(value: User) {
                updateEmailVerificationUI(value)
            }

            override fun onFailure(e: Exception) {
                // Failures are ignored here
            }
        })
    }

    private fun updateEmailVerificationUI(user: User) {
        // The refresh callback can come after detaching, and requireView would then throw.
        if (!isAdded) return
        if (user.accountConfirmed) {
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.dismiss()

            val userService = UserService.getInstance()
            // This shadows the parameter, so the customer lookup uses the id of UserService's
            // stored user, not the one just refreshed.
            val user: User = userService.user
            // With no customer cached, a fetch starts and the button keeps its current visibility;
            // with one cached, visibility is decided right away.
            if (userService.pactionCoreCustomer == null) {
                userService.getPactionCoreCustomer(user.id, null, null, null, this, null, null)
            } else {
                // The button is shown only while the challenge runs and the arguments did not ask
                // for the ended screen.
                if (!MainActivity.isChallengeEnded && !showChallengeEndedScreen!!) {
                    requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility =
                        View.GONE
                }
            }
        } else {
            // Unconfirmed: the button is hidden and the verification view gets the user and is
            // shown.
            requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility = View.GONE

            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)
                ?.setUser(user)
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.visibility =
                View.VISIBLE
        }
    }

    override fun onDismissVerification() {
        // not implemented
    }

    fun onPactionCoreCustomerLoaded() {
        // The fetch can finish after the user has left the page and its view is gone.
        if (!isAdded) return
        // Same rule as the cached-customer branch of updateEmailVerificationUI.
        if (!MainActivity.isChallengeEnded && !showChallengeEndedScreen!!) {
            requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button?>(R.id.btn_get_started)?.visibility = View.GONE
        }

    }

    fun onFailedFetchPactionCustomer(message: String) {
        // The error dialog needs an activity and an attached fragment; otherwise the message is
        // dropped.
        getActivity()?.let {
            if (isAdded) {
                Utils.showErrorDialog(
                    it,
                    resources?.getString(R.string.failedFetchCustomer),
                    message
                )
            }
        }
    }

    override fun onResendEmail() {
        // The spinner is hidden on both outcomes; the resend dialog follows only a received
        // response, not a network failure.
        showSpinner()
        emailRepo.requestResend(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                disappearSpinner()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                disappearSpinner()
                showResendEmailDialog()
            }
        })
    }

    override fun onChangeEmail() {
        goToChangeEmail()
    }
}
