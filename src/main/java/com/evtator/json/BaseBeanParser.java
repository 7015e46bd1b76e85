/*
 * Turns a server reply into a BaseBean with Gson, reading only code and msg and ignoring any other
 * fields.
 */
package com.evtator.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class BaseBeanParser {
	/** 解析返回的json，不是json时返回null。 */
	public static BaseBean parseBaseBean(String json) {
		try {
			return new Gson().fromJson(json, BaseBean.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
