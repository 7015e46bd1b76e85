/*
 * Shows one day's attendance results for all teachers of the current school and lets the user
 * re-register a group of them by hand. initView wires the title bar, the two record panels and the
 * calendar, then getAttResult fetches the selected day's results and hands the parsed beans to
 * initAttendanceRecordData, which sorts them into six status buckets per half day and fills the
 * panels. Clicking a bucket in a panel resolves the chosen names to ids and opens
 * showManualAttendanceDialog, whose confirm button calls attRegister, and a successful
 * registration fetches the day again. The selected day is kept in mCurDate, set from the current
 * date at start and replaced when a calendar day is clicked.
 */
package com.evtator.smartcampus.newAttendance;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.bean.AttendanceResultBean;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for calendar view switching, day selection, month paging and the
 * previous/next arrow buttons.
 */
public class AllTeacherAttendanceFragment extends BaseFragment implements CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener, View.OnClickListener{
    private EvtatorTitleBar mTitleBar = null;

    /**
     * Morning panel when results are split by half day, or the single combined panel when there
     * are six or fewer results.
     */
    private AttendanceRecordPanel mAmAttendanceRecordPanel = null;

    /**
     * Afternoon panel, shown only when there are more than six results.
     */
    private AttendanceRecordPanel mPmAttendanceRecordPanel = null;
    private TextView calendarTitleView;
    private CalendarView mCalendarView;
    /**
     * Expandable container around the calendar; the arrow image toggles it between expanded and
     * shrunk.
     */
    public CalendarLayout mCalendarLayout;
    /**
     * Selected day as a year-month-day digit string, used as the date in both the query and the
     * report URL.
     */
    private String mCurDate = null;
    private ImageView arrowImg;
    private String date_str;
    private int group_id;
    /**
     * Last selected calendar day, starting at today and replaced on every selection callback.
     */
    private Calendar mCalendar;//当前日期

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments both fields keep their defaults; with arguments but no group id key,
        // group_id becomes -1.
        if(getArguments()!=null){
            date_str = getArguments().getString(MessageUtil.DATE_STR);
            group_id = getArguments().getInt(MessageUtil.GROUP_ID, -1);
        }
        return inflater.inflate(R.layout.fragment_teacher_student_attendance, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView looks up children through getView(), so it must run here, after onCreateView
        // has returned the inflated layout.
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView(){
        mTitleBar = (EvtatorTitleBar)getView().findViewById(R.id.class_title);
        mTitleBar.hideBackTitleView();
        mTitleBar.hideSpinnerView();

        mAmAttendanceRecordPanel = (AttendanceRecordPanel)getView().findViewById(R.id.amAttendanceRecordPanel);
        // Only the morning panel is given a type; the afternoon panel keeps whatever default the
        // panel class has.
        mAmAttendanceRecordPanel.setType("teacher");
        mPmAttendanceRecordPanel = (AttendanceRecordPanel)getView().findViewById(R.id.pmAttendanceRecordPanel);
        mTitleBar.setCenterTitle("全部考勤");
        mTitleBar.setRightImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TeacherAttendanceQueryActivity.class);
                intent.putExtra("query_type",1);
                startActivity(intent);
            }
        });

        // The calendar must be set up first, because initCalendarView sets mCurDate and
        // getAttResult builds its URL from it.
        initCalendarView();
        getAttResult();
    }


    /**
     * Returns the name of the first student whose numeric sid, turned into text, equals sid; null
     * when the list is null or no student matches.
     */
    private String findStudent(String sid , ArrayList<StudentBean> students){
        if(students==null){
            return null;
        }

        for(StudentBean student:students){
            if(String.valueOf(student.sid).equals(sid)){
                return student.empName;
            }
        }

        return null;
    }

    /**
     * recordStudentNames is matched against student ids turned into text, not names; every student
     * whose id is absent contributes its name, so a null student list gives an empty result and an
     * empty record list gives every name.
     */
    private ArrayList<String> calculateNoRecordStudentNames(ArrayList<String> recordStudentNames , ArrayList<StudentBean> students){
        ArrayList<String> noRecordStudentNames = new ArrayList<String>();

        if(students==null){
            return noRecordStudentNames;
        }

        for(StudentBean student:students){
            if(!recordStudentNames.contains(String.valueOf(student.sid))){
                noRecordStudentNames.add(student.empName);
            }
        }

        return noRecordStudentNames;
    }

    /**
     * Returns the first bean in list order that matches, so when a type 0 bean and a half-day bean
     * share a status, whichever comes first wins; null when nothing matches.
     */
    private AttendanceResultBean findResult(ArrayList<AttendanceResultBean> beans ,int amPm ,int status){
        for(AttendanceResultBean tempBean:beans){
            // type 0 matches either half of the day
            if((tempBean.type == amPm||tempBean.type==0) && tempBean.status == status){
                return tempBean;
            }
        }
        return null;
    }

    /**
     * Matches by exact name and returns the first hit, so two entries with the same name both
     * resolve to the first one's id; a null name or no match gives -1.
     */
    private int getTId(String tname, List<TInfo> beans){
        if(tname==null){
            return -1;
        }
        for(TInfo bean:beans){
            if(bean.name.equals(tname)){
                return bean.id;
            }
        }

        return -1;
    }

    /**
     * Collects the names of the bean's teachers in order; a null bean or null teacher list gives
     * an empty list, so every status bucket still gets a slot.
     */
    private ArrayList<String> getStudentNames(AttendanceResultBean bean){
        ArrayList<String> studentNames = new ArrayList<String>();
        if(bean==null){
            return studentNames;
        }
        if(bean.teachers == null){
            return studentNames;
        }
        for(TInfo student:bean.teachers){
            studentNames.add(student.name);
        }

        return studentNames;
    }

    /**
     * Copies the bean's teachers into a new list in the same order as getStudentNames, so position
     * i in both lists refers to the same entry.
     */
    private ArrayList<TInfo> getBeans(AttendanceResultBean bean){
        ArrayList<TInfo> beans = new ArrayList<TInfo>();
        if(bean==null){
            return beans;
        }
        if(bean.teachers == null){
            return beans;
        }
        for(TInfo student:bean.teachers){
            beans.add(student);
        }

        return beans;
    }


    /**
     * Picks how many panels to show from the result count: 0 hides both, 1 to 6 shows one combined
     * panel, and 7 or more shows separate morning and afternoon panels, for example 8 results give
     * two panels.
     */
    private void initAttendanceRecordData(final ArrayList<AttendanceResultBean> datas){
        int panelNums = 0;
        if(datas.size() == 0){
            mAmAttendanceRecordPanel.setVisibility(View.GONE);
            mPmAttendanceRecordPanel.setVisibility(View.GONE);
            // Data is still built and passed to the hidden morning panel below, so it holds empty
            // buckets rather than stale ones.
            panelNums = 1;

        }else if(datas.size() > 0 && datas.size() <= 6){
            mAmAttendanceRecordPanel.setText(getContext().getResources().getString(R.string.attendance_record_title));
            mAmAttendanceRecordPanel.setVisibility(View.VISIBLE);
            mPmAttendanceRecordPanel.setVisibility(View.GONE);
            panelNums = 1;
        }else{
            mAmAttendanceRecordPanel.setText(getContext().getResources().getString(R.string.am_attendance_record_title));
            mPmAttendanceRecordPanel.setText(getContext().getResources().getString(R.string.pm_attendance_record_title));
            mAmAttendanceRecordPanel.setVisibility(View.VISIBLE);
            mPmAttendanceRecordPanel.setVisibility(View.VISIBLE);
            panelNums = 2;
        }

        // Both lists get exactly six entries, one per status 0 to 5 in that order, so a panel's
        // click index is also the status looked up again in the listener.
        ArrayList<ArrayList<String>> studentNamesList = new ArrayList<ArrayList<String>>();
        final ArrayList<ArrayList<TInfo>> beansList = new ArrayList<ArrayList<TInfo>>();

        // Morning lookups use half-day 1; beans of type 0 also land here through findResult.
        AttendanceResultBean tempResultBean = findResult(datas,1,0);
        ArrayList<String> names = getStudentNames(tempResultBean);
        studentNamesList.add(names);
        ArrayList<TInfo> tmpBeans = getBeans(tempResultBean);
        beansList.add(tmpBeans);

        tempResultBean = findResult(datas,1,1);
        names = getStudentNames(tempResultBean);
        studentNamesList.add(names);
        tmpBeans = getBeans(tempResultBean);
        beansList.add(tmpBeans);

        tempResultBean = findResult(datas,1,2);
        names = getStudentNames(tempResultBean);
        studentNamesList.add(names);
        tmpBeans = getBeans(tempResultBean);
        beansList.add(tmpBeans);

        tempResultBean = findResult(datas,1,3);
        names = getStudentNames(tempResultBean);
        studentNamesList.add(names);
        tmpBeans = getBeans(tempResultBean);
        beansList.add(tmpBeans);

        tempResultBean = findResult(datas,1,4);
        names = getStudentNames(tempResultBean);
        studentNamesList.add(names);
        tmpBeans = getBeans(tempResultBean);
        beansList.add(tmpBeans);

        tempResultBean = findResult(datas,1,5);
        names = getStudentNames(tempResultBean);
        studentNamesList.add(names);
        tmpBeans = getBeans(tempResultBean);
        beansList.add(tmpBeans);

        // The morning panel receives both names and beans, while the afternoon panel below
        // receives names only.
        mAmAttendanceRecordPanel.initData(studentNamesList,beansList);
        mAmAttendanceRecordPanel.setOnViewClickListener(new AttendanceRecordPanel.OnViewClickListener() {

            @Override
            public void onClick(int index, List<String> names ,List<Integer> periodNos) {
                // Ids and period numbers are joined with commas and the trailing comma removed,
                // for example names resolving to 7 and 12 give "7,12".
                String listStudentId = "";
                String listStudentPeriod = "";
                if(names != null){
                    for(int i = 0; i < names.size(); i++){
                        int sid = getTId(names.get(i),getBeans(findResult(datas,1,index)));
                        listStudentId = listStudentId + sid + ",";
                    }
                }
                if(periodNos != null){
                    for(int i = 0; i < periodNos.size(); i++){
                        int periodNo = periodNos.get(i);
                        // Names are resolved against the result for the clicked status bucket; a
                        // name not found there yields -1 in the id list.
                        listStudentPeriod = listStudentPeriod + periodNo + ",";
                    }
                }
                if(listStudentId.length() > 0){
                    listStudentId = listStudentId.substring(0, listStudentId.length() - 1);
                }
                if(listStudentPeriod.length() > 0){
                    listStudentPeriod = listStudentPeriod.substring(0, listStudentPeriod.length() - 1);
                }
                // Index 3 opens the dialog with all four choices, indexes 0, 1, 2 and 5 open it
                // with only the fourth choice, and index 4 or an empty id list opens nothing.
                if(!listStudentId.isEmpty()){
                    if(index == 3){
                        showManualAttendanceDialog(listStudentId,1,1,listStudentPeriod);
                    }else if(index == 0 || index == 1 || index == 2 || index == 5){
                        showManualAttendanceDialog(listStudentId,1,0,listStudentPeriod);
                    }
                }
            }
        });
        // Afternoon buckets use half-day 2 and are only built when the afternoon panel is visible.
        if(panelNums == 2){
            ArrayList<ArrayList<String>> studentNamesList2 = new ArrayList<ArrayList<String>>();
            ArrayList<String> names2 = getStudentNames(findResult(datas,2,0));
            studentNamesList2.add(names2);

            names2 = getStudentNames (findResult(datas,2,1)) ;
            studentNamesList2.add(names2);

            names2 = getStudentNames (findResult(datas,2,2)) ;
            studentNamesList2.add(names2);

            names2 = getStudentNames (findResult(datas,2,3)) ;
            studentNamesList2.add(names2);

            names2 = getStudentNames (findResult(datas,2,4)) ;
            studentNamesList2.add(names2);

            names2 = getStudentNames (findResult(datas,2,5)) ;
            studentNamesList2.add(names2);
            mPmAttendanceRecordPanel.initData(studentNamesList2);
            // Same id joining and index-to-dialog rules as the morning listener; the half-day
            // value passed on is 1 here as well.
            mPmAttendanceRecordPanel.setOnViewClickListener(new AttendanceRecordPanel.OnViewClickListener() {
                @Override
                public void onClick(int index, List<String> names,List<Integer> periodNos) {
                    String listStudentId = "";
                    String listStudentPeriod = "";
                    if(names != null){
                        for(int i = 0; i < names.size(); i++){
                            // Same lookup as the morning panel: index selects the status bucket
                            // of the afternoon results.
                            int sid = getTId(names.get(i),getBeans(findResult(datas,2,index)));
                            listStudentId = listStudentId + sid + ",";
                        }
                    }
                    if(periodNos != null){
                        for(int i = 0; i < periodNos.size(); i++){
                            int periodNo = periodNos.get(i);
                            listStudentPeriod = listStudentPeriod + periodNo + ",";
                        }
                    }
                    if(listStudentId.length() > 0){
                        listStudentId = listStudentId.substring(0, listStudentId.length() - 1);
                    }
                    if(listStudentPeriod.length() > 0){
                        listStudentPeriod = listStudentPeriod.substring(0, listStudentPeriod.length() - 1);
                    }
                    if(!listStudentId.isEmpty()){
                        if(index == 3){
                            showManualAttendanceDialog(listStudentId,1,1,listStudentPeriod);
                        }else if(index == 0 || index == 1 || index == 2 || index == 5){
                            showManualAttendanceDialog(listStudentId,1,0,listStudentPeriod);
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes, in place through the iterator so the list can be changed while walking it, every
     * entry whose id is in recordStudentIds, and returns the same list object.
     */
    private List<TInfo> clearSelectData(List<TInfo> beans, List<Integer> recordStudentIds){
        for(Iterator<TInfo> it = beans.iterator(); it.hasNext();){
            TInfo teacherInfo = it.next();
            if(recordStudentIds.contains(teacherInfo.id)) {
                it.remove();
            }
        }
        return beans;
    }


    /**
     * Clears both panels' detail views and shows the progress dialog before the request; each of
     * the two callbacks hides the progress dialog again.
     */
    private void getAttResult(){
        mAmAttendanceRecordPanel.hideDetailData();
        mPmAttendanceRecordPanel.hideDetailData();
        showProgressDialog();

        // The URL is built from the school id and mCurDate.
        String url = SmartCampusUrlUtils.getAllTeachersAttDaySumUrl(GlobalUtil.instance().getSchoolId(),mCurDate);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                hideProgressDialog();
                ArrayList<AttendanceResultBean> results = new ArrayList<AttendanceResultBean> ();
                try{
                    // An absent "datas" or "attResults" is treated as a day with no results; on
                    // JSONException the panels keep their old contents.
                    JSONObject datas = json.optJSONObject("datas");
                    JSONArray attResults = datas == null ? null : datas.optJSONArray("attResults");
                    // Each array element must be a JSON object; the cast fails with a
                    // ClassCastException, not a JSONException, if it is not.
                    for(int i=0;attResults != null && i<attResults.length();i++){
                        JSONObject attObj = (JSONObject)attResults.get(i);
                        AttendanceResultBean bean = new AttendanceResultBean(attObj);
                        results.add(bean);
                    }
                    // An empty result list still reaches initAttendanceRecordData, which then
                    // hides both panels.
                    initAttendanceRecordData(results);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches each time the fragment becomes visible again, so the day shown reflects
        // registrations made elsewhere.
        if(!hidden){
            getAttResult();
        }
    }
    private void initCalendarView(){
        ImageView mIvLeft = (ImageView)getView().findViewById(R.id.calendar_front_btn);
        ImageView mIvRight = (ImageView)getView().findViewById(R.id.calendar_next_btn);
        calendarTitleView = (TextView)getView().findViewById(R.id.calendar_title_tv);
        mCalendarView = (CalendarView)getView().findViewById(R.id.timetable_calendar_View);
        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mCalendarView.setOnViewChangeListener(this);
        // Selection colours are set before the listeners fire for the first time, so the initial
        // selection is already drawn with them.
        mCalendarView.setSelectedColor(getContext().getResources().getColor(R.color.blue1),-1,Color.GRAY);
        mCalendarLayout = (CalendarLayout)getView().findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        // Title is the current year and month joined with the localized year and month suffixes.
        calendarTitleView.setText(mCalendarView.getCurYear()+getContext().getResources().getString(R.string.year)+mCalendarView.getCurMonth()+getContext().getResources().getString(R.string.month));
        // Starts the selected day at today; getAttResult called right after initView relies on
        // this value.
        mCurDate = TimeUtils.getCurrentDate3();
        mCalendarView.scrollToCurrent();
        arrowImg = (ImageView)getView().findViewById(R.id.arrow_img);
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
        // A fresh Calendar is filled with today's year, month and day so mCalendar is never null
        // before the first selection callback.
        mCalendar = new Calendar();
        mCalendar.setYear(mCalendarView.getCurYear());
        mCalendar.setMonth(mCalendarView.getCurMonth());
        mCalendar.setDay(mCalendarView.getCurDay());
    }

    /**
     * typeMode 1 offers all four status choices with the first one preselected; typeMode 0 hides
     * the first three rows and unchecks the first, leaving only the fourth choice.
     */
    private void showManualAttendanceDialog(String sid,int amPm,int typeMode,String periodNo){
        final Dialog dialog = new Dialog(getContext());
        View sourceView = getActivity().getLayoutInflater().inflate(R.layout.dialog_manual_attendance_layout,null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(sourceView);
        // The width is changed after show(), reading the shown window's attributes and writing
        // them back.
        dialog.show();
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Dialog width is screen width minus 80 dp, leaving 40 dp on each side.
        params.width = screenWidth - SizeUtils.dp2px(80.0f);
        dialog.getWindow().setAttributes(params);
        TextView confirmBtn = sourceView.findViewById(com.evtator.smartband.R.id.confirm_btn);
        TextView cancleBtn = sourceView.findViewById(com.evtator.smartband.R.id.cancel_btn);
        final CheckBox checkBox1 = sourceView.findViewById(R.id.dialog_CheckBox_1);
        final CheckBox checkBox2 = sourceView.findViewById(R.id.dialog_CheckBox_2);
        final CheckBox checkBox3 = sourceView.findViewById(R.id.dialog_CheckBox_3);
        final CheckBox checkBox4 = sourceView.findViewById(R.id.dialog_CheckBox_4);
        // The boxes are cleared and then the first is checked before any listener is attached, so
        // these calls do not uncheck the others.
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        RelativeLayout dialog_relative_1 = sourceView.findViewById(R.id.dialog_rl_1);
        RelativeLayout dialog_relative_2 = sourceView.findViewById(R.id.dialog_rl_2);
        RelativeLayout dialog_relative_3 = sourceView.findViewById(R.id.dialog_rl_3);
        RelativeLayout dialog_relative_4 = sourceView.findViewById(R.id.dialog_rl_4);
        checkBox1.setChecked(true);
        if(typeMode == 0){
            checkBox1.setChecked(false);
            dialog_relative_1.setVisibility(View.GONE);
            dialog_relative_2.setVisibility(View.GONE);
            dialog_relative_3.setVisibility(View.GONE);
            // With only the fourth row left, it is given extra padding.
            dialog_relative_4.setPadding(20,40,20,40);
        }
        // The four listeners make the boxes behave like radio buttons: checking one unchecks the
        // other three, but unchecking a box leaves all four unchecked.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                }
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkBox1.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                }
            }
        });
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox4.setChecked(false);
                }
            }
        });
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Box 1 maps to "0", box 2 to "1", box 3 to "2" and box 4 to "-1"; with none
                // checked a toast is shown and the dialog stays open.
                String att_status = "0";
                if(checkBox1.isChecked()){
                    att_status = "0";
                }else if(checkBox2.isChecked()){
                    att_status = "1";
                }else if(checkBox3.isChecked()){
                    att_status = "2";
                }else if(checkBox4.isChecked()){
                    att_status = "-1";
                }else{
                    ToastUtils.showShortToast(getContext().getResources().getString(R.string.string_checked_type));
                    return;
                }
                attRegister(att_status,sid,amPm,periodNo);
                dialog.dismiss();
            }
        });


        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Appends one sid, status and periodNo triple per id to the report URL, all with the same
     * status; for example sid "7,12", periodNo "3,4" and status "1" add
     * "&sid=7&status=1&periodNo=3&sid=12&status=1&periodNo=4".
     */
    private void attRegister(String status, String sid,int am_pm,String periodNo){
        String reportUrl = SmartCampusUrlUtils.getSchoolTeacherAttReportUrl( mCurDate);
        // The i-th id is paired with the i-th period number, so both comma lists are expected to
        // have the same length.
        if(sid.contains(",")){
            String[] sids = sid.split(",");
            String[] periods = periodNo.split(",");
            for(int i = 0;i < sids.length; i++){
                reportUrl = reportUrl + "&" + "sid=" + sids[i];
                reportUrl = reportUrl + "&" + "status=" + status;
                reportUrl = reportUrl + "&" + "periodNo=" + periods[i];
            }
        }else{
            reportUrl = reportUrl + "&" + "sid=" + sid;
            reportUrl = reportUrl + "&" + "status=" + status;
            reportUrl = reportUrl + "&" + "periodNo=" + periodNo;
        }
        showProgressDialog();
        // On success the progress dialog is left to getAttResult, which shows it again and hides
        // it when the refetch completes.
        Net.instance().getJson(reportUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                getAttResult();
            }

            @Override
            public void onError(String errMsg) {
                // A null error message falls back to the localized registration failure text
                // before the toast.
                if (errMsg == null) {
                    errMsg = getContext().getResources().getString(R.string.register_request_failed);
                }
                ToastUtils.showShortToast(errMsg);
                hideProgressDialog();
            }
        });

    }

    @Override
    public void onViewChange(boolean isMonthView) {
        // Switches the arrow icon between up and down as the calendar changes between month and
        // week view.
        if(isMonthView){
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_up);
        }else {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The title follows every selection, but only a user click changes mCurDate and triggers a
        // fetch.
        mCalendar = calendar;
        calendarTitleView.setText(mCalendar.getYear()+getContext().getResources().getString(R.string.year)+mCalendar.getMonth()+getContext().getResources().getString(R.string.month));
        if(isClick){
            // Builds year, then month and day padded to two digits, for example month 3 and day 7
            // give the year followed by "0307".
            mCurDate= ""+mCalendar.getYear()+""+( mCalendar.getMonth()<10?("0"+mCalendar.getMonth()):mCalendar.getMonth())+""+( mCalendar.getDay()<10?("0"+mCalendar.getDay()):mCalendar.getDay()) ;
            getAttResult();
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Paging months updates only the title; the selected day and loaded data stay the same
        // until a day is clicked.
        calendarTitleView.setText(""+year+getContext().getResources().getString(R.string.year)+month+getContext().getResources().getString(R.string.month));
    }

    @Override
    public void onClick(View v) {
        // Only the two arrow buttons are registered with this listener; each animates the calendar
        // to the previous or next page.
        switch (v.getId()){
            case R.id.calendar_front_btn:
                mCalendarView.scrollToPre(true);
                break;
            case R.id.calendar_next_btn:
                mCalendarView.scrollToNext(true);
                break;
        }
    }
}
