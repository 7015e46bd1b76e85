/*
 * Holds one inspection evaluation record parsed from a JSON object, with its nested scoring items.
 * The JSON constructor fills each field with opt lookups, so missing keys yield 0 or empty text.
 * It then applies teacher fallbacks and builds one InspectClassSchemeBean per object in
 * recorditemlist. The no-argument constructor leaves every field at its default.
 */
package com.evtator.smartcampus.classInspection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 督导点评实体类
 */
public class InspectClassEvaluateBean implements Serializable {

    public int id;

    public int teachingteacher;

    public String teachingteachername;

    public String imgurl;
    //节课表中排课的老师名称
    public String timetableteachername;
    //节课表中排课的老师
    public int timetableteacher;

    public int totalscores;

    public String evaluationlevel;

    public String lessonday;

    public int lesson;

    public String lessonname;

    public String subjectname;

    public String actualsubject;

    public int absentclass;

    //督导点评不执行日历时 是否为课程状态异常标识
    public boolean isSel = false;
    public boolean isLackCourseStatus = false;//督导点评  缺课状态

    public List<InspectClassSchemeBean> inspectClassSchemeList = new ArrayList<>();

    public InspectClassEvaluateBean() {
    }

    public InspectClassEvaluateBean(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        teachingteacher = jsonObject.optInt("teachingteacher", 0);
        teachingteachername = jsonObject.optString("teachingteachername", "");
        // The literal text "null" is treated as an empty name.
        if (teachingteachername != null && teachingteachername.equals("null")) {
            teachingteachername = "";
        }
        imgurl = jsonObject.optString("imgurl");

        timetableteacher = jsonObject.optInt("timetableteacher");
        // With no teaching teacher id (0), the scheduled teacher id stands in; for example, an
        // absent teachingteacher with timetableteacher 42 gives 42.
        if (teachingteacher == 0) {
            teachingteacher = timetableteacher;
        }
        //节课表中排课的老师
        timetableteachername = jsonObject.optString("timetableteachername", "");
        if (timetableteachername != null && timetableteachername.equals("null")) {
            timetableteachername = "";
        }
        
        // Runs after both names are cleaned, so a missing or "null" teaching name takes the
        // scheduled teacher's name, which may itself be empty.
        if(teachingteachername.isEmpty()){
            teachingteachername = timetableteachername;
        }

        totalscores = jsonObject.optInt("totalscores");
        evaluationlevel = jsonObject.optString("evaluationlevel", "");
        lessonday = jsonObject.optString("lessonday", "");
        lesson = jsonObject.optInt("lesson");
        lessonname = jsonObject.optString("lessonname", "");
        subjectname = jsonObject.optString("subjectname", "");
        actualsubject = jsonObject.optString("actualsubject", "");
        absentclass = jsonObject.optInt("absentclass");

        JSONArray children = jsonObject.optJSONArray("recorditemlist");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (children.optJSONObject(i) != null) {
                    InspectClassSchemeBean schemeBean = new InspectClassSchemeBean(children.optJSONObject(i));
                    inspectClassSchemeList.add(schemeBean);
                }
            }
        }
    }
}
