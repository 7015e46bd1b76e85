/*
 * Holds one past class-comparison result: the period's start and end time, a score, a rank and a
 * flag value. It is built either from a JSON object or from explicit values.
 */
package com.evtator.smartcampus.schoolcompare;

import org.json.JSONObject;

public class ClassCompareHistoryGradeBean{

    public String startTime;
    public String endTime;
    public int score; //得分
    public int place; //名次
    public int isFlag;//是否插旗
    
    public ClassCompareHistoryGradeBean(JSONObject json){
    	startTime = json.optString("");
        endTime = json.optString("");
        score = json.optInt("");
        place = json.optInt("");
        isFlag = json.optInt(""); 
    }
    
	/**
	 * isFlag is not set here, so it keeps its default of 0.
	 */
	public ClassCompareHistoryGradeBean(String startTime,String endTime,int score,int place) {
		super();
		this.startTime  = startTime;
		this.endTime  = endTime;
		this.score  = score;
	    this.place  = place;
	}
}
