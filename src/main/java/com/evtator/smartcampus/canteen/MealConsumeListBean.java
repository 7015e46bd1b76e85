/*
 * Parses one month's consumption response into its total and a list of MealConsumeListDataBean
 * records, and exposes the records as a MatrixCursor for the detail list adapter.
 */
package com.evtator.smartcampus.canteen;

import android.database.MatrixCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MealConsumeListBean {
	int totalFee;
	ArrayList<MealConsumeListDataBean> datas;
	
	MealConsumeListBean(JSONObject jsObject) {
		totalFee = jsObject.optInt("totalFee");
		JSONArray dataArray = jsObject.optJSONArray("datas");
		datas = new ArrayList<MealConsumeListDataBean>();
		for (int i=0;i<dataArray.length();i++) {
			JSONObject obj = dataArray.optJSONObject(i);
			MealConsumeListDataBean md = new MealConsumeListDataBean(obj);
			datas.add(md);
		}
	}
	
	MatrixCursor getCursor() 
	{
		// CursorAdapter requires a column named "_id"; it is filled with the row position 0, 1, 2
		// and so on.
		String[] cursor_items = new String[] { "_id", "id", "pay", "time", "price" ,"type"};
		MatrixCursor cursor = new MatrixCursor(cursor_items);
		for (int i=0;i<datas.size();i++) {
			MealConsumeListDataBean md = datas.get(i);
			Object[] row = {i,md.id,md.pay,md.time,md.price,md.type};
			cursor.addRow(row);
		}
		return cursor;
	}
}
