/*
 * Parses an overall-evaluation response: six begin and end time strings for the self, parent and
 * classmate remark periods, a required remarkList, optional invite and invited lists, and three
 * counts. The counts come from their own keys, not from the list sizes, so they can differ from
 * them. getCursor exposes only the remark list.
 */
package com.evtator.smartcampus.evaluation;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverallRemarkBean {
	String selfRemarkBeginTime;
	String selfRemarkEndTime;
	String parentRemarkBeginTime;
	String parentRemarkEndTime;
	String classmateRemarkBeginTime;
	String classmateRemarkEndTime;

	ArrayList<OverallRemarkListBean> remarkList;
	/**
	 * Initialised here so these lists stay empty, not null, when the response leaves out the
	 * arrays.
	 */
	List<EvaluateInviteBean> evaluateInviteList = new ArrayList<>();
	List<EvaluateInvitedBean> evaluateInvitedList = new ArrayList<>();
	int evaluateInviteCnt;
	int evaluateInvitedCnt;
	int evaluateInvitedNotRemarkCnt;

	OverallRemarkBean(JSONObject json) {
		selfRemarkBeginTime = json.optString("selfRemarkBeginTime");
		selfRemarkEndTime = json.optString("selfRemarkEndTime");
		parentRemarkBeginTime = json.optString("parentRemarkBeginTime");
		parentRemarkEndTime = json.optString("parentRemarkEndTime");
		classmateRemarkBeginTime = json.optString("classmateRemarkBeginTime");
		classmateRemarkEndTime = json.optString("classmateRemarkEndTime");
		// Unlike the two invite arrays below, this one is not null-checked, so the key must be
		// present.
		JSONArray remarkList = json.optJSONArray("remarkList");

		this.remarkList = new ArrayList<>();
		for (int i =0; i< remarkList.length();++i) {
			JSONObject object = remarkList.optJSONObject(i);
			OverallRemarkListBean bean = new OverallRemarkListBean(object);
			this.remarkList.add(bean);
		}
		evaluateInviteCnt = json.optInt("evaluate_invite_cnt");
		JSONArray evaluate_invite_list = json.optJSONArray("evaluate_invite_list");
		if (evaluate_invite_list != null) {
		for (int i=0;i<evaluate_invite_list.length();++i) {
			JSONObject object = evaluate_invite_list.optJSONObject(i);
			EvaluateInviteBean bean = new EvaluateInviteBean(object);
			evaluateInviteList.add(bean);
		}
		}
		evaluateInvitedCnt = json.optInt("evaluate_invited_cnt");
		JSONArray evaluate_invited_list = json.optJSONArray("evaluate_invited_list");
		if (evaluate_invited_list!=null) {
			for (int i = 0; i < evaluate_invited_list.length(); ++i) {
				JSONObject object = evaluate_invited_list.optJSONObject(i);
				EvaluateInvitedBean bean = new EvaluateInvitedBean(object);
				evaluateInvitedList.add(bean);
			}
		}
		evaluateInvitedNotRemarkCnt = json.optInt("evaluate_invited_not_remark_cnt");
	}

	/**
	 * Row _id is the list index; the evaluator fields are left out of the cursor.
	 */
	MatrixCursor getCursor() {
		String[] names = {"_id", "id","content","type","status"};
		MatrixCursor matrixCursor = new MatrixCursor(names);
		for (int i=0;i<remarkList.size();++i) {
			OverallRemarkListBean bean = remarkList.get(i);
			Object[] row = {i, bean.id, bean.content, bean.type, bean.status};
			matrixCursor.addRow(row);
		}
		return matrixCursor;
	}

}
