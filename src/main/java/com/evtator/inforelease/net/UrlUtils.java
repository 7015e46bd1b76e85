/*
 * Builds the request addresses of the information-release server with makeUrl, which takes a path
 * and a map of query parameters (null when there are none). It also builds two request extras: the
 * list of parameter names whose values were encoded, and an MD5 signature over a parameter map.
 */
package com.evtator.inforelease.net;

import com.evtator.utils.BaiscUrlUtils;
import com.evtator.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 信息发布部分的服务器地址。
 */
public class UrlUtils extends BaiscUrlUtils {
	/** 告诉服务器哪些参数的值是编码过的 */
	public static final String ENCODE_PARAM_NAME = "dunjlgkx";

	/**
	 * 家长登录
	 */
	public static String getParentLoginUrl(String userex, int loginMode) {
		Map<String, String> map = new HashMap<String, String>();
		addParam(map, "loginMode", String.valueOf(loginMode));
		addParam(map, "dev", getDevString());
		addParam(map, "userex", userex);
		return makeUrl("/parent/authen.htm", map);
	}

	public static String getResourceUploadUrl() {
		return makeUrl("/resource/upload.htm", null);
	}

	public static String getUpdatePhotoUrl() {
		return makeUrl("/student/photo/update.htm", null);
	}

	public static String getResourceListUrl(int page, int pageSize, int resourceType, String scope,
			String keyword, String groupId, String startTime, String endTime) {
		Map<String, String> map = new HashMap<String, String>();
		// Numbers go in with put and strings through addParam, so page, pageSize and resourceType
		// are always sent, even when zero.
		map.put("page", Integer.toString(page));
		map.put("pageSize", Integer.toString(pageSize));
		map.put("resourceType", Integer.toString(resourceType));
		addParam(map, "scope", scope);
		addParam(map, "keyword", keyword);
		addParam(map, "groupId", groupId);
		addParam(map, "startTime", startTime);
		addParam(map, "endTime", endTime);
		return makeUrl("/resource/list.htm", map);
	}

	public static String getAdListUrl(String schoolId) {
		Map<String, String> map = new HashMap<String, String>();
		addParam(map, "schoolId", schoolId);
		return makeUrl("/ad/list.htm", map);
	}

	public static String getGroupTreeListUrl(String schoolId, String eduCatalog) {
		Map<String, String> map = new HashMap<String, String>();
		addParam(map, "schoolId", schoolId);
		addParam(map, "eduCatalog", eduCatalog);
		return makeUrl("/group/tree/list.htm", map);
	}

	public static String getMedalGroupTreeListUrl(String schoolId) {
		Map<String, String> map = new HashMap<String, String>();
		addParam(map, "schoolId", schoolId);
		return makeUrl("/medal/group/tree/list.htm", map);
	}

	public static String getParentClassInfoListUrl(String groupId, int page, int pageSize, int type,
			int status, String keyword) {
		Map<String, String> map = new HashMap<String, String>();
		addParam(map, "groupId", groupId);
		map.put("page", Integer.toString(page));
		map.put("pageSize", Integer.toString(pageSize));
		map.put("type", Integer.toString(type));
		map.put("status", Integer.toString(status));
		addParam(map, "keyword", keyword);
		return makeUrl("/parent/classinfo/list.htm", map);
	}

	/**
	 * 保存用户数据，数据本身放在请求参数data中
	 */
	public static String setUserDataUrl(String key) {
		Map<String, String> map = new HashMap<String, String>();
		addParam(map, "key", key);
		return makeUrl("/userdata/set.htm", map);
	}

	/**
	 * 编码过的参数名，用逗号隔开，作为参数dunjlgkx的值
	 */
	public static String getEncodeParamValue(String... names) {
		// Names are joined with commas and no spaces: ("remarks", "title") gives "remarks,title".
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	/**
	 * 拼在地址后面的编码参数说明，如 dunjlgkx=remarks
	 */
	public static String getEncodeParamStr(String... names) {
		// With ("remarks", "title") this gives the constant's name, "=" and "remarks,title"; no
		// "&" is put in front.
		return ENCODE_PARAM_NAME + "=" + getEncodeParamValue(names);
	}

	/**
	 * 参数按名字排序后拼成 k1=v1&k2=v2 的md5
	 */
	public static String md5SimpleSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap orders keys by String.compareTo, so the signature is the same whatever order
		// the caller's map iterates in; keys must not be null, because a TreeMap cannot order a
		// null key.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Values are joined as they are, not URL-encoded, and a null value appears as the text
			// "null": {b=2, a=1} is signed as "a=1&b=2".
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return Md5Util.getMd5(sb.toString());
	}

	/**
	 * 加在已带参数的地址后面的签名
	 */
	public static String md5sign(Map<String, String> params) {
		// Starts with "&" so it can follow an address that already has a query.
		return "&sign=" + md5SimpleSign(params);
	}
}
