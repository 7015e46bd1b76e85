/*
 * Static helpers for behavior records. Each one builds a request URL through SmartCampusUrlUtils,
 * sends it with Net.instance().getJson, and reports back through an OnBadgeDataListener that may
 * be null. The add, edit, delete and modify calls pass null data and an empty message on success,
 * and forward the server message with null data on error. issueBehavior also hands the raw
 * response to a second listener, and getBehaviorDetails turns the response into a list of
 * StudentBadge entries.
 */
package com.evtator.smartcampus.flower;

import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**   
 * 设计行为数据工具类
*/

public class BehaviorDataUtil {
	//添加行为记录
	public static void addBehavior(int type, int studentAccountId,
			int studentId, int teacherAccountId, int teacherId,
			String reason, String describle, int bonusPoint, final OnBadgeDataListener<BehaviorDataUtil> listener) {
		
		// Every record field is encoded into the URL itself, and no separate parameter list is
		// sent.
		String url = SmartCampusUrlUtils.getAddBehaviorUrl(type, studentAccountId,studentId, teacherAccountId, teacherId, reason, describle, bonusPoint);
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject jsonResult) {
				if(listener != null)
					listener.onRequestSuccess(null, "");
			}
			
			@Override
			public void onError(String errorMsg) {
				if(listener != null)
					listener.onRequestError(null,  errorMsg);
			}
		});
	}
	
	//编辑行为记录
	public static void modifyBehavior(int id, int type, int studentAccountId,
			int studentId, int teacherAccountId, int teacherId, 
			String reason, String describle, int bonusPoint, final OnBadgeDataListener<BehaviorDataUtil> listener) {
		
		// Unlike the parameter-list overload below, this one targets an existing record by id and
		// encodes every field in the URL.
		String url = SmartCampusUrlUtils.getModifyBehaviorUrl(id, type, studentAccountId,studentId, teacherAccountId, teacherId, 
				reason, describle, bonusPoint);
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject jsonResult) {
				if(listener != null)
					listener.onRequestSuccess(null, "");
			}
			
			@Override
			public void onError(String errorMsg) {
				if(listener != null)
					listener.onRequestError(null,  errorMsg);
			}
		});
	}
	
	//删除行为记录
	public static void delBehavior(int id, final OnBadgeDataListener<BehaviorDataUtil> listener) {
		String url = SmartCampusUrlUtils.getDelBehaviorUrl(id);
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject jsonResult) {
				if(listener != null)
					listener.onRequestSuccess(null, "");
			}
			
			@Override
			public void onError(String errorMsg) {
				if(listener != null)
					listener.onRequestError(null,  errorMsg);
			}
		});
	}
	
	//发放行为
	public static void issueBehavior(List<NameValuePair> params,
			final OnBadgeDataListener<BehaviorDataUtil> listener,
			final IssueResponseListener eListener) {
		String url = SmartCampusUrlUtils.getIssueBehaviorUrl();
		// The caller's name-value pairs are sent alongside the URL rather than being encoded into
		// it.
		Net.instance().getJson(url, params, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject jsonResult) {
				if(listener != null)
					listener.onRequestSuccess(null, "");
				// The generic listener is notified first, and then eListener receives the unparsed
				// response JSON.
				if(eListener != null)
					eListener.onResponseListener(jsonResult);
			}
			
			@Override
			public void onError(String errorMsg) {
				if(listener != null)
					listener.onRequestError(null,  errorMsg);
			}
		});
		
	}
	//修改行为
	public static void modifyBehavior(List<NameValuePair> params,
			final OnBadgeDataListener<BehaviorDataUtil> listener) {
		// Edits from a caller-built parameter list against the edit URL, with no separate record
		// id argument.
		String url = SmartCampusUrlUtils.getEditBehaviorUrl();
		Net.instance().getJson(url, params, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject jsonResult) {
				if(listener != null)
					listener.onRequestSuccess(null, "");
			}
			
			@Override
			public void onError(String errorMsg) {
				if(listener != null)
					listener.onRequestError(null,  errorMsg);
			}
		});

	}
	//获取行为明细
	public static void getBehaviorDetails(final StudentBadge student,
			final OnBadgeDataListener<StudentBadge> listener) {
		// A null student fails at once with an empty message, and no request is sent.
		if(student == null){
			if(listener != null)
				listener.onRequestError(null, "");
			return;
		}
		String url = SmartCampusUrlUtils.getDelBehaviorDetailUrl(student.id);
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject jsonRoot) {
				// A missing "datas" array still reports success, with an empty list.
				JSONArray array = jsonRoot.optJSONArray("datas");
				ArrayList<StudentBadge> badges = new ArrayList<StudentBadge>();
				if(array != null)
				{
					int size = array.length();
					for (int i = 0; i < size; i++) {
						Object object = array.opt(i);
						JSONObject jsonObject = (JSONObject) object;
						// Null entries are skipped, so the list can be shorter than the array.
						if (jsonObject != null) {
							StudentBadge allBadge = new StudentBadge(jsonObject);
							// Each detail reuses the requested record's student and is flagged as
							// a behavior both on itself and on its nested remark bean.
							allBadge.student = student.student;
							allBadge.isBehavior = true;
							allBadge.badgeRemarkBean.isBehavior = true;
							badges.add(allBadge);
						}
					}
				}
				if(listener != null)
					listener.onRequestSuccess(badges, "");
			}
			
			@Override
			public void onError(String errorMsg) {
				if(listener != null)
					listener.onRequestError(null,  errorMsg);
			}
		});
	}
	
}
