package com.galtavik.paction.comingsoon

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.GetStartedAnytimeChallenge
import com.galtavik.paction.GetStartedTrueNorth
import com.galtavik.paction.MainActivity
import com.galtavik.paction.PreChallengeOverlay
import com.galtavik.paction.R
import com.galtavik.paction.SafeClickListener
import com.galtavik.paction.Utils
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.core.entities.PactionCoreCustomer
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.createanytimechallenge.CreateAnytimeChallenge
import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dashboard.vh.HeaderVH
import com.galtavik.paction.dataModel.Challenges
import com.galtavik.paction.dataModel.GroupChallenges
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import com.galtavik.paction.dataModel.Members
import com.galtavik.paction.groups.ChallengeService
import com.galtavik.paction.groups.groupDetails.ChallengeDetailFragment
import com.galtavik.paction.groups.groupDetails.GroupDetailActivity
import com.galtavik.paction.groups.joinGroup.RulesAndRegulations

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.joda.time.LocalDateTime

/**
 * Implements OnChallengeItemClickListener so that TeamChallengesAdapter, which receives this
 * fragment in showPastChallenges, can route taps on past challenges to onItemClick.
 */
class TeamMessagePrechallenge : BaseFragment(), OnChallengeItemClickListener {

    /**
     * Cancelled when the view is destroyed and when opening the challenge detail; onViewCreated
     * starts a new one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Created in onViewCreated. confirmedLeaveGroup uses it, so a leave request that arrives
     * before the view exists would hit an uninitialised lateinit property.
     */
    private lateinit var teamMessagePresenter: TeamMessageContract.Presenter
    /**
     * Filled by showGroupMembers from the group's member list. The adapter there takes it with !!,
     * so the group must carry a non-null member list.
     */
    private var members: List<Members>? = emptyList()
    /**
     * A snapshot of MainActivity.groupObjectGlobal taken in onViewCreated. Every section reads the
     * current challenge from its group_challenges, and a null group leaves most sections in their
     * no-challenge state.
     */
    internal var groupObject: GroupModel? = null
    /**
     * getBoolean returns false when the key is absent, and the safe call makes this null when the
     * fragment has no arguments at all.
     */
    private var fromMainActivity: Boolean? = false
    /**
     * Records the type of the last tapped past challenge; onItemClick sets it whatever the
     * category.
     */
    private var challengeTypeTeamMessage: String? = null
    /**
     * Starts true and is set to false in onViewCreated when no current challenge is found.
     * initSpotsRemainingView and initHeaderView run after that decision and read the final value,
     * so they must stay after it.
     */
    private var challengeActive :Boolean = true
    /**
     * Fixed when the fragment object is created. The current-challenge test in onViewCreated
     * compares against this instant, not against the time the view is built.
     */
    private val currentDate = Date()

    /**
     * A single overlay instance per fragment. onComingSoonLoad shows it under the tag
     * "PreChallenge Overlay", and onDestroyView looks for that same tag to dismiss it.
     */
    val preChallengeOverlay = PreChallengeOverlay()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_team_message_prechallenge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both the nav bar and the bottom navigator are made visible each time the view is built,
        // because other screens in MainActivity can hide them.
        enableNavBar()
        (activity as MainActivity).updateToolbarVisibility(true)
        MainActivity.mBottomNavigatorView?.visibility = View.VISIBLE
        fromMainActivity = arguments?.getBoolean("IS_FROM_MAIN_ACTIVITY")
        // Later changes to the global are not seen by this fragment until a new view is built, as
        // onTimerFinish does.
        groupObject = MainActivity.groupObjectGlobal
        teamMessagePresenter = TeamMessagePresenter(this)
        // This needs a group with a non-null member list; when there is no group, the member list
        // keeps its layout default.
        groupObject?.let { showGroupMembers(it) }
        requireView().findViewById<TextView>(R.id.team_leave_group).setOnClickListener {
            onLeaveGroup()
        }
        requireView().findViewById<TextView>(R.id.ic_learn_more_submit).setOnClickListener{
            onClickOfCurrentChallengeDetails()
        }


        // Hides the "coming soon" heading once the launch day has begun. The local values below
        // share the method's name but do not affect the call.
        challengeStartDate()
        val challengeStartDate = groupObject?.group_challenges?.challenge__launch_at
        var challengeEndDate = groupObject?.group_challenges?.challenge__end_at
        // Splitting on "+" drops a trailing offset. For example, "2021-09-01T12:00:00+00:00"
        // becomes "2021-09-01T12:00:00", which is then read as UTC. SimpleDateFormat.parse also
        // ignores any unparsed trailing text.
        val fromDateParts = challengeStartDate?.split("+")
        val toDateParts = challengeEndDate?.split("+")

        val fromDateSplit = fromDateParts?.get(0)
        val toDateSplit = toDateParts?.get(0)
        // No locale is given, so the device default locale is used; the UTC zone makes the parsed
        // instants match the server timestamps.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

        if (challengeStartDate != null) {
            simpleDateFormat.parse(fromDateSplit!!)
        }
        // Stays null when the group challenge has no end date, and the current-challenge test
        // below then fails.
        val convertedToDate = if (challengeEndDate != null) {
            simpleDateFormat.parse(toDateSplit!!) } else {
            null
        }

        // The screen treats the challenge as current when there is a start date, an end date, and
        // either the end is still ahead or isChallengeFinished is false. Otherwise it falls back to
        // the "create a challenge" state.
        if (!fromDateSplit.isNullOrBlank() && convertedToDate != null && (currentDate < convertedToDate || !isChallengeFinished))  {
            if (fromDateSplit.isNotEmpty() || isChallengeFinished) {
                // Worked case: the end passed an hour ago and isChallengeFinished is still false.
                // The branch is taken, timer computes -3,600,000 ms, and CountDownTimer.start
                // calls onFinish at once for a non-positive duration. onFinish sets the flag and
                // rebuilds the screen, and the new instance then takes the else branch below.
                anytimeChallengeStartDate(fromDateSplit, toDateSplit)
                requireView().findViewById<TextView>(R.id.ic_learn_more_submit)?.visibility =  View.VISIBLE
                requireView().findViewById<TextView>(R.id.ic_learn_more_submit_started_screen).visibility =  View.VISIBLE
                // Assigning paintFlags replaces every other paint flag on the view with underline
                // only.
                requireView().findViewById<TextView>(R.id.ic_learn_more_submit_started_screen).paintFlags = Paint.UNDERLINE_TEXT_FLAG
            }
        }
        else {
            // Read by initHeaderView, initSpotsRemainingView and anytimeChallengeStartDate to
            // choose the no-challenge layouts.
            challengeActive = false
            requireView().findViewById<View>(R.id.countdown_timer).visibility =  View.GONE
            requireView().findViewById<TextView>(R.id.no_upcoming).visibility =  View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_create_challenge).visibility =  View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_create_challenge).setOnClickListener {
                createAnyTimeChallenge()
            }
            requireView().findViewById<TextView>(R.id.ic_learn_more_submit_old).visibility  =  View.VISIBLE
            requireView().findViewById<TextView>(R.id.ic_learn_more_submit_old).paintFlags = Paint.UNDERLINE_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.ic_learn_more_submit)?.visibility =  View.GONE
        }

        // Set outside both branches because anytimeChallengeStartDate can also reveal this button
        // once a challenge has ended, and that path attaches no listener of its own.
        requireView().findViewById<Button>(R.id.btn_create_challenge).setOnClickListener {
            createAnyTimeChallenge()
        }
        val allChallenges = ChallengeService.allChallenges
        // When ChallengeService has no challenge list the result is null, and anytimeGroupObject
        // is cleared. When a list exists, MainActivity.groupAnytimeChallengeObject must be
        // non-null because of the !!.
        var updatedGroupObject = allChallenges?.let {
            attachChallengeDetailsToGroupChallenges(MainActivity.groupAnytimeChallengeObject!!, it)

        }
        // Shared through the companion with later instances. It must be set before
        // showPastChallenges and anytimeChallengeUI read it below, and it is cleared in
        // onSuccessLeaveGroup.
        anytimeGroupObject = updatedGroupObject
        // A group with fewer than two members (a lone creator) gets the pre-challenge overlay. The
        // !! on the size requires a member list whenever a group exists.
        if (groupObject != null && groupObject?.group_members?.size!! < 2) {
            onComingSoonLoad(groupObject!!)
        }
        // Only the text changes here; challengeStartDate may already have hidden this heading.
        requireView().findViewById<TextView>(R.id.coming_banner_heading).text = getString(R.string.coming_soon)
        disappearSpinner()

        if (BadgesUtil.isFrench()) {
            // context!! requires the fragment to be attached, which holds during onViewCreated.
            requireView().findViewById<AppCompatImageView>(R.id.moveLogo).setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, R.drawable.ic_great_fall_challenge_fr)
            )
        }
        else {
            requireView().findViewById<AppCompatImageView>(R.id.moveLogo).setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, R.drawable.ic_great_trail_frame)
            )
        }

        requireView().findViewById<TextView>(R.id.btn_FAQ).setOnClickListener {
            onClickOfFAQ()
        }
        // Past challenges are only built when the anytime group has at least one challenge;
        // otherwise the list keeps its layout default unless anytimeChallengeUI hides it.
        if (MainActivity.groupAnytimeChallengeObject?.group_challenges != null) {
            if (MainActivity.groupAnytimeChallengeObject?.group_challenges?.size!! > 0) {
                showPastChallenges()
            }
        }

        // Must follow the challengeActive decision above, since its lone-member branch changes the
        // create button and the old learn-more link based on that flag.
        initSpotsRemainingView()
        anytimeChallengeUI()

        requireView().findViewById<TextView>(R.id.ic_learn_more_submit_old).setOnClickListener {
            onClickOfLearnMore()
        }

        requireView().findViewById<TextView>(R.id.ic_learn_more_submit_started_screen).setOnClickListener {
            onClickOfLearnMore()
        }
        requireView().findViewById<TextView>(R.id.ic_learn_more_submit).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        initHeaderView()
        // Runs last, so its no_upcoming visibility wins over the earlier settings whenever the
        // group has no challenge.
        initTrueNorthTeaser()

        // Load specific challenge event from push.
        DashBoardFragment.isChallengeDetailPushType?.let {
            if (it == true) {
                // The push flag is cleared before navigating, so rebuilding this view later does
                // not open the challenge detail a second time.
                DashBoardFragment.isChallengeDetailPushType = false
                onClickOfCurrentChallengeDetails()
            }
        }
    }


    /**
     * Tears down what onViewCreated and onComingSoonLoad started, so nothing tied to this view
     * outlives it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops ticks from writing into detached TextViews and stops onFinish from rebuilding the
        // screen after this view is gone.
        countDownTimer?.cancel()
        // Only the first fragment in the manager's list is checked; the overlay is dismissed only
        // when it is that fragment.
        if (fragmentManager?.fragments?.size != 0) {
            val fragment: androidx.fragment.app.Fragment = fragmentManager?.fragments!![0]
            if (fragment.tag == "PreChallenge Overlay") {
                preChallengeOverlay.dismiss()
            }
        }
    }

    /**
     * Picks the top banner. With no current challenge, or a challenge whose status is "complete",
     * it shows the language-specific no-challenge header. For "active" or "not started" it shows
     * the type-specific header. Example: end passed but isChallengeFinished false keeps
     * challengeActive true, the status is "complete", and the no-challenge header appears.
     */
    private fun initHeaderView() {
        val challengeStartDate = groupObject?.group_challenges?.challenge__launch_at
        val challengeEndDate = groupObject?.group_challenges?.challenge__end_at
        val bannerText = getChallengeStatus(challengeStartDate, challengeEndDate)
        if (!challengeActive) {
            // Hiding the text heading lets the image carry the whole banner in the no-challenge
            // state.
            requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment).visibility = View.GONE
            if (isFrench()) {
                requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.no_team_challenge_created_header_fre)
                requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription =  getString(R.string.myChallengesBanner)
            } else {
                requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.no_team_challenge_created_header_eng)
                requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription =  getString(R.string.myChallengesBanner)
            }
        } else {
            val challengeType = groupObject?.group_challenges?.challenge_type
            // A null status, meaning either date is missing, matches no branch and leaves the
            // banner untouched.
            when(bannerText) {
                "active", "not started" -> {
                    requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment).visibility = View.VISIBLE

                    // The branch whose name equals the type is taken. A missing type, or one
                    // matching none of the three names, leaves the banner image as it was.
                    when {
                        (challengeType == "steps") -> {
                            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.team_pre_challenge_steps_header)
                        }
                        (challengeType == "move_minutes") -> {
                            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.team_pre_challenge_move_minutes_header)
                        }
                        (challengeType == "active_minutes") -> {
                            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.team_pre_challenge_active_minutes_header)
                        }
                        else -> {}
                    }
                }
                "complete" -> {
                    requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment).visibility = View.GONE
                    if (isFrench()) {
                        requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.no_team_challenge_created_header_fre)
                    } else {
                        requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.no_team_challenge_created_header_eng)
                    }
                }
            }
        }
    }

    /**
     * The teaser follows the active co-operative challenge from ChallengeService, not this group's
     * challenge. It appears only while that challenge is "not started", and any other status,
     * including null, removes it.
     */
    private fun initTrueNorthTeaser() {
        val startDateString = ChallengeService.activeCoOperativeChallenge?.launch_at
        val endDateString = ChallengeService.activeCoOperativeChallenge?.end_at
        val challengeStatus = getChallengeStatus(startDateString, endDateString)

        if (challengeStatus == "not started") {
            // When the group has no challenge of its own, the teaser takes the empty space. It
            // gets extra padding, and the "no upcoming" text is hidden so the two don't show
            // together.
            if (groupObject?.group_challenges == null) {
                val scale = context?.getResources()?.getDisplayMetrics()?.density
                val view = requireView().findViewById<ImageView>(R.id.trueNorthTeaserImage)
                // Converts dp to px with rounding. At density 2.0, 24 dp gives 48.5, which
                // truncates to 48 px, and 30 dp gives 60 px for the bottom.
                val horizontal = (24 * scale!! + 0.5f).toInt()
                val bottom = (30 * scale + 0.5f).toInt()
                view.setPadding(horizontal, horizontal, horizontal, bottom)
                requireView().findViewById<TextView>(R.id.no_upcoming).visibility = View.GONE
            }
            if (isFrench()) {
                requireView().findViewById<ImageView>(R.id.trueNorthTeaserImage)?.setImageResource(R.drawable.true_north_begin_teaser_fre)
            } else {
                requireView().findViewById<ImageView>(R.id.trueNorthTeaserImage)?.setImageResource(R.drawable.true_north_begin_teaser)
            }

            requireView().findViewById<ImageView>(R.id.trueNorthTeaserImage).setOnClickListener {
                onClickOfTeaser()
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.trueNorthRelativeLayout).visibility = View.GONE
            // With the teaser removed and no group challenge, the "no upcoming" text is shown in
            // its place.
            if (groupObject?.group_challenges == null) {
                requireView().findViewById<TextView>(R.id.no_upcoming).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Switches the banner texts to the "started" state once the launch day has begun.
     */
    private fun challengeStartDate() {
        val groupChallenge = groupObject?.group_challenges
        if (groupChallenge != null) {
            val now = LocalDateTime.now()
            // Keeps only the date part before "T". LocalDateTime.parse of "2021-09-01" is midnight
            // of that day with no zone, so the started texts appear from the start of the launch
            // day on the device clock, not at the launch time. A group challenge must carry a
            // launch date because of the !!.
            val dateTimes = groupObject?.group_challenges?.challenge__launch_at?.split("T")?.toTypedArray()
            val fromTime = LocalDateTime.parse(dateTimes!![0])
            try {
                if (now >= fromTime){
                    requireView().findViewById<TextView>(R.id.coming_banner_heading).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.challenge_started).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.you_will_recieve).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts the on-screen countdown and stores it in countDownTimer so it can be cancelled. The
     * strings must already have any offset removed. When the current instant is not exactly the
     * end, the target is the start while the challenge has not begun and the end afterwards.
     * Example: start 10:00, end 12:00, now 09:00 gives 3,600,000 ms to the start; now 11:00 gives
     * 3,600,000 ms to the end; now 13:00 gives a negative value.
     */
    private fun timer(startDate: String?, endDate: String?, countDays: TextView, countHours: TextView, countMinutes: TextView, teamMessagePrechallenge: TeamMessagePrechallenge) {
        val currentDate = Date()
        var dateDifferenceInMillis: Long? = null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val convertedStartDate = if (startDate != null) {
            simpleDateFormat.parse(startDate) }
            else {
            null
        }
        val convertedEndDate = if (endDate != null) {
            simpleDateFormat.parse(endDate) } else {
            null
        }


        if (convertedStartDate != null) {
            // The end date is required whenever a start date exists because of the !!.
            dateDifferenceInMillis = when (currentDate.time != convertedEndDate!!.time) {
                (currentDate.time < convertedStartDate.time) -> convertedStartDate.time - currentDate.time
                (currentDate.time >= convertedStartDate.time) -> convertedEndDate.time - currentDate.time
                (currentDate.time > convertedEndDate.time) -> convertedEndDate.time - currentDate.time
                else -> currentDate.time - convertedEndDate.time
            }
        }

        if (dateDifferenceInMillis != null) {
            var days: String? = null
            var hours: String? = null
            var minutes: String? = null
            // Ticks once a second. A non-positive duration makes CountDownTimer.start call
            // onFinish right away without ticking.
            countDownTimer = object : CountDownTimer(dateDifferenceInMillis!!, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Splits the remaining time into whole units. Example: 93,784,000 ms (1 day, 2
                    // h, 3 min, 4 s) shows 1, 2 and 3; the leftover seconds are not shown.
                    days = ((millisUntilFinished / (1000 * 60 * 60 * 24)) % 365).toString()
                    hours = (((millisUntilFinished / (1000 * 60 * 60)) % 24) % 365).toString()
                    minutes = (((millisUntilFinished / (1000 * 60)) % 60) % 365).toString()
                    // The remaining time is stored on every tick.
                    dateDifferenceInMillis = millisUntilFinished
                    countDays.text = days
                    countHours.text = hours
                    countMinutes.text = minutes
                }

                override fun onFinish() {
                    // The countdown has run out: the screen is rebuilt for the challenge's next
                    // state. Once the end has passed, the finished flag makes that state the
                    // "create a challenge" one instead of a countdown from zero.
                    isChallengeFinished = true
                    // teamMessagePrechallenge is the fragment that started the timer, so the
                    // rebuild goes through its fragment manager and activity.
                    teamMessagePrechallenge.onTimerFinish()

                }
            }.start()
        }
    }


    /**
     * Called from onViewCreated only when a current challenge was found. It starts the countdown
     * and then labels it by phase. Between start and end the label switches to
     * the_challenge_timer_text_ended. Once the end has passed, the countdown is hidden and the
     * create button shown. Before the start, the layout's default label stays.
     */
    private fun anytimeChallengeStartDate(startDate: String?, endDate: String?) {
        if (challengeActive) {
            timer(startDate, endDate, requireView().findViewById(R.id.countDownInDays), requireView().findViewById(R.id.countDownInHours), requireView().findViewById(R.id.countDownInMinutes), this);

            val currentDate = Date()

            val fromDateParts = startDate?.split("+")
            val toDateParts = endDate?.split("+")

            val fromDateSplit = fromDateParts?.get(0)
            val toDateSplit = toDateParts?.get(0)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            val convertedFromDate = if (startDate != null) {
                simpleDateFormat.parse(fromDateSplit!!) }
                else {
                null
            }
            val convertedToDate = if (endDate != null) {
                simpleDateFormat.parse(toDateSplit!!) } else {
                null
            }

            try {
                // If either date is missing, the !! throws a NullPointerException; the catch below
                // logs it and leaves the views as they were.
                if (currentDate >= convertedFromDate!! && currentDate < convertedToDate!!) {
                    requireView().findViewById<TextView>(R.id.the_challenge_timer_text)
                        .setText(R.string.the_challenge_timer_text_ended)
                } else if (currentDate >= convertedToDate!!) {
                    requireView().findViewById<View>(R.id.countdown_timer).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.no_upcoming).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btn_create_challenge).visibility = View.VISIBLE
                }
            } catch(e: Exception){
                e.printStackTrace()
            }
        } else {
            requireView().findViewById<View>(R.id.countdown_timer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.no_upcoming).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_create_challenge).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_create_challenge).setOnClickListener {
                createAnyTimeChallenge()
            }
        }
    }


    /**
     * Replaces this screen with a fresh instance so the setup in onViewCreated runs again against
     * the current time and isChallengeFinished. The new instance reads
     * MainActivity.groupObjectGlobal directly, so the bundle is not what decides its state.
     */
    internal fun onTimerFinish() {
        val bundle = Bundle()
        bundle.putParcelable("groupObject", MainActivity.groupObjectGlobal)
        val teamPreChallenge = newInstance()
        teamPreChallenge.arguments = bundle
        val fragmentTransaction = fragmentManager?.beginTransaction()
        // Any fragment already registered under this screen's tag is removed, so only the fresh
        // instance remains under it.
        val savedFragment = fragmentManager?.findFragmentByTag(TEAM_MESSAGE_PRECHALLENGE)
        if (savedFragment != null) {
            fragmentTransaction?.remove(savedFragment)
        }
        // The timer can run out while the app is in the background, after its state is saved, when
        // no transaction may be committed.
        if (activity != null && isAdded && !isStateSaved) {
            // When the guard fails, neither the removal nor the replacement happens and the
            // finished countdown stays on screen.
            fragmentTransaction?.commit()
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                teamPreChallenge,
                TEAM_MESSAGE_PRECHALLENGE
            )
        }
    }

    /**
     * Opens the create-challenge screen for this group. Any old create screen under the same tag
     * is removed first, so only one exists.
     */
    private fun createAnyTimeChallenge() {
        // get(0) needs a non-empty invite list; an empty list would throw here.
        Utils.anytimeChallengeCreateButtonAnalyticReport(groupObject?.group_invites?.get(0)?.invite_code)

        val fragmentManager = fragmentManager

        val fragmentTransaction = fragmentManager?.beginTransaction()
        val savedFragment = fragmentManager?.findFragmentByTag(CreateAnytimeChallenge.CREATE_ANYTIME_CHALLENGE)
        if (savedFragment != null)
            fragmentTransaction?.remove(savedFragment)?.commit()

        val bundle = Bundle()
        // The group is handed over so the create screen knows which team the challenge is for.
        bundle.putParcelable("groupObject", groupObject)
        val createAnytimeChallenge = CreateAnytimeChallenge.newInstance()
        createAnytimeChallenge.arguments = bundle

        (activity as MainActivity).mNavigator.replace(createAnytimeChallenge, CreateAnytimeChallenge.CREATE_ANYTIME_CHALLENGE)

    }

    /**
     * Initialize Invite Code and spots remaining view
     */
    private fun initSpotsRemainingView() {

        // getString formats a null group name as the text "null".
        val headingMessageInviteCodeSpotsRemaining = getString(R.string.add_friends, groupObject?.name)
        // Invite code in bold
        val boldInviteCode = "<b> " + groupObject?.group_invites?.get(0)?.invite_code + "</b>"

        val spotsRemainingView = requireView().findViewById<LinearLayout>(R.id.LL_outer_spots_remaining_fragment)

        // A full team (for example, max 8 with 8 members) gets the orange styling, loses the share
        // buttons and returns early. That early return skips the share listeners and the invite
        // message at the end, so the "no spots" text set here remains.
        groupObject?.max_group_size?.let {
            if (it <= groupObject?.group_members?.size!!) {

                requireView().findViewById<TextView>(R.id.tv_message_to_invite_or_alert_if_team_is_full).text = getString(R.string.messageWhenNoGroupSpots, groupObject?.group_invites?.get(0)?.invite_code)

                // Update spots remaining text
                val spotRemaining = requireView().findViewById<TextView>(R.id.tv_spots_remaining)
                spotRemaining.text = getString(R.string.teamFull)

                // Change the setting of spots remaining in top
                val spotRemainingTop = requireView().findViewById<RelativeLayout>(R.id.RL_member_spot_remaining_top)
                spotRemainingTop.setBackgroundResource(R.drawable.round_corners_with_orange_background)

                val spotRemainingBottom = requireView().findViewById<LinearLayout>(R.id.LL_outer_spots_remaining_fragment)
                spotRemainingBottom.setBackgroundResource(R.drawable.round_orange_corners)

                requireView().findViewById<ImageButton>(R.id.btn_share_group_details).visibility = View.GONE

                requireView().findViewById<ImageButton>(R.id.btn_plus).visibility = View.GONE

                return
            }
        }

        // Set on click listener to Linear Layout
        spotsRemainingView.setOnClickListener(object : SafeClickListener() {
            override fun performClick(v: View) {
                shareInviteCode()
            }
        })

        requireView().findViewById<ImageButton>(R.id.btn_share_group_details).setOnClickListener(object : SafeClickListener() {
            override fun performClick(v: View) {
                shareInviteCode()
            }
        })

        requireView().findViewById<ImageButton>(R.id.btn_plus).setOnClickListener(object : SafeClickListener() {
            override fun performClick(v: View) {
                shareInviteCode()
            }
        })

        // Check the group is full and spots remaining should print
        val spotRemaining = groupObject?.run {
            // Remaining spots are the maximum minus current members, or null when either value is
            // missing.
            if (group_members == null || max_group_size == null) null else max_group_size!! - group_members!!.size
        }

        var spotSevenInSpotsRemaining = false

        // Update spots remaining text
        groupObject?.max_group_size?.let {
            // Matches only a team with exactly one member. For example, max 8 with 1 member gives
            // 7 remaining, which equals 8 - 1, and the red styling with the
            // tv_spots_remaining_seven view is used.
            if (spotRemaining != null && spotRemaining == it - 1) {
                spotSevenInSpotsRemaining = true
                requireView().findViewById<TextView>(R.id.tv_spots_remaining).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.tv_spots_remaining_seven).visibility = View.VISIBLE

                // Change the setting of spots remaining in top
                val spotRemainingTop = requireView().findViewById<RelativeLayout>(R.id.RL_member_spot_remaining_top)
                spotRemainingTop.setBackgroundResource(R.drawable.round_corners_with_red_background)

                val spotRemainingBottom = requireView().findViewById<LinearLayout>(R.id.LL_outer_spots_remaining_fragment)
                spotRemainingBottom.setBackgroundResource(R.drawable.round_red_corners)

                requireView().findViewById<TextView>(R.id.tv_spots_remaining_seven).text = getString(R.string.spots_remaining_seven, spotRemaining)
                // For a lone member with no current challenge, the create button is hidden again
                // even though onViewCreated showed it; the old learn-more link stays visible.
                if (!challengeActive) {
                    requireView().findViewById<View>(R.id.countdown_timer).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.no_upcoming).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btn_create_challenge).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.ic_learn_more_submit_old).visibility  =  View.VISIBLE
                }
            }
        }
        // All other non-full teams get the green styling with the count in tv_spots_remaining. A
        // null count is formatted as the text "null".
        if (!spotSevenInSpotsRemaining) {
            requireView().findViewById<TextView>(R.id.tv_spots_remaining_seven).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tv_spots_remaining).visibility = View.VISIBLE

            // Change the setting of spots remaining in top
            val spotRemainingTop = requireView().findViewById<RelativeLayout>(R.id.RL_member_spot_remaining_top)
            spotRemainingTop.setBackgroundResource(R.drawable.round_corners_with_green_background)

            // Update spots remaining text "X"
            val spotsRemainingText = requireView().findViewById(R.id.tv_spots_remaining) as TextView
            spotsRemainingText.text = getString(R.string.groupMemberSpotsRemaining, spotRemaining)
        }

        // Set invite Code
        val inviteCodeView = requireView().findViewById<TextView>(R.id.tv_message_to_invite_or_alert_if_team_is_full)
        // The bold tag wraps the invite code, so Html.fromHtml renders only the code in bold after
        // the heading text.
        inviteCodeView.text = Html.fromHtml(headingMessageInviteCodeSpotsRemaining + boldInviteCode )
    }

    /**
     * Sends the learn-more analytics with the current status and type, then opens the get-started
     * page.
     */
    private fun onClickOfLearnMore() {
        val challengeStartDate = groupObject?.group_challenges?.challenge__launch_at
        val challengeEndDate = groupObject?.group_challenges?.challenge__end_at
        val challengeStatus = getChallengeStatus(challengeStartDate, challengeEndDate)
        val inviteCode = groupObject?.group_invites?.get(0)?.invite_code

        Utils.anytimeChallengeLearnMoreAnalyticReport(inviteCode, "anytime", challengeStatus, groupObject?.group_challenges?.challenge_type)

        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction()
        val savedFragment = fragmentManager?.findFragmentByTag(GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
        if (savedFragment != null)
            fragmentTransaction?.remove(savedFragment)
        if (fragmentTransaction != null) {
            fragmentTransaction.remove(this)
        }
        val getStartedAnytimeChallenge = GetStartedAnytimeChallenge()
        val getStartedAnytimeChallengeBundle = Bundle()
        // These flags mark the page as opened from this screen with a back button, the opposite of
        // the values onSuccessLeaveGroup passes.
        getStartedAnytimeChallengeBundle.putBoolean("IS_FROM_MAIN_ACTIVITY", false)
        getStartedAnytimeChallengeBundle.putBoolean("IS_BACK_BUTTON_NEEDED", true)
        getStartedAnytimeChallenge.arguments = getStartedAnytimeChallengeBundle

        disappearSpinner()

        // Navigation is skipped when the fragment is detached, since the cast to MainActivity
        // needs a live activity.
        if (activity != null && isAdded) {
            (activity as MainActivity).mNavigator.replace(getStartedAnytimeChallenge, GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
        }
    }

    /**
     * Opens the teaser's get-started page after reporting the tap with the first invite code.
     */
    private fun onClickOfTeaser() {
        Utils.anytimeChallengeLearnMoreAnalyticReportForTrueNorth(groupObject?.group_invites?.get(0)?.invite_code , "True_North")

        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction()
        val savedFragment = fragmentManager?.findFragmentByTag(GetStartedTrueNorth.GET_STARTED_TRUE_NORTH)

        if (savedFragment != null) {
            fragmentTransaction?.remove(savedFragment)
        }
        if (fragmentTransaction != null) {
            fragmentTransaction.remove(this)
        }
        val getStartedTrueNorth = GetStartedTrueNorth()
        val getStartedTrueNorthBundle = Bundle()
        getStartedTrueNorthBundle.putBoolean("IS_FROM_MAIN_ACTIVITY", false)
        getStartedTrueNorthBundle.putBoolean("IS_BACK_BUTTON_NEEDED", true)
        getStartedTrueNorth.arguments = getStartedTrueNorthBundle

        disappearSpinner()
        if (activity != null && isAdded) {
            (activity as MainActivity).mNavigator.replace(getStartedTrueNorth, GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
        }
    }

    private fun onClickOfRulesAndRegulations() {
        Utils.challengeRulesAndRegulationsAnalyticReport()
        val fragmentManager = fragmentManager
        val rulesAndRegulation = RulesAndRegulations()

        if (fragmentManager != null) {
            rulesAndRegulation.show(fragmentManager, "rules_and_regulations")
        }
    }

    /**
     * Opens the current challenge as active; does nothing when there is no group.
     */
    private fun onClickOfCurrentChallengeDetails() {
        groupObject?.let { navigationToChallengeDetail(it, true) }
    }

    /**
     * Shows the overlay with the group in its arguments, under the tag that onDestroyView checks
     * when dismissing it.
     */
    private fun onComingSoonLoad(groupObject: GroupModel) {
        this.groupObject = groupObject
        val bundle = Bundle()
        bundle.putParcelable("groupObject", groupObject)
        val fragmentManager = fragmentManager
        preChallengeOverlay.arguments = bundle
        if (fragmentManager != null) {
            preChallengeOverlay.show(fragmentManager, "PreChallenge Overlay")
        }
    }

    /**
     * Binds the member list with a vertical layout manager. The adapter takes the members with !!,
     * so the list must be non-null.
     */
    private fun showGroupMembers(groupObject: GroupModel) {
        this.groupObject = groupObject
        members = groupObject.group_members
        val recyclerView = requireView().findViewById(R.id.team_members_list) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = TeamMessageAdapter(members!!)
    }

    /**
     * Lists the anytime group's challenges, newest end first. When the group has a current
     * challenge, only challenges whose end is already past are kept; otherwise every challenge is
     * listed.
     */
    private fun showPastChallenges() {
        val groupObjectPast = anytimeGroupObject
        var groupChallengesPast: List<GroupChallenges>? = groupObjectPast?.group_challenges

        // Get current date using Date class
        val currentDate = Date()

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        if (!groupChallengesPast.isNullOrEmpty()) {
            if (groupObject?.group_challenges != null) {
                groupChallengesPast = groupChallengesPast?.filter {
                    // compareTo > 0 means now is strictly after the end, so a challenge ending
                    // exactly now is not yet counted as past.
                    currentDate.compareTo(simpleDateFormat.parse(it.challenge__end_at)) > 0
                }
            }
        }

        // With nothing to list, the recycler and divider are hidden and the "participate" prompt
        // is shown instead.
        if (groupChallengesPast?.size == 0) {
            requireView().findViewById<RecyclerView>(R.id.past_challenges_list).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.participate).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.item_badge_line_team).visibility = View.GONE
        }

        // Sorting compares the raw strings. This orders by time because they share one zero-padded
        // format, so "2021-10-01T..." comes before "2021-09-30T...".
        val sortedChallenges = groupChallengesPast?.sortedByDescending { it.challenge__end_at }

        val recyclerView = requireView().findViewById(R.id.past_challenges_list) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // A null list leaves the recycler with no adapter.
        recyclerView.adapter = sortedChallenges?.let { TeamChallengesAdapter(it, this) }
    }

    /**
     * A co-operative challenge opens the group detail page. A competitive challenge opens the
     * challenge detail, with the tapped item in place of the group's current challenge and flagged
     * as not active. Any other category only records its type.
     */
    override fun onItemClick(item: GroupChallenges, position: Int) {
        if (item.challenge_category == "co-operative") {
            navigationToGroupDetail()
        } else if (item.challenge_category == "competitive") {
            groupObject?.let { group ->
                navigationToChallengeDetail(
                    GroupModel(
                        group.id,
                        group.name,
                        item,
                        group.group_members,
                        group.group_invites,
                        group.max_group_size
                    ), false
                )
            }
        }
        challengeTypeTeamMessage = item.challenge_type
    }

    /**
     * Sets the team name and the challenge description. The type from CreateAnytimeChallenge is
     * applied first and then overridden by the group challenge's own type, so when both are among
     * the three known types, the group's type wins.
     */
    private fun anytimeChallengeUI() {
        val teamName = requireView().findViewById<TextView>(R.id.team_member)
        teamName.text = getString(R.string.team_member, groupObject?.name)

        val challengeStartDate = groupObject?.group_challenges?.challenge__launch_at
        val challengeEndDate = groupObject?.group_challenges?.challenge__end_at
        val challengeStatus = getChallengeStatus(challengeStartDate, challengeEndDate)

        when {
            (CreateAnytimeChallenge.challengeType == "steps") -> {
                requireView().findViewById<TextView>(R.id.challengeText).text = getString(R.string.challengeStepsMinutesText)
            }
            (CreateAnytimeChallenge.challengeType == "move_minutes") -> {
                requireView().findViewById<TextView>(R.id.challengeText).text = getString(R.string.challengeMoveMinutesText)
            }
            (CreateAnytimeChallenge.challengeType == "active_minutes") -> {
                requireView().findViewById<TextView>(R.id.challengeText).text = getString(R.string.challengeActiveMinutesText)
            }
            else -> {}
        }

        when {
            (groupObject?.group_challenges?.challenge_type == "steps") -> {
                requireView().findViewById<TextView>(R.id.challengeText).text = getString(R.string.challengeStepsMinutesText)
            }
            (groupObject?.group_challenges?.challenge_type == "move_minutes") -> {
                requireView().findViewById<TextView>(R.id.challengeText).text = getString(R.string.challengeMoveMinutesText)
            }
            (groupObject?.group_challenges?.challenge_type == "active_minutes") -> {
                requireView().findViewById<TextView>(R.id.challengeText).text = getString(R.string.challengeActiveMinutesText)
            }
            else -> {}
        }

        // Only an active challenge relabels the learn-more link; other statuses keep the layout
        // text.
        if (challengeStatus == "active")  {
            requireView().findViewById<TextView>(R.id.ic_learn_more_submit).text = getString(R.string.learnMoreDetailsChallengeStarted)
        }
        // An anytime group with an empty challenge list gets the same empty-list layout as
        // showPastChallenges.
        if (anytimeGroupObject != null ) {
            anytimeGroupObject?.group_challenges?.let {
                if (it.size == 0) {
                    requireView().findViewById<RecyclerView>(R.id.past_challenges_list).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.participate).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.item_badge_line_team).visibility =
                        View.GONE
                }

            }
        }
    }

    /**
     * Opens the group detail page with the model built from anytimeGroupObject, or with a null
     * model when that object is missing. Any old detail page under the same tag is removed first.
     */
    private fun navigationToGroupDetail() {
        var model: GroupModel? = null
        anytimeGroupObject?.let{
            model = ChallengeService.getGBMChallengeFromGroupObject(it)
        }

        val groupDetailsBundle = Bundle()
        groupDetailsBundle.putParcelable("groupObject", model)
        val groupDetailsPage = GroupDetailActivity()
        groupDetailsPage.arguments = groupDetailsBundle

        val fragmentManager = fragmentManager
        val transaction = fragmentManager?.beginTransaction()
        val fragment = fragmentManager?.findFragmentByTag(GroupDetailActivity.GROUP_DETAIL_ACTIVITY)
        if (fragment != null && transaction != null) {
            transaction.remove(fragment).commit()
        }

        (activity as MainActivity).mNavigator.replace(
            groupDetailsPage,
            GroupDetailActivity.GROUP_DETAIL_ACTIVITY
        )
    }

    /**
     * Opens the challenge detail for the given group. isChallengeActive tells the detail page
     * whether it shows the running challenge or a past one.
     */
    private fun navigationToChallengeDetail(groupModel: GroupModel, isChallengeActive: Boolean) {
        // The countdown is cancelled first so that onFinish cannot rebuild this screen after the
        // user has moved to the detail page.
        countDownTimer?.cancel()
        val challengeDetailBundle = Bundle()
        challengeDetailBundle.putParcelable("groupObject", groupModel)
        challengeDetailBundle.putBoolean("isChallengeActive", isChallengeActive)

        val challengeDetailPage = ChallengeDetailFragment()
        challengeDetailPage.arguments = challengeDetailBundle

        val fragmentManager = fragmentManager
        val transaction = fragmentManager?.beginTransaction()
        val fragment = fragmentManager?.findFragmentByTag(ChallengeDetailFragment.CHALLENGE_DETAIL_ACTIVITY)

        if (fragment != null && transaction != null) {
            // Removes an old detail page under the same tag so that only the new one exists.
            transaction.remove(fragment).commit()
        }

        (activity as MainActivity).mNavigator.replace(
            challengeDetailPage,
            ChallengeDetailFragment.CHALLENGE_DETAIL_ACTIVITY
        )
    }

    /**
     * The positive listener is attached after show because getButton only returns the buttons once
     * the dialog has been shown. The negative button, with no listener, just dismisses the dialog.
     */
    fun showDialogFun() {
        val alertDialog = AlertDialog.Builder(context!!)
        alertDialog.setTitle(R.string.areYouSure)
        alertDialog.setNegativeButton(R.string.cancelLeave, null)
        alertDialog.setPositiveButton(R.string.leaveGroup, null)

        val alertDialogCreate = alertDialog.create()
        alertDialogCreate.show()

        val positiveButton: Button = alertDialogCreate.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isAllCaps = false
        val negativeButton: Button = alertDialogCreate.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.isAllCaps = false

        // Confirming starts the customer lookup that leads to confirmedLeaveGroup, and the dialog
        // closes right away.
        positiveButton.setOnClickListener {
            getPactionCoreCustomer()
            alertDialogCreate.dismiss()
        }
    }

    /**
     * Continues the leave flow with a customer that was fetched, matching the cached branch of
     * getPactionCoreCustomer.
     */
    fun onPactionCoreCustomerLoaded(pactionCoreCustomer : PactionCoreCustomer) {
        confirmedLeaveGroup(pactionCoreCustomer)
    }

    /**
     * Uses the cached core customer when UserService holds one; otherwise it starts a fetch for
     * the current user and hands over this fragment so the result can come back to it.
     */
    fun getPactionCoreCustomer() {
        val userService : UserService = UserService.getInstance()
        val user : User = userService.user

        if(userService.pactionCoreCustomer == null) {
            userService.getPactionCoreCustomer(user.id, null, null, this, null, null, null)

        } else {
            confirmedLeaveGroup(userService.pactionCoreCustomer)
        }
    }

    /**
     * Shown when the customer fetch fails, with the message as the detail.
     */
    fun onFailedFetchPactionCustomer(message: String?) {
        Utils.showErrorDialog(activity, getString(R.string.failedFetchCustomer), message)
    }

    /**
     * Finds this user's member id by matching the member's customer_id to the customer's _uid. If
     * several members match, the last one wins. If none match, memberId stays empty and is still
     * passed to the presenter. The spinner stays up until a success or failure handler hides it.
     */
    private fun confirmedLeaveGroup(pactionCoreCustomer: PactionCoreCustomer) {
        showSpinner()

        Utils.anytimeLeaveTeamAnalyticReport(groupObject?.group_invites?.get(0)?.invite_code)

        var memberId  = ""
        // The !! requires a group with a member list.
        for (member : Members in groupObject?.group_members!!.iterator()) {
            if (member.customer_id == pactionCoreCustomer._uid) {
                memberId = member.id
            }
        }
        teamMessagePresenter.onLeaveGroup(memberId)
    }

    fun onLeaveGroup() {
        showDialogFun()
    }

    private fun shareInviteCode() {
        Utils.shareCodeAnalyticReport(groupObject?.group_invites?.get(0)?.invite_code)
        Utils.shareText(context, getString(R.string.appShareText, groupObject?.group_invites?.get(0)?.invite_code))
    }

    /**
     * Clears every shared global tied to the team so other screens stop showing the old group. It
     * then replaces this screen with the get-started page as a root page, marked as opened from
     * the main activity with no back button, and re-enables the nav bar.
     */
    fun onSuccessLeaveGroup() {
        MainActivity.groupObjectGlobal = null
        MainActivity.upNextMilestoneGlobal = null
        MainActivity.currentMilestoneGlobal = null
        MainActivity.isBonusTreksAchieved = false
        MainActivity.isMilestoneAchievedGlobal = false
        HeaderVH.isGroupInLastBonusTrek = false
        MainActivity.groupAnytimeChallengeObject = null
        MainActivity.allChallenges = null
        anytimeGroupObject = null

        val fragmentManager = fragmentManager

        val fragmentTransaction = fragmentManager?.beginTransaction()
        val savedFragment = fragmentManager?.findFragmentByTag(GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
        if (savedFragment != null)
            fragmentTransaction?.remove(savedFragment)
        if (fragmentTransaction != null) {
            // This removal is committed before the navigator call, so the left group's screen is
            // gone before the new page is shown.
            fragmentTransaction.remove(this).commit()
        }
        val getStartedAnytimeChallenge = GetStartedAnytimeChallenge()
        val getStartedAnytimeChallengeBundle = Bundle()
        getStartedAnytimeChallengeBundle.putBoolean("IS_FROM_MAIN_ACTIVITY", true)
        getStartedAnytimeChallengeBundle.putBoolean("IS_BACK_BUTTON_NEEDED", false)
        getStartedAnytimeChallenge.arguments = getStartedAnytimeChallengeBundle

        disappearSpinner()

        if (activity != null && isAdded) {
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(getStartedAnytimeChallenge, GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
        }
        enableNavBar()
    }

    /**
     * Guarded so calls from a detached fragment do nothing instead of failing the cast to
     * MainActivity.
     */
    fun enableNavBar() {
        if (activity != null && isAdded) {
            (activity as MainActivity).activateNavBar(true)
        }
    }

    /**
     * Hides the spinner that confirmedLeaveGroup showed, then reports the error only while the
     * fragment is still attached.
     */
    fun onFailureOfLeavingGroup(message: String?) {
        disappearSpinner()
        if (activity != null && isAdded) {
            Utils.showErrorDialog(activity, getString(R.string.failedLeavingGroup), message)
        }
    }

    /**
     * Reports the FAQ tap and opens the FAQ address from resources in an external app. The catch
     * keeps a failure, such as no app handling the link, from crashing the screen.
     */
    private fun onClickOfFAQ() {
        try {
            if (activity != null && isAdded) {
                val challengeStartDate = groupObject?.group_challenges?.challenge__launch_at
                val challengeEndDate = groupObject?.group_challenges?.challenge__end_at
                val challengeStatus = getChallengeStatus(challengeStartDate, challengeEndDate)
                Utils.anytimeChallengeFaqAnalyticReport(
                    groupObject?.group_invites?.get(0)?.invite_code,
                    "anytime",
                    challengeStatus,
                    groupObject?.group_challenges?.challenge_type
                )
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(resources.getString(R.string.challenge_FAQ))
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("Exception", e.toString())
        }
    }

    companion object {
        /**
         * The fully qualified class name serves as the fragment tag for replacing this screen.
         */
        val TEAM_MESSAGE_PRECHALLENGE = TeamMessagePrechallenge::class.java.name

        var challengeIdTeamPreChallenge: String? = ""
        /**
         * Static, so it outlives any single fragment; onViewCreated sets it and
         * onSuccessLeaveGroup clears it.
         */
        var anytimeGroupObject: GroupModelWithChallengeArray? = null
        var allowRefresh = false
        /**
         * Static and shared by every instance; this class only ever sets it to true, from the
         * timer's onFinish.
         */
        var isChallengeFinished :Boolean = false

        /**
         * Arguments start as an empty bundle so callers can add to them.
         */
        fun newInstance(): TeamMessagePrechallenge {
            val teamPrechallenge = TeamMessagePrechallenge()
            teamPrechallenge.arguments = Bundle()
            return teamPrechallenge
        }

        /**
         * Formats the date part of a timestamp for display and returns an empty string for null or
         * empty input. Example "2021-09-01T10:00:00": the day is 1 and the suffix "st". In English
         * with an ordinal and a year this gives "September 1st, 2021.", or "September 1st."
         * without the year. In French with an ordinal it gives "1er septembre!". Without an
         * ordinal it uses "MMM d yyyy", "MMMM d!" or "d MMMM!", depending on language and the year
         * flag.
         */
        fun formatDate(dateStringOld: String?, isOrdinalRequired: Boolean, isYearRequired: Boolean = true): String {
            if (TextUtils.isEmpty(dateStringOld))
                return ""
            val datePickerDate = dateStringOld?.split("T")
            val dateString = datePickerDate?.get(0)

            // Day of month is the last part of the date
            var dateStringNew = dateString?.split("-")
            var datePickerDay = dateStringNew?.get(dateStringNew.size - 1)
            // The day must be numeric; toInt throws on anything else.
            val date = datePickerDay!!.toInt()
            // Days 11 to 13 always take "th", so 12 gives "12th", while 22 gives "22nd" from its
            // last digit.
            val suffix: String = if (11 <= date % 100 && 13 >= date % 100) {
                "th"
            } else {
                when (datePickerDay.toInt() % 10) {
                    1 -> "st"
                    2 -> "nd"
                    3 -> "rd"
                    else -> "th"
                }
            }
            var datePickerFormat = if (datePickerDay.toInt() % 10 == 1 && isOrdinalRequired)  "d'er' MMMM!" else "d MMMM!"

            val SUFFIX_FORMAT = "MMMM d'" + suffix
            val advancedDatePickerFormat = "$SUFFIX_FORMAT', yyyy."
            val advancedDatePickerFormatWithoutYear = "$SUFFIX_FORMAT'."

            if (isOrdinalRequired) {
                datePickerFormat = if (isFrench()){
                    datePickerFormat
                } else {
                    if (isYearRequired)  advancedDatePickerFormat else advancedDatePickerFormatWithoutYear
                }
            } else {
                datePickerFormat = if (isFrench() && !isYearRequired) {
                    "MMM d yyyy"
                } else if (!isFrench()) {
                    if (isYearRequired)  "MMMM d!"   else "MMM d yyyy"
                } else  datePickerFormat
            }
            // Both parse and format use the device's default zone, so the printed day is the same
            // as the day in the input string.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val date1 = simpleDateFormat.parse(dateStringOld)
            simpleDateFormat.applyPattern(datePickerFormat)
            simpleDateFormat.timeZone = TimeZone.getDefault()
            return simpleDateFormat.format(date1) ?: ""
        }

        /**
         * Matches any French locale, such as fr-CA or fr-FR, because only the language code is
         * compared.
         */
        fun isFrench(): Boolean {
            val locale = Locale.getDefault()
            return "fr" == locale.language
        }

        /**
         * Whole days between two UTC timestamps. TimeUnit.convert truncates, so from
         * "2021-09-01T00:00:00" to "2021-09-03T12:00:00" (2.5 days) it returns 2. Both dates are
         * required because of the !!.
         */
        fun countDays(startDate: String?, endDate: String?): Long? {
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            df.setTimeZone(TimeZone.getTimeZone("UTC"))
            val startingDate = if (startDate != null) {
                df.parse(startDate) } else {
                null
            }
            val endingDate = if (endDate!= null) {
                df.parse(endDate) } else {
                null
            }
            // Calculate difference in milliseconds
            val diffInMs: Long = endingDate!!.time - startingDate!!.time

            // Convert milliseconds to days
            return TimeUnit.DAYS.convert(diffInMs, TimeUnit.MILLISECONDS)
        }

        /**
         * Method to add challenge details to GroupChallengeModel
         */
        fun attachChallengeDetailsToGroupChallenges(
            groupModelWithChallengeArray: GroupModelWithChallengeArray,
            allChallenges: List<Challenges>
        ): GroupModelWithChallengeArray {

            // Changes the given object in place and returns that same object. For each group
            // challenge, every entry in allChallenges with the same id copies its copy and images
            // over, so with duplicates the last match wins. The challenge list must be non-null.
            groupModelWithChallengeArray.group_challenges!!.forEach {
                for (challenges in allChallenges) {
                    if (it.challenge_id == challenges.id) {
                        it.copy = challenges.copy
                        it.images = challenges.images
                    }
                }
            }
            return groupModelWithChallengeArray
        }

        /**
         * Returns null when either date is missing. Otherwise the start counts as inclusive and
         * the end as exclusive: at exactly the end instant the status is "complete".
         */
        fun getChallengeStatus(challengeStartDate: String?, challengeEndDate: String?): String? {
            val currentDate = Date()

            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val convertedStartDate = if (challengeStartDate != null) {
                simpleDateFormat.parse(challengeStartDate) }
            else {
                null
            }
            val convertedEndDate = if (challengeEndDate != null) {
                simpleDateFormat.parse(challengeEndDate) } else {
                null
            }

            return if (convertedStartDate == null || convertedEndDate == null) {
                null
            } else {
                when {
                    currentDate.time < convertedStartDate.time -> "not started"
                    currentDate.time >= convertedStartDate.time && currentDate.time < convertedEndDate.time -> "active"
                    else -> "complete"
                }
            }
        }
    }
}
