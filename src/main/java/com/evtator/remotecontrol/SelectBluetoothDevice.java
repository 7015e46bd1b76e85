/*
 * Stores and reads connection settings in the private "playerconf" SharedPreferences file: the
 * last Bluetooth MAC, a set of recent MACs, a network IP and a Wi-Fi SSID, each written with a
 * synchronous commit. It also keeps an in-memory list of paired addresses with a cursor.
 * getNextPairAddress walks that list one entry per call, and updatePairDevices or resetPairIndex
 * start the walk again at the first entry.
 */
package com.evtator.remotecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectBluetoothDevice {
	/*
	 * last pair address
	 * pair device list
	 */
	ArrayList<String> mPairDeviceList;
	private String Tag = "SelectBluetoothDevice";
	
	int mAddressType;
	public static final int ADDRESS_LAST = 1;
	public static final int ADDRESS_FROM_FILE = 2;
	public static final int ADDRESS_FROM_BONDED = 3;
	
	/**
	 * Cursor into mPairDeviceList for getNextPairAddress. The constructor, resetPairIndex and
	 * updatePairDevices set it back to 0.
	 */
	int index;	//position
	Context context;
	private final BluetoothApplication mApplication;
	public SelectBluetoothDevice(Context context)
	{
		this.context = context;
		mApplication = BluetoothApplication.getInstance();
		index = 0;
	}
	public String getSavedBlueMac()
	{
		String blueMacAddress=null;
		SharedPreferences p = context.getSharedPreferences("playerconf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		// A MAC that was never saved comes back as "" rather than null, so callers should check
		// for an empty string.
		blueMacAddress=p.getString("blueMac", "");
		return blueMacAddress;
	}
	public void setBlueMac(String value)
	{
		SharedPreferences p = context.getSharedPreferences("playerconf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("blueMac", value);
		editor.commit();
		Log.v(Tag, "value"+value +" set " + p.getString("blueMac", ""));
	}
	
	public ArrayList<String> getRecentBlueMac() {
		SharedPreferences sp = context.getSharedPreferences("playerconf",
				Context.MODE_PRIVATE);
		// A null default lets callers tell "never saved" apart from a saved but empty set.
		Set<String> macs = sp.getStringSet("recentDev", null);
		if(macs != null) {
			// The list is copied from a set, so it keeps no particular order and holds no
			// duplicates.
			return new ArrayList<>(macs);
		}
		return null;
	}

	/**
	 * A null argument leaves the stored set unchanged. Duplicate entries in macs merge into one,
	 * and their order is lost.
	 */
	public void setRecentBlueMac(ArrayList<String> macs){
		if(macs == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("playerconf",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Set<String> saveMacs = new HashSet<String>();
		saveMacs.addAll(macs);
		editor.putStringSet("recentDev", saveMacs);
		editor.commit();

	}

	
	public void setNetIp(String value)
	{
		SharedPreferences p = context.getSharedPreferences("playerconf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("netIP", value);
		editor.commit();
		Log.v(Tag, "value"+value +" set " + p.getString("blueMac", ""));
	}
	public String getNetIp()
	{
		String Ip=null;
		SharedPreferences p = context.getSharedPreferences("playerconf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		Ip=p.getString("netIP", "");
		return Ip;
	}

	public void setWifiSSID(String value)
	{
		SharedPreferences p = context.getSharedPreferences("playerconf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("SSID", value);
		editor.commit();
		Log.v(Tag, "value"+value +" set " + p.getString("blueMac", ""));
	}
	public String getWifiSSID()
	{
		String SSID=null;
		SharedPreferences p = context.getSharedPreferences("playerconf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		SSID=p.getString("SSID", "");
		return SSID;
	}

	
	public void setAddressConnectResult(String address,boolean result)
	{
		
	}
	
	public void resetPairIndex()
	{
		index = 0;
	}
	
	public void updatePairDevices(ArrayList<String> pairDevices)
	{
		// The caller's list is kept by reference, so later changes the caller makes to it show up
		// here.
		mPairDeviceList = pairDevices;
		index = 0;
	}
	/**
	 * With the list ["A","B"], successive calls return "A", "B", null, null. The index keeps
	 * growing after the end, so only a reset or a new list gives entries again. A null or empty
	 * list always gives null.
	 */
	public String getNextPairAddress()
	{
		String retString = null;
		if(mPairDeviceList == null)
		{
			
		}
		else
		{
			if(mPairDeviceList.size()>0)
			{
				if(index < mPairDeviceList.size())
				{
					retString = mPairDeviceList.get(index);
				}
				index++;
			}
		}
		return retString;
	}
}
