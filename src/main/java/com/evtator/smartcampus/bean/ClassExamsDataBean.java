/*
 * Maps a class exam-group JSON onto plain fields and a list with one ClassExamBean per
 * "classExams" entry, in array order. Missing numbers become 0 and missing strings become "".
 */
package com.evtator.smartcampus.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassExamsDataBean {
	public int total;
	public int groupId;
	public int sort; // 班级排名
	public String school;
	public String beginTime; // 考试时间
	public String className;
	public String endTime;
	/**
	 * Initialized here, so it is never null, even for JSON with no exams.
	 */
	public List<ClassExamBean> classExams = new ArrayList<ClassExamBean>();
	
	public ClassExamsDataBean(JSONObject json){
		this.total = json.optInt("total");
		this.groupId = json.optInt("groupId");
		this.sort = json.optInt("sort");
		this.school = json.optString("school");
		this.beginTime = json.optString("beginTime");
		this.className = json.optString("className");
		this.endTime = json.optString("endTime");
		
		// A missing "classExams" array leaves jsonArray null and the list empty; json itself must be
		// non-null.
		JSONArray jsonArray = json.optJSONArray("classExams");
		
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			// Non-object entries are passed to ClassExamBean as null, so the list length matches
			// the array length.
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			ClassExamBean obj = new ClassExamBean(jsonObj);
			classExams.add(obj);
		}
		
	}
}
