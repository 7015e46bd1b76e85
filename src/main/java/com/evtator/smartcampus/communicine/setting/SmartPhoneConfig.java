/*
 * Keeps one process-wide phone feature configuration in a single static instance: a school id,
 * three enable flags and a URL. getSmartPhoneConfig returns that instance at once when it already
 * holds the requested sid and the call is not an auto query. Otherwise it resets the fields,
 * requests the staff config URL, parses the "datas" object into the same instance and hands it to
 * the callback. updateSmartPhoneConfig writes new flags locally, then sends them for the current
 * sid. Callers all receive the shared instance, so a later load overwrites the object they hold.
 */
package com.evtator.smartcampus.communicine.setting;

import com.evtator.common.BaseActivity;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SmartPhoneConfig {
	public final static String SMARTPHONE_CONFIG_TAG = "smartphone_config";
	
	/**
	 * Starts with sid -1, so the first lookup for any other sid goes to the server; resetData sets
	 * sid to 0 instead.
	 */
	private static SmartPhoneConfig signalInstance = new SmartPhoneConfig();
	
	public int sid = -1;
	public int enable_smartphone = 0;
	public int enable_dialphone = 0;
	public int enable_videocall = 0;
	public String url = "";
	
    public static void resetData() {
    	signalInstance.sid = 0;
		signalInstance.enable_smartphone = 0;
		signalInstance.enable_dialphone = 0;
		signalInstance.enable_videocall = 0;
		signalInstance.url = "";
    }
    
	public static void updateSmartPhoneConfig(BaseActivity activity, int isEnableSmartPhone, int isEnableDialPhone, int isEnableVideoCall) {
		// The local flags change before the request is sent and stay changed whatever the server
		// answers.
		signalInstance.enable_smartphone = isEnableSmartPhone;
		signalInstance.enable_dialphone = isEnableDialPhone;
		signalInstance.enable_videocall = isEnableVideoCall;
		
		String url = SmartCampusUrlUtils.getStaffconfigSetUrl(String.valueOf(signalInstance.sid), isEnableSmartPhone, 
				isEnableDialPhone, isEnableVideoCall);
		
		// A weak reference keeps the pending request from holding the activity alive.
		final WeakReference<BaseActivity> weakActivity =
		        new WeakReference<>(activity);
		
		Net.instance().getJson(url, null, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseActivity act = weakActivity.get();
			}

			@Override
			public void onError(String arg0) {
				BaseActivity act = weakActivity.get();
			}			
		}, true);
	}
	
	public static void getSmartPhoneConfig(BaseActivity activity, final int sid, boolean showProgress,
			final Callback callback) {
		getSmartPhoneConfig(activity, false, sid, showProgress, callback);
	}
	
	public static void getSmartPhoneConfig(BaseActivity activity, boolean isConfigAutoQuery, 
			final int sid, final boolean showProgress,
			final Callback callback) {
		// Cache-hit test; passing isConfigAutoQuery as true forces a fresh request even for the
		// same sid.
		if (signalInstance.sid == sid && !isConfigAutoQuery) {
			callback.callback(signalInstance);
			return;
		}
		
		// Until the response arrives, the shared instance holds sid 0 with all flags off and an
		// empty url.
		resetData();
		cancelSmartPhoneConfigRequest();
		
	    String url = SmartCampusUrlUtils.getStaffconfigGetUrl(String.valueOf(sid));
		
		if (showProgress) {
		    activity.showProgressDialog();
		}
		
		final WeakReference<BaseActivity> weakActivity =
		        new WeakReference<>(activity);
		
		Net.instance().getJson(url, null, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseActivity act = weakActivity.get();
				// The dialog is hidden only if it was shown and the activity still exists; the
				// callback fires even when the activity is gone.
				if (showProgress && act != null) {
				   act.hideProgressDialog();
				}

				// A missing "datas" object leaves the reset values in place, and the callback
				// still receives the instance.
				signalInstance.parseData(jsonObject.optJSONObject("datas"));
				callback.callback(signalInstance);
			}

			@Override
			public void onError(String arg0) {
				// On error the callback is not invoked; only the progress dialog is hidden.
				BaseActivity act = weakActivity.get();
				if (act != null) {
				    act.hideProgressDialog();
				}
			}			
		}, true);
	}
	
	private void parseData(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		
		String sidStr = jsonObject.optString("sid");
		// A non-numeric sid is logged and leaves sid at its reset value of 0, so the next lookup
		// for the requested sid misses the cache.
		try {
		    signalInstance.sid = Integer.parseInt(sidStr);
		} catch (NumberFormatException e) {
			LogHelper.e("e:"+e);
		}
		signalInstance.enable_smartphone = jsonObject.optInt("enable_smartphone");
		signalInstance.enable_dialphone = jsonObject.optInt("enable_dialphone");
		signalInstance.enable_videocall = jsonObject.optInt("enable_videocall");
		signalInstance.url = jsonObject.optString("url");
		LogHelper.d("url:"+signalInstance.url+",jsonObject:"+jsonObject.toString());
	}
	
	public static void cancelSmartPhoneConfigRequest() {
	}
	
	public interface Callback {
		public void callback(SmartPhoneConfig config);
	}
}
