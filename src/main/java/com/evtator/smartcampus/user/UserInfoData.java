/*
 * Wraps the "user_info" preference file. Each getter reads one key with a fixed default, and each
 * setter writes one key with apply. The data kept is the teacher's and the parent's sign-in
 * values, rank numbers, and flags that mark a hint as already shown. The auto_check flag is set on
 * entering a main screen and cleared when the role changes; LoginActivity reads it to decide on
 * auto sign-in.
 */
package com.evtator.smartcampus.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本机的用户信息：登录用的手机号与密码(教师、家长)和一些只提示一次的标记
 */
public class UserInfoData {

	private static final String FILE_NAME = "user_info";
	private static final String TEACHER_NAME = "teacher_name";
	private static final String TEACHER_PWD = "teacher_pwd";
	private static final String PARENT_PHONE = "parent_phone";
	private static final String PARENT_VERIFY_NUM = "parent_verify_num";
	private static final String GRADES_RANK = "grades_rank";
	private static final String BADGE_RANK = "badge_rank";
	private static final String AWARD_MEDAL_HELP = "award_medal_help";
	private static final String NOTIFICATION_PERMISSION = "notification_permission";
	private static final String PHONE_TRIAL = "phone_trial";
	private static final String AUTO_CHECK = "auto_check";
	private static final String PARENT_PORTRAIT = "parent_portrait";

	private final SharedPreferences mPreferences;

	public UserInfoData(Context context) {
		// The application context is used so that holding this object does not keep an activity
		// alive.
		mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Like the other string getters except getPhoneTrial, this returns "" when nothing has been
	 * saved.
	 */
	public String getTeacherName() {
		return mPreferences.getString(TEACHER_NAME, "");
	}

	public void setTeacherName(String name) {
		mPreferences.edit().putString(TEACHER_NAME, name).apply();
	}

	public String getTeacherPwd() {
		return mPreferences.getString(TEACHER_PWD, "");
	}

	public void setTeacherPwd(String pwd) {
		mPreferences.edit().putString(TEACHER_PWD, pwd).apply();
	}

	public String getParentPhone() {
		return mPreferences.getString(PARENT_PHONE, "");
	}

	public void setParentPhone(String phone) {
		mPreferences.edit().putString(PARENT_PHONE, phone).apply();
	}

	public String getParentVerifyNum() {
		return mPreferences.getString(PARENT_VERIFY_NUM, "");
	}

	public void setParentVerifyNum(String verifyNum) {
		mPreferences.edit().putString(PARENT_VERIFY_NUM, verifyNum).apply();
	}

	/**
	 * Both rank values default to 0 when never saved.
	 */
	public int getGradesRank() {
		return mPreferences.getInt(GRADES_RANK, 0);
	}

	public void setGradesRank(int gradesRank) {
		mPreferences.edit().putInt(GRADES_RANK, gradesRank).apply();
	}

	public int getBadgeRank() {
		return mPreferences.getInt(BADGE_RANK, 0);
	}

	public void setBadgeRank(int badgeRank) {
		mPreferences.edit().putInt(BADGE_RANK, badgeRank).apply();
	}

	/** 0: 颁章帮助还没有看过 */
	public int getAwardMedalHelp() {
		return mPreferences.getInt(AWARD_MEDAL_HELP, 0);
	}

	/**
	 * Always writes 1; nothing here resets it back to 0.
	 */
	public void setAwardMedalHelp() {
		mPreferences.edit().putInt(AWARD_MEDAL_HELP, 1).apply();
	}

	/** true: 通知权限的提醒已经给过 */
	public boolean getNotificationPermission() {
		return mPreferences.getBoolean(NOTIFICATION_PERMISSION, false);
	}

	public void setNotificationPermission(boolean turnOff) {
		mPreferences.edit().putBoolean(NOTIFICATION_PERMISSION, turnOff).apply();
	}

	/** 已经提示过免费电话体验的学生sid，逗号分隔 */
	public String getPhoneTrial() {
		// Unlike the other string getters, this defaults to null when nothing has been saved.
		return mPreferences.getString(PHONE_TRIAL, null);
	}

	public void setPhoneTrial(String sid) {
		String old = getPhoneTrial();
		// Appends to the list: with null or "" stored, "12" gives "12"; then "34" gives "12,34".
		// The same sid added twice is stored twice.
		mPreferences.edit().putString(PHONE_TRIAL, old == null || old.isEmpty() ? sid : old + "," + sid).apply();
	}

	/** true: 登录界面用保存的账号密码自动登录(退出登录时关掉) */
	public boolean getAutoCheck() {
		return mPreferences.getBoolean(AUTO_CHECK, false);
	}

	public void setAutoCheck(boolean autoCheck) {
		mPreferences.edit().putBoolean(AUTO_CHECK, autoCheck).apply();
	}

	/** 家长头像所属的学生(sid) */
	public void setParentPortrait(String sid) {
		// Only a setter exists here; the value is read elsewhere by the key parent_portrait.
		mPreferences.edit().putString(PARENT_PORTRAIT, sid).apply();
	}
}
