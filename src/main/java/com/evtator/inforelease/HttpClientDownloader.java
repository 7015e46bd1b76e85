/*
 * A lazily created, process-wide singleton whose methods are all synchronized, so the cookie can
 * be set and read from different threads.
 */
package com.evtator.inforelease;

/**
 * 保存登录会话的Cookie：登录请求收到的Set-Cookie存在这里，之后的请求都带上它。
 */
public class HttpClientDownloader {
	private static HttpClientDownloader sInstance;
	private String mCookie;

	public static synchronized HttpClientDownloader getInstance() {
		if (sInstance == null) {
			sInstance = new HttpClientDownloader();
		}
		return sInstance;
	}

	public synchronized String getCookie() {
		return mCookie;
	}

	/**
	 * 取Set-Cookie的名=值部分（去掉Path等属性）；没有新Cookie时保留原来的会话。
	 */
	public synchronized void setCookie(String setCookie) {
		if (setCookie == null || setCookie.trim().isEmpty()) {
			return;
		}
		// From "a=1; Path=/" it keeps "a=1". With no semicolon, the whole trimmed header is
		// stored.
		int end = setCookie.indexOf(';');
		mCookie = (end < 0 ? setCookie : setCookie.substring(0, end)).trim();
	}
}
