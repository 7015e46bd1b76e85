/*
 * Holds one recharge record read from JSON; missing keys become empty strings or 0.
 */
package com.evtator.smartcampus.canteen;

import org.json.JSONObject;

public class MealRechargeListDataBean {
	String id;
	int pay;
	String time;
	int price;
	
	MealRechargeListDataBean(JSONObject jsObject) {
		id = jsObject.optString("id");
		pay = jsObject.optInt("pay");
		time = jsObject.optString("time");
		price = jsObject.optInt("price");
	}
}
