/*
 * Holds one group as parsed from a JSON object, with its members built as GroupManageMemberBean
 * entries that are given the group's id and name.
 */
package com.evtator.smartcampus.groupteach;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageInfoBean implements Serializable {

	private static final long serialVersionUID = 5665583710205816226L;
	public int id;
	public String name;
	public String createTime;
	public String modifyTime;
	public int teacherUserId;
	public List<GroupManageMemberBean> memberBeans;
	
	public boolean isSel;
	
	public int membersCount = 0;
	public String groupLeaderName;
	public int groupId;
	public String groupMember = "";
	
	public GroupManageInfoBean(){
		isSel = false;
	}

	/**
	 * With a null object every field keeps its default and memberBeans stays null; missing keys
	 * become 0 or "" through optInt and optString.
	 */
	public GroupManageInfoBean(JSONObject jsonObj)
	{
		isSel = false;
		
		if(jsonObj == null)
			return;
		
		id = jsonObj.optInt("id");
		name = jsonObj.optString("name");
		createTime = jsonObj.optString("createTime");
		modifyTime = jsonObj.optString("modifyTime");
		teacherUserId = jsonObj.optInt("teacherUserId");
		
		memberBeans = new ArrayList<GroupManageMemberBean>();
		try {
			JSONArray lmembersArray = jsonObj.optJSONArray("member");

			if(lmembersArray!=null&&lmembersArray.length()>0){
			
				// membersCount is the JSON array length and is set only here; a missing or empty
				// array leaves it at 0 with an empty list. If several members have role 1,
				// groupLeaderName ends up as the last of them.
				membersCount = lmembersArray.length();
				for(int j=0;j<membersCount;j++){
					JSONObject motdObj = (JSONObject)lmembersArray.get(j);
					
					GroupManageMemberBean memberBean = new GroupManageMemberBean(motdObj);
					
					memberBean.groupId = id;
					memberBean.groupName = name;
					
					if(memberBean.role == 1)
						groupLeaderName = memberBean.studentName;
					
					memberBeans.add(memberBean);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public int getMembersCount(){
		return membersCount;
	}
	
}
