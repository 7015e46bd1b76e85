/*
 * Holds one consumption record read from JSON; missing keys become empty strings or 0 through
 * optString and optInt.
 */
package com.evtator.smartcampus.canteen;

import org.json.JSONObject;

public class MealConsumeListDataBean {
	
	String id;
	int pay;
	String time;
	int price;
	int type;
	
	MealConsumeListDataBean(JSONObject jsObject) {
		id = jsObject.optString("id");
		pay = jsObject.optInt("pay");
		time = jsObject.optString("time");
		price = jsObject.optInt("price");
		type = jsObject.optInt("type");
	}
}
