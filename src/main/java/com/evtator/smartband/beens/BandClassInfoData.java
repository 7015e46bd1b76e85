/*
 * Data holder with no logic: timetables holds one TimetablesBean per entry, each with its own
 * CoursesBean list, and every field is read and written through its own getter and setter. Unset
 * fields stay false, 0 or null, so a missing list arrives as null rather than empty.
 */
package com.evtator.smartband.beens;

import java.util.List;

/**
 * A class's timetable for one week, and whether the school plans odd and even weeks apart.
 */
public class BandClassInfoData {

    private boolean weekeven;
    private boolean timetableeven;
    /**
     * getTimetables returns this list itself, not a copy, so changes made through it change this
     * object.
     */
    private List<TimetablesBean> timetables;

    public boolean isWeekeven() {
        return weekeven;
    }

    public void setWeekeven(boolean weekeven) {
        this.weekeven = weekeven;
    }

    public boolean isTimetableeven() {
        return timetableeven;
    }

    public void setTimetableeven(boolean timetableeven) {
        this.timetableeven = timetableeven;
    }

    public List<TimetablesBean> getTimetables() {
        return timetables;
    }

    public void setTimetables(List<TimetablesBean> timetables) {
        this.timetables = timetables;
    }

    public static class TimetablesBean {

        private int week;
        /**
         * Null until setCourses is called; callers must check before iterating.
         */
        private List<CoursesBean> courses;

        public int getWeek() {
            return week;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        public List<CoursesBean> getCourses() {
            return courses;
        }

        public void setCourses(List<CoursesBean> courses) {
            this.courses = courses;
        }

        public static class CoursesBean {

            /**
             * courseId, lesson and sport are stored as given; nothing here checks their range.
             */
            private int courseId;
            private int lesson;
            private int sport;

            public int getCourseId() {
                return courseId;
            }

            public void setCourseId(int courseId) {
                this.courseId = courseId;
            }

            public int getLesson() {
                return lesson;
            }

            public void setLesson(int lesson) {
                this.lesson = lesson;
            }

            public int getSport() {
                return sport;
            }

            public void setSport(int sport) {
                this.sport = sport;
            }
        }
    }
}
