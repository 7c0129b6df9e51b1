/*
 * Shows the detail screen for one badge group taken from the fragment arguments: icon, title,
 * description, earn frequency, last-earned date and ballot entries, then the sections that fit the
 * group's category. onViewCreated reads the BadgeGroupModel once and passes it, or its type
 * string, to a chain of helpers; most of them look their views up through requireView and either
 * show and fill a section or hide it. Several helpers write the same views (the earn-limit text,
 * the last-earned label, the lifetime section), so the call order in onViewCreated decides what
 * ends up on screen. The notification switch follows the system notification setting, is re-read
 * in onResume, and its click opens the system settings. The streak section animates a progress bar
 * and a running-icon bar over the same duration.
 */
package com.galtavik.paction.badges

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.dataModel.BadgeGroupModel
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment
import com.facebook.FacebookSdk

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat

/**
 * Holds no fields of its own: all state lives in the inflated views and the arguments bundle, so
 * each helper finds its views again by id.
 */
class BadgeGroupDetailFragment : BaseFragment() {

    /**
     * Fills the header first and then calls the section helpers. The last-earned date written here
     * must be in place before showDailyProgress runs, because isTodayEarnedBadge reads that text
     * back from tv_last_earned_date.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivBadgeIcon: ImageView = view.findViewById(R.id.imageView_badge)
        val tvLastEarned: TextView = view.findViewById(R.id.tv_last_earned)
        val tvLastEarnedDate: TextView = view.findViewById(R.id.tv_last_earned_date)
        val tvBadgeGroupEntries: TextView = view.findViewById(R.id.tv_badge_group_entries)
        val tvHeading: TextView = view.findViewById(R.id.tv_heading)
        val tvDescription: TextView = view.findViewById(R.id.tv_description)

        // getParcelable returns null when the key is absent, and the elvis operator turns that
        // into a TypeCastException, so the screen cannot render without a badge group under
        // BADGE_GROUP_BUNDLE_KEY.
        val badgeGroup = arguments?.getParcelable<BadgeGroupModel>(BadgesFragment.BADGE_GROUP_BUNDLE_KEY)
                ?: throw TypeCastException(
                        "null cannot be cast to " +
                                "non-null type com.galtavik.paction.dataModel.BadgeGroupModel"
                )
        tvHeading.text = badgeGroup.title
        // Starts with the unearned description; the earned branch below replaces it with longDesc.
        tvDescription.text = badgeGroup.longDescUnearned

        val tvBadgeEarnLimit = requireView().findViewById(R.id.tv_badge_earn_limit) as TextView

        // Serves only as a fallback: when type is non-null, setEarnLimitField later overwrites
        // this text with a frequency string chosen from the type.
        tvBadgeEarnLimit.text = badgeGroup.awardFrequencyText

        // The icon drawable comes from BadgesUtil's mapping of the type string to a drawable
        // resource.
        val iconResource = ContextCompat.getDrawable(
            view.context,
            BadgesUtil.getDrawableByBadgeType(badgeGroup.type)
        )

        ivBadgeIcon.setImageDrawable(iconResource)

        // Status is matched against the exact string "earned"; any other value, null included,
        // keeps the unearned description and gets the placeholder date set below.
        if ("earned" == badgeGroup.status) {
            val sb = StringBuilder("")
            var latestDate = ""

            badgeGroup.earnDatesList!!.size
            tvDescription.text = badgeGroup.longDesc
            // Element 0 of earnDatesList is treated as the most recent earn date, so an earned
            // badge needs a non-null, non-empty list here.
            latestDate = BadgesUtil.formatDate(badgeGroup.earnDatesList!![0], true)
            tvLastEarnedDate.text = latestDate

            if (badgeGroup.earnDatesList!!.size > 1) {
                for (index in 1 until badgeGroup.earnDatesList!!.size) {
                    val date = badgeGroup.earnDatesList!![index]
                    sb.append("\n" + BadgesUtil.formatDate(date,true))
                }
            }
        }
        // Both date views are shown for every status; only their text differs.
        tvLastEarned.visibility = View.VISIBLE
        tvLastEarnedDate.visibility = View.VISIBLE

        // Non-earned badges show the badge_unearned string in the date slot.
        if ("earned" != badgeGroup.status) {
            tvLastEarnedDate.text = getString(R.string.badge_unearned)
        }

        // For example, totalBallots 5 gives "5 " followed by the entries_per_badge string.
        tvBadgeGroupEntries.text = "${badgeGroup.totalBallots} " +
                "${view.resources.getString(R.string.entries_per_badge)}"
        Utils.changeFont(requireView().findViewById(R.id.tv_heading))

        // Each type-driven helper is skipped when type is null, which leaves awardFrequencyText,
        // the default label text and the layout's default visibility of those sections in place.
        badgeGroup.type?.let {
            setEarnLimitField(
                it
            )
        }
        badgeGroup.type?.let {
            setEarnLabel(
                it
            )
        }
        badgeGroup.type?.let {
            showNotificationToggle(
                it
            )
        }
        badgeGroup.type?.let {
            showManageFitnessTracker(
                it
            )
        }
        // These three always run and each decides from the type itself. showDailyProgress must
        // come first, because its else branch hides the divider and lifetime group that
        // showDailySingle and showWeeklyStreak may show again.
        showDailyProgress(badgeGroup)
        showDailySingle(badgeGroup)
        showWeeklyStreak(badgeGroup)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.badgegroup_detail, container, false)
    }

    /**
     * Re-reads the system notification setting each time the screen resumes, which resets the
     * switch after the user returns from the settings screen opened by its click handler.
     */
    override fun onResume() {
        super.onResume()
        initNotiButtonStatus()
    }

    /**
     * Maps the type's BadgesUtil category to a frequency string. One-time badges say once only.
     * Streak badges follow their weekly1, weekly2 or weekly4 cadence, and any other streak type
     * falls back to once a week. Every other category says once a day.
     */
    private fun setEarnLimitField(
        type: String
    ) {

        if (BadgesUtil.BadgeGroupType.ONE_TIME == BadgesUtil.getBadgeGroupType(type)) {
            val tvBadgeEarnLimit = requireView().findViewById(
                R.id.tv_badge_earn_limit
            ) as TextView
            tvBadgeEarnLimit.text = getString(R.string.badge_earn_field_only_once)
        } else if (BadgesUtil.BadgeGroupType.STREAK == BadgesUtil.getBadgeGroupType(type)) {
            when (type) {
                "weekly1" -> {
                    val tvBadgeEarnLimit = requireView().findViewById(
                        R.id.tv_badge_earn_limit
                    ) as TextView
                    tvBadgeEarnLimit.text = getString(R.string.badge_earn_field_once_week)
                }

                "weekly2" -> {
                    val tvBadgeEarnLimit = requireView().findViewById(
                        R.id.tv_badge_earn_limit
                    ) as TextView
                    tvBadgeEarnLimit.text = getString(R.string.badge_earn_field_once_2_week)
                }

                "weekly4" -> {
                    val tvBadgeEarnLimit = requireView().findViewById(
                        R.id.tv_badge_earn_limit
                    ) as TextView
                    tvBadgeEarnLimit.text = getString(R.string.badge_earn_field_once_month)
                }

                else -> {
                    val tvBadgeEarnLimit = requireView().findViewById(
                        R.id.tv_badge_earn_limit
                    ) as TextView
                    tvBadgeEarnLimit.text = getString(R.string.badge_earn_field_once_week)
                }
            }
        } else {
            val tvBadgeEarnLimit = requireView().findViewById(
                R.id.tv_badge_earn_limit
            ) as TextView
            tvBadgeEarnLimit.text = getString(R.string.badge_earn_field_once_day)
        }
    }

    /**
     * One-time badges are labelled "earned" and all others "last earned"; showDailyProgress and
     * showDailySingle later set the "last earned" string again for their categories.
     */
    private fun setEarnLabel(
        type: String
    ) {
        if (BadgesUtil.BadgeGroupType.ONE_TIME == BadgesUtil.getBadgeGroupType(type)) {
            val tvLastEarned = requireView().findViewById(R.id.tv_last_earned) as TextView
            tvLastEarned.text = getString(R.string.badge_earned)
        } else {
            val tvLastEarned = requireView().findViewById(R.id.tv_last_earned) as TextView
            tvLastEarned.text = getString(R.string.badge_last_earned)
        }
    }

    /**
     * Show and handle the push notification manage
     *
     * @param type string from json
     */
    private fun showNotificationToggle(
        type: String
    ) {
        // Only the push-notification badge shows the toggle. For it, the click handler is attached
        // and the switch is synced to the system setting at once rather than waiting for onResume.
        if ("enable_push_notifications" == type) {
            val notificationLayout = requireView().findViewById(
                R.id.badges_notification_layout
            ) as LinearLayout
            notificationLayout.visibility = View.VISIBLE
            setNotiClickListener()
            initNotiButtonStatus()
        } else {
            val notificationLayout = requireView().findViewById(
                R.id.badges_notification_layout
            ) as LinearLayout
            notificationLayout.visibility = View.GONE
        }
    }

    /**
     * Controls visibility and number of stars of "Daily Progress" type badge.
     */
    private fun showDailyProgress(
        badge: BadgeGroupModel
    ) {
        // Setup UI for daily progress
        if (BadgesUtil.BadgeGroupType.DAILY_PROGRESS == BadgesUtil.getBadgeGroupType(badge.type)) {
            // Only "view_articles" selects the article strings; every other daily-progress type
            // uses the video strings in fillTheStarsByCount.
            var article: Boolean
            if ("view_articles" == badge.type) {
                article = true
            } else {
                article = false
            }

            // show daily progress
            val badgesDailyProgressLayout = requireView().findViewById(
                R.id.badges_my_progress_layout
            ) as LinearLayout
            // badges_my_progress_layout is also shown by the survey and streak helpers, and no
            // code in this class hides it, so other badge types keep the layout's default.
            badgesDailyProgressLayout.visibility = View.VISIBLE
            val dailyProgressLayout = requireView().findViewById(
                R.id.badges_daily_progress_layout
            ) as LinearLayout
            dailyProgressLayout.visibility = View.VISIBLE
            // show lifetime progress
            val badgeLineDivider = requireView().findViewById(
                R.id.badge_line_divider_lifetime
            ) as View
            badgeLineDivider.visibility = View.VISIBLE
            val lifetimeGroup = requireView().findViewById(
                R.id.badge_lifetime_group
            ) as LinearLayout
            lifetimeGroup.visibility = View.VISIBLE
            val tvEarnedCount = requireView().findViewById(
                R.id.tv_lifetime_earned_count
            ) as TextView
            // Unearned badges show "-" instead of badgeCount; any other status, null included,
            // shows the number.
            tvEarnedCount.text = if ("unearned" == badge.status) "-" else
                badge.badgeCount.toString()
            val tvLastEarned = requireView().findViewById(R.id.tv_last_earned) as TextView
            tvLastEarned.text = getString(R.string.badge_last_earned)

            // An earned-today badge always shows all three stars, whatever badge.count holds.
            if ("earned" == badge.status && isTodayEarnedBadge()) {
                fillTheStarsByCount(3, article)
            } else {
                // Otherwise badge.count is passed through unchanged: 0 or less gives no filled
                // stars, and 3 or more gives all three.
                fillTheStarsByCount(badge.count, article)
            }
        } else {
            // hide daily progress
            val dailyProgressLayout = requireView().findViewById(
                R.id.badges_daily_progress_layout
            ) as LinearLayout
            // Hiding the divider and lifetime group here is undone later for daily-single and
            // streak types, which run after this helper.
            dailyProgressLayout.visibility = View.GONE
            // hide lifetime progress
            val badgeLineDivider = requireView().findViewById(
                R.id.badge_line_divider_lifetime
            ) as View
            badgeLineDivider.visibility = View.GONE
            val lifetimeGroup = requireView().findViewById(
                R.id.badge_lifetime_group
            ) as LinearLayout
            lifetimeGroup.visibility = View.GONE
        }
    }

    /**
     * Display badges of the "Daily Single" group.
     *
     * @param badge              badge group model
     */
    private fun showDailySingle(
        badge: BadgeGroupModel
    ) {
        // Daily-single badges get the lifetime section plus, for three known types, a card of
        // their own; any other daily-single type gets only the lifetime section.
        if (BadgesUtil.BadgeGroupType.DAILY_SINGLE == BadgesUtil.getBadgeGroupType(
                badge.type
            )
        ) {
            // show lifetime progress
            val badgeLineDivider = requireView().findViewById(
                R.id.badge_line_divider_lifetime
            ) as View
            badgeLineDivider.visibility = View.VISIBLE
            val lifetimeGroup = requireView().findViewById(
                R.id.badge_lifetime_group
            ) as LinearLayout
            lifetimeGroup.visibility = View.VISIBLE
            val tvEarnedCount = requireView().findViewById(
                R.id.tv_lifetime_earned_count
            ) as TextView
            tvEarnedCount.text = if ("unearned" == badge.status) "-" else
                badge.badgeCount.toString()
            val tvLastEarned = requireView().findViewById(R.id.tv_last_earned) as TextView
            tvLastEarned.text = getString(R.string.badge_last_earned)

            // Cards are chosen by exact type string; each card helper makes only its own layout
            // visible and hides none of the others.
            if ("take_ten" == badge.type) {
                showTake10Badges()
            } else if ("share_social" == badge.type) {
                showShareBadges()
            } else if ("answer_questions" == badge.type) {
                showSurveyBadges(badge)
            }
        }
    }

    /**
     * Show the take 10 badge card; clicking it opens the take ten dialog
     */
    private fun showTake10Badges() {
        val take10Layout = requireView().findViewById(
            R.id.badges_take_10_layout
        ) as ConstraintLayout
        take10Layout.visibility = View.VISIBLE
        take10Layout.setOnClickListener { launchTakeTenDialog(true) }
    }

    /**
     * Show the social share badge card
     */
    private fun showShareBadges() {
        val shareSocialLayout = requireView().findViewById(
            R.id.badges_shared_social_layout
        ) as ConstraintLayout
        shareSocialLayout.visibility = View.VISIBLE
        // Each tap reports the share to analytics and then hands the share_app text to
        // Utils.shareText.
        shareSocialLayout.setOnClickListener {
            AnalyticsHelper.reportSocialBadgeShared()
            Utils.shareText(context!!, getString(R.string.share_app))
        }
    }

    /**
     * Show the survey badge card
     *
     * @param badgeItem badge group model
     */
    private fun showSurveyBadges(badgeItem: BadgeGroupModel) {
        val surveyBadgesLayout = requireView().findViewById(
            R.id.badges_survey_ace_layout
        ) as ConstraintLayout
        surveyBadgesLayout.visibility = View.VISIBLE
        val badgeProgressLayout = requireView().findViewById(
            R.id.badges_my_progress_layout
        ) as LinearLayout // my progress text and separator
        // The progress header is shown even when the survey star stays empty.
        badgeProgressLayout.visibility = View.VISIBLE
        // get the last earned date
        val dates = badgeItem.earnDatesList
        val latestDate = dates?.get(0)

        // get today's date
        val date = DateTime(DateTimeZone.UTC)
        val circleFilledStar = ContextCompat.getDrawable(
            context!!, R.drawable.ic_achievements_star_filled
        )
        // The current UTC time is written out with dateFormat and parsed back, which gives a
        // DateTime for the same instant to the millisecond that the day count can compare with
        // lastEarned.
        val formatter = DateTimeFormat.forPattern(dateFormat)
        val lastEarned = DateTime(latestDate)
        val now = DateTime(date.toString(formatter))

        // check if the badge was earned less than a day ago
        val difference = Days.daysBetween(lastEarned, now)

        // daysBetween counts whole days elapsed, not calendar days. An earn at 22:00 checked at
        // 09:00 the next morning gives 0 days and still counts as less than a day ago.
        if (difference.getDays() < 1) {
            // Only an earned status fills the star and swaps in the earned text; otherwise the
            // card keeps its layout defaults.
            if ("earned" == badgeItem.status) {
                // fill the star and change the text if earned today
                val surveyBadgeStar = requireView().findViewById(
                    R.id.badges_survey_ace_star_1
                ) as ImageView
                surveyBadgeStar.setImageDrawable(circleFilledStar)
                val surveyBadgeText = requireView().findViewById(
                    R.id.badges_survey_ace_text
                ) as TextView
                surveyBadgeText.text = getString(R.string.badge_survey_earned)
            }
        }
    }

    /**
     * Fill the daily progress stars and set the progress text.
     *
     * @param count   number of filled stars
     * @param article true if the badge is for articles otherwise it's for videos
     */
    private fun fillTheStarsByCount(
        count: Int,
        article: Boolean
    ) {
        // All three stars are reset to empty before any are filled, so a star filled by an earlier
        // call never stays filled.
        val circleEmptyStar = ContextCompat.getDrawable(
            context!!, R.drawable.ic_achievements_star_empty
        )
        val circleFilledStar = ContextCompat.getDrawable(
            context!!, R.drawable.ic_achievements_star_filled
        )

        val dailyProgressStar1 = requireView().findViewById(
            R.id.badges_daily_progress_star_1
        ) as ImageView
        dailyProgressStar1.setImageDrawable(circleEmptyStar)
        val dailyProgressStar2 = requireView().findViewById(
            R.id.badges_daily_progress_star_2
        ) as ImageView
        dailyProgressStar2.setImageDrawable(circleEmptyStar)
        val dailyProgressStar3 = requireView().findViewById(
            R.id.badges_daily_progress_star_3
        ) as ImageView
        dailyProgressStar3.setImageDrawable(circleEmptyStar)
        val dailyProgressText = requireView().findViewById(
            R.id.badges_daily_progress_text
        ) as TextView

        // set progress text with the remaining count
        dailyProgressText.text = getString(
            if (article)
                R.string.badge_progress_article_plural else R.string.badge_progress_video_plural,
            3 - count
        )

        if (count >= 1) {
            dailyProgressStar1.setImageDrawable(circleFilledStar)
        }

        // At two stars the singular string replaces the remaining-count text, since exactly one
        // item is left.
        if (count >= 2) {
            dailyProgressStar2.setImageDrawable(circleFilledStar)
            dailyProgressText.text = getString(
                if (article)
                    R.string.badge_progress_article_single else R.string.badge_progress_video_single
            )
        }

        // Any count of 3 or more fills every star and ends on the complete text, so values above 3
        // look the same as 3.
        if (count >= 3) {
            dailyProgressStar3.setImageDrawable(circleFilledStar)
            dailyProgressText.text =
                getString(R.string.badge_progress_complete)
        }
    }

    /**
     * Returns true only when the displayed last-earned text is identical to the string from
     * BadgesUtil.getTodaysDate. It depends on onViewCreated having already written that text with
     * BadgesUtil.formatDate.
     */
    private fun isTodayEarnedBadge(): Boolean {
        val todaysDate = BadgesUtil.getTodaysDate()
        val tvEarnedDate = requireView().findViewById(R.id.tv_last_earned_date) as TextView

        if (tvEarnedDate.text == todaysDate) {
            return true
        }

        return false
    }

    // listen to on clicking enable notification
    private fun setNotiClickListener() {
        // Each tap shows the switch in the state opposite the current system setting and then
        // opens the system notification settings for this app; onResume later sets the switch back
        // to whatever the setting actually is.
        val notificationBtn = requireView().findViewById(R.id.badges_notification_switch) as SwitchCompat
        notificationBtn.setOnClickListener {
            val notificationManagerCompat = NotificationManagerCompat.from(
                FacebookSdk.getApplicationContext()
            )
            val isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled()

            if (isNotificationEnabled) {
                val supportSwitch = requireView().findViewById(
                    R.id.badges_notification_switch
                ) as SwitchCompat
                supportSwitch.isChecked = false
                supportSwitch.trackDrawable.setTint(
                    ContextCompat.getColor(
                        context!!,
                        R.color.notif_off_grey
                    )
                )
            } else {
                val supportSwitch = requireView().findViewById(
                    R.id.badges_notification_switch
                ) as SwitchCompat
                supportSwitch.isChecked = true
                supportSwitch.trackDrawable.setTint(
                    ContextCompat.getColor(
                        context!!,
                        R.color.notif_on_green
                    )
                )
            }
            val intent = Intent()
            // The package name goes under the app_package and app_uid extras and also under the
            // android.provider.extra.APP_PACKAGE key, which different Android releases read to
            // open this app's page.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity?.applicationContext?.packageName)
            intent.putExtra("app_uid", activity?.applicationContext?.applicationInfo?.uid)

            intent.putExtra(
                "android.provider.extra.APP_PACKAGE",
                activity?.applicationContext?.packageName
            )
            startActivity(intent)
        }
    }

    // Init notification toggle button status
    private fun initNotiButtonStatus() {
        val notificationManagerCompat = NotificationManagerCompat.from(
            FacebookSdk.getApplicationContext()
        )
        val isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled()

        // Checked with a green track when notifications are enabled, and unchecked with a grey
        // track otherwise; the same pairing is applied in reverse by the click handler.
        if (isNotificationEnabled) {
            val supportSwitch = requireView().findViewById(
                R.id.badges_notification_switch
            ) as SwitchCompat
            supportSwitch.isChecked = true
            supportSwitch.trackDrawable.setTint(
                ContextCompat.getColor(
                    context!!,
                    R.color.notif_on_green
                )
            )
        } else {
            val supportSwitch = requireView().findViewById(
                R.id.badges_notification_switch
            ) as SwitchCompat
            supportSwitch.isChecked = false
            supportSwitch.trackDrawable.setTint(
                ContextCompat.getColor(
                    context!!,
                    R.color.notif_off_grey
                )
            )
        }
    }

    /**
     * Show and handle manage the fitness manager link
     *
     * @param type string from json
     */
    private fun showManageFitnessTracker(
        type: String
    ) {
        // Only the health-data badge shows the fitness tracker link and attaches its click
        // handler; any other type hides the link.
        if ("enable_health_data" == type) {
            // show the fitness tracker link
            val fitnessTrackerLayout = requireView().findViewById(
                R.id.badges_fitness_tracker_layout
            ) as LinearLayout
            fitnessTrackerLayout.visibility = View.VISIBLE
            setManageFitnessTrackerListener()
        } else {
            val fitnessTrackerLayout = requireView().findViewById(
                R.id.badges_fitness_tracker_layout
            ) as LinearLayout
            fitnessTrackerLayout.visibility = View.GONE
        }
    }

    // listen to clicks on the manage fitness tracker link
    private fun setManageFitnessTrackerListener() {
        val trackerButton = requireView().findViewById(
            R.id.badges_fitness_tracker_layout
        ) as LinearLayout
        trackerButton.setOnClickListener {
            val fm = fragmentManager!!
            val transaction = fm.beginTransaction()

            // remove an existing fitness tracker fragment
            val trackerFragment = fm.findFragmentByTag(
                FitnessTrackerFragment.FITNESS_TRACKER_FRAGMENT_TAG
            )

            // Any tracker fragment already registered under the tag is removed in its own
            // transaction before a new instance is handed to the host's mNavigator under that same
            // tag. The cast requires the host activity to be MainActivity.
            if (trackerFragment != null) {
                transaction.remove(trackerFragment).commit()
            }
            val fragment = FitnessTrackerFragment.newInstance()
            (activity as MainActivity).mNavigator.replace(
                fragment,
                FitnessTrackerFragment.FITNESS_TRACKER_FRAGMENT_TAG
            )
            AnalyticsHelper.reportClick("connect_tracker_from_banner")
        }
    }

    private fun showWeeklyStreak(
        badge: BadgeGroupModel
    ) {
        // Streak badges show the streak card, the progress header and the lifetime section, and
        // then animate the bar and set the minutes-to-go text.
        if (BadgesUtil.BadgeGroupType.STREAK == BadgesUtil.getBadgeGroupType(badge.type)) {
            val streakConstraintLayout: ConstraintLayout = requireView().findViewById(R.id.badges_streak_layout)
            streakConstraintLayout.visibility = View.VISIBLE

            val badgesMyProgressLayout: LinearLayout = requireView().findViewById(R.id.badges_my_progress_layout)
            badgesMyProgressLayout.visibility = View.VISIBLE

            val dividerLifetime: View = requireView().findViewById(R.id.badge_line_divider_lifetime)
            dividerLifetime.visibility = View.VISIBLE

            val lifetimeGroup = requireView().findViewById<LinearLayout>(R.id.badge_lifetime_group)
            lifetimeGroup.visibility = View.VISIBLE

            val tvLifetimeCount: TextView = requireView().findViewById(R.id.tv_lifetime_earned_count)
            tvLifetimeCount.text = if ("unearned" == badge.status) "-" else badge.badgeCount.toString()
            updateProgressBar(badge)
            updateMinToGoTv(badge)
        } else {
            val streakConstraintLayout: ConstraintLayout = requireView().findViewById(R.id.badges_streak_layout)
            streakConstraintLayout.visibility = View.GONE
        }
    }

    /**
     * Returns the streak progress percentage of the badge.
     */
    private fun getStreakPercent(
        badge: BadgeGroupModel
    ): Int {
        // Returns progressPercentage without clamping it to 0..100, so the percent label can read
        // above 100%.
        return badge.progressPercentage
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgressBar(
        badge: BadgeGroupModel
    ) {
        val percent = getStreakPercent(badge)
        // Animates the bar's progress property from 0 up to percent over
        // PROGRESS_BAR_ANIMATION_DURATION; the percent label is set at once and does not count up.
        val progressBarAnimator = ObjectAnimator.ofInt(requireView().findViewById<ProgressBar>(R.id.badge_streak_progress_bar), "progress", 0, percent)
        progressBarAnimator.duration = PROGRESS_BAR_ANIMATION_DURATION
        progressBarAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The end callback fires about 500 ms later, possibly after the fragment has left
                // its activity, so isAdded is checked before requireView. At 100% or more the
                // circle ends get a purple multiply tint.
                if (isAdded && percent >= 100) {
                    val endsOfCircle = requireView().findViewById<AppCompatImageView>(R.id.badge_progress_circle_ends)
                    endsOfCircle.setColorFilter(ContextCompat.getColor(requireContext(), R.color.purple), PorterDuff.Mode.MULTIPLY)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        progressBarAnimator.start()
        requireView().findViewById<TextView>(R.id.badge_streak_progress_percent).text = "$percent%"
        // The minimum width goes from px to whole dp (truncated) and back to px. For example, 83
        // px at density 2 is 41.5 dp, which becomes 41 dp and then 82 px.
        val minWidth = convertDpToPixels(
            (resources.getDimension(R.dimen.badges_progress_bar_running_man_min_width) / resources.displayMetrics.density).toInt()
        )
        // The target width is the icon position in dp converted to px: 108 dp at density 2 gives
        // 216.5, truncated to 216 px. The resize shares the bar's duration, so the icon grows in
        // step with the fill.
        val newWidth = convertDpToPixels(getPositionOfRunningIcon(badge))
        val resizeAnimation = BadgesUtil.ResizeAnimation(requireView().findViewById(R.id.badge_streak_progress_bar_man), newWidth, minWidth)

        resizeAnimation.duration = PROGRESS_BAR_ANIMATION_DURATION

        requireView().findViewById<ProgressBar>(R.id.badge_streak_progress_bar_man).startAnimation(resizeAnimation)
    }

    private fun getPositionOfRunningIcon(
        badge: BadgeGroupModel
    ): Int {
        // Converts the bar width from pixels back to dp, scales it by the streak percent, then
        // adds RUNNING_ICON_OFFSET. It multiplies before dividing so integer division loses at
        // most one dp. For a 200 dp bar at 45%, 200 * 45 / 100 = 90, plus 18 gives 108 dp. A
        // percent above 100 puts the icon past the end of the bar.
        return ((resources.getDimension(R.dimen.badges_progress_bar_width) / resources.displayMetrics.density).toInt() * getStreakPercent(badge) / 100) + RUNNING_ICON_OFFSET
    }

    private fun convertDpToPixels(
        nDP: Int
    ): Int {
        // Adds 0.5 before truncating to round to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23 px. With no context the density falls back to 0, and every result is 0.
        val conversionScale = context?.resources?.displayMetrics?.density ?: 0f
        return (nDP * conversionScale + 0.5f).toInt()
    }

    private fun updateMinToGoTv(
        badge: BadgeGroupModel
    ) {
        // The minutes-to-go text appears only while progressMin is non-zero and the percent is
        // under 100; a progressMin of 0 or a percent of 100 or more switches to the completion
        // text.
        if (badge.progressMin != 0 && badge.progressPercentage < 100) {
            val tv = requireView().findViewById<TextView>(R.id.badge_streak_progress_tv)
            tv.text = getString(R.string.badge_progress_bar_min_to_go, badge.progressMin)
        } else {
            setWeeklyProgress100PercentText(badge)
        }
    }

    private fun setWeeklyProgress100PercentText(
        badge: BadgeGroupModel
    ) {
        // The completion text follows the streak type's cadence; unknown types reuse the weekly1
        // string.
        when (badge.type) {
            "weekly1" -> {
                val tv = requireView().findViewById<TextView>(R.id.badge_streak_progress_tv)
                tv.text = getString(R.string.badge_progress_bar_complete)
            }

            "weekly2" -> {
                val tv = requireView().findViewById<TextView>(R.id.badge_streak_progress_tv)
                tv.text = getString(R.string.badge_progress_bar_complete_week2)
            }

            "weekly4" -> {
                val tv = requireView().findViewById<TextView>(R.id.badge_streak_progress_tv)
                tv.text = getString(R.string.badge_progress_bar_complete_week4)
            }

            else -> {
                val tv = requireView().findViewById<TextView>(R.id.badge_streak_progress_tv)
                tv.text = getString(R.string.badge_progress_bar_complete)
            }
        }
    }

    companion object {
        /**
         * Duration in milliseconds, shared by the progress bar and the running-icon resize so both
         * animations finish together.
         */
        const val PROGRESS_BAR_ANIMATION_DURATION: Long = 500

        /**
         * Pattern used to format the current UTC time in showSurveyBadges; the quoted T and Z are
         * literal characters, not pattern letters.
         */
        const val dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        val BADGES_GROUP_DETAILS_FRAGMENT_TAG = FitnessTrackerFragment::class.java.name

        /**
         * Number of dp added to the running icon's scaled position in getPositionOfRunningIcon.
         */
        const val RUNNING_ICON_OFFSET = 18

        /**
         * Returns the fragment with an empty arguments bundle; the caller must add the badge group
         * under BadgesFragment.BADGE_GROUP_BUNDLE_KEY before the view is created, or onViewCreated
         * throws.
         */
        fun newInstance(): BadgeGroupDetailFragment {
            val fragment = BadgeGroupDetailFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
