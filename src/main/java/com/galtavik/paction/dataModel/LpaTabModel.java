/*
 * Pairs a day-of-year number with one Daily record for a tab. Both are set separately, and either
 * stays 0 or null until it is set.
 */
package com.galtavik.paction.dataModel;

public class LpaTabModel {
    private int mDayOfYear;
    private ActiveMinutesModel.Daily mDaily;

    public int getDayOfYear() {
        return mDayOfYear;
    }

    public void setDayOfYear(int dayOfYear) {
        mDayOfYear = dayOfYear;
    }

    public ActiveMinutesModel.Daily getDaily() {
        return mDaily;
    }

    public void setDaily(ActiveMinutesModel.Daily daily) {
        mDaily = daily;
    }
}
