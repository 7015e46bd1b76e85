/*
 * Parses the card balance and the per-month spending totals, and turns the months into cursor rows
 * for MonthBillAdapter.
 */
package com.evtator.smartcampus.canteen;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MealMonthConsumeBean {
	
	int balance;
	ArrayList<MealMonthConsumeDataBean> datas;
	
	MealMonthConsumeBean(JSONObject jsObject) {
		balance = jsObject.optInt("balance");
		datas = new ArrayList<MealMonthConsumeDataBean>();
		JSONArray array = jsObject.optJSONArray("datas");
		for (int i=0;i<array.length();i++) {
			JSONObject item = array.optJSONObject(i);
			MealMonthConsumeDataBean md = new MealMonthConsumeDataBean(item);
			datas.add(md);
		}
	}
	
	MatrixCursor getCursor() 
	{
		// "text" is the display label, "month" the raw server value that becomes the row tag, and
		// "info" the formatted amount.
		String[] cursor_items = new String[] { "_id", "text", "month","info" };
		MatrixCursor cursor = new MatrixCursor(cursor_items);
		for (int i=0;i<datas.size();i++) {
			MealMonthConsumeDataBean md = datas.get(i);
			// Amounts are in hundredths, so a fee of 4250 becomes "42.50".
			String money = String.format(Locale.CHINA, "%.02f", (double)md.pay/100);
			// The month text must contain a '-', because the part after it is used as the month in
			// the label.
			String[] temp = md.month.split("-");
			String month = String.format(Locale.CHINA, "%s年%s月",temp[0],temp[1]);
			Object[] row = {i,month,md.month,money};
			cursor.addRow(row);
		}
		return cursor;
	}
}
