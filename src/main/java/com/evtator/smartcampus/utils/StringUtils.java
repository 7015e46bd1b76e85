/*
 * Splits a string into one-character strings, one per char; an empty string gives an empty array.
 */
package com.evtator.smartcampus.utils;

public class StringUtils {

	/**
	 * 拆成一个个字符，如"3270"为{"3","2","7","0"}
	 */
	public static String[] toStringArray(String str) {
		String[] array = new String[str.length()];
		for (int i = 0; i < str.length(); i++) {
			array[i] = String.valueOf(str.charAt(i));
		}
		return array;
	}
}
