/*
 * Supplies list rows for a shared list of BluetoothDeviceNew entries, inflating the given layout
 * and recycling rows through a Device holder kept as the view tag. Ordinary Bluetooth rows get a
 * signal-strength image from the entry's RSSI and a name colour that turns green when the entry's
 * TouchObject reports that device as connected. NetServerDevice rows skip the image and the colour
 * change. The list is held by reference, so entries that AdapterManager adds, moves or clears show
 * up after notifyDataSetChanged. setType(1) lets connected rows show the status label.
 */
package com.evtator.remotecontrol.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.remotecontrol.R;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;
import com.evtator.remotecontrol.adapter.util.Device;
import com.evtator.remotecontrol.adapter.util.TouchObject;
import com.evtator.remotecontrol.netUtils.NetServerDevice;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter{
    /**
     * Overwritten on each getView with the status text of the row just built, so it only ever
     * reflects the most recent row.
     */
    private String pairInfo;
    private int mType = 0; //0 显示信号图片   1 显示已连接  
    private List<BluetoothDeviceNew> mDeviceList;
    private int mLayoutId;
    private LayoutInflater mLayoutInflater;  
    /**
     * Reapplied to every Bluetooth row before the connected check, so a recycled row that was
     * green returns to this colour when its device is no longer connected.
     */
    private int mTextDefaultColor = Color.parseColor("#FFFFFF");
    private Context mContext;

    public DeviceListAdapter(Context context, List<BluetoothDeviceNew> devices, int layoutId) {  
    	mDeviceList = devices;
    	mLayoutInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;  
        mContext = context;
    }  
   
    @Override  
    public int getCount() {  
    	return mDeviceList.size();
    }  
  
    @Override  
    public Object getItem(int position) {  
        return mDeviceList.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        // BluetoothDeviceNew does not override hashCode, so the id follows object identity: an
        // entry keeps its id when it is moved, while a new entry for the same device gets a
        // different id.
        return mDeviceList.get(position).hashCode();  
    }  

    /**
     * Maps RSSI in dBm to one of four drawables: above -70 gives index 0, above -80 gives 1, above
     * -90 gives 2, and everything else gives 3, including values outside (-100, 0) such as the
     * default -101. For example, -75 fails the first test and passes the second, giving index 1.
     */
    private int getBlueTScaleImageSrc(int rssi) {
    	int index = 3;
    	int[] BlueTScaleImageIds = {R.drawable.bluet_scale0,R.drawable.bluet_scale1,R.drawable.bluet_scale2,R.drawable.bluet_scale3};
    	
    	if (rssi < 0 && rssi > -100) {
    		if (rssi > -70) {
    			index = 0;
    		}
    		else if (rssi > -80) {
    			index = 1;
    		}
    		else if (rssi > -90) {
    			index = 2;
    		}
    	}
    	return BlueTScaleImageIds[index];
    }
  
    public void setDefaultTextColor(int texColor) {
    	mTextDefaultColor = texColor;
    }
    
    public void setType(int type) {
    	mType = type;
    }
    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	BluetoothDeviceNew bdn = mDeviceList.get(position);  
        Device viewHolder = null;  
        View view = null;  
        
        // connectStatus is looked up when mType is 1 at inflate time; a holder created under
        // type 0 looks it up later, when a connected row first needs it.
        if (convertView == null) {  
        	viewHolder = new Device();  
        	view = mLayoutInflater.inflate(mLayoutId, null);  
            viewHolder.mDeviceNameTV = (TextView) view.findViewById(R.id.deviceName);
            viewHolder.mImageBlutScale = (ImageView) view.findViewById(R.id.image_blt_scale);
            if (mType == 1) {
                viewHolder.connectStatus = (TextView) view.findViewById(R.id.connect_status);
            }
            view.setTag(viewHolder);  
        } else {  
        	// Only views inflated by this method carry a Device tag, so convertView is assumed to
        	// come from this adapter.
        	viewHolder = (Device) convertView.getTag();  
        	view = convertView;  
        }  
        // If reading the name throws, the row shows the literal text "null" instead.
        try {
            viewHolder.mDeviceNameTV.setText(bdn.getName());
        } catch (Exception e) {
            viewHolder.mDeviceNameTV.setText("null");
        }

        // Clears a recycled row's status label first, because below it is shown again only for a
        // connected row when mType is 1.
        if (viewHolder.connectStatus != null) {
            viewHolder.connectStatus.setText("");
            viewHolder.connectStatus.setVisibility(View.GONE);
        }

        // Read without a null check, so every entry handed to this adapter must carry a
        // TouchObject.
        TouchObject mTObj = bdn.mTObj;

        if (bdn instanceof NetServerDevice) {

            // Connection state counts only when the TouchObject's mConnectDevice equals this
            // entry's address; any other row takes the not-connected text.
            if (mTObj.mConnectDevice != null &&  mTObj.mConnectDevice.equals(bdn.getAddress())) {
                if (mTObj.mConnectStatus == TouchObject.CONNECT_OK) {
                    pairInfo = mContext.getResources().getString(R.string.connected);
                } else if (mTObj.mConnectStatus == TouchObject.CONNECT_ING) {
                    pairInfo =mContext.getResources().getString(R.string.connecting);
                } else {
                    pairInfo =mContext.getResources().getString(R.string.not_connect);
                }
            } else {
                pairInfo = "未连接";
            }

        } else {

        int image_src = getBlueTScaleImageSrc(bdn.getRSSI());
        viewHolder.mImageBlutScale.setImageResource(image_src);
        viewHolder.mDeviceNameTV.setTextColor(mTextDefaultColor);

        // Only bonded devices can reach the connected or connecting branches; an unbonded row
        // keeps the default colour from above.
        if (bdn.getBondState() == BluetoothDevice.BOND_BONDED) {
            if (mTObj.mConnectDevice != null && mTObj.mConnectDevice.equals(bdn.getAddress())) {
                if (mTObj.mConnectStatus == TouchObject.CONNECT_OK) {
                    viewHolder.mDeviceNameTV.setTextColor(Color.parseColor("#458B00"));
                    pairInfo = "已连接";
                    if (mType == 1) {
                        if (viewHolder.connectStatus == null) {
                            viewHolder.connectStatus = (TextView) view.findViewById(R.id.connect_status);
                        }
                        viewHolder.connectStatus.setVisibility(View.VISIBLE);
                        viewHolder.connectStatus.setText("已连接");
                    }
                } else if (mTObj.mConnectStatus == TouchObject.CONNECT_ING) {
                    pairInfo = "正在连接";
                } else {
                    pairInfo = "已配对";
                }
            } else {
                pairInfo = "已配对";
            }
        } else {
            pairInfo = "未配对";
        }
        }

        return view;
    }

}
