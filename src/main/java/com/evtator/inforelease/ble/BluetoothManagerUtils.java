/*
 * Checks and requests Bluetooth runtime permissions for one Activity. On Android 12 and later it
 * uses BLUETOOTH_SCAN and BLUETOOTH_CONNECT, and on earlier versions BLUETOOTH and
 * BLUETOOTH_ADMIN. safePerformBluetoothAction runs the Bluetooth work only after
 * hasBluetoothPermissions passes and shows a toast instead when a permission is missing. It also
 * turns a SecurityException, or any other exception from that work, into a toast plus a stack
 * trace. The Activity given to the constructor is used for every toast, check and request, and
 * request results come back through that Activity.
 */
package com.evtator.inforelease.ble;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

public class BluetoothManagerUtils {
    /**
     * Request code passed to requestPermissions, so the Activity's permission-result handler can
     * tell these results apart from other requests.
     */
    public static final int BLUETOOTH_PERMISSION_REQUEST = 101;
    
    private Activity mActivity;
    
    /**
     * Callback pair for a denied permission and for running the Bluetooth work; nothing in this
     * class invokes it.
     */
    public interface BluetoothOperationCallback {
        void onPermissionDenied();
        void onPerformBluetoothOperations();
    }
    
    
    public BluetoothManagerUtils(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * It never asks for permissions itself. A caller that gets the toast must call
     * requestBluetoothPermissions separately and try again after the grant.
     */
    public void safePerformBluetoothAction() {
        if (!hasBluetoothPermissions()) {
            Toast.makeText(mActivity, "请授予蓝牙权限以使用相关功能", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            performBluetoothOperations();
        } catch (SecurityException e) {
            Toast.makeText(mActivity, "缺少蓝牙权限，无法使用该功能", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(mActivity, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    
    /**
     * 具体的蓝牙操作，当前为空实现
     */
    private void performBluetoothOperations() {
    }
    
    /**
     * 检查是否具有必要的蓝牙权限
     */
    public boolean hasBluetoothPermissions() {
        // Both permissions of the pair must be granted; if only one of the two is granted, the
        // method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+
            return mActivity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                   mActivity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 12 以下
            return mActivity.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                   mActivity.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        }
    }
    
    /**
     * 请求蓝牙权限
     */
    public void requestBluetoothPermissions() {
        // Below Android 6 neither branch runs, so no request is made and no permission result
        // arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+
            mActivity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 
                BLUETOOTH_PERMISSION_REQUEST);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6-11
            mActivity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 
                BLUETOOTH_PERMISSION_REQUEST);
        }
    }
}
