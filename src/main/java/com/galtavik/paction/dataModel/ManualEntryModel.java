package com.galtavik.paction.dataModel;

/**
 * An activity the user just entered by hand, shown once in the ring's title.
 */
public class ManualEntryModel {
    private String activityType;
    private int activityMins;
    private boolean isShowed;

    public String getActivtyType() {
        return activityType;
    }

    public void setActivtyType(String activityType) {
        this.activityType = activityType;
    }

    public int getActivityMins() {
        return activityMins;
    }

    public void setActivityMins(int activityMins) {
        this.activityMins = activityMins;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }
}
