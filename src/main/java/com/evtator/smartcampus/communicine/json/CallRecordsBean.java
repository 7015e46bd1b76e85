/*
 * Turns one call-record JSON object into a bean and renders its duration, given in seconds, as an
 * hours/minutes/seconds string.
 */
package com.evtator.smartcampus.communicine.json;

import java.io.Serializable;

import org.json.JSONObject;

public class CallRecordsBean implements Serializable{

	public int hangUp;
	public int time;
	public int connected = 0;//(0:没接通,1:接通)
	public String timeStr = "0秒";
	public String empname;
	public String startTime;
	public String calltypename;
	public int appconnected = 0;//(0:没接通,1:接通)
	
	public CallRecordsBean() {
		super();
	}

	public CallRecordsBean(JSONObject json) {
		if(json==null){
			return;
		}

		hangUp = json.optInt("hangUp");
		time = json.optInt("time");
		// timeStr is derived only here or through setTime, so assigning the time field directly
		// leaves it stale.
		setTime(time);
		connected = json.optInt("connected");
		empname = json.optString("empname");
		startTime = json.optString("startTime");
		calltypename = json.optString("calltypename");
		appconnected = json.optInt("appconnected");
	}
	
	/**
	 * For example, 3725 gives 1小时2分5秒. The bounds are strict, so 3600 gives 60分0秒 and 60 gives
	 * 60秒.
	 */
	public void setTime(int time){
		if(time>3600){
			timeStr = time/3600 + "小时" +  (time-(time/3600)*3600)/60 + "分" + time%60 + "秒" ;
		}else if(time>60){
			timeStr = time/60 + "分" + time%60 + "秒" ;
		}else{
			timeStr = time + "秒" ;
		}
	}
}
