/*
 * Collects Bluetooth devices found during discovery into the shared AdapterManager, splitting them
 * into bonded and unbonded lists and tagging each with a connection status, then restores the scan
 * UI when discovery finishes. A found device passes, in order, an optional RSSI-based distance
 * cutoff chosen by the prize type, a type check that keeps only classic or dual-mode devices, and
 * a bond check that picks its list. The connected address used for tagging comes from
 * BluetoothChatService, falling back to NewBluetoothChatService.
 */
package com.evtator.remotecontrol.receiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.remotecontrol.NewBluetoothChatService;
import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;
import com.evtator.remotecontrol.adapter.util.TouchObject;

public class ScanBluetoothReceiver extends BroadcastReceiver {
	private Activity mActivity;
	private AdapterManager mAdapterManager;
	private TextView  mTextView;
	/**
	 * Held as Object so the discovery-finished branch can handle either a ProgressBar or a
	 * ProgressDialog.
	 */
	private Object  mProgressDialog;
	/**
	 * -1 applies the 3 m cutoff only when a text view was given, 0 always applies a 2 m cutoff,
	 * and any other value keeps every device whatever its signal.
	 */
	private int mPrizeType = -1;
	private static final double A_Value = 50;
	private static final double n_Value = 2.5;
	private boolean isFirstSearch = true;
	public ScanBluetoothReceiver(Activity  activity,AdapterManager adapter, ProgressBar progress,TextView textview)
	{
		mActivity = activity;
		mAdapterManager = adapter;
		mProgressDialog = progress;
		mTextView = textview;
	}
	public ScanBluetoothReceiver(Activity  activity,AdapterManager adapter, ProgressBar progress,TextView textview,int prizeType)
	{
		mActivity = activity;
		mAdapterManager = adapter;
		mProgressDialog = progress;
		mTextView = textview;
		mPrizeType = prizeType;
	}
	/**
	 * Log-distance estimate 10^((|rssi| - A)/(10n)) with A = 50 and n = 2.5; for example -60 gives
	 * 10^0.4, about 2.51, while a missing RSSI read as Short.MIN_VALUE gives a huge distance, so
	 * such devices fail either cutoff.
	 */
	public static double getDistance(int Rssi) {
		int iRssi = Math.abs(Rssi);
		double power = (iRssi - A_Value) / (10 * n_Value);
		return Math.pow(10, power);
	}
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		String action =arg1.getAction();
		if(action.equals(BluetoothDevice.ACTION_FOUND)){
			BluetoothDevice btd = arg1.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (btd == null) {
				return;
			}
			if(mPrizeType ==-1)
			{
				if(mTextView!=null)
				{
					short rssi = arg1.getShortExtra(BluetoothDevice.EXTRA_RSSI,
							Short.MIN_VALUE);
					double dis = getDistance(rssi);
					// Cutoff 3 keeps readings down to -61 (about 2.75) and drops -62 (about 3.02).
					if(dis>3)
					{
						return;
					}
				}
			}
			else if(mPrizeType ==0)
			{
				short rssi = arg1.getShortExtra(BluetoothDevice.EXTRA_RSSI,
						Short.MIN_VALUE);
				double dis = getDistance(rssi);
				// Cutoff 2 keeps -57 (about 1.91) and drops -58 (about 2.09).
				if(dis>2)
				{
					return;
				}			
			}
			BluetoothDeviceNew  btDeviceNew = new BluetoothDeviceNew();
			TouchObject tObj = new TouchObject();
			tObj.mConnectDevice = btd.getAddress();
			Log.e("发现设备：", " name:"+btd.getName()+"  type:"+btd.getType());
			// 过滤非法蓝牙设备
			if (btd != null
					&& (btd.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || btd
							.getType() == BluetoothDevice.DEVICE_TYPE_DUAL))
			{
				// keep go
			} else {
				return;
			}

			short rssi = arg1.getShortExtra(BluetoothDevice.EXTRA_RSSI,
							Short.MIN_VALUE);
			btDeviceNew.mDevice = btd;
			btDeviceNew.mTObj = tObj;
			String connectedDevice = null;
			BluetoothChatService instant = BluetoothChatService.getInstance();
			NewBluetoothChatService InstantNew = NewBluetoothChatService
					.getInstance();
			connectedDevice = instant.getConnectedAddress();
			// A null or empty address from the first service falls back to the second; the result
			// may still be null, which the check in the bonded branch handles.
			if (connectedDevice == null || connectedDevice.isEmpty()) {
				connectedDevice = InstantNew.getConnectedAddress();
			}
			
			// Only negative readings are stored, so the Short.MIN_VALUE default for a missing RSSI
			// is stored too, while zero or positive values leave the entry's rssi unchanged.
			if (rssi < 0) {
				btDeviceNew.rssi = rssi;
			}
			
			if(btd.getBondState() == BluetoothDevice.BOND_BONDED) 
			{
				if (connectedDevice!=null && connectedDevice.equals(btd.getAddress())) {
					// CONNECT_OK marks the bonded device that is currently connected, CONNECT_PAIR
					// any other bonded device, and CONNECT_NO_PAIR an unbonded one.
					tObj.mConnectStatus = TouchObject.CONNECT_OK;
				} else {
					tObj.mConnectStatus = TouchObject.CONNECT_PAIR;
				}			
				mAdapterManager.addBonedDevice(btDeviceNew);	
				Log.i("ScanBluetoothReceiver", "ACTION_FOUND PAIRED "+btd.getName()+"addr: "+btd.getAddress());
			}
			else
			{
				tObj.mConnectStatus = TouchObject.CONNECT_NO_PAIR;
				mAdapterManager.addDevice(btDeviceNew);				
				Log.i("ScanBluetoothReceiver", "ACTION_FOUND NO PAIR "+btd.getName()+"addr: "+btd.getAddress());
			}	
			Log.i("ScanBluetoothReceiver", "ACTION_FOUND "+btd.getName()+"rssi: "+(int)rssi);			
			mAdapterManager.updateDeviceAdapter();	
		}
		else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
		{	
			Log.i("ScanBluetoothReceiver", "bluetooth discovery is over");
			if(mProgressDialog instanceof ProgressBar){
				((ProgressBar)mProgressDialog).setVisibility(View.INVISIBLE);
				if(mTextView!=null)
				{
					mTextView.setVisibility(View.VISIBLE);
				}	
			}else if(mProgressDialog instanceof ProgressDialog){
				((ProgressDialog)mProgressDialog).dismiss();
			}
			int devSize = mAdapterManager.getDeviceList().size();
			// Flips the flag only on the first finished discovery; later ones leave it false.
			if(isFirstSearch)
			{
				isFirstSearch = false;
			}
			
		}else{
			Log.i("ScanBluetoothReceiver", "other action:"+arg1.getAction());
		}
	}
}
