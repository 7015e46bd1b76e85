/*
 * Shows one day's health check-in statistics for a class, or for the whole school when no class
 * applies, and lets the teacher remind whoever has not reported. onCreate reads an optional class
 * id from the intent, initView builds the views, and initData then picks a path. With a class,
 * from the intent or from the logged-in student flag, it first loads the class roster and turns it
 * into default unreported entries, and only then requests the day's records in getListData.
 * Without a class it requests school-wide records directly. Each response is merged with the
 * roster defaults, ordered by sortList into the shared beans list, and drawn into counters, a
 * percentage, the circle view and the RecyclerView; calendar picks reload a day and the share
 * panel reads the same beans list.
 */
package com.evtator.smartcampus.diseaseReport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.attendance.AttendanceBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.diseaseReport.adapter.ReportListAdapter;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.ReportCircleProgressView;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the calendar's view-change, date-select and month-change callbacks and also acts as
 * the click listener for the two month-paging arrows.
 */
public class TeacherHealthStatisticsActivity extends CustomTitleActivity implements CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener,
        View.OnClickListener{
    /**
     * Intent extra keys; onCreate reads CLASS_GROUPID as an int and takes CLASS_GROUPNAME only
     * when that id is positive.
     */
    public static final String CLASS_GROUPID = "CLASS_GROUPID";
    public static final String CLASS_GROUPNAME = "CLASS_GROUPNAME";

    private TextView dataView;
    private ReportCircleProgressView circleView;
    private RecyclerView reportRv;
    private TextView allCountTv;
    private TextView reportTv;
    private TextView errorTv;
    private TextView unReportTv;
    private Button shareBtn;
    private TextView todayTextView;
    /**
     * Displayed result for the loaded date, replaced wholesale by sortList on each successful
     * response and read by the counters, the adapter, getUnreportSids and getShareContent, so
     * sharing always reflects the last loaded date.
     */
    private List<ReportHealthBean> beans = new ArrayList<>();
    /**
     * Both dates use the "yyyy-MM-dd" shape; mtoDayDate keeps the device date at startup so
     * onCalendarSelect can tell whether the picked day is today.
     */
    private String mCurDate = null;
    private String mtoDayDate = null;
    private String mGroupId = null;
    private String mGroupName = null;
    /**
     * Set by getListData to the userType sent with the request: 1 for a class query, 2 for the
     * school-wide one; getShareContent uses it to pick the message wording.
     */
    private int queryType = 1;

    private String TAG = "TeacherHealthStatisticsActivity";


    public CalendarLayout mCalendarLayout;
    private CalendarView mCalendarView;
    private ImageView arrowImg;
    private TextView calendarTitleView;
    private Calendar mCalendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, so mGroupId stays null and initData falls back to the
        // school-wide query unless the user-type flag supplies a group.
        int groupId = getIntent().getIntExtra(CLASS_GROUPID,0);
        if (groupId > 0) {
            String groupName = getIntent().getStringExtra(CLASS_GROUPNAME);
            mGroupId = "" +groupId;
            mGroupName = groupName;
        }
        setContentView(R.layout.activity_teacher_health_statistics_layout);
        initView();
        initData();
    }

    @Override
    public void setTitleBackBtnClickListener(View.OnClickListener clickListener) {
        super.setTitleBackBtnClickListener(clickListener);
    }

    private void initView(){
        initTitleBar("健康打卡统计");
        dataView = findViewById(R.id.data_view);
        circleView = findViewById(R.id.circle_view);
        reportRv = findViewById(R.id.report_rv);
        allCountTv = findViewById(R.id.all_count_tv);
        reportTv = findViewById(R.id.tv1);
        errorTv = findViewById(R.id.tv2);
        unReportTv = findViewById(R.id.tv3);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(reportRv.getContext());
        reportRv.setLayoutManager(manager);
        shareBtn = findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });

        // The share popup is inflated and created once here and reused; showShareDialog checks
        // isShowing so a second tap does not show it again.
        shareView = getLayoutInflater().inflate(R.layout.pop_share_menu, null);
        mShareWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        todayTextView = (TextView) findViewById(R.id.today_tv);
        mCalendarView = (CalendarView) findViewById(R.id.timetable_calendar_View);
        ImageView leftBtn = findViewById(R.id.calendar_front_btn);
        ImageView rightBtn = findViewById(R.id.calendar_next_btn);
        calendarTitleView = (TextView) findViewById(R.id.calendar_title_tv);
        mCalendarView = (CalendarView) findViewById(R.id.timetable_calendar_View);
        //点击事件
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        mCalendarView.setOnViewChangeListener(this);
        mCalendarView.setSelectedColor(getResources().getColor(R.color.blue1), Color.WHITE, Color.GRAY);
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        calendarTitleView.setText(mCalendarView.getCurYear() + getResources().getString(R.string.year) + mCalendarView.getCurMonth() + getResources().getString(R.string.month));

        mCalendarView.scrollToCurrent();
        arrowImg = findViewById(R.id.arrow_img);
        arrowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCalendarLayout.isExpand()) {
                    mCalendarLayout.shrink();
                } else {
                    mCalendarLayout.expand();
                }
            }
        });
        todayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToCurrent();
            }
        });

        // mCalendar starts at the calendar's current day, and mCurDate is formatted from the
        // system clock in the same zero-padded form that onCalendarSelect builds, so the two
        // strings can be compared directly.
        mCalendar = new Calendar();
        mCalendar.setYear(mCalendarView.getCurYear());
        mCalendar.setMonth(mCalendarView.getCurMonth());
        mCalendar.setDay(mCalendarView.getCurDay());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        mCurDate = df.format(new Date());// new Date()为获取当前系统时间
        mtoDayDate = mCurDate;
    }


    /**
     * The user-type flag takes priority and overrides any group passed in the intent with the
     * logged-in student's group; both class paths load the roster before the statistics, while the
     * school path skips the roster.
     */
    private void initData(){
        if (GlobalMessageData.instance().getUserType()) {
            mGroupId = "" +GlobalMessageData.instance().getStudentBean().groupId;
            mGroupName = GlobalMessageData.instance().getStudentBean().getGroupClassName();
            getStudentListDataFromUrl(mGroupId);
            return;
        }
        if (!TextUtils.isEmpty(mGroupId)){
            getStudentListDataFromUrl(mGroupId);
        }else{
            getListData(mCurDate);
        }

    }

    /**
     * Roster of the class from the last roster request, cleared and refilled on each response and
     * converted by transToReportBeans.
     */
    private ArrayList<AttendanceBean> studentList = new ArrayList<AttendanceBean>();
    /**
     * Runs only after a roster response, so the statistics request sees defaultBeans already
     * filled.
     */
    private void onGetStudents() {
        getListData(mCurDate);
    }

    View shareView;
    View popView;
    PopupWindow mShareWindow;

    private void showShareDialog() {
        LogHelper.d("");

        if (mShareWindow.isShowing()) {
            return;
        }
        showSharePanel(shareView);
    }

    /**
     * Joins the sid of every unreported entry (checkType 0) with commas and skips sids of zero or
     * below; for entries with sids 12, 0, 15 (checkType 1) and 20, the result is "12,20". An empty
     * string makes shareApp stop.
     */
    private String getUnreportSids(){
        StringBuffer sids = new StringBuffer();
        for (int i=0;i<beans.size();i++) {
            ReportHealthBean bean = beans.get(i);

            if (bean.checkType == 0) {
                if (bean.sid <= 0) {
                    continue;
                }
                if (sids.length() != 0) {
                    sids.append(",");
                    sids.append(bean.sid);
                }else{
                    sids.append(bean.sid);
                }
            }
        }
        return sids.toString();
    }

    /**
     * Builds the reminder text: the current time, the class name if known, today's date, the count
     * of checkType 0 entries and their names joined by commas. Two unreported entries named A and
     * B give a message that ends with "2", the "not yet reported" wording and "A,B".
     */
    private String getShareContent(){

        StringBuffer sb = new StringBuffer();

        sb.append("截止");

        Date date = new Date();
        sb.append(TimeUtils.getDateStr(date, "HH:mm"));
        sb.append("，");
        String today = TimeUtils.getDateStr(date, "yyyy-MM-dd");

        // With no group name, which is the school-wide case, the text goes straight from the time
        // to the date.
        if (mGroupName != null) {
            sb.append(mGroupName);
        }

        StringBuffer sb2 = new StringBuffer();
        //检查未上报的，并获取姓名
        int unreportCount = 0;
        for (int i=0;i<beans.size();i++) {
            ReportHealthBean bean = beans.get(i);
            if (bean.checkType == 0) {
                unreportCount++;
                if (sb2.length() != 0) {
                    sb2.append(",");
                    sb2.append(bean.name);
                }else{
                    sb2.append(bean.name);
                }
            }
        }

        sb.append("今日");
        sb.append("(");
        sb.append(today);
        sb.append(")还有");
        sb.append(""+unreportCount);

        // queryType 1 counts students and asks parents to finish; any other value counts people
        // and asks them directly.
        if (queryType == 1)
            sb.append("名学生未完成健康上报：");
        else
            sb.append("人未完成健康上报：");

        sb.append(sb2.toString());
        sb.append("。");

        if (queryType == 1)
            sb.append("请家长及时完成！");
        else
            sb.append("请及时完成！");

        return sb.toString();

    }

    /**
     * Handler for all three share buttons in the panel. Two of them send the text through
     * shareText, with 1 and 2 choosing the target app, and the third sends the server reminder
     * through shareApp; both inputs are computed before the switch, even when only one is used.
     */
    void onWeChatButtonClick(View view) {

        String shareText = getShareContent();
        String unreportSids = getUnreportSids();

        switch (view.getId()) {
            case R.id.ib_qq:
                LogHelper.d("ib_qq");
                shareText(this, shareText, 1);
                break;
            case R.id.ib_wechat:
                LogHelper.d("ib_wechat");
                shareText(this, shareText, 2);
                break;

            case R.id.ib_app:
                LogHelper.d("ib_app");
                shareApp(unreportSids);
                break;
        }
        // The popup is dismissed after any button, including an id that matches no case.
        mShareWindow.dismiss();
    }

    void onQQButtonClick(View view) {
        mShareWindow.dismiss();
    }

    void onCancelButtonClick(View view) {

        mShareWindow.dismiss();
    }

    private void showSharePanel(View view) {

        // Anchored to the activity's main view at the bottom center, spanning the full width as
        // set when the window was created.
        mShareWindow.showAtLocation((View) this.findViewById(com.evtator.smartband.R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // This must run after showAtLocation, because the popup's root view only carries
        // WindowManager layout params once its window is attached.
        dimBehind(mShareWindow);
        View button = view.findViewById(R.id.ib_app);
        // Listeners are set again each time the panel opens and replace the previous ones; the
        // cancel button only dismisses the popup.
        button.setOnClickListener(this::onWeChatButtonClick);

        button = view.findViewById(R.id.ib_wechat);
        button.setOnClickListener(this::onWeChatButtonClick);

        button = view.findViewById(R.id.ib_qq);
        button.setOnClickListener(this::onWeChatButtonClick);

        button = view.findViewById(R.id.b_cancel);
        button.setOnClickListener(this::onCancelButtonClick);
    }

    /**
     * Dims the activity behind the popup at half strength by adding FLAG_DIM_BEHIND to the popup
     * window's own params and pushing them back through the WindowManager.
     */
    void dimBehind(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container
                .getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        wm.updateViewLayout(container, p);
    }

    // 向未完成上报的学生发送App提醒
    public void shareApp(String sids){

        // With no unreported sids, no request is made and the user only gets a toast.
        if (TextUtils.isEmpty(sids)){
            ToastUtils.showLongToast("没有可以分享的对象!");
            return;
        }
        String  urlString = SmartCampusUrlUtils.getHealthcheckAppRemindUrl(sids);

        LogHelper.d("urlString="+urlString);
        showProgressDialog();
        Net.instance().getJson(getApplicationContext(), urlString, null, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {

                hideProgressDialog();
                try {
                    // Only a JSON body with code 0 counts as success; a null body, any other code,
                    // or a missing code key, which throws and is caught, all fall through to the
                    // failure toast.
                    if (json!=null && json.getInt("code")==0)
                    {
                        //{"code":0}
                        LogHelper.d("App分享成功");
                        ToastUtils.showLongToast("成功发送App提醒!");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.showLongToast("发送App提醒失败!");
            }
            @Override
            public void onError(String msg) {
                hideProgressDialog();
                ToastUtils.showLongToast("发送App提醒失败!");
            }
        }, true);

    }

    /**
     * Asks the package manager for every activity that accepts plain-text ACTION_SEND, keeps only
     * the one whose package and activity names match the pair picked by qqOrWechat (1 or 2), and
     * wraps each match in a LabeledIntent carrying that app's label and icon.
     */
    public void shareText(Context context, String data, int qqOrWechat) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, data);
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // With no text-sharing app installed, it returns quietly with no toast.
        if (resInfo.isEmpty()) {
            return;
        }
        List<Intent> targetedShareIntents = new ArrayList<>();
        for (ResolveInfo info : resInfo) {
            ActivityInfo activityInfo = info.activityInfo;
            PackageManager packageManager = ((Activity) context).getApplication().getPackageManager();
            if (activityInfo.packageName.contains("com.tencent.mobileqq") && qqOrWechat == 1 &&
                    activityInfo.name.contains("com.tencent.mobileqq.activity.JumpActivity")) {
                intent.setPackage(activityInfo.packageName);
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                targetedShareIntents.add(
                        new LabeledIntent(intent, activityInfo.packageName, info.loadLabel(packageManager), info.icon));
            } else if (activityInfo.packageName.contains("com.tencent.mm") && qqOrWechat == 2 &&
                    activityInfo.name.contains("com.tencent.mm.ui.tools.ShareImgUI")) {
                intent.setPackage(activityInfo.packageName);
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                targetedShareIntents.add(
                        new LabeledIntent(intent, activityInfo.packageName, info.loadLabel(packageManager), info.icon));
            }
        }
        // Matches exist, but none for the requested app, so the user is told that sharing is not
        // possible.
        if (targetedShareIntents.size() == 0) {
            reportToast("没有安装微信或者QQ，无法分享。");
            return;
        }
        // The first match becomes the chooser's main intent and the remaining ones go in as
        // EXTRA_INITIAL_INTENTS; with a single match the extra array is empty.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "请选择分享平台");
        if (chooserIntent == null) {
            return;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            reportToast(com.evtator.smartband.R.string.no_shared_app);
        }
    }

    /**
     * Loads the class roster. On success it replaces studentList, converts it to default entries
     * and then triggers the statistics request for mCurDate; on error it only hides the progress
     * dialog, so no statistics request follows.
     */
    private void getStudentListDataFromUrl(String groupId) {

        String urlString = SmartCampusUrlUtils.getNewStudentListUrl();
        // The group id is appended as an extra query parameter to the base roster URL.
        urlString += "&groupId=" + groupId;
        LogHelper.d("urlString=" + urlString);
        showProgressDialog();
        Net.instance().getJson(getApplicationContext(), urlString, null, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {

                hideProgressDialog();

                if (studentList != null && studentList.size() > 0) {
                    studentList.clear();
                }

                JSONArray studentsArray = json.optJSONArray("datas");

                if (null != studentsArray) {
                    int len = studentsArray.length();
                    for (int i = 0; i < len; i++) {
                        // Array items that are not JSON objects give null from the cast of opt and
                        // are skipped.
                        JSONObject studentObj = (JSONObject) studentsArray.opt(i);
                        if (null != studentObj) {
                            AttendanceBean studentinfoBean = new AttendanceBean(studentObj);
                            studentList.add(studentinfoBean);
                        }
                    }
                }
                Log.d(TAG, "学生列表:" + studentList.size());

                // The order matters: defaultBeans must be rebuilt before onGetStudents starts
                // getListData, which merges them into the response.
                transToReportBeans();

                onGetStudents();

            }

            @Override
            public void onError(String msg) {
                hideProgressDialog();
            }
        }, true);

    }

    private List<ReportHealthBean> defaultBeans = new ArrayList<>();

    /**
     * Turns each roster student into an entry with checkType 0, an empty checkDate and the
     * student's sid, name and photo. An empty roster returns early and leaves the previous
     * defaultBeans in place.
     */
    private void transToReportBeans(){
        if (studentList == null || studentList.isEmpty()){
            return;
        }

        defaultBeans.clear();
        for (AttendanceBean bean: studentList){
            ReportHealthBean report = new ReportHealthBean();
            report.sid = bean.sid;
            report.name = bean.empName;
            report.checkDate = "";
            report.photo = bean.imgSavePath;
            report.checkType = 0;
            defaultBeans.add(report);
        }
    }

    /**
     * Requests records for a single day, since date is passed as both start and end. The scope
     * follows the same priority as initData: the student's group, else mGroupId, else the school
     * id with userType 2.
     */
    public void getListData(String date) {
        showProgressDialog();
         String groupId = GlobalUtil.instance().getSchoolId();
         int userType = 1;
         if (GlobalMessageData.instance().getUserType()){
             groupId = "" +GlobalMessageData.instance().getStudentBean().groupId;
         }else if (!TextUtils.isEmpty(mGroupId)){
             groupId = mGroupId;
         }else{
             userType =2;
         }
        // Recorded here so the share text later matches the scope of the data on screen.
        queryType = userType;
        String url = SmartCampusUrlUtils.getStudentTemperatureUrl(groupId,userType,date,date);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                hideProgressDialog();
                try {
                    JSONArray students = null;
                    if (null != json) {
                        students = json.optJSONArray("students");
                        List<ReportHealthBean> list = new ArrayList<>();
                        if (students != null) {
                            for (int i = 0; i < students.length(); i++) {
                                list.add(new ReportHealthBean((JSONObject) students.get(i)));
                            }
                        }
                        //补全未上传数据
                        if (defaultBeans != null && !defaultBeans.isEmpty()){
                            for (int i=0;i<defaultBeans.size();i++){
                                ReportHealthBean reportHealthBean =defaultBeans.get(i);
                                if (!checkListContains(list,reportHealthBean))
                                    list.add(reportHealthBean);
                            }
                        }

                        sortList(list);

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // When the response yields no rows, the counters, circle view and list are reset
                // to the empty result for the selected date.
                circleView.setData(beans);
                // Counts come from the sorted beans: checkType 0 is unreported and checkType 2 is
                // an abnormal report.
                int unReportCount = 0;
                int errorCount = 0;
                for (int i=0;i<beans.size();i++){
                    if (beans.get(i).checkType == 0){
                        unReportCount++;
                    }
                    if (beans.get(i).checkType == 2){
                        errorCount++;
                    }
                }

                allCountTv.setText("总人数: " + beans.size() + "人");

                // The reported count is total minus unreported, so abnormal reports (checkType 2)
                // are counted as reported.
                reportTv.setText("已上报: " + (beans.size() - unReportCount) + "人");
                unReportTv.setText("未上报: " + unReportCount + "人");
                errorTv.setText("异常上报: "+errorCount+"人");
                // Percentage of students who reported, truncated toward zero. With 30 in total and
                // 7 unreported, 23 / 30.0 * 100 = 76.67, which shows as "76%". An empty list
                // shows "0%".
                int allcount = beans.size() == 0 ? 0 : (int) ((beans.size() - unReportCount) / (double)beans.size() * 100);
                dataView.setText(allcount + "%");
                // A new adapter is built over the shared beans list on each response, not notified
                // of changes.
                ReportListAdapter adapter = new ReportListAdapter(TeacherHealthStatisticsActivity.this, beans);
                reportRv.setAdapter(adapter);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(""+msg);
                hideProgressDialog();
            }
        });

    }

    //展示顺序： 异常上报 - 未上报 - 未异常已上报 -异常已上报
    private void sortList(List<ReportHealthBean> list){

        beans.clear();
        List<ReportHealthBean> abnormalReportList = new ArrayList<>();
        List<ReportHealthBean> unReportList = new ArrayList<>();
        List<ReportHealthBean> normalList = new ArrayList<>();
        List<ReportHealthBean> yichangList = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            if (list.get(i).checkType == 2){
                abnormalReportList.add(list.get(i));
            }else if (list.get(i).checkType == 1){
                //正常
                if (list.get(i).selfReportTemp <=0  || list.get(i).symptom.equals("")){
                    normalList.add(list.get(i));
                }else {
                    //症状异常
                    yichangList.add(list.get(i));
                }
            }else{
                unReportList.add(list.get(i));
            }
        }
        beans.addAll(abnormalReportList);
        beans.addAll(unReportList);
        beans.addAll(normalList);
        beans.addAll(yichangList);
    }

    /**
     * Linear search by sid; the merge calls it once per default entry, so the cost grows with
     * roster size times response size.
     */
    private boolean checkListContains(List<ReportHealthBean> list , ReportHealthBean bean){
        boolean isContains = false;
        for (int i=0;i<list.size();i++){
            if (list.get(i).sid == bean.sid){
                isContains = true;
                break;
            }
        }
        return  isContains;
    }

    @Override
    public void onMonthChange(int year, int month) {

        // Keeps the title in step with month paging; the title is built from year and month plus
        // localized suffix strings, as in initView.
        calendarTitleView.setText(year + getResources().getString(R.string.year) + month + getResources().getString(R.string.month));
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {

        mCalendar = calendar;
        calendarTitleView.setText(calendar.getYear() + getResources().getString(R.string.year) + calendar.getMonth() + getResources().getString(R.string.month));
        if (isClick) {
            // Month and day are zero-padded to match the "yyyy-MM-dd" form; month 3 and day 7 give
            // "-03-07" after the year.
            String curSelectDate = mCalendar.getYear() + "-" + (mCalendar.getMonth() < 10 ? "0" + mCalendar.getMonth() : mCalendar.getMonth()) + "-" + (mCalendar.getDay() < 10 ? "0" + mCalendar.getDay() : mCalendar.getDay());
            mCurDate = curSelectDate;
            if (mCurDate != null ) {
                LogHelper.d("mCalendar" +mCurDate+"select"+curSelectDate);
                getListData(mCurDate);
            }

            // Sharing is only offered when the picked day equals the startup date, since the share
            // text always says "today"; other days hide the button but keep its space.
            if (mtoDayDate!=null && mtoDayDate.equalsIgnoreCase(curSelectDate))
                shareBtn.setVisibility(View.VISIBLE);
            else
                shareBtn.setVisibility(View.INVISIBLE);


        }
    }

    @Override
    public void onViewChange(boolean isMonthView) {
        // The arrow shows up in month view and down in week view, matching what the next tap on it
        // will do through expand or shrink.
        if (isMonthView) {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_up);
        } else {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two paging arrows are registered with this listener; each scrolls the calendar
        // by one page with animation.
        switch (v.getId()) {
            case R.id.calendar_front_btn:
                mCalendarView.scrollToPre(true);
                break;
            case R.id.calendar_next_btn:
                mCalendarView.scrollToNext(true);
                break;
        }

    }
}
