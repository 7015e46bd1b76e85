/*
 * Shows the after-school stay records loaded from the server, sorted by the pinyin initial of each
 * row's text, and lets the user revoke checked rows. onCreate binds the views first, then initData
 * builds the adapter and calls getStudentList, which fills mDataList, gives each row a section
 * letter through setFilledData, sorts with PinyinComparator and hands the list to the adapter. The
 * title's right button collects the sId of every checked row into teacherIds and calls repeal,
 * which sends all of them in one request and, on success, removes those rows locally. isUpdate
 * records a successful revoke so that both back paths return RESULT_OK to the caller.
 */
package com.evtator.smartcampus.mainui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.campusrelease.TeacherCheckSelectAdapter;
import com.evtator.smartcampus.communicine.PinyinComparator;
import com.evtator.smartcampus.communicine.RecyclerViewUtil;
import com.evtator.smartcampus.communicine.SideBarView;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing LetterTouchListener lets the SideBarView call setLetter and setLetterVisibility
 * while the user drags over it.
 */
public class StayAfterSchoolRecordActivity extends CustomTitleActivity implements SideBarView.LetterTouchListener  {
    private static final String TAG = StayAfterSchoolRecordActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private TeacherCheckSelectAdapter mAdater;
    /**
     * Row order here matches the adapter's rows, because the adapter is always given this list
     * after sorting; the revoke button relies on that when it reads checkStatus by index.
     */
    private List<SortModel> mDataList = new ArrayList<>();
    private PinyinComparator mComparator = new PinyinComparator();
    private TextView nameText;
    /**
     * Set only after a successful revoke and read on both back paths.
     */
    private boolean isUpdate;
    /**
     * Holds the sId values for the pending revoke; it is filled by the revoke button, read by
     * repeal and forDelete, and cleared after success.
     */
    private ArrayList<Integer> teacherIds=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stay_after_school_record_layont);
        // initView must run first: initData passes recyclerView to RecyclerViewUtil.init, and the
        // field would still be null if the order were swapped.
        initView();
        initData();
    }

    private void initData() {
        mAdater = new TeacherCheckSelectAdapter();
        // Both callbacks are empty; the revoke button reads the selection from mAdater.checkStatus
        // instead.
        mAdater.setOnCheckListener(new TeacherCheckSelectAdapter.OnCheckListener() {
            @Override
            public void onCheckListener(int position, boolean ischeck) {

            }

            @Override
            public void onClickListener(int position, boolean ischeck) {

            }
        });
        RecyclerViewUtil.init(this , recyclerView ,mAdater);
        // The adapter is attached before the request starts, so the response always has an adapter
        // to fill.
        getStudentList();
    }

    private void initView() {
        initTitleBar("今日留堂记录");
        setTitleNextBtnClickListener("撤销", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared so that ids from an earlier failed attempt are not sent again.
                teacherIds.clear();
                if (mAdater != null && mAdater.checkStatus!= null) {
                    // Position i in checkStatus maps to mDataList position i; for example, [false,
                    // true, true] collects the sIds of rows 1 and 2.
                    for (int i = 0; i < mAdater.checkStatus.size(); i++) {
                        if (mAdater.checkStatus.get(i)){
                            teacherIds.add(mDataList.get(i).sId);
                        }
                    }
                    Log.e("run",teacherIds.toString());
                    // With nothing checked, a toast asks the user to select students first and no
                    // request is sent.
                    if (teacherIds.size()> 0){
                        repeal();
                    }else {
                        ToastUtils.showShortToast("请先选中要撤销的学生");
                    }
                }
            }
        });
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed so the title back button reports a revoke the same way.
                if (isUpdate){
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        ((SideBarView)findViewById(R.id.sidebar)).setLetterTouchListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        nameText = (TextView) findViewById(R.id.tv_letter_show);
    }

    private void getStudentList() {
        String url = SmartCampusUrlUtils.getStayAfterQueryUrl();
        // The dialog is hidden on both the success path and the error path.
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // If "datas" is missing, the list and adapter stay as they were and only the
                // dialog is hidden.
                JSONArray teacherArray = response.optJSONArray("datas");
                if (teacherArray != null) {
                    // Clearing first keeps a reload from adding the same rows twice.
                    mDataList.clear();
                    for (int i = 0; i < teacherArray.length(); i++) {
                        JSONObject extTeacherObject = teacherArray.optJSONObject(i);
                        if (extTeacherObject != null) {
                            StayStudentBean stayStudentBean = new StayStudentBean(extTeacherObject);
                            SortModel teacherBean = new SortModel();
                            teacherBean.sId = stayStudentBean.sid;
                            // The row text is className, two spaces, empName, two spaces, remark,
                            // for example "3A  Wang  note", so the section letter is computed from
                            // this combined string, which starts with the class name.
                            teacherBean.name = stayStudentBean.className+"  "+stayStudentBean.empName+"  "+stayStudentBean.remark;
                            mDataList.add(teacherBean);
                        }
                    }
                    // setFilledData changes the rows in place and returns the same list.
                    mDataList = setFilledData(mDataList);
                    Collections.sort(mDataList, mComparator);
                    mAdater.initData(mDataList, new ArrayList<Integer>(), true);
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String strErrMsg) {
                hideProgressDialog();
                if (strErrMsg != null) {
                    ToastUtils.showShortToast(strErrMsg);
                }
            }
        });
    }
    private void repeal() {
        String url = SmartCampusUrlUtils.getStayAfterDeleteUrl();
        // Each id is added as a repeated sids parameter; ids [5, 9] append "&sids=5&sids=9" to the
        // base URL.
        for (int i = 0; i < teacherIds.size(); i++) {
            url+="&sids="+teacherIds.get(i);
        }
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.showShortToast("撤销成功");
                // forDelete matches rows against teacherIds, so it must run before teacherIds is
                // cleared on the next line.
                forDelete(mDataList);
                teacherIds.clear();
                mAdater.initData(mDataList,new ArrayList<Integer>(),true);
                // From here on, leaving the screen returns RESULT_OK.
                isUpdate = true;
                hideProgressDialog();
            }

            @Override
            public void onError(String strErrMsg) {
                hideProgressDialog();
                if (strErrMsg != null) {
                    ToastUtils.showShortToast(strErrMsg);
                }
            }
        });
    }

    /**
     * 为RecyclerView 填充数据
     */
    private List setFilledData(List<SortModel> dataList) {
        // Each row gets its letter field set; the list is neither reordered nor resized here.
        int length = dataList.size();
        for (int i = 0; i < length; i++) {
            String pinyinName = PinyinUtils.getSurnamePinyin(dataList.get(i).name);
            // Takes the first character of the pinyin; an empty pinyin result gives "#".
            String sortString = pinyinName.trim().isEmpty() ? "#" : pinyinName.trim().substring(0, 1).toUpperCase();
            // 判断首字母是否是英文字母
            if (PinyinUtils.letterList1.contains(sortString) || PinyinUtils.letterList2.contains(sortString)) {
                dataList.get(i).letter = sortString;
            } else {
                // A first character outside both letter lists, such as a digit, puts the row in
                // the "#" section.
                dataList.get(i).letter = "#";
            }
        }
        return dataList;
    }
    @Override
    public void setLetterVisibility(int visibility) {
        if (nameText != null) {
            nameText.setVisibility(visibility);
        }
    }



    @Override
    public void setLetter(String letter) {
        if (mAdater == null || letter == null) {
            return;
        }
        nameText.setText(letter);
        // Only the first character is used to find a section.
        char firstLetter = letter.charAt(0);
        int position = mAdater.getPositionForSection(firstLetter);
        // -1 means no row starts that section, so the list stays where it is.
        if (position != -1) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // An offset of 0 places the section's first row at the top of the list.
            manager.scrollToPositionWithOffset(position, 0);
        }
    }
    private void forDelete(List<SortModel> ucards) { // 从列表中删除已撤销的学生
        for (Iterator<SortModel> iterable = ucards.iterator(); iterable.hasNext(); ) { // 迭代器遍历删除
            SortModel ucard = iterable.next();
            if (teacherIds.contains(ucard.sId)) // 如果在删除的名单中
                iterable.remove();
        }
    }
    @Override
    public void onBackPressed() {
        // Same result handling as the title back button, for the system back key.
        if (isUpdate){
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
