package com.evtator.smartcampus.webViewWrapper;

import android.webkit.JavascriptInterface;

/**
 * 网页调用原生的接口：android_native.callback(msg, currentLevel)，
 * android_pay.callback(funcName, funcData, obj)
 */
public class JsToAndroid {

    public interface ControllCallBack {
        void callback(String msg, String currentLevel);
    }

    public interface ControllCallBack2 {
        void callback(String funcName, String funcData, String obj);
    }

    private ControllCallBack mCallBack;
    private ControllCallBack2 mCallBack2;

    public JsToAndroid(ControllCallBack callBack) {
        mCallBack = callBack;
    }

    public JsToAndroid(ControllCallBack2 callBack) {
        mCallBack2 = callBack;
    }

    @JavascriptInterface
    public void callback(String msg, String currentLevel) {
        if (mCallBack != null) {
            mCallBack.callback(msg, currentLevel);
        }
    }

    @JavascriptInterface
    public void callback(String funcName, String funcData, String obj) {
        if (mCallBack2 != null) {
            mCallBack2.callback(funcName, funcData, obj);
        }
    }
}
