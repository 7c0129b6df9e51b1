/*
 * Holds one batch of samples in four separate lists (steps, workouts, heart points and move
 * minutes). The caller builds each list with the no-argument constructors and setters, then hands
 * the whole object to HealthDataUtil.uploadHealthData, as the test helpers do. Every sample
 * carries a start and an end date string; the other fields depend on the kind of sample. No setter
 * checks its input, so a list never set stays null, an int never set stays 0, and nothing makes a
 * start come before its end.
 */
package com.galtavik.paction.dataModel;

import java.util.List;

/**
 * Health samples for upload. Dates are the strings made by Utils.timeCovert.
 */
public class HealthData {
    /**
     * Each setter keeps the caller's list itself, not a copy, so later changes to that list show
     * in this object.
     */
    private List<StepsBean> steps;
    private List<WorkoutsBean> workouts;
    private List<HeartPointsBean> heartPoints;
    private List<MoveMinutesBean> moveMinutes;

    public List<StepsBean> getSteps() {
        return steps;
    }

    public void setSteps(List<StepsBean> steps) {
        this.steps = steps;
    }

    public List<WorkoutsBean> getWorkouts() {
        return workouts;
    }

    public void setWorkouts(List<WorkoutsBean> workouts) {
        this.workouts = workouts;
    }

    public List<HeartPointsBean> getHeartPoints() {
        return heartPoints;
    }

    public void setHeartPoints(List<HeartPointsBean> heartPoints) {
        this.heartPoints = heartPoints;
    }

    public List<MoveMinutesBean> getMoveMinutes() {
        return moveMinutes;
    }

    public void setMoveMinutes(List<MoveMinutesBean> moveMinutes) {
        this.moveMinutes = moveMinutes;
    }

    public static class StepsBean {
        private String startDate;
        private String endDate;
        /**
         * Any string is accepted; nothing here limits its values.
         */
        private String sampleType;
        private int quantity;

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getSampleType() {
            return sampleType;
        }

        public void setSampleType(String sampleType) {
            this.sampleType = sampleType;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    public static class HeartPointsBean {
        private String startDate;
        private String endDate;
        /**
         * An int, so it is 0 when never set and cannot hold fractional points.
         */
        private int heartPoints;

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getHeartPoints() {
            return heartPoints;
        }

        public void setHeartPoints(int heartPoints) {
            this.heartPoints = heartPoints;
        }
    }

    /**
     * quantity is in minutes.
     */
    public static class MoveMinutesBean {
        private String startDate;
        private String endDate;
        private int quantity;

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * The test helper workout sets workoutType to paction.walking and writes both dates with
     * Instant.toString. The end is the start plus minutes times 60 seconds, so a 30-minute workout
     * ends 1800 seconds after its start; calories and distance stay 0.
     */
    public static class WorkoutsBean {
        private String workoutType;
        private String startDate;
        private String endDate;
        /**
         * Calories and distance are whole ints, and no unit is fixed here.
         */
        private int calories;
        private int distance;

        public String getWorkoutType() {
            return workoutType;
        }

        public void setWorkoutType(String workoutType) {
            this.workoutType = workoutType;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getCalories() {
            return calories;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }
}
