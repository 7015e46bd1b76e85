/*
 * Builds one recipient from a JSON object and, through studentlist, the people under it, recursing
 * once per nesting level; being Serializable along with its list, the whole tree can be put into
 * an Intent or Bundle.
 */
package com.evtator.smartcampus.campusrelease;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One person a release goes to: a student of a partly chosen class (groupId, sid) as the class
 * selection keeps it, or a reader of a release with his read state. A class entry of a release's
 * "studentgroup" carries its students in studentlist.
 */
public class StaffInfo implements Serializable {
    public int sid;
    public int groupId;
    public String classname;
    public String name;
    public int isRead;//0未读 1已读
    public ArrayList<StaffInfo> studentlist = new ArrayList<StaffInfo>();

    public StaffInfo() {
    }

    /**
     * Missing keys give 0 or an empty string, so no field is null afterwards; name comes from
     * "empname", and studentlist entries that are not objects are skipped.
     */
    public StaffInfo(JSONObject json) {
        sid = json.optInt("sid");
        groupId = json.optInt("groupId");
        classname = json.optString("classname");
        name = json.optString("empname");
        isRead = json.optInt("isRead");
        JSONArray students = json.optJSONArray("studentlist");
        if (students != null) {
            for (int i = 0; i < students.length(); i++) {
                if (students.optJSONObject(i) != null) {
                    studentlist.add(new StaffInfo(students.optJSONObject(i)));
                }
            }
        }
    }
}
