/*
 * Shows honour records for a reviewer to audit, with a filter bar (status and time dropdowns plus
 * honour-name and student-name inputs) above a paged list that supports pull-to-refresh and
 * load-more. onCreate reads intent extras and then calls initView, which wires the filters and
 * list and calls getRankData. getRankData fetches the type, level and rank lookup lists and then
 * asks getHonorList for the first page. getHonorList uses those lookup lists to build each
 * record's display name. Pass, reject and repeal actions go through auditHonour, which updates the
 * local list and sets isUp so that leaving the screen reports RESULT_OK.
 */
package com.evtator.smartcampus.evaluation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.student.ClassSelListViewAdapter;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.OnLoadMoreListener;
import com.evtator.smartcampus.view.CommonEditDialog;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HonorAuditActivity extends CustomTitleActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static String TAG = HonorAuditActivity.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private View dropdownMask;

    /**
     * Page number of the latest list request, set at the start of each getHonorList call;
     * load-more asks for mPage+1, and a failed load-more steps it back.
     */
    private int mPage;
    /**
     * The three values below are the request modes passed as the postion argument of getHonorList;
     * each mode chooses which progress indicator is shown and whether the list is cleared first.
     */
    private static int REFRESH = 0;     //刷新
    private static int LOAD = 1;		//加载
    private static int START = 2;       //第一次加载

    private StudentHonorRvAdapter mAdapter;
    private List<StudentHonorBean> honorDatas = new ArrayList<>();
    /**
     * isRefresh and isLoading keep the two list gestures apart: load-more is ignored while
     * isRefresh is true, and onRefresh is ignored while isLoading is true.
     */
    private boolean isRefresh;
    private boolean isLoading;

    //分类查询下拉组件
    private ListView timeLv;
    private ListView typeLv;
    private FrameLayout typeFl,timeFl;
    private TextView honourNameTv,studentNameTv;

    /**
     * The three lookup lists are filled once by getRankData before the first list request, and are
     * only read afterwards when record names are built.
     */
    private ArrayList<BaseTypeBean> honourTypeList = new ArrayList<>();   //荣誉分类
    private ArrayList<BaseTypeBean> honourLevelList = new ArrayList<>();   //荣誉级别
    private ArrayList<BaseTypeBean> honourRankList = new ArrayList<>();   //学生评级

    //下拉列表相关（0-4，一共五个组件）（全部，待审核，已审核，已通过，已驳回）
    private int typePosition = 1;
    //时间：本学期，上学期，本月，上月，本周，上周，今天，昨天 0-7
    private int timePosition = 6;
    //荣誉名称
    private String honourNameStr="";
    //学生姓名
    private String studentNameStr = "";

    /**
     * Becomes true after any successful audit; the title back button and onBackPressed then return
     * RESULT_OK.
     */
    private boolean isUp = false;

    /**
     * Set when the intent's user_type is "family". In that case the group id from the intent is
     * used as is; otherwise getHonorList rebuilds mGroupId on every request.
     */
    private boolean isFamily = false;
    private String schoolId;
    /**
     * Stays -1 when the intent carries no student id; it is only passed along in the audit URL.
     */
    private int studentId;
    private String mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor_audit_layout);

        // All extras are optional: schoolId may stay null (getRankData then falls back to
        // GlobalData), and mGroupId may stay null.
        if(getIntent()!=null){
            String userType = getIntent().getStringExtra("user_type");
            if(userType!=null && userType.equals("family")){
                isFamily = true;
            }
            schoolId = getIntent().getStringExtra("schoolId");
            studentId = getIntent().getIntExtra(MyBundleName.STUDENT_ID,-1);
            mGroupId = getIntent().getStringExtra(MyBundleName.GROUP_ID);
        }

        initView();
    }

    //页面
    private void initView(){
        initTitleBar("荣誉审核");
        setTitleBackBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports a change to the caller only if at least one audit succeeded while this
                // screen was open.
                if(isUp){
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        dropdownMask = findViewById(R.id.dropdown_mask);

        // Going by onClick, date_rl opens the honour-name input and badge_rl toggles the time
        // dropdown, whatever the trailing labels say.
        RelativeLayout groupReLayout = (RelativeLayout) findViewById(R.id.group_rl); //分组
        RelativeLayout timeReLayout = (RelativeLayout) findViewById(R.id.date_rl); //荣誉名称
        RelativeLayout honourReLayout = (RelativeLayout) findViewById(R.id.badge_rl); //时间
        RelativeLayout studentReLayout = (RelativeLayout) findViewById(R.id.lssued_rl); //学生姓名

        groupReLayout.setOnClickListener(this);
        timeReLayout.setOnClickListener(this);
        honourReLayout.setOnClickListener(this);
        studentReLayout.setOnClickListener(this);
        dropdownMask.setOnClickListener(this);

        honourNameTv = (TextView) findViewById(R.id.time_type); //荣誉名称
        studentNameTv = (TextView) findViewById(R.id.student_badge_edit_type);

        typeFl = (FrameLayout) findViewById(R.id.dropdown_fl_type);  //分类
        typeLv = (ListView) findViewById(R.id.dropdown_listview_type);
        final TextView typeTv = (TextView) findViewById(R.id.group_type); //分类
        // Each position in this list is the typePosition value. getHonorList maps it as 0 to no
        // status filter, 1 to "0", 2 to "1,2", 3 to "1" and 4 to "2".
        final ArrayList<String> typeNameList = new ArrayList<>();
        typeNameList.add("全部");
        typeNameList.add("待审核");
        typeNameList.add("已审核");
        typeNameList.add("已通过");
        typeNameList.add("已驳回");
        ClassSelListViewAdapter typeAdapter = new ClassSelListViewAdapter(this, typeNameList);
        typeLv.setAdapter(typeAdapter);
        typeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown is open while an item can be picked, so dropdownClick(1) takes the
                // close path; the list is then reloaded from page 1 in START mode.
                typeTv.setText(typeNameList.get(position));
                typePosition = position;
                dropdownClick(1);

                getHonorList(1,START,typePosition,timePosition,honourNameStr,studentNameStr);
            }
        });

        timeFl = (FrameLayout) findViewById(R.id.dropdown_fl_time); //时间
        timeLv = (ListView) findViewById(R.id.dropdown_listview_time);
        final TextView timeTv = (TextView) findViewById(R.id.student_badge_edit); //时间
        final ArrayList<String> timeNameList = new ArrayList<>();
        timeNameList.add("本学期");
        timeNameList.add("上学期");
        timeNameList.add("本月");
        timeNameList.add("上月");
        timeNameList.add("本周");
        timeNameList.add("上周");
        timeNameList.add("今天");
        timeNameList.add("昨天");
        ClassSelListViewAdapter timeAdapter = new ClassSelListViewAdapter(this, timeNameList);
        timeLv.setAdapter(timeAdapter);
        timeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeTv.setText(timeNameList.get(position));
                // Turns the dropdown position into the server's timeType code: 0→6, 1→7, 2→4, 3→5,
                // 4→2, 5→3, 6→0, 7→1. For example, picking position 4 sends timeType 2.
                if(position == 0){
                    timePosition = 6;
                }else if(position ==1){
                    timePosition = 7;
                }else if(position ==2){
                    timePosition = 4;
                }else if(position ==3){
                    timePosition = 5;
                }else if(position ==4){
                    timePosition = 2;
                }else if(position ==5){
                    timePosition = 3;
                }else if(position ==6){
                    timePosition = 0;
                }else if(position ==7){
                    timePosition = 1;
                }

                dropdownClick(2);

                getHonorList(1,START,typePosition,timePosition,honourNameStr,studentNameStr);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.common_recycler_view);
        loadingBar = (ProgressBar) findViewById(R.id.recycler_loading_bar);

        // The color resource comes from a different R class than the layouts.
        refreshLayout.setColorSchemeResources(com.evtator.smartband.R.color.blue2);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Ignores load-more while a pull-to-refresh is running, so that two requests never
                // write into the list at the same time.
                if(isRefresh){
                    return;
                }
                isLoading=true;
                getHonorList(mPage+1,LOAD,typePosition,timePosition,honourNameStr,studentNameStr);
            }
        });

        initData();
    }

    private void initData(){
        getRankData();
    }

    /**
     * Chooses the intent's school id, or the global one when the intent gave none, then loads the
     * lookup lists. On success it starts the first list load in START mode, which keeps a progress
     * dialog up until that list arrives. A null response or an error hides the dialog, and no list
     * request is made.
     */
    private void getRankData(){
        showProgressDialog();
        String schoolIdStr = null;
        if(schoolId!=null){
            schoolIdStr = schoolId;
        }else{
            schoolIdStr = GlobalData.instance().getSchoolId();
        }
        String url = SmartCampusUrlUtils.getHonourRankDataUrl(schoolIdStr);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response==null){
                    hideProgressDialog();
                    return;
                }

                JSONArray honourTypeArray = response.optJSONArray("honourTypeList");
                if(honourTypeArray!=null){
                    for(int i=0;i<honourTypeArray.length();i++){
                        // Array entries that are not JSON objects are skipped rather than turned
                        // into empty beans.
                        if(honourTypeArray.optJSONObject(i)!=null){
                            honourTypeList.add(new BaseTypeBean(honourTypeArray.optJSONObject(i)));
                        }
                    }
                }

                JSONArray honourLevelArray = response.optJSONArray("honourLevelList");
                if(honourLevelArray!=null){
                    for(int i=0;i<honourLevelArray.length();i++){
                        if(honourLevelArray.optJSONObject(i)!=null){
                            honourLevelList.add(new BaseTypeBean(honourLevelArray.optJSONObject(i)));
                        }
                    }
                }

                JSONArray honourRankArray = response.optJSONArray("honourRankList");
                if(honourRankArray!=null){
                    for(int i=0;i<honourRankArray.length();i++){
                        if(honourRankArray.optJSONObject(i)!=null){
                            honourRankList.add(new BaseTypeBean(honourRankArray.optJSONObject(i)));
                        }
                    }
                }

                getHonorList(1,START,typePosition,timePosition,honourNameStr,studentNameStr);
            }

            @Override
            public void onError(String error) {
                ToastUtils.showLongToast(error);
                hideProgressDialog();
            }
        });
    }

    /**
     * Requests one page of 20 records for the given filters and merges it into honorDatas. In
     * REFRESH and START mode the list is emptied before the request, and in LOAD mode new rows are
     * appended. The UI state set up for each mode is undone in the matching branch of onSuccess or
     * onError.
     */
    private void getHonorList(int page, final int postion, int state, int timeType, String honourName, String studentName){
        //postion取值：0是刷新，1是加载更多，2是页面刚加载

        mPage = page;

        //状态：0表示待审核，1表示通过，2表示驳回，不传表示全部
        String honourStatus = null;
        // Any state outside 0-4 also leaves honourStatus null, the same as "all".
        if(state==0){
            honourStatus = null;
        }else if(state ==1){
            honourStatus = "0";
        }else if(state ==2){
            honourStatus = "1,2";
        }else if(state ==3){
            honourStatus = "1";
        }else if(state ==4){
            honourStatus = "2";
        }

        // The list is cleared and the adapter told at once, so rows from the old filter are not
        // shown while the new page loads.
        if(postion == REFRESH){

            honorDatas.clear();

            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }

        }else if(postion == LOAD){
            // Pull-to-refresh is disabled during load-more and enabled again in both callbacks.
            loadingBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        }else if(postion == START){

            showProgressDialog();

            honorDatas.clear();

            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }

        // A non-family user is filtered by the classes they lead, joined with commas: a class list
        // of [12, 15] gives "12,15", and no list gives "".
        if(!isFamily){
            mGroupId = "";
            if(InfoReleaseApplication.authenobjData!=null && InfoReleaseApplication.authenobjData.headTeacherClassList!=null){
                List list = InfoReleaseApplication.authenobjData.headTeacherClassList;
                for(int i=0;i<list.size();i++){
                    if(i==0){
                        mGroupId = mGroupId+list.get(i);
                    }else{
                        mGroupId = mGroupId+","+list.get(i);
                    }
                }
            }
        }

        String url = SmartCampusUrlUtils.getAuditHonourRankListUrl(page, 20, honourStatus, timeType, honourName,studentName,mGroupId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {

                LogHelper.d("response="+response);

                isLoading = false;

                // A null response only clears isLoading and hides the progress dialog; the list
                // and the refresh or load-more indicators are left as they are.
                if (response == null) {
                    hideProgressDialog();
                    return;
                }

                List<StudentHonorBean> list = new ArrayList<>();

                JSONArray jsonArray = response.optJSONArray("datas");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.optJSONObject(i) != null) {
                            // The display name is built by appending, in this order, every
                            // matching type name, then "班级" for level 0 or every matching level
                            // name, then every matching rank name. For example, type name A, level
                            // 0 and rank name B give A + "班级" + B, and B also becomes levelStr.
                            StudentHonorBean studentHonorBean = new StudentHonorBean(jsonArray.optJSONObject(i));
                            //荣誉记录名称是由类别加级别加名次组成的，例如二等奖、省级市级班级奖、学生评级荣誉等级
                            if(honourTypeList!=null){
                                for(int j=0;j<honourTypeList.size();j++){
                                    if(honourTypeList.get(j).type == studentHonorBean.type){
                                        studentHonorBean.honourStr+=honourTypeList.get(j).name;
                                    }
                                }
                            }
                            if(honourLevelList!=null){
                                if(studentHonorBean.level == 0){
                                    studentHonorBean.honourStr+="班级";
                                }else{
                                    for(int j=0;j<honourLevelList.size();j++){
                                        if(honourLevelList.get(j).level == studentHonorBean.level){
                                            studentHonorBean.honourStr+=honourLevelList.get(j).name;
                                        }
                                    }
                                }
                            }
                            if(honourRankList!=null){
                                for(int j=0;j<honourRankList.size();j++){
                                    if(honourRankList.get(j).rank == studentHonorBean.rank){
                                        studentHonorBean.honourStr+=honourRankList.get(j).name;
                                        //二级标题，显示学生的星级
                                        studentHonorBean.levelStr = honourRankList.get(j).name;
                                    }
                                }
                            }

                            list.add(studentHonorBean);
                        }
                    }
                }

                // The "no data" toast depends on the whole list being empty, not on this page, so
                // an empty load-more page after earlier rows does not show it.
                honorDatas.addAll(list);
                if(honorDatas.size()==0){
                    ToastUtils.showShortToast("没有数据！");
                }

                // The adapter is made on the first successful response and keeps a reference to
                // honorDatas, so later pages and audits only need notifyDataSetChanged.
                if(mAdapter==null){
                    mAdapter = new StudentHonorRvAdapter(HonorAuditActivity.this, honorDatas, 1, false);
                    mAdapter.setOnBtnClickListener(new StudentHonorRvAdapter.OnBtnClickListener() {
                        @Override
                        public void onModifyClick(int position) {
                            //修改就是通过
                            auditHonour(honorDatas.get(position).id,1,null,position);
                        }

                        @Override
                        public void onDelClick(int position) {
                            // Rejecting first asks for an opinion; showEditDialog then sends
                            // status 0.
                            showEditDialog(position);
                        }

                        @Override
                        public void onPreview(int position) {
                            String imgUrl = honorDatas.get(position).imgUrl;
                            preview(imgUrl);
                        }

                        // Repealing sends status 2; on success the row stays in the list with its
                        // status set back to 0.
                        @Override
                        public void onRepeal(int position) {
                            //撤销审核
                            auditHonour(honorDatas.get(position).id,2,null,position);
                        }
                    });
                    recyclerView.setAdapter(mAdapter);
                    //第一次进入才向上滚动
                    if(postion == START && honorDatas.size()>0){
                        recyclerView.scrollToPosition(0);
                    }

                }else{
                    mAdapter.notifyDataSetChanged();
                }

                if(postion == REFRESH){
                    //刷新数据，隐藏刷新
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh=false;
                }else if(postion == LOAD){
                    // An empty page ends load-more with a toast. Otherwise the list is scrolled
                    // down by 160 pixels so that the newly added rows come into view.
                    if(jsonArray==null || jsonArray.length()==0){
                        ToastUtils.showShortToast("没有更多的数据了！");
                    }else{
                        //加载更多的数据，手动向下滑动一条
                        recyclerView.scrollBy(0, 160);
                    }
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                }else if(postion == START){
                    hideProgressDialog();
                }

            }
            @Override
            public void onError(final String error) {
                ToastUtils.showLongToast(error);

                isLoading = false;

                // A failure of a refresh or first load empties the whole list; load-more keeps it.
                if(postion != LOAD){
                    honorDatas.clear();
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }

                if(postion == REFRESH){
                    //刷新数据，隐藏刷新
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    isRefresh=false;
                }else if(postion == LOAD){
                    // Undoes the page advance made by the failed load-more, so the next load-more
                    // asks for the same page again.
                    mPage--;
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                }else if(postion == START){
                    hideProgressDialog();
                }
            }
        });
    }

    //荣誉名称、学生姓名输入弹窗
    private void showNameEditDialog(final int type, String value) {
        String hintString = "";
        if(type == 1){
            hintString = "请输入荣誉名称";
        }else if(type == 2){
            hintString = "请输入学生姓名";
        }
        if(value.equals("请输入")){
            value = null;
        }
        final CommonEditDialog dialog = new CommonEditDialog(this, null, "取消", "确定", hintString, value);
        dialog.setOnBtnClickListener(new CommonEditDialog.OnBtnClickListener() {
            @Override
            public void onBtnClick(String content) {
                // Input is trimmed; a blank entry puts the placeholder back on the label and
                // clears the filter string, so the request is sent without that filter.
                if(type == 1){
                    if(content==null || content.trim().isEmpty()){
                        honourNameTv.setText("请输入");
                        honourNameStr = "";
                    }else{
                        honourNameTv.setText(content.trim());
                        honourNameStr = content.trim();
                    }
                }else if(type ==2){
                    if(content==null || content.trim().isEmpty()){
                        studentNameTv.setText("请输入");
                        studentNameStr = "";
                    }else{
                        studentNameTv.setText(content.trim());
                        studentNameStr = content.trim();
                    }
                }

                // Every confirm reloads from page 1, even if the filter value did not change.
                getHonorList(1,START,typePosition,timePosition,honourNameStr,studentNameStr);
            }
        });
        dialog.show();
        // The input length limit is set after show(): 20 characters for an honour name and 10 for
        // a student name.
        if(type == 1){
            dialog.setEtCoustomLength(20);
        }else if(type == 2){
            dialog.setEtCoustomLength(10);
        }

    }

    //显示驳回审核意见对话框
    private void showEditDialog(final int position) {
        final CommonEditDialog dialog = new CommonEditDialog(this, "审核意见", "取消", "驳回", "请输入审核意见");
        dialog.setOnBtnClickListener(new CommonEditDialog.OnBtnClickListener() {
            @Override
            public void onBtnClick(String content) {
                auditHonour(honorDatas.get(position).id,0,content,position);
            }
        });
        dialog.show();
        dialog.setEtCoustomLength(30);
    }

    /**
     * Opens the image previewer with a one-element list starting at index 0, with a default
     * picture for when the image cannot be shown.
     */
    private void preview(String imgUrl) {
        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(imgUrl);

        Intent intent = new Intent(HonorAuditActivity.this, EvtatorPicPreviewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("default_image", com.evtator.smartband.R.drawable.default_pic);
        bundle.putInt("position", 0);
        bundle.putStringArrayList("images", imgUrlList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * status 2 repeals an audit, and any other value (0 reject, 1 pass) completes one. The
     * response body is not inspected: any success callback counts as done. The row at position is
     * then updated or removed, and isUp is set for the caller. On error only a toast is shown, and
     * the list is left unchanged.
     */
    private void auditHonour(int recordId,final int status,String content,final int position){
        showProgressDialog();

        String url = SmartCampusUrlUtils.getAuditHonourRankUrl(recordId, status, content, studentId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                if(status == 2){
                    ToastUtils.showShortToast("撤销审核成功");
                    honorDatas.get(position).status = 0;
                }else{
                    ToastUtils.showShortToast("审核完成");
                    honorDatas.remove(position);
                }

                // mAdapter is non-null here, because audits can only start from the adapter's
                // buttons.
                mAdapter.notifyDataSetChanged();

                isUp = true;
            }

            @Override
            public void onError(String s) {
                ToastUtils.showLongToast(s);

                hideProgressDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives during load-more is dropped rather than queued.
        if (isLoading) {
            return;
        }
        isRefresh = true;

        //刷新：获取数据的从第一页获取起
        getHonorList(1,REFRESH,typePosition,timePosition,honourNameStr,studentNameStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onBackPressed() {
        if(isUp){
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * These flags are inverted: true means hidden. isListViewShow is false while either dropdown
     * is open, and the other two track each dropdown on its own.
     */
    private boolean isListViewShow = true; //是否显示下拉框
    private boolean isTypeListViewShow = true; //是否显示下拉框1
    private boolean isTimeListViewShow = true; //是否显示下拉框2

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_rl:
                dropdownClick(1);
                break;
            case R.id.date_rl:
                showNameEditDialog(1,honourNameTv.getText()+"");
                break;
            case R.id.badge_rl:
                dropdownClick(2);
                break;
            case R.id.lssued_rl:
                showNameEditDialog(2,studentNameTv.getText()+"");
                break;
            case R.id.dropdown_mask:
                // Tapping the mask closes whichever dropdown is open, checking the status dropdown
                // before the time dropdown.
                if (!isListViewShow) {
                    if(!isTypeListViewShow){
                        listViewOutAnim(1);
                    }else if(!isTimeListViewShow){
                        listViewOutAnim(2);
                    }
                }
                break;
        }
    }

    /**
     * Toggles by the shared flag, so while either dropdown is open, a tap on either header runs
     * the close path for the tapped type.
     */
    private void dropdownClick(int type){
        if (isListViewShow) {
            listViewInAnim(type);
        } else {
            listViewOutAnim(type);
        }
    }

    /**
     * Shows the list and its frame for the given type with the slide-in animation, then shows the
     * dimming mask with its own fade-in. The open state is recorded in the per-type flag and the
     * shared flag.
     */
    private void listViewInAnim(int type) {
        if(type == 1){
            typeLv.clearAnimation();
            typeLv.setVisibility(View.VISIBLE);
            //设置加载动画
            Animation animation = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                    com.evtator.smartband.R.anim.dd_menu_in);
            typeLv.startAnimation(animation);
            typeFl.setVisibility(View.VISIBLE);
            isTypeListViewShow = false;
        }else if(type ==2){
            timeLv.clearAnimation();
            timeLv.setVisibility(View.VISIBLE);
            //设置加载动画
            Animation animation = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                    com.evtator.smartband.R.anim.dd_menu_in);
            timeLv.startAnimation(animation);
            timeFl.setVisibility(View.VISIBLE);
            isTimeListViewShow = false;
        }

        dropdownMask.setVisibility(View.VISIBLE);
        //设置加载动画
        Animation animation2 = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                com.evtator.smartband.R.anim.dd_mask_in);
        dropdownMask.startAnimation(animation2);
        isListViewShow = false;
    }

    /**
     * The list is set to GONE before its out-animation starts, and the frame and mask likewise, so
     * each view plays its exit animation while already marked hidden. The closed state is then
     * written back to the per-type flag and the shared flag.
     */
    private void listViewOutAnim(int type) {

        if(type == 1){
            typeLv.clearAnimation();
            typeLv.setVisibility(View.GONE);
            //设置加载动画
            Animation animation = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                    com.evtator.smartband.R.anim.dd_menu_out);
            typeLv.startAnimation(animation);

            Animation animationMask = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                    com.evtator.smartband.R.anim.dd_mask_out);
            typeFl.startAnimation(animationMask);

            typeFl.setVisibility(View.GONE);
            isTypeListViewShow = true;

        }else if(type ==2){
            timeLv.clearAnimation();
            timeLv.setVisibility(View.GONE);
            //设置加载动画
            Animation animation = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                    com.evtator.smartband.R.anim.dd_menu_out);
            timeLv.startAnimation(animation);


            Animation animationMask = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                    com.evtator.smartband.R.anim.dd_mask_out);
            timeFl.startAnimation(animationMask);

            timeFl.setVisibility(View.GONE);
            isTimeListViewShow = true;
        }

        dropdownMask.setVisibility(View.GONE);

        //设置加载动画
        Animation animation2 = AnimationUtils.loadAnimation(HonorAuditActivity.this,
                com.evtator.smartband.R.anim.dd_mask_out);
        dropdownMask.startAnimation(animation2);

        isListViewShow = true;
    }

}
