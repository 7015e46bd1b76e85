/*
 * Sends the server requests for family numbers and guardians as static calls that all go through
 * request. Each public method builds its URL with SmartCampusUrlUtils. request shows a progress
 * dialog when the context implements ProgressDialogOpInterface, fetches JSON through Net and hides
 * the dialog on either outcome. On success it calls back with either a parsed list or the raw
 * reply. On error it never calls back, so a caller must not rely on the callback to leave a
 * waiting state.
 */
package com.evtator.smartcampus.communicine.setting;

import android.content.Context;

import com.evtator.common.ProgressDialogOpInterface;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 亲情号和监护人的服务器请求。请求时页面显示等待框；成功才回调，失败提示服务器的错误。
 */
public class FamilyAffectionViewModel {

	/**
	 * Depending on the method, data is an ArrayList of FamilyAffectionBean, the reply JSONObject,
	 * or an Integer user id.
	 */
	public interface Callback {
		void callback(Object data);
	}

	/** 学生的亲情号，回调ArrayList&lt;FamilyAffectionBean&gt; */
	public static void getFamilyaffectionList(Context context, int sid, Callback callback) {
		request(context, SmartCampusUrlUtils.getFamilyaffectionListUrl(sid), true, callback);
	}

	public static void delFamilyaffection(Context context, int id, Callback callback) {
		request(context, SmartCampusUrlUtils.getFamilyaffectionDelUrl(id), false, callback);
	}

	/** 所有亲情号对老师可见(flag为1)或不可见(0) */
	public static void setAllFamilyaffection(Context context, int flag, List<FamilyAffectionBean> datas, Callback callback) {
		// ids and visibles are parallel arrays. For example, beans with ids 5 and 7 and flag 1
		// give ids [5,7] and visibles [1,1].
		int[] ids = new int[datas.size()];
		int[] visibles = new int[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			ids[i] = datas.get(i).id;
			visibles[i] = flag;
		}
		request(context, SmartCampusUrlUtils.getFamilyaffectionVisibleUrl(ids, visibles), false, callback);
	}

	/** 每个亲情号按其teacher_visible对老师可见或不可见 */
	public static void setFamilyaffectionVisible(Context context, List<FamilyAffectionBean> datas, Callback callback) {
		int[] ids = new int[datas.size()];
		int[] visibles = new int[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			ids[i] = datas.get(i).id;
			visibles[i] = datas.get(i).teacher_visible;
		}
		// This uses the same URL builder as setAllFamilyaffection, but here each entry takes its
		// own bean's teacher_visible value.
		request(context, SmartCampusUrlUtils.getFamilyaffectionVisibleUrl(ids, visibles), false, callback);
	}

	/** 学生的监护人，回调ArrayList&lt;FamilyAffectionBean&gt; */
	public static void getFamilyInfoList(Context context, int sid, Callback callback) {
		request(context, SmartCampusUrlUtils.getParentRelationListUrl(sid), true, callback);
	}

	/** 新增监护人，回调其用户id(Integer) */
	public static void addRelation(Context context, int sid, String phone, String resId, String verCode, int type,
								   String relation, final Callback callback) {
		String url = SmartCampusUrlUtils.getParentRelationAddUrl(sid, phone, resId, verCode, type, relation);
		request(context, url, false, new Callback() {
			@Override
			public void callback(Object data) {
				// The callback receives datas.userId, or 0 when datas is missing; optInt also
				// gives 0 when userId is absent.
				JSONObject datas = ((JSONObject) data).optJSONObject("datas");
				callback.callback(datas == null ? 0 : datas.optInt("userId"));
			}
		});
	}

	/** 修改监护人的关系；resId不为null时同时换头像 */
	public static void modifyRelation(Context context, int sid, String phone, String resId, String relation, Callback callback) {
		request(context, SmartCampusUrlUtils.getParentRelationModifyUrl(sid, phone, resId, relation), false, callback);
	}

	public static void delRelation(Context context, int sid, String phone, Callback callback) {
		request(context, SmartCampusUrlUtils.getParentRelationDelUrl(sid, phone), false, callback);
	}

	/** isList：回调datas里的亲情号列表，否则回调服务器的回复 */
	private static void request(Context context, String url, final boolean isList, final Callback callback) {
		// Contexts that do not implement the interface, such as an application context, simply get
		// no dialog.
		final ProgressDialogOpInterface progress = context instanceof ProgressDialogOpInterface
				? (ProgressDialogOpInterface) context : null;
		if (progress != null) {
			progress.showProgressDialog();
		}
		Net.instance().getJson(context, url, null, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (progress != null) {
					progress.hideProgressDialog();
				}
				// Replies that are not lists go to the caller unparsed, and the caller reads
				// whatever fields it needs.
				if (!isList) {
					callback.callback(jsonObject);
					return;
				}
				ArrayList<FamilyAffectionBean> datas = new ArrayList<FamilyAffectionBean>();
				JSONArray array = jsonObject.optJSONArray("datas");
				// A missing "datas" array yields an empty list rather than an error.
				for (int i = 0; array != null && i < array.length(); i++) {
					datas.add(new FamilyAffectionBean(array.optJSONObject(i)));
				}
				callback.callback(datas);
			}

			@Override
			public void onError(String errorMsg) {
				// On error only the dialog is hidden, and the callback is not called.
				if (progress != null) {
					progress.hideProgressDialog();
				}
			}
		}, true);
	}
}
