/*
 * Offers an entry point that only logs a warning and changes nothing about how certificates are
 * checked.
 */
package com.evtator.inforelease.net;

import android.util.Log;

/**
 * 开发模式下放开证书检查的入口。本应用不带开发模式（NetWorkConfig.isDevMode为false），
 * 这里不改变任何证书检查：服务器证书始终由系统的信任库验证。
 */
public class FakeX509TrustManager {
	public static void allowAllSSL() {
		Log.w("FakeX509TrustManager", "dev mode is off: certificates are checked as usual");
	}
}
