/*
 * Describes one selectable filter option, built empty, from a name and selection flag, or from a
 * JSON object whose missing keys leave 0 or an empty string.
 */
package com.evtator.smartcampus.communicine.json;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class FiltrateOptionBean implements Serializable{
	public int buzId;//业务id
	public String name;//名称
	public boolean isSel = false;
	public String createTime;//创建时间
    public String modifyTime;//修改时间
    public int fileId;
    public int groupId;//分组id
    public int id;//primary id
    public int parentId;//父级id
    public int sort;//排序值
    public int userId;//用户id
    /**
     * No constructor here fills this, so it stays null unless a caller sets it.
     */
    public List<Integer> childrenList;//子集的id
    
    
	public FiltrateOptionBean() {
		super();
	}

	public FiltrateOptionBean(String name,boolean isSel) {
		super();
		this.name = name;
		this.isSel = isSel;
	}
	
	/**
	 * isSel stays false and childrenList stays null, and a null object leaves every field at its
	 * default.
	 */
	public FiltrateOptionBean(JSONObject json) {
		if(json==null){
			return;
		}
		
		buzId = json.optInt("buzId");
		name = json.optString("name");
		createTime = json.optString("createTime");
		modifyTime = json.optString("modifyTime");
		fileId = json.optInt("fileId");
		groupId = json.optInt("groupId");
		id = json.optInt("id");
		parentId = json.optInt("parentId");
		sort = json.optInt("sort");
		userId = json.optInt("userId");
	}
}
