/*
 * Gates Bluetooth use behind runtime permissions that depend on the API level: from Android 12 it
 * needs scan, connect and fine location, and before that only fine location. A caller first calls
 * checkAndRequestPermissions. If that returns false, the system dialog is shown and the answer
 * arrives later in the activity's permission callback under BLUETOOTH_PERMISSION_REQUEST_CODE,
 * where checkPermissionResult reduces the grant array to one flag. On refusal,
 * isBluetoothPermissionPermanentlyDenied decides whether to send the user to openAppSettings,
 * whose return comes back under BLUETOOTH_SETTINGS_REQUEST_CODE.
 */
package com.evtator.remotecontrol;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙权限管理工具类
 */
public class BluetoothPermissionUtil {
    
    /**
     * Distinct request codes let the activity's callbacks tell this helper's permission dialog
     * apart from its settings screen.
     */
    public static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 1001;
    public static final int BLUETOOTH_SETTINGS_REQUEST_CODE = 1002;
    
    /**
     * 检查并请求蓝牙相关权限
     * @param activity Activity实例
     * @return true表示权限已授予，false表示需要请求权限
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        // Only permissions not yet granted are collected, so one dialog asks for just what is
        // missing.
        List<String> permissionsToRequest = new ArrayList<>();
        
        // Android 12+ 需要新的蓝牙权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) 
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) 
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            // Android 11及以下版本使用传统位置权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        
        // A false return means the dialog is pending, not that access was denied; the real outcome
        // arrives asynchronously.
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, 
                    permissionsToRequest.toArray(new String[0]), 
                    BLUETOOTH_PERMISSION_REQUEST_CODE);
            return false;
        }
        
        return true;
    }
    
    /**
     * 检查权限是否被永久拒绝
     * @param activity Activity实例
     * @param permission 权限名称
     * @return true表示权限被永久拒绝
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // Before Android 6 permissions are granted at install, so nothing counts as permanently
        // denied. From then on, a missing permission with no rationale to show counts as
        // permanently denied. The rationale flag is also false before the first request, so a
        // permission never asked for reports true as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }
    
    /**
     * 检查蓝牙权限是否被永久拒绝
     * @param activity Activity实例
     * @return true表示有蓝牙权限被永久拒绝
     */
    public static boolean isBluetoothPermissionPermanentlyDenied(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Any one of the three being blocked is enough to report true.
            return isPermissionPermanentlyDenied(activity, Manifest.permission.BLUETOOTH_SCAN) ||
                   isPermissionPermanentlyDenied(activity, Manifest.permission.BLUETOOTH_CONNECT) ||
                   isPermissionPermanentlyDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            return isPermissionPermanentlyDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    
    /**
     * 打开应用设置页面，引导用户手动授予权限
     * @param activity Activity实例
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI has the form package:<name>, so the details screen opens for this app.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, BLUETOOTH_SETTINGS_REQUEST_CODE);
    }
    
    /**
     * 权限请求结果处理
     * @param grantResults 授权结果数组
     * @return true表示所有权限都被授予
     */
    public static boolean checkPermissionResult(int[] grantResults) {
        // Stops at the first entry that is not granted; an empty array yields true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
