/*
 * Parses one subproject of a class's rating from JSON into mutable fields. The scoring screen
 * edits these fields in place and later submits them.
 */
package com.evtator.smartcampus.schoolcompare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个班级在评比的一个子项目上的得分和备注：备注文字、可选的备注标签、备注图片
 */
public class SubprojectBean implements Serializable {
	public int id;
	public String name;
	/**
	 * Kept as text, exactly as typed, so a missing score is the empty string rather than 0.
	 */
	public String score;
	public String remarkStr;
	public List<String> tags = new ArrayList<String>();
	public List<SubprojectRemarkBean> fileImgs = new ArrayList<SubprojectRemarkBean>();
	/** 本次打开后改过分数或备注 */
	public boolean isMark;

	public SubprojectBean(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		score = json.optString("score");
		remarkStr = json.optString("remark");
		// Every tag entry is read as a string; a missing array leaves the list empty.
		JSONArray tagArray = json.optJSONArray("tags");
		if (tagArray != null) {
			for (int i = 0; i < tagArray.length(); i++) {
				tags.add(tagArray.optString(i));
			}
		}
		// Null entries in "files" are skipped; the others become SubprojectRemarkBean objects.
		JSONArray fileArray = json.optJSONArray("files");
		if (fileArray != null) {
			for (int i = 0; i < fileArray.length(); i++) {
				if (fileArray.optJSONObject(i) != null) {
					fileImgs.add(new SubprojectRemarkBean(fileArray.optJSONObject(i)));
				}
			}
		}
	}

	/**
	 * Copies imgs into a new list, so later changes to the caller's list do not reach this bean.
	 * imgs must not be null.
	 */
	public void setRemarks(String remark, List<SubprojectRemarkBean> imgs) {
		remarkStr = remark;
		fileImgs = new ArrayList<SubprojectRemarkBean>(imgs);
	}
}
