/*
 * Reacts to Bluetooth bond-state broadcasts by rebuilding the list entry for the device the user
 * last clicked and refreshing the device adapter. The adapter manager and click-tracking object
 * come from the application singleton on the first bond broadcast and are reused after that. When
 * a bond completes, an optional handler gets an empty message so the owning screen can act on the
 * finished pairing.
 */
package com.evtator.remotecontrol.receiver;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtator.remotecontrol.BluetoothApplication;
import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;
import com.evtator.remotecontrol.adapter.util.TouchObject;

public class PairStateChangeReceiver extends BroadcastReceiver {
	private Activity  mActivity;
	private AdapterManager mAdapterManager;
	private TouchObject  mTouchObject;	
	private BluetoothApplication  mApplication;	
	private Handler  mHandler;
	
	/**
	 * Value the handler receives as Message.what when a device reaches BOND_BONDED.
	 */
	private final int BOND_STATE_OK = 1;
	
	
	public PairStateChangeReceiver(Activity  activity)
	{
		mApplication = BluetoothApplication.getInstance();
		mActivity = activity;
	}
	/**
	 * Use this constructor when the caller needs the BOND_STATE_OK notice; with the other one the
	 * bonded case only logs.
	 */
	public PairStateChangeReceiver(Activity  activity,Handler handler)
	{
		mApplication = BluetoothApplication.getInstance();
		mActivity = activity;
		mHandler = handler;
	}
	
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		String action =arg1.getAction();
		if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
			// Looked up once on the first bond broadcast and cached in the field for later ones.
			if (mAdapterManager==null)
			{
				mAdapterManager = mApplication.getAdapterManager();
			}
			if (mTouchObject==null)
			{
				mTouchObject = mApplication.getTouchObject();
			}
			BluetoothDevice btd = arg1.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);			
			// The replacement entry pairs the device with a fresh TouchObject whose only set field
			// is the device address.
			BluetoothDeviceNew  btDeviceNew = new BluetoothDeviceNew();
			TouchObject tObj = new TouchObject();
			tObj.mConnectDevice = btd.getAddress();
			btDeviceNew.mTObj = tObj;
			btDeviceNew.mDevice = btd;
			// Replaces the entry at the last clicked item id, then resets that id to 0 once the
			// bond state is no longer bonding.
			mAdapterManager.changeDevice(mTouchObject.clickDeviceItemId,btDeviceNew);
			mAdapterManager.updateDeviceAdapter();
			if (btd.getBondState() != BluetoothDevice.BOND_BONDING) {
				mTouchObject.clickDeviceItemId = 0;
			}
			switch (btd.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				Log.d("BlueToothTestActivity", "正在配对......");
				break;
			case BluetoothDevice.BOND_BONDED:
				Log.d("BlueToothTestActivity", "完成配对");
				Message msg = new Message();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(BOND_STATE_OK);
				}
				break;
			case BluetoothDevice.BOND_NONE:
				Log.d("BlueToothTestActivity", "取消配对");
			default:
				break;
			}

		}
	}
}
