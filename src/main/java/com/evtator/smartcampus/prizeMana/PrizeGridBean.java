/*
 * Holds the data for one locker cell: built empty, built with only a state code, or filled from a
 * server JSON object, including a nested award object.
 */
package com.evtator.smartcampus.prizeMana;

import com.evtator.smartcampus.prizeMana.bean.AwardListInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class PrizeGridBean implements Serializable {

	public int id,state;
	
	public AwardListInfo awardInfo;
	
	public int awardId,userId,status;
	
	public String awardName,cell,terminalId,updateTime;
	
	public int num;
	
	/**
	 * Not read from JSON; only batch selection sets it.
	 */
	public boolean isCheck=false;
	
	public PrizeGridBean() {

	}
	
	public PrizeGridBean(int state) {
		
		this.state = state;

	}
	
	public PrizeGridBean(JSONObject jsonObject){
		
		// A null object leaves every field at its default, so state is 0.
		if (jsonObject==null)
			return;

		awardId = jsonObject.optInt("awardId");
		awardName = jsonObject.optString("awardName");
		cell = jsonObject.optString("cell");
		id = jsonObject.optInt("id");
		num = jsonObject.optInt("num");
		status = jsonObject.optInt("status");
		
		// state copies status, so the server's status code drives both the adapter's drawing and
		// the tap rules in PrizeGridView.
		state = jsonObject.optInt("status");
		
		terminalId = jsonObject.optString("terminalId");
		updateTime = jsonObject.optString("updateTime");
		userId = jsonObject.optInt("userId");
		
		// optJSONObject gives null when "award" is missing or is not an object; that value is
		// still passed to AwardListInfo.
		JSONObject jsonObject1 = jsonObject.optJSONObject("award");
		awardInfo = new AwardListInfo(jsonObject1);

	}
	
}
