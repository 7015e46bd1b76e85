/*
 * Holds points and badge counts for one sid as plain ints, with a nested BadgeBean that carries
 * monthly, semester and total figures. No method derives one value from another or checks a range.
 * Positive and negative points are kept side by side rather than netted, and the available counts
 * are not bounded by the totals. The field names follow the keys of the sample object above; sid
 * is the only field the sample lacks.
 */
package com.evtator.smartband.beens;

public class BandFlowerData {

    /**
     * bonusPoints : 1
     * positivepoints : 93
     * negativepoints : 62
     * availableBonusPoints : 62
     * availableBadgeNum : 2
     * badgeCount : 4
     * badge : {"monthBonusPoints":5,"totalBonusPoints":31,"semesterCount":2,"semesterBonusPoints":23,"semesterNegativeCount":17,"semesterPositiveCount":12,"totalCount":2,"monthCount":0}
     */

    private int sid;
    /**
     * Independent of availableBonusPoints. Nothing here subtracts spent points, so each of the two
     * changes only through its own setter.
     */
    private int bonusPoints;
    private int positivepoints;  //小红花 正
    /**
     * Kept as its own count and never subtracted from positivepoints. With the sample values 93
     * and 62, a net of 31 exists only if a caller computes it.
     */
    private int negativepoints;  //小红花  负
    private int availableBonusPoints;
    /**
     * availableBadgeNum and badgeCount are not tied together, so the sample's 2 out of 4 is not
     * enforced.
     */
    private int availableBadgeNum;
    private int badgeCount;
    /**
     * Null until setBadge is called, so getBadge() must be checked before any of its getters is
     * called.
     */
    private BadgeBean badge;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getBonusPoints() {
        return bonusPoints;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public int getPositivepoints() {
        return positivepoints;
    }

    public void setPositivepoints(int positivepoints) {
        this.positivepoints = positivepoints;
    }

    public int getNegativepoints() {
        return negativepoints;
    }

    public void setNegativepoints(int negativepoints) {
        this.negativepoints = negativepoints;
    }

    public int getAvailableBonusPoints() {
        return availableBonusPoints;
    }

    public void setAvailableBonusPoints(int availableBonusPoints) {
        this.availableBonusPoints = availableBonusPoints;
    }

    public int getAvailableBadgeNum() {
        return availableBadgeNum;
    }

    public void setAvailableBadgeNum(int availableBadgeNum) {
        this.availableBadgeNum = availableBadgeNum;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public BadgeBean getBadge() {
        return badge;
    }

    public void setBadge(BadgeBean badge) {
        this.badge = badge;
    }

    /**
     * Static, so it can be created without a BandFlowerData. Every counter defaults to 0.
     */
    public static class BadgeBean {
        /**
         * monthBonusPoints : 5
         * totalBonusPoints : 31
         * semesterCount : 2
         * semesterBonusPoints : 23
         * semesterNegativeCount : 17
         * semesterPositiveCount : 12
         * totalCount : 2
         * monthCount : 0
         */
        private int monthBonusPoints;
        private int totalBonusPoints;
        private int semesterCount;
        private int semesterBonusPoints;//小红花
        /**
         * semesterCount is not the sum of the positive and negative counts: the sample holds 2
         * beside 17 and 12.
         */
        private int semesterNegativeCount;
        private int semesterPositiveCount;
        private int totalCount;
        private int monthCount;

        public int getMonthBonusPoints() {
            return monthBonusPoints;
        }

        public void setMonthBonusPoints(int monthBonusPoints) {
            this.monthBonusPoints = monthBonusPoints;
        }

        public int getTotalBonusPoints() {
            return totalBonusPoints;
        }

        public void setTotalBonusPoints(int totalBonusPoints) {
            this.totalBonusPoints = totalBonusPoints;
        }

        public int getSemesterCount() {
            return semesterCount;
        }

        public void setSemesterCount(int semesterCount) {
            this.semesterCount = semesterCount;
        }

        public int getSemesterBonusPoints() {
            return semesterBonusPoints;
        }

        public void setSemesterBonusPoints(int semesterBonusPoints) {
            this.semesterBonusPoints = semesterBonusPoints;
        }

        public int getSemesterNegativeCount() {
            return semesterNegativeCount;
        }

        public void setSemesterNegativeCount(int semesterNegativeCount) {
            this.semesterNegativeCount = semesterNegativeCount;
        }

        public int getSemesterPositiveCount() {
            return semesterPositiveCount;
        }

        public void setSemesterPositiveCount(int semesterPositiveCount) {
            this.semesterPositiveCount = semesterPositiveCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getMonthCount() {
            return monthCount;
        }

        public void setMonthCount(int monthCount) {
            this.monthCount = monthCount;
        }
    }

}
