/*
 * Builds one detail record from a JSON object. The symptom, dates, current state and checkType are
 * read as given, and the local image path is derived from sid, the formatted imageLastUpdateTime,
 * grade and staffGroup.
 */
package com.evtator.smartcampus.diseaseReport.mode;

import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartcampus.utils.StudentHelper;

import org.json.JSONObject;

public class StudentDiseaseDetailBean {
	public int sid;
	public String name;
	public String symptom; //症状
	public String checkDate; //检测日期
	public String symptomDate; //出现症状时间
	public String currentState; // 当前情况
	public int checkType;
	public int sex = -1;
	public String grade;//年级
	public String staffGroup;//班级
	public String imgSavePath; //本地保存路径
	public String imageLastUpdateTime; //网络加载时间
	
	public String photo;
	
	public StudentDiseaseDetailBean(JSONObject json){
	    // A null JSON keeps the defaults: sid 0, checkType 0, sex -1, and every string null.
	    if(json == null){
	        return;
	    }
	    sid = json.optInt("sid");
		name = json.optString("name");
		symptom = json.optString("symptom"); 
		checkDate = json.optString("checkDate");
		checkType = json.optInt("checkType");
		symptomDate = json.optString("symptomDate");
		currentState = json.optString("currentState");
        photo = json.optString("photo");
        // optInt returns 0 when sex is absent, replacing the -1 default.
        sex = json.optInt("sex");
        grade  = json.optString("grade");
        staffGroup  = json.optString("staffGroup");
        imageLastUpdateTime = json.optString("imageLastUpdateTime");
        // A missing or "null" timestamp is passed to TimeUtils.getTime as an empty string before
        // the path is built.
        imgSavePath =  StudentHelper.getImageFilePath(String.valueOf(sid),TimeUtils.getTime(imageLastUpdateTime != null && !imageLastUpdateTime.equals("null") ? imageLastUpdateTime : "", "yyyyMMddHHmmss"), grade, staffGroup);
	}
}
