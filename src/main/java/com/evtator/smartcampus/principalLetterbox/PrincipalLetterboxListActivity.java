/*
 * Shows the principal's mailbox as a paged list with two tabs, unanswered and answered, each page
 * fetched over the network by getMailboxData. Three entry modes share that method and set how the
 * list, the progress widgets and the page counter react: START for the first load, tab switches
 * and returns from other screens; REFRESH for pull-down; LOAD for paging at the bottom. The
 * isLoading and isRefresh flags gate tab switches, load-more and row clicks while a request is
 * pending. userType, taken from the launching intent, decides whether the user's own id or 0 is
 * sent and which screens and menu texts are used. Each row's popup menu can open an editor or
 * revoke the letter.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.deviceRepair.MorePopWin;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.principalLetterbox.adapter.LetterboxListAdapter;
import com.evtator.smartcampus.principalLetterbox.json.BoxBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.OnLoadMoreListener;
import com.evtator.smartcampus.view.CategoryGroupView;
import com.evtator.smartcampus.view.CategoryViewAdapter;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校长信箱
 */
public class PrincipalLetterboxListActivity extends CustomTitleActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Values for getMailboxData's flag parameter, compared with ==; they only need to be distinct.
     */
    private static int REFRESH = 0;
    private static int LOAD = 1;
    private static int START = 2;

    /**
     * Kept in a field so the menu callbacks can dismiss the popup currently shown; params holds
     * the window attributes dimmed while it is visible.
     */
    private MorePopWin morePopWin;
    private WindowManager.LayoutParams params;

    // 网络请求的页数
    private int mPage = 0;

    // 是否在加载更多
    private boolean isLoading;

    // 是否在刷新
    private boolean isRefresh;

    // 学校身份类型
    private String userType = "User";

    // true为已回复列表
    private boolean isReply;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView letterboxRv;
    private ProgressBar loadingBar;
    private LetterboxListAdapter mAdapter;
    /**
     * The same list object is handed to LetterboxListAdapter, and every path changes it in place
     * and then notifies the adapter rather than building a new list.
     */
    private List<BoxBean> beans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letterbox_list_layout);

        // Replaces the default "User"; every later branch compares it with "User" to choose
        // between the user's own letters with the write and edit screens, and the userId 0 query
        // with the reply screens.
        userType = getIntent().getStringExtra(BundleKeyName.USER_TYPE);
        initView();
        initData();
    }

    private void initView(){
        initTitleBar("校长信箱");

        // Only "User" gets the write button; request code 2 makes onActivityResult reload the
        // current tab when the editor returns RESULT_OK.
        if(userType.equals("User")) {
            setTitleNextBtnClickListener("我要写信", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent writeIntent = new Intent(PrincipalLetterboxListActivity.this, LetterEditActivity.class);
                    writeIntent.putExtra(BundleKeyName.LETTER_TYPE, "Add");
                    startActivityForResult(writeIntent, 2);
                }
            });
        }

        CategoryGroupView categoryGroupView = (CategoryGroupView) findViewById(R.id.category_view);
        ArrayList<String> mDataList = new ArrayList<>();
        mDataList.add("未回复");
        mDataList.add("已回复");

        // 宽度均分
        int spaceWidth = screenWidth()/2;
        // Splits the screen between the two tabs; for example, a 1080-pixel-wide screen gives each
        // tab 540.
        categoryGroupView.initData(mDataList, spaceWidth);
        categoryGroupView.setOnItemClickListener(new CategoryViewAdapter.OnItemClickListener() {
            @Override
            public boolean onClick(int position) {
                // A tab switch is refused while the refresh layout reports a nested scroll or a
                // load-more is pending; returning false means nothing is requested.
                if(refreshLayout.getNestedScrollAxes()!=0 || isLoading){
                    return false;
                }

                // The START path of getMailboxData never clears beans, so the old tab's rows must
                // be dropped here or the new tab's page would be appended to them. isReply records
                // the tab for later refresh and load-more calls.
                beans.clear();
                if(position==0){
                    getMailboxData(0, 1, START);
                    isReply = false;
                }else if (position==1){
                    getMailboxData(1, 1, START);
                    isReply = true;
                }

                return true;
            }
        });

        // 获取下拉刷新控件
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_refresh_layout);
        // 获取加载更多控件
        loadingBar = (ProgressBar) findViewById(R.id.recycler_loading_bar);
        // 获取RecyclerView控件
        letterboxRv = (RecyclerView) findViewById(R.id.letterbox_rv);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(PrincipalLetterboxListActivity.this);
        letterboxRv.setLayoutManager(linearLayoutManager);
        //刷新控件的进度条设置
        refreshLayout.setColorSchemeResources(com.evtator.smartband.R.color.blue2);
        // 设置下拉监听
        refreshLayout.setOnRefreshListener(this);
        //设置上拉加载更多监听
        letterboxRv.addOnScrollListener(new OnLoadMoreListener(){

            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Load-more is skipped during a pull refresh. It asks for the page after the last
                // one requested, so with mPage at 2 it requests page 3 of the current tab.
                if(!isRefresh) {
                    isLoading = true;
                    if(isReply){
                        getMailboxData(1, mPage + 1, LOAD);
                    }else{
                        getMailboxData(0, mPage + 1, LOAD);
                    }
                }
            }
        });
    }

    private void initData() {
        // The first screen is always page 1 of the unanswered tab, with beans still empty.
        getMailboxData(0, 1, START);
    }

    /**
     * 获取信箱数据
     * @param type 0 未回复， 1 已回复
     * @param p 页数
     * @param flag 刷新方式
     */
    private void getMailboxData(final int type, int p, final int flag) {
        // The requested page is recorded before the reply arrives, so a later load-more asks for
        // mPage + 1. mPage advances even when the page comes back empty; a failed load-more steps
        // it back.
        mPage = p;
        // REFRESH empties the list up front so the new page 1 replaces it. LOAD shows the bottom
        // spinner and disables pull-to-refresh so the two cannot overlap. START shows the progress
        // dialog, which both callbacks hide.
        if(flag == REFRESH){
            beans.clear();
        }else if(flag == LOAD){
            loadingBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        }else if(flag == START){
            showProgressDialog();
        }

        // The signed-in user's id, sent only when userType is "User".
        int userId = InfoReleaseApplication.authenobjData.userId;

        String urlString;
        // Type 0 queries the send list, type 1 the reply list; for anyone but "User" the user id
        // argument is 0 instead of userId.
        if (type==0) {
            if(userType.equals("User")) {
                urlString = SmartCampusUrlUtils.getBoxSendListQueryUrl(GlobalData.instance().getSchoolId(), userId, mPage);
            }else{
                urlString = SmartCampusUrlUtils.getBoxSendListQueryUrl(GlobalData.instance().getSchoolId(), 0, mPage);
            }
        } else {
            if(userType.equals("User")) {
                urlString = SmartCampusUrlUtils.getBoxReplyListQueryUrl(GlobalData.instance().getSchoolId(), userId, mPage);
            }else {
                urlString = SmartCampusUrlUtils.getBoxReplyListQueryUrl(GlobalData.instance().getSchoolId(), 0, mPage);
            }
        }
        LogHelper.d("urlString="+urlString);

        // 请求内容
        Net.instance().getJson(urlString,
                new Net.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Called on every success, including REFRESH and LOAD, where no dialog was
                        // shown.
                        hideProgressDialog();
                        // 请求成功做的事
                        LogHelper.d("response=" + json);
                        // Cleared as soon as any reply arrives so row clicks, tab switches and
                        // later load-mores work again.
                        isLoading = false;

                        if(json!=null){
                            // Entries of "datas" that are not JSON objects are skipped. Parsed
                            // letters are appended, so LOAD extends the list and REFRESH or START
                            // fills the emptied one.
                            JSONArray datas = json.optJSONArray("datas");
                            if(datas!=null){
                                for(int i=0; i<datas.length(); i++){
                                    if(datas.optJSONObject(i)!=null) {
                                        BoxBean item = new BoxBean(datas.optJSONObject(i));
                                        beans.add(item);
                                    }
                                }

                                // The adapter and its listeners are created once, on the first
                                // response that contains "datas"; later responses only update its
                                // type and notify it.
                                if(mAdapter==null){
                                    mAdapter = new LetterboxListAdapter(PrincipalLetterboxListActivity.this, beans);
                                    mAdapter.type = type;
                                    mAdapter.userType = userType;
                                    mAdapter.setOnItemClickListener(new LetterboxListAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClickListener(int postion) {
                                            // Row clicks are ignored while a refresh or load-more
                                            // is pending, since beans may be about to change under
                                            // the index.
                                            if(isRefresh || isLoading){
                                                return;
                                            }
                                            // Routing: "User" opens LetterDetailsActivity on the
                                            // unanswered tab; other user types open
                                            // ReplyDetailsActivity; on the answered tab both open
                                            // ReplyLetterDetailsActivity. Request codes 3 and 4
                                            // both cause a reload on RESULT_OK.
                                            if(userType.equals("User")) {
                                                if (mAdapter.type == 0) {
                                                    Intent intent = new Intent(PrincipalLetterboxListActivity.this, LetterDetailsActivity.class);
                                                    intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, beans.get(postion).id);
                                                    intent.putExtra(BundleKeyName.USER_TYPE, userType);
                                                    startActivityForResult(intent, 3);
                                                } else {
                                                    Intent intent = new Intent(PrincipalLetterboxListActivity.this, ReplyLetterDetailsActivity.class);
                                                    intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, beans.get(postion).id);
                                                    intent.putExtra(BundleKeyName.USER_TYPE, userType);
                                                    startActivityForResult(intent, 4);
                                                }
                                            }else{
                                                if (mAdapter.type == 0) {
                                                    // Marks the letter read in the local copy and
                                                    // redraws that row at once, before the details
                                                    // screen opens.
                                                    beans.get(postion).read = 1;
                                                    mAdapter.notifyItemChanged(postion);
                                                    Intent intent = new Intent(PrincipalLetterboxListActivity.this, ReplyDetailsActivity.class);
                                                    intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, beans.get(postion).id);
                                                    intent.putExtra(BundleKeyName.USER_TYPE, userType);
                                                    startActivityForResult(intent, 3);
                                                } else {
                                                    Intent intent = new Intent(PrincipalLetterboxListActivity.this, ReplyLetterDetailsActivity.class);
                                                    intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, beans.get(postion).id);
                                                    intent.putExtra(BundleKeyName.USER_TYPE, userType);
                                                    startActivityForResult(intent, 4);
                                                }
                                            }
                                        }
                                    });

                                    // 设置更多按钮监听
                                    mAdapter.setOnMoreBtnClickListener(new LetterboxListAdapter.OnMoreBtnClickListener() {
                                        @Override
                                        public void onMoreBtnClick(int postion) {
                                            if(isRefresh || isLoading){
                                                return;
                                            }
                                            showMorePopWin(postion);
                                        }
                                    });
                                    letterboxRv.setAdapter(mAdapter);

                                    // Jumps back to the top only for START loads with rows, so
                                    // refresh and paging keep the scroll position.
                                    if(flag == START && beans.size()>0){
                                        letterboxRv.scrollToPosition(0);
                                    }
                                }else{
                                    // Updating type keeps row-click routing in step with the tab
                                    // that was just loaded.
                                    mAdapter.type = type;
                                    mAdapter.notifyDataSetChanged();

                                    if(flag == START && beans.size()>0){
                                        letterboxRv.scrollToPosition(0);
                                    }
                                }
                            }else{
                                // A response without "datas" empties the whole list, except on
                                // load-more, where the letters already loaded stay.
                                if(flag != LOAD) {
                                    beans.clear();
                                }
                                if(mAdapter!=null){
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            // Cleanup by mode: REFRESH stops the spinner and clears isRefresh;
                            // LOAD hides the bottom bar and re-enables pull-to-refresh; START
                            // needs nothing, since the dialog was hidden above.
                            if(flag == REFRESH){
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                isRefresh = false;
                            }else if(flag == LOAD){
                                // A missing or empty page is reported to the user. Otherwise the
                                // list scrolls 200 pixels to bring the new rows into view.
                                if(datas == null || datas.length()==0){
                                    ToastUtils.showShortToast("没有更多的数据了！");
                                }else{
                                    letterboxRv.scrollBy(0, 200);
                                }

                                loadingBar.setVisibility(View.GONE);
                                refreshLayout.setEnabled(true);
                            }else if(flag == START){
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Any failure empties the list, except a failed load-more, which keeps
                        // the pages already shown.
                        if(flag != LOAD) {
                            beans.clear();
                        }
                        if(mAdapter!=null){
                            mAdapter.notifyDataSetChanged();
                        }
                        // Reset in every mode so the list does not stay locked after a failure.
                        isLoading = false;
                        ToastUtils.showLongToast(message);
                        if(flag == REFRESH){
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            isRefresh = false;
                        }else if(flag == LOAD){
                            // Undoes the advance made at the start of the call, so the next
                            // load-more retries the same page. For example, a failed request for
                            // page 3 leaves mPage at 2, and the next attempt again asks for 3.
                            mPage--;
                            loadingBar.setVisibility(View.GONE);
                            refreshLayout.setEnabled(true);
                        }else if(flag == START){
                            // Only START showed the dialog, so only START hides it here.
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 显示更多操作的popwin
     * @param postion
     */
    private void showMorePopWin(final int postion){
        // A fresh popup is built on each tap and bound to the tapped row's position, which each
        // menu callback receives back.
        morePopWin = new MorePopWin(PrincipalLetterboxListActivity.this,postion);
        if(userType.equals("User")) {
            morePopWin.setMuneText("修改信件", "撤回信件");
        }else{
            morePopWin.setMuneText("修改回复", "撤回回复");
        }
        morePopWin.setOnItemClickListener(new MorePopWin.OnItemClickListener() {
            @Override
            public void onModifyListener(int position) {
                if(morePopWin!=null){
                    morePopWin.dismiss();
                }

                // Modify opens the letter editor for "User" and the reply editor otherwise, both
                // in "Modify" mode with the row's id. Request code 2 reloads the list on
                // RESULT_OK.
                if(userType.equals("User")) {
                    Intent writeIntent = new Intent(PrincipalLetterboxListActivity.this, LetterEditActivity.class);
                    writeIntent.putExtra(BundleKeyName.LETTER_TYPE, "Modify");
                    writeIntent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, beans.get(position).id);
                    startActivityForResult(writeIntent, 2);
                }else{
                    Intent replyIntent = new Intent(PrincipalLetterboxListActivity.this, ReplyLetterEditActivity.class);
                    replyIntent.putExtra(BundleKeyName.LETTER_TYPE, "Modify");
                    replyIntent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, beans.get(position).id);
                    startActivityForResult(replyIntent, 2);
                }
            }

            @Override
            public void onRevocationListener(int position) {
                if(morePopWin!=null){
                    morePopWin.dismiss();
                }

                // The popup is dismissed before revoking, so the dim is lifted while the request
                // runs.
                revocation(position);
            }

            @Override
            public void onCancelListener(int position) {
                if(morePopWin!=null){
                    morePopWin.dismiss();
                }
            }
        });

        // Anchored at the bottom centre of the view with id main.
        morePopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        //显示窗口时，设置屏幕透明度
        params = PrincipalLetterboxListActivity.this.getWindow().getAttributes();
        // Dims the whole window to 70% while the menu is open; the dismiss listener below restores
        // full opacity whichever way the popup closes.
        params.alpha = 0.7f;
        PrincipalLetterboxListActivity.this.getWindow().setAttributes(params);

        morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //退出窗口时，释放透明度
                params = PrincipalLetterboxListActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                PrincipalLetterboxListActivity.this.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 信件撤回
     */
    private void revocation(final int position){
        // "User" cancels the sent letter and other user types cancel the reply, identified by the
        // row's id.
        showProgressDialog();

        String urlString;
        if(userType.equals("User")) {
            urlString = SmartCampusUrlUtils.getCancelBoxSendUrl(beans.get(position).id);
        }else{
            urlString = SmartCampusUrlUtils.getCancelBoxReplyUrl(beans.get(position).id);
        }
        LogHelper.d("urlString="+urlString);

        // 请求内容
        Net.instance().getJson(urlString,
                new Net.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // 请求成功做的事
                        LogHelper.d("response=" + json);
                        // Removes the row locally instead of reloading, using the position
                        // captured when the menu opened; this relies on beans not having changed
                        // since then.
                        beans.remove(position);
                        mAdapter.notifyDataSetChanged();
                        ToastUtils.showLongToast("撤回成功！");
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        ToastUtils.showLongToast(message);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Set before the request and cleared in both callbacks; while set, load-more and row
        // clicks are ignored. Always reloads page 1 of the current tab.
        isRefresh = true;
        if(isReply){
            getMailboxData(1, 1, REFRESH);
        }else{
            getMailboxData(0, 1, REFRESH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from codes 2, 3 and 4 reloads; code 1 and every other result leave the
        // list untouched.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1:
                    break;
                case 2:// 写信或修改返回刷新列表
                case 3:// 查看信件返回刷新列表
                case 4:// 查看回复返回刷新列表
                    // Clearing and notifying first empties the view at once. The START path does
                    // not clear beans itself, so without this the reloaded page 1 would be
                    // appended to the old rows.
                    beans.clear();
                    if(mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                    if(isReply){
                        getMailboxData(1, 1, START);
                    }else{
                        getMailboxData(0, 1, START);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
