/*
 * Holds one honor parsed from a server JSON object; a missing key leaves an empty string or zero,
 * so the string fields never start out null.
 */
package com.evtator.smartcampus.user;

import org.json.JSONObject;

/**
 * 一项荣誉：名称、级别、类别、日期和证书照片
 */
public class HonorListDataBean {
	public String name = "";
	public int level;
	public int honorType;
	public String date = "";
	public String fileId = "";
	public String imgUrl = "";

	public HonorListDataBean() {
	}

	public HonorListDataBean(JSONObject json) {
		name = json.optString("name");
		level = json.optInt("level");
		// The type comes from the key studentHonourType, while the other fields use keys named
		// like the fields.
		honorType = json.optInt("studentHonourType");
		date = json.optString("date");
		fileId = json.optString("fileId");
		imgUrl = json.optString("imgUrl");
	}
}
