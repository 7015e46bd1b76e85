/*
 * Holds one remark and its evaluator, read from JSON; missing numbers become 0 and missing text
 * the empty string, and the evaluator ids are given an explicit 0 default.
 */
package com.evtator.smartcampus.evaluation;

import org.json.JSONObject;

public class OverallRemarkListBean {
	int id ;
	String content;
	int type ;
	int status ;
	String evaluator;
	int evaluatorUserId;
	int evaluatorSid;
	OverallRemarkListBean(JSONObject json) {
		id = json.optInt("id");
		content = json.optString("content");
		type = json.optInt("type");
		status = json.optInt("status");
		evaluator = json.optString("evaluator");
		evaluatorUserId = json.optInt("evaluatorUserId",0);
		evaluatorSid = json.optInt("evaluatorSid", 0);
	}
}
