/*
 * Parses recharge records from the "datas" array and exposes them as a cursor for a list adapter.
 */
package com.evtator.smartcampus.canteen;

import android.database.MatrixCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MealRechargeListBean {
	ArrayList<MealRechargeListDataBean> datas;
	
	MealRechargeListBean(JSONObject jsObject) {
		JSONArray dataArray = jsObject.optJSONArray("datas");
		datas = new ArrayList<MealRechargeListDataBean>();
		for (int i=0;i<dataArray.length();i++) {
			JSONObject obj = dataArray.optJSONObject(i);
			MealRechargeListDataBean md = new MealRechargeListDataBean(obj);
			datas.add(md);
		}
	}
	
	MatrixCursor getCursor() 
	{
		String[] cursor_items = new String[] { "_id", "id", "type", "time", "balance" };
		MatrixCursor cursor = new MatrixCursor(cursor_items);
		for (int i=0;i<datas.size();i++) {
			MealRechargeListDataBean md = datas.get(i);
			// Columns are filled by position, so pay lands in the "type" column and price in the
			// "balance" column; readers must use those names for these values.
			Object[] row = {i,md.id,md.pay,md.time,md.price};
			cursor.addRow(row);
		}
		return cursor;
	}
}
