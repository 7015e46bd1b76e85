/*
 * Reads the device brand, model name and Android release string straight from android.os.Build.
 */
package com.evtator.smartcampus.utils;

import android.os.Build;

/**
 * 手机的品牌、型号和系统版本
 */
public class SystemDeviceUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
