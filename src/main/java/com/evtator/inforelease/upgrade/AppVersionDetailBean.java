/*
 * Builds an update description from one JSON object returned by the version check, copying each
 * key into a public field. Every read uses an opt getter, so a missing key leaves an empty string
 * or 0 instead of throwing.
 */
package com.evtator.inforelease.upgrade;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppVersionDetailBean {
	public String url  ;
	public int version;
	public int[] mPlatformVersions;
	public String[] mPlatformPackges;
	public int lastQzupdateVersion = 0; //兼容安卓版本的升级
	public String name;  //应用名称
	public String explain; //升级说明
	public int qzupdate = 0; // 是否强制升级

	public AppVersionDetailBean(JSONObject obj) {
		url = obj.optString("url");
		version = obj.optInt("version");
		JSONArray versionsObj = obj.optJSONArray("platform_versions");
		// Left null when the key is absent. Entries pair by index with the package array, and the
		// two lengths may differ.
		if(versionsObj != null){
			mPlatformVersions = new int[versionsObj.length()];
			for(int i = 0; i < mPlatformVersions.length; i++){
				mPlatformVersions[i] = versionsObj.optInt(i);
			}
		}
		JSONArray packgesObj = obj.optJSONArray("platform_packges");
		if(packgesObj != null){
			mPlatformPackges = new String[packgesObj.length()];
			for(int i = 0; i < mPlatformPackges.length; i ++){
				mPlatformPackges[i] = packgesObj.optString(i);
			}
		}
		lastQzupdateVersion= obj.optInt("lastQzupdateVersion");
		name = obj.optString("name");
		explain = obj.optString("explain");
		qzupdate = obj.optInt("qzupdate");
	}
}
