/*
 * Holds one inspection record for a teacher, and fetches a page of such records. getTeacherRecords
 * builds the URL from the teacher id, the page and the school id taken from GlobalData, requests
 * JSON through Net and turns each object in "datas" into a record. The listener gets the list with
 * a null message, or a null list with the error message. TeacherInspectionRecordAdapter reads
 * these getters to build each row.
 */
package com.evtator.smartcampus.classInspection.data;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherInspectionRecord {
    int rid;
    String subjectname;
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
     * Unlike ClassInspectionRecord, a missing teachingteacher or classId becomes -1 here rather
     * than 0. This matters because the adapter compares teachingteacher with the signed-in user's
     * sid.
     */
    public TeacherInspectionRecord(JSONObject obj){
        rid = obj.optInt("id", -1);
        subjectname = obj.optString("subjectname", "");
        evaluationlevel = obj.optString("evaluationlevel", "");
        totalscores = obj.optInt("totalscores", 0);
        teachingteacher = obj.optInt("teachingteacher", -1);
        techername = obj.optString("techername", "");
        lesson = obj.optInt("lesson", -1);
        lessonname = obj.optString("lessonname", "");
        classId = obj.optInt("classId", -1);
        classname = obj.optString("classname", "");
        timetableteacher = obj.optInt("timetableteacher", 0);
        timetableteachername = obj.optString("timetableteachername", "");
        absentclass = obj.optInt("absentclass", 0);
    }

    public static void getTeacherRecords(String teacherId, int page, OnDataObtainedListener<TeacherInspectionRecord> listener){

        String urlString = SmartCampusUrlUtils.getTeacherInspectionRecordUrl(teacherId, page, GlobalData.instance().getSchoolId());

        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // A missing "datas" array makes this null and yields an empty list.
                JSONArray datas = jsonResult.optJSONArray("datas");
                ArrayList<TeacherInspectionRecord> records = new ArrayList<>();
                for (int i = 0; datas != null && i < datas.length(); i ++){
                    JSONObject temp = datas.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped, so the list can be
                    // shorter than the array.
                    if (temp != null){
                        TeacherInspectionRecord record = new TeacherInspectionRecord(temp);
                        records.add(record);
                    }
                }
                // With a null listener the parsed records are discarded.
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
    public String getSubjectname(){return subjectname;}
    public int getTimetableteacher(){return timetableteacher;    }
    public String getTimetableteachername(){return timetableteachername;}
    public String getEvaluationlevel(){return evaluationlevel;}
    public int getTotalscores(){return totalscores;}
    public int getTeachingteacher() {
        return teachingteacher;
    }
    /**
     * Unlike ClassInspectionRecord, the name is returned as stored, with no fallback to the
     * timetable teacher's name.
     */
    public String getTechername(){return techername;}
    public int getLesson(){return lesson;}
    public String getLessonname(){return lessonname;}
    public int getClassId(){return classId;}
    public String getClassname(){return classname;}
    public int getAbsentclass(){return absentclass;}
}
