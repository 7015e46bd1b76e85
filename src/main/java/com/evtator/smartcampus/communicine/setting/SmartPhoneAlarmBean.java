/*
 * Parses a calling-plan status record from JSON into public fields; optInt and optString give 0 or
 * an empty string when a key is absent. The constructor also derives statusmsg. When memberstatus
 * is 1 or 2 it follows usestatus, otherwise tryusestatus, and it takes the matching message key or
 * an empty string when that status is 0. sid is not read from JSON; the caller sets it.
 */
package com.evtator.smartcampus.communicine.setting;

import org.json.JSONObject;

public class SmartPhoneAlarmBean {
	public int memberstatus = 0;
	public String endTime = null;
	public String statusmsg = null;
	public int usestatus = 0;
	public int tryusestatus = 0; // 试用使用状态
	public String tryuseEndTime = "";
	public String tryuseremainmsg = "";
	public int sid = 0;
	public int allowtimes = 0;
	public String tryusetypemsg = "";
	public int tryUseSmartPhoneSeconds = 0;
	
	public int newUseSmartPhoneNum = 0;
	public int newusedays = 0;
	public int newusetimes = 0;
	public String newuseEndTime = "";
	public int isTryUseSmartPhone = 0;
	public int newUseSmartPhoneSeconds = 0;
	public int newusestatus = 0;
	
	public SmartPhoneAlarmBean(JSONObject jsonObject) {
		memberstatus = jsonObject.optInt("memberstatus");
		String strEndTime = jsonObject.optString("endTime");
		// A JSON null can arrive through optString as the text "null", so that value and an empty
		// value both leave endTime null.
		if (!strEndTime.isEmpty() && !strEndTime.toLowerCase().equals("null")) {
			endTime = strEndTime;
		}
		
		
		newUseSmartPhoneNum = jsonObject.optInt("newUseSmartPhoneNum");
		newusedays = jsonObject.optInt("newusedays");
		newusetimes = jsonObject.optInt("newusetimes");
		newuseEndTime = jsonObject.optString("newuseEndTime");
		// A value that splits into exactly three dash-separated parts a, b, c is rewritten as
		// a年b月c日; any other shape is kept as received.
		if (newuseEndTime != null && newuseEndTime.contains("-")) {
		    String[] splitValues = newuseEndTime.split("-");
		    if (splitValues.length == 3) {
		    	newuseEndTime = splitValues[0]+"年"+splitValues[1]+"月"+splitValues[2]+"日";
		    }
		}
		newUseSmartPhoneSeconds = jsonObject.optInt("newUseSmartPhoneSeconds");
		isTryUseSmartPhone = jsonObject.optInt("isTryUseSmartPhone");
		newusestatus = jsonObject.optInt("newusestatus");
		
		usestatus = jsonObject.optInt("usestatus");
		tryusestatus = jsonObject.optInt("tryusestatus");
		
		allowtimes = jsonObject.optInt("allowtimes");
		tryusetypemsg = jsonObject.optString("tryusetypemsg");
		tryUseSmartPhoneSeconds = jsonObject.optInt("tryUseSmartPhoneSeconds");
		
		tryuseremainmsg = jsonObject.optString("tryuseremainmsg");
		tryuseEndTime = jsonObject.optString("tryuseEndTime");
		
		// Example: memberstatus 2 with usestatus 3 takes usestatusmsg, while memberstatus 0 with
		// tryusestatus 0 gives "".
		if (memberstatus == 1 || memberstatus == 2) {
			if (usestatus == 0) {
				statusmsg = "";
			} else {
				statusmsg = jsonObject.optString("usestatusmsg");
			}
		} else if (tryusestatus == 0) {
			statusmsg = "";
		} else {
			statusmsg = jsonObject.optString("tryusestatusmsg");
		}

	}
}
