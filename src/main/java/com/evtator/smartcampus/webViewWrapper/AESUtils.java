package com.evtator.smartcampus.webViewWrapper;

/**
 * 网页参数的加密，与手环网页的相同
 */
public class AESUtils {

    public static String encrypt(String text) throws Exception {
        return com.evtator.smartband.webViewWrapper.AESUtils.encrypt(text);
    }
}
