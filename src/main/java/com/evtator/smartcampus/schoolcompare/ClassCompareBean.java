/*
 * Parses one class's entry in a rating: its group and grade ids, its name and, from "items", one
 * SubprojectBean for each non-null object.
 */
package com.evtator.smartcampus.schoolcompare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个班级在一个评比项目里的各子项目得分
 */
public class ClassCompareBean implements Serializable {
	public int groupId;
	public String groupName;
	public int gradeId;
	public List<SubprojectBean> subprojects = new ArrayList<SubprojectBean>();

	public ClassCompareBean(JSONObject json) {
		// Missing numbers become 0 and a missing name becomes an empty string. gradeId is the
		// value the mark screen groups classes by.
		groupId = json.optInt("groupId");
		groupName = json.optString("groupName");
		gradeId = json.optInt("gradeId");
		JSONArray items = json.optJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				if (items.optJSONObject(i) != null) {
					subprojects.add(new SubprojectBean(items.optJSONObject(i)));
				}
			}
		}
	}
}
