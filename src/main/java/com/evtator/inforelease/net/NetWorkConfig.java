/*
 * Holds the network mode flag and the rule for upload timeouts.
 */
package com.evtator.inforelease.net;

import java.io.File;
import java.util.Map;

/**
 * 网络设置。
 */
public class NetWorkConfig {
	/** 开发模式（测试服务器证书不受信任时用）；发布的应用为false。 */
	public static final boolean isDevMode = false;

	/** 上传的超时：15秒，每100KB再加1秒。 */
	public static long getTimeOut(Map<String, File> files) {
		// A null map or null entries add nothing; for example, files of 500000 and 1500000 bytes
		// give 15000 + 2000000 / 100 = 35000.
		long size = 0;
		if (files != null) {
			for (File file : files.values()) {
				if (file != null) {
					size += file.length();
				}
			}
		}
		return 15000 + size / 100;
	}
}
