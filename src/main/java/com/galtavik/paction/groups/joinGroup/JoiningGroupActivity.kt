/*
 * A fragment screen where a user types a team code to join a challenge team, or goes on to create
 * a team, the learn-more page, the FAQ or the rules sheet. onViewCreated wires every control,
 * picks French or English artwork and swaps in the True North banner when MainActivity says that
 * page was opened. A join starts in onJoinGroup, which locks the button, shows a spinner and hands
 * a JoinGroupModel to JoinGroupPresenter; the overridden JoinGroupContract.View methods below
 * receive the outcomes. After a successful join, a group lookup by userId follows, and the failure
 * and navigation callbacks unlock the button and hide the spinner. As its text changes, the team
 * code field toggles a floating label, error text and raw-pixel margins.
 */
package com.galtavik.paction.groups.joinGroup

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.galtavik.paction.BaseFragment
import com.galtavik.paction.GetStartedAnytimeChallenge
import com.galtavik.paction.GetStartedTrueNorth
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import com.galtavik.paction.dataModel.JoinGroupModel
import com.galtavik.paction.groups.createGroup.CreateGroupActivity
import com.galtavik.paction.groups.groupDetails.GroupDetailActivity
import com.galtavik.paction.groups.groupDetails.GroupDetailPresenter
import com.galtavik.paction.groups.groupDetails.GroupDetailsRepo

/**
 * It extends BaseFragment and is shown through MainActivity's mNavigator, so most steps cast
 * activity to MainActivity and assume that activity hosts it.
 */
class JoiningGroupActivity : BaseFragment(), JoinGroupContract.View {

    companion object {
        /**
         * The fully qualified class name, usable as this fragment's tag.
         */
        val JOINING_GROUP_ACTIVITY = JoiningGroupActivity::class.java.name
        /**
         * It attaches an empty arguments bundle; nothing in this class reads arguments back.
         */
        fun newInstance(): JoiningGroupActivity {
            val fragment = JoiningGroupActivity()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This is assigned in onViewCreated, so a contract callback or join tap before then would hit
     * an uninitialized lateinit.
     */
    lateinit var joinGroupPresenter: JoinGroupContract.Presenter
    /**
     * It stays 0 until onJoinGroup reads the signed-in user's id, so getGroupByUserId relies on a
     * join attempt having run first.
     */
    var userId = 0
    /**
     * The raw, untrimmed code from the last join attempt, kept for joinTeamErrorAnalyticReport;
     * typing " AB12 " stores " AB12 " here while the presenter receives "AB12".
     */
    var teamCode = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.activity_joining_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).updateToolbarVisibility(true)
        enableNavBar()
        MainActivity.mBottomNavigatorView?.visibility = View.VISIBLE
        // The flag is cleared here and again in onStart, so it is false whenever this screen is
        // built or comes back to the foreground.
        DashBoardFragment.isJoinTeamPushType = false
        AnalyticsHelper.reportScreen(activity as MainActivity, "gbm_home")
        // This runs after the view exists because it looks up banner views through requireView.
        onJoinGroupTrueNorth()
        joinGroupPresenter = JoinGroupPresenter(this)
        requireView().findViewById<Button>(R.id.btn_create_group_in_join_group_page)
            .setOnClickListener {
                onClickCreateGroup()
            }
        requireView().findViewById<Button>(R.id.btn_join_group).setOnClickListener {
            onJoinGroup()
        }
        // Both learn-more links share one handler; onJoinGroupTrueNorth decides which of the two
        // is visible.
        requireView().findViewById<TextView>(R.id.tv_learn_more).setOnClickListener {
            onClickOfLearnMore()
        }
        requireView().findViewById<TextView>(R.id.tv_learn_more_true_north).setOnClickListener {
            onClickOfLearnMore()
        }
        requireView().findViewById<TextView>(R.id.tv_rules_and_regulations).setOnClickListener {
            onClickOfRulesAndRegulations()
        }
        // The logo follows the same French or English choice used for the banner and the
        // animations.
        if (BadgesUtil.isFrench()) {
            requireView().findViewById<AppCompatImageView>(R.id.moveLogo).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_great_fall_challenge_fr
                )
            )
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.moveLogo).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_great_trail_frame
                )
            )
        }
        requireView().findViewById<TextView>(R.id.btn_FAQ).setOnClickListener {
            onClickOfFAQ()
        }
        // The safe call covers a layout that lacks this toolbar id.
        requireView().findViewById<View>(R.id.toolbar_main_activity)?.visibility = View.GONE

        requireView().findViewById<EditText>(R.id.ET_team_code).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int,
                                       before: Int, count: Int) {
                // Whitespace-only input counts as empty, the same as in validateCode, so "   "
                // takes the else branch and collapses the label.
                if(charSequence.trim().isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_team_code_error).visibility = View.GONE
                    val params =
                        requireView().findViewById<Button>(R.id.btn_join_group)
                            ?.layoutParams as ViewGroup.MarginLayoutParams
                    // This raw pixel margin undoes the 80 set by showErrorMessage once the user
                    // types a code again.
                    params.topMargin = 38
                    requireView().findViewById<Button>(R.id.btn_join_group)
                        ?.layoutParams = params
                    // The black tint replaces the groupErrorMessage tint that showErrorMessage
                    // applies.
                    requireView().findViewById<EditText>(R.id.ET_team_code).backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.black
                            )
                        )
                    // Typed codes are shown large and bold; the else branch shrinks the text back
                    // to 16 so the hint fits, and hideFloatingLabel restores normal weight.
                    requireView().findViewById<EditText>(R.id.ET_team_code).textSize = 28f
                    requireView().findViewById<EditText>(R.id.ET_team_code).setTypeface(null, Typeface.BOLD)
                    showFloatingLabel()
                } else {
                    requireView().findViewById<EditText>(R.id.ET_team_code).textSize = 16f
                    hideFloatingLabel()
                }
            }
        })

        // Lifting a finger on the field raises the floating label even before any text is typed.
        requireView().findViewById<EditText>(R.id.ET_team_code).setOnTouchListener { _, event ->
            if (MotionEvent.ACTION_UP == event.action) {
                showFloatingLabel()
            }
            // Returning false leaves the event unconsumed, so the EditText still handles the touch
            // itself, such as focus and cursor placement.
            return@setOnTouchListener false
        }
        requireView().findViewById<TextView>(R.id.coming_banner_heading).text = getString(R.string.joinFallHeading)
        (requireView().findViewById<TextView>(R.id.coming_banner_heading).layoutParams as ViewGroup.MarginLayoutParams).topMargin = 62
        requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment).visibility = View.GONE

        if (BadgesUtil.isFrench()) {
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.join_create_team_header_fre)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription = getString(R.string.joinTeamBanner)
        } else {
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.join_create_team_header_eng)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription = getString(R.string.joinTeamBanner)
        }

        // Assigning paintFlags replaces any existing flags with underline only.
        requireView().findViewById<TextView>(R.id.tv_learn_more).paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onStart() {
        super.onStart()
        // This repeats the reset from onViewCreated for the case where the screen returns without
        // its view being rebuilt.
        DashBoardFragment.isJoinTeamPushType = false
    }

    private fun onJoinGroupTrueNorth() {
        // When the True North info page was opened, the default banner, description and learn-more
        // link are hidden, and the True North versions for the current language are shown.
        if (MainActivity.isTrueNorthInfoPageOpened) {
            requireView().findViewById<View>(R.id.bannerContent).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.joining_group_heading_description_tv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_learn_more).visibility =
                View.GONE
            if (BadgesUtil.isFrench()) {
                requireView().findViewById<View>(R.id.bannerContentTrueNorthFr).visibility = View.VISIBLE
                val animationView = requireView().findViewById<LottieAnimationView>(R.id.animationViewFr)
                // BadgesUtil.animate gets the asset folder name that matches the visible language
                // banner.
                BadgesUtil.animate(animationView, "images_banner_fr")
            } else {
                requireView().findViewById<View>(R.id.bannerContentTrueNorth).visibility = View.VISIBLE
                val animationView = requireView().findViewById<LottieAnimationView>(R.id.animationView)
                BadgesUtil.animate(animationView, "header_images")
            }
            requireView().findViewById<TextView>(R.id.joining_group_heading_true_north_description_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_learn_more_true_north).visibility =
                View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This stops the animation on the same language branch that onJoinGroupTrueNorth chose;
        // the view lookup still works here because a fragment releases its view only after
        // onDestroyView returns.
        if (BadgesUtil.isFrench()) {
            BadgesUtil.stopAnimation(requireView().findViewById(R.id.animationViewFr), "images_banner_fr/")
        } else {
            BadgesUtil.stopAnimation(requireView().findViewById(R.id.animationView), "header_images/")
        }
    }

    private fun onClickOfFAQ() {
        // It opens the FAQ address stored in a string resource with ACTION_VIEW, then logs an
        // event with an empty bundle.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(resources.getString(R.string.challenge_FAQ))
            )
        )
        val faqParams = Bundle()
        AnalyticsHelper.reportAnalytics("challenge_faq", faqParams)
    }

    private fun onClickOfLearnMore() {
        // The analytics event is sent before the branch, so it is logged whatever page follows.
        val learnmoreParams = Bundle()
        AnalyticsHelper.reportAnalytics("challenge_learn_more", learnmoreParams)
        // This picks the info page that matches the banner onJoinGroupTrueNorth showed; only the
        // Anytime page gets IS_FROM_MAIN_ACTIVITY set to true.
        if (MainActivity.isTrueNorthInfoPageOpened) {
            val fragmentManager = fragmentManager
            val fragmentTransaction = fragmentManager?.beginTransaction()
            val getStartedTrueNorth =
                fragmentManager?.findFragmentByTag(GetStartedTrueNorth.GET_STARTED_TRUE_NORTH)
            if (getStartedTrueNorth != null && fragmentTransaction != null) {
                fragmentTransaction.remove(getStartedTrueNorth)
            }
            if (fragmentTransaction != null) {
                fragmentTransaction.remove(this)
            }
            val infoPage = GetStartedTrueNorth()
            disappearSpinner()
            // Navigation is skipped when the fragment is detached, which avoids casting a null
            // activity.
            if (activity != null && isAdded) {
                (activity as MainActivity).mNavigator.replace(
                    infoPage,
                    GetStartedTrueNorth.GET_STARTED_TRUE_NORTH
                )
            }
        } else {
            val fragmentManager = fragmentManager
            val fragmentTransaction = fragmentManager?.beginTransaction()
            val getStartedAnytimeChallenge =
                fragmentManager?.findFragmentByTag(GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
            if (getStartedAnytimeChallenge != null && fragmentTransaction != null) {
                fragmentTransaction.remove(getStartedAnytimeChallenge)
            }
            if (fragmentTransaction != null) {
                fragmentTransaction.remove(this)
            }
            val infoPage = GetStartedAnytimeChallenge()
            val args = Bundle()
            // This key tells GetStartedAnytimeChallenge that it was opened from here; the True
            // North branch sends no arguments.
            args.putBoolean("IS_FROM_MAIN_ACTIVITY", true)
            infoPage.arguments = args
            disappearSpinner()
            if (activity != null && isAdded) {
                (activity as MainActivity).mNavigator.replace(
                    infoPage,
                    GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE
                )
            }
        }
    }

    /**
     * The collapsed state: a 16-pixel top margin, the label gone, the hint back inside the field
     * and normal weight.
     */
    private fun hideFloatingLabel() {
        val params =
            requireView().findViewById<EditText>(R.id.ET_team_code)
                ?.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = 16
        requireView().findViewById<EditText>(R.id.ET_team_code)
            ?.layoutParams = params

        requireView().findViewById<TextView>(R.id.floating_label_team_code).visibility =
            View.GONE
        requireView().findViewById<EditText>(R.id.ET_team_code).hint = getString(R.string.enterTeamCode)
        requireView().findViewById<EditText>(R.id.ET_team_code).setTypeface(null, Typeface.NORMAL)
    }

    /**
     * The expanded state moves the field down 70 pixels to make room for the label above it and
     * clears the hint so the prompt is not shown twice.
     */
    private fun showFloatingLabel(){
        val params =
            requireView().findViewById<EditText>(R.id.ET_team_code)
                ?.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = 70
        requireView().findViewById<EditText>(R.id.ET_team_code)
            ?.layoutParams = params

        requireView().findViewById<TextView>(R.id.floating_label_team_code).visibility =
            View.VISIBLE
        requireView().findViewById<EditText>(R.id.ET_team_code).hint = ""
    }

    private fun onClickOfRulesAndRegulations() {
        // The analytics report runs first, so it is sent even if no fragment manager exists and
        // the sheet never appears.
        Utils.challengeRulesAndRegulationsAnalyticReport()
        val fragmentManager = fragmentManager
        val bottomSheetFragment: RulesAndRegulations = RulesAndRegulations()
        fragmentManager?.let { bottomSheetFragment.show(it, "rules_and_regulations") }
    }

    /**
     * It logs the current challengeName and then replaces this screen with a new
     * CreateGroupActivity through the navigator.
     */
    private fun onClickCreateGroup() {
        val createTeam = Bundle()
        createTeam.putString("challenge_name", MainActivity.challengeName)
        AnalyticsHelper.reportAnalytics("challenge_create_team", createTeam)
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction()
        val createGroupActivity =
            fragmentManager?.findFragmentByTag(CreateGroupActivity.CREATE_GROUP_ACTIVITY)
        if (createGroupActivity != null && fragmentTransaction != null) {
            fragmentTransaction.remove(createGroupActivity)
        }
        val newFragment = CreateGroupActivity.newInstance()
        (activity as MainActivity).mNavigator.replace(
            newFragment,
            CreateGroupActivity.CREATE_GROUP_ACTIVITY
        )
    }

    private fun showDialogFun(textToDisplay: String) {
            AlertDialog.Builder(activity).apply {
                setTitle("Joining group failed")
                setMessage(textToDisplay)
                setNeutralButton(android.R.string.ok, null)
                show()
            }
    }

    /**
     * Only blank input is rejected; "  " gives false and "X" gives true, and all other checks are
     * left to the presenter.
     */
    private fun validateCode(teamCode: String): Boolean {
        return teamCode.trim().isNotEmpty()
    }

    /**
     * It pushes the join button down 80 pixels so the error text fits above it and tints the field
     * with the error colour; the TextWatcher undoes both once non-blank text is typed.
     */
    private fun showErrorMessage(errorMessage: String) {
        val params =
            requireView().findViewById<Button>(R.id.btn_join_group)
                ?.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = 80
        requireView().findViewById<Button>(R.id.btn_join_group)
            ?.layoutParams = params
        requireView().findViewById<TextView>(R.id.tv_team_code_error).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_team_code_error).text = errorMessage
        requireView().findViewById<EditText>(R.id.ET_team_code).backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.groupErrorMessage
                )
            )
    }

    override fun onJoinGroup() {
        // Disabling here blocks repeat taps while a join is pending; the empty-code branch,
        // navigateToChallengeScreen, onFailedJoining, onExceptionJoiningGroup and
        // onFailedLoadingDetails turn it back on.
        requireView().findViewById<Button>(R.id.btn_join_group).isEnabled = false
        showSpinner()
        val teamCode = requireView().findViewById<EditText>(R.id.ET_team_code).text.toString()
        // The field copy is stored before validation, so even an empty attempt is reported with
        // its raw code.
        this.teamCode = teamCode
        if (validateCode(teamCode)) {
            val joinTeamParams = Bundle()
            joinTeamParams.putString("challenge_name", MainActivity.challengeName)
            joinTeamParams.putString("team_code", teamCode)
            AnalyticsHelper.reportAnalytics("challenge_join_team", joinTeamParams)
            // userId is captured here and reused later by getGroupByUserId.
            userId = UserService.getInstance().user.id
            // The presenter gets the trimmed code, while the analytics event above carries the
            // untrimmed one.
            joinGroupPresenter.onJoinGroup(
                JoinGroupModel(
                    userId,
                    teamCode.trim()
                )
            )
        } else {
            // An empty code never reaches the presenter; it is reported as empty_code and shown as
            // an inline error.
            joinTeamErrorAnalyticReport("join_team_error_value", "empty_code")
            val errorCode = R.string.emptyGroupCodeErrorMessage
            showErrorMessage(
                getString(errorCode)
            )
            requireView().findViewById<Button>(R.id.btn_join_group).isEnabled = true
            disappearSpinner()
        }
    }

    /**
     * The result is stored on MainActivity statics with a loaded flag, so other screens can read
     * it without passing arguments.
     */
    override fun onChallengeGroupsDetailsLoaded(groupModelWithChallengeArray: GroupModelWithChallengeArray?) {
        MainActivity.groupAnytimeChallengeObject = groupModelWithChallengeArray
        MainActivity.isGroupObjectLoaded = true
    }

    override fun navigateToChallengeScreen(groupObject: GroupModel?) {
        // The group is both stored globally and passed as a Parcelable under "groupObject", so the
        // next screen can read either.
        MainActivity.groupObjectGlobal = groupObject
        val nextFrag = TeamMessagePrechallenge()
        val args = Bundle()
        args.putParcelable("groupObject", groupObject)
        nextFrag.arguments = args
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction()
        val teamMessagePrechallenge =
            fragmentManager?.findFragmentByTag(TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)
        if (teamMessagePrechallenge != null && fragmentTransaction != null) {
            fragmentTransaction.remove(teamMessagePrechallenge)
        }
        (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
            nextFrag,
            TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE
        )
        // The button is unlocked and the spinner hidden only after navigation has been requested.
        requireView().findViewById<Button>(R.id.btn_join_group).isEnabled = true
        disappearSpinner()
    }

    /**
     * It builds a new GroupDetailActivity, presenter and repository chain that is never displayed
     * here, only to call getGroupByUserId with the userId captured in onJoinGroup, this fragment,
     * a true flag and two nulls.
     */
    fun getGroupByUserId() {
        val groupDetailActivity = GroupDetailActivity()
        val presenter = GroupDetailPresenter(groupDetailActivity)
        val repository = GroupDetailsRepo(presenter)
        repository.getGroupByUserId(userId, true, this, null, null)
    }

    /**
     * This is the success step of a join, which is followed by the group lookup; the button stays
     * locked and the spinner visible here.
     */
    override fun onJoiningGroup() {
        getGroupByUserId()
    }

    /**
     * The message comes from the given string resource; only invalidTeamCode and
     * teamFullErrorMessage map to analytics values, and any other code shows its error without an
     * analytics event.
     */
    override fun onFailedJoining(errorMessageResCode: Int) {
        showErrorMessage(getString(errorMessageResCode))
        requireView().findViewById<Button>(R.id.btn_join_group).isEnabled = true
        disappearSpinner()
        if (errorMessageResCode == R.string.invalidTeamCode) {
            joinTeamErrorAnalyticReport("join_team_error_value", "invalid_code")
        } else if (errorMessageResCode == R.string.teamFullErrorMessage) {
            joinTeamErrorAnalyticReport("join_team_error_value", "team_full")
        }
    }

    override fun onExceptionJoiningGroup(message: String?) {
        // Unexpected errors go to a dialog instead of the inline error text, and the exception
        // message is passed as-is, even when null.
        Utils.showErrorDialog(activity, getString(R.string.joiningGroupFailed), message)
        requireView().findViewById<Button>(R.id.btn_join_group).isEnabled = true
        disappearSpinner()
        joinTeamErrorAnalyticReport("join_team_error_value", "join_team_exception")
    }

    override fun onFailedLoadingDetails(message: String?) {
        // A failed lookup after a successful join is only shown in a dialog and unlocks the
        // button; no analytics event is sent for it.
        Utils.showErrorDialog(activity, getString(R.string.failedFetchingTeamDetails), message)
        requireView().findViewById<Button>(R.id.btn_join_group).isEnabled = true
        disappearSpinner()
    }

    /**
     * Every error event carries challengeName and the last raw teamCode, plus one caller-chosen
     * key and value, such as join_team_error_value set to team_full.
     */
    private fun joinTeamErrorAnalyticReport(paramName: String, paramValue: String) {
        val bundle = Bundle()
        bundle.putString("challenge_name", MainActivity.challengeName)
        bundle.putString("team_code", teamCode)
        bundle.putString(paramName, paramValue)
        AnalyticsHelper.reportAnalytics("challenge_join_team_error", bundle)
    }

    /**
     * The guard skips activating the nav bar when the fragment is detached or has no activity.
     */
    fun enableNavBar() {
        if (activity != null && isAdded) {
            (activity as MainActivity).activateNavBar(true)
        }
    }
}
