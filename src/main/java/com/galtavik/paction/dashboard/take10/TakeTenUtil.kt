/*
 * Decides whether the take-ten screen may be shown by keeping one JSON record per profile email in
 * private SharedPreferences, holding when it was last shown and a "day" or "week" wait period. The
 * record is loaded once at construction; each setter replaces it with a new record stamped with
 * the current UTC time and saves it. canShowTakeTen compares whole days since that stamp with 1 or
 * 7. getTakeTenItems builds the four fixed exercise cards from resources.
 */
package com.galtavik.paction.dashboard.take10

import android.content.Context
import android.content.SharedPreferences

import com.galtavik.paction.R
import com.galtavik.paction.profile.ProfileUtils
import com.google.gson.Gson

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat

class TakeTenUtil(val context: Context) {

    /**
     * Timestamps are written with this pattern and later read back by DateTime's ISO string
     * parser.
     */
    private val dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss.mm"
    /**
     * The profile email is used both as the preference key and as the record's first field, so
     * each account keeps its own record.
     */
    private val MODEL_KEY = ProfileUtils.model.email
    val WAIT_PERIOD_DAY = "day"
    val WAIT_PERIOD_WEEK = "week"
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(TAKE_10_PREFERENCES_KEY, Context.MODE_PRIVATE)
    /**
     * Null when no record has been saved under this key yet.
     */
    private var prefModel: TakeTenPrefModel? =
        stringToModel(preferences.getString(MODEL_KEY, null))

    companion object {
        const val TAKE_10_PREFERENCES_KEY = "take_10_preferences";

        // Null input gives null; anything else is parsed by Gson.
        fun stringToModel(model: String?): TakeTenPrefModel? {
            return if (model == null) null else
                Gson().fromJson(model, TakeTenPrefModel::class.java)
        }
    }

    /**
     * Only reached from canShowTakeTen after its null check, so the throw marks a broken
     * precondition.
     */
    private fun isDateAvailable(): Boolean {
        if (prefModel == null) throw NullPointerException()
        return prefModel!!.lastTimeShown.isNotEmpty()
    }

    private fun isWaitTimeAvailable(): Boolean {
        if (prefModel == null) throw NullPointerException()
        return prefModel!!.waitPeriod.isNotEmpty()
    }

    private fun getLastShowedDate(): DateTime {
        if (prefModel == null) throw NullPointerException()
        return DateTime(prefModel!!.lastTimeShown, DateTimeZone.UTC)
    }

    private fun getCurrentDateString(): String {
        return DateTime(DateTimeZone.UTC).toString(DateTimeFormat.forPattern(dateFormat))
    }

    /**
     * Formats now and parses it back, so both sides of the day comparison pass through the same
     * pattern.
     */
    private fun getCurrentDateDateTime(): DateTime {
        val currentDateString = getCurrentDateString()
        return DateTime(currentDateString, DateTimeZone.UTC)
    }

    /**
     * Day wait with the flag set to true.
     */
    fun setRemindLaterToday() {
        prefModel =
            TakeTenPrefModel(MODEL_KEY, getCurrentDateString(), WAIT_PERIOD_DAY, true)
        saveModel()
    }

    /**
     * Week wait, so the screen stays hidden for seven whole days.
     */
    fun setRemindInWeek() {
        prefModel =
            TakeTenPrefModel(MODEL_KEY, getCurrentDateString(), WAIT_PERIOD_WEEK, false)
        saveModel()
    }

    /**
     * Day wait like setRemindLaterToday, but with the flag set to false.
     */
    fun setMissionDone() {
        prefModel =
            TakeTenPrefModel(MODEL_KEY, getCurrentDateString(), WAIT_PERIOD_DAY, false)
        saveModel()
    }

    fun getTakeTenItems(): List<TakeTenModel> {

        return listOf(
            TakeTenModel(
                R.drawable.item_take_10_walking,
                context.resources.getString(R.string.take_10_title_item_1)
            ),
            TakeTenModel(
                R.drawable.item_take_10_jumping,
                context.resources.getString(R.string.take_10_title_item_2)
            ),
            TakeTenModel(
                R.drawable.item_take_10_pushups,
                context.resources.getString(R.string.take_10_title_item_3)
            ),
            TakeTenModel(
                R.drawable.item_take_10_squat,
                context.resources.getString(R.string.take_10_title_item_4)
            )
        )
    }

    fun canShowTakeTen(isTake10DeepLink: Boolean): Boolean {
        var canShowTakeTen = true;

        // First check for this account: a day-wait record stamped now is saved, so this call
        // returns true but later calls return false until a day has passed.
        if (prefModel == null) {
            prefModel = TakeTenPrefModel(
                MODEL_KEY,
                getCurrentDateString(),
                WAIT_PERIOD_DAY,
                true
            )
            saveModel()
            return true;
        }

        // A deep link skips the wait, but only once a record exists.
        if (isTake10DeepLink) return true

        // If either stored field is empty, canShowTakeTen stays true.
        if (isDateAvailable() && isWaitTimeAvailable()) {
            val lastShowedDate = getLastShowedDate()
            val currentDate = getCurrentDateDateTime()

            // Counts whole days only: shown at 10:00 and checked at 09:00 the next day gives 0, so
            // a day wait still hides it.
            val days = Days.daysBetween(lastShowedDate, currentDate)
            val daysDifference = days.days

            // Any period other than "day", including an unknown one, uses the seven-day threshold.
            canShowTakeTen = if (getWaitPeriod() == WAIT_PERIOD_DAY) {
                daysDifference >= 1
            } else {
                daysDifference >= 7
            }
        }

        return canShowTakeTen;
    }

    private fun getWaitPeriod() = prefModel?.waitPeriod

    private fun saveModel() {
        // apply writes to disk in the background, but later reads of these preferences see the new
        // value at once.
        preferences.edit().putString(MODEL_KEY, Gson().toJson(prefModel)).apply()
    }

}
