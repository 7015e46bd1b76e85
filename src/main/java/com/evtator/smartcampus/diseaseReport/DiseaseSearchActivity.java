/*
 * Shows disease reports for a chosen class over the current week, month or year, as a line chart
 * of counts per period and an expandable list of records grouped by student. Choosing a class,
 * changing the segment or confirming the symptom filter each calls showStudentList. That method
 * POSTs the class, symptom and unit; the response fills studentDiseaseList and unitCount, and
 * updateViews then redraws the chart and regroups the list. Tapping a chart point sets unitIndex
 * and reruns only the grouping, which narrows the list to that day, week or month without a new
 * request. The query, the grouping, the chart entries and the x-axis labels all read queryUnit, so
 * they always work in the same mode.
 */
package com.evtator.smartcampus.diseaseReport;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.smartcampus.diseaseReport.adapter.DiseaseAdapter;
import com.evtator.smartcampus.diseaseReport.adapter.StudentSearchDiseaseAdapter;
import com.evtator.smartcampus.diseaseReport.mode.StudentDiseaseCatory;
import com.evtator.smartcampus.diseaseReport.mode.StudentDiseaseDetailBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseSearchActivity extends DiseaseClassSelectCommonActivity {
    final private String TAG = "DiseaseSearchActivity";
    SegmentControl mSegmentHorzontal;
    FrameLayout filterLayout;
    EditText editText;
    private TextView titleTextView;// 班级名称
    TextView diseaseSelectBtn;
    /**
     * Labels for the seven week points, Monday first. updateChartView overwrites these elements
     * with the MM-dd dates of the current week, so the weekday names are replaced once a week
     * chart is drawn, and because the array is static the change is seen by every instance.
     */
    public static final String[] weekStrings = new String[]{"周一","周二","周三","周四","周五","周六","周日"};
    /**
     * Five labels for month mode, one per calendar week of the month; the trailing comma adds no
     * element.
     */
    public static final String[] monthStrings = new String[]{"1周","2周","3周","4周","5周",};
    public static final String[] yearStrings = new String[]{"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
    public static final int[] mothDays = new int[]{};

    /**
     * Symptom sent with the query; null means no filter, and the select button then shows 全部.
     */
    String selectSymptom = null;
    /**
     * Period mode: 1 is week, 2 is month, 3 is year. It is set to the segment index plus one and
     * chooses the server unit, the grouping branch, the number of chart points and the label set.
     */
    int queryUnit = 1;

    /**
     * Flat records from the latest response. The list is cleared when a request starts and again
     * when its response arrives.
     */
    ArrayList<StudentDiseaseDetailBean> studentDiseaseList = new ArrayList<StudentDiseaseDetailBean>();
    /**
     * Records grouped by sid for the list view. The adapter is given this same list object, so it
     * is cleared and refilled in place rather than replaced.
     */
    ArrayList<StudentDiseaseCatory> catotyList = new ArrayList<StudentDiseaseCatory>();

    TextView stTitleView;
    ExpandableListView studentListView;

    LineChart lineChartView;
    /**
     * Counts per chart point, parsed from the server's unitCount. Twelve slots cover the largest
     * mode (year), and any slots the response does not fill are set to 0.
     */
    int []unitCount = new int[12];
    /**
     * X index of the selected chart point, or -1 when no point is selected, in which case every
     * record is listed.
     */
    int unitIndex = -1;

    StudentSearchDiseaseAdapter stAdapter = null;
    LineDataSet  set;
    XAxis xAxis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMoveBackEnable(false);
        setContentView(R.layout.disease_search_layout);
        classIndex = getIntent().getIntExtra("class_index",0);
        // Both view setups run before the class list is requested, so the views that
        // onClassSelected and showStudentList touch are already bound.
        initTitleView();
        initView();
        getClassListData(0);
    }

    void initTitleView(){
        titleTextView = findViewById(R.id.class_tv);//班级名字
        ImageView backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final RelativeLayout classtableLL = findViewById(R.id.tv_class_linear);
        classtableLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPopWindow(classtableLL);
            }
        });
    }

    void initView(){
        mSegmentHorzontal = findViewById(R.id.segment);
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int i) {
                Log.i(TAG,"onSegmentControlClick: index = "+i);
                // Segment indices 0, 1 and 2 become units 1, 2 and 3.
                queryUnit = i+1;
                // A point chosen in the old mode means nothing in the new one (year point 10 has
                // no match among the seven week points), so the selection is dropped before
                // refetching.
                unitIndex = -1;
                filterLayout.setVisibility(View.GONE);
                // Counts differ per unit, so a mode change goes back to the server instead of
                // regrouping the cached records.
                showStudentList(classGroupId,selectSymptom,queryUnit);
            }
        });
        diseaseSelectBtn = findViewById(R.id.disease_select_btn);
        LinearLayout selectLayout = findViewById(R.id.disease_select_layout);
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLayout.setVisibility(View.VISIBLE);
            }
        });
        stTitleView = findViewById(R.id.student_title);
        studentListView = findViewById(R.id.student_list_view);
        // The default group arrow is removed; the adapter's setIndicator, called from the group
        // click listener, shows the expanded state instead.
        studentListView.setGroupIndicator(null);

        lineChartView = findViewById(R.id.line_chart);
        initChartView();

        filterLayout = findViewById(R.id.filter_view_layout);
        editText = findViewById(R.id.edit_text);
        GridView diseaseGridView = findViewById(R.id.disease_gridview);
        final DiseaseAdapter adapter = new DiseaseAdapter(this);
        diseaseGridView.setAdapter(adapter);

        // Picking a grid item only fills the text box. The query runs when OK is pressed, so the
        // name can still be edited first.
        diseaseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = adapter.getViewText(i);
                editText.setText(name);
            }
        });
        Button closeBtn = findViewById(R.id.cancle_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLayout.setVisibility(View.GONE);
            }
        });
        Button okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input clears the filter: selectSymptom returns to null so the query covers
                // every symptom. unitIndex is not reset here, so a selected chart point still
                // narrows the refetched list.
                if(editText.getText() == null || editText.getText().length() == 0){
                    Log.i("DiseaseFilterActivity","---病疫情况为空");
                    filterLayout.setVisibility(View.GONE);
                    diseaseSelectBtn.setText("全部");
                    selectSymptom = null;
                    showStudentList(classGroupId,selectSymptom,queryUnit);
                }else{
                    // The typed or picked text becomes both the button label and the symptom sent
                    // with the query.
                    String name = editText.getText().toString();
                    diseaseSelectBtn.setText(name);
                    filterLayout.setVisibility(View.GONE);
                    selectSymptom = name;
                    showStudentList(classGroupId,selectSymptom,queryUnit);
                }
            }
        });
    }

    /**
     * Redraws the chart from unitCount and regroups studentDiseaseList. It is called after every
     * response, whether the request succeeded or failed.
     */
    void updateViews(){
            updateChartView();
            fileterDiseaseDatas();
    }

    /**
     * Rebuilds catotyList from studentDiseaseList for the current queryUnit, keeping only records
     * inside the selected point's period when unitIndex is not -1, and then refreshes the list. A
     * queryUnit outside 1 to 3 leaves catotyList cleared and the list not refreshed.
     */
    void fileterDiseaseDatas(){
        catotyList.clear();
        switch(queryUnit){
            case 1:
                // Week mode puts each record in its own group, even when several records share a
                // sid.
                for(int i = 0; i< studentDiseaseList.size();++i){
                    StudentDiseaseDetailBean studentBean = studentDiseaseList.get(i);
                    if(unitIndex != -1){
                        //获得检查日期是星期几
                        int iWeek = TimeUtils.getWeekIndex(studentBean.checkDate,"yyyy-MM-dd");
                        // Chart points 0 to 6 run Monday to Sunday, while the weekday index counts
                        // Sunday as 1. Both (unitIndex+1)%7 and iWeek-1 map Monday to 1 and Sunday
                        // to 0: point 6 gives 7%7=0 and Sunday's iWeek 1 gives 0, so they match.
                        // Only the weekday is compared, not the calendar week.
                        if((unitIndex + 1)%7 != iWeek - 1){
                            continue;
                        }
                    }
                    StudentDiseaseCatory bean = new StudentDiseaseCatory();
                    bean.sid = studentBean.sid;
                    bean.details.add(studentBean);
                    catotyList.add(bean);
                }
            updateListView();
            break;
            case 2:
                for(int i = 0; i< studentDiseaseList.size();++i){
                    StudentDiseaseDetailBean studentBean = studentDiseaseList.get(i);
                    if(unitIndex != -1){
                        // Week bounds come from the current month of today's date, not from the
                        // record's own date.
                        int month = TimeUtils.getCurrentMonth();

                        String startDate = TimeUtils.getBeginDayOfMonth(TimeUtils.getCurrentYear(), month);
                        int w = TimeUtils.getWeekIndex(startDate,"yyyy-MM-dd");

                        String endDate;
                        if(unitIndex == 0){
                            // The first week runs from the month's first day to its first Sunday.
                            // With w as the weekday index of day 1 (Sunday = 1), 7-(w-1) days
                            // later, taken modulo 7, lands on that Sunday, and gives 0 when day 1
                            // is itself Sunday. For example, day 1 on a Wednesday (w=4) gives +4
                            // days, which is Sunday the 5th.
                            endDate =  TimeUtils.getDayAfterDate(startDate, (7-(w-1))%7, "yyyy-MM-dd");
                        }else{
                            // Later weeks start on the Monday after the first Sunday and step by
                            // seven days. With day 1 on a Wednesday (w=4), point 1 starts 4+1+0=5
                            // days on, on the 6th, and ends on the 12th; point 2 starts 4+1+7=12
                            // days on, on the 13th.
                            startDate =  TimeUtils.getDayAfterDate(startDate,(7-(w-1))%7+1+7*(unitIndex-1), "yyyy-MM-dd");
                            endDate =  TimeUtils.getDayAfterDate(startDate,0+6, "yyyy-MM-dd");
                        }
                        Log.i(TAG,"startDate:"+startDate+"     endDate:"+endDate);
                        // A record is kept only when compareDate(start, checkDate) is not positive
                        // and compareDate(end, checkDate) is not negative, so it must lie between
                        // the two bounds.
                        int result = TimeUtils.compareDate(startDate,studentBean.checkDate,"yyyy-MM-dd");
                        if(result >0){
                            continue;
                        }else{
                            result = TimeUtils.compareDate(endDate,studentBean.checkDate,"yyyy-MM-dd");
                            if(result < 0){
                                continue;
                            }
                        }
                    }
                    // Groups by sid with a linear scan using ==, so each lookup walks the groups
                    // built so far. The first matching record creates a group, and later records
                    // with that sid are appended in list order.
                    StudentDiseaseCatory bean = null;
                    for(StudentDiseaseCatory item:catotyList){
                        if(item.sid == studentBean.sid){
                            bean = item;
                            break;
                        }
                    }
                    if(bean == null){
                        bean = new StudentDiseaseCatory();
                        bean.sid = studentBean.sid;
                        bean.details.add(studentBean);
                        catotyList.add(bean);
                    }else{
                        bean.details.add(studentBean);
                    }
                }
            updateListView();
            break;
            case 3:
                for(int i = 0; i< studentDiseaseList.size();++i){
                    StudentDiseaseDetailBean studentBean = studentDiseaseList.get(i);
                    if(unitIndex != -1){
                        int year = TimeUtils.getCurrentYear();
                        // Point i is calendar month i+1 of the current year, from its first day to
                        // its last.
                        String startDate = TimeUtils.getBeginDayOfMonth(year, unitIndex+1);
                        String endDate = TimeUtils.getLastDayOfMonth(year,unitIndex+1);
                        Log.i(TAG,"startDate:"+startDate+"     endDate:"+endDate);
                        int result = TimeUtils.compareDate(startDate,studentBean.checkDate,"yyyy-MM-dd");
                        if(result >0){
                            continue;
                        }else{
                            result = TimeUtils.compareDate(endDate,studentBean.checkDate,"yyyy-MM-dd");
                            if(result < 0){
                                continue;
                            }
                        }
                    }
                    StudentDiseaseCatory bean = null;
                    for(StudentDiseaseCatory item:catotyList){
                        if(item.sid == studentBean.sid){
                            bean = item;
                            break;
                        }
                    }
                    if(bean == null){
                        bean = new StudentDiseaseCatory();
                        bean.sid = studentBean.sid;
                        bean.details.add(studentBean);
                        catotyList.add(bean);
                    }else{
                        bean.details.add(studentBean);
                    }
                }
            updateListView();
            break;
        }
    }
    /**
     * The title shows the number of groups. The adapter is created only on the first call and is
     * refreshed with the regrouped data on every call.
     */
    void updateListView(){
        stTitleView.setText("上报统计("+catotyList.size()+")");
        if(stAdapter == null){
            stAdapter = new StudentSearchDiseaseAdapter(this,catotyList);
            studentListView.setAdapter(stAdapter);
        }
        // The listener is set again on every refresh and replaces the previous one.
        studentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if(parent.isGroupExpanded(groupPosition)){
                    parent.collapseGroup(groupPosition);
                    stAdapter.setIndicator(v,false);
                }else{
                    parent.expandGroup(groupPosition,true);
                    stAdapter.setIndicator(v,true);
                }
                // Returning true marks the click as handled, so only the expand or collapse above
                // runs and the adapter's indicator stays in step with it.
                return true;
            }
        });
        // Points the adapter at catotyList and redraws it with the regrouped data.
        stAdapter.mItems = catotyList;
        stAdapter.notifyDataSetChanged();
    }
    /**
     * Builds one entry per point for the current mode from unitCount and installs a selection
     * listener. Selecting a point only regroups the list; the chart data itself does not change.
     */
    void updateChartView(){
        switch(queryUnit){
            case 1:
                ArrayList<Entry> values1 = new ArrayList<>();
                String today = TimeUtils.getCurrentDate();
                int iWeek = TimeUtils.getWeekIndex(today,"yyyy-MM-dd");
                // days since Monday of the current week
                int days = (iWeek - 2 + 7)%7;
              for(int i = 0;i< weekStrings.length;++i){
                  // Offsets of i-days walk from Monday to Sunday of today's week; with days = 3
                  // they run from -3 to +3.
                  String date = TimeUtils.getDayAfterDate(today,(i -days),"yyyy-MM-dd");
                  // Characters 5 to 10 of a yyyy-MM-dd date are MM-dd, which the formatter then
                  // returns as the label for point i.
                  weekStrings[i] = date.substring("yyyy-".length(),"yyyy-MM-dd".length());
                  values1.add(new Entry(i, unitCount[i]));
              }
                setData(values1);
                // Selecting a point narrows the list to that day, and clearing the selection
                // restores all records; the same pair of callbacks is installed in each mode.
                lineChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, Highlight highlight) {
                        unitIndex = (int)entry.getX();
                        fileterDiseaseDatas();
                    }

                    @Override
                    public void onNothingSelected() {
                        unitIndex = -1;
                        fileterDiseaseDatas();
                    }
                });
                lineChartView.invalidate();
                break;
            case 2:
                ArrayList<Entry> values2 = new ArrayList<>();
                // Five points, one per week of the month, matching the week ranges used by the
                // month filter.
                for(int i = 0;i< monthStrings.length;++i){
                    values2.add(new Entry(i, unitCount[i]));
                }
                setData(values2);
                lineChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, Highlight highlight) {
                        unitIndex = (int)entry.getX();
                        fileterDiseaseDatas();
                    }

                    @Override
                    public void onNothingSelected() {
                        unitIndex = -1;
                        fileterDiseaseDatas();
                    }
                });

                lineChartView.invalidate();
                break;
            case 3:
                ArrayList<Entry> values3 = new ArrayList<>();
                // Twelve points, one per calendar month, matching the month ranges used by the
                // year filter.
                for(int i = 0;i< yearStrings.length;++i){
                    values3.add(new Entry(i, unitCount[i]));

                }
                setData(values3);
                lineChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, Highlight highlight) {
                        unitIndex = (int)entry.getX();
                        fileterDiseaseDatas();
                    }

                    @Override
                    public void onNothingSelected() {
                        unitIndex = -1;
                        fileterDiseaseDatas();
                    }
                });
                lineChartView.invalidate();
                break;
        }
    }

    /**
     * Touch stays on so points can be tapped, while scaling and dragging are off, so a tap selects
     * a value without moving the axis. Both y axes are hidden; values are drawn on the points
     * instead.
     */
    void initChartView(){
        lineChartView.getLegend().setEnabled(false);
        lineChartView.getDescription().setEnabled(false);
        lineChartView.setScaleEnabled(false);

        lineChartView.setNoDataText("暂无数据");
        lineChartView.setNoDataTextColor(Color.GRAY);
        lineChartView.setBorderColor(Color.BLUE);
        lineChartView.setTouchEnabled(true);
        lineChartView.setDragEnabled(false);
        lineChartView.setExtraRightOffset(25);
        lineChartView.setExtraBottomOffset(10);
        lineChartView.setExtraTopOffset(10);

        lineChartView.getAxisRight().setEnabled(false);
        lineChartView.getAxisLeft().setEnabled(false);  //设置图表左方的y轴不可用
    }

    /**
     * Maps an x position to the label for the current queryUnit. Being an inner class, it reads
     * queryUnit each time it formats, so labels follow mode changes. Negative positions and
     * positions past the end of the label array get an empty label.
     */
    public class CustomXValueFormatter extends ValueFormatter{

        @Override
        public String getFormattedValue(float value) {
            // "value" represents the position of the label on the axis (x or y)
            int i = (int)value;
            Log.i(TAG,"CustomXValueFormatter i:"+i+"  queryUnit="+queryUnit);
            String strValue = "";
            if(i < 0){
                strValue = "";
            }else{
            switch(queryUnit){
                case 1:
                    if(i>=weekStrings.length){
                        strValue ="";
                    }else{
                        strValue = weekStrings[i];
                    }

                    break;
                case 2:
                    if(i>=monthStrings.length){
                        strValue ="";
                    }else{
                        strValue = monthStrings[i];
                    }
                    break;
                case 3:
                    if(i>=yearStrings.length){
                        strValue ="";
                    }else{
                        strValue = yearStrings[i];
                    }
                    break;
            }
            }
            return strValue;
        }
    }
    /**
     * Reapplies the axis styling and installs a new formatter on every setData. Granularity 1
     * keeps labels on whole indices, so each label maps to one array slot.
     */
    void resetXAxis(){
        xAxis = lineChartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#666666"));
        xAxis.setTextSize(10f);
        xAxis.setGridColor(Color.parseColor("#666666"));
        xAxis.setGranularity(1f);
        xAxis.setAvoidFirstLastClipping(true); //设置x轴的数据是否在两边
        xAxis.setValueFormatter(new CustomXValueFormatter());

    }
    /**
     * Later calls reuse the existing data set and change only its values, so the styling in the
     * else branch is applied once. The two notify calls make the chart recompute its ranges for
     * the new point count, for example when going from 7 points to 12.
     */
    private void setData(ArrayList<Entry> values) {
        // create a dataset and give it a type
        if (lineChartView.getData() != null &&
                lineChartView.getData().getDataSetCount() > 0) {
            set = (LineDataSet)lineChartView.getData().getDataSetByIndex(0);
            set.setValues(values);
            resetXAxis();
            lineChartView.getData().notifyDataChanged();
            lineChartView.notifyDataSetChanged();
        } else {
            set = new LineDataSet(values, "");
            set.setColor(Color.parseColor("#666666"));
            set.setCircleColor(Color.parseColor("#18b1ed"));
            set.setLineWidth(1f);
            set.setCircleRadius(3f);
            set.setDrawCircleHole(false);
            set.setValueTextSize(9f);
            set.setDrawFilled(true);
            set.setFormLineWidth(1f);
            set.setFormSize(15.f);
            set.setDrawValues(true);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // set data
            resetXAxis();
            lineChartView.setData(data);

        }

    }
    /**
     * Calls super first, then hides the filter panel, shows the name at the same index of
     * mClassList, and refetches.
     */
    @Override
    public void onClassSelected(int index) {
        super.onClassSelected(index);
        filterLayout.setVisibility(View.GONE);
        Log.d(TAG, "班级id:" + classGroupId);
        titleTextView.setText(mClassList.get(index));

        // A class change queries with the current queryUnit, matching the selected segment.
        showStudentList(classGroupId,selectSymptom,queryUnit);
    }

    /**
     * The URL is built from the field this.classGroupId, so the classGroupId parameter is not
     * read. disease and unit are passed as given, and disease is null when no symptom is chosen.
     */
    void showStudentList(int classGroupId,String disease,int unit){
        final String url = SmartCampusUrlUtils.getStudentDiseaseSearchtUrl(String.valueOf(this.classGroupId),disease,unit);
        Log.i(TAG,"url:"+url);

        // Records are emptied before sending, so a chart tap while the request is pending regroups
        // an empty list.
        showProgressDialog();
        studentDiseaseList.clear();
        CookieJsonRequest classInfoRequest = new CookieJsonRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response=" + response);
                        hideProgressDialog();
                        studentDiseaseList.clear();
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                JSONObject datas = response.optJSONObject("datas");
                                JSONArray array =  datas.optJSONArray("students");
                               int count =  array.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = (JSONObject)array.get(i);
                                    StudentDiseaseDetailBean bean = new StudentDiseaseDetailBean(item);
                                    studentDiseaseList.add(bean);
                                }
                                // unitCount arrives as text such as [3,0,1,2,0]. The brackets are
                                // stripped, the rest is split on commas and parsed into slots 0 to
                                // 4, and the loop below sets slots 5 to 11 to 0.
                                String strUnit = datas.optString("unitCount");
                                strUnit = strUnit.replace("[","");
                                strUnit = strUnit.replace("]","");
                                String[] items = strUnit.split(",");
                                for(int i = 0; i < items.length;++i){
                                    int countValue = Integer.parseInt(items[i]);
                                    unitCount[i] =  countValue;
                                }
                                for(int i = items.length;i < 12; ++i){
                                    unitCount[i] =  0;
                                }
                            } else if(response.getInt("code")==-2){
                                InfoReleaseApplication.returnToLogin(DiseaseSearchActivity.this);
                            } else {
                                Log.e(TAG, response.getString("msg"));
                                Toast.makeText(DiseaseSearchActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for every code and also after a JSONException, so the views always
                        // reflect the cleared or refilled record list.
                        updateViews();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "sorry,Error");
                // On a failed request the records stay cleared while unitCount keeps the previous
                // counts, so the chart still shows the last successful numbers.
                if(InfoReleaseApplication.showNetWorkFailed(DiseaseSearchActivity.this)) {
                    Toast.makeText(DiseaseSearchActivity.this, "获取信息失败！", Toast.LENGTH_SHORT).show();
                }
                hideProgressDialog();
                updateViews();
            }
        }
        );
        // The request carries the shared downloader's session cookie and goes on the
        // application-wide Volley queue, which delivers responses on the main thread where the
        // views are updated.
        classInfoRequest.setCookie(HttpClientDownloader.getInstance().getCookie());//use cookie must
        InfoReleaseApplication.requestQueue.add(classInfoRequest);
    }

    void updateLayout() {

    }
}
