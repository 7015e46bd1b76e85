/*
 * Shows an inspecting teacher a calendar of the school term with a list of that weekday's lessons,
 * and marks which lessons and days already have inspection records. initDatas loads the school
 * timetable, limits the calendar range and triggers refreshView. refreshView picks the weekday's
 * lessons and getDayRecords flags the inspected ones before handing them to the adapter. Month
 * changes call getMonthRecords, which gathers inspected days into inspectClassDates and marks them
 * on the calendar via setSchemeDate. A title-bar popup menu opens web pages whose type code
 * depends on whether the user is an inspection manager.
 */
package com.evtator.smartcampus.classInspection.fragment.insptor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartband.R;
import com.evtator.smartcampus.classInspection.adapter.InspectorLessonAdapter;
import com.evtator.smartcampus.classInspection.data.ClassInspectionRecord;
import com.evtator.smartcampus.classInspection.data.SchoolTime;
import com.evtator.smartcampus.classInspection.fragment.LessonSelectFragment;
import com.evtator.smartcampus.classInspection.listener.AdapterItemClickedListener;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.classInspection.utils.CalendarTools;
import com.evtator.smartcampus.classInspection.view.InspectorCalendarView;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.webViewWrapper.CommonWebViewActivity;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡课老师 -  课节选择
 */
public class InspectorLessonSelectorFragment extends LessonSelectFragment {

    /**
     * Lives inside mCalendarView's content area, below the calendar, and is filled by adapter.
     */
    RecyclerView recyclerView;
    InspectorLessonAdapter adapter;
    /**
     * Points at the selected weekday's lesson list after refreshView, so item clicks index into
     * the same list the adapter was last given.
     */
    ArrayList<SchoolTime.Lesson> mDatas;
    //保存已巡的课节
    ArrayList<Integer> inspectClassLessons = new ArrayList<>();
    //有巡课记录的日期
    ArrayList<String> inspectClassDates = new ArrayList<>();
    //有巡课记录日期
    Map<String, Calendar> mSchemeDates = new HashMap<>();

    //用于获取巡课记录
    private String selMonth;

    /**
     * Stays null until initDatas succeeds; refreshView returns early while it is null.
     */
    SchoolTime mSchoolTime;
    private PopupWindow meunWindow; //自定义的菜单窗口
    /**
     * Read once when the fragment object is created, so a later change to authenobjData does not
     * affect this instance.
     */
    boolean isManager = InfoReleaseApplication.authenobjData.isInspectorClassManager; //是否为巡课管理员

    @Override
    public void initView(View view){
        super.initView(view);
        EvtatorTitleBar titlebar = view.findViewById(R.id.titlebar);
        // mCalendar and mCalendarView come from LessonSelectFragment; mCalendar tracks the
        // selected day so refreshDatas and updateRecords can reload it.
        mCalendar = mCalendarView.getCalendar();

        titlebar.setRightImageView(R.drawable.ic_msg_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showPopupMenu(v);
            }
        });

        recyclerView = new RecyclerView(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        mCalendarView.addContentView(recyclerView);

        mDatas = new ArrayList<>();
        // The adapter starts with a blank Calendar and an empty list; real lessons arrive through
        // adapter.setDatas in getDayRecords.
        adapter = new InspectorLessonAdapter(this.getActivity(), new Calendar(), mDatas);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickedListener(new AdapterItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // 点击后跳转该课节的巡课记录列表
                InspectorClassListFragment dayListFragment = new InspectorClassListFragment( mCalendarView.getCalendar(), GlobalData.instance().getSchoolId(), mDatas.get(position));
                FragmentTransaction transaction =getActivity().getSupportFragmentManager().beginTransaction();
                // The list fragment is added over content_layout instead of replacing it, so this
                // fragment stays underneath and is shown again once the list is removed.
                transaction.setCustomAnimations(com.evtator.edurelease.R.anim.slide_right_in, com.evtator.edurelease.R.anim.slide_right_out)
                        .add(R.id.content_layout,dayListFragment);
                transaction.commit();
                dayListFragment.setTitleBackBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 已提交的事务不能再次提交，移除需要新的事务
                        FragmentTransaction removeTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        removeTransaction.remove(dayListFragment);
                        removeTransaction.commit();
                    }
                });
            }
        });

        mCalendarView.setOnCalendarSelectListener(new com.haibin.calendarview.CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                // Clears the lesson list so lessons from a previous in-range day are not left on
                // screen for a date outside the range.
                adapter.clearAllDatas();
                Toast.makeText(getActivity(),"日期超出范围",3000).show();
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                mCalendar = calendar;
                refreshView(calendar);
            }
        });

        mCalendarView.setMonthChangeListener(new InspectorCalendarView.MonthChangeListener() {
            @Override
            public void onMonthChange(String month) {
                // Kept so updateRecords can reload the same month's marks later.
                selMonth = month;
                getMonthRecords(month);
            }
        });


        //popupMenu
        View view1 = getLayoutInflater().inflate(R.layout.inspector_lesson_title_meun_layout, null);
        RelativeLayout meun_1 = view1.findViewById(R.id.meun_item_1);
        TextView textView11 = view1.findViewById(R.id.tv1);
        RelativeLayout meun_2 = view1.findViewById(R.id.meun_item_2);
        RelativeLayout meun_3 = view1.findViewById(R.id.meun_item_3);
        RelativeLayout meun_4 = view1.findViewById(R.id.meun_item_4);

        // Only managers get menu items 3 and 4, and item 1 is relabelled for the whole-school
        // view.
        if(isManager) {
            textView11.setText("全校巡课记录");
            meun_3.setVisibility(View.VISIBLE);
            meun_4.setVisibility(View.VISIBLE);
            meun_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTourClassH5(4);
                    meunWindow.dismiss();
                }
            });

            meun_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTourClassH5(5);
                    meunWindow.dismiss();
                }
            });
        }

        meun_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹框---全校巡课/我的巡课---跳转到H5
                if(isManager)
                    startTourClassH5(3);
                else
                    startTourClassH5(2);
                meunWindow.dismiss();
            }
        });

        meun_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTourClassH5(1);
                meunWindow.dismiss();
            }
        });

        meunWindow = new PopupWindow(view1,
                SizeUtils.dp2px(isManager ? 160 : 140), ViewGroup.LayoutParams.WRAP_CONTENT);
        meunWindow.setOutsideTouchable(true);
        meunWindow.setFocusable(true);
        // Setting a background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        meunWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Toggles the menu: a second tap on the title-bar icon closes it.
     */
    private void showPopupMenu(View view) {
        if (meunWindow != null) {
            if (meunWindow.isShowing()) {
                meunWindow.dismiss();
            } else {
                meunWindow.showAsDropDown(view);
            }

        }
    }

    @Override
    public void refreshDatas() {
        super.refreshDatas();
        // Reloads the lessons of the last selected day after the parent class refreshes.
        refreshView(mCalendar);
    }

    private void refreshView(Calendar calendar){
        this.adapter.clearAllDatas();
        if(mSchoolTime == null) return;
        int week = calendar.getWeek();
        // A week value of 0 is turned into 7 before matching wl.week, so the WeekLessons entry
        // numbered 7 serves days the calendar reports as 0.
        if(week == 0) week = 7;
        // Only the first WeekLessons with a matching week is used; if none matches, the list stays
        // empty and no request is made.
        for (SchoolTime.WeekLessons wl : mSchoolTime.weekLessons) {
            if(wl.week == week){
                mDatas = wl.lessons;
                getDayRecords(calendar,mDatas);
                break;
            }
        }
    }

    @Override
    public void initDatas() {
        showProgressDialog();
        SchoolTime.getSchoolTimes(GlobalData.instance().getSchoolId(), new OnDataObtainedListener<SchoolTime>() {
            @Override
            public void onDataObtained(SchoolTime schoolTime, String errorMsg) {
                hideProgressDialog();
                if (schoolTime != null) {
                    mSchoolTime = schoolTime;

                    // The dates are compared as strings, so the order is lexicographic. If the
                    // term starts after today, the whole term becomes selectable and no lessons
                    // are loaded yet; otherwise the range ends at today.
                    if(mSchoolTime.startDate.compareTo(CalendarTools.getCurrentDay().toString()) > 0){
                        mCalendarView.setCalendarRange(mSchoolTime.startDate, mSchoolTime.endDate);
                    }else {
                        mCalendarView.setCalendarRange(mSchoolTime.startDate, CalendarTools.getCurrentDay().toString());
                        Calendar calendar = mCalendarView.getCalendar();
                        // A year of 0 is taken to mean no day is selected yet, so the view scrolls
                        // to today instead of loading lessons for an empty calendar.
                        if(calendar.getYear() == 0){
                            mCalendarView.scrollToCurrent();
                        }else {
                            refreshView(calendar);
                        }
                    }

                } else {
                    // A null schoolTime with a null message fails silently, leaving the range
                    // unset and the list empty.
                    if(errorMsg != null) {
                        Toast.makeText(getActivity(), errorMsg, 3000).show();
                    }
                }
            }

            @Override
            public void onDatasObtained(ArrayList<SchoolTime> schoolTimes, String errorMsg) {

            }
        });
    }

    /**
     * Builds a calendar mark for a dash-separated year-month-day string. Without a dash, all three
     * fields stay 0. With a dash, the string needs at least three numeric parts or the index or
     * Integer.valueOf throws.
     */
    private Calendar getSchemeCalendar(String date, int color, String text) {
        int year=0,month=0,day = 0;
        if(date != null && date.contains("-")){
            String[] dateArray = date.split("-");
            year = Integer.valueOf(dateArray[0]);
            month = Integer.valueOf(dateArray[1]);
            day = Integer.valueOf(dateArray[2]);
        }
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//单独标记颜色
        calendar.setScheme(text);//标记文字
        // Besides the single scheme colour and text, an empty Scheme and an orange one labelled 巡
        // are added to the calendar's scheme list.
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFFFA6400,"巡");
        return calendar;
    }

    private void getMonthRecords(String month) {
        // The request carries the calendar's current day formatted as zero-padded month and day
        // (month 3, day 7 gives -03-07), the month string, and a role code: 2 for managers, 1 for
        // others.
        String urlString = SmartCampusUrlUtils.getClassInspectionRecordUrl(String.format("%4d-%02d-%02d",mCalendarView.getCalendar().getYear(),mCalendarView.getCalendar().getMonth(),mCalendarView.getCalendar().getDay()),
                InfoReleaseApplication.authenobjData.sid, GlobalData.instance().getSchoolId(),month,isManager? 2:1);
        LogHelper.d("urlString="+urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONArray datas = object.optJSONArray("inspectdaylist");
                if( datas != null) {
                    for(int n=0;n<datas.length(); n++){
                        JSONObject inspectObj = datas.optJSONObject(n);
                        String inspectDay = inspectObj.optString("lessonday");
                        // Days accumulate across every month fetched and are never cleared;
                        // contains keeps each day string only once.
                        if(!inspectClassDates.contains(inspectDay))
                            inspectClassDates.add(inspectDay);
                    }
                }
                setSchemeDate();
            }

            // On failure the calendar marks are left as they were.
            @Override
            public void onError(String error) {

            }
        });
    }

    private void setSchemeDate(){
        if(inspectClassDates != null) {
            for (int i = 0; i < inspectClassDates.size(); i++) {
                // Keyed by the mark calendar's toString, so a repeated day overwrites its earlier
                // entry instead of adding another; the whole map, including earlier months, is
                // passed to the calendar each time.
                mSchemeDates.put(getSchemeCalendar(inspectClassDates.get(i), 0xFFFA6400, "巡").toString(),
                        getSchemeCalendar(inspectClassDates.get(i), 0xFFFA6400, "巡"));
            }
        }
        mCalendarView.setSchemeDate(mSchemeDates);
    }

    private void getDayRecords(Calendar calendar, ArrayList<SchoolTime.Lesson> datas) {
        showCountProgressDialog();
        // The day sent to the server is read from mCalendarView's current selection, while the
        // calendar argument is only passed on to the adapter.
        String lessonDay =  String.format("%4d-%02d-%02d",mCalendarView.getCalendar().getYear(),mCalendarView.getCalendar().getMonth(),mCalendarView.getCalendar().getDay());
        // Cleared before the request so lesson ids from the previous day cannot mark today's
        // lessons.
        inspectClassLessons.clear();
        // A null month asks for the day's records rather than a month of inspected days; the role
        // code matches getMonthRecords.
        String urlString = SmartCampusUrlUtils.getClassInspectionRecordUrl(lessonDay, InfoReleaseApplication.authenobjData.sid,GlobalData.instance().getSchoolId(), null,isManager? 2:1);
        LogHelper.d("urlString="+urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONArray records = object.optJSONArray("datas");
                for (int i=0;records != null && i<records.length();i++){
                    JSONObject jsonObject = records.optJSONObject(i);
                    if(jsonObject != null) {
                        ClassInspectionRecord record = new ClassInspectionRecord(jsonObject);
                        if (!inspectClassLessons.contains(record.getLesson()))
                            inspectClassLessons.add(record.getLesson());
                    }
                }

                //标记是否已巡课
                for (int n=0; n<datas.size();n++) {
                    // Every flag is reset before matching, because these Lesson objects belong to
                    // mSchoolTime and are reused every time the same weekday is shown.
                    datas.get(n).isInspector = false;
                    if(inspectClassLessons.contains(datas.get(n).lessonId))
                        datas.get(n).isInspector = true;
                }

                adapter.setDatas(calendar, datas);
                hideCountProgressDialog();
            }

            @Override
            public void onError(String error) {
                // On failure the lessons are still shown, keeping whatever isInspector values they
                // already hold from an earlier load.
                adapter.setDatas(calendar, datas);
                hideCountProgressDialog();
            }
        });
    }

    /**
     * type selects which web page opens; the values 1 to 5 come from the popup menu handlers in
     * initView.
     */
    private void startTourClassH5(int type){

        //准备参数
        UserInfoData userInfoData = new UserInfoData(getContext());
        String phoneNum = userInfoData.getTeacherName();
        String pwd = userInfoData.getTeacherPwd();
        int ssoId = InfoReleaseApplication.authenobjData.sid;
        String schoolId = GlobalData.instance().getSchoolId();
        String token = InfoReleaseApplication.authenobjData.token;
        // The teacher's stored name and password, the session id, the school id and the token all
        // go into the URL, so the web page receives the login data directly.
        String url = SmartCampusUrlUtils.getInspectorLessonH5Url(phoneNum, pwd, ssoId, schoolId,token, type);

        Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", url);
        // Extras are read by CommonWebViewActivity under these exact keys; the TYPE value
        // tourclass is passed through as given.
        intent.putExtra("CommonWebViewActivity.UseCache",true);
        intent.putExtra("CommonWebViewActivity.TYPE", "tourclass");

        startActivity(intent);
    }

    /**
     * Reloads both the month's day marks and the selected day's lesson flags, each only if that
     * value has been set; a month is known only after the calendar has reported one.
     */
    public void updateRecords(){
        if(selMonth != null){
            getMonthRecords(selMonth);
        }

        if(mCalendar != null){
            refreshView(mCalendar);
        }

    }

}
