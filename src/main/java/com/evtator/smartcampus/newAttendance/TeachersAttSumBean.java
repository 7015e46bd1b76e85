/*
 * Turns one attendance summary JSON object into a status code, a display name for it, a count and
 * a list of time entries. When the query type is 0 the entries are read from "time"; for any other
 * type they are read from "teachers". Each element of that array becomes a TeacherAttTimeBean.
 */
package com.evtator.smartcampus.newAttendance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachersAttSumBean implements Serializable {
    public int count;
    public int status;
    public String statusName;

    public List<TeacherAttTimeBean> time = new ArrayList<>();

    /**
     * A null json returns at once, leaving status 0, count 0, a null statusName and an empty list.
     */
    public TeachersAttSumBean(JSONObject json, int attQueryType) {
        if(json == null){
            return;
        }
        status = json.optInt("status");
        // Codes 0 through 5 each get a name; any other code leaves statusName null.
        if(status == 0){
            statusName = "正常";
        }else if(status == 1){
            statusName = "迟到";
        }else if(status == 2){
            statusName = "早退";
        }else if(status == 3){
            statusName = "无记录";
        }else if(status == 4){
            statusName = "请假";
        }else if(status == 5){
            statusName = "记录不全";
        }
        count = json.optInt("count");
        if (attQueryType == 0) {
            JSONArray timeArray = json.optJSONArray("time");
            if(timeArray != null){
                for(int j = 0; j < timeArray.length(); j++){
                    // Each element is cast to JSONObject before it is handed to
                    // TeacherAttTimeBean.
                    JSONObject classTimeBeanJson = (JSONObject) timeArray.opt(j);
                    TeacherAttTimeBean classTimeBean = new TeacherAttTimeBean(classTimeBeanJson);
                    time.add(classTimeBean);
                }
            }
        } else {
            JSONArray timeArray = json.optJSONArray("teachers");
            if(timeArray != null){
                for(int j = 0, m = timeArray.length(); j < m; j++){
                    JSONObject classTimeBeanJson = (JSONObject) timeArray.opt(j);
                    TeacherAttTimeBean classTimeBean = new TeacherAttTimeBean(classTimeBeanJson);
                    time.add(classTimeBean);

                }
            }
        }

    }
}
