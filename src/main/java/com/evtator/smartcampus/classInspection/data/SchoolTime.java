/*
 * Fetches a school's term timetable and holds it as a start date, an end date and one WeekLessons
 * entry per week object. getSchoolTimes reads the "result" object and fills a new SchoolTime from
 * it and its "datas" array. It then passes the result to the listener with a null message. A
 * response without "result" gives a null time with a fixed failure message, and a network error
 * gives a null time with that error's message.
 */
package com.evtator.smartcampus.classInspection.data;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolTime {
    public String startDate;
    public String endDate;
    public ArrayList<WeekLessons> weekLessons;

    public static void getSchoolTimes(String schoolId, OnDataObtainedListener<SchoolTime> listener){
        String urlString = SmartCampusUrlUtils.getSchoolAttenceUrl(schoolId);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                JSONObject resultObj = jsonResult.optJSONObject("result");
                if (resultObj != null){
                    SchoolTime time = new SchoolTime();
                    // The term dates are read from "termStartDay" and "termEndDay" and become
                    // empty strings when missing.
                    time.startDate = resultObj.optString("termStartDay", "");
                    time.endDate = resultObj.optString("termEndDay", "");
                    JSONArray weekLessonArray = resultObj.optJSONArray("datas");
                    time.weekLessons = new ArrayList<>();
                    for (int i = 0; i < weekLessonArray.length(); i ++){
                        JSONObject temp1 = weekLessonArray.optJSONObject(i);
                        if (temp1 != null){
                            WeekLessons week = new WeekLessons(temp1);
                            time.weekLessons.add(week);
                        }
                    }
                    if (listener != null){
                        listener.onDataObtained(time, null);
                    }
                    // Returning here stops the failure callback below from also running after a
                    // success.
                    return;
                }
                if (listener != null){
                    listener.onDataObtained(null, "获取作息表失败！");
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null){
                    listener.onDataObtained(null, msg);
                }
            }
        });
    }

    public static class WeekLessons{
        public int week;
        public ArrayList<Lesson> lessons = new ArrayList<>();
        /**
         * week defaults to 0. A missing "lessons" array leaves the list empty, and entries that
         * are not objects are skipped.
         */
        public WeekLessons(JSONObject obj){
            week = obj.optInt("week",0);
            JSONArray temp = obj.optJSONArray("lessons");
            if (temp != null){
                for (int i = 0; i < temp.length(); i ++){
                    JSONObject temp2 = temp.optJSONObject(i);
                    if (temp2 != null){
                        Lesson lesson = new Lesson(temp2);
                        lessons.add(lesson);
                    }
                }
            }
        }
    }

    public static class Lesson{
        public String startTime;
        public String endTime;
        public int id;
        public int lessonId;
        public String name;
        /**
         * The constructor does not set isInspector, so it starts false.
         */
        public boolean isInspector;

        public Lesson(JSONObject obj){
            // Without an explicit fallback, optString returns an empty string for a missing key.
            startTime = obj.optString("startTime");
            endTime = obj.optString("endTime");
            id = obj.optInt("id", 0);
            // lessonId is read from key "lesson" and name from key "lessonDesc".
            lessonId = obj.optInt("lesson", 0);
            name = obj.optString("lessonDesc", "");
        }
    }
}
