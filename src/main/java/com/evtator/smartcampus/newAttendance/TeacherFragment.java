/*
 * Shows the signed-in teacher's attendance records for one calendar day, one row each for arrival
 * and departure. On activity creation it sets up the title bar and calendar and stores today's
 * date as a compact date string. It then fetches the teacher id asynchronously, and the first
 * record request starts only once that id arrives. Clicking a day, or showing the fragment again,
 * sends a new request for the stored date. Each request clears the record container and takes a
 * new sequence number, so only the newest response fills the list.
 */
package com.evtator.smartcampus.newAttendance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.TeacherAttendanceResultBean;
import com.evtator.smartcampus.user.GlobalUserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeacherFragment extends BaseFragment implements CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener,
        View.OnClickListener {
    /**
     * Toggles the calendar between expanded and shrunk, and onViewChange swaps its icon to match
     * the current view.
     */
    private ImageView arrowImg;
    public CalendarLayout mCalendarLayout;
    private CalendarView mCalendarView;
    private TextView calendarTitleView;  // 日历标题
    /**
     * Starts as today in initCalendarView and is replaced by every calendar selection.
     */
    private Calendar mCalendar;
    /**
     * Container whose rows and divider lines are rebuilt from scratch on each request.
     */
    private LinearLayout mRecordLL = null;

    /**
     * Holds the views of one inflated record row so setRecordItem and initRecordList can fill it.
     */
    private class RecordItemHolder {
        ImageView mImageView;
        TextView mTipTextView;
        TextView mTimeTextView;
        TextView mStatusTextView;
    }

    /**
     * Stays null until getTeacherId succeeds, and getTeacherAttResult does nothing while it is
     * null.
     */
    private String mTeacherId = null;
    /**
     * Date sent with each request as four year digits followed by two-digit month and day.
     */
    private String mCurDate = null;
    /**
     * Incremented once per request; a response whose captured number no longer matches is dropped.
     */
    private int mRequestSeq = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_attendance, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar is looked up with ids from com.evtator.smartband.R, not this module's R.
        mRecordLL = (LinearLayout) getView().findViewById(R.id.recordll);

        EvtatorTitleBar searchRTBar = (EvtatorTitleBar) getView().findViewById(com.evtator.smartband.R.id.titlebar);
        searchRTBar.setCenterTitle("我的考勤");
        searchRTBar.hideSpinnerView();
        // When the user's privilege list contains this code the back title is hidden, though its
        // click handler is still attached below.
        if (SmartCampusApplication.authenobjData.userAppPrivilege.contains(700022)) {
            searchRTBar.hideBackTitleView();
        }
        searchRTBar.findViewById(com.evtator.smartband.R.id.backTitleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        searchRTBar.setRightImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TeacherAttendanceQueryActivity.class);
                intent.putExtra("query_type", 0);
                startActivity(intent);
            }
        });

        // Must run before getTeacherId, because the request started from its callback reads
        // mCurDate and mRecordLL, which are set up here.
        initView();

        getTeacherId();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Refreshes whenever the fragment becomes visible; before the teacher id is known the call
        // returns early.
        if (!hidden) {
            getTeacherAttResult(mTeacherId);
        }
    }

    private void getTeacherId() {
        // Both callbacks hide the dialog, so it never stays up after the id lookup ends.
        showProgressDialog();
        GlobalUserInfo.instance.getTeacherId(new GlobalUserInfo.GetTeacherSidResult() {
            @Override
            public void successResult(int teacherSid) {
                hideProgressDialog();
                mTeacherId = String.valueOf(teacherSid);
                LogHelper.d("teacherId:" + mTeacherId);

                getTeacherAttResult(mTeacherId);
            }

            @Override
            public void failResult(String errorInfo) {
                hideProgressDialog();
                reportToast("查询老师信息失败:" + errorInfo);
            }
        });
    }

    private void initCalendarView() {
        ImageView bFrontBtn = (ImageView) getView().findViewById(R.id.calendar_front_btn);
        ImageView bNextBtn = (ImageView) getView().findViewById(R.id.calendar_next_btn);
        calendarTitleView = (TextView) getView().findViewById(R.id.calendar_title_tv);
        mCalendarView = (CalendarView) getView().findViewById(R.id.timetable_calendar_View);
        bFrontBtn.setOnClickListener(this);
        bNextBtn.setOnClickListener(this);
        mCalendarView.setOnViewChangeListener(this);
        mCalendarView.setSelectedColor(getContext().getResources().getColor(R.color.blue1), Color.WHITE, Color.GRAY);
        mCalendarLayout = (CalendarLayout) getView().findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        calendarTitleView.setText(mCalendarView.getCurYear() +
                getContext().getResources().getString(R.string.year) +
                mCalendarView.getCurMonth() +
                getContext().getResources().getString(R.string.month));

        // Scrolls the calendar to today so the view matches the initial mCurDate below.
        mCalendarView.scrollToCurrent();
        arrowImg = (ImageView) getView().findViewById(R.id.arrow_img);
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

        mCalendar = new Calendar();
        mCalendar.setYear(mCalendarView.getCurYear());
        mCalendar.setMonth(mCalendarView.getCurMonth());
        mCalendar.setDay(mCalendarView.getCurDay());
        // Pads month and day to two digits; for example month 3 and day 7 give "0307" after the
        // year.
        mCurDate = mCalendarView.getCurYear() + "" + (mCalendarView.getCurMonth() < 10 ? "0" + mCalendarView.getCurMonth() : mCalendarView.getCurMonth()) + "" +
                (mCalendarView.getCurDay() < 10 ? "0" + mCalendarView.getCurDay() : mCalendarView.getCurDay());
    }

    /**
     * Inflates without attaching to the parent, then appends the row explicitly, so rows appear in
     * the order this is called.
     */
    private RecordItemHolder createItemView() {
        //创建基本布局
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_attendance_record, mRecordLL, false);
        mRecordLL.addView(itemView);

        RecordItemHolder viewHolder = new RecordItemHolder();
        viewHolder.mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        viewHolder.mImageView.setImageResource(R.drawable.blue_circle);
        viewHolder.mTipTextView = (TextView) itemView.findViewById(R.id.tipTv);
        viewHolder.mTimeTextView = (TextView) itemView.findViewById(R.id.timeTv);
        viewHolder.mStatusTextView = (TextView) itemView.findViewById(R.id.statusTv);
        LogHelper.d("viewHolder.mImageView:" + viewHolder.mImageView + ",itemView:" + itemView);
        return viewHolder;
    }

    /**
     * 获取当前老师的考勤记录
     */
    private void getTeacherAttResult(String teacherId) {
        LogHelper.d("mTeacherId:" + mTeacherId);
        if (mTeacherId == null) {
            // Also closes a dialog that an earlier step may have left open.
            hideProgressDialog();
            return;
        }

        showProgressDialog();

        // Clears old rows before sending, so a failed request leaves an empty list rather than
        // another day's data.
        clearRecordView();

        // Captured by the callback and compared with the field in onSuccess, so a late reply for
        // an earlier date cannot overwrite a newer one.
        final int seq = ++mRequestSeq;
        TeacherAttendanceResultBean.getTeacherAttResult(teacherId, mCurDate,
                new Net.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Hidden before the staleness check, so a stale reply also dismisses the
                        // dialog that the newer request showed.
                        hideProgressDialog();
                        if (seq != mRequestSeq) {
                            return;
                        }
                        int leaveCount = 0;
                        if (jsonObject != null) {
                            JSONObject items = jsonObject.optJSONObject("datas");
                            if (items != null) {
                                //要负责请假情况
                                leaveCount = items.optInt("leave");
                            }
                        }
                        // This reads "datas" again. If jsonObject is null, the list is null,
                        // which initRecordList handles.
                        ArrayList<TeacherAttendanceResultBean> resultArray = jsonObject == null ? null : TeacherAttendanceResultBean.parseAttrResult(jsonObject.optJSONObject("datas"));
                        initRecordList(resultArray, leaveCount);
                    }

                    @Override
                    public void onError(String reason) {
                        hideProgressDialog();
                    }
                }
        );
    }

    /**
     * With leaveCount 1 every row shows the leave status in one color and leaves the time text as
     * inflated. Otherwise the row shows the bean's time and status text, with status 0 in one
     * color and any other status in another.
     */
    void setRecordItem(RecordItemHolder itemHolder, TeacherAttendanceResultBean itemData, int leaveCount) {
        if (leaveCount == 1) {
            itemHolder.mStatusTextView.setText("请假");
            itemHolder.mStatusTextView.setTextColor(Color.parseColor("#FF0000"));
        } else {
            itemHolder.mTimeTextView.setText(itemData.getShowTimeStr());
            itemHolder.mStatusTextView.setText(itemData.getStatusStr());
            if (itemData.status == 0) {
                itemHolder.mStatusTextView.setTextColor(Color.parseColor("#999999"));
            } else {
                itemHolder.mStatusTextView.setTextColor(Color.parseColor("#ff5c14"));
            }
        }
    }

    private void initRecordList(ArrayList<TeacherAttendanceResultBean> resultArray, int leaveCount) {
        // Treats a missing list the same as an empty one.
        if (resultArray == null) {
            resultArray = new ArrayList<TeacherAttendanceResultBean>();
        }
        //无数据时显示两条空记录
        if (resultArray.size() == 0) {
            // The same placeholder bean is added twice, giving one arrival and one departure row
            // with status 3 and an empty sign time.
            TeacherAttendanceResultBean bean = new TeacherAttendanceResultBean();
            bean.signTime = "";
            bean.status = 3;
            resultArray.add(bean);
            resultArray.add(bean);
        }
        for (int i = 0; i < resultArray.size(); i++) {
            TeacherAttendanceResultBean itemData = resultArray.get(i);
            RecordItemHolder itemView = createItemView();

            /*
            * 不是最后一项时添加分隔线
            * */
            if (i != resultArray.size() - 1) {
                addLineView();
            }
            setRecordItem(itemView, itemData, leaveCount);
            // Rows alternate by index: even is arrival and odd is departure. Three records give
            // arrival, departure, arrival.
            if (i % 2 == 0) {
                itemView.mTipTextView.setText("到校时间");
            } else {
                itemView.mTipTextView.setText("离校时间");
            }
        }
    }

    private void addLineView() {
        View lineview = new View(getContext());
        lineview.setBackgroundColor(getResources().getColor(com.evtator.smartband.R.color.title_blue));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(getOwnActivity(), 1),
                DensityUtil.dip2px(getOwnActivity(), 22));
        lp.setMargins(DensityUtil.dip2px(getOwnActivity(), 15), DensityUtil.dip2px(getOwnActivity(), -3),
                0, DensityUtil.dip2px(getOwnActivity(), -3));
        lineview.setLayoutParams(lp);
        mRecordLL.addView(lineview);
    }

    private void clearRecordView() {
        mRecordLL.removeAllViews();
    }

    private void initView() {
        initCalendarView();
    }

    @Override
    public void onViewChange(boolean isMonthView) {
        if (isMonthView) {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_up);
        } else {
            arrowImg.setImageResource(com.evtator.smartband.R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * 日期选择
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        this.mCalendar = calendar;
        calendarTitleView.setText(calendar.getYear() +
                getContext().getResources().getString(R.string.year) +
                calendar.getMonth() +
                getContext().getResources().getString(R.string.month));

        if (isClick) {
            mCurDate = mCalendar.getYear() + "" + (mCalendar.getMonth() < 10 ? "0" + mCalendar.getMonth() : mCalendar.getMonth()) + "" +
                    (mCalendar.getDay() < 10 ? "0" + mCalendar.getDay() : mCalendar.getDay());

            /*
            * 获取当前日期对应的考勤数据
            * */
            getTeacherAttResult(mTeacherId);
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Updates only the title; the date and the records stay tied to the last clicked day.
        calendarTitleView.setText(year +
                getContext().getResources().getString(R.string.year) +
                month +
                getContext().getResources().getString(R.string.month));
    }

    @Override
    public void onClick(View v) {
        // Both arrows page the calendar through the library; the resulting selection reaches
        // onCalendarSelect.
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
