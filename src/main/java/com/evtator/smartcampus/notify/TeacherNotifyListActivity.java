/*
 * Lists the notifications the current teacher sent, page by page: pull-down reloads from the start
 * and pull-up fetches the next page. The first load and both pulls go through
 * getTeacherNotifyListData. It appends each page to m_lnb, the list the adapter reads, and records
 * the last id as the cursor for the next page. A tap opens the detail page with the tapped bean.
 */
package com.evtator.smartcampus.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师发出的通知：下拉重取，上拉翻页，点一条看详情和还没确认的学生。
 */
public class TeacherNotifyListActivity extends CustomTitleActivity {
    PullToRefreshListView m_tnlv;
    /**
     * Shared with mAdapter, so changes need only notifyDataSetChanged.
     */
    List<NotifyBean> m_lnb = new ArrayList<NotifyBean>();
    TeacherNotifyListAdapter mAdapter;
    // 上一页最后一条的id
    String last_flagId;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notify_list);
        initTitleBar(R.string.notify_list_title);
        if (InfoReleaseApplication.authenobjData == null) {
            // Without a login the views are never set up and nothing loads.
            return;
        }
        uid = String.valueOf(InfoReleaseApplication.authenobjData.userId);
        m_tnlv = (PullToRefreshListView) findViewById(R.id.teacher_notify_lv1);
        mAdapter = new TeacherNotifyListAdapter(this, m_lnb);
        m_tnlv.setAdapter(mAdapter);
        // BOTH enables pulling from the top and from the bottom.
        m_tnlv.setMode(PullToRefreshBase.Mode.BOTH);
        m_tnlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getTeacherNotifyListData(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Before any page has loaded last_flagId is null, and this acts as a full reload.
                getTeacherNotifyListData(last_flagId);
            }
        });
        m_tnlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object bean = parent.getItemAtPosition(position);
                // Positions that hold null or anything other than a NotifyBean open nothing.
                if (bean instanceof NotifyBean) {
                    Intent intent = new Intent(TeacherNotifyListActivity.this, TeacherNotifyDetailActivity.class);
                    intent.putExtra("notify_bean", (NotifyBean) bean);
                    startActivity(intent);
                }
            }
        });
        getTeacherNotifyListData(null);
    }

    /**
     * flagId为null从头取，否则接着上一页往后取
     */
    void getTeacherNotifyListData(final String flagId) {
        showProgressDialog();
        String url = SmartCampusUrlUtils.getSchoolNotifyTeacherList(uid, flagId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject resp) {
                hideProgressDialog();
                // Ends the pull indicator whichever pull started the request.
                m_tnlv.onRefreshComplete();
                if (flagId == null) {
                    // Cleared only once the answer arrives, so a failed reload keeps the old list.
                    m_lnb.clear();
                }
                JSONArray datas = resp.optJSONArray("datas");
                if (datas != null) {
                    for (int i = 0; i < datas.length(); ++i) {
                        m_lnb.add(new NotifyBean(datas.optJSONObject(i)));
                    }
                }
                if (m_lnb.size() > 0) {
                    // An empty page leaves the cursor as it was; if the last item has id 21, the
                    // next pull-up sends "21".
                    last_flagId = String.valueOf(m_lnb.get(m_lnb.size() - 1).id);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String err) {
                hideProgressDialog();
                m_tnlv.onRefreshComplete();
                reportToast("获取通知列表失败：" + err);
            }
        });
    }
}
