/*
 * Sends login and verification-code requests through the shared Net instance. getVertifyNum
 * disables the countdown button while the request runs. On success it starts the countdown for the
 * validity period the server returns; on error it re-enables the button and shows the message.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.util.Log;

import com.evtator.inforelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.widgets.Toast;

import org.json.JSONObject;

public class LoginHelper {
	public static void loginIn(String loginUrl) {
		// No listener is passed, so the response is not handled here.
		Net.instance().getJsonWithoutSession(loginUrl, null, false, true);
	}
	
	public static void getVertifyNum(final Context context, String phone, final CountdownButton button) {
		String url = UrlUtils.getVertifyUrl(phone);
		button.setEnabled(false);
		Log.d("getVertifyNum", "url:" + url);
		
		Net.instance().getJsonWithoutSession(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// "valid" is in seconds and defaults to 120; a value of 60 gives a 60000 ms
				// countdown.
				int time = response.optInt("valid", 120);
				button.setLength(time * 1000);
				button.start();
			}
			
			@Override
			public void onError(String msg) {
				button.setEnabled(true);
				Toast.makeText(context, context.getResources().getString(R.string.fail_get_code)+":" + msg, 3000).show();
			}
		}, false, false);
	}
}
