/*
 * Coupon record for one school, parsed from a JSON object. The coupon text is kept only when
 * today's date falls within the start and end dates; otherwise couponInfo stays empty. Callback
 * delivers a record asynchronously.
 */
package com.evtator.smartcampus.communicine.setting;

import com.evtator.inforelease.util.TimeUtils;

import java.util.Date;

import org.json.JSONObject;

public class SchoolCouponinfo {
	public int schoolId = 0;
	public String couponInfo = "";
	public String startDate = "";
	public String endDate = "";
	
	public SchoolCouponinfo(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		
		schoolId = jsonObject.optInt("schoolId");
		
		startDate = jsonObject.optString("startDate");
		endDate = jsonObject.optString("endDate");
		
		String today = TimeUtils.getDateStr(new Date(), "yyyy-MM-dd");
		// Compares strings; for zero-padded yyyy-MM-dd values, text order equals date order, and
		// both bounds are inclusive.
		if (today.compareTo(startDate) >= 0 && today.compareTo(endDate) <= 0) {
		    couponInfo = jsonObject.optString("couponInfo");
		}		
	}
	
	public interface Callback {
		public void callback(SchoolCouponinfo sci);
	}
}
