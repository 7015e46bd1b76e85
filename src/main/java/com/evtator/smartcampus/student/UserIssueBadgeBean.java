/*
 * Holds one user's per-course tally of positive and negative counts and points, filled either from
 * a JSON record, which derives the totals as sums, or from explicit values.
 */
package com.evtator.smartcampus.student;

import java.io.Serializable;

import org.json.JSONObject;

public class UserIssueBadgeBean implements Serializable {
	public String userName;
	public String subjectName ; 

	/**
	 * Totals are derived only in the JSON constructor; the eight-argument constructor stores
	 * whatever totals the caller passes.
	 */
	public int totalNumber;
	public int positiveCount;
	public int negativeCount;
	
	public int totalScore;
	public int positivePoint;
	public int negativePoint;

    public UserIssueBadgeBean() {
		
	}

	public UserIssueBadgeBean(JSONObject object) {
		// A null object leaves the defaults: null strings and zero counts.
		if(object == null)return;
		// Missing keys yield an empty string from optString and 0 from optInt, so absent fields
		// never throw.
		userName = object.optString("name");
		subjectName = object.optString("courses");
		positiveCount = object.optInt("positiveCount");
		negativeCount = object.optInt("negativeCount");
		positivePoint = object.optInt("positivePoint");
		negativePoint = object.optInt("negativePoint");
		// For example, positiveCount 3 and negativeCount 2 give totalNumber 5.
		totalNumber = positiveCount+negativeCount;
		totalScore = positivePoint+negativePoint;
	}
	
	public UserIssueBadgeBean(String userName,String subjectName,int totalNumber,int positiveCount,int negativeCount,int totalScore,int positivePoint,int negativePoint) {
		this.userName = userName;
		this.subjectName = subjectName;
		this.totalNumber = totalNumber;
		this.positiveCount = positiveCount;
		this.negativeCount = negativeCount;
		this.totalScore = totalScore;
		this.positivePoint = positivePoint;
		this.negativePoint = negativePoint;
	}
}
