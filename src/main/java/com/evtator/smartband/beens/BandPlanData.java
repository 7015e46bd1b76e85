/*
 * Mutable holder for one plan, with no logic beyond its field defaults. The dates, times and
 * display texts are strings kept as given. planType, origin, sports, status and planPushType are
 * plain ints that nothing here checks or converts. The display strings sit beside the codes they
 * describe, so setting one does not update the other.
 */
package com.evtator.smartband.beens;

import java.util.ArrayList;

/**
 * A sport plan from the server: its dates, time slots, weekdays, targets and the texts shown for
 * it.
 */
public class BandPlanData {

    private int id;
    /**
     * Strings start as empty text, not null, so they can be shown before being set; a setter given
     * null still stores null.
     */
    private String name = "";
    private String startDate = "";
    private String endDate = "";
    /**
     * Starts as an empty list while weekday starts as null, so code that walks weekday must check
     * for null first.
     */
    private ArrayList<BandLocalPlanItemDuration> duration = new ArrayList<>();
    /**
     * Ints default to 0, so a plan whose code was never set reads the same as one set to 0.
     */
    private int planType;
    private int origin;
    private int sports;
    private ArrayList<Integer> weekday;
    private int targetStep;
    private int targetCalorie;
    private String weekStr = "";
    private String sportsStr = "";
    private String planTypeStr = "";
    private String groupnames = "";
    private int addToWeekStarData;
    private String flowerStr = "";
    private int status;
    private int planPushType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Date text is returned as stored; no format, and no order between start and end, is enforced
     * here.
     */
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

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getSports() {
        return sports;
    }

    public void setSports(int sports) {
        this.sports = sports;
    }

    public ArrayList<BandLocalPlanItemDuration> getDuration() {
        return duration;
    }

    /**
     * Replaces the list outright; passing null makes getDuration return null despite the initial
     * empty list.
     */
    public void setDuration(ArrayList<BandLocalPlanItemDuration> duration) {
        this.duration = duration;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Integer> getWeekday() {
        return weekday;
    }

    public void setWeekday(ArrayList<Integer> weekday) {
        this.weekday = weekday;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public int getTargetCalorie() {
        return targetCalorie;
    }

    public void setTargetCalorie(int targetCalorie) {
        this.targetCalorie = targetCalorie;
    }

    /**
     * weekStr is held apart from weekday; callers keep the two in step.
     */
    public String getWeekStr() {
        return weekStr;
    }

    public void setWeekStr(String weekStr) {
        this.weekStr = weekStr;
    }

    public String getSportsStr() {
        return sportsStr;
    }

    public void setSportsStr(String sportsStr) {
        this.sportsStr = sportsStr;
    }

    public String getPlanTypeStr() {
        return planTypeStr;
    }

    public void setPlanTypeStr(String planTypeStr) {
        this.planTypeStr = planTypeStr;
    }

    public String getGroupnames() {
        return groupnames;
    }

    public void setGroupnames(String groupnames) {
        this.groupnames = groupnames;
    }

    public int getAddToWeekStarData() {
        return addToWeekStarData;
    }

    public void setAddToWeekStarData(int addToWeekStarData) {
        this.addToWeekStarData = addToWeekStarData;
    }

    public String getFlowerStr() {
        return flowerStr;
    }

    public void setFlowerStr(String flowerStr) {
        this.flowerStr = flowerStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlanPushType() {
        return planPushType;
    }

    public void setPlanPushType(int planPushType) {
        this.planPushType = planPushType;
    }

    /**
     * One time slot of a plan, "HH:mm" to "HH:mm".
     */
    public static class BandLocalPlanItemDuration {

        /**
         * Both times start as empty text; nothing here checks the HH:mm form or that the end
         * follows the start.
         */
        private String startTime = "";
        private String endTime = "";

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
