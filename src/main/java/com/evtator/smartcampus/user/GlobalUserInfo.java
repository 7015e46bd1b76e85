/*
 * Resolves the signed-in teacher's sid for the rest of the app. In the family version, or with no
 * login data, it reports 0 or failure. A positive sid already held in authenobjData is returned
 * directly. Otherwise getTeacherId fetches the staff record by user id and stores the sid back
 * into authenobjData for later calls.
 */
package com.evtator.smartcampus.user;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import org.json.JSONObject;

public class GlobalUserInfo {

	/**
	 * Created eagerly when the class loads; the private constructor makes this the only instance.
	 */
	public static GlobalUserInfo instance = new GlobalUserInfo();
	public interface GetTeacherSidResult {
		public void successResult(int sid);
		public void failResult(String error);
	}
	
	private GlobalUserInfo() {
		
	}
	
	/**
	 * Never touches the network. It returns 0 for the family version, for missing login data and
	 * for a sid that is not positive.
	 */
	public int getSid() {
		if (SmartCampusApplication.mFamilyVersion) {
			return 0;
		}
		if (InfoReleaseApplication.authenobjData == null) {
			return 0;
		}
		if (InfoReleaseApplication.authenobjData.sid > 0) {
			return InfoReleaseApplication.authenobjData.sid;
		}
		return 0;
	}
	
	public void getTeacherId(final GetTeacherSidResult result) {
		if (SmartCampusApplication.mFamilyVersion) {
			// Failures raised here pass an empty error string. result is called without a null
			// check, so callers must supply one.
			result.failResult("");
			return;
		}
		if (InfoReleaseApplication.authenobjData == null) {
			result.failResult("");
			return;
		}
		if (InfoReleaseApplication.authenobjData.sid > 0) {
			result.successResult(InfoReleaseApplication.authenobjData.sid);
			return;
		}
		String url = SmartCampusUrlUtils.getStaffInfoUrl(String.valueOf(InfoReleaseApplication.authenobjData.userId), "2");
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject data = jsonObject.optJSONObject("datas");
				// A reply without "datas" is reported through the failure callback.
				if (data != null) {
					int sid = data.optInt("sid");
					// optInt gives 0 when "sid" is missing. That 0 is stored and reported as
					// success, and because 0 is not positive the next call fetches again.
					InfoReleaseApplication.authenobjData.sid = sid;
					result.successResult(InfoReleaseApplication.authenobjData.sid);
				} else {
					result.failResult("");
				}
			}
			@Override
			public void onError(String error) {
				result.failResult(error);
			}
		});
	}
	
	public void reset() {
		
	}
}
