/*
 * Serializable holder for one badge plus the content of a single award: title, remark, points with
 * optional bounds, and attachments.
 */
package com.evtator.smartcampus.flower;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一枚小红花(徽章)及一次颁发的内容：评语、积分、附件
 */
public class BadgeInfo implements Serializable {
	/** 积分上下限未设置 */
	public static final int NO_LIMIT = -909;

	public int id;
	public int badgeId;
	public String badgeName;
	public String badgeTitle;
	public int badgeTitleId;
	public String badgeType;
	public String badgeRemark;
	public String imgUrl;
	/** 正面(0)或负面的小红花 */
	public int prop;
	public int bonuspoint;
	public int temporaryBonuspoint;
	public int score2;
	/**
	 * Both bounds start at NO_LIMIT, and BadgeInfoUtil.badgeDatasToString leaves a key out of the
	 * saved JSON while its bound still holds that value.
	 */
	public int maxBonuspoint = NO_LIMIT;
	public int minBonuspoint = NO_LIMIT;
	public boolean isModifyBonuspoint;
	public int issueCount;
	public int issueRange = -1;
	public int teacherEdit;
	public boolean isBehavior;
	/** 已有的附件 */
	public ArrayList<FlowerFileBean> imgFileList = new ArrayList<>();
	/** 附件的文件id，与fileParamsList按位置对应 */
	public List<Integer> imgIdList = new ArrayList<>();
	public List<String> fileParamsList = new ArrayList<>();

	public BadgeInfo() {
	}

	/**
	 * 积分上下限，NO_LIMIT为不限
	 */
	public void setMinAndMax(int min, int max) {
		// Either argument may be NO_LIMIT to leave that side unbounded, e.g.
		// setMinAndMax(NO_LIMIT, 10) sets only a maximum of 10.
		minBonuspoint = min;
		maxBonuspoint = max;
	}
}
