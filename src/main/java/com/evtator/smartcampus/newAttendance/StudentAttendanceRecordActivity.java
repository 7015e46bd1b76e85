/*
 * Shows one student's attendance for a single day: gate arrival and leave records in a grid of up
 * to four rows, then a list of absent lessons. The student comes from the intent. The first day
 * shown is today, or a dashed date string from the intent; each clicked calendar day starts the
 * same query again. Each query runs in a fixed order: the school-record request fills
 * schoolAttendanceInfos and draws the grid, then the class-absence request runs for beginTime. So
 * mCalendar and beginTime must describe the same day before the chain starts, and both initData
 * and onCalendarSelect set them first.
 */
package com.evtator.smartcampus.newAttendance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.attendance.AttendanceRecordBean;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for calendar view changes, day selection, month paging and the two
 * month-arrow buttons.
 */
public class StudentAttendanceRecordActivity extends CustomTitleActivity implements CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener, View.OnClickListener {

    private CalendarView mCalendarView;
    public CalendarLayout mCalendarLayout;
    private TextView calendarTitleView;
    private ImageView arrowImg;

    private LinearLayout attendanceRl;
    private ListView attendanceLv;

    private StudentBean mStudentBean;
    private String date_str;

    /**
     * Rebuilt on each school-record response; record i is drawn into grid row i.
     */
    private List<SchoolAttendanceRecordBean> schoolAttendanceInfos = new ArrayList<>();
    /**
     * Absence lines backing the list adapter; cleared and refilled on each class response.
     */
    ArrayList<String> classAttendanceDatas = new ArrayList<>();
    private Calendar mCalendar;

    private TextView amArriveTimeTv;
    private TextView amArriveStateTv;
    private TextView amLeaveTimeTv;
    private TextView amLeaveStateTv;
    private TextView pmArriveTimeTv;
    private TextView pmArriveStateTv;
    private TextView pmLeaveTimeTv;
    private TextView pmLeaveStateTv;
    private TextView amArriveTv;
    private TextView amLeaveTv;
    private RelativeLayout pmArriveRl;
    private RelativeLayout pmLeaveRl;
    /**
     * Filled by setSchoolAttendanceData in display order, in parallel with attendanceStateViews,
     * so index i of each list is the time and the state of the same row.
     */
    List<TextView> attendanceTimeViews = new ArrayList<>();
    List<TextView> attendanceStateViews = new ArrayList<>();

    /**
     * The day in view as "yyyy-MM-dd"; the class request builds its whole-day time range from it.
     */
    private String beginTime = "";
    /**
     * The layout's own row label, saved here so the four-row grid can put it back after the
     * two-row grid has overwritten it.
     */
    private CharSequence amArriveLabel;
    private CharSequence amLeaveLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance_record_layout);
        mStudentBean = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
        date_str = getIntent().getStringExtra(MessageUtil.DATE_STR);
        // Without a student the method returns before initView, so no views are wired and no
        // request is sent.
        if (mStudentBean == null) {
            Toast.makeText(this, "没有绑定学生信息", 3000).show();
            return;
        }
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("考勤查询");
        setTitleBackground(getResources().getDrawable(com.evtator.scanner.R.drawable.shape_blue_gradient));
        setMoveBackEnable(false);
        attendanceLv = (ListView) findViewById(R.id.classroom_record_lv);
        amArriveTimeTv = (TextView) findViewById(R.id.am_arrive_time_tv);
        amArriveStateTv = (TextView) findViewById(R.id.am_arrive_attendance_state_tv);
        amLeaveTimeTv = (TextView) findViewById(R.id.am_leave_time_tv);
        amLeaveStateTv = (TextView) findViewById(R.id.am_leave_attendance_state_tv);
        pmArriveTimeTv = (TextView) findViewById(R.id.pm_arrive_time_tv);
        pmArriveStateTv = (TextView) findViewById(R.id.pm_arrive_attendance_state_tv);
        pmLeaveTimeTv = (TextView) findViewById(R.id.pm_leave_time_tv);
        pmLeaveStateTv = (TextView) findViewById(R.id.pm_leave_attendance_state_tv);
        amArriveTv = (TextView) findViewById(R.id.am_arrive_tv);
        amLeaveTv = (TextView) findViewById(R.id.am_leave_tv);
        amArriveLabel = amArriveTv.getText();
        amLeaveLabel = amLeaveTv.getText();
        pmArriveRl = (RelativeLayout) findViewById(R.id.pm_arrive_rl);
        pmLeaveRl = (RelativeLayout) findViewById(R.id.pm_leave_rl);
        attendanceRl = (LinearLayout) findViewById(R.id.attendance_rl);
        ImageView frontBtn = (ImageView) findViewById(R.id.calendar_front_btn);
        ImageView nextBtn = (ImageView) findViewById(R.id.calendar_next_btn);
        calendarTitleView = (TextView) findViewById(R.id.calendar_title_tv);
        mCalendarView = (CalendarView) findViewById(R.id.timetable_calendar_View);
        frontBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        mCalendarView.setOnViewChangeListener(this);
        mCalendarView.setSelectedColor(getResources().getColor(R.color.blue1), Color.WHITE, Color.GRAY);
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        // The title starts at today's year and month; onMonthChange and onCalendarSelect keep it
        // current afterwards.
        calendarTitleView.setText(mCalendarView.getCurYear() + getResources().getString(R.string.year) + mCalendarView
                .getCurMonth() + getResources().getString(R.string.month));
        // Today is shown first; a date from the intent then replaces it, both on the calendar and
        // in mCalendar.
        mCalendarView.scrollToCurrent();
        // mCalendar starts as today, so initData still has a day to query when the intent carries
        // no date.
        mCalendar = new Calendar();
        mCalendar.setYear(mCalendarView.getCurYear());
        mCalendar.setMonth(mCalendarView.getCurMonth());
        mCalendar.setDay(mCalendarView.getCurDay());
        // Only a string with a dash that splits into at least three parts moves the calendar; the
        // parts are read as year, month and day and must be numeric, or Integer.valueOf throws.
        if (date_str != null && date_str.contains("-")) {
            String[] itemArr = date_str.split("-");
            if (itemArr.length >= 3) {
                mCalendarView.scrollToCalendar(Integer.valueOf(itemArr[0]), Integer.valueOf(itemArr[1]), Integer
                        .valueOf(itemArr[2]));
                mCalendar.setYear(Integer.valueOf(itemArr[0]));
                mCalendar.setMonth(Integer.valueOf(itemArr[1]));
                mCalendar.setDay(Integer.valueOf(itemArr[2]));
            }
        }
        arrowImg = (ImageView) findViewById(R.id.arrow_img);
        // The arrow only expands or shrinks the calendar layout; onViewChange swaps its icon to
        // match.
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
    }

    private void initData() {
        // Month and day are zero-padded to two digits. For example, month 3 and day 12 give the
        // suffix "0312" here and "-03-12" in beginTime.
        String dateStr = mCalendar.getYear() + "" + (mCalendar.getMonth() < 10 ? ("0" + mCalendar.getMonth()) :
                mCalendar.getMonth()) + "" + (mCalendar.getDay() < 10 ? ("0" + mCalendar.getDay()) : mCalendar
                .getDay());
        // Built from the same mCalendar so that the class request covers the same day as the
        // school request.
        beginTime = mCalendar.getYear() + "-" + (mCalendar.getMonth() < 10 ? ("0" + mCalendar.getMonth()) : mCalendar
                .getMonth()) + "-" + (mCalendar.getDay() < 10 ? ("0" + mCalendar.getDay()) : mCalendar.getDay());

        // Starts the request chain; the class request follows from inside this request's
        // callbacks.
        getStudentSchoolAttendanceInfo(dateStr);
    }

    /**
     * Sends a POST with no body, carrying the student's sid and the compact yyyyMMdd date in the
     * URL, plus the shared session cookie. The progress dialog opened here is closed only by the
     * class request's handlers.
     */
    private void getStudentSchoolAttendanceInfo(String date) {
        String urlString = SmartCampusUrlUtils.getStudentAttendanceRecordUrl(mStudentBean.sid, date);
        LogHelper.d("getStudentSchoolAttendanceInfo :  \n urlString=" + urlString);
        showProgressDialog();
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST, urlString, null, new
                Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.d("getStudentSchoolAttendanceInfo : \n response=" + response);
                        int code = response.optInt("code");
                        // Cleared before the code is checked, so any failed response draws as a
                        // day with no records and the grid is hidden.
                        schoolAttendanceInfos.clear();
                        if (code == 0) {
                            JSONObject datasObject = response.optJSONObject("datas");
                            // A missing "datas" is treated as a day with no records.
                            JSONArray array = datasObject == null ? null : datasObject.optJSONArray("attResults");
                            // The leave flag belongs to the whole day and is copied onto every
                            // record, so on a leave day every row shows the leave label.
                            int isLeave = datasObject == null ? 0 : datasObject.optInt("leave");
                            if (array != null) {
                                int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    // Each array entry must be a JSON object, or the cast fails.
                                    JSONObject itemObject = (JSONObject) array.opt(i);
                                    SchoolAttendanceRecordBean schoolAttendanceRecord = new
                                            SchoolAttendanceRecordBean(itemObject);
                                    schoolAttendanceRecord.isLeave = isLeave == 1;
                                    schoolAttendanceInfos.add(schoolAttendanceRecord);
                                }
                            }
                        } else {
                            // Code -2 sends the user back to login; any other non-zero code shows
                            // the server's msg text.
                            if (code == -2) {
                                InfoReleaseApplication.returnToLogin(StudentAttendanceRecordActivity.this);
                            } else {
                                LogHelper.e("getStudentSchoolAttendanceInfo : " + response.optString("msg"));
                                Toast.makeText(StudentAttendanceRecordActivity.this, response.optString("msg"), 3000)
                                        .show();
                            }
                        }
                        // Both steps run whatever the code was, so the class request always
                        // follows a school response.
                        setSchoolAttendanceData();
                        getStudentClassAttendanceInfo();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.e("getStudentSchoolAttendanceInfo : sorry,Error");
                // On a network error the list is not cleared, so the grid keeps the previous day's
                // rows; the class request still runs and closes the dialog.
                getStudentClassAttendanceInfo();
            }
        });
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }

    // status: 0 normal, 1 late, 2 left early, 3 no record
    private void setSchoolAttendanceData() {
        // With no records the whole grid is hidden instead of showing empty rows.
        if (schoolAttendanceInfos.size() > 0) {
            attendanceRl.setVisibility(View.VISIBLE);

            attendanceTimeViews.clear();
            attendanceStateViews.clear();
            // The afternoon rows are hidden for days with two records or fewer and shown again,
            // with the original labels, for days with more.
            if (schoolAttendanceInfos.size() > 2) {
                pmArriveRl.setVisibility(View.VISIBLE);
                pmLeaveRl.setVisibility(View.VISIBLE);

                amArriveTv.setText(amArriveLabel);
                amLeaveTv.setText(amLeaveLabel);

                attendanceTimeViews.add(amArriveTimeTv);
                attendanceTimeViews.add(amLeaveTimeTv);
                attendanceTimeViews.add(pmArriveTimeTv);
                attendanceTimeViews.add(pmLeaveTimeTv);

                attendanceStateViews.add(amArriveStateTv);
                attendanceStateViews.add(amLeaveStateTv);
                attendanceStateViews.add(pmArriveStateTv);
                attendanceStateViews.add(pmLeaveStateTv);
            } else {
                pmArriveRl.setVisibility(View.GONE);
                pmLeaveRl.setVisibility(View.GONE);

                // Padded labels used only by the two-row grid; the other branch restores the saved
                // layout text.
                amArriveTv.setText("   到校   ");
                amLeaveTv.setText("   离校   ");

                attendanceTimeViews.add(amArriveTimeTv);
                attendanceTimeViews.add(amLeaveTimeTv);

                attendanceStateViews.add(amArriveStateTv);
                attendanceStateViews.add(amLeaveStateTv);
            }

            // Only the first four records are drawn, which matches the four-row grid. The two-row
            // grid is used only when there are at most two records, so i never passes the two
            // views it holds.
            for (int i = 0; i < schoolAttendanceInfos.size(); i++) {
                if (i < 4) {
                    // A leave day overrides every status: the state shows the leave label in red
                    // and the time is cleared. Otherwise normal is grey with the sign time, late
                    // and early leave are red with the time, and no record is red without a time.
                    // A status outside 0–3 leaves that row's text as it was.
                    if (schoolAttendanceInfos.get(i).status == 0) {
                        if (schoolAttendanceInfos.get(i).isLeave) {
                            attendanceStateViews.get(i).setText("请假");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#ff0000"));
                            attendanceTimeViews.get(i).setText("");
                        } else {
                            attendanceStateViews.get(i).setText("正常");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#999999"));
                            attendanceTimeViews.get(i).setText(schoolAttendanceInfos.get(i).signTime);
                        }
                    } else if (schoolAttendanceInfos.get(i).status == 1) {
                        if (schoolAttendanceInfos.get(i).isLeave) {
                            attendanceStateViews.get(i).setText("请假");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#ff0000"));
                            attendanceTimeViews.get(i).setText("");
                        } else {
                            attendanceStateViews.get(i).setText("迟到");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#ff0000"));
                            attendanceTimeViews.get(i).setText(schoolAttendanceInfos.get(i).signTime);
                        }
                    } else if (schoolAttendanceInfos.get(i).status == 2) {
                        if (schoolAttendanceInfos.get(i).isLeave) {
                            attendanceStateViews.get(i).setText("请假");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#ff0000"));
                            attendanceTimeViews.get(i).setText("");
                        } else {
                            attendanceStateViews.get(i).setText("早退");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#ff0000"));
                            attendanceTimeViews.get(i).setText(schoolAttendanceInfos.get(i).signTime);
                        }
                    } else if (schoolAttendanceInfos.get(i).status == 3) {
                        if (schoolAttendanceInfos.get(i).isLeave) {
                            attendanceStateViews.get(i).setText("请假");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#ff0000"));
                            attendanceTimeViews.get(i).setText("");
                        } else {
                            attendanceStateViews.get(i).setText("无记录");
                            attendanceStateViews.get(i).setTextColor(Color.parseColor("#ff0000"));
                            attendanceTimeViews.get(i).setText("");
                        }
                    }
                }
            }

        } else {
            // Hides the whole grid block, with every row in it.
            attendanceRl.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the whole day of beginTime, from "00:00:00" to "23:59:59", passing sid as a string.
     */
    private void getStudentClassAttendanceInfo() {
        String urlString = SmartCampusUrlUtils.getStudentAttendanceUrl(String.valueOf(mStudentBean.sid), beginTime +
                " 00:00:00", beginTime + " 23:59:59");

        LogHelper.d("getStudentClassAttendanceInfo :  \n" + " urlString=" + urlString);
        // Shown again, although the school request already showed it; both handlers below hide it.
        showProgressDialog();
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST, urlString, null, new
                Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.d("getStudentClassAttendanceInfo : \n response=" + response);
                        hideProgressDialog();
                        int code = response.optInt("code");
                        // Cleared before the code is checked, so a failed response leaves the list
                        // empty rather than showing the previous day.
                        classAttendanceDatas.clear();
                        if (code == 0) {
                            JSONObject datasObject = response.optJSONObject("datas");
                            JSONArray array = datasObject == null ? null : datasObject.optJSONArray("absence");
                            if (array != null) {
                                int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject itemObject = (JSONObject) array.opt(i);
                                    AttendanceRecordBean attendanceRecord = new AttendanceRecordBean(itemObject);
                                    // Each absence becomes one line: lesson name, course, then the
                                    // absent suffix.
                                    String itemData = attendanceRecord.lessonName + " " + attendanceRecord.course +
                                            " 缺席";
                                    classAttendanceDatas.add(itemData);
                                }
                            }

                        } else {
                            if (code == -2) {
                                InfoReleaseApplication.returnToLogin(StudentAttendanceRecordActivity.this);
                            } else {
                                LogHelper.e("getStudentClassAttendanceInfo : " + response.optString("msg"));
                                Toast.makeText(StudentAttendanceRecordActivity.this, response.optString("msg"), 3000)
                                        .show();
                            }
                        }

                        // A fresh adapter is set on every response instead of notifying the old
                        // one.
                        attendanceLv.setAdapter(new ArrayAdapter<>(StudentAttendanceRecordActivity.this, R.layout
                                .list_student_attendance_item, classAttendanceDatas));
                        // Fixes the list's height to its full content, so that every absence row
                        // is laid out at once.
                        setListViewHeightBasedOnChildren(attendanceLv);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.e("getStudentClassAttendanceInfo : sorry,Error");
                hideProgressDialog();
            }
        });
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }
   
    /**
     * Adds up the measured height of every item, built fresh through the adapter, plus one divider
     * between each pair. For example, three 40px items with a 1px divider give 122px. Any
     * exception is swallowed and leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        //1.获取listView的对应的Adapter
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0; //totalHeight初始值
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // A measure spec of 0 is UNSPECIFIED in both directions, so each item reports its
                // natural height.
                listItem.measure(0, 0); //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }
 
    @Override
    public void onViewChange(boolean isMonthView) {
        // The month view gets the up arrow, and the collapsed view gets the down arrow.
        if (isMonthView) {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_up);
        } else {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Every selection updates mCalendar and the title, but only a click starts a new query.
        mCalendar = calendar;
        calendarTitleView.setText(calendar.getYear() + getResources().getString(R.string.year) + calendar.getMonth() +
                getResources().getString(R.string.month));
        if (isClick) {
            // Same formats as initData: compact yyyyMMdd for the school request, dashed beginTime
            // for the class request.
            String dateStr = calendar.getYear() + "" + (calendar.getMonth() < 10 ? ("0" + calendar.getMonth()) :
                    calendar.getMonth()) + "" + (calendar.getDay() < 10 ? ("0" + calendar.getDay()) : calendar
                    .getDay());
            beginTime = calendar.getYear() + "-" + (calendar.getMonth() < 10 ? ("0" + calendar.getMonth()) : calendar
                    .getMonth()) + "-" + (calendar.getDay() < 10 ? ("0" + calendar.getDay()) : calendar.getDay());
            getStudentSchoolAttendanceInfo(dateStr);
        }
    }
 
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }
 
    @Override
    public void onMonthChange(int year, int month) {
        calendarTitleView.setText(year + getResources().getString(R.string.year) + month + getResources().getString(R
                .string.month));
    }

    @Override
    public void onClick(View view) {
        // The arrow buttons page the calendar with animation; onMonthChange then updates the
        // title.
        switch (view.getId()) {
            case R.id.calendar_front_btn:
                mCalendarView.scrollToPre(true);
                break;
            case R.id.calendar_next_btn:
                mCalendarView.scrollToNext(true);
                break;
        }
    }
}
