/*
 * Lists a school's classes grouped by their parent group and opens a class ranking screen when a
 * class is tapped. onCreate sets the title and list styling, installs a GradeAdapter over
 * mDataList and starts getData. getData fetches the group tree for the intent's schoolId and keeps
 * only groups with eduCatalog 13. It passes those through GroupTreeListData.filterParent and hands
 * them to initData, which rebuilds mDataList and notifies the adapter. For each grade,
 * GradeAdapter calls back with a child ListView, which gets its own CommonMoreListAdapter and
 * click listener over that grade's list.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.json.GroupTreeListData;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.PLog;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.SchoolConfigBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 班级展示统计列表
 */
public class ContentionClassListActivity extends CustomTitleActivity{
    private ListView mGradeListView = null;

    /**
     * Holds one inner list per parent id, each containing the classes with that pid. The outer
     * list is cleared and refilled in place because the GradeAdapter holds this same reference.
     */
    private final ArrayList<ArrayList<GroupInfo>> mDataList = new ArrayList<>();
    private GradeAdapter mGradeAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contention_class_list_layout);
        SchoolConfigBean config = GlobalData.instance().getSchoolConfig();
        if (config != null) {
            // Uses the school's configured title when it is non-empty, and 班级列表 otherwise.
            if (config.teacherhomepagename != null && !config.teacherhomepagename.isEmpty()) {
                initTitleBar(config.teacherhomepagename);
            } else {
                initTitleBar("班级列表");
            }
        } else {
            initTitleBar("班级列表");
        }

        mGradeListView = (ListView) findViewById(com.evtator.smartband.R.id.list_view);
        // Sets 10dp of padding on all sides and a transparent 20dp divider that spaces the grade
        // blocks apart.
        int paddingValue = DensityUtil.dip2px(this, 10.0F);
        mGradeListView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

        mGradeListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mGradeListView.setDividerHeight(DensityUtil.dip2px(this, 20.0F));

        mGradeAdapter = new GradeAdapter(this, mDataList, new GradeAdapter.ChildListViewListener() {
            @Override
            public void initChildlistview(ListView mChildListViews, int pos) {
                // Each callback builds a fresh adapter and click listener over the grade list at
                // pos, so a reused child ListView is rebound to the current grade.
                final ArrayList mChildDataList = mDataList.get(pos);
                CommonMoreListAdapter adapter = new CommonMoreListAdapter(ContentionClassListActivity.this, mChildDataList, new CommonMoreListAdapter.ItemDataListener() {
                    @Override
                    public void refreshItemData(TextView leftTextView, TextView rightTextView, int position) {
                        leftTextView.setText(((GroupInfo)(mChildDataList.get(position))).getName());
                        rightTextView.setText(((GroupInfo)(mChildDataList.get(position))).getYoungPioneerCount()+ "人");
                    }
                });

                mChildListViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //班级详情界面
                        startClassRankingStaticActivity(((GroupInfo)(mChildDataList.get(position))).getId(),
                                ((GroupInfo)(mChildDataList.get(position))).getName(),
                                ((GroupInfo)(mChildDataList.get(position))).getGradeLevel());
                    }
                });
                mChildListViews.setBackgroundResource(com.evtator.smartband.R.drawable.white_corner_rectangle_shape);
                mChildListViews.setAdapter(adapter);
            }
        }
        );
        mGradeListView.setAdapter(mGradeAdapter);
        mGradeListView.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));

        getData();
    }

    void getData() {
        showCountProgressDialog();
        ContentionClassListActivity activity = this;

        Net.builder(UrlUtils.getMedalGroupTreeListUrl(getIntent().getStringExtra("schoolId")), null)
                .setShouldCache(true)
                .setStringListener(response -> {
                    try {
                        List<GroupInfo> data = GroupTreeListData.parse(response);

                        // Removes through the iterator so the list can shrink during the loop
                        // without a ConcurrentModificationException.
                        Iterator<GroupInfo> it = data.iterator();
                        while(it.hasNext()) {
                            GroupInfo group_ = it.next();
                            if(group_.getEduCatalog() != 13) {
                                //只保留 eduCatalog 为 13 的分组
                                it.remove();
                            }
                        }

                        // The progress dialog is hidden on success, on a CodeNotSuccess parse
                        // failure and on a network error.
                        activity.hideCountProgressDialog();
                        activity.initData(GroupTreeListData.filterParent(data));
                    } catch (GroupTreeListData.CodeNotSuccess e) {
                        PLog.e("Error " + e.getMessage());
                        activity.hideCountProgressDialog();
                    }
                })
                .setErrorListener(errorInfo -> {
                    PLog.e("Error " + errorInfo);
                    activity.hideCountProgressDialog();
                })
                .run();
    }

    /**
     * Groups classes by pid by matching each one against the first entry of every existing list,
     * and drops groups with no young pioneers. For example, A (pid 5, count 30), B (pid 5, count
     * 0) and C (pid 7, count 25) give [[A], [C]]: B matches A's list but is not added. Grades
     * appear in the order in which their first counted class arrives.
     */
    void initData(List<GroupInfo> data) {
        mDataList.clear();
        for (GroupInfo dataGource_ : data) {
            boolean isAdded = false;
            for (ArrayList<GroupInfo> dataList_ : mDataList) {
                // Lists built here are never empty; this check only guards the get(0) below.
                if(dataList_.size() <= 0) {
                    continue;
                }
                GroupInfo groupInfo_ = dataList_.get(0);
                if(dataGource_.getPid() == groupInfo_.getPid()) {
                    if(dataGource_.getYoungPioneerCount() > 0) {
                        dataList_.add(dataGource_);
                    }
                    isAdded = true;
                    break;
                }
            }

            if(!isAdded) {
                if(dataGource_.getYoungPioneerCount() > 0) {
                    ArrayList<GroupInfo> data_ = new ArrayList<>();
                    data_.add(dataGource_);
                    mDataList.add(data_);
                }
            }
        }
        mGradeAdapter.notifyDataSetChanged();
    }

    /**
     * The extras use the ContentionConst keys so the ranking screen can read the class id, name
     * and grade level.
     */
    void startClassRankingStaticActivity(int groupId, String className, int gradeLevel) {
        Intent intent = new Intent();
        intent.putExtra(ContentionConst.GROUP_ID_INT_TAG, groupId);
        intent.putExtra(ContentionConst.CLASS_NAME_STRING_TAG, className);
        intent.putExtra(ContentionConst.GRADE_LEVEL_INT_TAG, gradeLevel);
        intent.setClass(this,ClassRankingStaticsActivity.class);
        startActivity(intent);
    }

}
