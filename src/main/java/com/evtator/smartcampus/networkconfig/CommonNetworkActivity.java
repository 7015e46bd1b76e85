/*
 * Base activity for the network-setup screens, reacting to the Bluetooth device's reply or to its
 * absence. mHandler takes what == 2 messages whose bundle action is cfg_net_ack and parses the
 * data field with DataParser. On "success" it stores the network state, AP and IP in RegisterTools
 * and opens RegisterCompleteActivity; any other result clears AP and IP and resets
 * beenSendNetConfig. runnable is the timeout path: it marks the network as not OK and opens the
 * same completion screen. progressDialog must be non-null before runnable runs, and runnable must
 * be posted on mHandler so the ack can cancel it.
 */
package com.evtator.smartcampus.networkconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evtator.edurelease.R;

import java.util.Map;

/**
 * 终端网络设置的通用Activity
 *
 */
public class CommonNetworkActivity extends Activity {
	
	public ProgressDialog progressDialog;
	
	/* 用于标识是否已经发送过网络配置命令给蓝牙设备，配置了蓝牙设备就返回真 */
	public boolean beenSendNetConfig = false;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("CommonNetworkActivity", "----------------------msg.what:" + msg.what);

            if (msg.what == 2) {
                Bundle b = msg.getData();
                // The bundle must carry an action string, because equals is called on it directly.
                if (b.getString("action").equals("cfg_net_ack")) {
                	
                	if (progressDialog != null && progressDialog.isShowing())
                		progressDialog.dismiss();
                	
                    String data = b.getString("data");
                    Map<String, String> dataMap = DataParser.parseData2Map(data);
                    String result = dataMap.get("result");

                    Log.v("CommonNetworkActivity", "result: " + result);

                    // 网络配置成功，提示用户并跳转到完成图扫码注册界面，并关闭此CommonNetworkActivity对象
                    mHandler.removeCallbacks(runnable);
                    // The pending timeout is already cancelled here, so any reply, success or not,
                    // stops runnable from firing as well.
                    if ("success".equals(result)) {
						
                    	// 更新终端网络连接状态为真
    					RegisterTools.getInstance().setNetWorkOK(true);
                    	
						String cfgRetAp = dataMap.get("AP");
                    	if (cfgRetAp != null) {
                    		RegisterTools.getInstance().setConfiguredTerminalAP(cfgRetAp);
                    	} else {
                    		RegisterTools.getInstance().setConfiguredTerminalAP(null);
						}
						String cfgRetIp = dataMap.get("ip");
						if (cfgRetIp != null) {
							RegisterTools.getInstance().setConfiguredTerminalIP(cfgRetIp);
						} else {
							RegisterTools.getInstance().setConfiguredTerminalIP(null);
						}
						
                        Toast
                                .makeText(
                                        CommonNetworkActivity.this,
                                        R.string.network_setting_success,
                                        Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(CommonNetworkActivity.this, RegisterCompleteActivity.class);
						startActivity(intent);
						
						// RESULT_OK is returned on both success and timeout, so callers learn the
						// outcome from the RegisterTools network flag, not from the result code.
						setResult(Activity.RESULT_OK);
						finish();
                    } else {
						// Resetting the flag marks that no configuration has been applied to the
						// device, following the field's rule.
						beenSendNetConfig = false;
						// 需要清空蓝牙返回的IP地址
						RegisterTools.getInstance().setConfiguredTerminalAP(null);
						RegisterTools.getInstance().setConfiguredTerminalIP(null);
                    	Toast.makeText(CommonNetworkActivity.this, R.string.network_setting_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    
    Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Unlike the handler, this path has no null check, so a timeout that fires before
			// progressDialog is assigned throws NullPointerException.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			Toast.makeText(CommonNetworkActivity.this, R.string.bt_connect_info_4, Toast.LENGTH_LONG).show();
			
			// 超时未收到应答，视为网络配置失败
			RegisterTools.getInstance().setNetWorkOK(false);
			
			Intent intent = new Intent(CommonNetworkActivity.this, RegisterCompleteActivity.class);
			startActivity(intent);
			
			setResult(Activity.RESULT_OK);
			finish();
		}
	};
}
