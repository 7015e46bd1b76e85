/*
 * Fetches friends with their unread counts through Net into one list that the adapter shares. It
 * fetches again on pull-to-refresh, on three message broadcasts, and on resume when
 * GlobalMessageData marks its data changed. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, which keeps the two balanced across view recreation. A chat is
 * opened from a push at most once, on the first successful fetch.
 */
package com.evtator.smartcampus.communicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.adapter.FriendAdapter;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表：每个聊过天的人一行（最后一条消息、未读数），点击进入聊天。
 * 参数IS_PUSH_MSG/USER_ID：从推送进来时，列表取到后直接打开与该用户的聊天。
 */
public class MsgListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /** 1: 校园通（老师端）的消息 */
    public int msgType = 0;
    private SwipeRefreshLayout refreshLayout;
    private FriendAdapter mAdapter;
    /**
     * Shared with the adapter and only ever cleared and refilled in place, so the adapter sees the
     * new rows after notifyDataSetChanged.
     */
    private List<FriendBean> friendList = new ArrayList<>();
    private boolean isPushMsg;
    private int pushUserId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_list_layout, container, false);
        // Without arguments, isPushMsg stays false and pushUserId stays 0.
        if (getArguments() != null) {
            isPushMsg = getArguments().getBoolean(MessageBundleKeyName.IS_PUSH_MSG, false);
            pushUserId = getArguments().getInt(MessageBundleKeyName.USER_ID, 0);
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.msg_title_bag_color);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        mAdapter = new FriendAdapter(getContext(), friendList);
        mAdapter.setOnItemClickListener(new FriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes friendList directly, because the adapter was built on this same
                // list.
                startChat(friendList.get(position));
            }
        });
        recyclerView.setAdapter(mAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MessageBundleKeyName.BROADCAST_MSG);
        filter.addAction(MessageBundleKeyName.ACTION_UNREAD_NUMBER);
        filter.addAction(MessageBundleKeyName.ACTION_SCHOOL_UNREAD_NUMBER);
        getContext().registerReceiver(receiver, filter);
        getFriendList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the fetch, so one change causes one reload.
        if (GlobalMessageData.instance().getDataChange()) {
            GlobalMessageData.instance().setDataChange(false);
            getFriendList();
        }
    }

    @Override
    public void onDestroyView() {
        getContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        getFriendList();
    }

    /**
     * Every registered action triggers the same full fetch; the intent's contents are not read.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFriendList();
        }
    };

    /** 家长按当前学生取，老师取全部 */
    private void getFriendList() {
        boolean isFamily = GlobalMessageData.instance().getUserType();
        // A family user with a current student sends that student's sid, and anyone else sends 0:
        // a student with sid 12 gives getFriendUnreadMsgUrl(0, 12), and a non-family user gives
        // (0, 0).
        int sid = isFamily && GlobalMessageData.instance().getStudentBean() != null ? GlobalMessageData.instance().getStudentBean().sid : 0;
        String url = SmartCampusUrlUtils.getFriendUnreadMsgUrl(0, sid);
        LogHelper.d("urlString=" + url);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The spinner ends here on success and in onError below on failure.
                refreshLayout.setRefreshing(false);
                // Cleared first so that repeated fetches don't duplicate rows; a null response or
                // a missing "friends" array leaves the list empty.
                friendList.clear();
                JSONArray friends = response == null ? null : response.optJSONArray("friends");
                if (friends != null) {
                    for (int i = 0; i < friends.length(); i++) {
                        if (friends.optJSONObject(i) != null) {
                            friendList.add(new FriendBean(friends.optJSONObject(i)));
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                if (isPushMsg) {
                    // Cleared before searching, so even when no friend has pushUserId, the push is
                    // not retried on later fetches.
                    isPushMsg = false;
                    for (FriendBean bean : friendList) {
                        if (bean.friendId == pushUserId) {
                            startChat(bean);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                refreshLayout.setRefreshing(false);
                ToastUtils.showShortToast(error);
            }
        });
    }

    private void startChat(FriendBean bean) {
        // Records, before the chat opens, whether that friend had unread messages.
        GlobalMessageData.instance().setIsUnread(bean.unreadMessageNumber > 0);
        Intent intent = new Intent(getContext(), FriendChatActivity.class);
        intent.putExtra(MessageBundleKeyName.FRIEND_BEAN, bean);
        intent.putExtra("msgType", msgType);
        // Started from the host activity with request code 0, so the result reaches the activity's
        // onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, 0);
    }
}
