/*
 * Parses a remarks response into a list of OverallMadeRemarkListBean and exposes it as a
 * MatrixCursor for cursor-based adapters. The remarkList array must be present: optJSONArray
 * returns null when the key is absent, and the loop then fails.
 */
package com.evtator.smartcampus.evaluation;

import android.database.MatrixCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverallMadeRemarkBean {

	ArrayList<OverallMadeRemarkListBean> remarkList;

	OverallMadeRemarkBean(JSONObject json) {
		JSONArray remarkList = json.optJSONArray("remarkList");

		this.remarkList = new ArrayList<>();
		for (int i =0; i< remarkList.length();++i) {
			JSONObject object = remarkList.optJSONObject(i);
			OverallMadeRemarkListBean bean = new OverallMadeRemarkListBean(object);
			this.remarkList.add(bean);
		}
	}

	/**
	 * _id is the list position, giving 0-based unique row ids in list order; the student's name
	 * goes in the last column.
	 */
	MatrixCursor getCursor() {
		String[] names = {"_id", "id","content","type","status", "name"};
		MatrixCursor matrixCursor = new MatrixCursor(names);
		for (int i=0;i<remarkList.size();++i) {
			OverallMadeRemarkListBean bean = remarkList.get(i);
			Object[] row = {i, bean.id, bean.content, bean.type, bean.status, bean.studentName};
			matrixCursor.addRow(row);
		}
		return matrixCursor;
	}
}
