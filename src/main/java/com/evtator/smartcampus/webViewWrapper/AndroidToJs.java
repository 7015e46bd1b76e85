/*
 * Builds a javascript: call from a function name and up to two string arguments, escapes the
 * arguments for a double-quoted literal, and runs the call in the WebView.
 */
package com.evtator.smartcampus.webViewWrapper;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * 原生调用网页的js方法
 */
public class AndroidToJs {

    public interface JsCallBack {
        void callBack(String msg);
    }

    /**
     * 拼成js方法的参数串：放在"..."中即为逐个带引号的参数，如 a","b","c 得到 f("a","b","c")
     */
    public static String buildString(String... values) {
        // Adds no outer quotes; sendToJs wraps the joined text in them.
        return TextUtils.join("\",\"", values);
    }

    /**
     * Escapes what would end a double-quoted JS string or its line, including the line separators
     * U+2028 and U+2029.
     */
    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 调用网页的js方法funcName，给出funcData（及obj）时作为参数
     */
    public static void sendToJs(WebView webView, String funcName, String funcData, String obj, final JsCallBack callBack) {
        // When funcData is null the call has no arguments and obj is ignored. With data x and obj
        // y the call is f("x","y"), and with data x alone it is f("x").
        String args = funcData == null ? "" : "\"" + (obj == null ? escapeJs(funcData) : buildString(escapeJs(funcData), escapeJs(obj))) + "\"";
        webView.evaluateJavascript("javascript:" + funcName + "(" + args + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callBack != null) {
                    callBack.callBack(value);
                }
            }
        });
    }
}
