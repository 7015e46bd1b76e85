/*
 * Hosts the prize redemption home screen. It checks the location service, then wires a back button
 * and two image buttons that open PrizeTerminalListActivity with a "type" extra of "term" or
 * "prize". prizeManaStart sends a "prize_mana_start" request over the BluetoothChatService
 * singleton. The lifecycle methods drive fields inherited from BasePrizeActivity: an isStop flag,
 * a device-search listener, a chat service and a pair-state receiver. onDestroy releases all of
 * these.
 */
package com.evtator.smartcampus.prizeMana;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.smartcampus.ble.BleBroadcastManager;

/**
 * 兑奖管理
 * 
 */
public class PrizeRedeemManageActivity extends BasePrizeActivity{

	private String terminalId;
	private String TAG = "PrizeRedeemManageActivity";

	private int permissionType = -1;

	private RelativeLayout connectDeviceRl;
	private TextView connectDeviceNameTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_redeem_manage_layont);
		// Asks the user to turn on location service before the views are wired; the message warns
		// that some functions of this module suffer without it.
		new PermissionUtils(this).checkToOpenLocationService("检测到您的位置信息权限未开启，会影响此模块某些功能的使用，请开启位置信息权限。");
		initView();
	}
	
	private void initView(){
		ImageView backImv = (ImageView)findViewById(R.id.back_btn);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrizeRedeemManageActivity.this.finish();
			}
		});
		connectDeviceRl = (RelativeLayout)findViewById(R.id.connect_device_info);
		connectDeviceNameTv = (TextView)findViewById(R.id.connect_device_name);
		ImageView deviceManageImv = (ImageView)findViewById(R.id.device_manage_btn);
		deviceManageImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrizeRedeemManageActivity.this, PrizeTerminalListActivity.class);
				// The "type" extra decides which terminal list PrizeTerminalListActivity loads and
				// which screen its rows open; "term" leads to device management.
				intent.putExtra("type", "term");
				startActivity(intent);
			}
		});
		
		ImageView prizeManageImv = (ImageView)findViewById(R.id.prize_manage_btn);
		prizeManageImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrizeRedeemManageActivity.this, PrizeTerminalListActivity.class);
				// "prize" also admits S1913-prefixed terminals in the list, and rows open
				// PrizeManageActivity.
				intent.putExtra("type", "prize");
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the payload by plain concatenation, with no encoding. Type "1" gives
	 * "no=0&type=1&admin_name=<realName>&sid=<sid>". InfoReleaseApplication.authenobjData must be
	 * set before this is called.
	 */
	public void prizeManaStart(String type){
		Log.e(TAG, "prize_mana_start");
		BluetoothChatService chatService = BluetoothChatService.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString("action","prize_mana_start");
		String data = "no=0&type="+type+"&admin_name="+InfoReleaseApplication.authenobjData.realName+"&sid="+ InfoReleaseApplication.authenobjData.sid;
		bundle.putString("data",data);
		Log.e(TAG, "type="+ type);
		chatService.terminal_id_req(bundle);
	}
	/**
	 * Reads the top activity of the most recent task and matches its class name by substring, so
	 * any class whose name contains "PrizeRedeemManageActivity" counts; at least one running task
	 * is expected.
	 */
	private boolean isTopActivity(){
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Log.e(TAG,cn.getClassName());
        if(cn.getClassName().contains("PrizeRedeemManageActivity")){
        	isTop = true;
        }
        return isTop;
	}
	
	
	/**
	 * Exceptions from unregistering are swallowed so teardown continues, and nulling the field
	 * makes a second call a no-op.
	 */
	private void unregisterFilter(){
        if(mPairStateChangeReceiver != null){
            try{
                unregisterReceiver(mPairStateChangeReceiver);
            }catch(Exception e){
            	
            }
            mPairStateChangeReceiver = null;
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
		// isStop stays true until onRestart clears it, and any device search running is cancelled
		// while the screen is hidden.
		isStop = true;
		if (mSearchDeviceBtnClickListener != null){
			mSearchDeviceBtnClickListener.cancelSearch();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isStop = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("run", "-----"+(resultCode == Activity.RESULT_OK));
		// Only request code 0 with RESULT_OK shows the progress dialog; every result still reaches
		// the superclass.
		if(resultCode == Activity.RESULT_OK && requestCode==0){
			Log.e("run", "showProgressDialog");
			showProgressDialog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {

		// Stops BLE scanning and advertising first, then cancels and drops the search listener,
		// stops the chat service and unregisters the receiver, all before super.onDestroy().
		BleBroadcastManager.getInstance().cancelScan();
		BleBroadcastManager.getInstance().stopAdvertising();

		if (mSearchDeviceBtnClickListener != null){
			mSearchDeviceBtnClickListener.cancelSearch();
			mSearchDeviceBtnClickListener = null;
		}
		if (null != mChatService)
			mChatService.stop();
		unregisterFilter();
		super.onDestroy();
	}

}
