/*
 * Holds one meeting parsed from JSON: name, room, organizer, start and end times, the terminal ids
 * it can be checked into at, and its attendees. The JSON constructor parses the nested arrays with
 * MeetingAttendeeBean, builds a display string for the time span through getTime, then finds the
 * signed-in user among the attendees and copies that user's status and attendee id onto the
 * meeting. It is Serializable so it can travel as an Intent extra, as MeetingScanCodeActivity
 * reads it from meeting_bean.
 */
package com.evtator.smartcampus.meeting;

import com.evtator.inforelease.InfoReleaseApplication;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingBean implements Serializable {
	private static final long serialVersionUID = 3128179606554488786L;
	public String name = "";
	public String meetingRoomName = "";
	public String time = "";
	public String startTime = "";
	public String endTime = "";
	public int attendeeId;
	/**
	 * The default of 1 holds only for the no-argument constructor; the JSON constructor overwrites
	 * it, with 0 when the key is absent.
	 */
	public int meetingStatus = 1;
	public int status;
	public int organizer;
	public int id;
	public int userId;
	public String userName = "";
	public boolean isOrganizer = false;
	public ArrayList<MeetingAttendeeBean> attendeeList = new ArrayList<MeetingAttendeeBean>();//出席人员
	public List<Integer> idList = new ArrayList<Integer>();//用户Id
	public String organizerName = "";

	public List<String> terminalIds = new ArrayList<String>();
	public boolean isParticipate = false;
	
	public MeetingBean(){}
	
	public MeetingBean(JSONObject jsonobject){
		id = jsonobject.optInt("id");
		name = jsonobject.optString("name");
		startTime = jsonobject.optString("startTime");
		endTime = jsonobject.optString("endTime");
		meetingRoomName = jsonobject.optString("meetingRoomName");
		meetingStatus = jsonobject.optInt("meetingStatus");
		userId = jsonobject.optInt("userId");
		userName = jsonobject.optString("userName");
		organizer = jsonobject.optInt("organizer");
		organizerName = jsonobject.optString("organizerName");
		time = getTime(startTime,endTime);
		// Each element is an object whose own terminalID field holds the id; these ids are what a
		// scanned terminal must match.
		JSONArray jsonArray = jsonobject.optJSONArray("terminalID");
		if(jsonArray!=null&&jsonArray.length()>0){
			terminalIds.clear();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject object = (JSONObject)jsonArray.opt(i);
				String id = object.optString("terminalID");
				terminalIds.add(id);
			}
		}
		JSONArray jsonArray2 = jsonobject.optJSONArray("attendee");
		if(jsonArray2!=null&&jsonArray2.length()>0){
			attendeeList.clear();
			for(int i=0;i<jsonArray2.length();i++){
				JSONObject object = (JSONObject)jsonArray2.opt(i);
				MeetingAttendeeBean attendeeBean = new MeetingAttendeeBean(object);
				attendeeList.add(attendeeBean);
				// idList is filled in step with attendeeList, so index i of both refers to the
				// same attendee.
				idList.add(attendeeBean.userId);
			}
		}
		
		// The loop does not stop at a match, so if the same userId appears more than once, the
		// last entry wins.
		for(int i=0;i<attendeeList.size();i++){
			if(attendeeList.get(i).userId == InfoReleaseApplication.authenobjData.userId){
				status =attendeeList.get(i).status;
				attendeeId = attendeeList.get(i).attendeeId;
			}
		}
		// A user not found among the attendees leaves attendeeId at 0, so status becomes 6.
		if(attendeeId<=0){
			status = 6;
		}
	}
	
	public String getTime(String startTime, String endTime){
		if(startTime == null||endTime == null) return "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date starddate = sdf.parse(startTime,new ParsePosition(0));
		Date endDate = sdf.parse(endTime,new ParsePosition(0));
		
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTime(starddate);
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(endDate);
		int startDate = calendarStart.get(Calendar.DAY_OF_YEAR);
		int endTody = calendarEnd.get(Calendar.DAY_OF_YEAR);
		
		SimpleDateFormat dateFormatBar = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		// When both days of year are equal, the end is printed as a time only: a span from 09:00
		// to 10:30 gives the full start, then " -- 10:30". Otherwise both ends get a date and a
		// time.
		if(startDate == endTody){
			return dateFormatBar.format(starddate)+" -- "+timeFormat.format(endDate);
		}else{
			return dateFormatBar.format(starddate)+" -- "+dateFormatBar.format(endDate);
		}
	}
}
