/*
 * Maps one prize JSON object onto public fields. Any missing number becomes 0 and any missing text
 * an empty string.
 */
package com.evtator.smartcampus.bean;

import org.json.JSONObject;

/**
 * A prize that a student can exchange: priced in bonus points (virtual 0) or in flowers, and
 * possibly kept in an exchange cabinet (isTerExchange 1) with its stock there.
 */
public class AwardBean {

	public String name;
	public String imgUrl;
	public int isTerExchange;
	public int terExchangeStock;
	public int virtual;
	public int bonuspoint;
	public int badgenum;
	/**
	 * Whether the student has enough to exchange it; set by the screen that lists the prizes.
	 */
	public boolean isChange;

	/**
	 * Leaves every field at its default, for code that fills the fields itself.
	 */
	public AwardBean() {
	}

	public AwardBean(JSONObject json) {
		name = json.optString("name");
		imgUrl = json.optString("imgUrl");
		// Flags stay as the ints sent, e.g. isTerExchange 1 or 0.
		isTerExchange = json.optInt("isTerExchange");
		terExchangeStock = json.optInt("terExchangeStock");
		virtual = json.optInt("virtual");
		bonuspoint = json.optInt("bonuspoint");
		badgenum = json.optInt("badgenum");
	}
}
