/*
 * Builds one badge from server JSON by copying its scalar fields and turning each element of
 * "remarkList" into a BadgeRemarkBean.
 */
package com.evtator.smartcampus.flower;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级的一种小红花及其常用评语
 */
public class Badge {
	public int id;
	public String name;
	public String imgUrl;
	public int prop;
	public List<BadgeRemarkBean> badgeRemarkList;

	public Badge(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		imgUrl = json.optString("imgUrl");
		prop = json.optInt("prop");
		JSONArray remarks = json.optJSONArray("remarkList");
		// badgeRemarkList stays null when the JSON has no remarkList array, so readers must check
		// for null; an empty array gives an empty list.
		if (remarks != null) {
			badgeRemarkList = new ArrayList<>();
			for (int i = 0; i < remarks.length(); i++) {
				badgeRemarkList.add(new BadgeRemarkBean(remarks.optJSONObject(i)));
			}
		}
	}
}
