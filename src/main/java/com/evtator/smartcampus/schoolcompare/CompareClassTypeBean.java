/*
 * One rating item parsed from JSON: id, name and ratingMode, each 0 or empty when the key is
 * missing. It is Serializable, so it can be passed in an intent extra.
 */
package com.evtator.smartcampus.schoolcompare;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 班级的一个评比项目(评比列表的一行)
 */
public class CompareClassTypeBean implements Serializable {
	public int id;
	public String name;
	public int ratingMode;

	public CompareClassTypeBean(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		ratingMode = json.optInt("ratingMode");
	}
}
