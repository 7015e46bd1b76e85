/*
 * Holds WeChat account identifiers and the customer service link as public static strings that any
 * class can read or reassign.
 */
package com.evtator.smartcampus.utils;

public class GlobalWXData {
    //公众号
    public static String WX_ID_PHOTO_ID="YOUR_WX_ID_PHOTO_ID";
    //小程序
    public static String WX_SMARTPHONE_APPLET_ID="YOUR_WX_SMARTPHONE_APPLET_ID";
    //客服链接
    public static String WX_CUSTOMER_SERVICE_URL = "https://work.weixin.qq.com/kfid/YOUR_KFID";
    //企业ID
    public static String WX_CORP_ID = "YOUR_WX_CORP_ID";
    //公众号appid
    public static String WX_APP_ID = "YOUR_WX_APP_ID";

}
