/*
 * Shared constants; TimeUnit.SEC.millis gives the milliseconds in one second.
 */
package com.evtator.smartcampus.utils;

public class ConstUtils {

	/**
	 * 时间单位，值为该单位的毫秒数
	 */
	public enum TimeUnit {
		SEC(1000);

		public final long millis;

		TimeUnit(long millis) {
			this.millis = millis;
		}
	}
}
