/*
 * A saved or template-imported remark, parsed from the same key layout that
 * BadgeInfoUtil.badgeDatasToString writes.
 */
package com.evtator.smartcampus.flower;

import org.json.JSONObject;

/**
 * 老师的常用评语(自定义小红花)，type：0 自己保存的常用评语，1 从模板导入的
 */
public class OftenBadgeBean extends BadgeInfo {
	public int type;

	public OftenBadgeBean() {
		super();
	}

	/**
	 * 与常用评语存到服务器时相同的键：id为评语id，title、remark、bonuspoint、badgeId
	 */
	public OftenBadgeBean(JSONObject json, boolean isTemplate) {
		// type is set before the null check, so even a null JSON yields a bean marked as own (0)
		// or template (1).
		type = isTemplate ? 1 : 0;
		if (json == null) {
			return;
		}
		badgeTitleId = json.optInt("id");
		badgeTitle = json.optString("title");
		badgeRemark = json.optString("remark");
		bonuspoint = json.optInt("bonuspoint");
		badgeId = json.optInt("badgeId");
		// isNull is also true for a missing key, so absent bounds keep NO_LIMIT.
		if (!json.isNull("maxBonuspoint")) {
			maxBonuspoint = json.optInt("maxBonuspoint");
		}
		if (!json.isNull("minBonuspoint")) {
			minBonuspoint = json.optInt("minBonuspoint");
		}
	}
}
