/*
 * Holds the fields of a push payload, filled either from a parsed JSON object or from a JSON
 * string. Both constructors read every key with org.json's opt getters, so a missing key leaves a
 * number at 0 (or the given fallback) and a string empty instead of throwing. The rating end date
 * is then cut at its first space.
 */
package com.evtator.smartcampus.message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobPushDataBean implements Serializable{
	public int functionId;
	public int buzId;
	public int sid;
	public int groupId;
	public int homeworkId;
	public int ratingId;
	public int noticeId;
	public int examId;
	public int userId;
	public int informId;
	public int leaveId;
	public String date;
	public String course;
	public String remarkUrl;
	public String time;
	public int inspectrecordId;
	public String routonchannel;
	public String schoolId;
	/**
	 * Neither constructor reads this from JSON, so it stays 0 unless assigned directly.
	 */
	public int meetingId;
	public String fromUserName;
	public String fromUserPhoto;
	public int fromUserId;
	public int invitationId;
	public int adjustId;
	public int adjustmode = -1;  //-1是没有值
	/**
	 * Starts at -1 like adjustmode, and a missing key keeps -1 through the constructors' fallback.
	 */
	public int timetype = -1;
	public String ratingenddate;
	public int  ratingmode;
	/**
	 * Neither constructor reads this either, so it stays 0 unless assigned directly.
	 */
	public int contentId;

	/**
	 * Every field keeps its Java default except adjustmode and timetype, which start at -1.
	 */
	public MobPushDataBean(){

	}

	public MobPushDataBean(JSONObject object){
		// A null object returns early, leaving the bean as the no-arg constructor would.
		if (object==null) {
			return;
		}
		this.functionId = object.optInt("functionId");
		this.buzId = object.optInt("buzId");
		this.sid =  object.optInt("sid");
		this.groupId = object.optInt("groupId");
		this.homeworkId = object.optInt("homeworkId");
		this.ratingId = object.optInt("ratingId");
		this.noticeId = object.optInt("noticeId");
		this.examId = object.optInt("examId");
		this.userId = object.optInt("userId");
		this.informId = object.optInt("informId");
		this.leaveId = object.optInt("leaveId");
		this.date = object.optString("date");
		this.course = object.optString("course");
		this.remarkUrl = object.optString("remarkUrl");
		this.time = object.optString("time");
		this.inspectrecordId =  object.optInt("inspectrecordId");
		this.routonchannel =  object.optString("routonchannel");
		this.schoolId =  object.optString("schoolId");
		this.fromUserName =  object.optString("fromUserName");
		this.fromUserPhoto =  object.optString("fromUserPhoto");
		this.fromUserId =  object.optInt("fromUserId");
		this.invitationId =  object.optInt("invitationId");
		this.adjustId =  object.optInt("adjustId");
		// The -1 fallback matches the field initializer, so a missing key still means no value.
		this.adjustmode =  object.optInt("adjustmode", -1);
		this.timetype =  object.optInt("timetype", -1);
		this.ratingenddate = object.optString("ratingenddate");
		// Only values longer than 10 characters that contain a space are trimmed, up to the first
		// space. A 16-character value with its first space at index 10 keeps characters 0 to 9,
		// and a 10-character value is kept whole even if it contains a space.
		if(ratingenddate!=null && ratingenddate.length() > 10 && ratingenddate.contains(" ")){
			int num = ratingenddate.indexOf(" ");
			ratingenddate = ratingenddate.substring(0, num);
		}
		this.ratingmode = object.optInt("ratingmode",0);

	}

	/**
	 * This repeats the key mapping of the JSONObject constructor, so a new or renamed key must be
	 * changed in both.
	 */
	public MobPushDataBean(String dataStr){
		try {
			// A malformed string throws here, before any field is assigned, so the catch leaves
			// every field at its initial value.
			JSONObject object = new JSONObject(dataStr);
			this.functionId = object.optInt("functionId");
			this.buzId = object.optInt("buzId");
			this.sid =  object.optInt("sid");
			this.groupId = object.optInt("groupId");
			this.homeworkId = object.optInt("homeworkId");
			this.ratingId = object.optInt("ratingId");
			this.noticeId = object.optInt("noticeId");
			this.examId = object.optInt("examId");
			this.userId = object.optInt("userId");
			this.informId = object.optInt("informId");
			this.leaveId = object.optInt("leaveId");
			this.date = object.optString("date");
			this.course = object.optString("course");
			this.remarkUrl = object.optString("remarkUrl");
			this.time = object.optString("time");
			this.inspectrecordId =  object.optInt("inspectrecordId");
			this.routonchannel =  object.optString("routonchannel");
			this.schoolId =  object.optString("schoolId");
			this.invitationId =  object.optInt("invitationId");
			this.fromUserName =  object.optString("fromUserName");
			this.fromUserPhoto =  object.optString("fromUserPhoto");
			this.fromUserId =  object.optInt("fromUserId");
			this.adjustId =  object.optInt("adjustId");
			this.adjustmode =  object.optInt("adjustmode", -1);
			this.timetype =  object.optInt("timetype", -1);

			this.ratingenddate = object.optString("ratingenddate");
			// Same trimming as in the JSONObject constructor.
			if(ratingenddate!=null && ratingenddate.length() > 10 && ratingenddate.contains(" ")){
				int num = ratingenddate.indexOf(" ");
				ratingenddate = ratingenddate.substring(0, num);
			}
			this.ratingmode = object.optInt("ratingmode",0);

		} catch (JSONException e) {
			// Only the stack trace is printed, and the constructor still returns normally.
			e.printStackTrace();
		}
	}
}
