/*
 * Reads a template's id and name from JSON; a null object leaves id at 0 and name at null.
 */
package com.evtator.smartcampus.flower;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 学校的小红花模板
 */
public class FlowerTemplateBean implements Serializable {
	public int id;
	public String name;

	public FlowerTemplateBean(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optInt("id");
		name = json.optString("name");
	}
}
