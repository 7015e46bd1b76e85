/*
 * Holds scan rules built through the nested Builder; the getters only read them.
 */
package com.evtator.smartcampus.ble;

import java.util.UUID;

/**
 * 扫描规则：只扫描的服务UUID(null为不限)、扫描时长(毫秒，0为不停)
 */
public class BleScanRuleConfig {
	private UUID[] mServiceUuids;
	private boolean mAutoConnect;
	/**
	 * Default scan time of 10000 ms when the builder leaves it unset.
	 */
	private long mScanTimeOut = 10000;

	public UUID[] getServiceUuids() {
		return mServiceUuids;
	}

	public boolean isAutoConnect() {
		return mAutoConnect;
	}

	public long getScanTimeOut() {
		return mScanTimeOut;
	}

	public static class Builder {
		/**
		 * The builder changes this one instance, so build returns it and setters called afterwards
		 * still change it.
		 */
		private final BleScanRuleConfig mConfig = new BleScanRuleConfig();

		public Builder setServiceUuids(UUID[] uuids) {
			mConfig.mServiceUuids = uuids;
			return this;
		}

		public Builder setAutoConnect(boolean autoConnect) {
			mConfig.mAutoConnect = autoConnect;
			return this;
		}

		public Builder setScanTimeOut(long timeOut) {
			mConfig.mScanTimeOut = timeOut;
			return this;
		}

		public BleScanRuleConfig build() {
			return mConfig;
		}
	}
}
