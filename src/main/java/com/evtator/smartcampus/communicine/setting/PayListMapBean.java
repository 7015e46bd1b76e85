/*
 * Turns one JSON pay record into display strings for a list row: name, short start time, duration
 * and a signed amount. Records with a seconds value count as spending and get a minus sign, and
 * the others get a plus sign. Neither constructor sets mMonthData.
 */
package com.evtator.smartcampus.communicine.setting;

import com.evtator.smartcampus.utils.TimeUtils;

import java.util.Date;

import org.json.JSONObject;

public class PayListMapBean
{
	public String mContent;
	public String mStartTime;
	public String mLengthTime;
	public String mMoney;
	public PayStatisticlistMapBean mMonthData;
	
	public PayListMapBean(){}
	// {"cost":"0","createTime":"2016-12-15 09:31:41","name":"消费信息","seconds":"2","type":2}
	public PayListMapBean(JSONObject json)
	{
		if(json == null)
		{
			return;
		}
		
		mContent = json.optString("name");
		Date createDate = TimeUtils.string2Date(json.optString("createTime"));
		
		if(null != createDate)
			mStartTime = TimeUtils.date2String(createDate, "MM-dd HH:mm");
		
		String secondsStr = json.optString("seconds");
		
		// optString returns "" for a missing key, so a missing seconds value marks a recharge.
		if(!secondsStr.isEmpty())//消费信息
		{
			try{
				int seconds = Integer.parseInt(secondsStr);
				// 125 seconds gives 2分5秒, and 45 gives 45秒.
				if(seconds >= 60)
					mLengthTime = (seconds/60)+"分"+(seconds%60)+"秒";
				else 
					mLengthTime = seconds + "秒";
				mMoney = "-" + json.optString("cost");
			}catch(NumberFormatException e){
				// A non-numeric seconds value leaves both mLengthTime and mMoney null.
				return;
			}
		}
		else//充值信息
		{
			mMoney = "+" + json.optString("cost");
		}
	}

}
