/*
 * Holds one class inspection result parsed from a JSON object, and fetches a page of such results.
 * getClassInspectionRecord builds the URL from its arguments through SmartCampusUrlUtils, asks Net
 * for JSON, turns each object in the "datas" array into a record and passes the list to the
 * listener. On success the listener gets the list and a null message. On error it gets a null list
 * and the error message, so callers can tell the two cases apart by which argument is null.
 */
package com.evtator.smartcampus.classInspection.data;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassInspectionRecord {
    int rid;
    String subject;
    String evaluationlevel;
    int totalscores;
    int teachingteacher;
    String techername;
    int lesson;
    String lessonname;
    int classId;
    String classname;
    int timetableteacher;
    String timetableteachername;
    int absentclass;
    /**
     * A missing key falls back to a default: -1 for id and lesson, 0 for the other numbers, and an
     * empty string for text. The "subjectname" key fills the field named subject.
     */
    public ClassInspectionRecord(JSONObject obj){
        rid = obj.optInt("id", -1);
        subject = obj.optString("subjectname", "");
        evaluationlevel = obj.optString("evaluationlevel", "");
        totalscores = obj.optInt("totalscores", 0);
        teachingteacher = obj.optInt("teachingteacher", 0);
        techername = obj.optString("techername", "");
        lesson = obj.optInt("lesson", -1);
        lessonname = obj.optString("lessonname", "");
        classId = obj.optInt("classId",0);
        classname = obj.optString("classname", "");
        timetableteacher = obj.optInt("timetableteacher", 0);
        timetableteachername = obj.optString("timetableteachername", "");
        absentclass = obj.optInt("absentclass", 0);
    }

    public static void getClassInspectionRecord(String uid, int classId, String date,
                                                int page, int schoolId, OnDataObtainedListener<ClassInspectionRecord> listener){
    String urlString = SmartCampusUrlUtils.getClassInspectionRecordUrl(uid, classId, date, page, schoolId);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // A response without a "datas" array makes this null and yields an empty list.
                JSONArray datas = jsonResult.optJSONArray("datas");
                ArrayList<ClassInspectionRecord> records = new ArrayList<>();
                for (int i = 0; datas != null && i < datas.length(); i ++){
                    JSONObject temp = datas.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped, so the list can be
                    // shorter than the array.
                    if (temp != null){
                        ClassInspectionRecord record = new ClassInspectionRecord(temp);
                        records.add(record);
                    }
                }
                // With a null listener the parsed list is discarded.
                if (listener != null){
                    listener.onDatasObtained(records, null);
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null){
                    listener.onDatasObtained(null, msg);
                }
            }
        });
    }

    public int getRid(){return rid;    }
    public String getSubject(){return subject;}
    public String getEvaluationlevel(){return evaluationlevel;}
    public int getTotalscores(){return totalscores;}
    public int getTeachingteacher() {
        return teachingteacher;
    }

    /**
     * Returns timetableteachername when the teaching teacher's name is null, empty or the literal
     * text "null". Otherwise it returns techername unchanged.
     */
    public String getTechername(){
        if (techername == null || techername.isEmpty() || techername.equals("null")){
            return timetableteachername;
        }
        return techername;
    }
    public int getTimetableteacher() {
        return timetableteacher;
    }
    public String getTimetableteachername(){return timetableteachername;}
    public int getLesson(){return lesson;}
    public String getLessonname(){return lessonname;}
    public int getClassId(){return classId;}
    public String getClassname(){return classname;}
    public int getAbsentclass(){return absentclass;}
}
