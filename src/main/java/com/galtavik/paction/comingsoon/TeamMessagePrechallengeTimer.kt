/*
 * Drives a pre-challenge countdown for TeamMessagePrechallenge. Each tick splits the remaining
 * time into whole days, hours and minutes, stores them as two-digit strings in the shared Ref
 * holders and copies them into the TextViews that are not null. When time runs out, it marks the
 * challenge finished in TeamMessagePrechallenge's class-level state and notifies the screen.
 */
package com.galtavik.paction.comingsoon

import android.os.CountDownTimer
import android.widget.TextView

import kotlin.jvm.internal.Ref

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Counts down millisInFuture in steps of countDownInterval ms. It writes days, hours and minutes
 * into the shared refs and any non-null views.
 */
class TeamMessagePrechallengeTimer(
    private val owner: TeamMessagePrechallenge,
    private val timeLineDay: Ref.ObjectRef<String>,
    private val countDays: TextView?,
    private val timeLineHours: Ref.ObjectRef<String>,
    private val countHours: TextView?,
    private val timeLineMinutes: Ref.ObjectRef<String>,
    private val countMinutes: TextView?,
    private val teamMessagePrechallenge: TeamMessagePrechallenge?,
    private val totalMillis: Ref.ObjectRef<*>,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * For example, 93,784,000 ms gives 1 day with 7,384,000 ms left, then 2 hours with 184,000 ms
     * left, then 3 minutes; the leftover seconds are dropped, so the views show 01, 02 and 03.
     */
    override fun onTick(millisUntilFinished: Long) {
        val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
        val millisAfterDays = millisUntilFinished - TimeUnit.DAYS.toMillis(days)

        val hours = TimeUnit.MILLISECONDS.toHours(millisAfterDays)

        val millisAfterHours = millisAfterDays - TimeUnit.HOURS.toMillis(hours)

        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisAfterHours)

        val locale = Locale.getDefault()
        // %02d pads to two digits but does not cap, so 100 or more days prints three digits.
        timeLineDay.element = String.format(
            locale,
            "%02d",
            days
        )

        countDays?.text = timeLineDay.element

        timeLineHours.element = String.format(
            locale,
            "%02d",
            hours
        )

        countHours?.text = timeLineHours.element

        timeLineMinutes.element = String.format(
            locale,
            "%02d",
            minutes
        )

        countMinutes?.text = timeLineMinutes.element
    }

    /**
     * The views get the last tick's values again, not zeros, and the finished flag is set before
     * onTimerFinish so that callback already sees it.
     */
    override fun onFinish() {
        countDays?.text = timeLineDay.element
        countHours?.text = timeLineHours.element
        countMinutes?.text = timeLineMinutes.element

        TeamMessagePrechallenge.isChallengeFinished = true
        teamMessagePrechallenge?.onTimerFinish()
        TeamMessagePrechallenge.challengeIdTeamPreChallenge =
            owner.groupObject?.group_challenges?.challenge_id
    }
}
