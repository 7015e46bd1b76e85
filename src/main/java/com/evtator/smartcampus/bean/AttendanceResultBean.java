/*
 * Holds attendance results and builds them in one of two ways: as per-period results with a
 * status, a count and student ids, or as a teacher summary that expands each teacher's periods
 * into TInfo entries. getTeacherAttResult posts a request through Volley with the session cookie.
 * On code 0 it passes "datas" to parseAttrResult, which builds one bean per attResults entry. The
 * entry's position picks morning, afternoon or evening, and the top-level leaveSids is copied onto
 * every bean.
 */
package com.evtator.smartcampus.bean;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.DataResponse;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.newAttendance.TInfo;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceResultBean {
	/**
	 * Values of type; in the per-period constructor they come only from the entry's position in
	 * attResults.
	 */
	public static final int CLASSTYPE_MORNING = 1;
	public static final int CLASSTYPE_AFTERNOON = 2;
	public static final int CLASSTYPE_EVENING = 3;

	public int status;
	public int count;

	public String[] studentIds;
	public String leaveSids;

	public int type;
	
	public AttendanceResultBean(){
		
	}
	public AttendanceResultBean(JSONObject jsonObj, int index){

		String attPeriod = jsonObj.optString("attPeriod");
		// Indexes 0 to 4 map to morning, 5 to 9 to afternoon, and 10 or more to evening; for
		// example, index 7 gives CLASSTYPE_AFTERNOON.
		if(index <= 4) {
			this.type = CLASSTYPE_MORNING;
		}else if(index > 4 && index <= 9){
			this.type = CLASSTYPE_AFTERNOON;
		}else {
			this.type = CLASSTYPE_EVENING;
		}
		this.status = jsonObj.optInt("status");
		this.count = jsonObj.optInt("count");
		String sidString = jsonObj.optString("sids");
		// A missing "sids" gives "", and splitting "" yields an array with one empty string, so
		// studentIds is never null but may hold [""].
		this.studentIds = sidString.split(",");
		// parseAttrResult overwrites this with the top-level leaveSids.
		this.leaveSids = jsonObj.optString("leaveSids");
	}
	
	/**
	 * Filled only by the JSON teacher constructor; the two lists run in parallel, so
	 * teacherIds.get(i) equals teachers.get(i).id.
	 */
	public List<TInfo> teachers = new ArrayList<TInfo>();
	public List<Integer> teacherIds = new ArrayList<Integer>();

	public AttendanceResultBean(JSONObject jsonObj){
		status = jsonObj.optInt("status");
		count = jsonObj.optInt("count");
		
		JSONArray teachersArray = jsonObj.optJSONArray("teachers");
		if (teachersArray!=null) {
			for(int i = 0;i<teachersArray.length();i++){
				// Each teacher entry must be a JSON object; anything else fails the cast.
				JSONObject teacherJsonObj = (JSONObject) teachersArray.opt(i);
				TInfo tinfo;
				JSONArray periods = teacherJsonObj.optJSONArray("periods");
				// Only one to three periods are expanded, and each period adds its own TInfo, so a
				// teacher with two periods appears twice in both lists; an empty array or more
				// than three periods adds nothing for that teacher.
				if(periods != null) {
					if(periods.length() == 1) {
						tinfo = new TInfo(teacherJsonObj);
						String tyString = periods.optString(0);
						// The first character must be a digit giving the type, and the time is
						// taken from index 2 onward; for example, "1 08:00" gives type 1 and time
						// "08:00". A string shorter than two characters throws.
						tinfo.type = Integer.valueOf(tyString.substring(0,1));
						tinfo.time = tyString.substring(2, tyString.length());
						teacherIds.add(tinfo.id);
						teachers.add(tinfo);
					}else if(periods.length() == 2) {
						tinfo = new TInfo(teacherJsonObj);
						String tyString = periods.optString(0);
						tinfo.type = Integer.valueOf(tyString.substring(0,1));
						tinfo.time = tyString.substring(2, tyString.length());
						teacherIds.add(tinfo.id);
						teachers.add(tinfo);
						tinfo = new TInfo(teacherJsonObj);
						tyString = periods.optString(1);
						tinfo.type = Integer.valueOf(tyString.substring(0,1));
						tinfo.time = tyString.substring(2, tyString.length());
						teacherIds.add(tinfo.id);
						teachers.add(tinfo);
					}else if(periods.length() == 3) {
						tinfo = new TInfo(teacherJsonObj);
						String tyString = periods.optString(0);
						tinfo.type = Integer.valueOf(tyString.substring(0,1));
						tinfo.time = tyString.substring(2, tyString.length());
						teacherIds.add(tinfo.id);
						teachers.add(tinfo);
						tinfo = new TInfo(teacherJsonObj);
						tyString = periods.optString(1);
						tinfo.type = Integer.valueOf(tyString.substring(0,1));
						tinfo.time = tyString.substring(2, tyString.length());
						teacherIds.add(tinfo.id);
						teachers.add(tinfo);
						tinfo = new TInfo(teacherJsonObj);
						tyString = periods.optString(2);
						tinfo.type = Integer.valueOf(tyString.substring(0,1));
						tinfo.time = tyString.substring(2, tyString.length());
						teacherIds.add(tinfo.id);
						teachers.add(tinfo);
					}
				}else {
					// With no "periods" array, the teacher is added once with type 1 and its time
					// left as TInfo set it.
					tinfo = new TInfo(teacherJsonObj);
					tinfo.type = 1;
					teacherIds.add(tinfo.id);
					teachers.add(tinfo);
				}
			}
		}
	}
	
	/**
	 * 异步调用， @param listener 获取教师及班级考勤结果列表	
	 */
	public static void getTeacherAttResult(String classId, String date, final Activity activity, final DataResponse.Listener<ArrayList<AttendanceResultBean>> listener, final DataResponse.ErrorListener errorListener, final DataResponse.SessionInvalidListener sessionInvalidListener){
		
		String urlString = SmartCampusUrlUtils.getTeacherAttResultUrl(classId, date);
		LogHelper.d("getTeacherAttrResult urlString= "+urlString);
		
		// Sent as a POST with a null body, so classId and date travel only in the URL; the result
		// arrives later through the callbacks.
		CookieJsonRequest getRequest = new CookieJsonRequest(Request.Method.POST, urlString, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogHelper.d("getTeacherAttrResult response= "+response.toString());
				// Code 0 is success, -2 is an expired session, and any other code shows the
				// server's "msg".
				if (response.optInt("code") == 0) {
					ArrayList<AttendanceResultBean> resultbean = AttendanceResultBean
							.parseAttrResult(response
									.optJSONObject("datas"));
					if (listener != null) {
						listener.onResponse(resultbean);
					}
				} else if (response.optInt("code") == -2) {
					// The app returns to login first, then the optional session listener is told.
					InfoReleaseApplication.returnToLogin(activity);
					if (sessionInvalidListener != null) {
						sessionInvalidListener.onSessionInvalidResponse();
					}
				} else {
					Toast.makeText(activity, response.optString("msg"), 3000)
							.show();
					if (errorListener != null) {
						// A server-side error reaches errorListener with a null error, while a
						// network failure passes the VolleyError, so listeners must accept both.
						errorListener.onErrorResponse(null);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		});
		// Attaches the shared downloader's cookie so the request carries the logged-in session.
		getRequest.setCookie(HttpClientDownloader
				.getInstance().getCookie());
		InfoReleaseApplication.requestQueue.add(getRequest);

	}
	
	public static ArrayList<AttendanceResultBean> parseAttrResult(JSONObject jsonObj){
		ArrayList<AttendanceResultBean> beans = new ArrayList<AttendanceResultBean>();
		// A null input gives an empty list, never null.
		if (null == jsonObj) {
			return beans;
		}
		
		String leaveSids = jsonObj.optString("leaveSids");
		
		JSONArray attr = jsonObj.optJSONArray("attResults");
		if(attr != null){
			int len = attr.length();
			for ( int i = 0 ; i < len ; i++ ) {
				// Entries that are not objects are skipped, but i still counts them, so the period
				// type follows the position in the original array.
				if(attr.optJSONObject(i) != null) {
					AttendanceResultBean bean = new AttendanceResultBean(attr.optJSONObject(i),i);
					bean.leaveSids = leaveSids;
					beans.add(bean);
				}
			}
		}
		
		return beans;
	}

}
