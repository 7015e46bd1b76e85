/*
 * Holds a school, its class groups split into three lists, flags for how the class picker shows
 * them, and a checked state for selection. The lists start empty rather than null.
 */
package com.evtator.smartcampus.bean;

import com.evtator.inforelease.plan.create.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class SchoolBean {
	
	public String name;
	public String id;
	public List<GroupInfo> allGroups = new ArrayList<GroupInfo>();//所有班级
	public List<GroupInfo> privilegeGroups = new ArrayList<GroupInfo>();//管理员班级和科任班级
	public List<GroupInfo> courseGroups = new ArrayList<GroupInfo>();//科任班级
	public boolean hasMyClass = false;//可否显示我的
	public boolean useAllClass = true;//点击查看全部时，可否显示全部班级（所有班级）
	
	/**
	 * Read and written through isChecked and setChecked.
	 */
	public boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean isChecked) {
		checked = isChecked;
	}

	@Override
	public String toString() {
		// Includes only name and id; the group lists and flags are left out.
		return "SchoolBean{" +
				"name='" + name + '\'' +
				", id='" + id + '\'' +
				'}';
	}
}
