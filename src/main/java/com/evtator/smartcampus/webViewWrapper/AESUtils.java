/*
 * Passes the text to the smartband encrypt and rethrows any failure as an IllegalStateException
 * that carries the cause.
 */
package com.evtator.smartcampus.webViewWrapper;

/**
 * 网页参数的加密，与手环网页的相同；消息页面不带try调用它，所以不抛受检异常
 */
public class AESUtils {

    public static String encrypt(String text) {
        try {
            return com.evtator.smartband.webViewWrapper.AESUtils.encrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
