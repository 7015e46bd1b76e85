package com.evtator.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaiscUrlUtils {
	/**
	 * Host plus optional path used by the client and cmd builders. readServerAddress overwrites
	 * it, and makeH5Url uses only the part before its first slash.
	 */
	public static String server_address = "172.16.41.191/eMedia";
	/**
	 * Used only by makeUrlCourses, which puts no path prefix between this host and the endpoint.
	 */
	public static String server_address_courses ="203.0.113.10";
	/**
	 * makeH5Url compares the start of server_address with this to choose its test path.
	 */
	public static String testUrl = "testad.example/ad";

	public static String easyad_client_address = "/easyad/client";
	public static String http_header = "https://";
	/**
	 * When non-null, every builder adds this as the encoded app parameter. In a map it replaces
	 * any existing app entry; to a ParamList it is appended.
	 */
	public static String app;
	/**
	 * Filled by setVersionName. Until then it is empty, which makes getDevString leave the version
	 * out.
	 */
	public static String mVersionName = "";
	public static void readServerAddress(Context context) {
		String server;
		// getFromAssets returns null when the file can't be read, so a missing file leaves
		// server_address unchanged.
		String s = UtilHelper.getFromAssets(context, "serveraddress.txt");
		if (s != null) {
			String sTrim = s.trim();
			if (sTrim.length() > 0) {
				if (sTrim.startsWith("http://")) {// 如果是http协议，要去掉http协议
					sTrim = sTrim.substring(7);
				} else if (sTrim.startsWith("https://")) {// 如果是https协议，要去掉https协议
					sTrim = sTrim.substring(8);
				} else if (sTrim.startsWith("/")) {// 如果是/开头，要去掉/
					sTrim = sTrim.substring(1);
				}
				if (sTrim.endsWith("/")) {// 如果是/结尾，要去掉/
					server = sTrim.substring(0, sTrim.length() - 1);
				} else {
					server = sTrim;
				}
				// A blank or whitespace-only file never reaches this line, so the previous address
				// stays.
				server_address = server;
			}
		}
		Log.d("UrlUtils", "after readServerAddress server_address:"
				+ server_address);
	}

	/**
	 * V is appended right after the host, so it should start with '/'. The query building matches
	 * makeUrl(String, Map).
	 */
	public static String makeUrlCourses(String V, Map<String, String> map) {
		StringBuilder url = new StringBuilder();
		url.append(http_header);
		url.append(server_address_courses);
		url.append(V);
		// This puts app into the caller's map, so the map is changed by the call.
		if (map != null && app != null) {
			addParam(map, "app", app);
		}
		// Values are appended as stored, with no further encoding, so they are expected to come
		// through addParam. Entries whose value is null are skipped.
		if (map != null && map.size() > 0) {
			url.append("?");
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {// 遍历map中的键
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getValue() != null) {
					url.append(entry.getKey());
					Log.v("test", "entry.getValue():" + entry.getValue());
					url.append("=");
					url.append(entry.getValue());
					// The separator is added only when another entry follows. Order follows the
					// map's own iteration, which for a HashMap is not insertion order.
					if (iterator.hasNext())
						url.append("&");
				}
			}
		}

		return url.toString();
	}

	/**
	 * Keeps the list's insertion order and allows repeated keys, unlike the map overloads. The map
	 * argument is never read.
	 */
	public static String makeUrl(String V, Map<String, String> map,
			ParamList list) {
		StringBuilder url = new StringBuilder();
		url.append(http_header);
		url.append(server_address);
		url.append(easyad_client_address);
		url.append(V);

		if (list != null && app != null) {
			addParam(list, "app", app);
		}
		if (list != null && list.size() > 0) {
			url.append("?");
			Iterator<BasicNameValuePair> iterator = list.iterator();
			while (iterator.hasNext()) {
				NameValuePair entry = iterator.next();
				if (entry.getValue() != null) {
					url.append(entry.getName());// 取key
					url.append("=");
					url.append(entry.getValue());
					if (iterator.hasNext())
						url.append("&");
				}
			}
		}

		return url.toString();
	}

	/**
	 * Passes each key and value through URLEncoder as it is appended, so raw values can go into
	 * the list with ParamList.put.
	 */
	public static String makeEncodeUrl(String V, ParamList list) {
		StringBuilder url = new StringBuilder();
		url.append(http_header);
		url.append(server_address);
		url.append(easyad_client_address);
		url.append(V);

		if (list != null && app != null) {
			addParam(list, "app", app);
		}
		if (list != null && list.size() > 0) {
			url.append("?");
			Iterator<BasicNameValuePair> iterator = list.iterator();
			while (iterator.hasNext()) {
				NameValuePair entry = iterator.next();
				if (entry.getValue() != null) {
					try {
						url.append(URLEncoder.encode(entry.getName(), "utf-8"));// 取key
						url.append("=");
						url.append(URLEncoder.encode(entry.getValue(), "utf-8"));
						if (iterator.hasNext())
							url.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return url.toString();
	}

	/**
	 * 拼接h5网页地址
	 */
	public static String makeH5Url(String V, Map<String, String> map) {
		StringBuilder url = new StringBuilder();
		// split("/")[0] keeps only the part before the first slash, so "h/p" gives "h". The test
		// prefix then chooses between the /test111 and /app/h5 paths, and no /easyad/client prefix
		// is added.
		if (server_address.startsWith(testUrl)) {
			url.append(http_header);
			url.append(server_address.split("/")[0]);
			url.append("/test111");
			url.append(V);
		} else {
			url.append(http_header);
			url.append(server_address.split("/")[0]);
			url.append("/app/h5");
			url.append(V);
		}

		if (map != null && app != null) {
			addParam(map, "app", app);
		}
		if (map != null && map.size() > 0) {
			url.append("?");
			Iterator<Map.Entry<String, String>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {// 遍历map中的键
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getValue() != null) {
					url.append(entry.getKey());
					url.append("=");
					url.append(entry.getValue());
					if (iterator.hasNext())
						url.append("&");
				}
			}
		}

		return url.toString();
	}

	public static String makeUrl(String V, Map<String, String> map) {
		StringBuilder url = new StringBuilder();
		url.append(http_header);
		url.append(server_address);
		url.append(easyad_client_address);
		url.append(V);

		if (map != null && app != null) {
			addParam(map, "app", app);
		}
		if (map != null && map.size() > 0) {
			url.append("?");
			Iterator<Map.Entry<String, String>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {// 遍历map中的键
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getValue() != null) {
					url.append(entry.getKey());
					url.append("=");
					url.append(entry.getValue());
					if (iterator.hasNext())
						url.append("&");
				}
			}
		}

		return url.toString();
	}

	/**
	 * Encodes keys and values at append time, like the ParamList variant. If encoding fails, that
	 * pair and its separator are skipped.
	 */
	public static String makeEncodeUrl(String V, Map<String, String> map) {
		StringBuilder url = new StringBuilder();
		url.append(http_header);
		url.append(server_address);
		url.append(easyad_client_address);
		url.append(V);

		if (map != null && app != null) {
			addParam(map, "app", app);
		}
		if (map != null && map.size() > 0) {
			url.append("?");
			Iterator<Map.Entry<String, String>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {// 遍历map中的键
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getValue() != null) {
					try {
						url.append(URLEncoder.encode(entry.getKey(), "utf-8"));
						url.append("=");
						url.append(URLEncoder.encode(entry.getValue(), "utf-8"));
					if (iterator.hasNext())
						url.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return url.toString();
	}

	/**
	 * Same as makeEncodeUrl(String, Map) but under the /easyad/cmd/client prefix.
	 */
	public static String makeEncodeCmdUrl(String V, Map<String, String> map) {
		StringBuilder url = new StringBuilder();
		url.append(http_header);
		url.append(server_address);
		url.append("/easyad/cmd/client");
		url.append(V);

		if (map != null && app != null) {
			addParam(map, "app", app);
		}
		if (map != null && map.size() > 0) {
			url.append("?");
			Iterator<Map.Entry<String, String>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {// 遍历map中的键
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getValue() != null) {
					try {
						url.append(URLEncoder.encode(entry.getKey(), "utf-8"));
						url.append("=");
						url.append(URLEncoder.encode(entry.getValue(), "utf-8"));
					if (iterator.hasNext())
						url.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return url.toString();
	}

	/**
	 * Unencoded counterpart of makeEncodeCmdUrl. The SMS-code and password-reset helpers use it,
	 * and their values come from addParam.
	 */
	public static String makeCmdUrl(String S, Map<String, String> map) {
		StringBuilder url = new StringBuilder();
		url.append(http_header);
		url.append(server_address);
		url.append("/easyad/cmd/client");
		url.append(S);

		if (map != null && app != null) {
			addParam(map, "app", app);
		}
		if (map != null && map.size() > 0) {
			url.append("?");
			Iterator<Map.Entry<String, String>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {// 遍历map中的键
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getValue() != null) {
					url.append(entry.getKey());
					url.append("=");
					url.append(entry.getValue());
					if (iterator.hasNext())
						url.append("&");
				}
			}
		}

		return url.toString();
	}

	/**
	 * Joins the model, the version name (only when set), the SDK and the brand with ';'. For
	 * example, model "X 1", version "2.0", SDK "28" and brand "b" give "X+1;2.0;28;b".
	 */
	public static String getDevString() {
		String em = Build.MODEL;
		em = URLEncoder.encode(em);
		String dev = em;
		if (mVersionName != null && !mVersionName.isEmpty()) {
			dev = em + ";" + mVersionName;
		}
		dev = dev + ";" + Build.VERSION.SDK + ";" + Build.BRAND;
		Log.d("BasicUrlUtil", "dev:" + dev);
		return dev;
	}

	/**
	 * Reads versionName from this app's own package info. If the lookup fails, mVersionName keeps
	 * its previous value.
	 */
	public static void setVersionName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			mVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getAppVersionUrl() {
		// Passes an empty map rather than null, so the app parameter is still added when set. When
		// app is null, no '?' is appended.
		return makeUrl("/appversion.htm", new HashMap<String, String>());
	}

	/**
	 * The three numbers are put directly because digits need no encoding. Each string filter is
	 * added only when non-null, and terminalState is sent under the key txtTerminalState.
	 */
	public static String getTerminalListUrl(int pagelist, int pageIndex,
			int pageSize, String groups, String terminalID,
			String installPlace, String terminalState, String btmac,
			String flagId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pagelist", Integer.toString(pagelist));
		map.put("page", Integer.toString(pageIndex));
		map.put("pageSize", Integer.toString(pageSize));
		if (groups != null) {
			addParam(map, "groups", groups);
		}
		if (terminalID != null) {
			addParam(map, "terminalID", terminalID);
		}
		if (installPlace != null) {
			addParam(map, "installPlace", installPlace);
		}
		if (terminalState != null) {
			addParam(map, "txtTerminalState", terminalState);
		}
		if (btmac != null) {
			addParam(map, "btmac", btmac);
		}
		if (flagId != null) {
			addParam(map, "flagId", flagId);
		}
		return makeUrl("/terminal/list.htm", map);
	}

	// 按终端型号筛选的终端列表，S1810按型号类别查询
	public static String getTerminalListUrlTerMode(int pagelist, int pageIndex,
			int pageSize, String groups, String terminalID,
			String installPlace, String terminalState, String btmac,
			String flagId, String terModeName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pagelist", Integer.toString(pagelist));
		map.put("page", Integer.toString(pageIndex));
		map.put("pageSize", Integer.toString(pageSize));
		if (groups != null) {
			addParam(map, "groups", groups);
		}
		if (terminalID != null) {
			addParam(map, "terminalID", terminalID);
		}
		if (installPlace != null) {
			addParam(map, "installPlace", installPlace);
		}
		if (terminalState != null) {
			addParam(map, "txtTerminalState", terminalState);
		}
		if (btmac != null) {
			addParam(map, "btmac", btmac);
		}
		if (flagId != null) {
			addParam(map, "flagId", flagId);
		}
		// terModeName must not be null because equals is called on it. "S1810" is sent as
		// terModeCategory=2 instead of a terModeName filter.
		if (terModeName.equals("S1810")) {
			addParam(map, "terModeCategory", "2");
		} else {
			addParam(map, "terModeName", terModeName);
		}
		return makeUrl("/terminal/list.htm", map);
	}

	/**
	 * 登录成功后，获得会话状态地址
	 */
	public static String getSessionUrl() {
		// A null map means no query string at all, so the app parameter is not added either.
		return makeUrl("/session.htm", null);
	}

	public static String getVertifyUrl(String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		addParam(map, "phone", phone);
		// r is three random lowercase letters or digits, and v is the lowercase hex MD5 of the
		// phone, a fixed string and r. Each request therefore carries a fresh r with a matching v.
		String r = UtilHelper.getRandomString(3);
		addParam(map, "r", r);
		String verify = Md5Util.getMd5(phone + "<SMS_SIGN_SALT>" + r);
		addParam(map, "v", verify);
		return makeCmdUrl("/smscode.htm", map);
	}

	/**
	 * dev comes from getDevString and is passed through addParam as a whole, so its ';' separators
	 * are encoded too.
	 */
	public static String getAuthUrl(String userex, int excludeExUserInfo,
			int loginMode) {
		Map<String, String> map = new HashMap<String, String>();
		addParam(map, "loginMode", String.valueOf(loginMode));
		String dev = getDevString();
		addParam(map, "dev", dev);
		addParam(map, "userex", userex);
		addParam(map, "exclude_exUserInfo", String.valueOf(excludeExUserInfo));
		return makeUrl("/authen.htm", map);
	}

	public static String getUserBirthdayUrl(int sid, String birthday) {
		Map<String, String> map = new HashMap<String, String>();
		// sid is numeric, so it bypasses addParam; birthday is encoded.
		map.put("sid", Integer.toString(sid));
		addParam(map, "birthday", birthday);
		return makeUrl("/staff/updateinfo.htm", map);
	}

	/**
	 * All four fields go through addParam, so null arguments are simply left out of the query.
	 */
	public static String getResetPwdUrl(String userName, String phone,
			String pwd, String code) {
		HashMap<String, String> map = new HashMap<String, String>();
		addParam(map, "userName", userName);
		addParam(map, "phone", phone);
		addParam(map, "pwd", pwd);
		addParam(map, "verifyCode", code);
		return makeCmdUrl("/resetpwd.htm", map);
	}

	public static String getChangeKeyUrl(int userId, String userName,
			String oldPassword, String pwd, String notNeedOldPwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Integer.toString(userId));
		addParam(map, "userName", userName);
		addParam(map, "oldPwd", oldPassword);
		addParam(map, "newPwd", pwd);
		addParam(map, "newPwdConfirm", notNeedOldPwd);
		return makeUrl("/changekey.htm", map);
	}

	public static String getExUserInfoUrl(String rcuId, String exByteArrayStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		addParam(map, "userId", rcuId);
		addParam(map, "phone", exByteArrayStr);
		return makeUrl("/exuserinfo.htm", map);
	}

	public static String getLogoutUrl() {
		Map<String, String> map = new HashMap<String, String>();
		// Uses an empty map rather than null, so the app parameter is still sent when set.
		return makeUrl("/logout.htm", map);
	}

	/**
	 * Same as the shorter overload, but also sends byteArrayStr as the encoded portrait parameter.
	 */
	public static String getUserSaveUrl(int userId, String name,
			String nickName, String email, String phone, String address,
			String groupIds, String byteArrayStr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Integer.toString(userId));
		addParam(map, "userName", name);
		addParam(map, "realName", nickName);
		addParam(map, "email", email);
		addParam(map, "phoneNum", phone);
		addParam(map, "address", address);
		addParam(map, "groupIds", groupIds);
		addParam(map, "portrait", byteArrayStr);
		return makeUrl("/usersave.htm", map);
	}

	public static String getUserSaveUrl(int userId, String name,
			String nickName, String email, String phone, String address,
			String groupIds) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Integer.toString(userId));
		addParam(map, "userName", name);
		addParam(map, "realName", nickName);
		addParam(map, "email", email);
		addParam(map, "phoneNum", phone);
		addParam(map, "address", address);
		addParam(map, "groupIds", groupIds);
		return makeUrl("/usersave.htm", map);
	}

	/**
	 * Stores v URL-encoded as UTF-8 under k, so "a b&c" becomes "a+b%26c". A null v adds nothing,
	 * and an existing key is overwritten.
	 */
	public static void addParam(Map<String, String> map, String k, String v) {
		if (v != null) {
			String t = null;
			try {
				t = URLEncoder.encode(v, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If encoding failed, t is still null here, and the builders skip entries with null
			// values.
			map.put(k, t);
		}
	}

	/**
	 * Appends instead of replacing, so two calls with the same key give two pairs in the query.
	 */
	public static void addParam(ParamList list, String k, String v) {
		if (v != null) {
			String t = null;
			try {
				t = URLEncoder.encode(v, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			list.add(new BasicNameValuePair(k, t));
		}
	}

	/**
	 * An ordered name-value list that, unlike a map, can hold the same key more than once. put
	 * stores the value as given, without encoding.
	 */
	@SuppressWarnings("serial")
	public static class ParamList extends ArrayList<BasicNameValuePair> {
		public void put(String key, String value) {
			add(new BasicNameValuePair(key, value));
		}
	}

	/**
	 * 学生证更新apk
	 */
	public static String getStudenCardUpdateUrl() {
		// The query is written into V itself because the map is null. The builder's query step is
		// never reached, so no app parameter is added.
		return makeUrl("/appversion.htm?app=studentcard", null);
	}
}
