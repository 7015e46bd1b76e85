/*
 * Models one entry of a student medal ranking parsed from JSON and fetches the grade ranking list
 * from the server. The one-argument constructor reads per-medal ranking fields. The flagged one
 * reads an overall ranking, where score is taken from totalScore as a string.
 * getStudentMedalRankData shows a progress dialog, requests the grade rank URL, parses each datas
 * entry with the one-argument constructor and passes the list to the listener.
 */
package com.evtator.smartcampus.medalcontention;

import com.evtator.common.ProgressDialogOpInterface;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DataResponse;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentMedalRankBean {
	public String sid;
	public String studentname;
	public String medalid;
	public String mdedelname;
	public String score;
	public int isgetmedal;
	public int rank;
	public int totalScore;
	public int medalnums;
	public int graderank;
	public int way = 0;//2:自动作答
	public int badgeScore;
	
	public StudentMedalRankBean(JSONObject obj){
		if(obj == null){
			return;
		}
		
		sid = obj.optString("sid");
		studentname = obj.optString("studentname");
		medalid = obj.optString("medalid");
		mdedelname = obj.optString("mdedelname");
		score = obj.optString("score");
		isgetmedal = obj.optInt("isgetmedal");
		graderank = obj.optInt("graderank");
		rank = obj.optInt("rank");
		way = obj.optInt("way");
		// badgeScore defaults to 0 when absent. The other ints default to 0 through optInt anyway,
		// and strings default to an empty string.
		badgeScore = obj.optInt("badgeScore", 0);
   }
	
	/**
	 * The flag is not read and only picks this overload. Here score holds the JSON totalScore as
	 * text, and the int totalScore field stays 0.
	 */
	public StudentMedalRankBean(JSONObject obj, int flag){
		if(obj == null){
			return;
		}
		sid = obj.optString("sid");
		studentname = obj.optString("studentname");		
	    rank = obj.optInt("rank");
		score = obj.optString("totalScore");
		medalnums = obj.optInt("medalnums");
		badgeScore = obj.optInt("badgeScore", 0);
   }
	
	public static void getStudentMedalRankData(String groupId, String gradeId, ProgressDialogOpInterface opInterface,
			final DataResponse.Listener<ArrayList<StudentMedalRankBean>> listener){
		// opInterface is dereferenced immediately, so it must not be null. The final copy lets the
		// anonymous callback reach it.
		final ProgressDialogOpInterface opInterface_ = opInterface;
		opInterface_.showProgressDialog();

		String url = SmartCampusUrlUtils.getGradeMedalRankUrl(groupId, gradeId);
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject obj) {
				opInterface_.hideProgressDialog();
				// A response without a datas array yields an empty list.
				JSONArray datasArray = obj.optJSONArray("datas");
				ArrayList<StudentMedalRankBean> studentMedalRankBeans = new ArrayList<StudentMedalRankBean>();

				for (int i = 0; datasArray != null && i < datasArray.length(); i++) {
					JSONObject jsonObj = datasArray.optJSONObject(i);
					if (jsonObj != null) {
						StudentMedalRankBean bean = new StudentMedalRankBean(jsonObj);
						studentMedalRankBeans.add(bean);
					}
				}
				
				if (listener != null) {
					listener.onResponse(studentMedalRankBeans);
				}
			}
			
			@Override
			public void onError(String msg) {
				opInterface_.hideProgressDialog();
			}
		}, true);
	}
}
