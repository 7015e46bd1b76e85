/*
 * Shows one student's honor records as a paged list fetched from the server. Family users can add,
 * edit and delete records, and other users approve, reject or revoke them. onCreate reads the
 * intent extras and resolves schoolId and mGroupId. initView then decides from global
 * authentication data whether to show the audit entry, or closes the screen, and starts
 * getRankData. getRankData fills the type, level and rank lookup lists and only then asks
 * getHonorList for page 1, because each row's display text is built from those lists. honorDatas
 * is shared with the adapter, and mPage, isLoading and isRefresh keep pull-to-refresh and scroll
 * load-more from running at the same time.
 */
package com.evtator.smartcampus.evaluation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.ParentIssueAuditBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.OnLoadMoreListener;
import com.evtator.smartcampus.view.CommonEditDialog;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the pull-to-refresh listener for its own SwipeRefreshLayout, so a pull arrives in
 * onRefresh.
 */
public class StudentHonorActivity extends CustomTitleActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "StudentHonorActivity";

    /**
     * The request type decides what getHonorList clears first and which progress indicator it
     * shows and later hides.
     */
    private static final int REFRESH = 0;    //刷新
    private static final int LOAD = 1;       //加载更多
    private static final int START = 2;       //开始加载

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private StudentHonorRvAdapter mAdapter;
    /**
     * The adapter is built on this same list instance, so rows are cleared, appended and removed
     * in place and followed by notifyDataSetChanged rather than by replacing the list.
     */
    private final List<StudentHonorBean> honorDatas = new ArrayList<>();
    /**
     * The three lookup lists are only appended to, by getRankData, and nothing shown clears them.
     * They are also handed to AddStudentHonorActivity for both add and edit.
     */
    private final ArrayList<BaseTypeBean> honourTypeList = new ArrayList<>();
    private final ArrayList<BaseTypeBean> honourLevelList = new ArrayList<>();
    private final ArrayList<BaseTypeBean> honourRankList = new ArrayList<>();

    /**
     * Stays 0 when the launching intent carries no student id.
     */
    private int studentId = 0;
    private String studentName;
    /**
     * True from the start of a load-more until its response or error arrives. onRefresh ignores
     * pulls while it is set.
     */
    private boolean isLoading;
    /**
     * Last page number requested; load-more asks for mPage + 1.
     */
    private int mPage;
    /**
     * True while a pull-to-refresh is pending; the load-more listener does nothing while it is
     * set.
     */
    private boolean isRefresh;
    /**
     * "family" selects the parent-side behaviour. Every other value takes the teacher-side
     * branches, but the status filter in getHonorList only checks for "teacher".
     */
    private String userType = "family";
    /**
     * Passed to the adapter and, when true, drops the status "1" filter from the teacher-side list
     * request.
     */
    private boolean is_teacher_audit; //班主任身份
    /**
     * When true, this screen does not stay open: it either finishes with a no-permission toast or
     * forwards to HonorAuditActivity once the audit count arrives.
     */
    private boolean familyAudit;     //家长身份却通过家长审核，跳转到审核界面来的
    /**
     * Remains null when no source supplies it, in which case the parent-audit permission check in
     * initView finds no match.
     */
    private String  schoolId = null;

    private TextView audit_count;
    private String mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_honor_layout);
        studentId = getIntent().getIntExtra(MyBundleName.STUDENT_ID,0);
        studentName = getIntent().getStringExtra(MyBundleName.STUDENT_NAME);
        userType = getIntent().getStringExtra("user_type");
        familyAudit = getIntent().getBooleanExtra("family_audit",false);
        is_teacher_audit = getIntent().getBooleanExtra("is_teacher_audit",false);

        // The null default must come before the equals calls below, which would otherwise throw on
        // a missing extra.
        if(userType == null){
            userType = "family";
        }
        if(userType.equals("family")){   //家长端

            if(familyAudit){ //家长身份却通过家长审核，跳转到审核界面来的
                schoolId = getIntent().getStringExtra("schoolId");
                mGroupId = getIntent().getStringExtra("groupId");
            }else {
                // The loop has no break, so if several entries share the sid, the last one wins.
                // If none match, mGroupId and schoolId stay null.
                for(int i = 0; i < SmartCampusApplication.mStudentDatas.size(); i++){
                    if(studentId == SmartCampusApplication.mStudentDatas.get(i).sid){
                        mGroupId = ""+SmartCampusApplication.mStudentDatas.get(i).groupId;
                        schoolId = ""+SmartCampusApplication.mStudentDatas.get(i).schoolId;
                    }
                }
            }
        }else { //教师端
            // The teacher side takes the school from GlobalData and leaves mGroupId null.
            schoolId = GlobalData.instance().getSchoolId();
        }
        Log.e("run","familyAudit="+familyAudit+"userType="+userType+"studentId="+studentId+"studentName="+studentName
                +"schoolId="+schoolId+"mGroupId="+mGroupId);
        // initView may call finish and return early, before any list request is made.
        initView();
    }

    private void initView() {
        initTitleBar("个人荣誉");
        if(userType.equals("family")){
            setTitleNextBtnClickListener("添加", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StudentHonorActivity.this,AddStudentHonorActivity.class);
                    intent.putExtra(AddStudentHonorActivity.TYPE,AddStudentHonorActivity.ADD_TYPE);
                    intent.putExtra(AddStudentHonorActivity.TYPE_LIST,honourTypeList);
                    intent.putExtra(AddStudentHonorActivity.LEVEL_LIST,honourLevelList);
                    intent.putExtra(AddStudentHonorActivity.RANK_LIST,honourRankList);
                    intent.putExtra("student_id",studentId);
                    // Request code 1 is handled in onActivityResult by reloading page 1 and the
                    // audit count.
                    startActivityForResult(intent,1);
                }
            });
        }

        // This code only ever sets the audit entry to VISIBLE. In every other case it keeps
        // whatever visibility the layout gives it.
        RelativeLayout audit_btn_rl = (RelativeLayout) findViewById(R.id.audit_btn_rl);
        if(InfoReleaseApplication.authenobjData != null
                && userType.equals("family")){

            List<ParentIssueAuditBean> parentAuditList = InfoReleaseApplication.authenobjData.honorParentAudit;
            boolean isExist = false;
            // Parent auditing is allowed only if some entry for this school has status 1. For
            // example, entries {schoolId "7", status 0} and {schoolId "7", status 1} with schoolId
            // "7" set isExist to true at the second entry.
            if(parentAuditList != null && parentAuditList.size() > 0 && schoolId != null){
                for(int i = 0; i < parentAuditList.size(); i++){
                    if(parentAuditList.get(i).schoolId != null && schoolId.equals(parentAuditList.get(i).schoolId)){ //家长学校列表里包含
                        if(parentAuditList.get(i).status == 1){ //为审核状态
                            isExist = true;
                            break;
                        }
                    }
                }
            }
            // studentHonourAuditClassId is a comma-separated class id list. "12,34" becomes
            // ["12","34"], so an mGroupId of "34" shows the audit entry. Pieces are not trimmed,
            // so " 34" would not match "34".
            if(isExist && InfoReleaseApplication.authenobjData.studentHonourAuditClassId != null ) {
                if (!InfoReleaseApplication.authenobjData.studentHonourAuditClassId.isEmpty()) { //不为空
                    List<String> strings = new ArrayList<>();
                    String class_id = InfoReleaseApplication.authenobjData.studentHonourAuditClassId;
                    if (class_id.contains(",")) {
                        String[] class_ids = class_id.split(",");
                        if (class_ids != null) {
                            for (int i = 0; i < class_ids.length; i++) {
                                strings.add(class_ids[i]);
                            }
                        }
                    } else {
                        strings.add(class_id);
                    }
                    // This is an exact lookup in the split list built above. If mGroupId is still
                    // null here, it matches no entry.
                    if(strings.contains(mGroupId)){ //所在班级包含
                        audit_btn_rl.setVisibility(View.VISIBLE);
                        // When familyAudit is true, the success handler of getAuditCount is what
                        // forwards to HonorAuditActivity.
                        getAuditCount(mGroupId);
                    }else {
                        // A family user sent here only to audit, without permission for this
                        // class, is turned back. The return skips the remaining view setup,
                        // because the activity is finishing.
                        if(familyAudit){
                            ToastUtils.showShortToast("您没有审核权限！");
                            finish();
                            return;
                        }
                    }

                } else {
                    if(familyAudit){
                        ToastUtils.showShortToast("您没有审核权限！");
                        finish();
                        return;
                    }
                }

            }else {
                if(familyAudit){
                    ToastUtils.showShortToast("您没有审核权限！");
                    finish();
                    return;
                }
            }

        }

        TextView audit_btn = (TextView) findViewById(R.id.audit_btn);
        audit_count = (TextView) findViewById(R.id.audit_count);

        // The click listener is attached whether or not the entry was made visible.
        audit_btn_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudentHonorActivity.this,HonorAuditActivity.class);
                intent.putExtra("user_type","family");
                intent.putExtra(MyBundleName.STUDENT_ID,studentId);
                intent.putExtra(MyBundleName.GROUP_ID,mGroupId);
                // Request code 3 reloads the list and the audit count when the audit screen
                // returns RESULT_OK.
                startActivityForResult(intent,3);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.common_recycler_view);
        loadingBar = (ProgressBar) findViewById(R.id.recycler_loading_bar);
        // The color resource comes from another module's R class, not from this screen's R.
        refreshLayout.setColorSchemeResources(com.evtator.smartband.R.color.blue2);
        refreshLayout.setOnRefreshListener(this);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Each near-end scroll requests the next page unless a refresh is pending. Nothing here
        // checks isLoading, so repeated scroll callbacks can start overlapping load-more requests.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (isRefresh) {
                    return;
                }
                isLoading = true;
                getHonorList(mPage + 1, LOAD);
            }
        });
        initData();
    }

    private void initData() {
        getRankData();
    }

    /**
     * The progress dialog shown here stays up through the START request that follows and is hidden
     * by getHonorList when that request finishes. It is also hidden here if the response is null
     * or the call fails.
     */
    private void getRankData() {
        showProgressDialog();
        String url = SmartCampusUrlUtils.getHonourRankDataUrl(schoolId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response == null){
                    hideProgressDialog();
                    ToastUtils.showLongToast("数据获取异常");
                    return;
                }
                // Each lookup array is optional, and entries that are not JSON objects are
                // skipped.
                JSONArray honourTypeArray = response.optJSONArray("honourTypeList");
                if(honourTypeArray != null){
                    for(int i=0; i < honourTypeArray.length(); i++){
                        if(honourTypeArray.optJSONObject(i) != null){
                            BaseTypeBean base = new BaseTypeBean(honourTypeArray.optJSONObject(i));
                            honourTypeList.add(base);
                        }
                    }
                }
                JSONArray honourLevelArray = response.optJSONArray("honourLevelList");
                if(honourLevelArray != null){
                    for(int i=0; i < honourLevelArray.length(); i++){
                        if(honourLevelArray.optJSONObject(i) != null){
                            BaseTypeBean base = new BaseTypeBean(honourLevelArray.optJSONObject(i));
                            honourLevelList.add(base);
                        }
                    }
                }
                JSONArray honourRankArray = response.optJSONArray("honourRankList");
                if(honourRankArray != null){
                    for(int i=0; i < honourRankArray.length(); i++){
                        if(honourRankArray.optJSONObject(i) != null){
                            BaseTypeBean base = new BaseTypeBean(honourRankArray.optJSONObject(i));
                            honourRankList.add(base);
                        }
                    }
                }
                // Honors are requested only after the lookups arrive, so their names are available
                // when rows are composed. If this call fails, the list is never loaded until the
                // user pulls to refresh.
                getHonorList(1,START);
            }

            @Override
            public void onError(String error) {
                ToastUtils.showLongToast(error);
                hideProgressDialog();
            }
        });
    }

    /**
     * Page size is fixed at 20. REFRESH and START discard the current rows before the request.
     * LOAD keeps them and appends. mPage is set before the request is sent and stepped back when a
     * load fails.
     */
    private void getHonorList(int page, int requestType){
        mPage = page;
        if(requestType == REFRESH){
            honorDatas.clear();
        }else if(requestType == LOAD){
            loadingBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        }else if(requestType == START){
            honorDatas.clear();
            showProgressDialog();
        }

        // status stays null unless userType is exactly "teacher" and is_teacher_audit is false, in
        // which case "1" is sent.
        String status = null;
        if(userType.equals("teacher") && !is_teacher_audit){
            status = "1";
        }
        // This getHonourRankDataUrl overload takes paging and student arguments; it is distinct
        // from the one taking schoolId used by getRankData.
        String url = SmartCampusUrlUtils.getHonourRankDataUrl(page, 20, studentId, status);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                isLoading = false;
                if(response == null){
                    hideProgressDialog();
                    ToastUtils.showLongToast("数据获取异常");
                    return;
                }
                // Rows are parsed into a local list first and appended to honorDatas in one
                // addAll.
                List<StudentHonorBean> datas = new ArrayList<>();
                JSONArray array = response.optJSONArray("datas");
                if(array != null){
                    for(int i=0; i < array.length(); i++){
                        if(array.optJSONObject(i) != null){
                            StudentHonorBean data = new StudentHonorBean(array.optJSONObject(i));
                            // honourStr is appended to in a fixed order: type name, then level
                            // name or "班级" when level is 0, then rank name. For example, type 1
                            // named "A", level 0 and rank 2 named "B" append "A班级B". Every
                            // matching lookup entry is appended, and levelStr keeps the name of
                            // the last matching rank.
                            if(honourTypeList != null){
                                for(int j=0; j < honourTypeList.size(); j++){
                                    if(honourTypeList.get(j).type == data.type){
                                        data.honourStr += honourTypeList.get(j).name;
                                    }
                                }
                            }
                            if(honourLevelList != null){
                                if(data.level == 0){
                                    data.honourStr += "班级";
                                }else {
                                    for(int j=0; j < honourLevelList.size(); j++){
                                        if(honourLevelList.get(j).level == data.level){
                                            data.honourStr += honourLevelList.get(j).name;
                                        }
                                    }
                                }
                            }
                            if(honourRankList != null){
                                for(int j=0; j < honourRankList.size(); j++){
                                    if(honourRankList.get(j).rank == data.rank){
                                        data.honourStr += honourRankList.get(j).name;
                                        data.levelStr = honourRankList.get(j).name;
                                    }
                                }
                            }
                            // A student name from the intent overrides whatever the parsed row
                            // carries.
                            if(studentName != null){
                                data.studentName = studentName;
                            }
                            datas.add(data);
                        }
                    }
                }
                honorDatas.addAll(datas);
                // The adapter is created once, on the first successful response. Mode 0 is used
                // for family and 3 otherwise, and later responses only notify it.
                if(mAdapter == null){
                    int type = 3;
                    if(userType.equals("family")){
                        type = 0;
                    }
                    mAdapter = new StudentHonorRvAdapter(StudentHonorActivity.this, honorDatas,type,is_teacher_audit);
                    mAdapter.setOnBtnClickListener(new StudentHonorRvAdapter.OnBtnClickListener() {
                        @Override
                        public void onModifyClick(int position) {
                            if(userType.equals("family")){
                                modify(honorDatas.get(position));
                            }else {
                                auditHonour(honorDatas.get(position).id,1,null,position); //审核通过
                            }

                        }

                        @Override
                        public void onDelClick(int position) {
                            if(userType.equals("family")){
                                new CommonSimpleDialog(StudentHonorActivity.this, "", "是否删除此荣誉？",
                                        "取消", "删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteHonor(honorDatas.get(position).id,position);
                                    }
                                }).show();
                            }else {
                                showEditDialog(position);
                            }

                        }

                        @Override
                        public void onPreview(int position) {
                            preview(honorDatas.get(position).imgUrl);
                        }

                        @Override
                        public void onRepeal(int position) {
                            auditHonour(honorDatas.get(position).id,2,null,position); //撤销
                        }
                    });
                    recyclerView.setAdapter(mAdapter);
                    // Scrolling to the top happens only when the adapter is first created. Later
                    // START reloads just notify the existing adapter.
                    if(requestType == START && honorDatas.size() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }else {
                    mAdapter.notifyDataSetChanged();
                }
                // Ends the swipe spinner and clears isRefresh so load-more works again.
                if(requestType == REFRESH){
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                }else if(requestType == LOAD){
                    // The empty-page test uses the raw array. A missing "datas" counts as an empty
                    // page.
                    if(array == null || array.length() == 0){
                        ToastUtils.showShortToast("没有更多的数据了！");
                    }else {
                        // Nudges the list by 160 pixels so the newly appended rows come into view.
                        recyclerView.scrollBy(0, 160);
                    }
                    loadingBar.setVisibility(View.GONE);
                    // Swipe-to-refresh was disabled when the load-more began and is enabled again
                    // here.
                    refreshLayout.setEnabled(true);
                }else if(requestType == START){
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showLongToast(error);
                isLoading = false;
                // A failed refresh or first load empties the list; a failed load-more keeps the
                // rows already shown.
                if(requestType != LOAD){
                    honorDatas.clear();
                }
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                if(requestType == REFRESH){
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh = false;
                }else if(requestType == LOAD){
                    // Stepping back means the next scroll asks for the same page again. For
                    // example, a failed request for page 3 leaves mPage at 2.
                    mPage--;
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                }else if(requestType == START){
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Sends status 0 to reject with a reason, 1 to approve and 2 to revoke. On success the
     * response body is not read and the row is updated locally without a reload: a revoke sets its
     * status to 0, and an approve or reject sets it to 2.
     */
    private void auditHonour(int id, final int status, String rejectReason, final int position){
        showProgressDialog();
        String url = SmartCampusUrlUtils.getAuditHonourRankUrl(id,status,rejectReason,studentId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                if(status == 2){
                    ToastUtils.showShortToast("撤销审核成功");
                    honorDatas.get(position).status = 0;
                }else {
                    ToastUtils.showShortToast("审核完成");
                    honorDatas.get(position).status = 2;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                ToastUtils.showLongToast(error);
                hideProgressDialog();
            }
        });

    }

    /**
     * The dialog's confirm button is the reject action, and the text entered becomes the rejection
     * reason sent with status 0.
     */
    private void showEditDialog(final int position){
        CommonEditDialog dialog = new CommonEditDialog(this,"审核意见","取消","驳回","请输入审核意见");
        dialog.setOnBtnClickListener(new CommonEditDialog.OnBtnClickListener() {
            @Override
            public void onBtnClick(String content) {
                auditHonour(honorDatas.get(position).id,0,content,position); //驳回
            }
        });
        dialog.show();
        // The 30-character input limit is applied after show().
        dialog.setEtCoustomLength(30);
    }

    /**
     * Opens the picture viewer on a one-image list at index 0, with a default drawable supplied
     * for the viewer.
     */
    private void preview(String imgUrl) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(imgUrl);
        Intent intent = new Intent(this,EvtatorPicPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("default_image",com.evtator.smartband.R.drawable.default_pic);
        bundle.putInt("position", 0);
        bundle.putStringArrayList("images", arrayList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void modify(StudentHonorBean data) {
        Intent intent = new Intent(this,AddStudentHonorActivity.class);
        intent.putExtra(AddStudentHonorActivity.TYPE,AddStudentHonorActivity.MODIFY_TYPE);
        intent.putExtra(AddStudentHonorActivity.TYPE_LIST,honourTypeList);
        intent.putExtra(AddStudentHonorActivity.LEVEL_LIST,honourLevelList);
        intent.putExtra(AddStudentHonorActivity.RANK_LIST,honourRankList);
        intent.putExtra(AddStudentHonorActivity.HONOR_BEAN, data);
        intent.putExtra("student_id",studentId);
        // Request code 2 is handled in onActivityResult like the other codes, by reloading page 1
        // and the audit count.
        startActivityForResult(intent,2);
    }

    private void deleteHonor(int id,final int position) {
        showProgressDialog();
        // The delete URL takes its student id from the GlobalMessageData student bean, not from
        // the studentId field.
        String url = SmartCampusUrlUtils.getHonourRankDeleteUrl(id, GlobalMessageData.instance().getStudentBean().sid);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                ToastUtils.showShortToast("删除成功");
                // Removes the row by the position captured when the dialog opened, then refreshes
                // the audit count for mGroupId.
                honorDatas.remove(position);
                mAdapter.notifyDataSetChanged();
                getAuditCount(mGroupId);
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });
    }

    /**
     * A pull is ignored while load-more is running. Otherwise isRefresh blocks load-more until the
     * refresh finishes.
     */
    @Override
    public void onRefresh() {
        if (isLoading) {
            return;
        }
        isRefresh = true;
        getHonorList(1, REFRESH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three request codes reload page 1 as START and refresh the audit count. The count
        // uses the groupId from GlobalMessageData's student bean rather than mGroupId.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 1){
                getHonorList(1,START);
                getAuditCount(""+GlobalMessageData.instance().getStudentBean().groupId);
            }else if(requestCode == 2){
                getHonorList(1,START);
                getAuditCount(""+GlobalMessageData.instance().getStudentBean().groupId);
            }else if(requestCode == 3){
                getHonorList(1,START);
                getAuditCount(""+GlobalMessageData.instance().getStudentBean().groupId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Shows the number of records awaiting audit for a class. When familyAudit is set, it then
     * opens HonorAuditActivity with the school, student and group, and finishes this screen.
     */
    private void getAuditCount(String groupId) {
        String url = SmartCampusUrlUtils.getHonourAuditCountUrl(groupId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response == null){
                    ToastUtils.showLongToast("数据获取异常");
                    return;
                }
                // optInt gives 0 when "count" is missing, so zero, negative and missing values all
                // display as "0".
                int count = response.optInt("count");
                if(count > 0){
                    audit_count.setText(""+count);
                }else {
                    audit_count.setText("0");
                }
                if(familyAudit){ //家长身份却通过家长审核，跳转到审核界面来的
                    Intent intent = new Intent(StudentHonorActivity.this,HonorAuditActivity.class);
                    intent.putExtra("user_type","family");
                    intent.putExtra("schoolId",schoolId);
                    intent.putExtra(MyBundleName.STUDENT_ID,studentId);
                    intent.putExtra(MyBundleName.GROUP_ID,mGroupId);
                    startActivityForResult(intent,3);
                    // finish() runs right after starting the audit screen, so this activity never
                    // receives request code 3's result on this path.
                    finish();
                }

            }

            @Override
            public void onError(String error) {
                ToastUtils.showLongToast(error);
            }
        });
    }
}
