/*
 * Returns the lowercase hex MD5 of a string's default-charset bytes. One MessageDigest is created
 * once and shared, so each digest call runs under the class lock.
 */
package com.evtator.utils;

import java.security.MessageDigest;

public class Md5Util {
	private static MessageDigest md5;
	static {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * 计算md5，返回小写十六进制字符串
	 */
	public static String getMd5(String source){
		byte[] b_r;
		synchronized (Md5Util.class) {
			b_r = md5.digest(source.getBytes());
		}
		StringBuilder sb=new StringBuilder(40);
		for (byte b : b_r) {
			int v = b & 0xFF;
			// Values below 16 get a leading zero so every byte gives two digits. For example, 10
			// becomes "0a", and the result is always 32 characters.
			if (v >> 4 == 0) {
				sb.append("0");
				sb.append(Integer.toHexString(v));
			} else {
				sb.append(Integer.toHexString(v));
			}
		}
		return sb.toString();
	}
	
	public static void main(String[] args) {
		System.out.println(getMd5("hello world"));
	}
}
