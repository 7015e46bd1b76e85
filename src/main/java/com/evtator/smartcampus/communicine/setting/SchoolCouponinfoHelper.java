/*
 * Shared in-memory cache of school coupon records. A lookup first scans the cached records,
 * comparing each schoolId as a string with sid, and answers from the cache on a match. Otherwise
 * it requests the coupon URL, then caches and delivers the first element of the response's "datas"
 * array. cleanDatas empties the cache so the next lookup fetches again.
 */
package com.evtator.smartcampus.communicine.setting;

import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolCouponinfoHelper {
	public static SchoolCouponinfoHelper instance = new SchoolCouponinfoHelper();
	
	private ArrayList<SchoolCouponinfo> mDatas = new ArrayList<>();
	
	public void cleanDatas() {
		mDatas.clear();
	}
	
	public void getSchoolCouponinfoData(String sid, SchoolCouponinfo.Callback callback) {
		if (sid == null) {
			callback.callback(null);
			return;
		}
		
		for (SchoolCouponinfo sci : mDatas) {
			if (String.valueOf(sci.schoolId).equals(sid)) {
				callback.callback(sci);
				return;
			}
		}
		
		String url = SmartCampusUrlUtils.getCallCouponinfoUrl(sid);
		Net.instance().getJson(url, null, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONArray schoolCouponinfoArray = jsonObject.optJSONArray("datas");
				
				// A missing or empty array ends without invoking the callback, and onError does
				// nothing either, so the caller gets no answer in those cases.
				if (schoolCouponinfoArray == null || schoolCouponinfoArray.length() < 1) {
					return;
				}
				
				JSONObject one = schoolCouponinfoArray.optJSONObject(0);
				if (one != null) {
					SchoolCouponinfo sci = new SchoolCouponinfo(one);
					mDatas.add(sci);
					callback.callback(sci);				
				}
			}

			@Override
			public void onError(String arg0) {
				
			}
		}, true);
	}
}
