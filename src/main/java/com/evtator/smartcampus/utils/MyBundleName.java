/*
 * Holds shared key names for Intent extras and Bundle arguments, so the screen that puts a value
 * and the screen that reads it agree on the same string.
 */
package com.evtator.smartcampus.utils;

/**
 * Intent与Bundle的键名
 */
public class MyBundleName {
	/**
	 * Each value spells its constant's own name, so a key seen while inspecting a Bundle maps
	 * straight back to its constant.
	 */
	public static final String STUDENT_BEAN = "STUDENT_BEAN";
	public static final String STUDENT_ID = "STUDENT_ID";
	public static final String STUDENT_NAME = "STUDENT_NAME";
	public static final String TYPE = "TYPE";
	public static final String GROUP_ID = "GROUP_ID";
	public static final String CLASS_ID = "CLASS_ID";
	public static final String CLASS_NAME = "CLASS_NAME";
	public static final String CLASS_IDS = "CLASS_IDS";
	public static final String CLASS_NAMES = "CLASS_NAMES";
	public static final String BEGIN_TIME = "BEGIN_TIME";
	public static final String END_TIME = "END_TIME";
	public static final String SELF_REMARK = "SELF_REMARK";
	public static final String PARENT_REMARK = "PARENT_REMARK";
	public static final String RELATIONSHIP = "RELATIONSHIP";
	public static final String PARENT_PHONE = "PARENT_PHONE";
	public static final String STUDENT_CARD_NAME = "STUDENT_CARD_NAME";
	public static final String INFO_IMAGEPATH_BUNDLE = "INFO_IMAGEPATH_BUNDLE";
	public static final String BADGE_INFO_LIST = "BADGE_INFO_LIST";
	public static final String SETING_ACCESS = "SETING_ACCESS";
	public static final String TIP_MSG = "TIP_MSG";
}
