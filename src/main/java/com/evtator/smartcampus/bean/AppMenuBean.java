/*
 * Builds one app menu entry from a JSON object. It copies the plain fields, then sets codeTag from
 * the AppMenuUtil table that isFamily selects, and derives a local icon path when an icon is
 * given. The two-argument-free constructor leaves every field at its default.
 */
package com.evtator.smartcampus.bean;

import com.evtator.smartcampus.utils.AppMenuUtil;

import org.json.JSONObject;

public class AppMenuBean {
	
	public int id;
	public String name;
	public String alias;
	public String modifyTime;
	public String icon;
	public int code;
	public int enable;
	public int charge;
	
	/**
	 * Stays -1 when the code is not found in the selected table, or when json is null.
	 */
	public int codeTag = -1;//表示学生、老师所有或者家长或者学校给的情况
	public String iconSavePath;
	
	public AppMenuBean(){
		
	}
	//userTpye 0:老师 1:学生 2:家长
	public AppMenuBean(JSONObject json, int userType, boolean isFamily){
		// A null json leaves ints at 0, strings and iconSavePath null, and codeTag at -1.
		if(null == json){
			return;
		}
		this.id = json.optInt("id");
		this.name = json.optString("name");
		this.alias = json.optString("alias");
		this.modifyTime = json.optString("modifyTime");
		this.icon = json.optString("icon");
		this.code = json.optInt("code");
		this.enable = json.optInt("enable");
		this.charge = json.optInt("charge");
		
		// When isFamily is false the codes/codeTags table is searched, otherwise
		// familyCodes/familyCodeTags; the loop keeps going after a match, so the last matching
		// index wins.
		if(!isFamily){
			int familyPosition = -1;
			for(int i = 0 ; i < AppMenuUtil.codes.length ; i++){
				if(AppMenuUtil.codes[i] == this.code) {
					familyPosition = i;
				}
				if(familyPosition != -1) {
					this.codeTag = AppMenuUtil.codeTags[familyPosition];
				}
			}
		}else{
			int familyPosition = -1;
			for(int i = 0 ; i < AppMenuUtil.familyCodes.length ; i++){
				if(AppMenuUtil.familyCodes[i] == this.code) {
					familyPosition = i;
				}
				if(familyPosition != -1) {
					this.codeTag = AppMenuUtil.familyCodeTags[familyPosition];
				}
			}
		}

		// optString gives "" rather than null for a missing "icon", so the isEmpty check is what
		// leaves iconSavePath null.
		if(null != this.icon && !this.icon.isEmpty()){
			// The path depends on code, modifyTime and userType, and every space in the returned
			// path is removed.
			this.iconSavePath = AppMenuUtil.getIconFilePath(this.code, this.modifyTime, userType).replace(" ", "");
		}
	}
	
	@Override
	public String toString() {
		
		return "id="+this.id+",name="+this.name+",alias="+this.alias+",modifyTime="+this.modifyTime+",icon="+this.icon
				+",code="+this.code+",enable="+this.enable+",charge="+this.charge
				+",codeTag="+this.codeTag+",iconSavePath="+this.iconSavePath;
	}
}
