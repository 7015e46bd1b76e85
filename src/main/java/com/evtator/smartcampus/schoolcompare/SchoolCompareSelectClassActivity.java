/*
 * Shows a list of grade headers with their classes, limited to a set of compared group ids, and
 * opens a class comparison screen when a class row is tapped. onCreate wires the click handler and
 * then calls initData. initData either reuses ids cached in GlobalMessageData or fetches them from
 * the comparison-group endpoint, and then calls getClassListData. That method loads the school's
 * group tree, keeps only groups whose id is in classIdList, buckets them by parent id and flattens
 * each bucket into a grade header row followed by its class rows. The adapter and the click
 * handler share classBeans, so a row position is also an index into that list.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.json.GroupTreeListData;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.notify.NotifyClassBean;
import com.evtator.smartcampus.user.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolCompareSelectClassActivity extends CustomTitleActivity{
    private static final String TAG = "SchoolCompareSelectClassActivity";

    private ListView listview;
    /**
     * Flat row list in which each grade header is followed by its classes; the click handler reads
     * it by list position, so it must match the adapter's order.
     */
    private List<NotifyClassBean> classBeans = new ArrayList<>();

    /**
     * Holds parent ids as strings; mGradeGroupInfoList at the same index holds the classes under
     * that parent, so the two lists must stay parallel.
     */
    private ArrayList<String> mGradeList = new ArrayList<>();
    private ArrayList<List<GroupInfo>> mGradeGroupInfoList = new ArrayList<>();
    private List<GroupInfo> classGroups = new ArrayList<>();

    /**
     * Group ids that may appear on screen, filled either from the network response or from the
     * global cache.
     */
    private ArrayList<Integer> classIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_compare_select_class_layout);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("选择班级");
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grade header rows do nothing when tapped; class rows open the comparison screen
                // and pass the class id as the "group_id" extra.
                if(!classBeans.get(i).isGrade) {
                    Intent intent = new Intent(SchoolCompareSelectClassActivity.this, CompareClassActivity.class);
                    Log.e("run",""+classBeans.get(i).classId);
                    intent.putExtra("group_id", classBeans.get(i).classId);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // Used only when no ids are cached yet.
        ArrayList<Integer> compareIdList = getIntent().getIntegerArrayListExtra("compareIdList");
        ArrayList<Integer> compareGroupIds = GlobalMessageData.instance().getCompareGroupIds();
        if (compareGroupIds == null){
            //第一次进入获取对比网络数据
            getComparisonGroupList(compareIdList);
        } else {
            //不是第一次进入 直接获取信息发布的班级缓存数据
            classIdList = compareGroupIds;
            getClassListData();
        }


    }

    private void getComparisonGroupList(ArrayList<Integer> compareIdList) {

        showProgressDialog();

        // Joins the ids with commas, so [3, 7, 9] becomes "3,7,9" and an empty list gives an empty
        // string.
        String groupIds = "";
        for (int i = 0;i < compareIdList.size();i++){
            if (i == 0){
                groupIds += String.valueOf(compareIdList.get(i));
            } else {
                groupIds = groupIds  + "," + String.valueOf(compareIdList.get(i));
            }
        }


        String urlstr = SmartCampusUrlUtils.getComparisonGroupListUrl(groupIds);
        // Cleared before the request so that the response's ids replace any earlier set instead of
        // adding to it.
        classIdList.clear();

        LogHelper.d("urlString=" + urlstr);
        Net.instance().getJson(urlstr, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {

                hideProgressDialog();

                // Expected shape is a "datas" array of objects, each with a "groups" array whose
                // items carry "groupId".
                JSONArray orgArray = data.optJSONArray("datas");

                if (orgArray != null) {
                    for (int i = 0;i < orgArray.length();i++){
                        JSONObject orgObject = orgArray.optJSONObject(i);
                        if (orgObject != null){

                            JSONArray groupArray = orgArray.optJSONObject(i).optJSONArray("groups");

                            for (int j = 0;j < groupArray.length();j++){
                                int classId = groupArray.optJSONObject(j).optInt("groupId");
                                // Adds an id that appears in several entries only once; for
                                // example, groups 5,6 followed by 6,8 give [5, 6, 8].
                                if (!classIdList.contains(classId)){
                                    classIdList.add(classId);
                                }
                            }
                        }
                    }
                }
                // Cached so that a later visit skips this request and goes straight to the class
                // list.
                GlobalMessageData.instance().setCompareGroupIds(classIdList);
                getClassListData();

            }

            @Override
            public void onError(String error) {
                // On error the list stays empty, because getClassListData is not called.
                hideProgressDialog();
            }
        });


    }
    /**
     * Sorts the given list in place by ascending gradeLevel and returns that same list.
     */
    private List<NotifyClassBean> getSortList(List<NotifyClassBean> classList) {
        Collections.sort(classList, new Comparator<NotifyClassBean>() {
            @Override
            public int compare(NotifyClassBean o1, NotifyClassBean o2) {
                return Integer.compare(o1.gradeLevel, o2.gradeLevel);
            }
        });
        return classList;
    }

    private void getClassListData() {
        showProgressDialog();
        // Requests the school's whole group tree with caching enabled; the listener receives the
        // raw response string.
        Net.builder(UrlUtils.getGroupTreeListUrl(GlobalData.instance().getSchoolId(), null), null).setShouldCache(true)
                .setStringListener(s -> {
                    try {
                        classGroups = GroupTreeListData.parse(s);

                        // Removing through the iterator filters the parsed list in place without
                        // breaking the iteration.
                        Iterator<GroupInfo> it = classGroups.iterator();
                        while (it.hasNext()){
                            GroupInfo classGroup = it.next();
                            if (!classIdList.contains(classGroup.getId())){
                                it.remove();
                            }
                        }
                        // Cleared on each load so that a repeated call rebuilds the rows instead
                        // of appending duplicates.
                        classBeans.clear();

                        mGradeGroupInfoList.clear();
                        mGradeList.clear();

                        for (GroupInfo classGroup : classGroups) {
                            int pid = classGroup.getPid();

                            // Buckets classes by parent id in first-seen order; classes with pid
                            // 2, 4, 2 give mGradeList ["2","4"], with two classes under "2".
                            int indexGrade = mGradeList.indexOf(String.valueOf(pid));
                            List<GroupInfo> groups;
                            if (indexGrade < 0) {
                                groups = new ArrayList<>();
                                mGradeList.add(String.valueOf(pid));
                                mGradeGroupInfoList.add(groups);
                            } else {
                                groups = mGradeGroupInfoList.get(indexGrade);
                            }

                            groups.add(classGroup);
                        }

                        for(int i = 0; i < mGradeList.size(); ++i){
                            List<GroupInfo> classgroups = mGradeGroupInfoList.get(i);
                            if (classgroups != null && classgroups.size() >0) {
                                //年级
                                String className = classgroups.get(0).getParentName();
                                // The header row takes its name, id and gradeLevel from the first
                                // class in the bucket, using that class's parent name and pid.
                                String classId = String.valueOf(classgroups.get(0).getPid());

                                NotifyClassBean bean = new NotifyClassBean(className, classId, true,false,classgroups.get(0).getGradeLevel());
                                classBeans.add(bean);

                                for (int j = 0; j < classgroups.size(); ++j) {
                                    //班级

                                    NotifyClassBean child = new NotifyClassBean(classgroups.get(j).getName(),
                                            String.valueOf(classgroups.get(j).getId()), false,classgroups.get(j).getParentName(),
                                            String.valueOf(classgroups.get(j).getPid()),classgroups.get(j).getGradeLevel());
                                    classBeans.add(child);
                                }
                            }
                        }
                        // Names in the same order as classBeans, which the adapter also receives.
                        List<String> classNameList = new ArrayList<>();
                        for (NotifyClassBean bean : classBeans){
                            classNameList.add(bean.className);
                        }

                        //获取班级数据 用班级数据展示具体内容


                        CompareClassSelectAdapter mAdapter = new CompareClassSelectAdapter(this,classNameList,classBeans);
                        listview.setAdapter(mAdapter);
                        hideProgressDialog();
                    } catch (GroupTreeListData.CodeNotSuccess ex) {
                        // On a non-success code only the dialog is hidden, and any earlier adapter
                        // stays in place.
                        hideProgressDialog();
                    }
                }).run();
    }


}
