/*
 * Holds one contention task read from a JSON object and works out its display state from its date
 * range, its daily answer window, the answer progress and the medal flag. getContentionTaskData
 * posts to the task-info URL with the shared downloader's cookie. On a code-0 reply it works out
 * the server-minus-device clock offset from the reply's "time", builds one bean per object in
 * "datas", copies the offset into each bean and passes the list to the listener. getState reads
 * that offset, so a bean built directly keeps an offset of zero and is judged by device time.
 */
package com.evtator.smartcampus.medalcontention;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieStringRequest;
import com.evtator.inforelease.util.DataResponse;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.widgets.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentionTaskBean {
	/**
	 * State codes returned by getState. Once the task is running, the medal-taken codes 9 to 11
	 * take priority over the answering-window codes.
	 */
	public static int STATE_ANSWERED     = 2;//按时作答完成
	public static int STATE_ANSWERED_NOT = 7;//未按时作答已完成
	public static int STATE_OVER_END = 1;//过了截至日期
	public static int STATE_TO_ANSWER     = 3;//按时作答
	public static int STATE_TO_ANSWER_NOT= 6;//未按时作答
	public static int STATE_ANSWERED_PART= 4;//部分完成  按时作答
	public static int STATE_ANSWERED_PART_NOT= 8;//部分完成  未按时作答
	public static int STATE_FINISH= 5;//已上交
	public static int STATE_NOT_BEGIN = 0;//还未开始
	public static int STATE_ANSWERED_FINISH_1    = 9;//部分完成 已领取勋章
	public static int STATE_ANSWERED_FINISH_2    = 10;//按时作答完成 已领取勋章
	public static int STATE_ANSWERED_FINISH_3    = 11;//未按时作答完成 已领取勋章
	public static String STATE_TYPE = "state_type";
	
	public String taskId;
	public String name;
	public String medalId;
	public String icon;
	public String startDate;
	public String endDate;
	public String beginTime;
	public String endTime;
	public String maxAnswerTime;
	public String questionnum;
	public String totalScore;
	public String donenum;
	public String getscore;
	public int isgetmedal = 0;
	public String medalname;
	public String submitTime;
	public int way = 1; //1:按时 2:不按时
	/**
	 * Stays zero unless getContentionTaskData copies in the offset it computed from the server
	 * reply.
	 */
	private long mistiming = 0;// 服务器时间与本机时间的相差    服务器时间 - 本机时间
	/**
	 * A null object leaves every field at its default. Missing string keys become empty strings
	 * through optString, and a missing "way" or "isgetmedal" reads as 0, so the default way of 1
	 * survives only for a null object.
	 */
	public ContentionTaskBean(JSONObject obj){
		if(obj==null){
			return ;
		}
		taskId = obj.optString("taskId");
		name = obj.optString("name");
		medalId = obj.optString("medalId");
		icon = obj.optString("icon");
		startDate = obj.optString("startDate");
		endDate = obj.optString("endDate");
		beginTime = obj.optString("beginTime");
		endTime = obj.optString("endTime");
		maxAnswerTime = obj.optString("maxAnswerTime");
		questionnum = obj.optString("questionnum");
		totalScore = obj.optString("totalScore");
		donenum = obj.optString("donenum");
		getscore= obj.optString("getscore");
		isgetmedal= obj.optInt("isgetmedal");
		medalname= obj.optString("medalname");
		submitTime = obj.optString("submitTime");
		way =  obj.optInt("way");
	}
	/**
	 * Treats null, blank, "0" and the literal texts "null" and "NULL" as no answer-time limit.
	 * When a limit is set, getState reports any task with at least one answer as handed in.
	 */
	public boolean isMaxAnswerTimeEmpty(){
		if(maxAnswerTime==null){
			return true;
		}
		if(maxAnswerTime.trim().isEmpty()){
			return true;
		}
		if(maxAnswerTime.equals("0") || maxAnswerTime.equals("null") || maxAnswerTime.equals("NULL")){
			return true;
		}
		return false;
	}
	/**
	 * Fills a missing endTime, beginTime, donenum or questionnum in place with whole-day bounds or
	 * "0", so the first call changes those fields. A non-numeric donenum or questionnum makes
	 * parseInt throw NumberFormatException.
	 */
	public int getState(){
		if(endTime == null || endTime.isEmpty()){
			endTime = "23:59:59";
		}
		if(beginTime == null || beginTime.isEmpty()){
			beginTime = "00:00:00";
		}
		Calendar end = TimeUtils.getFormatCalendar(endDate+" "+endTime,  TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
		Calendar currCal = Calendar.getInstance();
		
		// Today's date is taken from device time before the server offset is added below, so the
		// daily window is tied to the device's calendar date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currCal.getTime());
		if(donenum==null || donenum.isEmpty()){
			donenum = "0";
		}
		if(questionnum==null || questionnum.isEmpty()){
			questionnum = "0";
		}
		int do_num = Integer.parseInt(donenum);
		int q_num = Integer.parseInt(questionnum);
		
		// Moves device time onto server time. With an offset of 5000, a device reading of 09:59:57
		// is judged as 10:00:02.
		long curCalendar = currCal.getTimeInMillis()+mistiming;
		currCal.setTimeInMillis(curCalendar);
		//已过截止日期
		if(end != null && curCalendar > end.getTimeInMillis()){
			return STATE_OVER_END;
		}
		// The deadline check runs first, so a task past its end is reported as over even if it was
		// finished or its medal taken. A start or end that fails to parse skips its own check.
		Calendar begin = TimeUtils.getFormatCalendar(startDate+" "+beginTime,  TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
		//还未开始
		if(begin != null && curCalendar < begin.getTimeInMillis()){
			return STATE_NOT_BEGIN;
		}
		
		// Both bounds are strict. A time exactly on begin or end, or a bound that failed to parse,
		// falls through to STATE_NOT_BEGIN at the bottom.
		if(begin != null && end !=null && curCalendar > begin.getTimeInMillis() && curCalendar < end.getTimeInMillis()){

			// Today's window joins the device date with the task's beginTime and endTime.
			Calendar beginoftoday = TimeUtils.getFormatCalendar(dateString+" "+beginTime,  TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
			Calendar endoftoday = TimeUtils.getFormatCalendar(dateString+" "+endTime,  TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
			// With an answer-time limit, any answered question counts as handed in, and this check
			// comes before the medal check.
			if(!isMaxAnswerTimeEmpty()){
				if(do_num > 0){
					return STATE_FINISH;//已上交
				}
			}
			// A taken medal decides the state whatever the daily window says.
			if(isgetmedal == 1){
				if(do_num == q_num){
					return STATE_ANSWERED_FINISH_2;//按时作答完成 已领取勋章
				}else if(do_num > 0){
					return STATE_ANSWERED_FINISH_1;//部分完成 已领取勋章
				}else{
					return STATE_ANSWERED_FINISH_3;//未按时作答完成 已领取勋章
				}
			}
			if(taskId.equals("241") == true){
				LogHelper.e("curCalendar = "+curCalendar+"   todayStart = " + beginoftoday.getTimeInMillis());
			}
			// Example: window 08:00:00 to 10:00:00, 3 of 5 answered, no limit, no medal. At 09:00
			// this gives STATE_ANSWERED_PART (4); at 11:00 the else branch gives
			// STATE_ANSWERED_PART_NOT (8). With 0 questions and 0 answers the counts are equal, so
			// the task counts as completed.
			if(curCalendar > beginoftoday.getTimeInMillis() && endoftoday.getTimeInMillis() > curCalendar){  //在开始结束时间内
				if(do_num == q_num){
					return STATE_ANSWERED;//按时作答完成
				}else if(do_num > 0){
					return STATE_ANSWERED_PART;//部分类型
				}else{
					return STATE_TO_ANSWER;
				}
			}else{
				if(do_num == q_num){
					return STATE_ANSWERED_NOT;//按时作答 已完成 ，未按时作答
				}else if(do_num > 0){
					return STATE_ANSWERED_PART_NOT;//部分完成  未按时
				}else{
					return STATE_TO_ANSWER_NOT;//未按时 未上交
				}
			}
		}
		return STATE_NOT_BEGIN;
	}
	
	/**
	 * Queues the task-info request for the class. It reports through one of the listeners, each of
	 * which may be null. No listener is called if the activity is gone or the body is not JSON.
	 */
	public static void getContentionTaskData(final String sclassId,
			final Activity activity,
			final DataResponse.Listener<ArrayList<ContentionTaskBean>> listener,
			final DataResponse.ErrorListener errorListener,
			final DataResponse.SessionInvalidListener sessionInvalidListener) {
		String url = SmartCampusUrlUtils.getTaskInfoUrl(sclassId);
		Log.e("run", url);
		CookieStringRequest stringReq = new CookieStringRequest(Request.Method.POST, url,
				new com.android.volley.Response.Listener<String>() {
					private long mistiming;

					@Override
					public void onResponse(String s) {
						// A reply that arrives after the activity is destroyed is dropped without
						// calling any listener.
						if ((activity == null) || activity.isDestroyed()) {
							return;
						}
						JSONObject jsonobj = null;

						// An unparseable body leaves jsonobj null, and the method returns without
						// a callback.
						try {
							jsonobj = new JSONObject(s);
						} catch (JSONException je) {

						}

						if (null == jsonobj) {
							return;
						}
						if (jsonobj.optInt("code") == -2) {
							// 有其他人登录，当前用户被挤掉
							InfoReleaseApplication.returnToLogin(activity);
							if (sessionInvalidListener != null) {
								sessionInvalidListener
										.onSessionInvalidResponse();
							}
						} else if (jsonobj.optInt("code") != 0) {
							// Any other nonzero code shows the server's "msg" for 3000 ms when
							// present, then signals failure with a null VolleyError.
							String info = jsonobj.optString("msg");
							if (info != null && !info.isEmpty()) {
								Toast.makeText(activity, info,
										3000)
										.show();
							}
							if (errorListener != null) {
								errorListener.onErrorResponse(null);
							}
						} else {
							LogHelper.d("data:" + jsonobj.toString());
							// Example: a server time 5 s ahead of the device gives an offset of
							// 5000. A missing or unparseable "time" leaves the offset at 0.
							String timeStr = jsonobj.optString("time");
							if (timeStr != null && !timeStr.isEmpty()) {
								try {
									long millis = com.evtator.smartcampus.utils.TimeUtils.getCurrentMillis();//手机时间long
									long serverTimes  =  com.evtator.smartcampus.utils.TimeUtils.getMillis(timeStr,"yyyy-MM-dd HH:mm:ss"); //返回的是服务器时间字符串
									mistiming = serverTimes  -  millis;    //服务器时间 - 本机时间
									Log.e("mistiming", "mistiming=="+mistiming);
								} catch (ParseException e) {
									e.printStackTrace();
								}									
							}
							JSONArray jsonDatas = jsonobj.optJSONArray("datas");
							ArrayList<ContentionTaskBean> contentionTaskBeans = new ArrayList<ContentionTaskBean>();
							// A reply without "datas" makes jsonDatas null and gives an empty list.
							for (int i = 0; jsonDatas != null && i < jsonDatas.length(); i++) {
								JSONObject obj = jsonDatas.optJSONObject(i);
								if (obj != null) {
									ContentionTaskBean taskBean = new ContentionTaskBean(obj);
									// Every bean gets the same offset, so the whole list is judged
									// against one server clock reading.
									taskBean.mistiming = mistiming ;
									contentionTaskBeans.add(taskBean);
								}
							}
							if (listener != null) {
								listener.onResponse(contentionTaskBeans);
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if ((activity == null) || activity.isDestroyed()) {
							return;
						}
						// A network failure shows the app's network-failure message and passes the
						// Volley error on.
						InfoReleaseApplication.showNetWorkFailed(activity);
						if (errorListener != null) {
							errorListener.onErrorResponse(arg0);
						}
					}
				});
		// Sends the downloader's stored cookie with the request. The request runs asynchronously,
		// so this method returns before any callback.
		stringReq.setCookie(HttpClientDownloader.getInstance().getCookie());
		InfoReleaseApplication.requestQueue.add(stringReq);
	}
	
}
