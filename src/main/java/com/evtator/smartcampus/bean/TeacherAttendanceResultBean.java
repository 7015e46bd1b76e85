/*
 * Holds one teacher attendance result read from JSON and turns its fields into display text.
 * parseAttrResult walks the "attResults" array of a response object into a list of these beans,
 * and getTeacherAttResult builds a request URL from an id and a date and passes the raw JSON to
 * the caller's listener.
 */
package com.evtator.smartcampus.bean;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherAttendanceResultBean {
    public boolean isAm;
    public int status;
    public String signTime;
    public TeacherAttendanceResultBean(JSONObject obj){
        String attPeriod = obj.optString("attPeriod");
        // isAm is true only when the trimmed attPeriod starts with "08:" or "8:"; "08:30-12:00"
        // gives true, while "14:00-18:00" or a missing key gives false.
        if(!attPeriod.trim().startsWith("08:") && !attPeriod.trim().startsWith("8:")){
            isAm = false;
        }else{
            isAm = true;
        }
        // A missing status reads as 0, which getStatusStr shows as normal.
        status = obj.optInt("status");
        signTime = obj.optString("signTime");
    }

    public TeacherAttendanceResultBean(){

    }

    public String getShowTimeStr(){
        if(signTime == null || signTime.isEmpty() || signTime.equals("null")){
            return "";
        }else{
            return signTime;
        }
    }

    public  String getStatusStr(){
        if(status == 0){
            return "正常";
        }else if(status == 1){
            return "迟到";
        }else if(status == 2){
            return "早退";
        }else if(status == 5){
            return "记录不全";
        }else{
            return "无记录";
        }
    }

    public static ArrayList<TeacherAttendanceResultBean> parseAttrResult(JSONObject obj){
        ArrayList<TeacherAttendanceResultBean> arrayList = new ArrayList<>();
        // A null object or a missing array yields an empty list, never null.
        if(obj == null){
            return arrayList;
        }
        JSONArray resultArray = obj.optJSONArray("attResults");
        if(resultArray != null){
            int res_length = resultArray.length();
            for(int i =0;i< res_length ;++i){
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array.
                if(resultArray.optJSONObject(i) != null){
                    TeacherAttendanceResultBean bean = new TeacherAttendanceResultBean(resultArray.optJSONObject(i));
                    arrayList.add(bean);
                }
            }
        }
        return arrayList;
    }

    public static void getTeacherAttResult(String studId,String attDate,Net.JsonListener callBack){
        String urlString  = SmartCampusUrlUtils.getTeacherSelfAttResultUrl(studId,attDate);
        LogHelper.d("getTeacherAttrResult urlString= "+urlString);
        Net.instance().getJson(urlString,callBack);
    }
}
