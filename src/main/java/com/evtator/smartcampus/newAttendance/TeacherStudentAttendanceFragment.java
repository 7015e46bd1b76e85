/*
 * Shows one class's student attendance for one day as lists of student names grouped by attendance
 * status, in one combined panel or in separate morning and afternoon panels, and lets the teacher
 * register a status by hand. After the activity is created, getClassData picks the class from the
 * global group list and the date from the arguments. getStudentData then loads and caches that
 * class's roster, and getAttResult fetches the results. initAttendanceRecordData turns the result
 * ids into roster names for each panel. A tap on a panel opens showManualAttendanceDialog, which
 * calls attRegister and then reloads the results. mClassDatas, the spinner's selected index,
 * mStudentHashMap and mCurDate are the state that every request reads.
 */
package com.evtator.smartcampus.newAttendance;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.android.volley.VolleyError;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.DataResponse;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.bean.AttendanceResultBean;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.StudentHelper;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own listener for calendar view switches, day selection, month paging and the
 * two paging buttons, so all of those events arrive in the methods at the end of this class.
 */
public class TeacherStudentAttendanceFragment extends BaseFragment implements CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener,View.OnClickListener {
    private EvtatorTitleBar mTitleBar = null;
    private AttendanceRecordPanel mAmAttendanceRecordPanel = null;
    private AttendanceRecordPanel mPmAttendanceRecordPanel = null;
    /**
     * The date for every attendance query and manual registration, written as the year, a
     * two-digit month and a two-digit day with no separators. It stays null until getClassData or
     * a clicked day sets it.
     */
    private String mCurDate = null;
    /**
     * An optional argument read as year, month and day separated by hyphens; getClassData uses it
     * only when it contains a hyphen.
     */
    private String date_str;
    /**
     * The class to preselect; it is -1 when the argument is absent, and any value of zero or less
     * falls back to the first class.
     */
    private int group_id;
    /**
     * Holds classes in the same order as the spinner's names, so the spinner's selected index is
     * used directly as an index into this list.
     */
    private ArrayList<GroupInfo> mClassDatas = new ArrayList<>();
    /**
     * Rosters keyed by class id as a string; once a class's roster is stored it is reused and not
     * fetched again while this fragment lives.
     */
    private HashMap<String,ArrayList<StudentBean>> mStudentHashMap = new HashMap<>();
    private CalendarView mCalendarView;
    private Calendar mCalendar;
    public CalendarLayout mCalendarLayout;
    private TextView calendarTitleView;
    private ImageView arrowImg;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(getArguments() != null){
            date_str = getArguments().getString(MessageUtil.DATE_STR);
            group_id =  getArguments().getInt(MessageUtil.GROUP_ID,-1);
        }
        return inflater.inflate(R.layout.fragment_teacher_student_attendance, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up only after super.onActivityCreated, because getView() returns the
        // layout inflated in onCreateView.
        super.onActivityCreated(savedInstanceState);
        initView();
        getClassData();
    }
    private void initView(){
        mTitleBar = (EvtatorTitleBar)getView().findViewById(R.id.class_title);
        mTitleBar.findViewById(com.evtator.smartband.R.id.backTitleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mAmAttendanceRecordPanel = (AttendanceRecordPanel)getView().findViewById(R.id.amAttendanceRecordPanel);
        mPmAttendanceRecordPanel = (AttendanceRecordPanel)getView().findViewById(R.id.pmAttendanceRecordPanel);
        initTitleBar();
        initCalendarView();
    }

    /**
     * Compares each roster sid, as text, with the given id, so "7" matches sid 7 but "07" does
     * not. It returns null for a missing roster or an unknown id, and getStudentNames drops those
     * ids.
     */
    private String findStudent(String sid, ArrayList<StudentBean> curStudentList){
        if(curStudentList == null){
            return null;
        }
        for (StudentBean bean:curStudentList){
            if(String.valueOf(bean.sid).equals(sid)){
                return bean.empName;
            }
        }
        return null;
    }

    /**
     * Returns the names of roster students whose sid text is not in listIds; duplicate ids do no
     * harm because only containment is checked. Example: roster sids 1, 2 and 3 with ids ["1","3"]
     * give only the name of student 2.
     */
    private ArrayList<String> calculateNoRecordStudentNames(ArrayList<String> listIds,ArrayList<StudentBean> curStudentList){
        ArrayList<String> noRecordNames = new ArrayList<>();
        if(curStudentList == null){
            return noRecordNames;
        }
        for (StudentBean bean:curStudentList){
            if(!listIds.contains(String.valueOf(bean.sid))){
                noRecordNames.add(bean.empName);
            }
        }
        return noRecordNames;
    }

    /**
     * Returns the first bean in list order whose status matches and whose type is either the
     * requested half or 0. Type 0 lets the leave bean built in getAttResult answer both the
     * morning and the afternoon lookups.
     */
    private AttendanceResultBean findResult(ArrayList<AttendanceResultBean> mData ,int type,int status){
        for(AttendanceResultBean resultBean:mData){
            if((resultBean.type ==type || resultBean.type ==0) && resultBean.status == status){
                return resultBean;
            }
        }
        return null;
    }

    /**
     * Maps a displayed name back to its sid. It returns -1 for a null name or when no roster entry
     * matches, and the click listeners put that -1 into the id string unchanged.
     */
    private int getStudentId(String name,ArrayList<StudentBean> curStudentList){
        if(name == null){
            return -1;
        }
        for(StudentBean bean:curStudentList){
            if(bean.empName == name){
                return bean.sid;
            }
        }
        return -1;
    }

    /**
     * Turns a result's id array into roster names and skips ids that are not in the roster, so the
     * list can be shorter than the bean's count.
     */
    private ArrayList<String> getStudentNames(AttendanceResultBean resultBean,ArrayList<StudentBean> curStudentList){
        ArrayList<String> retArray = new ArrayList<>();
        if(resultBean == null){
            return retArray;
        }
        if(resultBean.studentIds == null){
            return retArray;
        }
        for (String idStr:resultBean.studentIds){
            String studentName = findStudent(idStr,curStudentList);
            if(studentName != null){
                retArray.add(studentName);
            }
        }
        return retArray;
    }

    /**
     * The number of panels follows the list size, and that size includes the leave bean appended
     * in getAttResult. Five server entries plus that bean give six, which shows one combined
     * panel; six entries plus the bean give seven, which shows separate morning and afternoon
     * panels. An empty list hides both panels, but the code below still builds and hands the
     * morning data to the hidden panel.
     */
    private void initAttendanceRecordData(final ArrayList<AttendanceResultBean> mData){
        int type = 1;
        if(mData.size() == 0){
            mAmAttendanceRecordPanel.setVisibility(View.GONE);
            mPmAttendanceRecordPanel.setVisibility(View.GONE);
            type = 1;
        }else if(mData.size() > 0 && mData.size() <= 6){
            mAmAttendanceRecordPanel.setText(getContext().getResources().getString(R.string.attendance_record_title));
            mAmAttendanceRecordPanel.setVisibility(View.VISIBLE);
            mPmAttendanceRecordPanel.setVisibility(View.GONE);
            type = 1;
        }else {
            mAmAttendanceRecordPanel.setText(getContext().getResources().getString(R.string.am_attendance_record_title));
            mPmAttendanceRecordPanel.setText(getContext().getResources().getString(R.string.pm_attendance_record_title));
            mAmAttendanceRecordPanel.setVisibility(View.VISIBLE);
            mPmAttendanceRecordPanel.setVisibility(View.VISIBLE);
            type = 2;
        }
        // The roster is taken from the cache for the class now selected in the spinner;
        // getStudentData stored it before starting the request that led here.
        final ArrayList<StudentBean> curStudentList = mStudentHashMap.get(String.valueOf(mClassDatas.get(mTitleBar.getSpinner().getSelIndex()).getId()));
        // Each panel receives six name lists, and each list's index equals its status from 0 to 5.
        // The click listeners' position checks rely on this order.
        ArrayList<ArrayList<String>> amRecordData = new ArrayList<>();

        AttendanceResultBean amNomalBean = findResult(mData,1,0);
        amRecordData.add(getStudentNames(amNomalBean,curStudentList));
        AttendanceResultBean amUnArrivedBean = findResult(mData,1,1);
        amRecordData.add(getStudentNames(amUnArrivedBean,curStudentList));
        AttendanceResultBean amUnLogoutBean = findResult(mData,1,2);
        amRecordData.add(getStudentNames(amUnLogoutBean,curStudentList));
        AttendanceResultBean amEarlierBean = findResult(mData,1,3);
        //请假人数
        AttendanceResultBean amLeaveBean = findResult(mData,1,4);
        AttendanceResultBean amLeaveOutBean = findResult(mData,1,5);
        if(amEarlierBean != null){
            amRecordData.add(getStudentNames(amEarlierBean,curStudentList));
        }else{
            //没有该状态的数据时，取未出现在其他状态中的学生
            ArrayList<String> amEarlierTempData = new ArrayList<>();
            // IDs from every other morning status, leave included, are pooled, so position 3 ends
            // up with only the roster students who have no morning record at all.
            if(amNomalBean != null){
                for(String tempStr:amNomalBean.studentIds){
                    amEarlierTempData.add(tempStr);
                }
            }
            if(amUnArrivedBean != null){
                for(String tempStr:amUnArrivedBean.studentIds){
                    amEarlierTempData.add(tempStr);
                }
            }
            if(amUnLogoutBean != null){
                for(String tempStr:amUnLogoutBean.studentIds){
                    amEarlierTempData.add(tempStr);
                }
            }
            if(amLeaveBean != null && amLeaveBean.studentIds != null){
                for(String tempStr:amLeaveBean.studentIds){
                    amEarlierTempData.add(tempStr);
                }
            }
            if(amLeaveOutBean != null){
                for(String tempStr:amLeaveOutBean.studentIds){
                    amEarlierTempData.add(tempStr);
                }
            }

            amRecordData.add(calculateNoRecordStudentNames(amEarlierTempData, curStudentList));
        }
        // Positions 4 and 5 are appended after position 3 in both branches, so the order holds
        // whether position 3 came from the server or was derived.
        amRecordData.add(getStudentNames(amLeaveBean, curStudentList));
        amRecordData.add(getStudentNames(amLeaveOutBean,curStudentList));

        mAmAttendanceRecordPanel.initData(amRecordData);
        mAmAttendanceRecordPanel.setOnViewClickListener(new AttendanceRecordPanel.OnViewClickListener() {
            @Override
            public void onClick(int pos, List<String> content, List<Integer> endIds) {
                // The names handed back for the tapped position are mapped to sids and joined with
                // commas. For example, sids 12 and 15 give "12,15," and the trailing comma is then
                // cut. An empty or null name list leaves the string empty, and no dialog opens.
                String studentIds = "";
                if(content != null){
                    for(int i=0;i<content.size();i++){
                        studentIds += getStudentId(content.get(i),curStudentList)+",";
                    }
                }
                if(studentIds.length()>0){
                    studentIds = studentIds.substring(0,studentIds.length()-1);
                }
                if(!studentIds.isEmpty()){
                    // Position 3 opens the dialog with every option. Positions 0, 1, 2 and 5 open
                    // it with only the last option, and position 4 (leave) opens nothing.
                    if(pos == 3){
                        showManualAttendanceDialog(studentIds,1,1);
                    }else if(pos == 0 || pos == 1 || pos == 2 || pos == 5){
                        showManualAttendanceDialog(studentIds,1,0);
                    }
                }
            }
        });
        // The afternoon panel is filled only in the two-panel layout, using type 2 lookups. In the
        // single-panel layout the morning panel carries the type 1 results alone.
        if(type == 2){
            ArrayList<ArrayList<String>> pmRecordData = new ArrayList<>();

            AttendanceResultBean pmNomalBean = findResult(mData,2,0);
            pmRecordData.add(getStudentNames(pmNomalBean,curStudentList));
            AttendanceResultBean pmUnArrivedBean = findResult(mData,2,1);
            pmRecordData.add(getStudentNames(pmUnArrivedBean,curStudentList));
            AttendanceResultBean pmUnLogoutBean = findResult(mData,2,2);
            pmRecordData.add(getStudentNames(pmUnLogoutBean,curStudentList));
            AttendanceResultBean pmEarlierBean = findResult(mData,2,3);
            AttendanceResultBean pmLeaveOutBean = findResult(mData,2,5);
            if(pmEarlierBean != null){
                pmRecordData.add(getStudentNames(pmEarlierBean,curStudentList));
            }else{
                //没有该状态的数据时，取未出现在其他状态中的学生
                ArrayList<String> pmEarlierTempData = new ArrayList<>();
                if(pmNomalBean != null){
                    for(String tempStr:pmNomalBean.studentIds){
                        pmEarlierTempData.add(tempStr);
                    }
                }
                if(pmUnArrivedBean != null){
                    for(String tempStr:pmUnArrivedBean.studentIds){
                        pmEarlierTempData.add(tempStr);
                    }
                }
                if(pmUnLogoutBean != null){
                    for(String tempStr:pmUnLogoutBean.studentIds){
                        pmEarlierTempData.add(tempStr);
                    }
                }
                // This leave lookup serves only the pooling for the derived position 3;
                // pmLeaveBean below repeats the same lookup for position 4.
                AttendanceResultBean pmLeaveTempBean = findResult(mData,2,4);
                if(pmLeaveTempBean != null && pmLeaveTempBean.studentIds != null){
                    for(String tempStr:pmLeaveTempBean.studentIds){
                        pmEarlierTempData.add(tempStr);
                    }
                }
                if(pmLeaveOutBean != null){
                    for(String tempStr:pmLeaveOutBean.studentIds){
                        pmEarlierTempData.add(tempStr);
                    }
                }
                pmRecordData.add(calculateNoRecordStudentNames(pmEarlierTempData, curStudentList));
            }

            //请假人数
            AttendanceResultBean pmLeaveBean = findResult(mData,2,4);
            pmRecordData.add(getStudentNames(pmLeaveBean, curStudentList));
            pmRecordData.add(getStudentNames(pmLeaveOutBean,curStudentList));

            mPmAttendanceRecordPanel.initData(pmRecordData);
            mPmAttendanceRecordPanel.setOnViewClickListener(new AttendanceRecordPanel.OnViewClickListener() {
                @Override
                public void onClick(int pos, List<String> content, List<Integer> endIds) {
                    String studentIds = "";
                    if(content != null){
                        for(int i=0;i<content.size();i++){
                            studentIds += getStudentId(content.get(i),curStudentList)+",";
                        }
                    }
                    if(studentIds.length()>0){
                        studentIds = studentIds.substring(0,studentIds.length()-1);
                    }
                    if(!studentIds.isEmpty()){
                        if(pos == 3){
                            showManualAttendanceDialog(studentIds,2,1);
                        }else if(pos == 0 || pos == 1 || pos == 2 || pos == 5){
                            showManualAttendanceDialog(studentIds,2,0);
                        }
                    }
                }
            });
        }
    }

    private void getAttResult(String groupIds,String date){
        // A null id or "0" skips the request and only closes the progress dialog, which a caller
        // such as getStudentData may have left open.
        if(groupIds != null && !groupIds.equals("0")){
            mAmAttendanceRecordPanel.hideDetailData();
            mPmAttendanceRecordPanel.hideDetailData();
            showProgressDialog();
            AttendanceResultBean.getTeacherAttResult(groupIds, date, getOwnActivity(),
                    new DataResponse.Listener<ArrayList<AttendanceResultBean>>() {
                        @Override
                        public void onResponse(ArrayList<AttendanceResultBean> response) {
                            // An empty response gets no leave bean, so both panels are hidden.
                            // Otherwise the leave list is built from the first entry's leaveSids
                            // text: "4,9" becomes ["4","9"], a single id becomes a one-element
                            // array, and an empty or missing value leaves studentIds null, so the
                            // leave lookups yield no names.
                            if(response.size()>0){
                                AttendanceResultBean bean = new AttendanceResultBean();
                                bean.type = 0;
                                bean.status = 4;
                                if(response.get(0) != null && response.get(0).leaveSids != null && !response.get(0).leaveSids.isEmpty()){
                                    if(response.get(0).leaveSids.contains(",")){
                                        bean.studentIds = response.get(0).leaveSids.split(",");
                                    }else{
                                        bean.studentIds = new String[1];
                                        bean.studentIds[0] = response.get(0).leaveSids;
                                    }
                                    bean.count = bean.studentIds.length;
                                }
                                response.add(bean);
                            }
                            initAttendanceRecordData(response);
                            hideProgressDialog();
                        }
                    }, new DataResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgressDialog();
                        }
                    }, new DataResponse.SessionInvalidListener() {
                        @Override
                        public void onSessionInvalidResponse() {
                            hideProgressDialog();
                        }
                    });
        }else{
            hideProgressDialog();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the results for the selected class and the current date each time the fragment
        // is shown again. It is skipped until the class list has been loaded.
        if(!hidden && !mClassDatas.isEmpty()){
            getAttResult(String.valueOf(mClassDatas.get(mTitleBar.getSpinner().getSelIndex()).getId()),mCurDate);
        }

    }

    private void getStudentData(final String index){
        // On a cache hit the method goes straight to the attendance request. On a fetch, the
        // progress dialog stays open across both requests and getAttResult's callbacks close it.
        // If the roster fetch fails, no attendance request is made and the roster stays uncached,
        // so the next selection tries again.
        if(mStudentHashMap.get(index) != null){
            getAttResult(index,mCurDate);
            return;
        }
        showProgressDialog();
        StudentHelper.getSimpleStudentListData(index,getOwnActivity(),
                new DataResponse.Listener<ArrayList<StudentBean>>() {
                    @Override
                    public void onResponse(ArrayList<StudentBean> response) {
                        mStudentHashMap.put(index,response);
                        getAttResult(index,mCurDate);
                    }
                }, new DataResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                    }
                }, new DataResponse.SessionInvalidListener() {
                    @Override
                    public void onSessionInvalidResponse() {
                        hideProgressDialog();
                    }
                });
    }

    //初始化日历控件
    private void initCalendarView() {
        ImageView padfront_btn = (ImageView) getView().findViewById(R.id.calendar_front_btn);
        ImageView padnext_btn = (ImageView) getView().findViewById(R.id.calendar_next_btn);
        calendarTitleView = (TextView) getView().findViewById(R.id.calendar_title_tv);
        mCalendarView = (CalendarView) getView().findViewById(R.id.timetable_calendar_View);
        padfront_btn.setOnClickListener(this);
        padnext_btn.setOnClickListener(this);
        mCalendarView.setOnViewChangeListener(this);
        //设置日期选中颜色
        mCalendarView.setSelectedColor(getContext().getResources().getColor(R.color.blue1), -1, -7829368);
        mCalendarLayout = (CalendarLayout) getView().findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        calendarTitleView.setText(mCalendarView.getCurYear() + getContext().getResources().getString(R.string.year) + mCalendarView.getCurMonth() + getContext().getResources().getString(R.string.month));
        mCalendarView.scrollToCurrent();
        arrowImg = (ImageView) getView().findViewById(R.id.arrow_img);
        arrowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCalendarLayout.isExpand()) {
                    mCalendarLayout.shrink();
                } else {
                    mCalendarLayout.expand();
                }
            }
        });
        // Starts as today's date from the calendar view; onCalendarSelect replaces it with each
        // selected day.
        mCalendar = new Calendar();
        mCalendar.setYear(mCalendarView.getCurYear());
        mCalendar.setMonth(mCalendarView.getCurMonth());
        mCalendar.setDay(mCalendarView.getCurDay());
    }

    private void getClassData() {
        showProgressDialog();
        // Without class data, the method shows a toast instead of making any request, and mCurDate
        // stays null.
        if (GlobalData.instance().getGroupInfos() == null || GlobalData.instance().getGroupInfos().size() == 0) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.string_class_list_null), 1500).show();
            hideProgressDialog();
            return;
        }
        List<GroupInfo> list = GlobalData.instance().getGroupInfos();
        mClassDatas.clear();
        mClassDatas = new ArrayList<>(list);
        ArrayList<String> classNames = new ArrayList<>();
        for(GroupInfo groupInfo:mClassDatas){
            classNames.add(groupInfo.getName());
        }
        if (mClassDatas.size() > 0) {
            // The loop scans every class and keeps the last index whose id equals group_id. If
            // none matches, the first class is used.
            if(group_id > 0){
                mTitleBar.getSpinner().setData(classNames);
                int index = 0;
                for(int i=0;i<mClassDatas.size();i++){
                    if(group_id == mClassDatas.get(i).getId()){
                        index = i;
                    }
                }
                mTitleBar.getSpinner().setSelIndex(index);
                getStudentData(String.valueOf(mClassDatas.get(index).getId()));
            }else {
                mTitleBar.getSpinner().setData(classNames);
                getStudentData(String.valueOf(mClassDatas.get(0).getId()));
            }
        }else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.string_class_list_null), 1500).show();
            hideProgressDialog();
            return;
        }
        // Month and day are padded to two digits and appended to the year. For example, month 3
        // and day 5 give "03" and "05", for an eight-digit value. A hyphenated argument is
        // formatted the same way after the calendar scrolls to it. An argument with fewer than
        // three hyphen-separated parts leaves mCurDate unchanged.
        if(date_str == null || !date_str.contains("-")){
            mCurDate = mCalendarView.getCurYear()+""+(mCalendarView.getCurMonth() < 10 ? "0"+mCalendarView.getCurMonth():mCalendarView.getCurMonth())+""+(mCalendarView.getCurDay() < 10 ?"0"+mCalendarView.getCurDay():mCalendarView.getCurDay());
        }else{
            String[] data =date_str.split("-");
            if(data.length >= 3) {
                mCalendarView.scrollToCalendar(Integer.valueOf(data[0]), Integer.valueOf(data[1]), Integer.valueOf(data[2]));
                mCurDate = Integer.valueOf(data[0]) + "" + (Integer.valueOf(data[1]) < 10 ? "0" + Integer.valueOf(data[1]) : Integer.valueOf(data[1])) + "" + (Integer.valueOf(data[2]) < 10 ? "0" + Integer.valueOf(data[2]) : Integer.valueOf(data[2]));
            }
        }
    }

    private void initTitleBar(){
        mTitleBar.setCenterTitle(getContext().getResources().getString(R.string.string_student_attendance));
        mTitleBar.setSpinnerWidth(DensityUtil.dip2px(getContext(), 120));
        mTitleBar.getSpinner().setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int positon) {
                getStudentData(String.valueOf(mClassDatas.get(positon).getId()));
            }
        });
    }

    /**
     * type 为0时只显示最后一个选项
     * AmPm 1上午，2下午
     */
    private void showManualAttendanceDialog(final String sids,final  int AmPm,final int type) {
        final Dialog dlg = new Dialog(getContext());
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_manual_attendance_layout, null);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dlg.setContentView(layout);
        dlg.show();
//控制Dialog宽度
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // The width is the screen width minus 80dp. The attributes are changed after show(), on
        // the window that show() has already displayed.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - SizeUtils.dp2px(80f);
        params.width = width;
        dlg.getWindow().setAttributes(params);
        TextView confirm_btn = (TextView) layout.findViewById(com.evtator.smartband.R.id.confirm_btn);
        TextView cancel_btn = (TextView) layout.findViewById(com.evtator.smartband.R.id.cancel_btn);
        final CheckBox checkBox1 = (CheckBox) layout.findViewById(R.id.dialog_CheckBox_1);
        final CheckBox checkBox2 = (CheckBox) layout.findViewById(R.id.dialog_CheckBox_2);
        final CheckBox checkBox3 = (CheckBox) layout.findViewById(R.id.dialog_CheckBox_3);
        final CheckBox checkBox4 = (CheckBox) layout.findViewById(R.id.dialog_CheckBox_4);
        RelativeLayout rl1 = (RelativeLayout) layout.findViewById(R.id.dialog_rl_1);
        RelativeLayout rl2 = (RelativeLayout) layout.findViewById(R.id.dialog_rl_2);
        RelativeLayout rl3 = (RelativeLayout) layout.findViewById(R.id.dialog_rl_3);
        RelativeLayout rl4 = (RelativeLayout) layout.findViewById(R.id.dialog_rl_4);
        // Each listener below unchecks the other three boxes when its own box becomes checked, so
        // at most one box is checked. Unchecking the checked box leaves none checked, and confirm
        // then shows a toast and keeps the dialog open.
        checkBox1.setChecked(true);
        if(type == 0){
            rl1.setVisibility(View.GONE);
            rl2.setVisibility(View.GONE);
            rl3.setVisibility(View.GONE);
            rl4.setPadding(20,40,20,40);
        }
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
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Boxes 1 to 4 map to the status strings "0", "1", "2" and "-1", and that string
                // is passed to attRegister with the ids and the half of the day.
                String strType = "0";
                if(checkBox1.isChecked()){
                    strType = "0";
                }else if(checkBox2.isChecked()){
                    strType = "1";
                }else if(checkBox3.isChecked()){
                    strType = "2";
                }else if(checkBox4.isChecked()){
                    strType = "-1";
                }else{
                    ToastUtils.showShortToast(getContext().getResources().getString(R.string.string_checked_type));
                    return;
                }
                attRegister(strType,sids,AmPm);
                dlg.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    private void attRegister(String attStatus,String studentIds,final int AmPm) {
        // The URL carries the date, the status and the half of the day, plus one sid parameter per
        // id; for example, "12,15" appends &sid=12&sid=15.
        String url = SmartCampusUrlUtils.getSchoolAttReportUrl(mCurDate, attStatus,AmPm);
        if(studentIds.contains(",")){
            final String[] sids = studentIds.split(",");
            for(int i=0;i<sids.length;i++){
                url += "&sid="+sids[i];
            }
        }else{
            url += "&sid="+studentIds;
        }
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // After success, the results for the class and date now selected are reloaded so
                // the panels show the new status, and that reload's callbacks close the progress
                // dialog. On error, the server's text is shown, or a fallback message when the
                // text is null.
                getAttResult(String.valueOf(mClassDatas.get(mTitleBar.getSpinner().getSelIndex()).getId()),mCurDate);
            }
            @Override
            public void onError(String errorInfo) {
                ToastUtils.showShortToast(errorInfo == null? getContext().getResources().getString(R.string.register_request_failed):errorInfo);
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The two arrow buttons page the calendar backward or forward with smooth scrolling. Only
        // the title changes, through onMonthChange, and the attendance date does not.
        switch (view.getId()){
            case R.id.calendar_front_btn:
                mCalendarView.scrollToPre(true);
                break;
            case R.id.calendar_next_btn:
                mCalendarView.scrollToNext(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewChange(boolean isMonthView) {
        // Shows the up arrow in month view and the down arrow otherwise. The click listener set in
        // initCalendarView expands or shrinks the layout according to its current state.
        if (isMonthView) {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_up);
        } else {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The title follows every selection, but only a selection made by a click, once classes
        // are loaded, changes mCurDate and reloads the results for the class now selected.
        mCalendar = calendar;
        calendarTitleView.setText(calendar.getYear() + getContext().getResources().getString(R.string.year) + calendar.getMonth() +getContext().getResources().getString(R.string.month));
        if(isClick && !mClassDatas.isEmpty()){
            mCurDate = mCalendar.getYear()+""+(mCalendar.getMonth() < 10 ? "0"+mCalendar.getMonth():mCalendar.getMonth())+""+(mCalendar.getDay() < 10 ?"0"+mCalendar.getDay():mCalendar.getDay());
            getAttResult(String.valueOf(mClassDatas.get(mTitleBar.getSpinner().getSelIndex()).getId()),mCurDate);
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Month paging updates only the title; the attendance date changes only when a day is
        // clicked.
        calendarTitleView.setText(year + getContext().getResources().getString(R.string.year) + month + getContext().getResources().getString(R.string.month));
    }

}
