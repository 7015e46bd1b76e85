/*
 * Shows the pushed messages for the channel and type that the starting intent names, fetched
 * through MessageDataHelper. A pull down and a pull up both call getMessageData, which passes the
 * direction to the helper. Each answer then replaces the whole list, so after a pull up the screen
 * shows exactly the list the helper returns. Tapping a row clears its new flag, redraws the list
 * and hands the message to MessageUtil.toActivity. The helper's pending request is cancelled in
 * onDestroy.
 */
package com.evtator.smartcampus.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.SmartCampusApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：按频道(channel)和类型(type)列出推送过的消息，下拉重取，上拉翻页；点一条打开它的页面。
 */
public class MessageActivity extends CustomTitleActivity {
	private PullToRefreshListView mListView;
	/**
	 * Backs the adapter; the list itself changes only in onData, which clears it and refills it
	 * before notifying the adapter.
	 */
	private final List<MessageData> mMessages = new ArrayList<>();
	private MessageAdapter mAdapter;
	private final MessageDataHelper mDataHelper = new MessageDataHelper();
	private String mChannel;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initTitleBar(R.string.message_title);
		// A missing channel extra reads as null and a missing type as 0; both go unchanged into
		// every request.
		mChannel = getIntent().getStringExtra("channel");
		mType = getIntent().getIntExtra("type", 0);
		mListView = (PullToRefreshListView) findViewById(R.id.message_lv);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		// BOTH turns on pulling from either end: down maps to getMessageData(true), up to
		// getMessageData(false).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessageData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessageData(false);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken through the parent, so the position counts any rows the list
				// view adds itself; the instanceof check skips any item that is not a MessageData.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof MessageData) {
					MessageData data = (MessageData) item;
					// Only the in-memory row changes, so the badge in getView hides at once; the
					// next onData replaces this object anyway.
					data.isNew = 0;
					mAdapter.notifyDataSetChanged();
					MessageUtil.toActivity(MessageActivity.this, data, SmartCampusApplication.mFamilyVersion);
				}
			}
		});
		// The first load runs as a pull down.
		getMessageData(true);
	}

	private void getMessageData(boolean isPullDown) {
		// Both callbacks end the refresh state first, so the spinner stops whether the request
		// succeeds or fails; on error the rows already shown stay as they are.
		mDataHelper.getPushMsgListData(this, mChannel, mType, true, isPullDown, new MessageDataHelper.OnDataListener() {
			@Override
			public void onData(List<MessageData> dataList) {
				mListView.onRefreshComplete();
				mMessages.clear();
				mMessages.addAll(dataList);
				mAdapter.notifyDataSetChanged();
			}
		}, new Net.ErrorListener() {
			@Override
			public void onError(String error) {
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The request is cancelled while the activity is being destroyed, because its callbacks
		// use this activity's list view and adapter.
		mDataHelper.cancelPushMsgRequest();
		super.onDestroy();
	}

	/**
	 * Reads mMessages directly, and an item's id is simply its position.
	 */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated only when no convertView is given, and every
			// field below is set on each call, so nothing from an earlier row shows through.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.message_list_item, parent, false);
			}
			MessageData data = mMessages.get(position);
			((TextView) convertView.findViewById(R.id.message_title_tv)).setText(data.title);
			((TextView) convertView.findViewById(R.id.message_time_tv)).setText(data.time);
			((TextView) convertView.findViewById(R.id.message_content_tv)).setText(data.content);
			// Only isNew == 1 shows the badge; any other value hides it, and INVISIBLE keeps the
			// row's layout the same either way.
			convertView.findViewById(R.id.message_new_iv).setVisibility(data.isNew == 1 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
