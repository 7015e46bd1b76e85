/*
 * Lets a teacher pick students of a class to keep after school and submit them with a remark. The
 * classes come from the launching intent, and choosing one loads that class's students from the
 * server. Each student gets a surname letter and the list is sorted. A second query then finds
 * students who already have a stay record; the adapter gets their ids as hidden, and their rows
 * get the stored remark and teacher name. The confirm button collects the checked rows and opens
 * the remark dialog, and submit sends the ids that are not hidden. A successful submit, or an OK
 * return from the record screen, reloads the list through initData, and a side letter bar scrolls
 * the list.
 */
package com.evtator.smartcampus.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.smartcampus.campusrelease.AuditorBean;
import com.evtator.smartcampus.campusrelease.CampuserBundleKeyName;
import com.evtator.smartcampus.campusrelease.TeacherCheckSelectAdapter;
import com.evtator.smartcampus.communicine.PinyinComparator;
import com.evtator.smartcampus.communicine.RecyclerViewUtil;
import com.evtator.smartcampus.communicine.SideBarView;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StayAfterSchoolActivity extends CustomTitleActivity implements SideBarView.LetterTouchListener{
    private static final String TAG = "StayAfterSchoolActivity";
    private List<Integer> selIds = new ArrayList<Integer>();
    private List<SortModel> mDataList = new ArrayList<>();
    private PinyinComparator mComparator = new PinyinComparator();
    private RecyclerView recyclerView;
    private TeacherCheckSelectAdapter mAdater;
    /**
     * Ids of the checked students: initData resets it from the intent extra, getStudentList can
     * fill it, the confirm button rebuilds it from the adapter's check flags, and submit reads it.
     */
    private ArrayList<Integer> teacherIds = new ArrayList<>();
    private TextView nameText;
    /**
     * Class currently shown; set to the first intent class or to the spinner choice, and used in
     * the student, query and submit urls.
     */
    private int classId;
    private CheckBox allCheckBox;
    /**
     * Set just before the select-all box is unchecked because a single row was unchecked, so the
     * box's listener skips unSelectAll once and the other rows stay checked.
     */
    private boolean isCancelAll;

    private RelativeLayout allSelectRl;

    private String selectType = "student";

    private List<AuditorBean> mAuditorList = new ArrayList<>();
    /**
     * When true, getStudentList checks every loaded student and rebuilds teacherIds from all of
     * them.
     */
    private boolean mIsAll;//全选指定类型

    /**
     * Parallel to mClassList: spinner index i maps to the class id at index i.
     */
    private List<Integer> mClassGroupIdList = new ArrayList<>();
    private List<String> mClassList = new ArrayList<>();

    private StayAfterSchoolDialog mDialog;
    private android.view.WindowManager.LayoutParams params;

    /**
     * Ids of students that already hold a stay record for the current class, filled by
     * getStayAfterQueryList; submit leaves them out.
     */
    private List<Integer> hideIds = new ArrayList<>();

    private List<Integer> classIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campus_release_select_teacher_layont);

        // initView must run first, because getGroupList goes on to initData, which binds the
        // recycler view that initView looks up.
        initView();
        getGroupList();
    }

    private void initView() {
        setTitleNextBtnClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectType.equals("student")){
                    teacherIds.clear();
                    // Index i of checkStatus is read as index i of mDataList, so the adapter's
                    // flags must follow the same sorted order that was passed to it.
                    if(mAdater!=null&&mAdater.checkStatus!=null){
                        for(int i=0;i<mAdater.checkStatus.size();i++){
                            if(mAdater.checkStatus.get(i)){
                                teacherIds.add(mDataList.get(i).sId);
                            }
                        }
                        Log.e("run",teacherIds.toString());
                        // An empty selection shows a toast instead of opening the remark dialog.
                        if(teacherIds.size()>0){
                            showRemarkPopWin();
                        }else {
                            ToastUtils.showShortToast("请先选中要留堂的学生");
                        }

                    }
                }
            }
        });

        setTitleRightQueryBtnVisible(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(StayAfterSchoolActivity.this,StayAfterSchoolRecordActivity.class);
                startActivityForResult(intent,1);
            }
        });

        setTitleClassSpinnerVisible("选择学生");
        evtatorSpinner.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectId) {
                // Only the student list is fetched again here; the adapter built by initData is
                // kept.
                classId = mClassGroupIdList.get(selectId);
                getStudentList();
            }
        });

        findViewById(R.id.left_view).setVisibility(View.VISIBLE);
        allSelectRl = (RelativeLayout)findViewById(R.id.all_select_rl);
        allCheckBox = (CheckBox)findViewById(R.id.all_check_box);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Skips the single uncheck caused by a row being unchecked (see isCancelAll) and
                // clears the flag, so the next uncheck by the user clears every row.
                if(isCancelAll&&!isChecked){//局部取消选择时不需要在操作
                    isCancelAll = false;
                    return;
                }
                // Updates both the adapter and each model's isCheck, because the row listener
                // reads isCheck to decide whether every row is checked.
                if(mAdater!=null){
                    if(isChecked){
                        mAdater.selectAll();
                        for(int i=0;i<mDataList.size();i++){
                            mDataList.get(i).isCheck = true;
                        }
                    }else {
                        mAdater.unSelectAll();
                        for(int i=0;i<mDataList.size();i++){
                            mDataList.get(i).isCheck = false;
                        }
                    }
                }
            }
        });
        SideBarView sideBarView = (SideBarView)findViewById(R.id.sidebar);
        sideBarView.setLetterTouchListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        nameText = (TextView) findViewById(R.id.tv_letter_show);
    }

    private void showRemarkPopWin() {
        mDialog = new StayAfterSchoolDialog(this);
        mDialog.setOnBtnClickListener(new StayAfterSchoolDialog.OnBtnClickListener() {
            @Override
            public void onBtnClick(String remark) {
                submit(remark);
            }
        });
        mDialog.show();
    }

    private void submit(String remark) {
        String submitUrl = SmartCampusUrlUtils.getStayAfterSubmitUrl(remark,String.valueOf(classId));

        // Only ids not in hideIds are appended, as repeated sids parameters; e.g. teacherIds
        // [3,5,7] with hideIds [5] adds "&sids=3&sids=7".
        for(int i=0;i<teacherIds.size();i++){
            if(!hideIds.contains(teacherIds.get(i))){
                submitUrl += "&sids="+String.valueOf(teacherIds.get(i));
            }

        }
        List<NameValuePair> valueList = new ArrayList<NameValuePair>();
        // The remark is sent as a name-value pair as well as being passed to
        // getStayAfterSubmitUrl.
        valueList.add(new BasicNameValuePair("remark", remark));

        showProgressDialog();
        Net.instance().getJson(this, submitUrl,valueList, new Net.JsonListener(){
            @Override
            public void onSuccess(JSONObject obj) {
                ToastUtils.showShortToast("提交成功");
                // Reloading after success re-queries the records, so the students just submitted
                // come back in hideIds.
                initData();
                hideProgressDialog();
            }

            @Override
            public void onError(String errorStr) {
                hideProgressDialog();
                if(errorStr != null){
                    ToastUtils.showShortToast(errorStr);
                }
            }
        }, false);

    }

    private void getGroupList(){
        mClassList.clear();
        mClassGroupIdList.clear();
        if(getIntent() != null){
            // The classes come from the "classBeans" extra; names fill the spinner and ids go to
            // the parallel id list.
            ArrayList<AfterSchoolClassBean> classBeans  = (ArrayList<AfterSchoolClassBean>)getIntent().getSerializableExtra("classBeans");
            if(classBeans != null){
                for(int i=0; i<classBeans.size(); i++){
                    mClassList.add(classBeans.get(i).className);
                    mClassGroupIdList.add(Integer.valueOf(classBeans.get(i).classId));
                }
            }

            // With at least one class, the first one is selected and loaded; otherwise only a
            // toast is shown and no list is fetched.
            if(mClassList.size()>0){
                evtatorSpinner.setData(mClassList);
                evtatorSpinner.setSelIndex(0);
                classId = mClassGroupIdList.get(0);
                initData();
            }else {
                Toast.makeText(this,"班级列表为空",1500).show();
            }
        }else {
            Toast.makeText(this,"班级列表为空",1500).show();
        }

    }
    private void initData() {
        if(getIntent() != null){
            // Re-read on every load, so a reload after submit or after the record screen restores
            // the ids the activity started with, or an empty list when the extra is absent.
            teacherIds = getIntent().getIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS);
            if(teacherIds == null){
                teacherIds = new ArrayList<>();
            }
        }

        // A fresh adapter on each call drops any earlier check state before the new list arrives.
        mAdater = new TeacherCheckSelectAdapter();
        mAdater.mContext = this;
        mAdater.setOnCheckListener(new TeacherCheckSelectAdapter.OnCheckListener() {
            @Override
            public void onCheckListener(int position, boolean isCheck) {
                mDataList.get(position).isCheck = isCheck;
                // Unchecking a row while select-all is on turns the box off through isCancelAll;
                // checking a row turns it on only when every model is checked, which fires
                // selectAll.
                if(!isCheck){
                    if(allCheckBox.isChecked()){
                        isCancelAll = true;
                        allCheckBox.setChecked(false);
                    }
                }else {
                    boolean checkAll = true;
                    for(int j=0;j<mDataList.size();j++){
                        if(!mDataList.get(j).isCheck){
                            checkAll = false;
                        }
                    }
                    if(checkAll){
                        allCheckBox.setChecked(true);
                    }
                }
            }

            @Override
            public void onClickListener(int position, boolean b) {

            }
        });
        RecyclerViewUtil.init(this,recyclerView,mAdater);
        if(selectType.equals("student")){//选择学生
            getStudentList();
        }
    }

    /**
     * 按姓氏拼音首字母设置分组字母
     */
    private List setFilledData(List<SortModel> date) {
        // Mutates and returns the same list; e.g. the surname pinyin "zhang" gives letter "Z", and
        // a letter in neither PinyinUtils list gives "#".
        int size = date.size();
        for (int i = 0; i < size; i++) {
            //汉字转换成拼音
            String firstName = PinyinUtils.getSurnamePinyin(date.get(i).name);
            // An empty surname pinyin (a student with no name) gives "#".
            String pinyin = firstName.trim().isEmpty() ? "#" : firstName.trim().substring(0, 1).toUpperCase();
            if (PinyinUtils.letterList1.contains(pinyin)||PinyinUtils.letterList2.contains(pinyin)){
                date.get(i).letter = pinyin;
            }else {
                date.get(i).letter = "#";
            }
        }
        return date;

    }

    @Override
    public void setLetterVisibility(int visibily) {
        if(nameText != null){
            nameText.setVisibility(visibily);
        }
    }

    @Override
    public void setLetter(String letter) {
        if(mAdater!=null){
            if(letter != null){
                nameText.setText(letter);
                //该字母首次出现的位置
                int position = mAdater.getPositionForSection(letter.charAt(0));
                // -1 means no row has that letter, so the list is left where it is.
                if (position != -1) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset( position, 0);
                }
            }
        }
    }

    /**
     * 获取学生列表
     */
    private void getStudentList(){
        String url = SmartCampusUrlUtils.getClassStudentListUrl(""+classId);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener(){
            @Override
            public void onSuccess(JSONObject obj) {
                // A missing students array leaves the old list and adapter as they were and only
                // hides the progress dialog.
                JSONArray stus = obj.optJSONArray("students");
                if(stus != null){
                    mDataList.clear();
                    if(mIsAll)
                        teacherIds.clear();
                    for(int i=0;i<stus.length();i++){
                        JSONObject stuObj = stus.optJSONObject(i);
                        if(stuObj != null){
                            SortModel smodel = new SortModel(stuObj);
                            // Pre-checked models and teacherIds are filled together so that the
                            // adapter and the confirm button agree.
                            if(mIsAll){
                                smodel.isCheck = true;
                                teacherIds.add(smodel.sId);
                            }
                            mDataList.add(smodel);
                        }
                    }

                    mDataList = setFilledData(mDataList);
                    Collections.sort(mDataList, mComparator);
                    mAdater.initData(mDataList,teacherIds);

                    // The progress dialog stays up through the chained record query, which hides
                    // it when it finishes or fails.
                    getStayAfterQueryList();
                }else {
                    hideProgressDialog();
                }

            }

            @Override
            public void onError(String errorStr) {
                hideProgressDialog();
                if(errorStr != null){
                    ToastUtils.showShortToast(errorStr);
                }
            }

        });
    }
    private void getStayAfterQueryList() {
        // Cleared before the request, so a failed query leaves no ids from the previous class.
        hideIds.clear();
        String queryUrl = SmartCampusUrlUtils.getClassStayAfterQueryUrl(""+classId);
        Net.instance().getJson(queryUrl, new Net.JsonListener(){
            @Override
            public void onSuccess(JSONObject obj) {
                JSONArray objs = obj.optJSONArray("datas");
                if(objs != null){

                    for(int i=0;i<objs.length();i++){
                        JSONObject stuObj = objs.optJSONObject(i);
                        if(stuObj != null){
                            StayStudentBean smodel = new StayStudentBean(stuObj);
                            // Matches records to loaded students by id and copies remark and
                            // teacher name for display; the id goes into hideIds even when no
                            // loaded student matches.
                            for(int j=0;j<mDataList.size();j++){
                                if(mDataList.get(j).sId == smodel.sid){
                                    mDataList.get(j).remark = smodel.remark;
                                    mDataList.get(j).teacherName = smodel.teacherName;
                                }
                            }
                            hideIds.add(smodel.sid);
                        }
                    }

                    // The select-all row is hidden when the record count equals the student count,
                    // meaning every student is already recorded when the ids match one to one.
                    if(hideIds.size() == mDataList.size()){
                        allSelectRl.setVisibility(View.GONE);
                    }else{
                        allSelectRl.setVisibility(View.VISIBLE);
                    }
                    // Passes hideIds as well, so the adapter gets the hidden students together
                    // with the current check ids.
                    mAdater.initData(mDataList,teacherIds,hideIds);
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorStr) {
                hideProgressDialog();
                if(errorStr != null){
                    ToastUtils.showShortToast(errorStr);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is the record screen opened by the title query button; only a
            // RESULT_OK return reloads the list.
            switch (requestCode) {
                case 1:
                    initData();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
