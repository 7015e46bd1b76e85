/*
 * Shows a teacher's class inspection records for the day picked on a calendar, and opens the
 * evaluation screen for a tapped record. initView builds a vertical list inside the calendar's
 * content area and hooks calendar selection. initDatas selects today and loads it. Every load goes
 * through refreshView, which clears the list, fetches records for the date and session id, and
 * installs them unless another day was picked meanwhile. mCurrentCourseBeans is both the adapter's
 * data and the source for click lookups, so each replacement is also handed to the adapter.
 */
package com.evtator.smartcampus.classInspection.fragment.teather;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.classInspection.InspectClassEvaluateActivity;
import com.evtator.smartcampus.classInspection.adapter.TeacherInspectionRecordAdapter;
import com.evtator.smartcampus.classInspection.data.TeacherInspectionRecord;
import com.evtator.smartcampus.classInspection.fragment.LessonSelectFragment;
import com.evtator.smartcampus.classInspection.listener.AdapterItemClickedListener;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.classInspection.utils.CalendarTools;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.webViewWrapper.CommonWebViewActivity;
import com.evtator.widgets.Toast;

import java.util.ArrayList;

public class TeacherLessonSelectorFragment extends LessonSelectFragment {
    RecyclerView recyclerView;
    TeacherInspectionRecordAdapter mAdapter;
    /**
     * Backs both the adapter and the click handler; refreshView swaps in a new list and passes it
     * to the adapter in the same step, so a tapped position indexes the same rows that are shown.
     */
    ArrayList<TeacherInspectionRecord> mCurrentCourseBeans = new ArrayList<TeacherInspectionRecord>();

    @Override
    public void initView(View view) {
        super.initView(view);

        EvtatorTitleBar titleBar = (EvtatorTitleBar) view.findViewById(R.id.titlebar);
        // The search icon leaves the native list and opens the inspection web page built in
        // startTourClassH5.
        titleBar.setRightImageView(com.evtator.edurelease.R.drawable.ic_msg_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTourClassH5();
            }
        });

        // The list is created in code and then placed in the calendar's content area, so no layout
        // file holds it.
        recyclerView = new RecyclerView(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mAdapter = new TeacherInspectionRecordAdapter(getActivity(), mCurrentCourseBeans);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickedListener(new AdapterItemClickedListener() {
            @Override
            public void onItemClicked(int pos) {
                // pos indexes mCurrentCourseBeans, which matches the adapter's rows only while
                // every change to the list also goes through setDatas.
                TeacherInspectionRecord item = mCurrentCourseBeans.get(pos);

                Intent intent = new Intent(TeacherLessonSelectorFragment.this.getActivity(), InspectClassEvaluateActivity.class);
                intent.putExtra(InspectClassEvaluateActivity.UESR_TYPE, 2);
                intent.putExtra(InspectClassEvaluateActivity.INSPECT_RECORD_ID, item.getRid());
                // The date sent is the selected calendar day, not one stored in the record; %02d
                // zero-pads month and day, so month 3 becomes 03, while %4d pads the year with
                // spaces only.
                intent.putExtra(InspectClassEvaluateActivity.LESSON_DATE,  String.format("%4d-%02d-%02d",
                        mCalendar.getYear(), mCalendar.getMonth(), mCalendar.getDay()));
                // A week value of 0 is sent as 7; any other value passes unchanged.
                intent.putExtra(InspectClassEvaluateActivity.WEEK, mCalendar.getWeek() == 0 ? 7 : mCalendar.getWeek());
                intent.putExtra(InspectClassEvaluateActivity.CLASS_NAME, item.getClassname());
                intent.putExtra(InspectClassEvaluateActivity.CLASS_ID, item.getClassId());
                intent.putExtra(InspectClassEvaluateActivity.LESSON, item.getLesson());
                intent.putExtra(InspectClassEvaluateActivity.SUBJECT_NAME, item.getSubjectname());
                intent.putExtra(InspectClassEvaluateActivity.LESSON_DESC, item.getLessonname());

                TeacherLessonSelectorFragment.this.getActivity().startActivity(intent);
            }
        });

        mCalendarView.addContentView(recyclerView);
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // mCalendar is updated before the range check, so replies still pending for the
                // previous day are dropped by refreshView even when this day is rejected.
                mCalendar = calendar;
                // Days after today get an empty list and a notice that the date is beyond the
                // limit, and no request is made.
                if (mCalendar.compareTo(CalendarTools.getCurrentDay()) > 0) {
                    mCurrentCourseBeans.clear();
                    mAdapter.setDatas(mCurrentCourseBeans);
                    Toast.makeText(TeacherLessonSelectorFragment.this.getActivity(), "日期超出限制", 3000).show();
                    return;
                }
                refreshView(calendar);
            }
        });
    }

    @Override
    public void refreshDatas() {
        super.refreshDatas();
        // Reloads whatever day is currently held in mCalendar.
        refreshView(mCalendar);
    }

    private void refreshView(final Calendar calendar) {
        // Old rows are cleared at once, so the previous day's records never show under the new
        // date while the request runs.
        mCurrentCourseBeans.clear();
        mAdapter.setDatas(mCurrentCourseBeans);
        showProgressDialog();
        TeacherInspectionRecord.getTeacherRecords(String.format("%4d-%02d-%02d", calendar.getYear(), calendar.getMonth(), calendar.getDay()),
                InfoReleaseApplication.authenobjData.sid, new OnDataObtainedListener<TeacherInspectionRecord>() {
                    @Override
                    public void onDataObtained(TeacherInspectionRecord item, String errMsg) {

                    }

                    @Override
                    public void onDatasObtained(ArrayList<TeacherInspectionRecord> items, String errMsg) {
                        // The dialog is closed before the staleness check, so any reply, kept or
                        // dropped, closes it.
                        hideProgressDialog();
                        // A reply for a day that is no longer selected is dropped.
                        if (mCalendar == null || calendar.compareTo(mCalendar) != 0) {
                            return;
                        }
                        // With no error and null items nothing changes and the list stays empty
                        // from the clear above; with an error the rows stay empty and only the
                        // message is shown.
                        if (errMsg == null && items != null) {
                            mCurrentCourseBeans = items;
                            mAdapter.setDatas(mCurrentCourseBeans);
                        } else if(errMsg != null){
                            Toast.makeText(TeacherLessonSelectorFragment.this.getActivity(),errMsg, 3000).show();
                        }
                    }
                });
    }

    @Override
    public void initDatas() {
        // Today is selected first so mCalendar and the adapter's calendar are set before the first
        // load runs.
        mCalendarView.scrollToCurrent();
        mCalendar = mCalendarView.getCalendar();
        mAdapter.setCurrentCalendar(mCalendar);
        refreshView(mCalendarView.getCalendar());
    }

    private void startTourClassH5() {
        UserInfoData userInfoData = new UserInfoData(getContext());
        // The URL carries the stored teacher name and password, the session id, school id, token
        // and a fixed 1.
        String url = SmartCampusUrlUtils.getInspectorLessonH5Url(userInfoData.getTeacherName(), userInfoData.getTeacherPwd(),
                InfoReleaseApplication.authenobjData.sid, GlobalData.instance().getSchoolId(),
                InfoReleaseApplication.authenobjData.token,
                1);
        LogHelper.e("startTourClassH5");
        Intent i = new Intent(getContext(), CommonWebViewActivity.class);
        // The web view activity reads these extras by the literal keys given here.
        i.putExtra("CommonWebViewActivity.URL", url);
        i.putExtra("CommonWebViewActivity.UseCache", true);
        i.putExtra("CommonWebViewActivity.TYPE", "tourclass");
        startActivity(i);
    }
}
