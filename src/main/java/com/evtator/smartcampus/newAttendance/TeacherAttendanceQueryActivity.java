/*
 * Shows attendance totals for a week or month range in an expandable list, with one group per
 * status and its entries as children. The date switch view drives loading: every range change
 * calls onDateChanged, which picks the self or all-teacher endpoint, fetches the summary and
 * rebuilds the list through showSums. For the own query the teacher id is fetched first, and no
 * request goes out until it has arrived.
 */
package com.evtator.smartcampus.newAttendance;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按周或按月统计考勤：query_type 0为本人(各状态下的打卡)，1为全校老师(各状态下的老师)
 */
public class TeacherAttendanceQueryActivity extends CustomTitleActivity implements WeekMonthSwitchView.OnDateChangedListener {
    private int mQueryType;
    private String mTeacherId;
    private ExpandableListView mSumListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendance_query_layout);
        // An absent extra means 0, the own-attendance query.
        mQueryType = getIntent().getIntExtra("query_type", 0);
        initTitleBar(mQueryType == 0 ? "我的考勤统计" : "全部考勤统计");
        mSumListView = (ExpandableListView) findViewById(R.id.att_sum_lv);
        final WeekMonthSwitchView switchView = (WeekMonthSwitchView) findViewById(R.id.week_month_view);
        switchView.setOnDateChangedListener(this);
        if (mQueryType == 0) {
            GlobalUserInfo.instance.getTeacherId(new GlobalUserInfo.GetTeacherSidResult() {
                @Override
                public void successResult(int teacherSid) {
                    mTeacherId = String.valueOf(teacherSid);
                    // Loads the range the switch view shows at this moment; index 0 is the start
                    // date and 1 the end.
                    onDateChanged(switchView.getStartEndDate().get(0), switchView.getStartEndDate().get(1));
                }

                @Override
                public void failResult(String errorInfo) {
                    // Without the teacher id the page never loads, since onDateChanged returns
                    // while mTeacherId is null.
                    reportToast("查询老师信息失败:" + errorInfo);
                }
            });
        } else {
            onDateChanged(switchView.getStartEndDate().get(0), switchView.getStartEndDate().get(1));
        }
    }

    @Override
    public void onDateChanged(String startDate, String endDate) {
        Map<String, String> map = new HashMap<String, String>();
        String path;
        if (mQueryType == 0) {
            // Range changes made before the teacher id is known are dropped; successResult then
            // loads whatever range is shown.
            if (mTeacherId == null) {
                return;
            }
            path = "/teacher/self/att/sum.htm";
            // The teacher id goes out under the "studId" key.
            SmartCampusUrlUtils.addParam(map, "studId", mTeacherId);
        } else {
            path = "/all/teachers/att/sum.htm";
            SmartCampusUrlUtils.addParam(map, "schoolId", GlobalUtil.instance().getSchoolId());
        }
        SmartCampusUrlUtils.addParam(map, "startDate", startDate);
        SmartCampusUrlUtils.addParam(map, "endDate", endDate);
        showProgressDialog();
        Net.instance().getJson(SmartCampusUrlUtils.makeUrl(path, map), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                hideProgressDialog();
                // A missing "datas" array yields an empty list, which still replaces the old
                // groups.
                JSONArray sums = json.optJSONArray("datas");
                List<TeachersAttSumBean> beans = new ArrayList<TeachersAttSumBean>();
                for (int i = 0; sums != null && i < sums.length(); i++) {
                    beans.add(new TeachersAttSumBean(sums.optJSONObject(i), mQueryType));
                }
                showSums(beans);
            }

            @Override
            public void onError(String error) {
                // On failure the previous result stays on screen.
                hideProgressDialog();
            }
        });
    }

    /**
     * Builds a new adapter each time, so groups expanded before a reload start collapsed again.
     * Group and child rows use the single key "text" bound to text1; a status named 迟到 with count
     * 2 shows as "迟到  2".
     */
    private void showSums(List<TeachersAttSumBean> beans) {
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        for (TeachersAttSumBean bean : beans) {
            Map<String, String> group = new HashMap<String, String>();
            group.put("text", bean.statusName + "  " + bean.count);
            groups.add(group);
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            for (TeacherAttTimeBean time : bean.time) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("text", time.name + "  " + time.time);
                items.add(item);
            }
            children.add(items);
        }
        String[] from = new String[]{"text"};
        int[] to = new int[]{android.R.id.text1};
        mSumListView.setAdapter(new SimpleExpandableListAdapter(this, groups, android.R.layout.simple_expandable_list_item_1,
                from, to, children, android.R.layout.simple_list_item_1, from, to));
    }
}
