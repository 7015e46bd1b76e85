/*
 * Shows and manages student groups for a teacher's classes. A spinner picks the class, and a
 * three-tab bar picks the group kind: public, my group 1 or my group 2. A RecyclerView lists that
 * class's groups, with add, delete-all and clear-points actions. Loading is chained:
 * getStudentListData fetches the class's students and, only when there are some, calls
 * getClassGroupData, which fetches the groups and rebuilds each student's team list from group
 * membership. The fields mGroupType and myGroupId carry the current tab and class through every
 * callback, and the host must set isHeadTeacher, mClassIds and mClassNames before
 * onActivityCreated reads them.
 */
package com.evtator.smartcampus.groupteach;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorSpinner;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.CategoryGroupView;
import com.evtator.smartcampus.view.CategoryViewAdapter;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupManageFragment extends Fragment implements View.OnClickListener{
    /* 整体布局控件 */
    private ImageView menuBtn;
    private EvtatorSpinner classSelView;
    private CategoryGroupView mCategoryGroupView;
    /* 布局没有小组的显示 */
    private RelativeLayout defaultRl;
    private TextView defaultAddText;
    private RelativeLayout defaultAddBtn;
    private TextView defaultAddBtnText;
    /* 布局有小组的显示 */
    private RelativeLayout itemAddBtn;
    private TextView itemAddBtnText;
    private RecyclerView recyclerRv;
    /**
     * Built on the first successful group load with groupInfoBeans; later loads change that list,
     * update the adapter's mGroupType and userType fields and call notifyDataSetChanged instead of
     * building a new adapter.
     */
    private NewGroupManageListAdapter mAdapter;
    /**
     * Non-null only while a wait dialog is showing; showProgressDialog and hideProgressDialog use
     * this as the flag, so chained requests never stack a second dialog.
     */
    private Dialog mWaitDialog;
    /* 接受传入的值 */
    public boolean isHeadTeacher;
    /**
     * mClassIds and mClassNames are parallel: spinner position i shows mClassNames[i] and selects
     * mClassIds[i], so both arrays need the same length and order.
     */
    public int[] mClassIds = null;
    public String[] mClassNames = null;
    /* 全局值 */
    private static String TAG="GroupManageFragment";
    /**
     * Display names for the spinner; any name longer than 14 characters is cut to 14 and followed
     * by "...".
     */
    private List<String> mClassNameList = new ArrayList<>();
    private List<Integer> mClassIdList = new ArrayList<>();
    private List<GroupManageInfoBean> groupInfoBeans = new ArrayList<>();
    private ArrayList<StudentBean> studentDataList = new ArrayList<>();
    /**
     * Tab index 0, 1 or 2, in the same order as the category labels; myGroupType remembers the
     * last tab clicked so that a new class selection can restore it.
     */
    private int mGroupType = 0; //当前显示的是哪个小组
    private int myGroupType = 0;
    /**
     * Holds the id of the selected class, taken from mClassIdList, and is sent as the class key in
     * every request; 0 means no class, and initData then loads nothing.
     */
    private int myGroupId = 0;
    private int myClassId = 0;
    /**
     * Class ids the user is head teacher of, kept as strings, so every check converts myGroupId
     * with String.valueOf before calling contains.
     */
    private List<String> headTeacherClasses =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View recipeApprovalView = inflater.inflate(R.layout.activity_new_group_manage_layout, container, false);
        return recipeApprovalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mClassNames !=null){
            for(int i=0;i<mClassNames.length;i++){
                String className = mClassNames[i];
                // Example: a 20-character name becomes its first 14 characters plus "...", 17
                // characters in all.
                if(className.length()>14){
                    className = className.substring(0,14)+"...";
                    mClassNameList.add(className);
                }else{
                    mClassNameList.add(className);
                }
            }
        }
        if(mClassIds!=null){
            for(int i=0;i<mClassIds.length;i++){
                mClassIdList.add(mClassIds[i]);
            }
        }
        //班主任下的所有班级
        if(InfoReleaseApplication.authenobjData.headTeacherClasses!=null){
            // Arrays.asList returns a fixed-size list backed by the array; only contains is ever
            // called on it.
            headTeacherClasses = Arrays.asList(InfoReleaseApplication.authenobjData.headTeacherClasses);
        }
        // getView is the layout returned from onCreateView, so the views can be looked up here.
        initViews(getView());
        initData();
    }

    private void initViews(View view) {
        ImageView backBtn = (ImageView) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        // A head teacher sees no back button; everyone else gets one that finishes the host
        // activity.
        if(isHeadTeacher){  //是否为班主任
            backBtn.setVisibility(View.GONE);
        }else{
            backBtn.setVisibility(View.VISIBLE);
        }
        menuBtn = (ImageView) view.findViewById(R.id.iv_menu);
        menuBtn.setOnClickListener(this);
        classSelView = (EvtatorSpinner) view.findViewById(R.id.tv_class_ll);
        classSelView.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The spinner position indexes mClassIdList, which is filled in the same order as
                // the names handed to the spinner.
                myGroupId = mClassIdList.get(position);
                mCategoryGroupView.setVisibility(View.VISIBLE);
                // Switching class keeps the tab the user last picked.
                mGroupType = myGroupType;
                switch (myGroupType){
                    case 0:
                        // On the public tab only the head teacher of this class gets the menu and
                        // the create button; on the other tabs everyone does.
                        if(headTeacherClasses.contains(String.valueOf(myGroupId))){
                            itemAddBtnText.setText("创建公共小组");
                            menuBtn.setVisibility(View.VISIBLE);
                            itemAddBtn.setVisibility(View.VISIBLE);
                        }else{
                            menuBtn.setVisibility(View.GONE);
                            itemAddBtn.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        itemAddBtnText.setText("创建我的小组1");
                        menuBtn.setVisibility(View.VISIBLE);
                        itemAddBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        itemAddBtnText.setText("创建我的小组2");
                        menuBtn.setVisibility(View.VISIBLE);
                        itemAddBtn.setVisibility(View.VISIBLE);
                        break;
                }
                // A class change reloads the students first, and the groups follow from that
                // request.
                getStudentListData(myGroupId);
            }
        });
        classSelView.setOnPopWindowObserver(new CommonSpinnerView.OnPopWindowObserver() {
            @Override
            public void onPopWindowShow() {

            }

            @Override
            public void onPopWindowHide() {
            }
        });
        //模块的选择
        mCategoryGroupView = (CategoryGroupView) view.findViewById(R.id.category_view);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("公共小组");
        arrayList.add("我的小组1");
        arrayList.add("我的小组2");
        // Each of the three tabs takes a third of the screen width; on a 1080-pixel screen that is
        // 360 pixels per tab.
        mCategoryGroupView.initData(arrayList, screenWidth()/3);
        mCategoryGroupView.setOnItemClickListener(new CategoryViewAdapter.OnItemClickListener() {
            @Override
            public boolean onClick(int pos) {
                myGroupType=pos;
                mGroupType = pos;
                if(mGroupType == 0){
                    itemAddBtnText.setText("创建公共小组");
                }else if(mGroupType == 1){
                    itemAddBtnText.setText("创建我的小组1");
                }else if (mGroupType == 2){
                    itemAddBtnText.setText("创建我的小组2");
                }
                // A tab switch reloads only the groups and reuses the students already loaded for
                // the current class.
                getClassGroupData();
                return true;
            }
        });
        //无现有小组显示布局
        defaultRl = (RelativeLayout) view.findViewById(R.id.group_manage_default_rl);
        defaultAddText = (TextView) view.findViewById(R.id.group_manage_null_text);
        defaultAddBtn = (RelativeLayout) view.findViewById(R.id.add_group_btn);
        defaultAddBtn.setOnClickListener(this);
        defaultAddBtnText = (TextView) view.findViewById(R.id.add_text);
        //已有小组显示布局
        itemAddBtn = (RelativeLayout) view.findViewById(R.id.list_add_item);
        itemAddBtnText = (TextView) view.findViewById(R.id.add_text2);
        itemAddBtn.setOnClickListener(this);
        //列表展示
        recyclerRv = (RecyclerView) view.findViewById(R.id.recycler_rv);
        WrapContentLinearLayoutManager wrapManager = new WrapContentLinearLayoutManager(getContext());
        recyclerRv.setLayoutManager(wrapManager);
    }

    private void initData() {
        // The first class in the list is selected by default.
        if(mClassIdList.size()>0){
            myGroupId = mClassIdList.get(0);
        }
        classSelView.setData(mClassNameList);
        if(myGroupId != 0){
            getStudentListData(myGroupId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_menu:
                showPopupMenu(v);
                break;
            case R.id.add_group_btn:
                // Position -1 means create a new group: startGroupInfoActivity then passes no
                // group bean.
                startGroupInfoActivity(-1);
                break;
            case R.id.list_add_item:
                startGroupInfoActivity(-1);
                break;
            case R.id.back_btn:
                getActivity().finish();
                break;
        }
    }
    public void getStudentListData(int classId){
        // Uses the fixed paging arguments 0 and -1.
        getStudentListData(classId,0,-1);
    }

    public void getStudentListData(int groupId,int pageIndex,int pageCount){
        String studentListUrl = SmartCampusUrlUtils.getGroupStudentListUrl(groupId,pageIndex,pageCount);
        // Cleared before the request, so a failed or empty response leaves no students from the
        // previous class.
        studentDataList.clear();
        // The dialog stays up across the chain: when students are found, getClassGroupData hides
        // it; otherwise it is hidden below.
        showProgressDialog();
        Net.instance().getJson(studentListUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray jsonArray = result.optJSONArray("datas");
                if(jsonArray != null){
                    int length = jsonArray.length();
                    for(int i=0;i<length;i++){
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        if(jsonObject != null){
                            StudentBean studentBean = new StudentBean(jsonObject);
                            //取出学生自身小组信息
                            JSONArray array = jsonObject.optJSONArray("studentTeam");
                            // The studentTeam array is optional; the loop condition skips a
                            // missing one.
                            for(int x=0;array!=null && x<array.length();x++ ){
                                JSONObject subObject = (JSONObject) array.opt(x);
                                if(subObject != null){
                                    StudentBean.studentTeam teamObject = studentBean.new studentTeam(subObject);
                                    studentBean.teamList.add(teamObject);
                                }
                            }
                            studentDataList.add(studentBean);
                        }
                    }
                }
                // Groups are fetched only for a class that has students; an empty class goes
                // straight to the empty-state panel.
                if(studentDataList.size()>0){
                    getClassGroupData();
                }else{
                    if(mAdapter!=null){
                        // The group list is cleared only once an adapter exists, because before
                        // that nothing is displayed.
                        groupInfoBeans.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    setShowInfo();
                    hideProgressDialog();
                }
            }
            @Override
            public void onError(String error) {
                if(mAdapter!=null){
                    groupInfoBeans.clear();
                    mAdapter.notifyDataSetChanged();
                }
                setShowInfo();
                hideProgressDialog();
            }
        });
    }

    /**
     * Shows the empty-state panel and hides the list's add button. The text and create button
     * depend on the tab: on the public tab, a user who is not head teacher of the class sees "no
     * groups" with no create button and no menu.
     */
    private void setShowInfo() {
        itemAddBtn.setVisibility(View.GONE);
        defaultRl.setVisibility(View.VISIBLE);
        defaultAddText.setText("还没有小组，开始创建吧～");
        switch (mGroupType){
            case 0:  //公共小组
                if(headTeacherClasses.contains(String.valueOf(this.myGroupId))){
                    defaultAddBtnText.setText("创建公共小组");
                    menuBtn.setVisibility(View.VISIBLE);
                    defaultAddBtn.setVisibility(View.VISIBLE);
                }else{
                    menuBtn.setVisibility(View.GONE);
                    defaultAddText.setText("还没有小组～");
                    defaultAddBtn.setVisibility(View.GONE);
                }
                break;
            case 1:
                menuBtn.setVisibility(View.VISIBLE);
                defaultAddBtn.setVisibility(View.VISIBLE);
                defaultAddBtnText.setText("创建我的小组1");
                break;
            case 2:
                menuBtn.setVisibility(View.VISIBLE);
                defaultAddBtn.setVisibility(View.VISIBLE);
                defaultAddBtnText.setText("创建我的小组2");
                break;
        }
    }

    public void getClassGroupData(){
        // Cleared up front, so a failed request leaves an empty list behind.
        groupInfoBeans.clear();
        int groupType;
        // Maps the tab to the server's group type: tabs 0 and 1 are sent unchanged, and tab 2 is
        // sent as 4.
        if(mGroupType==2){
            groupType=4;
        }else{
            groupType=mGroupType;
        }
        String url = SmartCampusUrlUtils.getGroupManageInfo(String.valueOf(myGroupId),null,groupType,null);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // Also hides the dialog that getStudentListData may have left showing.
                hideProgressDialog();
                JSONArray jsonArray = result.optJSONArray("datas");
                if(jsonArray != null){
                    if(jsonArray != null){
                        if(jsonArray.length()>0){
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                if(jsonObject != null){
                                    GroupManageInfoBean infoBean = new GroupManageInfoBean(jsonObject);
                                    groupInfoBeans.add(infoBean);
                                }
                            }
                        }
                    }
                    // The student team lists are rebuilt only when a datas array came back.
                    refreshStudentList();
                }
                // userType stays 0 except for public groups of a class the user is not head
                // teacher of, where it is 1; the adapter receives it.
                int userType = 0;
                if(groupInfoBeans.size()>0){
                    //根据组类型不同 设置添加按钮的显示与否
                    if(mGroupType == 0){
                        //如果当前小组为同学的公共小组，则不显示添加增按钮
                        if(headTeacherClasses.contains(String.valueOf(myGroupId))){
                            itemAddBtn.setVisibility(View.VISIBLE);
                            menuBtn.setVisibility(View.VISIBLE);
                        }else{
                            userType = 1; //控制列表点击事件
                            itemAddBtn.setVisibility(View.GONE);
                            menuBtn.setVisibility(View.GONE);
                        }
                    }else{
                        itemAddBtn.setVisibility(View.VISIBLE);
                        menuBtn.setVisibility(View.VISIBLE);
                    }
                    defaultRl.setVisibility(View.GONE);
                    // Reversed after the team lists are rebuilt; the positions later passed to
                    // startGroupInfoActivity and showInquiryDialog index this reversed list, in
                    // the order the adapter shows it.
                    Collections.reverse(groupInfoBeans);
                }else{
                    setShowInfo();
                }
                if(mAdapter == null){
                    mAdapter = new NewGroupManageListAdapter(getContext(),groupInfoBeans,mGroupType,userType);
                    mAdapter.setOnItemClickDeleteListener(new NewGroupManageListAdapter.OnItemClickDeleteListener() {
                        @Override
                        public void onItemClickListener(int position) {
                            // Tapping a group opens its edit screen, except for public groups of a
                            // class the user is not head teacher of.
                            switch (mGroupType){
                                case 0:
                                    if(headTeacherClasses.contains(String.valueOf(myGroupId))){
                                        startGroupInfoActivity(position);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    startGroupInfoActivity(position);
                                    break;
                            }
                        }

                        @Override
                        public void onDeleteListener(int position) {
                            showInquiryDialog(position);
                        }
                    });
                    recyclerRv.setAdapter(mAdapter);
                }else{
                    mAdapter.mGroupType = mGroupType;
                    mAdapter.userType = userType;
                    mAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(String error) {
                // The list was already cleared when the request began, so this refresh shows an
                // empty list before the empty state is set.
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                setShowInfo();
                hideProgressDialog();
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshStudentList() {
        // Replaces every student's team list, including the one parsed from studentTeam, with
        // entries rebuilt from the loaded groups. For each member of each group, every student
        // with the same sid gets an entry of group id, name and role; a student in groups A and B
        // ends up with two entries.
        if(studentDataList == null || studentDataList.size() == 0){
            return;
        }
        for(int i =0;i<studentDataList.size();i++){
            studentDataList.get(i).teamList.clear();
        }
        for(int i=0;i<groupInfoBeans.size();i++){
            GroupManageInfoBean groupManageInfoBean = groupInfoBeans.get(i);
            for(int j=0;j<groupManageInfoBean.memberBeans.size();j++){
                GroupManageMemberBean groupManageMemberBean = groupManageInfoBean.memberBeans.get(j);
                for(int k =0;k<studentDataList.size();k++){
                    if(studentDataList.get(k).sid == groupManageMemberBean.sid){
                        //学生自身所在的小组
                        StudentBean.studentTeam teamBean = studentDataList.get(k).new studentTeam(groupManageInfoBean.id,groupManageInfoBean.name,groupManageMemberBean.role);
                        if(studentDataList.get(k).teamList == null){
                            studentDataList.get(k).teamList = new ArrayList<>();
                        }
                        studentDataList.get(k).teamList.add(teamBean);
                    }
                }
            }
        }
    }

    /**
     * 跳转到分组添加管理
     */
    private void startGroupInfoActivity(int pos) {
        // -1 gives a null bean, which opens the screen to create a group rather than edit one.
        GroupManageInfoBean groupBean = null;
        if(pos>-1){
            groupBean = groupInfoBeans.get(pos);
        }
        Intent intent = new Intent(getContext(), GroupInfoActivity.class);
        //传值
        Bundle bundle = new Bundle();
        // The whole student list and the selected group are serialized into the intent, together
        // with the current class, tab and myClassId.
        bundle.putSerializable("studentbeanlist", studentDataList);
        bundle.putSerializable("groupinfobean", groupBean);
        bundle.putInt("groupid",myGroupId);
        bundle.putInt("classId",myClassId);
        bundle.putInt("groupType",mGroupType);
        intent.putExtras(bundle);
        //跳转
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning without result data, for example with the back key, changes nothing.
        if(data==null){
            return;
        }
        Bundle bundle = data.getExtras();
        // With no students loaded, the groups were never fetched, so the whole chain reruns;
        // otherwise only the groups are reloaded.
        if(bundle.getBoolean("refresh")){
            if(studentDataList == null || studentDataList.size() == 0){
                getStudentListData(myGroupId);
            }else{
                getClassGroupData();
            }
        }
    }

    private void showPopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.team_manager_list_menu, popupMenu.getMenu());
        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both menu actions need at least one group; with none, a toast is shown and
                // nothing else happens.
                if (groupInfoBeans.size() == 0) {
                    ToastUtils.showShortToast("当前分组为空!");
                    return false;
                }
                // -1 (delete all) and -2 (clear points) are sentinels that showInquiryDialog tells
                // apart from list positions, which are 0 or greater.
                if (item.getItemId() == R.id.btn_team_manager_deleteall) {
                    showInquiryDialog(-1);
                }else if (item.getItemId() == R.id.btn_team_manager_clear) {
                    showInquiryDialog(-2);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Width in pixels of the host activity's default display.
     */
    public int screenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * delIndex picks the action: -2 clears points, -1 deletes every listed group, and 0 or more
     * deletes the group at that list position.
     */
    private void showInquiryDialog(final int delIndex){
        String titleContent;
        String groupName = "公共小组";
        if(mGroupType == 0){
                groupName = "公共小组";
        }else if(mGroupType == 1){
            groupName = "我的小组1";
        }else if(mGroupType == 2){
            groupName = "我的小组2";
        }
        if(delIndex==-2){
            titleContent = "确定将"+groupName+"的积分全部清零吗？";
        }else if(delIndex==-1){
            titleContent = "确认删除所有"+groupName+"吗？";
        }else{
            titleContent = "确认删除该小组吗？";
        }
        //提示框
        CommonSimpleDialog dialog = new CommonSimpleDialog(getContext(),titleContent,"取消",delIndex==-2?"确定":"删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delIndex==-2){
                    clearAllTeamBonuspoint();
                }else{
                    // Builds a comma-separated id list with no trailing comma; groups with ids 5,
                    // 9 and 12 give "5,9,12".
                    int size = groupInfoBeans.size();
                    String groupIdArray = "";
                    if(delIndex==-1){
                        for(int i=0;i<size;i++){
                            if(i==0){
                                groupIdArray=groupIdArray+groupInfoBeans.get(i).id;
                            }else{
                                groupIdArray=groupIdArray+","+groupInfoBeans.get(i).id;
                            }
                        }
                    }else{
                        // A single delete sends just the id of the group at that position in the
                        // displayed list.
                        groupIdArray=groupIdArray+groupInfoBeans.get(delIndex).id;
                    }
                    getDeleteGroup(groupIdArray);
                }
            }
        });
        dialog.show();
    }

    /**
     * 请求后台删除小组
     */
    public void getDeleteGroup(String deleteGroup) {
        // On success the groups of the current tab are reloaded; on failure the list is left as it
        // is.
        String url = SmartCampusUrlUtils.getGroupDelete(deleteGroup,mGroupType);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                hideProgressDialog();
                ToastUtils.showShortToast("删除成功");
                getClassGroupData();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
            }
        });
    }

    public void clearAllTeamBonuspoint() {
        //有哪些小组
        int length = groupInfoBeans.size();
        // Nothing is sent when no groups are loaded.
        if(length==0){
            return;
        }
        // Clears the points of all groups of the current class and tab in one request, passing -1
        // as the third argument; the list is not reloaded afterwards.
        String url = SmartCampusUrlUtils.getGroupPointClearUrl(myGroupId,mGroupType,-1);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                hideProgressDialog();
                ToastUtils.showShortToast("成功清空积分! ");
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
            }
        });
    }

    public void hideProgressDialog(){
        if(mWaitDialog!=null){
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    public void showProgressDialog(){
        if(mWaitDialog == null){
            // Not cancelable, so the user cannot dismiss it while a request is running; only
            // hideProgressDialog closes it.
            mWaitDialog = new Dialog(getContext(), com.evtator.smartband.R.style.new_circle_progress);
            mWaitDialog.setContentView(com.evtator.smartband.R.layout.dialog_wait);
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            // The shared flag is reset right after the reload starts, so one change in the student
            // list triggers a single reload when this fragment is shown again.
            if(GlobalMessageData.instance().getClassStudentChange()){  //学生增减
                getStudentListData(myGroupId);
                GlobalMessageData.instance().setClassStudentChange(false);
            }
        }
        super.onHiddenChanged(hidden);
    }
}
