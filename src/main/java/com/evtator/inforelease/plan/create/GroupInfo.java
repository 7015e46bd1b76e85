/*
 * Plain holder of one tree node's values, each read and written by its own getter and setter, with
 * no checks and no derived values. Primitive fields start at 0 or false and strings at null until
 * they are set. Nothing keeps pid, parentName, childrenCount and leafNode consistent with each
 * other or with other nodes; each holds whatever was last set.
 */
package com.evtator.inforelease.plan.create;

/**
 * One group (grade or class) of a school's group tree.
 */
public class GroupInfo {
	private int id;
	private String name;
	private int pid;
	private String parentName;
	private boolean checked;
	private boolean open;
	private String text;
	private String links;
	private int childrenCount;
	private String showName;
	private int youngPioneerCount;
	private int gradeLevel;
	private int groupKind;
	private int eduCatalog;
	private boolean leafNode;
	private boolean privilege;
	private boolean course;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getYoungPioneerCount() {
		return youngPioneerCount;
	}

	public void setYoungPioneerCount(int youngPioneerCount) {
		this.youngPioneerCount = youngPioneerCount;
	}

	public int getGradeLevel() {
		return gradeLevel;
	}

	public void setGradeLevel(int gradeLevel) {
		this.gradeLevel = gradeLevel;
	}

	public int getGroupKind() {
		return groupKind;
	}

	public void setGroupKind(int groupKind) {
		this.groupKind = groupKind;
	}

	public int getEduCatalog() {
		return eduCatalog;
	}

	public void setEduCatalog(int eduCatalog) {
		this.eduCatalog = eduCatalog;
	}

	public boolean isLeafNode() {
		return leafNode;
	}

	public void setLeafNode(boolean leafNode) {
		this.leafNode = leafNode;
	}

	public boolean isPrivilege() {
		return privilege;
	}

	public void setPrivilege(boolean privilege) {
		this.privilege = privilege;
	}

	public boolean isCourse() {
		return course;
	}

	public void setCourse(boolean course) {
		this.course = course;
	}
}
