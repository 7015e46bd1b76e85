/*
 * Public static strings, each holding its own name, that label web business types.
 */
package com.evtator.smartband.webViewWrapper;

public class WebBusinessType {
    /**
     * 离校申请
     */
    public static String LEAVE = "LEAVE";
    public static String CZY = "CZY";
    public static String DEVICE_REPAIR = "DEVICE_REPAIR";
}
