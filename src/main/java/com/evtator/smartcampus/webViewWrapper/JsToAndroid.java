/*
 * A bridge object for addJavascriptInterface. Each instance holds one callback, and only the
 * matching callback method forwards; the other does nothing.
 */
package com.evtator.smartcampus.webViewWrapper;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 网页调用原生的接口：android_native.callback(msg, currentLevel)，
 * android_pay.callback(funcName, funcData, obj)。网页在自己的线程上调用，回调交给主线程
 */
public class JsToAndroid {

    public interface ControllCallBack {
        void callback(String msg, String currentLevel);
    }

    public interface ControllCallBack2 {
        void callback(String funcName, String funcData, String obj);
    }

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ControllCallBack mCallBack;
    private ControllCallBack2 mCallBack2;

    public JsToAndroid(ControllCallBack callBack) {
        mCallBack = callBack;
    }

    public JsToAndroid(ControllCallBack2 callBack) {
        mCallBack2 = callBack;
    }

    /**
     * The arguments are final so the posted Runnable can carry them to the main thread; the call
     * returns before the callback runs.
     */
    @JavascriptInterface
    public void callback(final String msg, final String currentLevel) {
        if (mCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.callback(msg, currentLevel);
                }
            });
        }
    }

    @JavascriptInterface
    public void callback(final String funcName, final String funcData, final String obj) {
        // Null when the instance was built with the two-argument callback, and then page calls
        // here are dropped.
        if (mCallBack2 != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack2.callback(funcName, funcData, obj);
                }
            });
        }
    }
}
