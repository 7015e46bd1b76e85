/*
 * Reuses the inherited Bluetooth device list screen as the first step of terminal network setup.
 * On creation it hides the scan button, records the app type and terminal type in the
 * RegisterTools singleton, and sets the device adapter's filter. Tapping a device stores its
 * Bluetooth address and the network type in that singleton. It then opens ApListActivity with
 * network_mode 0 and closes this screen.
 */
package com.evtator.smartcampus.networkconfig;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.remotecontrol.BluetoothSettingsActivity;
import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;

/**
 * 终端网络设置中的蓝牙设备列表界面
 *
 */
public class BlueToothListActivity extends BluetoothSettingsActivity{
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLocationService();
        /* 隐藏蓝牙模块的扫描按钮 */
        mScanBtn.setVisibility(View.INVISIBLE);
        
        RegisterTools registerTools = RegisterTools.getInstance();
        registerTools.setInstallAppType(1);
        registerTools.setTerminalType("S1701");
        
        // mAdapterManager must already exist after super.onCreate, since this line dereferences
        // it; the filter decides which devices the inherited list shows.
        mAdapterManager.filterType = AdapterManager.FILTER_TYPE_1701_1801;
    }
    
    private void checkLocationService() {
        PermissionUtils permissionUtils = new PermissionUtils(this);
        permissionUtils.checkToOpenLocationService("检测到您的位置信息权限未开启，会影响此模块某些功能的使用，请开启位置信息权限。");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int deviceIndex,
            long id) {
        mTouchObject.clickDeviceItemId = deviceIndex;
        // The adapter item at the tapped index is cast to BluetoothDeviceNew, so the list must
        // hold only that type or the cast throws ClassCastException.
        mTouchObject.bluetoothDevice = (BluetoothDeviceNew)mAdapterManager.getDeviceListAdapter().getItem(deviceIndex);
        Log.i(TAG, mTouchObject.bluetoothDevice.getName() + mTouchObject.bluetoothDevice + " position=" + deviceIndex);
        BluetoothDevice mDevice = mTouchObject.bluetoothDevice.mDevice;
        
        /* 记录用户选中的蓝牙配对设备的蓝牙地址 */
        RegisterTools.getInstance().setTerminalBtMac(mDevice.getAddress());
        
        // The network type is read from a string resource, so the stored value follows the current
        // locale.
        RegisterTools.getInstance().setTerminalnetWorkType(getResources().getString(R.string.network_setting_1));
        
        Intent intent = new Intent(this, com.evtator.smartcampus.networkconfig.ApListActivity.class);
        intent.putExtra("network_mode", 0);
        startActivity(intent);
        overridePendingTransition(com.evtator.smartband.R.animator.slide_in_right,
                com.evtator.smartband.R.animator.slide_out_left);
        // Finishing after startActivity removes this list from the back stack, so pressing back in
        // ApListActivity does not return here.
        finish();
    }

}
