/*
 * Holds one repair category parsed from JSON, taking name from the "infoname" key; a missing field
 * defaults to 0 or an empty string.
 */
package com.evtator.smartcampus.deviceRepair.json;

import java.io.Serializable;

import org.json.JSONObject;

public class RepairCategorie implements Serializable{
	public  int value;
	public  String name;
	public int userId;
	public String phone;
	
	public RepairCategorie(){
		
	}
	
	public RepairCategorie(JSONObject obj) {
		value = obj.optInt("value");
		name = obj.optString("infoname");	
		userId = obj.optInt("userId");
		phone = obj.optString("phone");
	}
}
