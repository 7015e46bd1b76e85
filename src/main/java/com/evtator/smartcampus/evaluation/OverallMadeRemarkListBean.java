/*
 * Holds one remark entry read from JSON; any missing key leaves its number at 0 and its text as
 * the empty string, which are the optInt and optString defaults.
 */
package com.evtator.smartcampus.evaluation;

import org.json.JSONObject;

public class OverallMadeRemarkListBean {
	int id ;
	String content;
	int type ;
	int status ;
	String studentName;
	int sid;

	OverallMadeRemarkListBean(JSONObject json) {
		id = json.optInt("id");
		content = json.optString("content");
		type = json.optInt("type");
		status = json.optInt("status");
		studentName = json.optString("studentName");
		sid = json.optInt("sid");
	}
}
