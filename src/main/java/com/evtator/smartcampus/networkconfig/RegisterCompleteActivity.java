/*
 * Final screen of terminal registration, which reports the network configuration outcome and the
 * credentials or network details held by the RegisterTools singleton. On creation it sends a
 * terminal_reg_end action through BluetoothChatService and stops that service 2000 ms later on a
 * Timer thread. Leaving with BACK or with the back button broadcasts TERMINAL_REGISTAR_COMPLETE.
 * Only the back button also clears RegisterTools.
 */
package com.evtator.smartcampus.networkconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.remotecontrol.BluetoothChatService;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterCompleteActivity extends Activity{

	private String TAG="RegisterCompleteActivity";
	/**
	 * Action string of the broadcast sent when this screen is left; receivers must register for
	 * this exact string.
	 */
	public static String TERMINAL_REGISTAR_COMPLETE="terminal.register.complete";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terminal_register);
		
		initView();
		// 回应服务器作为结束
		final BluetoothChatService mChatService = BluetoothChatService.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString("action", "terminal_reg_end");
		mChatService.terminal_reg_start(bundle);
		// stop runs on the Timer's own thread rather than the UI thread, and nothing cancels it if
		// the activity finishes first.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				mChatService.stop();
			}
		}, 2000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "------------------keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent regIntent=new Intent(TERMINAL_REGISTAR_COMPLETE);
			sendBroadcast(regIntent);
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initView(){
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(R.string.terminal_register_complete);
		ImageButton button=(ImageButton) findViewById(R.id.back_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TERMINAL_REGISTAR_COMPLETE);
				sendBroadcast(intent);
				clearRegTools();
				finish();
			}
		});
		button=(ImageButton) findViewById(R.id.next_step);
		button.setVisibility(View.INVISIBLE);
		RegisterTools tools= RegisterTools.getInstance();
		TextView location_info=(TextView) findViewById(R.id.location_info);
		// The heading reports failure or success depending only on RegisterTools.isNetWorkOK.
		if(!tools.isNetWorkOK())
		    location_info.setText("设备网络配置失败！");
		else
			location_info.setText("设备网络配置成功！");
		
		TextView admin_info=(TextView) findViewById(R.id.admin_info);
		// Install type 0 shows the terminal user name and password in the formatted string; any
		// other type hides that line.
		if(tools.getInstallAppType()==0){
			admin_info.setText(String.format(getString(R.string.terminal_admin_info2), tools.getTerminalUserName(),tools.getTerminalPasswd()));
		}else{
			admin_info.setVisibility(View.GONE);
		}
		TextView network_info=(TextView) findViewById(R.id.network_info);
		// An empty network type shows generic text and leaves the AP/IP line untouched. Otherwise
		// the type is formatted into one of two strings chosen by install type, and then the AP/IP
		// line is filled.
		if(tools.getTerminalnetWorkType().isEmpty()){
			network_info.setText(R.string.terminal_network_info2);
		}else{
			String network_info_org=getString(R.string.terminal_network_info);;
			if(tools.getInstallAppType()!=0){
				network_info_org=getString(R.string.terminal_network_info3);
			}
			network_info.setText(String.format(network_info_org,tools.getTerminalnetWorkType()));
			updateApIpTextview();
		}
	}

	/**
	 * Chooses a format by which of the configured AP and IP are non-null. For example, a null AP
	 * with an IP uses terminal_configure_info2, or terminal_network_info2_1 when the install type
	 * is non-zero. When both are null, the view is hidden and given empty text.
	 */
	void updateApIpTextview(){
		RegisterTools tools=RegisterTools.getInstance();	
		TextView network_ap_ip=(TextView)findViewById(R.id.network_ap_ip);
		String configure_info = new String();
		String ap=tools.getConfiguredTerminalAP();
		String ip=tools.getConfiguredTerminalIP();
		if (ap != null & ip != null) {
			String network_info_org=getString(R.string.terminal_configure_info1);
			configure_info = String.format(network_info_org, ap ,ip);
		} else if (ap == null && ip != null) {
			String network_info_org=getString(R.string.terminal_configure_info2);
			if(tools.getInstallAppType()!=0){
				network_info_org=getString(R.string.terminal_network_info2_1);
			}
			configure_info = String.format(network_info_org, ip);
		} else if (ap != null && ip == null) {
			String network_info_org=getString(R.string.terminal_configure_info3);
			configure_info = String.format(network_info_org, ap);
		}else{
			network_ap_ip.setVisibility(View.GONE);
		}
		network_ap_ip.setText(configure_info);
	}
	
	private void clearRegTools(){
		RegisterTools tools=RegisterTools.getInstance();
		tools.clear();
	}
}
