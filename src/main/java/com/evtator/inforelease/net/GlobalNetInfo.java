/*
 * Keeps process-wide network settings in a singleton that is created on first use.
 */
package com.evtator.inforelease.net;

/**
 * 全局的网络信息。
 */
public class GlobalNetInfo {
	private static GlobalNetInfo sInstance;
	/** 平台类型：为true时不开消息长连接。本应用没有设置它的地方，始终为false。 */
	private boolean mPlatformType;

	/**
	 * Synchronized on the class, so concurrent first calls still share one instance.
	 */
	public static synchronized GlobalNetInfo instance() {
		if (sInstance == null) {
			sInstance = new GlobalNetInfo();
		}
		return sInstance;
	}

	public boolean getPlatformType() {
		return mPlatformType;
	}
}
