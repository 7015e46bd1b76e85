/*
 * Holds one badge's display and scoring fields, built from explicit values, from a server JSON
 * record, or by copying another BadgeInfo.
 */
package com.evtator.smartcampus.flower;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgeRemarkBean extends BadgeInfo implements Serializable{
	private static final long serialVersionUID = 4758814943631470203L;

	/**
	 * Sets only the title and remark; all other fields keep their defaults.
	 */
	public BadgeRemarkBean(String badgeTitle, int point, String badgeRemark) {
		super();
		this.badgeTitle = badgeTitle;
		this.badgeRemark = badgeRemark;
	}
	
	public BadgeRemarkBean(JSONObject object){
		// A null record returns at once, leaving every field as initialized.
		if(object == null){
			return;
		}
		badgeTitle = object.optString("title");
		bonuspoint = object.optInt("bonuspoint");
		badgeRemark = object.optString("remark");
		badgeTitleId = object.optInt("id");
		badgeType = object.optString("type");
		if(badgeType != null){
			badgeType = badgeType.trim();
		}
		badgeId = object.optInt("badgeId");
		// Absent or null bounds keep their existing values instead of being read as zero.
		if(!object.isNull("maxBonuspoint")){
			maxBonuspoint = object.optInt("maxBonuspoint");
		}
		if(!object.isNull("minBonuspoint")){
			minBonuspoint = object.optInt("minBonuspoint");
		}
		issueCount = object.optInt("issueCount");
		// A missing range reads as -1, and only a positive range, such as 7, marks the badge as a
		// behavior.
		issueRange = object.optInt("issueRange", -1);
		teacherEdit = object.optInt("teacherEdit");
		if(issueRange > 0){
			isBehavior = true;
		}
	}
	
	public BadgeRemarkBean() {
		super();
	}

	public BadgeRemarkBean(BadgeInfo b){
		badgeName = b.badgeName;
		badgeTitle = b.badgeTitle;
		bonuspoint = b.bonuspoint;
		badgeRemark = b.badgeRemark;
		badgeTitleId = b.badgeTitleId;
		badgeType = b.badgeType;
		badgeId = b.badgeId;
		maxBonuspoint = b.maxBonuspoint;
		minBonuspoint = b.minBonuspoint;
		isModifyBonuspoint = b.isModifyBonuspoint;
		imgUrl = b.imgUrl;
		prop = b.prop;
	}
}
