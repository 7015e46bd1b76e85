/*
 * Opens the QR scanner titled for authorised login and hands each scanned string to appAuthen. It
 * builds a request URL from the scanned key and the signed-in user name, then sends it through
 * RequestHelper with a success and a failure message.
 */
package com.evtator.smartcampus.user;

import android.os.Bundle;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.scanner.CaptureActivity;
import com.evtator.scanner.CaptureResultListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.RequestHelper;
import com.evtator.widgets.Toast;

import org.json.JSONObject;

public class AppAuthenActivity extends CaptureActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCaptureTitleAndText("授权登录", "");
		Toast.makeText(AppAuthenActivity.this, "扫描二维码登录管理系统或互动课堂客户端", 3000).show();
		this.setCaptureResultListener(new CaptureResultListener() {
			@Override
			public void onCapture(String result) {
				LogHelper.d(result);
				appAuthen(result);
			}
		});
	}

	private void appAuthen(String key) {
		// The URL needs the signed-in user name, so with no login data the scan is ignored and
		// nothing is sent.
		if(InfoReleaseApplication.authenobjData == null)return;
		String url = SmartCampusUrlUtils.getAppAuthenURl(key,InfoReleaseApplication.authenobjData.userName);
		RequestHelper.addCookieJsonRequest(
				this, 
				url, 
				null, 
				"授权登录管理系统成功", 
				"授权登录管理系统失败", 
				new RequestHelper.RequestCallback() {
			
			@Override
			public void success(JSONObject result) {
				
			}

			@Override
			public void failed(String failedReason) {
				
			}

			@Override
			public void sessionInvalid() {
				
			}
		});
	}	
}
