/*
 * Flattens a nested group tree from JSON into one flat list of GroupInfo, recursing through
 * "children" and adding only the nodes that have no children.
 */
package com.evtator.smartcampus.bean;

import com.evtator.inforelease.plan.create.GroupInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListBean {

	
	/**
	 * 从JSON数据中解析成员信息
	 * @param groupList
	 * @param jsonArray
	 */
	public static void parseGroupList(ArrayList<GroupInfo> groupList,JSONArray jsonArray){
		// A null groupList makes this a no-op, but jsonArray must be non-null.
		if(groupList == null)
			return;
		JSONObject jsonObject;
		try {
			int size = jsonArray.length();
			for(int i = 0 ; i < size ; i++){
				jsonObject = jsonArray.getJSONObject(i);
				GroupInfo bean  = new GroupInfo();
				// getInt and getString throw on a missing key. Because each recursive call has its
				// own catch, a failure ends only the current array's loop, while the leaves
				// already added stay and the parent goes on with its next sibling.
				bean.setId(jsonObject.getInt("id"));
				String showName = jsonObject.optString("showName");
				// A non-empty "showName" is preferred; otherwise "name" is required.
				if (null != showName && !showName.isEmpty()) {
					bean.setName(showName);
				}else {
					bean.setName(jsonObject.getString("name"));
				}
				bean.setPid(jsonObject.getInt("pid"));
				// optJSONArray returns null when "children" is missing, so such a node
				// is added as a leaf.
				JSONArray childrens = jsonObject.optJSONArray("children");
				if(childrens == null || childrens.length() == 0){
					groupList.add(bean);
				}else{
					// A node with children is not added itself; for example, a grade holding two
					// classes adds just the two classes.
					parseGroupList(groupList,childrens);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
}
