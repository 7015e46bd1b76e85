package com.evtator.inforelease.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录参数userex：账号、密码和登录类型组成的json，AES(CBC/PKCS5)加密后Base64。
 */
public class AES {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "evtator.userex.k".getBytes(UTF_8);
	private static final byte[] IV = "evtator.userex.v".getBytes(UTF_8);

	public static String toJsonEncrypt_aes(String name, String pwd, int type) {
		try {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("pwd", pwd);
			json.put("type", type);
			return encrypt(json.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	private static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
