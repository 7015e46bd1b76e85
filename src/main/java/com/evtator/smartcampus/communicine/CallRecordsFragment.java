package com.evtator.smartcampus.communicine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.adapter.CallRecordsAdapter;
import com.evtator.smartcampus.communicine.json.CallRecordsBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.OnLoadMoreListener;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallRecordsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static int REFRESH = 0;
    private static int LOAD = 1;
    private static int START = 2;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private CallRecordsAdapter mAdapter;
    private List<CallRecordsBean> messageLists = new ArrayList<>();
    private boolean isLoading;
    private boolean isRefresh;
    private int mPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_call_records_layout, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.recycler_loading_bar);
        refreshLayout.setColorSchemeResources(com.evtator.smartband.R.color.blue2);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (isRefresh) {
                    return;
                }
                isLoading = true;
                getMessages(mPage + 1, LOAD);
            }
        });
        initData();
    }

    private void initData() {
        callRecordRead();
        getMessages(1, START);
    }

    @Override
    public void onRefresh() {
        if (isLoading) {
            return;
        }
        isRefresh = true;
        getMessages(1, REFRESH);
    }

    private void callRecordRead() {
        String urlString = SmartCampusUrlUtils.getCallRecordReadUrl();
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String errorInfo) {
                ToastUtils.showLongToast(errorInfo);
            }
        });

    }

    private void getMessages(int pageNo, int type) {
        mPage = pageNo;
        if(type == REFRESH){
            messageLists.clear();
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }else if (type == LOAD) {
            loadingBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        }else if (type == START){
            showProgressDialog();
        }

        String urlString = SmartCampusUrlUtils.getCallRecordUrl(pageNo, 20);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                isLoading = false;
                if(response == null){
                    hideProgressDialog();
                    return;
                }
                List<CallRecordsBean> lists = new ArrayList<>();
                JSONArray pushArray = response.optJSONArray("datas");
                if (pushArray != null) {
                    for (int i = 0; i < pushArray.length(); i++) {
                        if (pushArray.optJSONObject(i) != null) {
                            CallRecordsBean callRecordsBean = new CallRecordsBean(pushArray.optJSONObject(i));
                            lists.add(callRecordsBean);
                        }
                    }
                }
                messageLists.addAll(lists);
                if(mAdapter == null){
                    mAdapter = new CallRecordsAdapter(getContext(), messageLists);
                    recyclerView.setAdapter(mAdapter);
                    if (type == START && messageLists.size()>0){
                        recyclerView.scrollToPosition(0);
                    }
                }else{
                    mAdapter.notifyDataSetChanged();
                }
                if (type == REFRESH) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                }else if(type == LOAD){
                    if (pushArray == null || pushArray.length() == 0) {
                        ToastUtils.showShortToast("没有更多的数据了！");
                    } else {
                        recyclerView.scrollBy(0, 160);
                    }
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                }else if(type == START){
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorInfo) {
                ToastUtils.showLongToast(errorInfo);
                isLoading = false;

                if (type != LOAD) {
                    messageLists.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (type == REFRESH) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                }else if(type == LOAD){
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                }else if(type == START){
                    hideProgressDialog();
                }
            }
        });

    }

}
