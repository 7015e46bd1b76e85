/*
 * Shows a two-level campus publishing screen: a row of category titles built from columns, and a
 * paged list of published items for the selected column. Launch extras set the permission flags
 * and ids, and a disclaimer must be accepted once (kept in shared preferences) before getData
 * builds the column list, fetches server columns, fills the category view and loads the first
 * page. Every content load goes through getContentData in START, REFRESH or LOAD mode, which share
 * myPage, mIndex and mContentDatas, and setLoadedEnd resets the swipe and load-more indicators
 * afterwards. Item taps and the add button open other screens for a result, which onActivityResult
 * uses to reload the column, refetch one item, or patch praise and read flags locally.
 */
package com.evtator.smartcampus.campusrelease;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evtator.common.CommonCallBack;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.OnLoadMoreListener;
import com.evtator.smartcampus.view.CategoryGroupView;
import com.evtator.smartcampus.view.CategoryViewAdapter;
import com.evtator.smartcampus.view.SpacesItemDecoration;

import java.util.ArrayList;

//校园发布以校园栏目为一级，具体发布消息为二级
public class CampusReleaseActivity extends CustomTitleActivity  implements SwipeRefreshLayout.OnRefreshListener{

    private boolean mReleaseAuthor = false; //是否有发布栏目的权限
    private boolean mCheckAuthor = false; //是否有审核的权限
    private boolean mTeacherAuthor = true; //true:老师权限，否则为家长权限
    private CategoryGroupView mCategoryGroupView = null;
    private RecyclerView mContentListView = null;
    private PublishContentAdapter mContentAdapter = null;
    /**
     * Filled from the "school_id" extra, so it is null when that extra is absent.
     */
    private String mSchoolId = "" ;
    private int mUserId = 0;

    /**
     * A null or empty value here stops getData from requesting server columns.
     */
    private String mSId = null;// 入网号

    private ImageButton mAddBtn=null;
    private ArrayList<String> categoryTitles;
    private String mTitle;
    /**
     * One-based page number sent with a page size of 20; START and REFRESH reset it to 1, and the
     * scroll listener increments it before each LOAD.
     */
    private int myPage=1;
    /**
     * Index into mDatas of the column being shown; onRefresh and load-more reuse it to reload the
     * same column.
     */
    private int mIndex = 0 ;
    /**
     * Set on each item tap and read by getPublishing to replace that row; it stays -1 until the
     * first tap.
     */
    private int mPublishContentPosition = -1 ;	//作为刷新单个多媒体资源点赞
    private boolean chooseNotice=false;		//判断是否显示通知
    /**
     * Position in mDatas of the last column with isNotice == 1 when chooseNotice is set; -1 means
     * none, so the first column is loaded instead.
     */
    int noticeIndex=-1;
    private boolean mIsDisclaim = false;

    /**
     * True while a pull-to-refresh request is running; load-more is ignored until
     * setLoadedEnd(REFRESH) clears it.
     */
    private boolean isRefresh;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Load modes passed to getContentData and echoed to setLoadedEnd: REFRESH is pull-to-refresh,
     * LOAD appends the next page, START loads a column from its first page.
     */
    private static int REFRESH = 0;
    private static int LOAD = 1;
    private static int START = 2;
    /**
     * Set by getPublishingDetail while its request runs so item taps are ignored; getContentData
     * also clears it.
     */
    private boolean isItemClick;
    /**
     * Item count of the last page received; setLoadedEnd(LOAD) treats zero as the end of the data.
     */
    private int size;
    /**
     * Request codes matched in onActivityResult to tell the add screen from the detail screen.
     */
    public static final int ADD_REQUESTCODE = 30 ;
    public static final int DETAIL_REQUESTCODE = 31 ;
    /**
     * Guard against opening the add screen twice; set in startAddActivity and cleared after one
     * second, on resume, on restart and on any result.
     */
    private boolean isToAdd;

    /**
     * Columns in display order: the local "我的审核" and "我的发布" entries added by getData come first,
     * then the server columns appended by getPublishColumnData.
     */
    ArrayList<PublishColumnBean> mDatas = new ArrayList<PublishColumnBean>();
    /**
     * Rows of the content list; each change is passed to the adapter again with initDatas.
     */
    ArrayList<PublishContentBean> mContentDatas = new ArrayList<PublishContentBean>();

    /**
     * Column bean of the last content load; onActivityResult finds its position again with indexOf
     * to reload it.
     */
    private PublishColumnBean mSelectColumn = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campusrelease);
       
        setMoveBackEnable(false);
        // Missing extras give no release or check permission, teacher mode, user id 0 and no
        // notice selection.
        mReleaseAuthor = this.getIntent().getBooleanExtra("release_author",false);
        mCheckAuthor = this.getIntent().getBooleanExtra("check_author",false);
        mTeacherAuthor = this.getIntent().getBooleanExtra("teacher_author",true);
        mSchoolId = this.getIntent().getStringExtra("school_id");
        mUserId	= this.getIntent().getIntExtra("user_id",0);
        mSId = this.getIntent().getStringExtra("s_id");
        chooseNotice=getIntent().getBooleanExtra("isNotice",false);

        LogHelper.d("mSId:" + mSId);
        // Views and the adapter must exist before getData starts, because its callbacks touch
        // mContentAdapter, refreshLayout, loadingBar and mCategoryGroupView.
        initView();

        // The stored flag must be read before showDisclaimDialog decides whether to ask.
        getDisclaimState();
        showDisclaimDialog();

    }

    /**
     * commit() writes synchronously; it is only called after confirmation, so the stored flag only
     * goes from false to true.
     */
    private void saveDisclaimState(){
        getSharedPreferences("campusrelease", MODE_PRIVATE).edit().putBoolean("disclaim", mIsDisclaim).commit();
    }

    private void getDisclaimState(){
        mIsDisclaim = getSharedPreferences("campusrelease", MODE_PRIVATE).getBoolean("disclaim", false);
    }

    /**
     * Both paths that do not finish the activity end in getData, so columns load only once the
     * disclaimer is accepted, now or on an earlier launch; cancelling closes the screen.
     */
    private void showDisclaimDialog(){
        if (!mIsDisclaim) {
            Dialog dialog = CallAlertDialog.showDelegateDialog(CampusReleaseActivity.this, "免责申明",
                    SmartCampusUrlUtils.getPublishColumnDisclaimerUrl(), new CallAlertDialog.CallAlertDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            mIsDisclaim = true;
                            saveDisclaimState();
                            dialog.dismiss();
                            getData();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            // An outside touch cannot dismiss the dialog, so the user has to confirm or cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else {
            getData();
        }
    }

    /**
     * START and REFRESH reset to page 1 and clear the rows before the request, so the list is
     * empty until the response arrives; LOAD keeps the rows, shows the bottom progress bar and
     * disables swipe. An index outside mDatas only redraws the list and sends no request.
     */
    private void getContentData(int index,final int getType) {
        // Clears the tap guard that getPublishingDetail may have left set.
        isItemClick = false;
        // Reset so a failed request reads as zero new items in setLoadedEnd.
        size=0;
        mIndex = index;

        if (getType == REFRESH) {
            myPage=1;
            mContentDatas.clear();
        }else if (getType == LOAD){
            loadingBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        }else if (getType == START){
            myPage=1;
            mContentDatas.clear();
        }
        // Redrawn before the request so a cleared list appears empty at once.
        initContentListView();
        if (index < 0 || index >= mDatas.size()) {
            return ;
        }
        PublishColumnBean bean = mDatas.get(index);
        LogHelper.d("index " + index + "getType " + getType + "bean id " +bean.id);
        mSelectColumn = bean ;
        // Positive ids are server columns, fetched by column id at 20 items per page.
        if ( bean.id > 0 ) {
            String columnId = String.valueOf(bean.id);
            CampusReleaseViewModel.getNewSchoolPublishContentList(this, mSchoolId,	columnId, mSId, myPage, 20, new CommonCallBack() {
                @Override
                public void callback(Object response) {
                    // A String response means the request failed, so the list does not change;
                    // setLoadedEnd still resets the loading state.
                    if (response instanceof String) {
                        setLoadedEnd(getType);
                        return ;
                    }
                    // Clearing again here keeps the list to this response's items even if another
                    // response was appended after the first clear.
                    if (getType == START||getType == REFRESH){
                        mContentDatas.clear();
                    }
                    // Any response that is not a String is taken to be the page of content beans.
                    ArrayList<PublishContentBean> beans = (ArrayList<PublishContentBean>) response;
                    if (beans != null) {
                        mContentDatas.addAll(beans);
                        initContentListView();
                        size=beans.size();
                    }

                    setLoadedEnd(getType);
                }
            });
        }else if ( bean.id == PublishColumnBean.ID_CHECK || bean.id == PublishColumnBean.ID_RELEASE) {
            //我的发布 与 我的审核
            String p_status = "2";
            if ( bean.id == PublishColumnBean.ID_RELEASE) {
                p_status = "1";
            } else if ( bean.id == PublishColumnBean.ID_CHECK ) {
                p_status = "2";
            }
            // Same paging as the column branch, but the list comes from the user's own items
            // instead of a column id.
            CampusReleaseViewModel.getNewSchoolPublishMyContentList(this, mSchoolId, mSId, p_status,myPage,20, new CommonCallBack() {
                @Override
                public void callback(Object response) {
                    if (response instanceof String) {
                        setLoadedEnd(getType);
                        return ;
                    }
                    if (getType == START||getType == REFRESH){
                        mContentDatas.clear();
                    }
                    ArrayList<PublishContentBean> beans = (ArrayList<PublishContentBean>) response;
                    if (beans != null) {
                        mContentDatas.addAll(beans);
                        initContentListView();
                        size=beans.size();
                    }
                    setLoadedEnd(getType);
                }
            });
        }
    }

    /**
     * REFRESH stops the spinner and clears isRefresh; LOAD shows a toast on an empty page or else
     * scrolls 200 pixels to reveal the new rows, then hides the bar and re-enables swipe; START
     * needs no cleanup.
     */
    private void setLoadedEnd(int getType){
        if (getType == REFRESH){
            if (refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            isRefresh=false;
        }else if (getType == LOAD){
            if (size==0){
                ToastUtils.showShortToast("没有更多的数据了！");
            }else{
                mContentListView.scrollBy(0,200);
            }

            loadingBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
        }else if (getType == START){

        }
    }


    /**
     * Server columns are appended after the local ones; a failed request returns early, so the
     * category view is never filled and nothing loads.
     */
    private void getPublishColumnData() {
        CampusReleaseViewModel.getSchoolPublishColumnList(this, mSchoolId, new CommonCallBack() {
            @Override
            public void callback(Object response) {
                if (response instanceof String) {
                    return ;
                }
                ArrayList<PublishColumnBean> beans = (ArrayList<PublishColumnBean>) response;
                if (beans != null) {
                    mDatas.addAll(beans);
                }
                // This call sets noticeIndex, so it has to run before the branch below reads it.
                initCategoryGroupViewData();
                // When a notice column was found, its page is loaded and the category view is
                // initialised with the notice position selected.
                if (noticeIndex<0){
                    getContentData(0, START);
                }else {
                    getContentData(noticeIndex, START);
                }
            }
        });
    }


    /**
     * 获取栏目数据
     */
    private void getData() {
        // The check column goes in first and the release column second, so for a teacher with
        // check permission they take positions 0 and 1 ahead of the server columns.
        if ( mCheckAuthor ) {
            //有审核权限的用户
            PublishColumnBean bean = new PublishColumnBean(PublishColumnBean.ID_CHECK, "我的审核");
            mDatas.add(bean);
        }

        // getUserType() returning false marks a non-parent user.
        if (!GlobalMessageData.instance().getUserType()){
            //非家长用户，添加我的发布栏目
            PublishColumnBean bean = new PublishColumnBean(PublishColumnBean.ID_RELEASE, "我的发布");
            mDatas.add(bean);
        }
        // Without an s_id only the local columns exist, and no category titles or content are
        // loaded.
        if (mSId != null && !mSId.isEmpty()){
            getPublishColumnData();
        }

    }

    /**
     * 初始化分类标签
     */
    private void initCategoryGroupViewData() {
        // Parents skip columns of type 2 and other users skip type 1, so title positions can
        // differ from mDatas positions; e.g. for a non-parent with mDatas [我的发布, A(type 1), B] the
        // titles are [我的发布, B], and the click handler maps "B" back to index 2 by name.
        categoryTitles = new ArrayList<String>();
        int i=0;
        for ( PublishColumnBean bean : mDatas ) {
            if (GlobalMessageData.instance().getUserType()){//是否是家长用户
                if (bean.type!=2){
                    categoryTitles.add(bean.name);
                }
            }else{
                if (bean.type!=1){
                    categoryTitles.add(bean.name);
                }
            }

            // i counts every mDatas entry, including filtered ones, and a later notice column
            // overwrites an earlier match.
            if (bean.isNotice==1&&chooseNotice){
                noticeIndex=i;
            }
            i++;
        }
        
        // With no visible titles the view and mTitle are left untouched.
        if ( categoryTitles == null || categoryTitles.size() == 0 ) {
            return ;
        }

        if (noticeIndex>=0){
            mTitle=mDatas.get(noticeIndex).name;
        }else {
            mTitle = categoryTitles.get(0);
        }

        // The notice column's mDatas index is turned into a title position by looking up its name;
        // without one the first title is selected.
        mCategoryGroupView.initData(categoryTitles,-1,noticeIndex>=0?categoryTitles.indexOf(mTitle):0);

    }

    /**
     * 初始化内容列表
     */
    private void initContentListView(){

        // Each call reapplies the adapter flags, rebinds mContentDatas and registers a new click
        // listener.
        if (mTeacherAuthor) {
            mContentAdapter.setType(PublishContentBean.TYPE_TEACHER_READ);
        }else{
            mContentAdapter.setType(PublishContentBean.TYPE_PARENT_READ);
        }

        //设置显示已读状态
        mContentAdapter.setShowReadStatus(true);

        // A negative id marks a local column; among these only "我的发布", matched by name, shows the
        // like button.
        if (mSelectColumn != null && mSelectColumn.id < 0){
            //是否是我的发布
            String mys=mSelectColumn.name;
           if (mys.equals("我的发布")){
               mContentAdapter.setShowGivelike(true);
           }else {
               mContentAdapter.setShowGivelike(false);
           }
        }else {
            mContentAdapter.setShowGivelike(true);
            mContentAdapter.setShowReadNum(true);
        }

        mContentAdapter.initDatas(mContentDatas);
        mContentAdapter.notifyDataSetChanged();
        mContentAdapter.setShowReadNum(false);
        mContentAdapter.setOnItemClickListener(new PublishContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored while a detail request from getPublishingDetail is in flight.
                if (isItemClick){
                    return;
                }
                mPublishContentPosition = position ;
                PublishContentBean bean = mContentDatas.get(position);
                Intent intent = new Intent();
                intent.setClass(CampusReleaseActivity.this, CampusReleaseDetailActivity.class);
                intent.putExtra("title", mTitle);
                // Only server columns (id > 0) are passed to the detail screen, never the local
                // pseudo-columns.
                ArrayList<PublishColumnBean> beans = new ArrayList<PublishColumnBean>();
                for (int j = 0; j < mDatas.size(); j++ ) {
                    if (mDatas.get(j).id > 0 ) {
                        beans.add(mDatas.get(j));
                    }
                }
                intent.putParcelableArrayListExtra("columnlist", beans);
                intent.putExtra("s_id", mSId);
                intent.putExtra("teacher_author", mTeacherAuthor);
                intent.putExtra("publish_id",bean.id);
                intent.putExtra("mUser_Id",mUserId);
                // mPublishContentPosition remembers this row so getPublishing can refetch it when
                // the detail screen reports a change.
                startActivityForResult(intent,DETAIL_REQUESTCODE);

            }

            @Override
            public void givelikeClick(int position) {
                // The like button toggles through likeRequest on the bean of that row.
                PublishContentBean bean = mContentDatas.get(position);
                likeRequest(bean);
            }
        });
    }



    /**
     * Status 0 with check permission opens review mode; otherwise statuses 0 and 2 turn liking
     * off. Edit and delete are granted only to a teacher viewing an item whose userId is mUserId:
     * statuses 0 and 2 allow both, status 1 allows delete only, e.g. an own item with status 1
     * gets edit false and delete true.
     */
    private void startDetailActivity(PublishContentBean bean) {
        Intent intent = new Intent();
        intent.setClass(CampusReleaseActivity.this, CampusReleaseDetailActivity.class);
        ArrayList<PublishColumnBean> beans = new ArrayList<PublishColumnBean>();
        for (int i = 0; i < mDatas.size(); i++ ) {
            if (mDatas.get(i).id > 0 ) {
                beans.add(mDatas.get(i));
            }
        }
        intent.putParcelableArrayListExtra("columnlist", beans);
        intent.putExtra("publish_content", bean);
        intent.putExtra("s_id", mSId);
        intent.putExtra("teacher_author", mTeacherAuthor);
        if(bean.status == 0 && mCheckAuthor){
            intent.putExtra("check_author",true);
        }else{
            intent.putExtra("check_author",false);
            if((bean.status == 2 || bean.status == 0)){
                intent.putExtra("givelike",false);
            }else{
                if ( mTeacherAuthor && bean.type == 1 ) {
                    //老师权限
                    intent.putExtra("givelike",true);
                }else{
                    intent.putExtra("givelike",true);
                }
            }
        }

        intent.putExtra("title", mTitle);
        if (mTeacherAuthor&&bean.userId==mUserId){
            if (bean.status == 2){
                intent.putExtra("edit",true);
                intent.putExtra("delete",true);
            }else if(bean.status == 1){
                intent.putExtra("edit", false);
                intent.putExtra("delete",true);
            }else if(bean.status == 0 ){
                intent.putExtra("edit", true);
                intent.putExtra("delete",true);
            }
        }

        startActivityForResult(intent,DETAIL_REQUESTCODE);
    }

    /**
     * Returns at once for a bean already praised, so this only adds a like; on a null response the
     * else branch sets ispraise to 1 and raises praisenum, e.g. 3 becomes 4.
     */
    private void giveLikePublishContent(final PublishContentBean mBean) {
        if ( mBean != null ) {
            if ( mBean.ispraise == 1) {
                return ;
            }
            CampusReleaseViewModel.readOrPraiseSchoolPublishContent(this,String.valueOf(mBean.id),mSId,1/*点赞*/,new CommonCallBack() {
                @Override
                public void callback(Object response) {
                    if (response == null) {
                        if ( mBean.ispraise  == 1 ) {
                            mBean.ispraise = 2 ;
                            mBean.praisenum--;
                            // Keeps the count from going negative when local data is out of step.
                            if (mBean.praisenum < 0 ) {
                                mBean.praisenum = 0 ;
                            }
                        }else{
                            mBean.ispraise = 1 ;
                            mBean.praisenum++;
                        }
                        mContentAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    // 点赞  确认
    private void likeRequest(final PublishContentBean mBean) {
        // The sid comes from the student bean for parents and from authenobjData otherwise;
        // joining it to an empty string makes it a String. The request sends 2 when the bean is
        // praised and 1 when not, and a null response flips the local state, e.g. ispraise 1 with
        // praisenum 0 becomes ispraise 2 with praisenum still 0 after clamping.
        String ss = "";
        if (GlobalMessageData.instance().getUserType()){
            ss = ss + GlobalMessageData.instance().getStudentBean().sid;
        }else {
            ss = ss + InfoReleaseApplication.authenobjData.sid;
        }
        CampusReleaseViewModel.ReadAndConfirmContent(this, String.valueOf(mBean.id), ss, mBean.ispraise == 1 ? 2 : 1, GlobalMessageData.instance().getUserid(), 0, new CommonCallBack() {
            @Override
            public void callback(Object response) {
                if (response == null) {
                    if ( mBean.ispraise  == 1 ) {
                        mBean.ispraise = 2 ;
                        mBean.praisenum--;
                        if (mBean.praisenum < 0 ) {
                            mBean.praisenum = 0 ;
                        }
                    }else{
                        mBean.ispraise = 1 ;
                        mBean.praisenum++;
                    }
                    mContentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The adapter starts with null data; initContentListView fills it once rows exist.
     */
    private void initView() {

        initTitleBar("校园发布");
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCategoryGroupView = (CategoryGroupView)findViewById(R.id.category_groupview);
    

        mContentListView = (RecyclerView)findViewById(R.id.contentlistview) ;
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mContentListView.setLayoutManager(llm);
        // Maps the tapped title to the first mDatas entry with the same name, keeping the title
        // position if none matches, then loads that column from page 1.
        mCategoryGroupView.setOnItemClickListener(new CategoryViewAdapter.OnItemClickListener() {
            @Override
            public boolean onClick(int position) {
                mTitle = categoryTitles.get(position);
                myPage=1;
                int i=position;
                if (mDatas != null) {
                    for (int j = 0; j < mDatas.size(); j++ ) {
                        if (mDatas.get(j).name.equals(mTitle)) {
                            i = j;
                            break;
                        }
                    }
                }

                getContentData(i,START);
                return true ;
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_refresh_layout);
        refreshLayout.setColorSchemeResources(com.evtator.smartband.R.color.blue2);
        refreshLayout.setOnRefreshListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.recycler_loading_bar);
        // The page is incremented before the request, and nothing is sent while a pull-to-refresh
        // is running.
        mContentListView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int firstVisibleItem, int totalItemCount) {
                if (isRefresh){
                    return;
                }

                myPage =myPage+1;
                getContentData(mIndex,LOAD);
            }
        });
        // Gives 20 dp spacing between rows, converted to pixels for this screen's density.
        mContentListView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(this, 20)));
        mContentAdapter = new PublishContentAdapter( this ,null);

        mContentListView.setAdapter(mContentAdapter);

        mAddBtn=(ImageButton)findViewById(R.id.addBtn);

        //家长登录时，不显示添加按钮
        if (!GlobalMessageData.instance().getUserType()){//是否是家长用户
            // INVISIBLE for parents hides the button but keeps its layout space.
            mAddBtn.setVisibility(View.VISIBLE);
        }else {
            mAddBtn.setVisibility(View.INVISIBLE);
        }
      
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the one-second guard window are dropped.
                if (!isToAdd){
                    startAddActivity();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        // Coming back resets the guard even if the one-second timer has not run yet.
        isToAdd = false;
        super.onResume();
    }

    @Override
    protected void onRestart() {
        isToAdd = false;
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result also re-enables the add button.
        isToAdd = false;
        if (requestCode == ADD_REQUESTCODE ){
            if (resultCode == RESULT_OK){

                if (mSelectColumn != null){
                    // indexOf finds the selected column again, which relies on mSelectColumn still
                    // being the same object held in mDatas.
                    getContentData(mDatas.indexOf(mSelectColumn), START);
                }
            }
        }
        if (requestCode == DETAIL_REQUESTCODE){
            if (resultCode == RESULT_OK){
                if (data != null) {
                    // "refresh" with "is_Modify" refetches only the tapped row, "refresh" alone
                    // reloads the column, and without "refresh" the praise and confirm flags are
                    // patched locally by publish_id.
                    if (data.getBooleanExtra("refresh", false)) {
                        if (data.getBooleanExtra("is_Modify", false)){
                            getPublishing();
                        }else{
                            if (mSelectColumn != null) {
                                getContentData(mDatas.indexOf(mSelectColumn), START);
                            }
                        }
                    } else {
                        int publishId = data.getIntExtra("publish_id", 0);
                        boolean isPraise = data.getBooleanExtra("is_Praise", false);
                        boolean isConfirm = data.getBooleanExtra("is_Confirm", false);
                        // A praise marks the matching row praised and read and adds one, e.g.
                        // praisenum 5 becomes 6; the loop stops at the first id match.
                        if (isPraise) {
                            for (int i = 0; i < mContentDatas.size(); i++) {
                                if (publishId == mContentDatas.get(i).id) {
                                    mContentDatas.get(i).ispraise = 1;
                                    mContentDatas.get(i).praisenum = mContentDatas.get(i).praisenum + 1;
                                    mContentDatas.get(i).isread = 1;
                                    mContentAdapter.initDatas(mContentDatas);
                                    break;
                                }
                            }
                        }
                        // A confirmation only marks the matching row as read.
                        if (isConfirm) {
                            for (int i = 0; i < mContentDatas.size(); i++) {
                                if (publishId == mContentDatas.get(i).id) {
                                    mContentDatas.get(i).isread = 1;
                                    mContentAdapter.initDatas(mContentDatas);
                                    break;
                                }
                            }
                        }
                    }
                }else{
                    // RESULT_OK with no data refetches the tapped row.
                    getPublishing();
                }
            }
        }
    }

    public void startAddActivity() {
        // The Handler clears the guard after 1000 ms so the button works again even if this screen
        // is never paused.
        isToAdd = true;
        //防止快速点击
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isToAdd = false;
            }
        }, 1000);
        // Only server columns are passed; isSel is set on the one whose name matches mTitle and
        // cleared on the rest, changing the beans held in mDatas.
        ArrayList<PublishColumnBean> beans = new ArrayList<PublishColumnBean>();
        for (int j = 0; j < mDatas.size(); j++ ) {
            if (mDatas.get(j).id > 0 ) {
                if(mDatas.get(j).name==mTitle){
                    mDatas.get(j).isSel =true;
                    LogHelper.d("mTitle"+mTitle+" index "+j);
                }else{
                    mDatas.get(j).isSel =false;
                }
                beans.add(mDatas.get(j));
            }
        }

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("columnlist", beans);
        intent.setClass(CampusReleaseActivity.this,CampusReleaseAddActivity.class);
        startActivityForResult(intent,ADD_REQUESTCODE);

    }


    //获取发布内容详情后打开详情页
    private void  getPublishingDetail(PublishContentBean bean) {
        // isItemClick blocks item taps until the full bean is fetched and the detail screen is
        // opened; every callback path clears it again.
        isItemClick = true;
        String ss = "";
        if (GlobalMessageData.instance().getUserType()){
            ss = ss + GlobalMessageData.instance().getStudentBean().sid;
        }else {
            ss = ss + InfoReleaseApplication.authenobjData.sid;
        }
        //发布栏目内容详情
        CampusReleaseViewModel.getPublishContentDetail(this, String.valueOf(bean.id), ss, 0, new CommonCallBack() {
            @Override
            public void callback(Object response) {
                if (response instanceof String) {
                    isItemClick = false;
                    return ;
                }
                if (response != null ) {
                    PublishContentBean bean = (PublishContentBean) response;
                    startDetailActivity(bean);
                }
                isItemClick = false;
            }
        });
    }

    /**
     * Called by the swipe layout; it reloads the current column from page 1, and isRefresh keeps
     * load-more quiet until setLoadedEnd runs.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        myPage = 1;
        getContentData(mIndex,REFRESH);
    }

    /**
     * Refetches the row at mPublishContentPosition and replaces it in place, so it needs a prior
     * tap and a list that has not been reloaded since; on failure the old bean stays.
     */
    private void getPublishing(){
        String ss = "";
        if (GlobalMessageData.instance().getUserType()){
            ss = ss + GlobalMessageData.instance().getStudentBean().sid;
        }else {
            ss = ss + InfoReleaseApplication.authenobjData.sid;
        }
        //发布栏目内容详情
        CampusReleaseViewModel.getPublishContentDetail(this, String.valueOf(mContentDatas.get(mPublishContentPosition).id), ss, 0, new CommonCallBack() {
            @Override
            public void callback(Object response) {
                if (response instanceof String) {
                    return ;
                }
                if (response != null ) {
                    PublishContentBean bean = (PublishContentBean) response;
                    mContentDatas.set(mPublishContentPosition,bean);
                    mContentAdapter.initDatas(mContentDatas);
                }
            }
        });
    }
}
