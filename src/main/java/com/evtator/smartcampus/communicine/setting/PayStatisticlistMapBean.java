/*
 * Holds one month's totals parsed from JSON: the month key, the recharge total and the spending
 * total. The year and month helpers accept only keys of exactly seven characters, so "2016-12"
 * gives 2016 and 12. They return 0 for null or any other length, and a non-numeric part throws
 * NumberFormatException.
 */
package com.evtator.smartcampus.communicine.setting;

import org.json.JSONObject;

public class PayStatisticlistMapBean
{
	public String mMonth;
	public String mRecharge;
	public String mCosume;
	
	public static int getYear(String str){
		int year =0;
		if(str!=null&&str.length()==7){			
			String yearStr = str.substring(0, 4);
			year= Integer.parseInt(yearStr);
		}
		return year;
	}
	
	public static int getMonth(String str){
		int month =0;
		if(str!=null&&str.length()==7){			
			String monthStr = str.substring(5, 7);
			month= Integer.parseInt(monthStr);
		}
		return month;
	}
	
	public int getYear() {
		int year =0;
		if(mMonth!=null&&mMonth.length()==7){			
			String yearStr = mMonth.substring(0, 4);
			year= Integer.parseInt(yearStr);
		}
		return year;
	}
	
	public int getMonth() {
		int month =0;
		if(mMonth!=null&&mMonth.length()==7){			
			String monthStr = mMonth.substring(5, 7);
			month= Integer.parseInt(monthStr);
		}
		return month;
	}

	public PayStatisticlistMapBean(JSONObject json)
	{
		if(json == null)
		{
			return;
		}
		
		// Missing keys become empty strings, not null, through optString.
		mMonth = json.optString("time");
		mCosume = json.optString("totalcost");
		mRecharge =json.optString("totalinvest");
	}
	public PayStatisticlistMapBean() {
		
	}

}
