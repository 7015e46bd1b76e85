/*
 * Holds either a grade summary or a single medal record for a student, parsed from JSON with
 * org.json opt getters. Missing keys yield 0 or an empty string. The one-argument constructor
 * builds a summary and sets isGrade; the two-argument one builds a record. Serializable allows
 * instances to travel in Intents or Bundles.
 */
package com.evtator.smartcampus.medalcontention;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentMedalBean implements Serializable{

	public int sid;
	public int totalScore;
	public int rank;
	public int classrank;
	public int medalid;
	public String medalname;
	public int source;
	public String sourcename;
	public String awardTime;
	public int taskId;
	public String icon;
	public int graderank;
	public int totalscored;
	public int totalmedalnums;
	public String gradename;
	public boolean isGrade = false;
	public int isSubmit = 0;//1:已提交答题
	public int way = 0;//2:自动作答
	public List<StudentMedalBean> studentMedalList = new ArrayList<>();//年级下的奖章明细
	
	/**
	 * Parses a grade summary. Each entry in details becomes a medal record in studentMedalList. A
	 * missing details array leaves studentMedalList empty.
	 */
	public StudentMedalBean(JSONObject obj){
		// A null object leaves every field at its default, including isGrade false, so the bean is
		// then treated as a record rather than a summary.
		if(obj == null){
			return;
		}

		totalscored = obj.optInt("totalscored");
		totalmedalnums = obj.optInt("totalmedalnums");
		gradename = obj.optString("gradename");
		isGrade = true;
		JSONArray details = obj.optJSONArray("details");
		for (int j = 0; details != null && j < details.length(); j++) {
			JSONObject detailsObj = details.optJSONObject(j);
			if (detailsObj != null) {
				// Child records use the two-argument constructor, so their own studentMedalList
				// stays empty and nesting goes only one level deep.
				StudentMedalBean studentMedal = new StudentMedalBean(detailsObj,1);
				studentMedalList.add(studentMedal);
			}
		}
    }
    
    /**
     * Parses one medal record. The flag value is not read and only selects this overload, so
     * isGrade stays false.
     */
    public StudentMedalBean(JSONObject obj, int flag){
		if(obj == null){
			return;
		}
		sid = obj.optInt("sid");
		totalScore = obj.optInt("totalScore");
		rank = obj.optInt("rank");
		classrank = obj.optInt("classrank");
		medalid = obj.optInt("medalid");
		medalname = obj.optString("medalname");
		source = obj.optInt("source");
		awardTime = obj.optString("awardTime");
		taskId = obj.optInt("taskId");
		sourcename = obj.optString("sourcename");
		icon = obj.optString("icon");
		graderank = obj.optInt("graderank");
		isSubmit = obj.optInt("isSubmit");
		way = obj.optInt("way");
    }
    
    public StudentMedalBean(){
    }
}
