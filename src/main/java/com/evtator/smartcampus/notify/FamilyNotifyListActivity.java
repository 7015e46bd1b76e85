/*
 * Lists school notifications for all of the current parent's students, with pull-down to reload
 * and pull-up to load the next page. onCreate stops early if there is no student data, records an
 * optional INFORM_ID from the intent, then wires the views and loads the first page. Each response
 * is appended to m_lnb, which the adapter shares, and last_flagId keeps the last item's id as the
 * paging key. Tapping an item, or a first load that contains INFORM_ID, opens NotifyDetailActivity
 * for a result. RESULT_OK clears that item's confirmSids so its unread mark goes away, and
 * downloaded notify files are deleted on destroy.
 */
package com.evtator.smartcampus.notify;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.DownloadUtil;
import com.evtator.smartcampus.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyNotifyListActivity extends CustomTitleActivity {
    final static String TAG = FamilyNotifyListActivity.class.getSimpleName();    
    PullToRefreshListView m_fnlv;
    List<NotifyBean> m_lnb = new ArrayList<NotifyBean>();
    
    // 标记flagId
    String last_flagId;
    // 选择位置
    private int mSelectIndex = -1;
    /**
     * Created in initView over m_lnb itself, so changing m_lnb and calling notifyDataSetChanged
     * refreshes the rows.
     */
    FamilyNotifyListAdapter mAdapter = null;
    // 请求码
    private int REQUESTCODE_CONFIRM_NOTIFY = 100 + 1;
    // 通知id
    private int inform_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_notify_list);

        // Without student data it returns after setContentView, so the title bar, list listeners
        // and data loading are never set up.
        if (null == SmartCampusApplication.mStudentDatas) {
            return;
        }
        if (getIntent() != null) {
            // The default 0 means no notification should be opened automatically.
            inform_id = getIntent().getIntExtra(MessageUtil.INFORM_ID, 0);
        }
        DownloadUtil.initNotifyDir(this);
        initView();
        initData();
    }

    void initView() {
        initTitleBar(R.string.notify_list_title);
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        m_fnlv = (PullToRefreshListView) findViewById(R.id.family_notify_lv1);
        m_fnlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FamilyNotifyListActivity.this, NotifyDetailActivity.class);
                // The code treats list position 1 as m_lnb index 0, so every index here is
                // position - 1; a position past the loaded data shows an error toast instead of
                // opening.
                if (m_lnb.size() <= position - 1) {
                    reportToast("通知数据错误");
                    return;
                }
                intent.putExtra("notify_bean", m_lnb.get(position - 1));
                // Remembered so onActivityResult knows which item to mark.
                mSelectIndex = position - 1;
                startActivityForResult(intent, REQUESTCODE_CONFIRM_NOTIFY);
            }

        });
        mAdapter = new FamilyNotifyListAdapter(this, m_lnb);
        m_fnlv.setAdapter(mAdapter);
    }
    
    void initData() {
        ArrayList<StudentBean> studentList = SmartCampusApplication.mStudentDatas;
        // Student sids are joined with commas, e.g. sids 11, 12 and 13 give "11,12,13", and that
        // string is used for every later request.
        if (studentList.size() > 0) {
            String fsids = String.valueOf(studentList.get(0).sid);
            for (int i = 1; i < studentList.size(); i++) {
                fsids += "," + String.valueOf(studentList.get(i).sid);
            }                            
            getFamilyNotifyListData(fsids,null);
            // Both pull directions are enabled: pull-down passes a null flag to reload from the
            // start, and pull-up passes last_flagId to fetch the next page.
            m_fnlv.setMode(PullToRefreshBase.Mode.BOTH);
            final String mSids = fsids;
            m_fnlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getFamilyNotifyListData(mSids,null);
                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getFamilyNotifyListData(mSids, last_flagId);
                }
            });
            
        } else {
            Log.e(TAG, "no student data found!!!");
        }
    }
    
    void getFamilyNotifyListData(String sids,String flagId) {
        Log.i(TAG, "getFamilyNotifyListData(sids=" + sids+"  flagId="+flagId +")");
        showProgressDialog();
        
        String url = SmartCampusUrlUtils.getSchoolNotifyParentList(sids,flagId);
        
        // A null flagId means a fresh load, so the list is emptied before the request; paged loads
        // append instead.
        if(flagId == null){
            m_lnb.clear();
            mAdapter.notifyDataSetChanged();
        }
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject resp) {
                hideProgressDialog();
                m_fnlv.onRefreshComplete();
                JSONArray datas = resp.optJSONArray("datas");
                // A response without "datas" leaves the list as it was, including the cleared
                // state of a fresh load.
                if (datas != null) {
                    int position = -1;
                    for (int i = 0; i < datas.length(); ++i) {
                        NotifyBean nb = new NotifyBean(datas.optJSONObject(i));
                        // position indexes m_lnb, so it points at the right item on any page.
                        if (inform_id == nb.id) {
                            // Taken before the add, so it is the index nb will get; e.g. with 20
                            // items already loaded and a match at i = 3, m_lnb already has 23
                            // items, so position is 23.
                            position = m_lnb.size();
                        }                       
                        m_lnb.add(nb);
                    }                    
                    if (m_lnb.size() > 0) {
                        // E.g. if the last loaded notification has id 57, the next pull-up sends
                        // "57".
                        last_flagId = String.valueOf(m_lnb.get(m_lnb.size() - 1).id);
                    }
                    mAdapter.notifyDataSetChanged();
                    // 跳转页面到通知详情
                    if (inform_id > 0) {
                        // Reset before the lookup so the automatic open happens at most once; if
                        // the id was not in this page, an error toast is shown instead.
                        inform_id = 0;
                        Intent intent = new Intent(FamilyNotifyListActivity.this, NotifyDetailActivity.class);
                        if (position < 0 || m_lnb.size() <= position) {
                            reportToast("通知数据错误");
                            return;
                        }
                        intent.putExtra("notify_bean", m_lnb.get(position));
                        mSelectIndex = position;
                        startActivityForResult(intent, REQUESTCODE_CONFIRM_NOTIFY);
                    }
                }
            }           
            
            @Override
            public void onError(String err) {
                hideProgressDialog();
                m_fnlv.onRefreshComplete();
                reportToast("获取通知列表失败："+err);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result changes anything; the bounds check guards against the list
        // having been cleared or shrunk since the item was opened.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_CONFIRM_NOTIFY) {
            if (mSelectIndex >= 0 && mSelectIndex < m_lnb.size()) {
                // An empty confirmSids is what the adapter reads as nothing left to confirm,
                // hiding the unread marker.
                m_lnb.get(mSelectIndex).confirmSids = "";
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Removes the files downloaded into the notify directory before the activity goes away.
        FileUtils.deleteFilesInDir(DownloadUtil.getNotifyDir());
        super.onDestroy();
    }   
}
