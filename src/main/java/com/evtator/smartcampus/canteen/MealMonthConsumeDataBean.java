/*
 * Holds one month's raw month text and the amount spent, read from the "fee" key into pay.
 */
package com.evtator.smartcampus.canteen;

import org.json.JSONObject;

public class MealMonthConsumeDataBean {
	String month;
	int pay;
	
	MealMonthConsumeDataBean(JSONObject jsObject) {
		month = jsObject.optString("month");
		pay = jsObject.optInt("fee");
	}
}
