/*
 * Holds one attendee of a meeting, filled either from a JSON object or from just a name and
 * status, and is Serializable so it can be carried inside a serialized MeetingBean.
 */
package com.evtator.smartcampus.meeting;

import java.io.Serializable;

import org.json.JSONObject;

public class MeetingAttendeeBean implements Serializable {
	
	private static final long serialVersionUID = 438596891908871924L;
	public String attendeeName = "";
	public int attendeeId;
	public String attendeePhone = "";
	public String imageurl = "";
	public String grade = "";
	public String course = "";
	public int status;
	public String leaveReason = "";
	public int userId = 0;
	public MeetingAttendeeBean(){}
	
	/**
	 * Missing keys leave strings empty and numbers 0, because optString and optInt fall back to
	 * those defaults; status is read from the key attendStatus.
	 */
	public MeetingAttendeeBean(JSONObject jsonobject) {
		attendeeId = jsonobject.optInt("attendeeId");
		attendeeName = jsonobject.optString("attendeeName");
		attendeePhone = jsonobject.optString("attendeePhone");
		imageurl = jsonobject.optString("imageurl");
		grade = jsonobject.optString("grade");
		course = jsonobject.optString("course");
		status = jsonobject.optInt("attendStatus");
		leaveReason = jsonobject.optString("leaveReason");
		userId = jsonobject.optInt("userId");
	}

	public MeetingAttendeeBean(String attendeeName, int status2) {
		this.attendeeName = attendeeName;
		this.status = status2;
	}
	
	

}
