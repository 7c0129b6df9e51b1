/*
 * Supports the badge screens. It maps backend badge type strings to a group and a drawable,
 * formats and compares backend timestamps, picks the newest unread earned badge, and runs simple
 * view animations. The only shared state is the drawableByType map, which the companion init fills
 * once. Date helpers read backend strings either with SimpleDateFormat pinned to UTC or with Joda
 * DateTime. They choose French or English patterns through isFrench, which reads the default
 * Locale on each call. ResizeAnimation moves a view's width linearly between two values.
 */
package com.galtavik.paction.badges

import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import com.airbnb.lottie.LottieAnimationView
import com.galtavik.paction.R
import com.galtavik.paction.dataModel.BadgeModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat

class BadgesUtil {

    /**
     * These status strings are compared against BadgeModel.status in getLatestEarnedBadge.
     */
    interface BadgeType {
        companion object {
            const val EARNED = "earned"
            const val EXPIRED = "expired"
            const val UNEARNED = "unearned"
        }
    }

    enum class BadgeGroupType {
        ONE_TIME, // ex. join/create team, onboard, etc
        DAILY_SINGLE, // ex. answer questions, take 10, etc
        DAILY_PROGRESS, // ex. view_article 1/10, 2/10, etc
        STREAK, // ex. weekly1, weekly2, weekly4
        GOAL // ex. level_A, level_B, etc
    }

    companion object {
        /**
         * The trailing Z is quoted, so it is matched as plain text and not parsed as a zone
         * offset, which is why formatDate sets UTC on the parser itself.
         */
        private const val backendDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        private const val badgeDisplayedDateFormat = "MMMM dd, yyyy"
        private const val badgeDisplayedDateFormatFr = "dd MMMM yyyy"
        private const val badgeFragDisplayedDateFormat = "MMM dd, yyyy"
        private const val badgeFragDisplayedDateFormatFr = "dd MMM yyyy"

        private const val rewardDisplayedDateFormat = "MMM dd"
        private const val rewardDisplayedDateFormatFr = "dd MMM"

        /**
         * Keyed by backend badge type string. It is filled once in init and read only through
         * getDrawableByBadgeType.
         */
        private val drawableByType: HashMap<String, Int> = HashMap()

        init {
            drawableByType.put("true_north_challenge_badge", R.drawable.ic_true_north_logo_faded)
            drawableByType.put("fall2020_challenge_badge", R.drawable.ic_great_reward_badge)
            drawableByType.put("create_group", R.drawable.ic_created_team_badge)
            drawableByType.put("join_group", R.drawable.ic_joined_team_badge)

            drawableByType.put("level_D", R.drawable.ic_200_goal)
            drawableByType.put("level_C", R.drawable.ic_150_goal)
            drawableByType.put("level_B", R.drawable.ic_100_goal)
            drawableByType.put("level_A", R.drawable.ic_50_goal)

            drawableByType.put("weekly4", R.drawable.ic_streak_pro)
            drawableByType.put("weekly2", R.drawable.ic_streak_rookie)
            drawableByType.put("weekly1", R.drawable.ic_weekly_challenge)

            drawableByType.put("take_ten", R.drawable.ic_take_10)
            drawableByType.put("enable_push_notifications", R.drawable.ic_push_notifications_enabled)
            drawableByType.put("enable_health_data", R.drawable.ic_health_data_synced)
            drawableByType.put("share_social", R.drawable.ic_shared_social)
            drawableByType.put("view_videos", R.drawable.ic_watch_videos)
            drawableByType.put("view_articles", R.drawable.ic_read_articles)
            drawableByType.put("answer_questions", R.drawable.ic_answered_questions)
            drawableByType.put("app_open", R.drawable.ic_app_open)
            drawableByType.put("onboarding_completed", R.drawable.ic_onboarded)
        }

        /**
         * The lists are checked in order and rebuilt on every call. Any string in none of the four
         * lists falls through to GOAL, so "level_A", an unknown type and an empty string all give
         * GOAL.
         */
        fun getBadgeGroupType(type: String): BadgeGroupType {
            val oneTimeList = listOf(
                "onboarding_completed",
                "enable_health_data",
                "enable_push_notifications",
                "join_group",
                "create_group",
                "fall2020_challenge_badge",
                "true_north_challenge_badge"
            )

            val dailySingleList = listOf(
                "answer_questions",
                "share_social",
                "app_open",
                "take_ten"
            )

            val dailyProgressList = listOf(
                "view_articles",
                "view_videos"
            )

            val streakList = listOf(
                "weekly1",
                "weekly2",
                "weekly4"
            )

            return if (oneTimeList.contains(type)) BadgeGroupType.ONE_TIME
            else if (dailySingleList.contains(type)) BadgeGroupType.DAILY_SINGLE
            else if (dailyProgressList.contains(type)) BadgeGroupType.DAILY_PROGRESS
            else if (streakList.contains(type)) BadgeGroupType.STREAK
            else BadgeGroupType.GOAL
        }

        /**
         * Unknown types fall back to the push-notification drawable. For example, "level_Z"
         * returns ic_push_notifications_enabled, so the !! holds as long as that key stays in the
         * init block.
         */
        fun getDrawableByBadgeType(type: String): Int {
            return if (drawableByType.containsKey(type)) {
                drawableByType[type]!!
            } else {
                drawableByType["enable_push_notifications"]!!
            }
        }

        /**
         * Parses in UTC and prints in the device zone, so the shown day can differ from the UTC
         * day. A timestamp at 02:00 UTC prints as the previous day in a UTC-5 zone. Input that
         * does not match the backend pattern makes parse throw.
         */
        fun formatDate(date: String, isBadgeScreen: Boolean): String {
            if (TextUtils.isEmpty(date)) {
                return ""
            }

            val displayDateFormat = if (isBadgeScreen) {
                if(isFrench())
                    badgeDisplayedDateFormatFr
                else
                    badgeDisplayedDateFormat
            } else {
                if(isFrench())
                    rewardDisplayedDateFormatFr
                else
                    rewardDisplayedDateFormat
            }

            val apiResponseFormat = SimpleDateFormat(backendDateFormat)
            apiResponseFormat.timeZone = TimeZone.getTimeZone("UTC")
            val parsedDate = apiResponseFormat.parse(date)

            // One formatter instance is reused, so the pattern and zone switch must come after
            // parse.
            apiResponseFormat.applyPattern(displayDateFormat)
            apiResponseFormat.timeZone = TimeZone.getDefault()

            // convert to user's default format
            val formattedDate = apiResponseFormat.format(parsedDate)

            return formattedDate ?: ""
        }

        /**
         * Gives the current day in the device zone, using the long badge-screen pattern.
         */
        fun getTodaysDate(): String {
            val format = if(isFrench())
                SimpleDateFormat(badgeDisplayedDateFormatFr)
            else
                SimpleDateFormat(badgeDisplayedDateFormat)
            format.timeZone = TimeZone.getDefault()
            val c: Calendar = Calendar.getInstance()

            return format.format(c.time)
        }

        /**
         * Parses with Joda instead of SimpleDateFormat and prints with the shorter month pattern,
         * using the default zone and locale.
         */
        fun formatDateBadgesFrag(date: String): String {
            if (TextUtils.isEmpty(date)) {
                return ""
            }

            val dateTime = stringToDateTime(date)
            val formatter = DateTimeFormat.forPattern(
                if(isFrench())
                    badgeFragDisplayedDateFormatFr
                else
                    badgeFragDisplayedDateFormat
            )

            return formatter.print(dateTime)
        }

        /**
         * Joda's string constructor expects ISO-8601 text and throws IllegalArgumentException on
         * anything else.
         */
        private fun stringToDateTime(dateTimeString: String): DateTime {
            return DateTime(dateTimeString)
        }

        /**
         * A null or empty expiry counts as already expired. Otherwise the comparison is by
         * instant, so the zones of both values do not matter.
         */
        fun isExpired(expiryDate: String?): Boolean {
            if (expiryDate == null || TextUtils.isEmpty(expiryDate)) {
                return true
            }

            val expiryDateTime = stringToDateTime(expiryDate)
            return getCurrentDate().isAfter(expiryDateTime)
        }

        /**
         * Formatting in UTC makes the literal Z true, so parsing the string back yields the
         * current instant at millisecond precision.
         */
        private fun getCurrentDate(): DateTime {
            val dateTime = DateTime(DateTimeZone.UTC)

            val formatter = DateTimeFormat.forPattern(backendDateFormat)
            val dateTimeString = dateTime.toString(formatter)

            // current UTC time, round-tripped through the backend date format
            return stringToDateTime(dateTimeString)
        }

        /**
         * daysBetween counts only whole 24-hour periods. An expiry 30 hours ahead gives 1 + 1 = 2,
         * and one 10 hours ahead gives 0 + 1 = 1.
         */
        fun daysToExpire(expiryDateString: String): Int {
            val currentDate: DateTime = getCurrentDate()
            val expirationDate: DateTime = stringToDateTime(expiryDateString)
            val diff = Days.daysBetween(currentDate, expirationDate)

            // if expiration is tmrw, this will return 0, so we need to add 1
            return diff.days + 1
        }

        /**
         * Returns null when no badge is both earned and unread.
         */
        fun getLatestEarnedBadge(list: List<BadgeModel>): BadgeModel? {
            // get earned badges and filter out viewed
            val filteredList = list
                .filter { BadgeType.EARNED == it.status }
                .filter { !it.readStatus }
                .toMutableList()

            if (filteredList.isNullOrEmpty()) {
                return null
            }

            // get latest badge, by comparing dates
            if (filteredList.size > 1) {
                // This sorts the raw strings. The loop below still compares parsed instants, so
                // its result does not depend on this order. Because isAfter is strict, a tie keeps
                // the first badge in list order.
                filteredList.sortBy { it.earnDate }
            }

            var latestBadge: BadgeModel = filteredList[0]
            for (badge in filteredList) {
                val earnDate: DateTime = stringToDateTime(badge.earnDate)
                val latestEarnDate: DateTime = stringToDateTime(latestBadge.earnDate)

                if (earnDate.isAfter(latestEarnDate)) {
                    latestBadge = badge
                }
            }

            return latestBadge
        }

        /**
         * Scales by the display density and truncates toward zero. For example, 10dp at density
         * 2.625 is 26.25, which becomes 26.
         */
        fun dpToPx(metrics: DisplayMetrics, value: Float): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics).toInt()
        }

        /**
         * Only the language code is checked, so fr_CA and fr_FR both count as French. A locale
         * change applies from the next call.
         */
        fun isFrench(): Boolean {
            val appLang: Locale = Locale.getDefault()

            return appLang.language == "fr"
        }

        /*
        * Sets the image assets folder path and
        * starts the animation.
        * To stop the animation, call stopAnimation() function
        * */
        fun animate(lottieAnimationView: LottieAnimationView, folder: String) {
            // The folder is set before playing so that image assets referenced by the animation
            // resolve from it.
            lottieAnimationView.setImageAssetsFolder(folder)
            lottieAnimationView.playAnimation()
        }

        /**
         * Pauses at the current frame.
         */
        fun stopAnimation(lottieAnimationView: LottieAnimationView, folder: String) {
            lottieAnimationView.pauseAnimation()
        }
    }

    /**
     * Interpolates linearly. From startWidth 100 to targetWidth 300, an interpolatedTime of 0.25
     * gives 150. Each frame writes layoutParams.width and requests layout, so the view must
     * already have layout params.
     */
    class ResizeAnimation(internal var view: View, internal val targetWidth: Int, internal var startWidth: Int) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val newWidth = startWidth + (targetWidth - startWidth) * interpolatedTime
            view.layoutParams.width = newWidth.toInt()
            view.requestLayout()
        }

        /**
         * Adds nothing beyond the superclass behaviour.
         */
        override fun initialize(
            width: Int,
            height: Int,
            parentWidth: Int,
            parentHeight: Int
        ) {
            super.initialize(width, height, parentWidth, parentHeight)
        }

        /**
         * Tells the animation framework that this animation changes the view's bounds, since it
         * alters the width through layout.
         */
        override fun willChangeBounds(): Boolean {
            return true
        }
    }
}
