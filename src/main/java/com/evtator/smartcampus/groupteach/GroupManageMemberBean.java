/*
 * Holds one group member, with role 1 marking the group leader; every constructor starts macs as
 * an empty list.
 */
package com.evtator.smartcampus.groupteach;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupManageMemberBean implements Serializable{

	private static final long serialVersionUID = -3013570276153472760L;
	public int teamsid;
	public int sid;
	public String imgUrl;
	public String mac;
	public List<String> macs;
	public String teamname;

	public String firstNameLetter;
	
	public String groupName = "";
	public int groupId;
	public int role;//1：组长
	
	public String studentName;  //学生名字

	public GroupManageMemberBean()
	{
		macs = new ArrayList<String>();
	}
	
	/**
	 * Reads sid, role, studentName, imgUrl and mac, with missing keys giving 0 or ""; the object
	 * must not be null. groupId and groupName are filled in afterwards by GroupManageInfoBean.
	 */
	public GroupManageMemberBean(JSONObject jsonObj)
	{
		macs = new ArrayList<String>();
		sid = jsonObj.optInt("sid");
		role = jsonObj.optInt("role");
		studentName = jsonObj.optString("studentName");
		imgUrl = jsonObj.optString("imgUrl");
		mac = jsonObj.optString("mac");
	}
	
	public GroupManageMemberBean(int role, String studentName) {
		macs = new ArrayList<String>();
		this.role = role;
		this.studentName = studentName;
	}
}
