/*
 * Waits for Bluetooth discovery to finish and reports it to the caller's handler as an empty
 * SCAN_FINISH message, ignoring found devices and logging any other action.
 */
package com.evtator.remotecontrol.receiver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class ScanBluetoothReceiverInternal extends BroadcastReceiver {
	private Activity mActivity;
	private String Tag = "ScanBluetoothReceiverInternal";	
	private Handler mHander;
	
	public static final int SCAN_FINISH = 10;
	public static final int SCAN_FINISH_TIMEROUT = 11;
	public ScanBluetoothReceiverInternal(Activity  activity,Handler Hander)
	{
		mActivity = activity;		
		mHander =   Hander;
	}	

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		String action =arg1.getAction();
		if(action.equals(BluetoothDevice.ACTION_FOUND)){			
			// found devices are ignored here
		}
		else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
		{	
			Log.i(Tag, "other action:"+arg1.getAction());
			// The handler is used without a null check, so the constructor must receive a non-null
			// one or this call throws.
			mHander.sendEmptyMessage(SCAN_FINISH);
			
		}else{
			Log.i(Tag, "other action:"+arg1.getAction());
		}
	}
}
