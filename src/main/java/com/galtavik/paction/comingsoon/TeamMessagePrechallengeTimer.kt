package com.galtavik.paction.comingsoon

import android.os.CountDownTimer
import android.widget.TextView

import kotlin.jvm.internal.Ref

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Counts down totalMillis2 in steps of counter ms. It writes days, hours and minutes into the
 * shared refs and any non-null views.
 */
class TeamMessagePrechallengeTimer(
    private val outer: TeamMessagePrechallenge,
    private val timeLineDay: Ref.ObjectRef<String>,
    private val countDays: TextView?,
    private val timeLineHours: Ref.ObjectRef<String>,
    private val countHours: TextView?,
    private val timeLineMinutes: Ref.ObjectRef<String>,
    private val countMinutes: TextView?,
    private val teamMessagePrechallenge: TeamMessagePrechallenge?,
    private val totalMillis: Ref.ObjectRef<*>,
    totalMillis2: Long,
    counter: Long
) : CountDownTimer(totalMillis2, counter) {

    override fun onTick(millisUntilFinished: Long) {
        val totalMillis = millisUntilFinished

        // Splits the remaining time into whole days, hours and minutes. For example, 90,061,000 ms
        // gives 1 d, 1 h and 1 min, and the remaining 1 s is dropped.
        val timeLineDays = TimeUnit.MILLISECONDS.toDays(totalMillis)
        val milliInLeft = totalMillis - TimeUnit.DAYS.toMillis(timeLineDays)

        val timeLineHourss = TimeUnit.MILLISECONDS.toHours(milliInLeft)

        val milliInLefts = milliInLeft - TimeUnit.HOURS.toMillis(timeLineHourss)

        val timeLineMins = TimeUnit.MILLISECONDS.toMinutes(milliInLefts)

        val milliInLeftssss = milliInLefts - TimeUnit.MINUTES.toMillis(timeLineMins)

        val locale = Locale.getDefault()
        // %02d pads to two digits, so 5 shows as "05" and 120 days shows as "120".
        timeLineDay.element = String.format(
            locale,
            "%02d",
            timeLineDays
        )

        countDays?.text = timeLineDay.element

        val locale9 = Locale.getDefault()
        timeLineHours.element = String.format(
            locale9,
            "%02d",
            timeLineHourss
        )

        countHours?.text = timeLineHours.element

        val locale4 = Locale.getDefault()
        timeLineMinutes.element = String.format(
            locale4,
            "%02d",
            timeLineMins
        )

        countMinutes?.text = timeLineMinutes.element
    }

    /**
     * Shows the last tick's values rather than zeros. The finished flag is set before
     * onTimerFinish runs, and the challenge id is stored after it.
     */
    override fun onFinish() {
        countDays?.text = timeLineDay.element
        countHours?.text = timeLineHours.element
        countMinutes?.text = timeLineMinutes.element

        TeamMessagePrechallenge.isChallengeFinished = true
        teamMessagePrechallenge?.onTimerFinish()
        val challengeIdTeamPreChallenge =
            outer.groupObject?.group_challenges?.challenge_id
        TeamMessagePrechallenge.challengeIdTeamPreChallenge = challengeIdTeamPreChallenge
    }
}
