/*
 * Holder with no logic: datas has one SchoolLessonsBean per weekday entry, each listing its
 * LessonsBean time spans. Every list is null until set, and getters return the stored lists
 * themselves.
 */
package com.evtator.smartband.beens;

import java.util.List;

/**
 * A school's lesson times for each weekday.
 */
public class BandSchoolWorkAndRestInfo {

    private List<SchoolLessonsBean> datas;

    public List<SchoolLessonsBean> getDatas() {
        return datas;
    }

    public void setDatas(List<SchoolLessonsBean> datas) {
        this.datas = datas;
    }

    public static class SchoolLessonsBean {

        /**
         * Stored as given; nothing here ties the value to a calendar or checks its range.
         */
        private int week;
        private List<LessonsBean> lessons;

        public int getWeek() {
            return week;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        public List<LessonsBean> getLessons() {
            return lessons;
        }

        public void setLessons(List<LessonsBean> lessons) {
            this.lessons = lessons;
        }

        public static class LessonsBean {

            /**
             * Times are kept as text and never parsed here, so order or overlap between lessons is
             * not checked.
             */
            private String startTime;
            private String endTime;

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
}
