/*
 * Reads a lesson teacher's two ids, name, image address and subject name from a JSON object; a
 * null object leaves all fields at their defaults.
 */
package com.evtator.smartcampus.classInspection;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 授课教师
 */

public class InspectClassTeacherBean implements Serializable {

    public int teacheruserId;
    public int teachersid;
    public String name;
    public String imgurl;
    public String subjectname;

    public InspectClassTeacherBean() {
    }

    public InspectClassTeacherBean(JSONObject object) {
        if (object == null) {
            return;
        }
        teacheruserId = object.optInt("teacheruserId");
        teachersid = object.optInt("teachersid");
        name  = object.optString("name");
        // The JSON key is imgUrl while the field is named imgurl.
        imgurl = object.optString("imgUrl");
        subjectname = object.optString("subjectname");
    }
}
