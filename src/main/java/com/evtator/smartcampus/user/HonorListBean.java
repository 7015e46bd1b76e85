/*
 * Builds its items from the answer's datas array, skipping entries that are not objects. getCursor
 * makes one row per item, with _id set to its index.
 */
package com.evtator.smartcampus.user;

import android.database.MatrixCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 荣誉列表；列表页的行与datas按位置一一对应
 */
public class HonorListBean {
	public ArrayList<HonorListDataBean> datas = new ArrayList<>();

	public HonorListBean(JSONObject response) {
		JSONArray array = response.optJSONArray("datas");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					datas.add(new HonorListDataBean(item));
				}
			}
		}
	}

	/** 新加一项空白的荣誉，放在最前面 */
	public void newData() {
		// Inserting at index 0 moves every older item up by one, so any cursor made before no
		// longer matches; call getCursor again.
		datas.add(0, new HonorListDataBean());
	}

	/** 每项一行，_id是位置 */
	public MatrixCursor getCursor() {
		MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
		for (int i = 0; i < datas.size(); i++) {
			cursor.addRow(new Object[]{i});
		}
		return cursor;
	}
}
