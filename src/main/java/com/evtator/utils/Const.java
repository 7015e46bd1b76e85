/*
 * Holds the shared connect timeout, 15*1000+1000 = 16000.
 */
package com.evtator.utils;

public class Const {
	//连接超时
	public static final int CONNECT_TIME_OUT=15*1000+1000;
}
