/*
 * One purchasable package read from JSON: id, name, file URL, maximum amount, price, days and
 * description. A null object leaves the field initializers in place. Callback carries a whole list
 * of packages.
 */
package com.evtator.smartcampus.communicine.setting;

import com.evtator.inforelease.util.LogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class TradeRateBean {
	public int id = 0; 
	public String name = ""; 
	public String fileUrl = ""; 
	public int maxAmount = 0; 
	public double price = 0; 
	public int days = 0; 
	public String desc = "";
	
	public TradeRateBean(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		id = jsonObject.optInt("id");
		name = jsonObject.optString("name");
		fileUrl = jsonObject.optString("fileUrl");
		maxAmount = jsonObject.optInt("maxAmount");
		// optDouble yields NaN, not 0, when price is absent or not numeric.
		price = jsonObject.optDouble("price");
		days = jsonObject.optInt("days");
		desc = jsonObject.optString("desc");
		LogHelper.d("days:"+days+",price:"+price);
	}
	
	public interface Callback {
		public void callback(ArrayList<TradeRateBean> datas);
	}
}
