/*
 * Shows a school's repair requests in two tabs, one for not-yet-accepted requests and one for
 * accepted ones, pages through them with pull-to-refresh and scroll-to-load, and lets the user
 * add, open, modify, withdraw or accept entries. On start it first fetches the repair categories
 * to learn which ones the logged-in user handles, and only then requests page 1 of the unaccepted
 * list. Every list request goes through getRepairData, which appends to the shared beans list that
 * the adapter displays. The isRefresh and isLoading flags, together with the refresh layout's
 * nested-scroll state, block clicks and extra requests while a load is running.
 */
package com.evtator.smartcampus.deviceRepair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.deviceRepair.adapter.RepairListAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairCategorie;
import com.evtator.smartcampus.deviceRepair.json.RepairDeviceBean;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.OnLoadMoreListener;
import com.evtator.smartcampus.view.CategoryGroupView;
import com.evtator.smartcampus.view.CategoryViewAdapter;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairListActivity extends NewBaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private WindowManager.LayoutParams params;
    /**
     * Selected tab: false for the unaccepted tab (handler 0), true for the accepted tab (handler
     * 1); refresh, load-more and result reloads read it to pick the handler value.
     */
    private boolean isAccepted;
    private CategoryGroupView mCategoryGroupView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loadingBar;
    private RecyclerView equipmentRv;
    /**
     * True from onRefresh until the REFRESH response or error arrives; while set, load-more is
     * skipped and item, more and accept clicks are ignored.
     */
    private boolean isRefresh;
    /**
     * Set when a load-more starts and cleared in both callbacks of getRepairData; the back, add
     * and tab clicks check it.
     */
    private boolean isLoading;
    /**
     * Backing list handed to the adapter once; it is cleared and appended in place, so the adapter
     * only sees changes after notifyDataSetChanged.
     */
    private List<RepairDeviceBean> beans = new ArrayList<>();
    private TextView nextText;
    /**
     * Replaced in initData by the USER_TYPE intent extra, which getStringExtra returns as null
     * when the caller did not set it.
     */
    private String userType = "User";
    /**
     * Request types passed to getRepairData; each selects its own busy indicator and its own
     * cleanup when the response comes back.
     */
    private static int REFRESH = 0;
    private static int LOAD = 1;
    private static int START = 2;
    /**
     * Last page requested, set at the start of getRepairData; a load-more asks for mPage + 1, e.g.
     * page 2 after the initial page 1.
     */
    private int mPage = 0;
    private static int NOTICE_SIZE = 20;
    private RepairListAdapter mAdapter;
    /**
     * Values of the repair categories the current user handles, filled by getDeviceList; rows
     * whose categoryId is in it are marked isHandler.
     */
    private List<Integer> categorieIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData uses nextText and the list request
        // uses views looked up in initView.
        setContentView(R.layout.activity_repair_list_layout);
        Ext.fullScreen(this, false);
        initView();
        initData();
    }

    private void initView() {
        nextText = findViewById(R.id.next_text);
        ((ImageView)findViewById(R.id.title_back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNestedScrollAxes() returns 0 when no nested scroll is in progress, so leaving
                // is refused during a pull or fling and during a load-more.
                if(refreshLayout.getNestedScrollAxes() == 0 && isLoading == false){
                    finish();
                }
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refreshLayout.getNestedScrollAxes() == 0 && isLoading == false){
                    Intent intent = new Intent(RepairListActivity.this,RepairFormActivity.class);
                    intent.putExtra(BundleKeyName.REPAIR_TYPE,"Add");
                    // Request code 2 makes onActivityResult reload page 1 of the current tab when
                    // the form returns RESULT_OK.
                    startActivityForResult(intent,2);
                }
            }
        });

        mCategoryGroupView = findViewById(R.id.category_view);
        ArrayList<String> list = new ArrayList<>();
        list.add("未受理");
        list.add("已受理");
        // Two tabs, each half the screen width; position 0 is the unaccepted tab and position 1
        // the accepted tab.
        mCategoryGroupView.initData(list,screenWidth()/2);

        mCategoryGroupView.setOnItemClickListener(new CategoryViewAdapter.OnItemClickListener() {
            @Override
            public boolean onClick(int position) {
                Log.e("run","=="+refreshLayout.getNestedScrollAxes());
                // The return value tells CategoryGroupView whether the click was acted on; it is
                // false while scrolling or loading.
                if(refreshLayout.getNestedScrollAxes() == 0 && isLoading == false){
                    // Cleared here because a START request appends to beans instead of clearing it
                    // itself.
                    beans.clear();
                    if(position == 0){
                        getRepairData(0,1,START);
                        isAccepted = false;
                    }else if(position == 1){
                        getRepairData(1,1,START);
                        isAccepted = true;
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });

        refreshLayout = findViewById(R.id.common_refresh_layout);
        loadingBar = findViewById(R.id.recycler_loading_bar);
        equipmentRv = findViewById(R.id.equipment_repair_rv);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(equipmentRv.getContext());
        equipmentRv.setLayoutManager(llm);
        refreshLayout.setColorSchemeResources(R.color.blue2);
        refreshLayout.setOnRefreshListener(this);
        equipmentRv.addOnScrollListener(new OnLoadMoreListener() {

            @Override
            protected void onLoading(int countItem, int lastItem) {
                // A pull-to-refresh is already reloading page 1, so starting a page request now
                // would mix two responses into beans.
                if (isRefresh){
                    return;
                }
                isLoading = true;
                if(isAccepted){
                    getRepairData(1,mPage + 1,LOAD);
                }else{
                    getRepairData(0,mPage + 1,LOAD);
                }
            }
        });
    }

    private void initData(){
        // The "Admin" or "User" label given to the adapter comes from the launching activity.
        userType = getIntent().getStringExtra(BundleKeyName.USER_TYPE);
        nextText.setVisibility(View.VISIBLE);
        // The first list load starts from the category callback, not from here, so categorieIds is
        // filled before any row is marked.
        getDeviceList();
    }

    private void getDeviceList(){
        // Local to this call; only the matching category values are kept, in categorieIds.
        List<RepairCategorie> categories = new ArrayList<>();
        String urlString = SmartCampusUrlUtils.getRepairCategoriesUrl(GlobalData.instance().getSchoolId());
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                if (response != null) {
                    JSONArray DataList = response.optJSONArray("datas");
                    // Without a "datas" array the method returns early and no list request is
                    // made, so the screen stays empty.
                    if (DataList == null) return;
                    for (int i = 0; i < DataList.length(); i++) {
                        if (DataList.optJSONObject(i) != null) {
                            RepairCategorie bean = new RepairCategorie(DataList.optJSONObject(i));
                            categories.add(bean);
                        }
                    }

                    // A category counts as handled by the current user when its userId matches the
                    // logged-in user, or failing that when both phone numbers are non-null and
                    // equal.
                    if(InfoReleaseApplication.authenobjData != null){
                        for(int i = 0; i < categories.size(); i++){
                            if(InfoReleaseApplication.authenobjData.userId == categories.get(i).userId){
                                categorieIds.add(categories.get(i).value);
                            }else{
                                if(InfoReleaseApplication.authenobjData.phoneNum != null && categories.get(i).phone != null){
                                    if(InfoReleaseApplication.authenobjData.phoneNum.equals(categories.get(i).phone)){
                                        categorieIds.add(categories.get(i).value);
                                    }
                                }
                            }
                        }
                    }

                    // First list load: the unaccepted tab, page 1, with the progress dialog.
                    getRepairData(0,1,START);
                }
            }

            @Override
            public void onError(String error) {
                // On failure only a toast is shown; no list request follows.
                ToastUtils.showLongToast(error);
            }

        });
    }

    @Override
    public void onRefresh() {
        // Refresh always reloads page 1 of the selected tab; REFRESH makes getRepairData clear
        // beans before the request goes out.
        isRefresh = true;
        if (isAccepted) {
            getRepairData(1,1,REFRESH);
        } else {
            getRepairData(0,1,REFRESH);
        }
    }

    /**
     * Requests one page of repair requests for the school; handler picks the tab (0 or 1), page is
     * 1-based, and requestType decides which busy indicator is shown and how it is cleared.
     * Results are appended to beans, so START callers must clear beans first, while REFRESH clears
     * it here.
     */
    private void getRepairData(int handler,int page,int requestType) {
        mPage = page;
        if (requestType == REFRESH){
            beans.clear();
        } else if (requestType == LOAD) {
            // During a load-more the bottom bar is shown and pull-to-refresh is disabled until the
            // response re-enables it.
            loadingBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        } else if(requestType == START){
            // The dialog is hidden at the start of onSuccess, or in onError for START.
            showProgressDialog();
        }
        String urlString = SmartCampusUrlUtils.getRepairListQueryUrl(GlobalData.instance().getSchoolId(),handler,mPage);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                // Hidden for every request type, so a stray call is harmless for REFRESH and LOAD,
                // which never showed the dialog.
                hideProgressDialog();
                LogHelper.d("response=" + response);
                isLoading = false;
                if (response == null) return;
                JSONArray datas = response.optJSONArray("datas");
                if (datas != null) {
                    for (int i = 0; i < datas.length(); i++) {
                        if (datas.optJSONObject(i) != null) {
                            RepairDeviceBean bean = new RepairDeviceBean(datas.optJSONObject(i));
                            // isHandler later decides whether the details screen is opened as
                            // "Admin" or "User".
                            if(categorieIds.contains(bean.categoryId)){
                                bean.isHandler = true;
                            }
                            // authenobjData is checked for null here, as in getDeviceList.
                            if(InfoReleaseApplication.authenobjData != null && bean.creater == InfoReleaseApplication.authenobjData.userId){
                                bean.isHandlerOwn = true;
                            }
                            beans.add(bean);
                        }
                    }

                    // The adapter is built on the first response that has a datas array; later
                    // responses only notify it, since it holds the same beans list.
                    if(mAdapter == null){
                        mAdapter = new RepairListAdapter(RepairListActivity.this,beans,userType);
                        mAdapter.setOnItemClickListener(new RepairListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClickListener(int position) {
                                if(isRefresh == false && isLoading == false){
                                    Intent intent = new Intent(RepairListActivity.this,RepairDetailsActivity.class);
                                    // The bean travels to the details screen as a Serializable
                                    // extra, together with the current tab.
                                    intent.putExtra(BundleKeyName.REPAIR_DEVICE_BEAN,(Serializable) beans.get(position));
                                    intent.putExtra(BundleKeyName.ACCEPT_STATE,isAccepted);
                                    if(beans.get(position).isHandler){
                                        intent.putExtra(BundleKeyName.USER_TYPE,"Admin");
                                    }else{
                                        intent.putExtra(BundleKeyName.USER_TYPE,"User");
                                    }
                                    // Request code 3 makes onActivityResult reload page 1 of the
                                    // current tab on RESULT_OK.
                                    startActivityForResult(intent,3);
                                }
                            }
                        });

                        mAdapter.setOnMoreBtnClickListener(new RepairListAdapter.OnMoreBtnClickListener() {

                            @Override
                            public void onMoreBtnClick(int position) {
                                if(isRefresh == false && isLoading == false){
                                    showMorePopWin(position);
                                }

                            }

                            @Override
                            public void onAcceptedBtnClick(int position) {
                                if(isRefresh == false && isLoading == false){
                                    accepted(position);
                                }
                            }
                        });
                        // Tells the adapter which tab the rows belong to.
                        mAdapter.mType = handler;
                        equipmentRv.setAdapter(mAdapter);
                        // Only a START request jumps back to the top; REFRESH and LOAD keep the
                        // current scroll position.
                        if (requestType == START) {
                            if (beans.size() > 0) {
                                equipmentRv.scrollToPosition(0);
                            }
                        }
                    }else{
                        mAdapter.mType = handler;
                        mAdapter.notifyDataSetChanged();
                        if (requestType == START) {
                            if (beans.size() > 0) {
                                equipmentRv.scrollToPosition(0);
                            }
                        }
                    }
                } else {
                    // A response without datas empties the list whatever the request type, and the
                    // adapter is told the tab again.
                    beans.clear();
                    if(mAdapter != null){
                        mAdapter.mType = handler;
                        mAdapter.notifyDataSetChanged();
                    }

                }
                if (requestType == REFRESH) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                } else if (requestType == LOAD) {
                    // An empty or missing page ends paging with a toast; otherwise the list is
                    // nudged down 200 pixels so the new rows come into view.
                    if (datas == null || datas.length() == 0) {
                        ToastUtils.showShortToast("没有更多的数据了！");
                    } else {
                        equipmentRv.scrollBy(0, 200);
                    }
                    // Undoes the LOAD preparation from the top of getRepairData.
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                } else if(requestType == START){

                }
            }

            @Override
            public void onError(String error) {
                // Any failure empties the list, and beans is cleared whatever the request type.
                beans.clear();
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                    mAdapter.mType = handler;
                }
                isLoading = false;
                ToastUtils.showLongToast(error);
                if (requestType == REFRESH) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                } else if (requestType == LOAD) {
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                } else if(requestType == START){
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Sends the accept request for the row's id; on success the row is removed from beans locally
     * instead of reloading, since it no longer belongs to the unaccepted tab.
     */
    private void accepted(int position){
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getHandleRepairUrl(beans.get(position).id);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);

                // position is the index captured when the button was clicked; the row is removed
                // only after the server call succeeds.
                beans.remove(position);
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                ToastUtils.showLongToast("受理成功！");
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });
    }

    /**
     * Sends the withdraw request for the row's id and, on success, removes that row locally the
     * same way accepted does.
     */
    private void revocation(int position){

        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getCancelRepairUrl(beans.get(position).id);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);

                beans.remove(position);
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                ToastUtils.showLongToast("撤回成功！");
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });
    }

    /**
     * Kept as a field so the popup's own callbacks can dismiss it.
     */
    private MorePopWin morePopWin;

    private void showMorePopWin(int position){
        // A new popup is built on each click, for the row at position.
        morePopWin = new MorePopWin(this,position);
        morePopWin.setOnItemClickListener(new MorePopWin.OnItemClickListener() {
            @Override
            public void onModifyListener(int position) {
                if(morePopWin != null){
                    morePopWin.dismiss();
                }
                Intent intent = new Intent(RepairListActivity.this,RepairFormActivity.class);
                intent.putExtra(BundleKeyName.REPAIR_TYPE,"Modify");
                intent.putExtra(BundleKeyName.REPAIR_DEVICE_BEAN,(Serializable) beans.get(position));
                // Request code 2 reloads the current tab once the edited form returns RESULT_OK.
                startActivityForResult(intent,2);
            }

            @Override
            public void onRevocationListener(int position) {
                if(morePopWin != null){
                    morePopWin.dismiss();
                }
                revocation(position);
            }

            @Override
            public void onCancelListener(int position) {

                if(morePopWin != null){
                    morePopWin.dismiss();
                }
            }
        });
        // Shown at the bottom centre of the window, anchored on the view with id main from the
        // smartband R class.
        morePopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 设置背景颜色变暗
        params = getWindow().getAttributes();
        // The window is dimmed to 0.7 alpha while the popup is open; the dismiss listener sets it
        // back to 1.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts: codes 2 (the add and modify form) and 3 (the details screen) both
        // clear beans and reload page 1 of the current tab with START, and other codes do nothing
        // here.
        if(resultCode == RESULT_OK && requestCode != 1){
            if(requestCode == 2){
                beans.clear();
                if(isAccepted){
                    getRepairData(1,1,START);
                }else{
                    getRepairData(0,1,START);
                }
            }else if(requestCode == 3){
                beans.clear();
                if(isAccepted){
                    getRepairData(1,1,START);
                }else{
                    getRepairData(0,1,START);
                }
            }
        }
        // Called after the reload starts, for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
