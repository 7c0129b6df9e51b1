/*
 * Shows one team challenge: a banner and leaderboard label chosen by challenge type, the date
 * range, the creator, a countdown, a ranked member list and the current user's rank, plus a flow
 * to cancel the challenge. onViewCreated reads the group and the active flag from the arguments.
 * initView then runs a fixed sequence: leaderboard entries are merged into the members, ranks are
 * assigned, and only after that are the list adapter, the medal-dependent margin and the user-rank
 * text filled. When the countdown finishes, onChallengeTimerFinish rebuilds this screen so the
 * active flag is recomputed from the dates. Cancelling goes from a confirm dialog to the
 * presenter, which answers through onSuccessCancelChallenge or onFailureOfCancelChallenge.
 */
package com.galtavik.paction.groups.groupDetails

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.GetStartedAnytimeChallenge
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dataModel.GroupChallenges
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.Members
import com.galtavik.paction.dataModel.MobileAppLogger
import com.galtavik.paction.groups.ChallengeDetails.ChallengeDetailsContract
import com.galtavik.paction.groups.ChallengeDetails.ChallengeDetailsPresenter
import com.galtavik.paction.groups.ChallengeDetails.LeaderBoardAdapter

import org.joda.time.DateTime

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Acts as the View side of ChallengeDetailsContract. The presenter built in onViewCreated receives
 * this instance and reports cancel results back through the two override callbacks.
 */
class ChallengeDetailFragment : BaseFragment(), ChallengeDetailsContract.View {
    /**
     * Assigned in onViewCreated before initListeners runs, so a cancel click always finds it
     * initialized.
     */
    private lateinit var challengeDetailPresenter: ChallengeDetailsContract.Presenter
    internal var groupObject: GroupModel? = null
    var userId = 0
    /**
     * Filled by assignUserId and compared with each member's customer_id, both to find the user's
     * rank and inside the list adapter.
     */
    var customerId = ""
    var isChallengeStarted = false
    /**
     * Set by assignRankingToMembers, which runs before the adapter and initCounterTimerView read
     * it.
     */
    var isMedalAssigned = false
    /**
     * Built and sorted by score in attachLeaderBoardDataToMembers; it stays empty when the shared
     * active flag is null.
     */
    private var members: List<Members> = listOf()
    var isChallengeCompleted = false
    /**
     * Becomes true only in the countdown's onFinish, which sets it just before calling
     * onChallengeTimerFinish, where it is read.
     */
    private var isChallengeFinishedChallengeDetails = false
    /**
     * Created by challengeTimer and cancelled in onDestroyView, so a countdown does not keep
     * ticking into views that are gone.
     */
    private var timerObject: CountDownTimer? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_challenge_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DashBoardFragment.isChallengeDetailPushType = false

        groupObject = arguments?.getParcelable("groupObject")

        // A null arguments bundle throws here. A bundle without the key gives false from
        // getBoolean. The value lands in the companion flag, so it also changes what every other
        // instance sees.
        isChallengeActive = this.getArguments()?.getBoolean("isChallengeActive") ?: throw NullPointerException()
        challengeDetailPresenter = ChallengeDetailsPresenter(this)
        MainActivity.isChallengePageOpened = true
        // Both setup calls run here rather than in onCreateView, because view and requireView only
        // return the root once onCreateView has returned.
        initListeners()
        initView()
        disappearSpinner()

        requireView().findViewById<TextView>(R.id.ic_learn_more_submit_challenge).visibility =
                View.GONE
    }

    override fun onStart() {
        super.onStart()
        DashBoardFragment.isChallengeDetailPushType = false
    }

    /** The countdown goes with the view; onViewCreated starts a new one when the view comes back. */
    override fun onDestroyView() {
        timerObject?.cancel()
        super.onDestroyView()
    }

    /**
     * Safe calls on view mean a missing id just leaves that link without a listener.
     */
    private fun initListeners() {
        view?.findViewById<TextView>(R.id.tv_underlined_learn_more)
                ?.setOnClickListener { onClickOfLearnMore() }

        view?.findViewById<TextView>(R.id.tv_cancel_challenge_in_challenge_detail)?.setOnClickListener { onClickOfCancelChallenge() }
    }

    private fun onClickOfCancelChallenge() {
        showDialogForCancelChallenge()

    }

    /**
     * Sends the learn-more analytics event using a status derived from the launch and end texts.
     * It then drops any earlier instance under the get-started tag and opens a fresh one through
     * the activity's navigator, passing the three flags shown.
     */
    private fun onClickOfLearnMore() {
        val challengeStatus = TeamMessagePrechallenge.getChallengeStatus(groupObject?.group_challenges?.challenge__launch_at,
                groupObject?.group_challenges?.challenge__end_at)
        val inviteCode = groupObject?.group_invites?.get(0)?.invite_code
        val challengeType = groupObject?.group_challenges?.challenge_type
        inviteCode.let {
            Utils.anytimeChallengeLearnMoreAnalyticReport(inviteCode, "anytime", challengeStatus, challengeType)
        }

        val manager = fragmentManager
        // The removal is committed in its own transaction, separate from the navigator's replace
        // that follows.
        val transactionManager: FragmentTransaction? = manager?.beginTransaction()
        val prevFragment: Fragment? = manager?.findFragmentByTag(GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
        if (prevFragment != null) {
            transactionManager?.remove(prevFragment)?.commit()
        }

        val bundle = Bundle()
        bundle.putBoolean("IS_FROM_MAIN_ACTIVITY", false)
        bundle.putBoolean("IS_FROM_CHALLENGE_DETAIL", true)
        bundle.putBoolean("IS_BACK_BUTTON_NEEDED", true)

        val getStartedAnytimeChallenge = GetStartedAnytimeChallenge.newInstance()
        getStartedAnytimeChallenge.arguments = bundle
        (activity as MainActivity).mNavigator.replace(getStartedAnytimeChallenge, GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
    }

    /**
     * Order matters: members must be merged before ranking; ranking sets ranks and isMedalAssigned
     * before the list, the countdown margin and the user rank read them; customerId must be known
     * before the list and the rank lookup.
     */
    private fun initView() {
        assignUserId()
        assignChallengeStarted()
        attachLeaderBoardDataToMembers()
        assignRankingToMembers()
        initMembersRecyclerView()
        initTeamName()
        initCreatedBy()
        initCounterTimerView()
        initUserRanking()
        initChallengeType()
        initChallengeDate()
    }

    /**
     * Compares the launch text with the current time as plain strings, so the result follows
     * character order of the two ISO texts. The flag is set when the launch text sorts after now
     * and is never cleared here.
     */
    private fun assignChallengeStarted() {
        val startDate = groupObject?.group_challenges?.challenge__launch_at
        startDate?.let {
            if (startDate > DateTime.now().toString()) {
                isChallengeStarted = true
            }
        }

    }

    /**
     * Turns an ISO timestamp into a short label. Outside French it gives month abbreviation, day
     * and ordinal suffix; in French it gives day then month, with no suffix.
     */
    private fun formatChallengeDate(date: String): String {
        // Parse the date string
        val parsedDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(date)

        val calendar = Calendar.getInstance()
        calendar.time = parsedDate
        // This formatter uses the default locale, so the abbreviation follows the device language
        // and may end in a period.
        val month = SimpleDateFormat("MMM").format(calendar.time)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // The 11..13 test runs before the last-digit test. Day 11 gets "th" rather than "st", 12
        // gets "th", 21 gets "st", 22 gets "nd" and 3 gets "rd". Because the day is at most 31,
        // day % 100 is the day itself.
        val suffix = when {
            day % 100 in 11..13 -> "th"
            else -> when (day % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
        }

        return if (isFrench()) {
            "$day $month"
        } else "$month $day$suffix"

    }

    fun isFrench(): Boolean {
        val locale = Locale.getDefault()
        return "fr" == locale.language
    }

    /**
     * Logs the raw launch and end texts, then writes the joined range. It does nothing when either
     * text is null, leaving the layout's default text.
     */
    private fun initChallengeDate() {
        val startDate = groupObject?.group_challenges?.challenge__launch_at
        val endDate = groupObject?.group_challenges?.challenge__end_at
        Utils.mobileAppLogger(MobileAppLogger("DateIssue: Start Date - $startDate, End Date - $endDate"))
        if (startDate != null && endDate != null) {
            if (!isFrench()) {
                val startDateFormatted = formatChallengeDate(startDate)
                val endDateFormatted = formatChallengeDate(endDate)
                val sample = startDateFormatted.replace(".", "")
                println(sample)
                requireView().findViewById<TextView>(R.id.tv_challenge_start_to_end_date)?.text =
                        "${startDateFormatted.replace(".", "")} - ${endDateFormatted.replace(".", "")}"
                Utils.mobileAppLogger(MobileAppLogger("DateIssue: Formatted Start Date - $startDateFormatted, Formatted End Date - $endDateFormatted"))

            } else {
                val startDateFormatted = formatChallengeDate(startDate)
                val endDateFormatted = formatChallengeDate(endDate)
                requireView().findViewById<TextView>(R.id.tv_challenge_start_to_end_date)?.text =
                        "${startDateFormatted.split(".")[0]} au ${endDateFormatted.split(".")[0].split('!')[0]}"
                Utils.mobileAppLogger(MobileAppLogger("DateIssue: Formatted Start Date - $startDateFormatted, Formatted End Date - $endDateFormatted"))

            }
        }
    }

    /**
     * Hides the shared heading, then picks the leaderboard label, the banner image and its content
     * description for "steps", "active_minutes" or "move_minutes". In French the banner is swapped
     * for the French image. Any other type leaves the layout defaults.
     */
    private fun initChallengeType() {
        requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment).visibility =
                View.GONE
        val challengeType = groupObject?.group_challenges?.challenge_type

        val stepsLeaderboard = activity?.getString(R.string.steps_leaderboard)

        if (challengeType == "steps") {
            requireView().findViewById<TextView>(R.id.tv_label_move_minutes_in_challenge_detail)?.text =
                    stepsLeaderboard
            requireView().findViewById<ImageView>(R.id.commonBannerImage)
                    ?.setImageResource(R.drawable.steps_challenge)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription =
                    this.getString(R.string.steps_leaderboard_alt)

            if (isFrench()) {
                requireView().findViewById<ImageView>(R.id.commonBannerImage)
                        ?.setImageResource(R.drawable.steps_french)
            }


        } else if (challengeType == "active_minutes") {
            requireView().findViewById<TextView>(R.id.tv_label_move_minutes_in_challenge_detail)?.text =
                    activity?.getString(
                            R.string.active_minutes_leaderboard
                    )
            requireView().findViewById<ImageView>(R.id.commonBannerImage)
                    ?.setImageResource(R.drawable.active_minutes_header_eng)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription =
                    this.getString(R.string.active_minutes_leaderboard_alt)

            if (isFrench()) {
                requireView().findViewById<ImageView>(R.id.commonBannerImage)
                        ?.setImageResource(R.drawable.active_minutes_header_fre)
            }
        } else if (challengeType == "move_minutes") {
            requireView().findViewById<TextView>(R.id.tv_label_move_minutes_in_challenge_detail)?.text =
                    activity?.getString(R.string.move_minutes_leaderboard)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)
                    ?.setImageResource(R.drawable.move_minutes_header_eng)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription =
                    this.getString(R.string.move_minutes_leaderboard_alt)

            if (isFrench()) {
                requireView().findViewById<ImageView>(R.id.commonBannerImage)
                        ?.setImageResource(R.drawable.move_minutes_header_fre)
            }
        }
    }

    /**
     * Before the launch it counts down to the launch; from the launch on it counts down to the
     * end. Both texts are read as UTC. Whenever start parses, end is dereferenced with !!. For
     * example, a launch two hours ahead gives 7,200,000 ms and shows 00 / 02 / 00. A negative
     * difference makes CountDownTimer.start call onFinish at once.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    private fun challengeTimer(
            startDate: String?,
            endDate: String?,
            countDays: TextView?,
            countHours: TextView?,
            countMinutes: TextView?,
            challengeDetailFragment: ChallengeDetailFragment?
    ) {

        // Hold the last text shown so onFinish can write it again. If onFinish fires before any
        // tick, they are still null and the three fields are cleared.
        var timeLineDay: String? = null
        var timeLineHours: String? = null
        var timeLineMinutes: String? = null

        val currentTime: Date = Date()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

        val start = startDate?.let { simpleDateFormat.parse(it) }
        val end = endDate?.let { simpleDateFormat.parse(it) }

        var difference: Long? = null
        if (start != null) {
            // A branch is taken when its condition equals whether the current time differs from the end time
            difference = when (currentTime.time != end!!.time) {
                (currentTime.time < start.time) -> {
                    start.time - currentTime.time
                }
                (currentTime.time >= start.time) -> {
                    end.time - currentTime.time
                }
                (currentTime.time > end.time) -> {
                    end.time - currentTime.time
                }

                else -> {
                    currentTime.time - end.time
                }
            }
        }

        if (difference != null) {
            // Ticks once a second while only minutes are shown, so the minutes field changes at
            // most once per 60 ticks.
            timerObject = object : CountDownTimer(difference, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Splits the remainder into whole days, hours and minutes. For example,
                    // 93,784,000 ms is 1 day (86,400,000), leaving 7,384,000; that is 2 hours
                    // (7,200,000), leaving 184,000; that is 3 minutes. The display is "01", "02",
                    // "03".
                    val days: Long = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                    val millisAfterDays =
                            millisUntilFinished - TimeUnit.DAYS.toMillis(days)
                    val hours: Long = TimeUnit.MILLISECONDS.toHours(millisAfterDays)
                    val millisAfterHours = millisAfterDays - TimeUnit.HOURS.toMillis(hours)
                    val minutes: Long =
                            TimeUnit.MILLISECONDS.toMinutes(millisAfterHours)

                    TimeUnit.MINUTES.toMillis(minutes)

                    // %02d pads to two digits, so 5 shows as "05". Values of 100 or more keep all
                    // their digits.
                    timeLineDay = String.format(Locale.getDefault(), "%02d", days)
                    countDays?.text = timeLineDay

                    timeLineHours = String.format(Locale.getDefault(), "%02d", hours)
                    countHours?.text = timeLineHours

                    timeLineMinutes =
                            String.format(Locale.getDefault(), "%02d", minutes)
                    countMinutes?.text = timeLineMinutes

                }

                override fun onFinish() {
                    countDays?.text = timeLineDay
                    countHours?.text = timeLineHours
                    countMinutes?.text = timeLineMinutes
                    // The flag must be set before onChallengeTimerFinish runs, because that call
                    // reads it to compute the new active state. The two TeamMessagePrechallenge
                    // statics are written only after that call returns.
                    isChallengeFinishedChallengeDetails = true
                    challengeDetailFragment?.onChallengeTimerFinish()
                    TeamMessagePrechallenge.isChallengeFinished = true
                    TeamMessagePrechallenge.challengeIdTeamPreChallenge = groupObject?.group_challenges?.challenge_id
                }
            }
            timerObject?.start()
        }
    }

    /**
     * For an active challenge it starts the countdown, shows the cancel link only before launch,
     * and switches the timer heading while the challenge runs. For an inactive one it hides the
     * countdown and shows the spacer, and, when medals were assigned, gives the leaderboard label
     * a 105 px end margin.
     */
    private fun initCounterTimerView() {
        if (isChallengeActive == true) {
            val currentDate = Date()

            val startDate = groupObject?.group_challenges?.challenge__launch_at
            val endDate = groupObject?.group_challenges?.challenge__end_at

            // Keeps only the text before the first "+", so a value ending in "10:00:00+05:00"
            // keeps "10:00:00". The rest is then read as UTC, so the removed offset is not
            // applied.
            val startDateWithoutOffset = startDate?.split("+")?.get(0)
            val endDateWithoutOffset = endDate?.split("+")?.get(0)

            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            val start: Date? = startDate?.let { simpleDateFormat.parse(startDateWithoutOffset!!) }
            val end: Date? = endDate?.let { simpleDateFormat.parse(endDateWithoutOffset!!) }

            // The stripped texts are what challengeTimer parses. The days field is looked up with
            // a safe call, while hours and minutes use requireView.
            challengeTimer(
                    startDateWithoutOffset,
                    endDateWithoutOffset,
                    view?.findViewById<TextView>(R.id.countDownChallengeInDays),
                    requireView().findViewById<TextView>(R.id.countDownChallengeInHours),
                    requireView().findViewById<TextView>(R.id.countDownChallengeInMinutes),
                    this
            )

            val challengeStatus = TeamMessagePrechallenge.getChallengeStatus(startDate, endDate)
            // The cancel link appears only when a launch text exists and the status helper returns
            // exactly "not started".
            if (startDate != null && challengeStatus == "not started") {
                requireView().findViewById<TextView>(R.id.tv_cancel_challenge_in_challenge_detail)?.visibility =
                        View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_cancel_challenge_in_challenge_detail)?.visibility =
                        View.GONE
            }

            // While now lies in the half-open range from launch to end, the timer heading switches
            // to the in-progress wording.
            if (start != null && end != null && currentDate >= start && currentDate < end) {
                view?.findViewById<TextView>(R.id.the_challenge_timer_text_challenge)?.text =
                        activity?.getString(R.string.challenge_ended_in_status)
            }

            requireView().findViewById<TextView>(R.id.challengeText_challenge).visibility =
                    View.GONE

        } else {
            requireView().findViewById<LinearLayout>(R.id.countdown_timer_in_challenge_detail)?.visibility =
                    View.GONE
            requireView().findViewById<Space>(R.id.space_replacing_medal)?.visibility =
                    View.VISIBLE
            // The margin change depends on isMedalAssigned, which is why ranking runs before this
            // view in initView.
            if (isMedalAssigned) {

                val params: ViewGroup.MarginLayoutParams =
                        view?.findViewById<TextView>(R.id.tv_label_move_minutes_in_challenge_detail)?.layoutParams
                                    as ViewGroup.MarginLayoutParams
                params.setMarginEnd(105)

                view?.findViewById<TextView>(R.id.tv_label_move_minutes_in_challenge_detail)?.layoutParams =
                        params
            }
            requireView().findViewById<TextView>(R.id.tv_cancel_challenge_in_challenge_detail)?.visibility =
                    View.GONE
        }
    }

    /**
     * Rebuilds this screen in place once the countdown ends. The new arguments carry
     * MainActivity.groupObjectGlobal, while the dates used come from this instance's groupObject.
     */
    internal fun onChallengeTimerFinish() {

        val bundle = Bundle()

        bundle.putParcelable("groupObject", MainActivity.groupObjectGlobal)

        var currentDate: Date = Date()

        val startDate = groupObject?.group_challenges?.challenge__launch_at
        val endDate = groupObject?.group_challenges?.challenge__end_at

        val startDateWithoutOffset = startDate?.split("+")?.get(0)
        val endDateWithoutOffset = endDate?.split("+")?.get(0)

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

        val start: Date? = startDate?.let { simpleDateFormat.parse(startDateWithoutOffset) }
        val end: Date? = endDate?.let { simpleDateFormat.parse(endDateWithoutOffset) }

        // Because onFinish has already set the finished flag, this reduces to: the launch text is
        // not blank and now is before end. A countdown that ends at launch therefore reopens as
        // active and counts to the end; one that ends at the end reopens as inactive.
        val isActive = !startDateWithoutOffset.isNullOrBlank() && (currentDate.compareTo(end) < 0 || isChallengeFinishedChallengeDetails == false) &&
                (startDateWithoutOffset.length > 0 || isChallengeFinishedChallengeDetails == true)

        bundle.putBoolean("isChallengeActive", isActive)
        val challengeDetailFragment = newInstance()
        challengeDetailFragment.arguments = bundle

        val manager = fragmentManager
        val transactionManager: FragmentTransaction? = manager?.beginTransaction()
        // Any instance already tagged with this class name is removed before the navigator places
        // the new one under the same tag.
        val prevFragment: Fragment? = manager?.findFragmentByTag(CHALLENGE_DETAIL_ACTIVITY)
        if (prevFragment != null) {
            transactionManager?.remove(prevFragment)?.commit()
        }
        // Navigation only happens while this fragment is still attached.
        if (activity != null && isAdded) {
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                    challengeDetailFragment,
                    CHALLENGE_DETAIL_ACTIVITY
            )
        }
    }


    /**
     * Shows a bold "Created by:" label, built as HTML, followed by the creator's first and last
     * name. A null name part is appended as the text "null". The field stays hidden when there is
     * no creator.
     */
    private fun initCreatedBy() {
        if (groupObject?.group_challenges?.challenge__created_by != null) {
            val builder = StringBuilder()
            val firstName = groupObject?.group_challenges?.challenge__created_by?.firstname
            builder.append(firstName)
            builder.append(" ")
            builder.append(groupObject?.group_challenges?.challenge__created_by?.lastname)
            val createdByName = builder.toString()

            requireView().findViewById<TextView>(R.id.tv_created_by)?.visibility = View.VISIBLE
            var label = StringBuilder()
            label.append("<b>")
                    .append(activity?.getString(R.string.created_by))
                    .append(": ")
                    .append("</b>")
                    .toString()
            view?.findViewById<TextView>(R.id.tv_created_by)?.text =
                Html.fromHtml(
                            label.append(createdByName)
                                    .toString()
                    )
        }
    }

    /**
     * A null service, customer or uid turns into the text "null", which then matches no member id.
     */
    private fun assignUserId() {
        val userService = UserService.getInstance()
        val pactionCustomer = userService?.pactionCoreCustomer

        customerId = pactionCustomer?._uid.toString()
    }

    /**
     * Takes the rank of the last member whose id matches customerId. It picks the current or final
     * wording from the shared active flag. A null rank shows "-", and a null active flag falls
     * through to the final wording.
     */
    private fun initUserRanking() {
        for (member in members) {
            if (member.customer_id == customerId) {
                currentRankOfUser = member.rank
            }
        }

        if (isChallengeActive != null && currentRankOfUser != null) {
            if (isChallengeActive == true) {
                requireView().findViewById<TextView>(R.id.tv_user_rank)?.text =
                        activity?.getString(R.string.current_rank, currentRankOfUser.toString())
            } else {
                requireView().findViewById<TextView>(R.id.tv_user_rank)?.text =
                        activity?.getString(R.string.final_rank, currentRankOfUser.toString())
            }
        } else if (isChallengeActive == true) {
            if (isFrench()) {
                requireView().findViewById<TextView>(R.id.tv_user_rank)?.text =
                        activity?.getString(
                                R.string.current_rank,
                                "-"
                        )
            } else {
                requireView().findViewById<TextView>(R.id.tv_user_rank)?.text =
                        activity?.getString(
                                R.string.current_rank,
                                "-"
                        )
            }
        } else {
            if (isFrench()) {
                requireView().findViewById<TextView>(R.id.tv_user_rank)?.text =
                        activity?.getString(
                                R.string.final_rank,
                                "-"
                        )
            } else {
                requireView().findViewById<TextView>(R.id.tv_user_rank)?.text =
                        activity?.getString(
                                R.string.final_rank,
                                "-"
                        )
            }
        }
    }

    /**
     * Fills the team name into a formatted string; a null name is passed to the format as is.
     */
    private fun initTeamName() {
        requireView().findViewById<TextView>(R.id.tv_team_name_dynamic)?.text =
                activity?.getString(R.string.team_name_dynamic, groupObject?.name)
    }

    /**
     * Open spots are the maximum group size minus the current member count, and only for an active
     * challenge. For example, a maximum of 6 with 4 members gives 2. An inactive challenge passes
     * 0 and a disabled layout. Without a known maximum size no adapter is set.
     */
    private fun initMembersRecyclerView() {
        var isLayoutDisabled = false
        var openSpots: Int? = 0
        if (isChallengeActive != null) {
            isLayoutDisabled = !isChallengeActive!!
            if (isChallengeActive == true) {
                openSpots =
                        groupObject?.group_members?.size?.let { groupObject?.group_challenges?.challenge__max_group_size?.minus(it) }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.member_list_recycler_view_in_challenge_detail)
                ?.apply {
                    // set a LinearLayoutManager to handle Android
                    // RecyclerView behavior
                    layoutManager = LinearLayoutManager(this.context)

                    val maxGroupSize = groupObject?.group_challenges?.challenge__max_group_size

                    if (maxGroupSize != null) {
                        // set the custom adapter to the RecyclerView
                        adapter = LeaderBoardAdapter(
                                members,
                                customerId,
                                maxGroupSize,
                                openSpots,
                                isLayoutDisabled,
                                isMedalAssigned
                        )
                    }
                }
    }

    /**
     * Active case: each group member gets its leaderboard entry, and leaderboard entries with no
     * matching member and a non-zero score are added as extra members. With members A, B and
     * entries A:10, B:0, C:5, the list becomes A, B, C and sorts to A, C, B. Inactive case: the
     * list is built only from leaderboard entries.
     */
    private fun attachLeaderBoardDataToMembers() {
        if (isChallengeActive == true) {
            val assignedMembers = mutableListOf<String>()

            groupObject?.group_members?.forEach { member ->
                member.cumulative_leaderboard_data = null

                groupObject?.group_challenges?.cumulative_leaderboard?.forEach { leaderBoardMember ->
                    if (member.customer_id == leaderBoardMember.customer_id) {
                        member.cumulative_leaderboard_data = leaderBoardMember
                        assignedMembers.add(leaderBoardMember.customer_id!!)
                    }
                }

            }
            var leaveMembers = mutableListOf<Members>()

            // The extra-member scan adds entries only while fewer ids were matched than there are
            // leaderboard entries. When every entry was matched, nothing is added.
            groupObject?.group_challenges?.cumulative_leaderboard?.forEach { leaderBoardMember ->
                if (assignedMembers.size < (groupObject?.group_challenges?.cumulative_leaderboard?.size
                                ?: 0)
                ) {
                    if (leaderBoardMember.score != 0 && !assignedMembers.contains(leaderBoardMember.customer_id)) {
                        leaveMembers.add(
                                Members("", "", "", "", leaderBoardMember.customer_id, leaderBoardMember.firstname, leaderBoardMember.lastname, null, leaderBoardMember, null)
                        )
                    }
                }
            }
            // With null group members the list keeps its previous content and the extra members
            // are dropped.
            groupObject?.group_members?.let {
                members = it + leaveMembers
            }
            // Missing scores compare as smaller than any value in Kotlin's ordering, so they sort
            // to the end of this descending list.
            members = members.sortedByDescending { it.cumulative_leaderboard_data?.score }

        } else if (isChallengeActive == false) {
            // One entry is produced per leaderboard row. It keeps the "admin" role when a matching
            // group member is an admin; once an admin entry is set, later members do not replace
            // it. An empty member list leaves the entry null, so that row is skipped.
            val tempMembers = mutableListOf<Members>()
            groupObject?.group_challenges?.cumulative_leaderboard?.forEach { leaderBoardMember ->

                var members: Members? = null
                if (groupObject?.group_members == null) {
                    // A null group member list throws here for an inactive challenge.
                    throw NullPointerException()
                } else {
                    groupObject?.group_members!!.forEach { member ->
                        members = if (member.customer_id == leaderBoardMember.customer_id && member.group_role == "admin") {
                            Members("", member.group_role, "", "", leaderBoardMember.customer_id, leaderBoardMember.firstname, leaderBoardMember.lastname, null, leaderBoardMember, null)
                        } else {
                            members ?: Members("", "", "", "", leaderBoardMember.customer_id, leaderBoardMember.firstname, leaderBoardMember.lastname, null, leaderBoardMember, null)
                        }
                    }
                }

                members?.let { tempMembers.add(it) }
            }

            members = tempMembers.sortedByDescending { it.cumulative_leaderboard_data?.score }
        }
    }

    /**
     * Gives dense ranks to the sorted list. Equal scores share a rank, and each new lower score
     * takes the next number. Scores 50, 50, 30, 0 give ranks 1, 1, 2, none. It also resets the
     * shared user rank so a value from an earlier screen does not carry over.
     */
    private fun assignRankingToMembers() {
        currentRankOfUser = null
        var rank: Int
        rank = 1
        var value: Int? = null
        var lastValue: Int? = null

        if (members.isNotEmpty()) {
            value = members[0].cumulative_leaderboard_data?.score
            lastValue = members[members.size - 1].cumulative_leaderboard_data?.score
        }

        // Medals are only given when the scores are not all equal
        if (value != null && value != lastValue) {
            isMedalAssigned = true
            for (member in members) {
                member.rank = null
                val score = member.cumulative_leaderboard_data?.score
                // A zero or missing score gets no rank and does not move the counter.
                if (score != null && score != 0) {
                    when {
                        score == value -> {
                            member.rank = rank
                        }

                        else -> {
                            value = score
                            rank++
                            member.rank = rank
                        }
                    }
                }
            }
        } else {
            for (member in members) {
                member.rank = null
            }
            isMedalAssigned = false
        }
    }

    /**
     * Opens a confirm dialog only while attached. The positive button carries the "no" text and
     * the negative button carries the "yes" text that starts the cancel.
     */
    private fun showDialogForCancelChallenge() {
        if (activity != null && isAdded) {
            val builder = context?.let { AlertDialog.Builder(it) }!!
            builder.setTitle(R.string.areYouSureCancel)
            builder.setMessage(R.string.areYouSureCancelBody)
            builder.setPositiveButton(
                    R.string.cancelNo,
                    null
            ) // "No" button does nothing, just closes dialog
            builder.setNegativeButton(
                    R.string.cancelYes,
                    null
            )
            val dialog: AlertDialog = builder.create()

            dialog.show()
            // Buttons are only available from getButton after show, which is why the styling and
            // the listener come after it.
            val positiveButton = dialog.getButton(
                    AlertDialog.BUTTON_POSITIVE
            )
            positiveButton.isAllCaps = false
            val negativeButton = dialog.getButton(
                    AlertDialog.BUTTON_NEGATIVE
            )
            negativeButton.isAllCaps = false
            // Setting a listener here replaces the dialog's own dismiss-on-click, so dismiss is
            // called explicitly after starting the cancel.
            negativeButton.setOnClickListener {
                confirmedCancelChallenge()
                dialog.dismiss()
            }
        }
    }

    /**
     * Shows the spinner, asks the presenter to cancel by challenge id, and sends the cancel
     * analytics event. The spinner is hidden only by one of the presenter callbacks.
     */
    private fun confirmedCancelChallenge() {
        showSpinner()
        groupObject?.group_challenges?.id?.let { challengeDetailPresenter.cancelChallenge(it) }

        val startDate = groupObject?.group_challenges?.challenge__launch_at
        val endDate = groupObject?.group_challenges?.challenge__end_at
        val challengeStatus = TeamMessagePrechallenge.getChallengeStatus(startDate, endDate)

        val inviteCode = groupObject?.group_invites?.get(0)?.invite_code
        val challengeType = groupObject?.group_challenges?.challenge_type
        inviteCode.let {
            Utils.anytimeChallengeCancelAnalyticReport(inviteCode, "anytime", challengeStatus, challengeType)
        }
    }

    /**
     * Removes the cancelled challenge, matched by id, from the global anytime list, clears the
     * challenge from this group and publishes the group as the global one. It then opens the
     * pre-challenge team message with a null group argument.
     */
    override fun onSuccessCancelChallenge() {

        val bundle = Bundle()

        val groupChallenges = MainActivity.groupAnytimeChallengeObject?.group_challenges
        var finalizedGroupChallenges = arrayListOf<GroupChallenges>()

        if (groupChallenges != null) {
            for (groupChallenge in groupChallenges) {
                if (groupChallenge.id != groupObject?.group_challenges?.id) {
                    finalizedGroupChallenges.add(groupChallenge)
                }
            }
            MainActivity.groupAnytimeChallengeObject?.group_challenges = finalizedGroupChallenges
        }
        groupObject?.group_challenges = null

        MainActivity.groupObjectGlobal = groupObject

        bundle.putParcelable("groupObject", null)

        val teamMessagePrechallenge = TeamMessagePrechallenge()
        teamMessagePrechallenge.arguments = bundle

        val manager = fragmentManager
        val transactionManager: FragmentTransaction? = manager?.beginTransaction()
        val prevFragment: Fragment? =
                manager?.findFragmentByTag(TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)
        // Any earlier pre-challenge page is removed before the new one is placed under the same
        // tag.
        if (prevFragment != null) {
            transactionManager?.remove(prevFragment)?.commit()
        }
        disappearSpinner()
        if (activity != null && isAdded) {
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                    teamMessagePrechallenge,
                    TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE
            )
        }
    }

    /**
     * Hides the spinner and shows the presenter's message with an empty title; the screen stays as
     * it was.
     */
    override fun onFailureOfCancelChallenge(message: String) {
        disappearSpinner()
        Utils.showErrorDialog(activity, "", message)
    }

    /**
     * These values are shared by every instance and survive the rebuilds done in
     * onChallengeTimerFinish.
     */
    companion object {

        var currentRankOfUser: Int? = null

        var isChallengeActive: Boolean? = false

        /**
         * Used as the fragment tag both for removing an older copy and for the navigator's
         * replace.
         */
        val CHALLENGE_DETAIL_ACTIVITY: String =
                ChallengeDetailFragment::class.java.name

        /**
         * Starts with an empty bundle, so a caller that sets no "isChallengeActive" key gets false
         * from onViewCreated.
         */
        fun newInstance(): ChallengeDetailFragment {
            return ChallengeDetailFragment().apply {
                arguments = Bundle()
            }
        }

    }

}
