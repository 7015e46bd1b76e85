/*
 * Shows how each student of a class takes part in societies, as a list sorted by surname pinyin
 * with a letter sidebar. onCreate reads the class id from the intent and starts the request. On
 * success, each JSON entry becomes a SortModel, setFilledData gives it a first letter, the list is
 * sorted with PinyinComparator and handed to the adapter. Sidebar touches show the touched letter
 * in an overlay and scroll the first row with that letter to the top.
 */
package com.evtator.smartcampus.groupteach;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.campusrelease.CampuserBundleKeyName;
import com.evtator.smartcampus.communicine.PinyinComparator;
import com.evtator.smartcampus.communicine.RecyclerViewUtil;
import com.evtator.smartcampus.communicine.SideBarView;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentParticipationConditionActivity extends CustomTitleActivity implements SideBarView.LetterTouchListener {
    private RecyclerView recyclerView;
    private List<SortModel> mDataList = new ArrayList<>();
    private PinyinComparator mComparator = new PinyinComparator();
    private StudentConditionAdapter mAdater;
    private TextView nameText;
    /**
     * Passed to the URL builder to request this class's data.
     */
    private String classId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_participation_condition_layont);
        classId = getIntent().getStringExtra(CampuserBundleKeyName.ACTION_CLASS_ID);
        initView();
        initData();

    }

    private void initView() {
        initTitleBar("社团参与情况");
        SideBarView sidebar = (SideBarView) findViewById(R.id.sidebar);
        sidebar.setLetterTouchListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        nameText = (TextView) findViewById(R.id.tv_letter_show);
    }

    private void initData() {
        // The request starts before the adapter is created; the success callback uses mAdater, so
        // it relies on the callback running after this method returns.
        getStudentListData();
        mAdater = new StudentConditionAdapter();
        RecyclerViewUtil.init(this, recyclerView, mAdater);
    }

    private void getStudentListData() {
        String url = SmartCampusUrlUtils.getAttendInfoUrl(classId);
        this.showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // Without a "datas" array the current list stays unchanged and only the progress
                // dialog is hidden.
                JSONArray jsonArray = object.optJSONArray("datas");
                if (jsonArray != null) {
                    mDataList.clear();
                    for (int i = 0, n = jsonArray.length(); i < n; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Null entries are skipped, so the list can be shorter than the array.
                        if (jsonObject != null) {
                            SortModel sortModel = new SortModel(jsonObject);
                            mDataList.add(sortModel);
                        }
                    }
                    // The same list comes back with letters filled in place; letters are set
                    // before sorting and before the adapter reads them for headers.
                    mDataList = setFilledData(mDataList);
                    Collections.sort(mDataList, mComparator);
                    mAdater.initData(mDataList);
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                // A null error hides the dialog without a toast.
                if (error != null) {
                    ToastUtils.showShortToast(error);
                }
            }
        });
    }

    //根据姓氏拼音为每条数据填充首字母
    private List setFilledData(List<SortModel> data) {
        // Each row's letter is overwritten, so letters left from an earlier load do not stay.
        int total = data.size();
        for (int i = 0; i < total; i++) {
            SortModel sortModel = data.get(i);
            //姓名转换成姓氏拼音
            String pinyin = PinyinUtils.getSurnamePinyin(sortModel.name);
            // An empty pinyin string gives "#"; a name such as 张 gives surname pinyin "zhang" and
            // letter "Z".
            String sortString = pinyin.trim().isEmpty() ? "#" : pinyin.trim().substring(0, 1).toUpperCase();
            //判断首字母是否在字母列表中
            if (PinyinUtils.letterList1.contains(sortString) || PinyinUtils.letterList2.contains(sortString)) {
                sortModel.letter = sortString;
            } else {
                sortModel.letter = "#";
            }
        }
        return data;
    }

    @Override
    public void setLetterVisibility(int visibility) {
        // Called before initView has run, the null check skips the update.
        if (nameText != null) {
            nameText.setVisibility(visibility);
        }
    }

    @Override
    public void setLetter(String letter) {
        if (mAdater != null && letter != null) {
            // The overlay shows the letter even when no row has it.
            nameText.setText(letter);
            //该字母首先出现的位置
            int position = mAdater.getPositionForSection(letter.charAt(0));
            if (position != -1) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Offset 0 puts the first row of the group at the top of the list.
                manager.scrollToPositionWithOffset(position, 0);
            }
        }
    }
}
