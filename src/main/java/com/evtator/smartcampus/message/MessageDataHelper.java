/*
 * Fetches pages of push messages from the server and collects them in one list that all callers
 * share through the singleton. Each call first cancels any pending request, then works out the
 * page to ask for: 1 on pull-down, one past the last loaded page otherwise. On success page 1
 * clears the list and later pages append to it, the page is recorded, and the whole list goes to
 * the listener. getNewMessageNum counts over that same list.
 */
package com.evtator.smartcampus.message;

import android.content.Context;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.velloyExpand.CachedStringRequest;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心的数据：按频道和类型分页取推送过的消息，下拉从第一页重取，上拉取下一页。
 * 主页面取来数新消息，消息页面取来显示。
 */
public class MessageDataHelper {
	/**
	 * Each request asks for 20 entries.
	 */
	public static final int PAGE_SIZE = 20;

	public interface OnDataListener {
		void onData(List<MessageData> dataList);
	}

	private static MessageDataHelper instance;
	private final List<MessageData> mDataList = new ArrayList<>();
	/**
	 * Last page that loaded successfully; 0 before any, so the first pull-up asks for page 1.
	 */
	private int mPage = 0;
	/**
	 * Handle of the request in flight, or null; only one is ever kept.
	 */
	private CachedStringRequest mRequest;

	public static synchronized MessageDataHelper getInstance() {
		if (instance == null) {
			instance = new MessageDataHelper();
		}
		return instance;
	}

	public void getPushMsgListData(Context context, String channel, int type, boolean showErrorToast, Boolean isPullDown,
			final OnDataListener listener, final Net.ErrorListener errorListener) {
		// A new call drops an earlier request still in flight, so a pull-up started during a
		// pull-down cancels the pull-down.
		cancelPushMsgRequest();
		// With mPage at 2, a pull-up asks for page 3 and a pull-down asks for page 1.
		final int page = isPullDown ? 1 : mPage + 1;
		String url = SmartCampusUrlUtils.getPushMsgListUrl(channel, type, page, PAGE_SIZE);
		mRequest = Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// Cleared first so a later cancelPushMsgRequest has nothing left to cancel.
				mRequest = null;
				if (page == 1) {
					// Only a first-page load starts the list again; later pages add to what is
					// there.
					mDataList.clear();
				}
				JSONArray datas = response.optJSONArray("datas");
				if (datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject item = datas.optJSONObject(i);
						if (item != null) {
							mDataList.add(parse(item));
						}
					}
				}
				// mPage only moves on success, so after a failed pull-up the next pull-up asks for
				// the same page again.
				mPage = page;
				if (listener != null) {
					// The listener gets the live shared list, not a copy.
					listener.onData(mDataList);
				}
			}

			@Override
			public void onError(String error) {
				mRequest = null;
				if (errorListener != null) {
					errorListener.onError(error);
				}
			}
		}, showErrorToast);
	}

	private static MessageData parse(JSONObject item) {
		MessageData data = new MessageData();
		data.title = item.optString("title");
		data.content = item.optString("content");
		data.time = item.optString("time");
		data.channel = item.optString("channel");
		// optString and optInt give an empty string and 0 for a missing field, so a message
		// without isNew counts as read.
		data.isNew = item.optInt("isNew");
		data.code = item.optInt("code");
		data.type = item.optInt("type");
		data.buzId = item.optInt("buzId");
		// extendInfo stays null when the field is missing or is not an object.
		JSONObject extendInfo = item.optJSONObject("extendInfo");
		if (extendInfo != null) {
			data.extendInfo = new MobPushDataBean(extendInfo);
		}
		return data;
	}

	/** 取来的消息里没读过的条数 */
	public int getNewMessageNum() {
		int num = 0;
		for (MessageData data : mDataList) {
			if (data.isNew == 1) {
				num++;
			}
		}
		return num;
	}

	public void cancelPushMsgRequest() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}
}
