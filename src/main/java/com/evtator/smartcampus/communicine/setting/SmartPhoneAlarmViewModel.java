/*
 * Fetches and caches per-school phone alarm status and builds the prompt dialog for it.
 * getSmartPhoneAlarm answers from the static mAlarmDatas list unless refresh is true. Otherwise it
 * requests the remaining-call-days URL, replaces any cached entry for the same sid and passes the
 * new bean to the callback, or null on error. showCallAlertDialog creates a dialog only when the
 * bean carries a usable status message.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Activity;
import android.app.Dialog;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SmartPhoneAlarmViewModel {
	public final static String SMARTPHONE_ALARM_TAG = "smartphone_alarm";
	public static ArrayList<SmartPhoneAlarmBean> mAlarmDatas = new ArrayList<SmartPhoneAlarmBean>();
	
	public static Dialog showCallAlertDialog(Activity activity, SmartPhoneAlarmBean data, CallAlertDialog.CallSelectAlertDialogListener listener) {
		Dialog dialog = null;
		// A missing, empty or literal "null" message returns null instead of a dialog, so callers
		// must check the result.
		if (data.statusmsg != null && !data.statusmsg.isEmpty() && !data.statusmsg.equals("null")) {
			
			dialog = CallAlertDialog.showSelectAlertMsgDialog(activity, data.statusmsg, "不再提示", 
					"去充值", "我知道了", listener);
			dialog.setCancelable(false);
		}
		
		return dialog;
	}
	
	public static void getSmartPhoneAlarm(Activity activity, final int sid, Boolean refresh,
			final Callback callback) {
		if (!refresh) {
			for (SmartPhoneAlarmBean data : mAlarmDatas) {
				if (data.sid == sid) {
					callback.callback(data);
					return;
				}
			}
		}
	
		String url = SmartCampusUrlUtils.getRemaincalldaysUrl(String.valueOf(sid));
		LogHelper.d("url:"+url);
		Net.instance().getJson(activity, url,null, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				SmartPhoneAlarmBean data = new SmartPhoneAlarmBean(jsonObject.optJSONObject("datas"));
				// The sid comes from the request argument, because the bean's parser leaves it at
				// 0.
				data.sid = sid;

				// Removes at most one earlier entry for this sid; the break right after remove
				// stops iterating the list it just changed.
				for (SmartPhoneAlarmBean d : mAlarmDatas) {
					if (d.sid == sid) {
						mAlarmDatas.remove(d);
						break;
					}
				}
				mAlarmDatas.add(data);
				
				callback.callback(data);
			}

			@Override
			public void onError(String arg0) {
				callback.callback(null);
			}		
			
		}, false).setTag(SMARTPHONE_ALARM_TAG);
	}
	
	public static void cancelSmartPhoneAlarm() {
	}
	
	public interface Callback {
		public void callback(SmartPhoneAlarmBean config);
	}
}
