/*
 * Holds one week of activity figures: a week label, active minutes measured against a goal minute
 * count, per-day Daily records and a manual entry model. Each Daily entry carries steps, move
 * minutes and active minutes for one calendar date, and it derives its day of the year from that
 * date.
 */
package com.galtavik.paction.dataModel;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ActiveMinutesModel {
    private String weekDate;

    private int activeMinutes;

    private int goalMinutes;

    private List<Daily> dailies;

    /**
     * Set apart from the weekly totals; stays null until setEntryModel is called.
     */
    private ManualEntryModel mEntryModel;

    public List<Daily> getDailies() {
        return dailies;
    }

    public void setDailies(List<Daily> dailies) {
        this.dailies = dailies;
    }

    public ManualEntryModel getEntryModel() {
        return mEntryModel;
    }

    public void setEntryModel(ManualEntryModel entryModel) {
        mEntryModel = entryModel;
    }

    public String getWeekDate() {
        return weekDate;
    }

    public void setWeekDate(String weekDate) {
        this.weekDate = weekDate;
    }

    public int getActiveMinutes() {
        return activeMinutes;
    }

    public void setActiveMinutes(int activeMinutes) {
        this.activeMinutes = activeMinutes;
    }

    public int getGoalMinutes() {
        return goalMinutes;
    }

    public void setGoalMinutes(int goalMinutes) {
        this.goalMinutes = goalMinutes;
    }

    public static class Daily {
        private String calendarDate;
        private int steps;
        private int moveMinutes;
        private int activeMinutes;
        private int dayOfYear;

        public String getCalendarDate() {
            return calendarDate;
        }

        public void setCalendarDate(String calendarDate) {
            this.calendarDate = calendarDate;
        }

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        public int getMoveMinutes() {
            return moveMinutes;
        }

        public void setMoveMinutes(int moveMinutes) {
            this.moveMinutes = moveMinutes;
        }

        public int getActiveMinutes() {
            return activeMinutes;
        }

        public void setActiveMinutes(int activeMinutes) {
            this.activeMinutes = activeMinutes;
        }

        /**
         * Computed on each call by parsing calendarDate with Joda-Time in UTC, so text without an
         * offset is read as UTC and the day does not shift with the device time zone. The result
         * runs from 1 to 366, and text Joda cannot parse throws IllegalArgumentException.
         */
        public int getDayOfYear() {
            return new DateTime(calendarDate, DateTimeZone.UTC).getDayOfYear();
        }

    }

}
