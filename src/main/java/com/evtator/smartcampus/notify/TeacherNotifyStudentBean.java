/*
 * Holds one student in a notification's student list, either built from just a name or parsed from
 * a JSON object; it is Serializable, so it can be passed as a whole.
 */
package com.evtator.smartcampus.notify;

import java.io.Serializable;

import org.json.JSONObject;

public class TeacherNotifyStudentBean implements Serializable{
    public int sid;// 用户id
    public String imgUrl;// 用户图片
    public String groupIds;
    public String studentName;
    /**
     * Starts at -1, which the student adapter shows as the neutral avatar.
     */
    public int sex = -1;
    
    public TeacherNotifyStudentBean(String name){
        this.studentName = name;
    }

    public TeacherNotifyStudentBean(JSONObject mJSON) {
        sid = mJSON.optInt("sid");
        imgUrl = mJSON.optString("imgUrl");
        groupIds = mJSON.optString("groupId");
        studentName = mJSON.optString("studentName");
        // optInt returns 0 when "sex" is missing, so parsed students without it get the girl
        // avatar.
        sex = mJSON.optInt("sex");
    }
}
