/*
 * Builds the achievements screen. It inflates a fixed layout of badge tiles and a list, wires the
 * click handlers, and hands itself to a presenter as the view. When the presenter delivers badges,
 * showBadges folds them into badgeGroups by title. That shared list then drives tile opacity,
 * titles, the weekly progress animation, the 2x multiplier label and the adapter, and also serves
 * any pending deep link. A promo banner from updateNotification is shown only if it was not closed
 * within the last day; the close time is kept in shared preferences. Clicks navigate through
 * MainActivity's navigator to a group detail fragment, a challenge group screen or the get-started
 * screen.
 */
package com.galtavik.paction.badges

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.GetStarted
import com.galtavik.paction.MainActivity
import com.galtavik.paction.MainApplication
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.customview.emailverification.EmailVerificationView
import com.galtavik.paction.dataModel.BadgeGroupModel
import com.galtavik.paction.dataModel.BadgeModel
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.NotificationModel
import com.galtavik.paction.groups.ChallengeService
import com.galtavik.paction.groups.groupDetails.GroupDetailActivity
import com.squareup.picasso.Picasso

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Acts as the presenter's view, the adapter's group click listener and the shared click listener
 * for most fixed tiles, so all three routes end in onBadgeGroupClicked or the challenge handlers
 * below.
 */
class BadgesFragment : BaseFragment(), BadgesContract.View, BadgesListAdapter.BadgeGroupClickListener,
    View.OnClickListener {

    companion object {
        const val EXTRA_TEXT = "badge_extra"
        /**
         * Starting translationY of the promo banner in pixels; updateNotification animates it to
         * FINAL_PROMO_BANNER_Y, so the banner slides down by 400 pixels into place.
         */
        const val INIT_PROMO_BANNER_Y = -400F
        const val FINAL_PROMO_BANNER_Y = 0F
        const val PROGRESS_BAR_ANIMATION_DURATION: Long = 350
        /**
         * Preference key holding the UTC time string written when the banner is closed;
         * checkDisplayBannerStatus reads it back to decide whether a day has gone by.
         */
        const val LAST_PROMO_SHOWN_KEY = "last_promo_shown"
        /**
         * The text is stored under EXTRA_TEXT and read by onViewCreated as a deep link; an empty
         * string or "Badges" means no deep link.
         */
        fun newInstance(text: String) =
            BadgesFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TEXT, text)
                }
            }
        val BADGES_FRAGMENT_TAG: String = BadgesFragment::class.java.name
        const val BADGE_GROUP_BUNDLE_KEY = "BADGE_GROUP_BUNDLE_KEY"
        /**
         * Lives in the companion object, so its value is shared by every instance of this fragment
         * rather than reset with each one.
         */
        var isGbmClicked = false
        /**
         * Alpha given to a tile or label once it counts as earned; nothing in this class lowers it
         * again, so a raised tile stays raised for the life of the view.
         */
        const val EARNED_ALPHA_VALUE = 1F
    }

    private lateinit var mAdapter: BadgesListAdapter

    /**
     * Pattern for the current-time string that saveLastPromoClosedTime stores and checkDaysPassed
     * later parses back with DateTime(String).
     */
    private val dateFormat = "yyyy-MM-dd'T'HH:mm:ss.mm"
    /**
     * Resolved from the application context when the fragment is constructed, so it can be used
     * before the fragment is attached.
     */
    private val prefs = MainApplication.getContext().
        getSharedPreferences("com.galtavik.paction_preferences", Context.MODE_PRIVATE)!!
    private var badgeDeepLink = ""

    /**
     * One entry per distinct badge title, filled by setBadgeGroupList and read by every tile,
     * title and progress method; onDestroyView replaces it so a recreated view starts counting
     * from zero.
     */
    private var badgeGroups : MutableList<BadgeGroupModel> = mutableListOf()

    private var mPresenter: BadgesContract.Presenter? = null
    /**
     * Keeps the weekly progress animation to one run per fragment instance; onDestroy and the
     * deep-link path reset it.
     */
    private var isProgressBarAnimationPlayed = false
    /**
     * True only while a real deep link is pending; setBadgeGroupList uses it to open the matching
     * group, and setWeeklyProgressBar uses it to cancel the animation.
     */
    private var hasDeepLink = false
    private var groupObject: GroupModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_badges, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument falls back to an empty string, which the check below treats as no
        // deep link.
        badgeDeepLink = arguments?.getString(EXTRA_TEXT) ?: ""

        // A deep link shows the activity toolbar here, before any badges have loaded.
        if(badgeDeepLink.isNotEmpty() && badgeDeepLink != "Badges") {
            hasDeepLink = true
            (activity as MainActivity).updateToolbarVisibility(true)
        }
        // The adapter must exist before the presenter can answer, because showBadges passes
        // badgeGroups straight to mAdapter.
        mAdapter = BadgesListAdapter(context, this)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.badges_recycler_view)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )

            adapter = mAdapter
        }

        // The presenter gets this fragment as its view; its results come back through showBadges,
        // updateNotification, updateEmailVerificationUI and showErrorDialog.
        mPresenter = BadgesPresenter(this)

        (mPresenter as? BadgesPresenter)?.let {
            // The email verification view is given the same presenter, but only when it is the
            // concrete BadgesPresenter; the safe cast skips this for any other implementation.
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.setPresenter(
                it
            )
        }


        // The bottom navigation stays disabled until showBadges, showErrorDialog or enableNavBar
        // turns it back on.
        activity?.let {
                   (it as MainActivity).activateNavBar(false)

        }
        // Closing the banner hides it and records the time, which makes updateNotification skip
        // the banner until a full day has passed.
        requireView().findViewById<ImageView>(R.id.draw_promo_close).setOnClickListener {
            requireView().findViewById<View>(R.id.draw_promo_banner).visibility = View.GONE
            saveLastPromoClosedTime()
        }

        // isFrench only checks the language code, so every French locale gets the French artwork
        // here and for the True North icon below.
        if(isFrench()) {
            requireView().findViewById<AppCompatImageView>(R.id.challengeBadgeFallIcon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.fall_challenge_badge_fr))
        }else{
            requireView().findViewById<AppCompatImageView>(R.id.challengeBadgeFallIcon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_great_reward_badge))

        }

        if (isFrench()){
            requireView().findViewById<AppCompatImageView>(R.id.trueNorthBadgeIcon).setImageDrawable(
                ContextCompat.getDrawable(requireContext(),R.drawable.ic_true_north_achievement_fr))
        }else{
            requireView().findViewById<AppCompatImageView>(R.id.trueNorthBadgeIcon).setImageDrawable(
                ContextCompat.getDrawable(requireContext(),R.drawable.ic_true_north_achievement_en))
        }

        // The fall challenge icon gets its own listener instead of going through the shared
        // onClick dispatch, so a click here runs onChallengeBadgeGroupClicked.
        requireView().findViewById<AppCompatImageView>(R.id.challengeBadgeFallIcon).setOnClickListener(){
            onChallengeBadgeGroupClicked()
        }

        requireView().findViewById<AppCompatImageView>(R.id.trueNorthBadgeIcon).setOnClickListener{
            challengeAchievementsAnalyticReport("True_North")
            onTrueNorthBadgeGroupClicked()
        }

        // The invite and join rows only report analytics; their inner icons are bound to onClick
        // in setBadgesGroupClickListeners.
        requireView().findViewById<LinearLayout>(R.id.challengeBadgeInvite).setOnClickListener(){
            challengeAchievementsAnalyticReport("create_team")
        }

        requireView().findViewById<LinearLayout>(R.id.challengeBadgeJoin).setOnClickListener(){
            challengeAchievementsAnalyticReport("join_team")
        }

        setBadgesGroupClickListeners()

    }
    /**
     * The steps run in a fixed order because each one after setBadgeGroupList reads badgeGroups.
     * The call returns early if the fragment has been detached, so no view lookups run without a
     * view.
     */
    override fun showBadges(badges: List<BadgeModel>) {

           if (!isAdded || activity == null) return
            setBadgeGroupList(badges)
            showUnEarnedOpacity()
            setWeeklyProgressBar()
            setBadgeTitles()
            badgeGroups.let {
                mAdapter.updateAdapter(it)
            }
        (activity as MainActivity).activateNavBar(true)
    }

    /**
     * Merges badges by title rather than by type. For example, three "Take 10" badges with dates
     * d1, d2 and d3 become one group with earnDatesList [d1, d2, d3] and badgeCount 3. The id,
     * type, status and progress fields all come from the first badge with that title.
     */
    private fun setBadgeGroupList(badges: List<BadgeModel>) {
        for (badge in badges) {
            var badgeExist = false
            for (group in badgeGroups) {
                if (badge.title == group.title) {
                    badgeExist = true
                    // The list is never null for groups made in this loop, since each new group
                    // starts with mutableListOf(badge.earnDate).
                    group.earnDatesList!!.add(badge.earnDate)
                    group.badgeCount += 1
                    break;
                }
            }

            if (!badgeExist) {
                badgeGroups.add(
                    BadgeGroupModel(
                        badge.id,
                        badge.type,
                        badge.status,
                        badge.readStatus,
                        badge.title,
                        badge.shortDesc,
                        badge.longDesc,
                        badge.ballots,
                        badge.levelUpMultiplierExpiryDate,
                        mutableListOf(badge.earnDate),
                        1,
                        badge.longDescUnearned,
                        badge.count,
                        badge.awardFrequencyText,
                        badge.progressMin,
                        badge.progressPercentage
                    )
                )
            }

        }
        // The deep link is matched by group type, not title. Arguments are cleared first so a
        // recreated view does not open the same group again; hasDeepLink itself stays set.
        if (hasDeepLink) {
            val badge = getBadgeByType(badgeGroups, badgeDeepLink)
            if (badge != null) {
                arguments?.clear()
                onBadgeGroupClicked(badgeGroup = badge)
            }
        }
    }

    /**
     * Resets the deep-link and animation flags so a reused instance starts clean.
     */
    override fun onDestroy() {
        super.onDestroy()
        hasDeepLink = false
        isProgressBarAnimationPlayed = false
    }
    /**
     * Reading the return transition also drops the deep-link flag and the arguments, so a later
     * onViewCreated sees no deep link.
     */
    override fun getReturnTransition(): Any? {
        hasDeepLink = false
        arguments = null
        return super.getReturnTransition()
    }

    /**
     * Every resume asks the presenter to refresh the user, not just the first one, and sends a
     * push event through MainActivity.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.refreshUser()
        MainActivity.sendPushEvent(context)
    }



    /**
     * Removes any detail fragment already registered under the detail tag in a separate committed
     * transaction. It then passes the group as a parcelable under BADGE_GROUP_BUNDLE_KEY and lets
     * the navigator swap in the new one. fragmentManager!! throws if the fragment is detached.
     */
    override fun onBadgeGroupClicked(badgeGroup: BadgeGroupModel) {
        val fragmentTransaction: FragmentTransaction =
            fragmentManager!!.beginTransaction()
        var fragment = fragmentManager!!.findFragmentByTag(
                BadgeGroupDetailFragment.BADGES_GROUP_DETAILS_FRAGMENT_TAG)
        if (fragment != null) {
            fragmentTransaction.remove(fragment).commit()
        }
        fragment = BadgeGroupDetailFragment.newInstance()
        val args = Bundle()
        args.putParcelable(BADGE_GROUP_BUNDLE_KEY, badgeGroup)
        fragment.setArguments(args)
                (activity as MainActivity).mNavigator.replace(fragment, BadgeGroupDetailFragment.BADGES_GROUP_DETAILS_FRAGMENT_TAG)
    }

    /**
     * Checks whether the stored anytime challenge group contains one fixed challenge id. If it
     * does, the user is sent to that group's detail screen. If it does not, the click is reported
     * and the get-started screen is opened with the challenge-ended flags.
     */
    private fun onChallengeBadgeGroupClicked() {
        var userPartOfGBMChallenge=false

        if (MainActivity.groupAnytimeChallengeObject!=null)
        {
            // A non-null challenge object with a null group_challenges list throws here.
            for(challenge in  MainActivity.groupAnytimeChallengeObject.group_challenges!!){
                if (challenge.challenge_id== "b605209e-e635-11ea-a32a-0242ac110002"){
                    userPartOfGBMChallenge=true
                }
            }
        }

        if (userPartOfGBMChallenge){
            // Builds the argument from the shared challenge object through ChallengeService; the
            // result is stored under "groupObject" for GroupDetailActivity.
            val groupObject= MainActivity.groupAnytimeChallengeObject?.let { ChallengeService.getGBMChallengeFromGroupObject(it) }
            val args = Bundle()
            args.putParcelable("groupObject", groupObject)
            val groupDetail = GroupDetailActivity()
            groupDetail.arguments = args
            var fragmentTransaction: FragmentTransaction?= fragmentManager?.beginTransaction()
            var fragment = fragmentManager?.findFragmentByTag(
                GroupDetailActivity.GROUP_DETAIL_ACTIVITY)
            if (fragment != null) {
                fragmentTransaction?.remove(fragment)?.commit()
            }
            (activity as MainActivity).mNavigator.replace(groupDetail, GroupDetailActivity.GROUP_DETAIL_ACTIVITY)

        } else{
            challengeAchievementsAnalyticReport("fall2020_GBM_challenge_badge")
            val fragmentTransaction: FragmentTransaction?= fragmentManager?.beginTransaction()
            var fragment = fragmentManager?.findFragmentByTag(GetStarted.GET_STARTED_PAGE)
            if (fragment != null) {
                fragmentTransaction?.remove(fragment)
            }
            fragmentTransaction?.remove(this)
            val getStartedFragment = GetStarted()
            val args = Bundle()
            // Both flags are read by GetStarted; here they mark that it was opened from the main
            // activity and should show the challenge-ended screen.
            args.putBoolean("IS_FROM_MAIN_ACTIVITY", true)
            args.putBoolean("SHOW_CHALLENGE_ENDED_SCREEN", true)
            getStartedFragment.arguments = args
            disappearSpinner()
            // Navigation happens only while the fragment is still attached to its activity.
            if(activity!=null && isAdded){
                (activity as MainActivity).mNavigator.replace(getStartedFragment, GetStarted.GET_STARTED_PAGE)
            }
        }
    }

    /**
     * Sets the MainActivity flag before switching the bottom navigation to the groups tab.
     */
    private fun onTrueNorthBadgeGroupClicked() {
        MainActivity.isTrueNorthFromAchievementsPage = true
        MainActivity.mBottomNavigatorView.selectedItemId = R.id.navigation_group
    }

    /**
     * Every challenge tile reports the same "view_achievement" event and is told apart only by the
     * achievement_name value.
     */
    private fun challengeAchievementsAnalyticReport(achievementName: String){
        val data = Bundle()
        data.putString("achievement_name", achievementName)
        AnalyticsHelper.reportAnalytics("view_achievement", data)
    }

    /**
     * Replacing badgeGroups means the next view's showBadges merges into an empty list instead of
     * adding to the old counts. The presenter is then unsubscribed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        badgeGroups = mutableListOf<BadgeGroupModel>()
        if (mPresenter != null) {
            mPresenter!!.unsubscribe()
        }
    }


    /**
     * A confirmed account dismisses the view. An unconfirmed one makes it non-cancellable with a
     * background and visible, which also stops updateNotification from showing the promo banner.
     */
    override fun updateEmailVerificationUI(user: User) {
        if (!isAdded) return

        if (user.accountConfirmed) {
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.dismiss()
        } else {
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)
                ?.cancellable = false
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)
                ?.showBackground = true
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.setUser(user)
            requireView().findViewById<EmailVerificationView?>(R.id.email_verification)?.visibility = View.VISIBLE
        }
    }

    /**
     * The view id is mapped to a type; ids with no mapping give "" and do nothing. Every group of
     * that type is opened in turn. v!! throws if a null view is passed.
     */
    override fun onClick(v: View?) {
        val type = getBadgeGroupType(v!!.id)
        if (type != "") {
            for (group in badgeGroups) {
                if (group.type == type) {
                    onBadgeGroupClicked(group)
                }
            }
        }

    }

    /**
     * Registers this fragment as the click listener for fourteen views: twelve badge rows and the
     * join and invite icons. onClick then tells them apart by id.
     */
    private fun setBadgesGroupClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.badges_onboard_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_notify_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_connect_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_launched_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_take10_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_social_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_survey_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_article_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_video_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_weekly1_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_weekly2_badge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.badges_weekly4_badge).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.challengeBadgeJoinIcon).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.challengeBadgeInviteIcon).setOnClickListener(this)
    }

    /**
     * Maps a clicked view id to a badge type string and returns "" for any other id. It must stay
     * in step with getBadgeGroupImageView and setBadgeTitles, which key on the same strings.
     */
    private fun getBadgeGroupType(id: Int): String {
        when (id) {
            R.id.badges_onboard_badge -> return "onboarding_completed"
            R.id.badges_notify_badge -> return "enable_push_notifications"
            R.id.badges_connect_badge -> return "enable_health_data"
            R.id.badges_launched_badge -> return "app_open"
            R.id.badges_take10_badge -> return "take_ten"
            R.id.badges_social_badge -> return "share_social"
            R.id.badges_survey_badge -> return "answer_questions"
            R.id.badges_article_badge -> return "view_articles"
            R.id.badges_video_badge -> return "view_videos"
            R.id.badges_weekly1_badge -> return "weekly1"
            R.id.badges_weekly2_badge -> return "weekly2"
            R.id.badges_weekly4_badge -> return "weekly4"
            R.id.challengeBadgeFallIcon -> return "fall2020_challenge_badge"
            R.id.trueNorthBadgeIcon -> return "true_north_challenge_badge"
            R.id.challengeBadgeJoinIcon -> return "join_group"
            R.id.challengeBadgeInviteIcon -> return "create_group"

        }
        return ""
    }

    /**
     * Reverse lookup from badge type to the image whose alpha shows earned state. The weekly types
     * use the _iv ids; unknown types, such as level badges, get null and are skipped by the
     * callers.
     */
    private fun getBadgeGroupImageView(type: String): ImageView? {
        when (type) {
            "onboarding_completed" -> return requireView().findViewById(R.id.badges_onboard_badge_img)
            "enable_push_notifications" -> return requireView().findViewById(R.id.badges_notify_badge_img)
            "enable_health_data" -> return requireView().findViewById(R.id.badges_connect_badge_img)
            "app_open" -> return requireView().findViewById(R.id.badges_launched_badge_img)
            "take_ten" -> return requireView().findViewById(R.id.badges_take10_badge_img)
            "share_social" -> return requireView().findViewById(R.id.badges_social_badge_img)
            "answer_questions" -> return requireView().findViewById(R.id.badges_survey_badge_img)
            "view_videos" -> return requireView().findViewById(R.id.badges_video_badge_img)
            "view_articles" -> return requireView().findViewById(R.id.badges_article_badge_img)
            "weekly1" -> return requireView().findViewById(R.id.badges_weekly1_badge_iv)
            "weekly2" -> return requireView().findViewById(R.id.badges_weekly2_badge_iv)
            "weekly4" -> return requireView().findViewById(R.id.badges_weekly4_badge_iv)
            "fall2020_challenge_badge" -> return requireView().findViewById(R.id.challengeBadgeFallIcon)
            "true_north_challenge_badge" -> return requireView().findViewById(R.id.trueNorthBadgeIcon)
            "join_group"-> return requireView().findViewById(R.id.challengeBadgeJoinIcon)
            "create_group"-> return requireView().findViewById(R.id.challengeBadgeInviteIcon)
        }
        return null
    }

    /**
     * Writes each known group's title into its label. Only the four challenge labels also get full
     * alpha when earned. If two groups share a type, the later one's title wins; unknown types are
     * ignored.
     */
    private fun setBadgeTitles() {
        for (group in badgeGroups) {
            when (group.type) {
                "onboarding_completed" -> requireView().findViewById<TextView>(R.id.badges_onboard_badge_txt).text = group.title
                "enable_push_notifications" -> requireView().findViewById<TextView>(R.id.badges_notify_badge_txt).text = group.title
                "enable_health_data" -> requireView().findViewById<TextView>(R.id.badges_connect_badge_txt).text = group.title
                "app_open" -> requireView().findViewById<TextView>(R.id.badges_launched_badge_txt).text = group.title
                "take_ten" -> requireView().findViewById<TextView>(R.id.badges_take10_badge_txt).text = group.title
                "share_social" -> requireView().findViewById<TextView>(R.id.badges_social_badge_txt).text = group.title
                "answer_questions" -> requireView().findViewById<TextView>(R.id.badges_survey_badge_txt).text = group.title
                "view_videos" -> requireView().findViewById<TextView>(R.id.badges_video_badge_txt).text = group.title
                "view_articles" -> requireView().findViewById<TextView>(R.id.badges_article_badge_txt).text = group.title
                "weekly1" -> requireView().findViewById<TextView>(R.id.badges_weekly1_txt).text = group.title
                "weekly2" -> requireView().findViewById<TextView>(R.id.badges_weekly2_txt).text = group.title
                "weekly4" -> requireView().findViewById<TextView>(R.id.badges_weekly4_txt).text = group.title
                "fall2020_challenge_badge" -> { requireView().findViewById<TextView>(R.id.challengeBadgeFallText).text = group.title
                    if(group.status == "earned")requireView().findViewById<TextView>(R.id.challengeBadgeFallText).alpha = EARNED_ALPHA_VALUE
                }
                "true_north_challenge_badge" ->{ requireView().findViewById<TextView>(R.id.trueNorthBadgeText).text = group.title
                    if(group.status == "earned")requireView().findViewById<TextView>(R.id.trueNorthBadgeText).alpha = EARNED_ALPHA_VALUE
                }
                "join_group"->{ requireView().findViewById<TextView>(R.id.challengeBadgeJoinText).text = group.title
                    if(group.status == "earned") requireView().findViewById<TextView>(R.id.challengeBadgeJoinText).alpha = EARNED_ALPHA_VALUE
                }
                "create_group"-> { requireView().findViewById<TextView>(R.id.challengeBadgeInviteText).text = group.title
                    if(group.status == "earned")requireView().findViewById<TextView>(R.id.challengeBadgeInviteText).alpha = EARNED_ALPHA_VALUE
                }
            }
        }
    }

    /**
     * Compares only the language code of the default locale, so fr_CA and fr_FR both return true.
     */
    fun isFrench() : Boolean{
        val currentLocale: Locale = Locale.getDefault()
        val language = currentLocale.language
        return "fr" == language
    }

    /**
     * Raises the image alpha of earned, non-streak groups. Daily types are raised only when their
     * first earn date falls on today's calendar day. For example, a daily badge earned yesterday
     * gives checkDayPassed true and stays dimmed, while one earned this morning gives false and is
     * raised.
     */
    private fun showUnEarnedOpacity() {
        for (group in badgeGroups) {
            val type = group.type

            // Only earned, non-streak badges are shown fully opaque here
            if(group.status != "earned") continue
            if(BadgesUtil.getBadgeGroupType(group.type) == BadgesUtil.BadgeGroupType.STREAK) continue

            if (BadgesUtil.getBadgeGroupType(group.type) == BadgesUtil.BadgeGroupType.DAILY_SINGLE
                || BadgesUtil.getBadgeGroupType(group.type) == BadgesUtil.BadgeGroupType.DAILY_PROGRESS) {
                // Only the first recorded date is checked, which is the earn date of the first
                // badge with this title in the input order; a null list counts as a day passed.
                val date = group.earnDatesList?.get(0) ?: ""
                if (!checkDayPassed(date)) {
                    getBadgeGroupImageView(type)?.apply {
                        getBadgeGroupImageView(type)?.alpha = EARNED_ALPHA_VALUE
                    }
                }
            } else {
                getBadgeGroupImageView(type)?.apply {
                    getBadgeGroupImageView(type)?.alpha = EARNED_ALPHA_VALUE
                }
            }
        }
    }

    override fun updateNotification(data: NotificationModel) {
        // The banner is skipped within a day of being closed, while email verification is visible,
        // or when the title or subtitle is missing; and, as for the badges, once the screen is gone.
        if (!isAdded) return
        if (!checkDisplayBannerStatus()) return
        if (requireView().findViewById<EmailVerificationView>(R.id.email_verification)?.visibility
            == View.VISIBLE) return
        if (data.title.isNullOrEmpty() || data.subtitle.isNullOrEmpty()) return
        requireView().findViewById<TextView?>(R.id.draw_promo_title)?.text = data.title ?: ""
        requireView().findViewById<TextView?>(R.id.draw_promo_desc)?.text = data.subtitle ?: ""

        // INVISIBLE rather than GONE keeps the icon's space, so the title and description do not
        // shift.
        if (data.icon.isNullOrEmpty())
            requireView().findViewById<ImageView?>(R.id.draw_promo_img)?.visibility = View.INVISIBLE
        else {
            requireView().findViewById<ImageView?>(R.id.draw_promo_img)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView?>(R.id.draw_promo_img)?.let { iv ->
                Picasso.get().load(data.icon).into(iv)
            }
        }
        requireView().findViewById<View>(R.id.draw_promo_banner)?.visibility = View.VISIBLE
        // The banner starts 400 pixels up and animates to its resting position with full alpha.
        // setListener(null) drops any listener left on this view's animator.
        requireView().findViewById<ConstraintLayout?>(R.id.badge_list_promo_banner)?.apply {
            this.translationY = INIT_PROMO_BANNER_Y
            this.animate().translationY(FINAL_PROMO_BANNER_Y).alpha(1f).setListener(null)
            this.visibility = View.VISIBLE
        }
    }

    /**
     * With no stored close time the banner may always show; otherwise at least one full day must
     * have passed since it was closed.
     */
    private fun checkDisplayBannerStatus(): Boolean {
        val lastTime = prefs.getString(LAST_PROMO_SHOWN_KEY, "")
        if (lastTime.isNullOrEmpty()) return true
        return checkDaysPassed(lastTime)
    }

    /**
     * Both sides are parsed with DateTime(String), the current side coming from the same UTC
     * pattern as the stored value. Days.daysBetween counts whole 24-hour periods, not calendar
     * days. For example, a banner closed at 10:00 gives 0 days at 09:59 the next day and 1 day
     * from 10:00.
     */
    private fun checkDaysPassed(date: String?): Boolean {
        if (date.isNullOrEmpty()) return true
        val last = DateTime(date)
        val current = DateTime(getCurrentDateString())
        val days = Days.daysBetween(last, current)
        if (days.days >= 1) return true
        return false
    }

    /**
     * Both times are cut to the start of their day in the default zone, so this compares calendar
     * days. For example, 23:50 yesterday against 00:10 today gives 1, which counts as passed.
     */
    private fun checkDayPassed(date: String?): Boolean {
        if (date.isNullOrEmpty()) return true

        val last = DateTime(date).withTimeAtStartOfDay()
        val current = DateTime().withTimeAtStartOfDay()
        val days = Days.daysBetween(last, current)
        if (days.days >= 1) return true
        return false
    }

    /**
     * The window runs from Monday of the previous week at local midnight up to the current moment.
     * On a Wednesday it starts nine days back. A null or empty date gives false.
     */
    private fun checkWeekPassed(date: String?): Boolean {
        if (date.isNullOrEmpty()) return false
        // Range from the start of last week until now
        val dateMillis = DateTime(date).millis
        val localDate = LocalDate.now()
        // withDayOfWeek(1) is Monday in Joda's ISO chronology, and toDate gives that day's
        // midnight in the default zone.
        val startOfWeek = DateTime(localDate.withDayOfWeek(1).minusWeeks(1).toDate()).millis
        val endOfWeek = (System.currentTimeMillis())
        val week = (startOfWeek..endOfWeek)
        return week.contains(dateMillis)
    }

    /**
     * True when the date is at or after today's local midnight, so any time today or later counts;
     * an empty or null date gives false.
     */
    private fun checkTodayorFuture(date: String?): Boolean {
        if (date.isNullOrEmpty()) return false

        val last = DateTime(date).millis
        val current = DateTime().withTimeAtStartOfDay()
        if (last >= current.millis) return true
        return false
    }

    /**
     * Formats the current moment in UTC with dateFormat, giving the string stored by
     * saveLastPromoClosedTime and compared in checkDaysPassed.
     */
    private fun getCurrentDateString(): String {
        return (DateTime(DateTimeZone.UTC)).toString(DateTimeFormat.forPattern(dateFormat))
    }

    /**
     * apply() writes the preference asynchronously, so the call does not block the click handler.
     */
    private fun saveLastPromoClosedTime() {
        prefs.edit().putString(LAST_PROMO_SHOWN_KEY, getCurrentDateString()).apply()
    }

    /**
     * Drives the weekly bar from the weekly4 group's progressPercentage, or 0 when there is none.
     * At 25 or more the weekly1 tile is raised, at 50 or more weekly2 is raised as well, and at
     * 100 the bar gets the three-colour drawable and the trophy. For example, 60 raises weekly1
     * and weekly2 and animates the bar to 60 with no trophy.
     */
    private fun setWeeklyProgressBar() {
        if (badgeGroups.isEmpty()) return
        val badgeGroup = getBadgeByType(badgeGroups, "weekly4")
        val percent = badgeGroup?.progressPercentage ?: 0

        // ObjectAnimator sets the value through the bar's setProgress method by property name,
        // stepping from 0 to percent over 350 ms.
        val progressBar = ObjectAnimator.ofInt(requireView().findViewById<ProgressBar>(R.id.badges_weekly_progress_bar), "progress", 0, percent)
        progressBar.duration = PROGRESS_BAR_ANIMATION_DURATION
        progressBar.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // The trophy is swapped only after a full run to 100, so the icon changes when the bar
            // visibly fills; a cancelled run still reaches onAnimationEnd.
            override fun onAnimationEnd(animation: Animator) {
                if (percent == 100) {
                    setTrophyCompletedIcon() // Set trophy Icon to completed after progress bar finish animation
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })

        // Status check for 2x weekly badge earnings
        set2xUnlocked()

        // Checking which badges to set color
        if(checkWeekPassed(badgeGroup?.earnDatesList?.get(0))) {
            // If the weekly4 group's first earn date falls in the current window, all three weekly
            // tiles are raised regardless of percent.
            requireView().findViewById<AppCompatImageView>(R.id.badges_weekly1_badge_iv).alpha = EARNED_ALPHA_VALUE
            requireView().findViewById<AppCompatImageView>(R.id.badges_weekly2_badge_iv).alpha = EARNED_ALPHA_VALUE
            requireView().findViewById<AppCompatImageView>(R.id.badges_weekly4_badge_iv).alpha = EARNED_ALPHA_VALUE
        }

        // Highlight the weekly badges reached by the current progress
        if (percent >= 25) {
            requireView().findViewById<AppCompatImageView>(R.id.badges_weekly1_badge_iv).alpha = EARNED_ALPHA_VALUE
        }

        if (percent >= 50) {
            requireView().findViewById<AppCompatImageView>(R.id.badges_weekly2_badge_iv).alpha = EARNED_ALPHA_VALUE
        }

        if (percent == 100) {
            requireView().findViewById<ProgressBar>(R.id.badges_weekly_progress_bar).progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.acheivement_page_progress_bar_3_color)
        }

        // Animation already played, so show the completed trophy directly
        if (isProgressBarAnimationPlayed && percent == 100) {
            // Without this, a second showBadges at 100 percent would never show the trophy,
            // because the animation that sets it does not run again.
            setTrophyCompletedIcon()
        }

        // Start the animation only when the progress bar is visible inside the scroll view
        val rect = Rect()
        requireView().findViewById<ScrollView>(R.id.badge_list_sv).getHitRect(rect)
        // getLocalVisibleRect overwrites rect with the bar's visible part and returns true when
        // any of it is on screen; the animation then runs once and the flag records it.
        if (requireView().findViewById<ProgressBar>(R.id.badges_weekly_progress_bar).getLocalVisibleRect(rect) && !isProgressBarAnimationPlayed) {
            progressBar.start()
            isProgressBarAnimationPlayed = true
        }
        // Cancels any animation that was started
        if(hasDeepLink) {
            // With a deep link the animation is cancelled at once and the flag is cleared, so a
            // later call can still play it.
            isProgressBarAnimationPlayed = false
            progressBar.cancel()
        }
    }

    /**
     * The null checks let this run safely from the animation callback; it sets the trophy and
     * weekly4 tile, then refreshes the 2x label.
     */
    private fun setTrophyCompletedIcon() {
        if (requireView().findViewById<AppCompatImageView>(R.id.badges_progress_trophy_img) != null) {
            requireView().findViewById<AppCompatImageView>(R.id.badges_progress_trophy_img).setImageDrawable(context?.getDrawable(R.drawable.achievement_progress_100_trophy_icon))
        }

        if (requireView().findViewById<AppCompatImageView>(R.id.badges_weekly4_badge_iv) != null) {
            requireView().findViewById<AppCompatImageView>(R.id.badges_weekly4_badge_iv).alpha = EARNED_ALPHA_VALUE
        }
        // Check if level up badge is earned for the trophy
        set2xUnlocked()
    }

    /**
     * Shows the multiplier label and icon only for the level badge chosen by check2xStatus, and
     * only when it has a non-empty expiry string, which is formatted into the label text.
     */
    private fun set2xUnlocked() {
        var badgeGroup = check2xStatus()
        if (badgeGroup != null) {
            if (badgeGroup.levelUpMultiplierExpiryDate.isNullOrEmpty()) return
            if (requireView().findViewById<TextView>(R.id.badge_progress_2x_txt) != null) {
                requireView().findViewById<TextView>(R.id.badge_progress_2x_txt).text = getString(R.string.badge_progress_bar_2x_earned, BadgesUtil.formatDate(badgeGroup.levelUpMultiplierExpiryDate, false))
            }

            if (requireView().findViewById<ImageView>(R.id.badge_progress_2x_img) != null) {
                requireView().findViewById<ImageView>(R.id.badge_progress_2x_img).setImageDrawable(context?.getDrawable(R.drawable.ic_weekly_progress_2x_earned))
            }
        }
    }

    /**
     * Collects earned groups whose type contains "level_" and returns the first after sorting by
     * expiry string. The order is lexical, which matches time order only for equally formatted
     * strings. A null expiry sorts first, and set2xUnlocked then returns without changes.
     */
    private fun check2xStatus(): BadgeGroupModel? {
        if (badgeGroups.isEmpty()) return null
        val levelBadges = arrayListOf<BadgeGroupModel>()

        for (group in badgeGroups) {
            if (group.type.contains("level_") && group.status == "earned") {
                levelBadges.add(group)
            }
        }

        // Checks if there is any level badges earned by user
        if (levelBadges.isEmpty()) return null

        // Finds level badge with the soonest expiry date on level up multiplier
        if (levelBadges.size > 1) levelBadges.sortBy { it.levelUpMultiplierExpiryDate }

        return levelBadges[0]
    }

    /**
     * Returns the first group of this type, or null.
     */
    private fun getBadgeByType(badges: MutableList<BadgeGroupModel>, type: String): BadgeGroupModel? {
        for(badge in badges) {
            if(badge.type == type) return badge   // Badge Found
        }
        return null    // Badge Not Found
    }

    /**
     * Re-enables the navigation bar after showing the error, since it was disabled in
     * onViewCreated and showBadges did not get to turn it back on.
     */
    override fun showErrorDialog() {
        if (activity != null && isAdded) {
            Utils.showErrorDialog(
                activity,
                getResources()?.getString(R.string.Failed),
                getString(R.string.error_message_for_api_calls_failure)
            )
            enableNavBar()
        }
    }

    /**
     * Does nothing when detached; the nullable cast also yields null rather than throwing if the
     * activity is gone.
     */
    override fun enableNavBar() {
        if (activity != null && isAdded) {
            val mainActivity = activity as MainActivity?
            mainActivity?.activateNavBar(true)
        }
    }
}
