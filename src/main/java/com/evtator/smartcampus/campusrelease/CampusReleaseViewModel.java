/*
 * Wraps the campus publishing server calls as static helpers. Each one builds a request URL
 * through SmartCampusUrlUtils, shows the activity's progress dialog, fires an asynchronous JSON
 * request through Net and dismisses the dialog in the listener. List and detail responses are
 * parsed from the "datas" member into beans and handed to the CommonCallBack, while write
 * operations report success with a null payload. On failure most methods only show a toast, but
 * some call back with null, the error text or the literal "error", so the payload type tells
 * callers what happened. The two long publishing methods build form parameters with Base64-encoded
 * addresses and per-audience recipient lists, and they share removeDuplicate.
 */
package com.evtator.smartcampus.campusrelease;

import android.util.Base64;
import android.util.Log;

import com.evtator.common.BaseActivity;
import com.evtator.common.CommonCallBack;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state: every request carries its own activity and callback, so concurrent calls do not
 * interfere except through the shared progress dialog on the activity.
 */
public class CampusReleaseViewModel {
	/**
	 * Fetches a column's content list. Entries in "datas" that are not JSON objects are skipped,
	 * and a missing array yields an empty list rather than null. On error the callback is never
	 * invoked.
	 */
	public static void getSchoolPublishContentList(final BaseActivity activity, String schoolId, String columnId, String type, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getSchoolPublishContentListUrl(schoolId, columnId, type);
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				// Hiding the dialog before parsing means it is dismissed even if a bean
				// constructor throws.
				activity.hideProgressDialog();
				ArrayList<PublishContentBean> list = new ArrayList<PublishContentBean>();
				JSONArray jsonArray = retJson.optJSONArray("datas");
				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if(jsonObject != null) {
							list.add(new PublishContentBean(jsonObject));
						}
					}
				}
				// Example: a "datas" array of [obj, 7, obj] produces a list of two
				// PublishContentBean objects.
				if(cb != null) {
					cb.callback(list);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("获取内容列表失败:" + error);
			}
		});				
	}

	/**
	 * Same parsing as the full list, for the caller's own content. The URL builder receives
	 * columnId, type and schoolId in that order, which differs from this method's parameter order.
	 */
	public static void getSchoolPublishMyContentList(final BaseActivity activity, String schoolId, String columnId, String type, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getSchoolPublishMyContentListUrl(columnId, type, schoolId);
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				ArrayList<PublishContentBean> list = new ArrayList<PublishContentBean>();
				JSONArray jsonArray = retJson.optJSONArray("datas");
				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if(jsonObject != null) {
							list.add(new PublishContentBean(jsonObject));
						}
					}
				}
				if(cb != null) {
					cb.callback(list);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("获取内容列表失败:" + error);
			}
		});				
	}

	/**
	 * Produces a single PublishParsePageBean from the "datas" object. The callback gets null both
	 * when the object is absent and after a request error, so null alone cannot tell the two
	 * apart.
	 */
	public static void getSchoolPublishParsePageUrl(final BaseActivity activity, String url, final CommonCallBack cb) {
		String newUrl = SmartCampusUrlUtils.getNewSchoolPublishParsePageUrl(url);

		activity.showProgressDialog();
		Net.instance().getJson(newUrl, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				PublishParsePageBean pageBean = null;
				JSONObject jsonObject = retJson.optJSONObject("datas");
				if(jsonObject != null) {
					pageBean = new PublishParsePageBean(jsonObject);
				}
				if(cb != null) {
					cb.callback(pageBean);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("解析页面失败:" + error);
				// The callback runs after the toast, so a caller waiting on it can stop its own
				// loading state on failure.
				if(cb != null) {
					cb.callback(null);
				}
			}
		});				
	}
	
	/**
	 * Deletes content by id. Success calls back with null and failure only toasts, so the callback
	 * firing means the delete succeeded.
	 */
	public static void delSchoolPublishContent(final BaseActivity activity, String contentId, final CommonCallBack cb) {
		
		String newUrl = SmartCampusUrlUtils.delNewSchoolPublishContentUrl(contentId);
		
		activity.showProgressDialog();
		Net.instance().getJson(newUrl, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("删除内容失败:" + error);
			}
		});					
	}	
	
	/**
	 * Submits a review action for one content item in a column. The callback fires only on
	 * success.
	 */
	public static void checkSchoolPublishContent(final BaseActivity activity, String contentId, String columnId, final CommonCallBack cb) {
		
		String url = SmartCampusUrlUtils.getSchoolPublishContentCheckUrl(contentId, columnId);
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("审核内容失败:" + error);
			}
		});					
	}	
	
	/**
	 * Sends the edit as form parameters rather than query text. url, title, contentId, columnId
	 * and type are always added even when null, while description and picurl are omitted when
	 * null.
	 */
	public static void editSchoolPublishContent(final BaseActivity activity, String contentId, String url, String title, String description, String picUrl, String columnId, String type, final CommonCallBack cb) {

		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

		urlParams.add(new BasicNameValuePair("url",url));
		urlParams.add(new BasicNameValuePair("title",title));
		urlParams.add(new BasicNameValuePair("contentId", contentId));
		if(description != null) {
			urlParams.add(new BasicNameValuePair("description",description));
		}
		if(picUrl != null) {
			urlParams.add(new BasicNameValuePair("picurl", picUrl));
		}	
		urlParams.add(new BasicNameValuePair("columnId", columnId));
		urlParams.add(new BasicNameValuePair("type", type));
		
		// makeUrl receives a null second argument, so only the path is supplied here and all data
		// travels in urlParams.
		String newUrl = SmartCampusUrlUtils.makeUrl("/school/publish/content/edit.htm", null);
		
		activity.showProgressDialog();
		Net.instance().getJson(newUrl, urlParams, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("提交修改内容失败:" + error);
			}
		}, false);					
	}	

	/**
	 * Mirrors the edit request without a contentId. It posts to add.htm and logs the target URL
	 * and type before sending.
	 */
	public static void addSchoolPublishContent(final BaseActivity activity, String url, String title, String description, String picUrl, String columnId, String type, final CommonCallBack cb) {

		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

		urlParams.add(new BasicNameValuePair("url",url));
		urlParams.add(new BasicNameValuePair("title",title));
		if(description != null) {
			urlParams.add(new BasicNameValuePair("description",description));
		}
		if(picUrl != null) {
			urlParams.add(new BasicNameValuePair("picurl", picUrl));
		}
		urlParams.add(new BasicNameValuePair("columnId", columnId));
		urlParams.add(new BasicNameValuePair("type", type));
		
		String newUrl = SmartCampusUrlUtils.makeUrl("/school/publish/content/add.htm", null);
		LogHelper.d("url:" + newUrl + "，type:" + type);	
		
		activity.showProgressDialog();
		Net.instance().getJson(newUrl, urlParams, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("发布内容失败:" + error);
			}
		}, false);					
	}	
	
	/**
	 * Convenience overload that always shows the progress dialog.
	 */
	public static void readOrPraiseSchoolPublishContent(final BaseActivity activity, String contentId, String columnId, int type, final CommonCallBack back) {
		readOrPraiseSchoolPublishContent(activity, true, contentId, columnId, type, back);
	}
	
	/**
	 * Unlike the other helpers, this one never toasts. Success calls back with null and failure
	 * calls back with the error string, so callers test the payload for null. showDialog gates
	 * both the show and the hide so they stay paired.
	 */
	public static void readOrPraiseSchoolPublishContent(final BaseActivity activity, final boolean showDialog, String contentId, String columnId, int type, final CommonCallBack cb) {
		
		String url = SmartCampusUrlUtils.getSchoolPublishContentReadAndPraiseUrl(contentId, columnId, type);
		if(showDialog) {
			activity.showProgressDialog();
		}
		LogHelper.d("url:" + url);
		Net.instance().getJson(url, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				if(showDialog) {
					activity.hideProgressDialog();
				}
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				if(showDialog) {
					activity.hideProgressDialog();
				}
				if(cb != null) {
					cb.callback(error);
				}
			}
		});					
	}	
	
	/**
	 * Loads the school's columns into PublishColumnBean objects, using the same skip-non-objects
	 * rule as the content lists. Errors only toast.
	 */
	public static void getSchoolPublishColumnList(final BaseActivity activity, String schoolId, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getNewSchoolPublishColumnListUrl(schoolId);
		activity.showProgressDialog();
		Log.d("url",url);	
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				ArrayList<PublishColumnBean> list = new ArrayList<PublishColumnBean>();
				JSONArray jsonArray = retJson.optJSONArray("datas");
				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if(jsonObject != null) {
							list.add(new PublishColumnBean(jsonObject));
						}
					}
				}
				if(cb != null) {
					cb.callback(list);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("获取栏目列表失败:" + error);
			}
		});				
	}
	
	/**
	 * Builds the publishing request. The six list arguments must be non-null, because the log
	 * statement calls size() on each before any null check. Each audience block is included only
	 * when its flag equals 1, and checkUserIds, extra files and reback are added independently of
	 * those flags.
	 */
	public static void addNewSchoolPublishContent(final BaseActivity activity, String url, String title, String picUrl, 
			String columnId, int pushToParent, int parentConfirm, 
			int pushToTeacher, int teacherConfirm,int pushToStudentReal, String filepath,String extrafileIds,String extrafileIdparams,
			List<Integer> gIds, List<Integer> sIds,List<Integer> pushToStudentGIds, List<Integer> pushToStudentSIds, List<Integer> tIds,
			List<Integer> checkUserIds,String reback,final CommonCallBack cb) {
		
		Log.e("url", "linkurl="+url +"\n title=" + title + "\n picurl=" + picUrl + "\n columnId=" + columnId + "\n pushToParent="+pushToParent
				+"\n parentConfirm=" + parentConfirm + "\n pushToTeacher=" + pushToTeacher + "\n teacherConfirm=" + teacherConfirm+ "\npushToStd:"+pushToStudentReal
				+" \n extrafileIds="+extrafileIds+"\n extrafileIdparams=" + extrafileIdparams 
				+ "\n groupIds.size()="+gIds.size()+"="+gIds.toString()+ "\n stdgroupIds.size()="+pushToStudentGIds.size()+"="+pushToStudentGIds.toString()+ "\n studentSids.size()="+sIds.size()+"="+sIds.toString()
				+ "\n stdstudentSids.size()="+pushToStudentSIds.size()+"="+pushToStudentSIds.toString()+ "\n teacherSids.size()="+tIds.size()+"="+tIds.toString()
				+ "\n checkUserIds.size()="+checkUserIds.size()+"="+checkUserIds.toString() + "\n reback=" + reback);
		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		String newUrl = SmartCampusUrlUtils.makeUrl("/school/publishing/content/add.htm", null);
		
		// The value is whatever UrlUtils.getEncodeParamValue returns for the names "title" and
		// "reback". It is added first, ahead of the data fields.
		urlParams.add(new BasicNameValuePair("dunjlgkx", UrlUtils.getEncodeParamValue("title","reback")));
		urlParams.add(new BasicNameValuePair("columnId", columnId));
		urlParams.add(new BasicNameValuePair("title",title));

		// URL_SAFE Base64 uses '-' and '_' instead of '+' and '/'. It keeps '=' padding and,
		// because NO_WRAP is not set, the output includes line breaks. Each of the three addresses
		// is sent only when non-null.
		try {
			if(filepath != null) {
				String b64 = Base64.encodeToString(filepath.getBytes("UTF-8"),Base64.URL_SAFE);
				urlParams.add(new BasicNameValuePair("contentfileurl", b64));
			}
			if(url != null) {
				String b64 = Base64.encodeToString(url.getBytes("UTF-8"),Base64.URL_SAFE);
				urlParams.add(new BasicNameValuePair("linkurl", b64));
			}
			if(picUrl != null) {
				String b64 = Base64.encodeToString(picUrl.getBytes("UTF-8"),Base64.URL_SAFE);
				urlParams.add(new BasicNameValuePair("picurl", b64));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Any value other than 1 omits pushToTeacher, teacherConfirm and the teacher ids entirely.
		// teacherConfirm is sent whatever its value once the flag is 1.
		if(pushToTeacher == 1) {
			urlParams.add(new BasicNameValuePair("pushToTeacher",String.valueOf(pushToTeacher)));
			urlParams.add(new BasicNameValuePair("teacherConfirm",String.valueOf(teacherConfirm)));
			if(tIds!=null&&tIds.size()>0){
				// removeDuplicate rewrites tIds itself, so the caller's list loses its duplicates
				// and its order. Example: [5, 3, 5] becomes 3 and 5 once each, sent as two
				// teacherSids entries.
				List<Integer> newTIs = removeDuplicate(tIds);
				for(int i=0;i<newTIs.size();i++){
					urlParams.add(new BasicNameValuePair("teacherSids",String.valueOf(newTIs.get(i))));
				}
			}
		}
		if(pushToStudentReal == 1){
			urlParams.add(new BasicNameValuePair("pushToStudent",String.valueOf(pushToStudentReal)));
			// Student group ids are sent as given without deduplication, so a repeated group id
			// produces repeated pushToStudentGroupIds entries.
			if(pushToStudentGIds!=null){
				for(int i=0;i<pushToStudentGIds.size();i++){
					urlParams.add(new BasicNameValuePair("pushToStudentGroupIds",String.valueOf(pushToStudentGIds.get(i))));
				}
			}
			if(pushToStudentSIds!=null&&pushToStudentSIds.size()>0){	
				List<Integer> newSIs = removeDuplicate(pushToStudentSIds);
				for(int i=0;i<newSIs.size();i++){
					urlParams.add(new BasicNameValuePair("pushToStudentSids",String.valueOf(newSIs.get(i))));
				}
			}
			
		}
		// Parent pushes send groupIds without deduplication and studentSids deduplicated, matching
		// the student block's treatment of groups and individuals.
		if(pushToParent == 1) {
			urlParams.add(new BasicNameValuePair("pushToParent",String.valueOf(pushToParent)));
			urlParams.add(new BasicNameValuePair("parentConfirm",String.valueOf(parentConfirm)));
			if(gIds != null) {
				for(int i = 0;i<gIds.size();i++){
					urlParams.add(new BasicNameValuePair("groupIds",String.valueOf(gIds.get(i))));
				}
			}
			if(sIds != null) {						
				if(sIds.size() > 0){
					List<Integer> newSIs = removeDuplicate(sIds);
					for(int i=0;i<newSIs.size();i++){
						urlParams.add(new BasicNameValuePair("studentSids",String.valueOf(newSIs.get(i))));
					}
				}
			}
		}
		// Reviewer ids are added whenever the list is non-null, even if no audience flag is 1, and
		// duplicates are kept.
		if(checkUserIds!=null){
			for(int i=0;i<checkUserIds.size();i++){
				urlParams.add(new BasicNameValuePair("checkUserIds",String.valueOf(checkUserIds.get(i))));
			}
		}
		// extrafileIdparams is sent only alongside extrafileIds, and it is passed through even
		// when it is itself null.
		if(extrafileIds!=null){
			urlParams.add(new BasicNameValuePair("extrafileIds", extrafileIds));
			urlParams.add(new BasicNameValuePair("extrafileIdparams",extrafileIdparams));
		}
		
		// An empty reback string is treated like null and left out.
		if(reback != null && !reback.isEmpty()) {
			urlParams.add(new BasicNameValuePair("reback", reback));
		}
	
		Log.d("url","urlParams"+urlParams.toString());	
		
		activity.showProgressDialog();
		// Only success reaches the callback. Errors end in a toast with no callback.
		Net.instance().getJson(newUrl,urlParams, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("发布内容失败:" + error);
			}
		}, false);					
	}	
	
	/**
	 * Paginated content list. page and pageSize are forwarded to the URL builder together with a
	 * fixed final argument of 0. On error the callback receives the String "error" instead of a
	 * list, so callers must check the payload type before casting.
	 */
	public static void getNewSchoolPublishContentList(final BaseActivity activity, String schoolId, String columnId, String type,int page, int pageSize, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getNewSchoolPublishContentListUrl(schoolId, columnId, type,page,pageSize,0);
		activity.showProgressDialog();
		Log.d("url","url");
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				ArrayList<PublishContentBean> list = new ArrayList<PublishContentBean>();
				JSONArray jsonArray = retJson.optJSONArray("datas");
				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if(jsonObject != null) {
							list.add(new PublishContentBean(jsonObject));
						}
					}
				}
				if(cb != null) {
					cb.callback(list);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("获取内容列表失败:" + error);
				if(cb != null) {
					cb.callback("error");
				}
			}
		});				
	}
	
	/**
	 * Paginated list of the caller's own content. The builder receives schoolId, type, columnId,
	 * page, pageSize and 0, and errors call back with "error" as in the full list.
	 */
	public static void getNewSchoolPublishMyContentList(final BaseActivity activity, String schoolId, String columnId, String type,int page, int pageSize, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getMewSchoolPublishMyContentListUrl(schoolId, type, columnId,page,pageSize,0);
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				ArrayList<PublishContentBean> list = new ArrayList<PublishContentBean>();
				JSONArray jsonArray = retJson.optJSONArray("datas");
				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if(jsonObject != null) {
							list.add(new PublishContentBean(jsonObject));
						}
					}
				}
				if(cb != null) {
					cb.callback(list);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("获取内容列表失败:" + error);
				if(cb != null) {
					cb.callback("error");
				}
			}
		});				
	}
	
	/**
	 * Same parameter assembly as addNewSchoolPublishContent, plus contentId placed after the
	 * dunjlgkx entry, sent to edit.htm. All six lists must again be non-null because of the log
	 * statement.
	 */
	public static void editNewSchoolPublishContent(final BaseActivity activity,String contentId, String url, String title, String picUrl, 
			String columnId, int pushToParent, int parentConfirm, 
			int pushToTeacher, int teacherConfirm,int pushToStudentReal, String filepath,String extrafileIds,String extrafileIdparams,
			List<Integer> gIds, List<Integer> sIds,List<Integer> pushToStudentGIds, List<Integer> pushToStudentSIds, List<Integer> tIds,
			List<Integer> checkUserIds,String reback,final CommonCallBack cb){

		Log.e("url", "linkurl="+url +"\n title=" + title + "\n picurl=" + picUrl + "\n columnId=" + columnId + "\n pushToParent="+pushToParent
				+"\n parentConfirm=" + parentConfirm + "\n pushToTeacher=" + pushToTeacher + "\n teacherConfirm=" + teacherConfirm+ "\npushToStd:"+pushToStudentReal
				+"\n extrafileIds="+extrafileIds+"\n extrafileIdparams=" + extrafileIdparams 
				+ "\n groupIds.size()="+gIds.size()+"="+gIds.toString()+ "\n stdgroupIds.size()="+pushToStudentGIds.size()+"="+pushToStudentGIds.toString()+ "\n studentSids.size()="+sIds.size()+"="+sIds.toString()
				+ "\n teacherSids.size()="+tIds.size()+"="+tIds.toString()+ "\n stdstudentSids.size()="+pushToStudentSIds.size()+"="+pushToStudentSIds.toString()
				+ "\n checkUserIds.size()="+checkUserIds.size()+"="+checkUserIds.toString()+"\n contentId="+contentId+"\n reback=" + reback);
		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		String newUrl = SmartCampusUrlUtils.makeUrl("/school/publishing/content/edit.htm",
				null);
		// Uses the same dunjlgkx entry as the add request, derived from the names "title" and
		// "reback".
		urlParams.add(new BasicNameValuePair("dunjlgkx", UrlUtils.getEncodeParamValue("title","reback")));
		urlParams.add(new BasicNameValuePair("contentId", contentId));
		urlParams.add(new BasicNameValuePair("columnId", columnId));
		urlParams.add(new BasicNameValuePair("title",title));

		// The addresses are encoded exactly as in the add request, so the server decodes both with
		// the same rules.
		try {
			if(filepath != null) {
				String b64 = Base64.encodeToString(filepath.getBytes("UTF-8"),Base64.URL_SAFE);
				urlParams.add(new BasicNameValuePair("contentfileurl", b64));
			}
			if(url != null) {
				String b64 = Base64.encodeToString(url.getBytes("UTF-8"),Base64.URL_SAFE);
				urlParams.add(new BasicNameValuePair("linkurl", b64));
			}
			if(picUrl != null) {
				String b64 = Base64.encodeToString(picUrl.getBytes("UTF-8"),Base64.URL_SAFE);
				urlParams.add(new BasicNameValuePair("picurl", b64));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The audience rules match the add request: flag 1 enables a block, and individual ids are
		// deduplicated in place in the caller's lists.
		if(pushToTeacher == 1) {
			urlParams.add(new BasicNameValuePair("pushToTeacher",String.valueOf(pushToTeacher)));
			urlParams.add(new BasicNameValuePair("teacherConfirm",String.valueOf(teacherConfirm)));
			if(tIds!=null&&tIds.size()>0) {
				List<Integer> newTIs = removeDuplicate(tIds);
				for(int i=0;i<newTIs.size();i++) {
					urlParams.add(new BasicNameValuePair("teacherSids",String.valueOf(newTIs.get(i))));
				}
			}
		}
		if(pushToStudentReal == 1) {
			urlParams.add(new BasicNameValuePair("pushToStudent",String.valueOf(pushToStudentReal)));
			if(pushToStudentGIds != null) {
				for(int i=0;i<pushToStudentGIds.size();i++) {
					urlParams.add(new BasicNameValuePair("pushToStudentGroupIds",String.valueOf(pushToStudentGIds.get(i))));
				}
			}
			if(pushToStudentSIds!=null&&pushToStudentSIds.size()>0) {
				List<Integer> newSIs = removeDuplicate(pushToStudentSIds);
				for(int i=0;i<newSIs.size();i++) {
					urlParams.add(new BasicNameValuePair("pushToStudentSids",String.valueOf(newSIs.get(i))));
				}
			}
			
		}
		if(pushToParent == 1) {
			urlParams.add(new BasicNameValuePair("pushToParent",String.valueOf(pushToParent)));
			urlParams.add(new BasicNameValuePair("parentConfirm",String.valueOf(parentConfirm)));
			if(gIds != null) {
				for(int i = 0;i<gIds.size();i++) {
					urlParams.add(new BasicNameValuePair("groupIds",String.valueOf(gIds.get(i))));
				}
			}
			if(sIds != null) {
				if(sIds.size() > 0) {
					List<Integer> newSIs = removeDuplicate(sIds);
					for(int i=0;i<newSIs.size();i++) {
						urlParams.add(new BasicNameValuePair("studentSids",String.valueOf(newSIs.get(i))));
					}
				}
			}
		}
		// Reviewer ids, extra files and reback follow the same independent rules as in the add
		// request.
		if(checkUserIds!=null) {
			for(int i=0;i<checkUserIds.size();i++) {
				urlParams.add(new BasicNameValuePair("checkUserIds",String.valueOf(checkUserIds.get(i))));
			}
		}
		if(extrafileIds!=null) {
			urlParams.add(new BasicNameValuePair("extrafileIds", extrafileIds));
			urlParams.add(new BasicNameValuePair("extrafileIdparams",extrafileIdparams));
		}
		
		if(reback != null && !reback.isEmpty()) {
			urlParams.add(new BasicNameValuePair("reback", reback));
		}

		// The dialog is shown before the parameter log, so any delay from building the log string
		// happens while it is visible.
		activity.showProgressDialog();
		LogHelper.d("urlParams " + urlParams.toString());
		Net.instance().getJson(newUrl,urlParams, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("发布内容失败:" + error);
			}
		}, false);
	}
	
	/**
	 * Review action for the paginated content API, which also takes the school id. The callback
	 * fires only on success.
	 */
	public static void checkNewSchoolPublishContent(final BaseActivity activity, String schoolId, String contentId, String columnId, final CommonCallBack cb) {
		
		String url = SmartCampusUrlUtils.getNewSchoolPublishContentCheckUrl(schoolId, contentId, columnId);
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
							
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("审核内容失败:" + error);
			}
		});					
	}	
	
	/**
	 * Sends a read or confirm action whose URL also carries page and pageSize. The response body
	 * is ignored and success calls back with null.
	 */
	public static void ReadAndConfirmContent(final BaseActivity activity, String schoolId, String contentId, 
			int type, int page, int pageSize, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getNewSchoolPublishContentReadAndPraiseUrl(schoolId, contentId, type,page,pageSize);
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("确认失败:" + error);
			}
		});				
	}
	
	/**
	 * Triggers an unread reminder for the school. The response body is ignored, success calls back
	 * with null and failure only toasts.
	 */
	public static void unreadRemindContent(final BaseActivity activity, String schoolId, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getUnreadRemindUrl(schoolId);		
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback(null);
				}
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.reportToast("请求失败:" + error);
			}
		});				
	}
	/**
	 * Loads one content item. If "datas" is missing on success, the callback is never invoked, and
	 * on error it receives "error" before the toast appears.
	 */
	public static void getPublishContentDetail(final BaseActivity activity, String contentId, String columnId, int type, final CommonCallBack cb) {
		String url = SmartCampusUrlUtils.getPublishingDetailUrl(contentId, columnId, type);
		activity.showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject retJson) {
				activity.hideProgressDialog();
				JSONObject jsonObject = retJson.optJSONObject("datas");
				if(jsonObject != null) {
					PublishContentBean list = new PublishContentBean(jsonObject);
					if(cb != null) {
						cb.callback(list);
					}
				}
				
			}
			
			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				if(cb != null) {
					cb.callback("error");
				}
				activity.reportToast("error:" + error);
			}
		});				
	}
	/**
	 * Deduplicates through a HashSet and then refills the same list, so it returns the argument
	 * object itself, now modified. Element order afterwards follows the set's iteration order, not
	 * the original order. An empty list stays empty.
	 */
	private static List<Integer> removeDuplicate(List<Integer> sIds) {  
		HashSet<Integer> h  =  new  HashSet<Integer>(sIds);
		sIds.clear();
		sIds.addAll(h);
		return sIds;
	}
}
