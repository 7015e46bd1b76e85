/*
 * Static helpers for reading a text file from assets, validating phone numbers, email addresses
 * and passwords, and generating random strings. The check* methods wrap the plain validators and
 * show a toast with a string resource when input is rejected, returning false.
 */
package com.evtator.utils;

import android.content.Context;

import com.handmark.pulltorefresh.library.R;
import com.evtator.widgets.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilHelper {
	public static boolean isInteger(String str) {  
	    // Allows an optional sign and then zero or more digits, so "" and "-" also match. Callers
	    // check the length separately.
	    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");  
	    return pattern.matcher(str).matches();
	} 
	//读取指定文件内容到字符串中
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStream inputStream = context.getResources().getAssets()
					.open(fileName);
			if (inputStream == null) {
				return null;
			}
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			// Lines are joined with no separator, so line breaks are lost. Any failure, including
			// a missing file, returns null.
			while ((line = bufReader.readLine()) != null) {
				Result += line;
			}
			return Result;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isPhone(String textId) {
		if (textId == null || textId.trim().length() == 0) {
			return false;
		}
		textId = textId.trim();
		// After an optional +86 prefix is removed, 11 digits starting with 1 or 0 pass. For
		// example, "+86" followed by a 1 and ten zeros leaves 11 digits starting with 1 and is
		// accepted.
		if (textId.startsWith("+86")) {
			textId = textId.substring(3);
		}
		if (!UtilHelper.isInteger(textId))
			return false;
		if (textId.length() != 11)
			return false;
		if (!(textId.startsWith("1") || textId.startsWith("0")))
			return false;
		return true;
	}
	
	public static boolean checkPhoneNumValid(String phoneNum,Context mContext){
		if (phoneNum == null || phoneNum.trim().length() == 0) {

			Toast.makeText(mContext, R.string.phonenum_is_not_empty, 3000).show();
			return false;
		}
		// Uses the stricter isPhoneNum, which accepts only numbers starting with 1.
		if (!UtilHelper.isPhoneNum(phoneNum)) {

			Toast.makeText(mContext, R.string.phone_number_format_data, 3000).show();
			return false;
		}
		return true;
	
	}
	
	/**
	 * Same steps as isPhone, but only a leading 1 is allowed.
	 */
	public static boolean isPhoneNum(String phoneNum){
		if (phoneNum == null || phoneNum.trim().length() == 0) {
			return false;
		}
		phoneNum = phoneNum.trim();
		if (phoneNum.startsWith("+86")) {
			phoneNum = phoneNum.substring(3);
		}
		if (!UtilHelper.isInteger(phoneNum))
			return false;
		if (phoneNum.length() != 11)
			return false;
		if (!phoneNum.startsWith("1"))
			return false;
		return true;
	}
	/**
	 * Each character is drawn independently from 36 lowercase letters and digits; a length of 0
	 * gives "".
	 */
	public static String getRandomString(int length){
	      String str="abcdefghijklmnopqrstuvwxyz0123456789";
	      Random random=new Random();
	      StringBuffer sb=new StringBuffer();
	      for(int i=0;i<length;i++){
	          int number=random.nextInt(str.length());
	          sb.append(str.charAt(number));
	      }
	      return sb.toString();
	}
	/**
	 * 判断Email地址是否合法
	 */
	public static boolean isEmail(String email) {
		if (null == email || "".equals(email))
			return false;
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");// 复杂匹配
		Matcher m = p.matcher(email);
		return m.matches();
	}
	/**
	 * 判断手机号码的合法性
	 */
	public static boolean checkPhoneValid(String phoneNum, Context context) {
		if (phoneNum == null || phoneNum.trim().length() == 0) {
			Toast.makeText(context, R.string.phonenum_is_not_empty, 3000).show();
			return false;
		}
		// Uses isPhone, so numbers starting with 0 pass here but fail in checkPhoneNumValid.
		if (!UtilHelper.isPhone(phoneNum)) {
			Toast.makeText(context, R.string.phone_number_format_data, 3000).show();
			return false;
		}
		return true;
	}
	/**
	 * pwd must not be null. "111111" is rejected first, then any length outside 4 to 30.
	 */
	public static boolean checkPwdValid(Context pContext, String pwd) {
		// 不能太简单，检查
		if (pwd.equals("111111")) {
			Toast.makeText(pContext, R.string.pwd_is_easy, 1500)
					.show();
			return false;
		}
		int length = pwd.length();
		if (length > 30 || length < 4) {
			Toast.makeText(pContext, R.string.pwd_length_tip,
					1500).show();
			return false;
		}

		return true;
	}

}
