/*
 * Covers the class and all-teacher tabs of the attendance screen, manual check-in from a ring, and
 * a student's own day of attendance. Before each test, a teacher with two classes, ids 101 and
 * 102, is signed in, and school id 3 is set. The attendance and studentRecord helpers start
 * screens with the extras a message puts, a day string and a group id or a student. Tests set
 * SchoolServer replies, await the request to check its parameters, and idle until the record panel
 * shows its loaded title. manualCheckIn opens a ring, picks its first name and returns the dialog
 * that appears, whose confirm sends a report followed by a reload.
 */
package com.evtator.smartcampus.newAttendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.stub.SchoolServer;
import com.haibin.calendarview.Calendar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A class's student attendance and all the teachers' attendance of a day, with the manual check-in
 * the teacher makes from a ring; a student's own day of attendance as a message opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassAttendanceTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Static state read by every screen under test, so it is set before any activity is built.
     */
    @Before
    public void signedInTeacher() throws Exception {
        InfoReleaseApplication.mFamilyVersion = false;
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":11,\"userName\":\"t1\",\"realName\":\"王老师\"}"));
        List<GroupInfo> groups = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            GroupInfo group = new GroupInfo();
            // Ids 101 and 102; the class tests use 102, the second group.
            group.setId(100 + i);
            group.setName("一(" + i + ")班");
            groups.add(group);
        }
        GlobalData.instance().setGroupInfos(groups);
        // The school id goes out as schoolId in the all-teacher requests.
        GlobalUtil.instance().setSchoolId("3");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The attendance screen with the extras an attendance message puts, on the tab asked for. */
    private static TeacherAttendanceActivity attendance(String date, int groupId, int tab) {
        // The extras match those an attendance message puts. A date of null and a group of -1
        // leave the screen on its defaults.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherAttendanceActivity.class)
                .putExtra(MessageUtil.DATE_STR, date).putExtra(MessageUtil.GROUP_ID, groupId);
        TeacherAttendanceActivity screen = Robolectric.buildActivity(TeacherAttendanceActivity.class, intent).setup().get();
        ((RadioGroup) screen.findViewById(R.id.attendance_tab_rg)).check(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Opens a ring of the panel, picks its first name and asks for the manual check-in dialog. */
    private static Dialog manualCheckIn(AttendanceRecordPanel panel, int ring) {
        // Always picks grid position 0, so the ring must not be empty.
        panel.clickView(ring);
        GridView grid = panel.findViewById(R.id.student_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        panel.findViewById(R.id.manual_attendance_rl).performClick();
        // The dialog opened by the manual button is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void classAttendanceOfTheMessagesDayAndAManualCheckIn() {
        server.put("/school/class/student/query.htm", "{\"code\":0,\"datas\":{\"studentInfo\":["
                + "{\"sid\":1,\"empName\":\"甲\"},{\"sid\":2,\"empName\":\"乙\"},{\"sid\":3,\"empName\":\"丙\"}]}}");
        server.put("/teacher/att/result.htm", "{\"code\":0,\"datas\":{\"leaveSids\":\"3\",\"attResults\":["
                + "{\"status\":0,\"sids\":\"1\"},{\"status\":1,\"sids\":\"2\"},{\"status\":2,\"sids\":\"\"}]}}");
        // The message's day is given without zero padding; the date parameter comes back as
        // yyyyMMdd.
        TeacherAttendanceActivity host = attendance("2026-3-5", 102, R.id.attendance_student_rb);
        // The group id from the message is used both for the student list and, as classId, for the
        // results.
        assertEquals("102", server.await("/school/class/student/query.htm").param("groupId"));
        SchoolServer.Request request = server.await("/teacher/att/result.htm");
        assertEquals("102", request.param("classId"));
        assertEquals("20260305", request.param("date"));

        AttendanceRecordPanel am = host.findViewById(R.id.amAttendanceRecordPanel);
        // The panel's header text changes to this title once the results have been drawn.
        SchoolServer.idleUntil(() -> text(am, com.example.tpns.R.id.text).equals("考勤记录"));
        // Only the morning panel is used here.
        assertEquals(View.GONE, host.findViewById(R.id.pmAttendanceRecordPanel).getVisibility());
        // 丙 is on leave; no one is left without a record
        am.clickView(4);
        GridView grid = am.findViewById(R.id.student_gv);
        assertEquals(1, grid.getAdapter().getCount());
        // Ring 3 is empty: the other two students each have a result.
        am.clickView(3);
        assertEquals(0, grid.getAdapter().getCount());

        // the late student is put right by hand
        server.put("/school/att/report.htm", "{\"code\":0}");
        // Ring 1 holds the status-1 student, sid 2, whom the report names.
        Dialog dialog = manualCheckIn(am, 1);
        // For a student, the dialog's second row of choices stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_rl_2).getVisibility());
        // Choice 4 is sent as attStatus -1.
        dialog.findViewById(R.id.dialog_CheckBox_4).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();
        SchoolServer.Request report = server.await("/school/att/report.htm");
        assertEquals("2", report.param("sid"));
        assertEquals("-1", report.param("attStatus"));
        // AmPm 1 comes from using the morning panel.
        assertEquals("1", report.param("AmPm"));
        assertEquals("20260305", report.param("curDate"));
        // After the report, the class results are asked for again.
        SchoolServer.idleUntil(() -> server.requests("/teacher/att/result.htm").size() == 2);
    }

    @Test
    public void classAttendanceWithNoClassesSaysSoAndAsksNothing() {
        // Empties the class list that the before-hook filled.
        GlobalData.instance().setGroupInfos(new ArrayList<>());
        TeacherAttendanceActivity host = attendance(null, -1, R.id.attendance_student_rb);
        // With no classes, a toast is shown and the student list is never asked for.
        assertEquals("班级列表为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/school/class/student/query.htm").isEmpty());
        // nor does a day tapped on the calendar
        ((TeacherStudentAttendanceFragment) host.getSupportFragmentManager().findFragmentById(R.id.attendance_content))
                .onCalendarSelect(day(2026, 3, 6), true);
        assertTrue(server.requests("/teacher/att/result.htm").isEmpty());
    }

    @Test
    public void allTeachersAttendanceAndALateTeachersCheckInWithItsPeriod() {
        server.put("/all/teachers/att/day/sum.htm", "{\"code\":0,\"datas\":{\"attResults\":["
                + "{\"status\":0,\"teachers\":[{\"id\":21,\"name\":\"张老师\",\"periods\":[\"1,07:50\"]}]},"
                + "{\"status\":1,\"teachers\":[]},{\"status\":2,\"teachers\":[]},"
                + "{\"status\":3,\"teachers\":[{\"id\":22,\"name\":\"李老师\",\"periods\":[\"2,17:00\"]}]}]}}");
        TeacherAttendanceActivity host = attendance(null, -1, R.id.attendance_teacher_rb);
        SchoolServer.Request request = server.await("/all/teachers/att/day/sum.htm");
        assertEquals("3", request.param("schoolId"));
        // With no day given, the request is for today in getCurrentDate3's format.
        assertEquals(TimeUtils.getCurrentDate3(), request.param("date"));
        AttendanceRecordPanel am = host.findViewById(R.id.amAttendanceRecordPanel);
        SchoolServer.idleUntil(() -> text(am, com.example.tpns.R.id.text).equals("考勤记录"));

        server.put("/school/teacher/att/report.htm", "{\"code\":0}");
        // Ring 3 holds the status-3 teacher, id 22.
        Dialog dialog = manualCheckIn(am, 3);
        // all four choices, the first one ticked: 迟到 instead
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_rl_2).getVisibility());
        // Choice 2 is sent as status 1.
        dialog.findViewById(R.id.dialog_CheckBox_2).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();
        SchoolServer.Request report = server.await("/school/teacher/att/report.htm");
        assertEquals("22", report.param("sid"));
        assertEquals("1", report.param("status"));
        // The period number from the teacher's periods entry is sent as periodNo.
        assertEquals("2", report.param("periodNo"));
        assertEquals(TimeUtils.getCurrentDate3(), report.param("curDate"));

        // the title's statistics button: the whole school's
        host.findViewById(R.id.class_title).findViewById(R.id.statistics).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("query_type", -1));
    }

    @Test
    public void aTeacherOfARingIsFoundByItsStatusAndADayWithoutResultsEmptiesThePanels() {
        // only the late result, not at the ring's position in the list
        server.put("/all/teachers/att/day/sum.htm", "{\"code\":0,\"datas\":{\"attResults\":["
                + "{\"status\":3,\"teachers\":[{\"id\":22,\"name\":\"李老师\",\"periods\":[\"2,17:00\"]}]}]}}");
        TeacherAttendanceActivity host = attendance(null, -1, R.id.attendance_teacher_rb);
        AttendanceRecordPanel am = host.findViewById(R.id.amAttendanceRecordPanel);
        SchoolServer.idleUntil(() -> text(am, com.example.tpns.R.id.text).equals("考勤记录"));

        server.put("/school/teacher/att/report.htm", "{\"code\":0}");
        // The reload after the report gets a reply with no datas.
        server.put("/all/teachers/att/day/sum.htm", "{\"code\":0}");
        Dialog dialog = manualCheckIn(am, 3);
        dialog.findViewById(R.id.dialog_CheckBox_2).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();
        // The report still names the teacher from ring 3.
        assertEquals("22", server.await("/school/teacher/att/report.htm").param("sid"));
        // the reload answers without any results
        SchoolServer.idleUntil(() -> am.getVisibility() == View.GONE);
    }

    private StudentAttendanceRecordActivity studentRecord(StudentBean student) {
        // the way a message opens it: the selected student and the message's day
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentAttendanceRecordActivity.class)
                .putExtra(MyBundleName.STUDENT_BEAN, student).putExtra(MessageUtil.DATE_STR, "2026-3-5");
        return Robolectric.buildActivity(StudentAttendanceRecordActivity.class, intent).setup().get();
    }

    @Test
    public void parentSeesTheChildsArrivalsLeavingsAndMissedLessons() {
        StudentBean child = new StudentBean();
        // sid 501 goes out as sid.
        child.sid = 501;
        server.put("/student/attendance/record.htm", "{\"code\":0,\"datas\":{\"leave\":0,\"attResults\":["
                + "{\"status\":0,\"signTime\":\"07:40\"},{\"status\":2,\"signTime\":\"11:30\"},"
                + "{\"status\":1,\"signTime\":\"14:10\"},{\"status\":3}]}}");
        // Each absence row reads lessonName, course and a fixed suffix, separated by spaces.
        server.put("/student/attendance.htm", "{\"code\":0,\"datas\":{\"absence\":[{\"lessonName\":\"第三节\",\"course\":\"数学\"}]}}");
        StudentAttendanceRecordActivity screen = studentRecord(child);
        SchoolServer.Request day = server.await("/student/attendance/record.htm");
        assertEquals("501", day.param("sid"));
        // the message's day, not today
        assertEquals("20260305", day.param("date"));
        SchoolServer.Request lessons = server.await("/student/attendance.htm");
        // The lessons query covers the whole of the message's day, with the date zero-padded, from
        // 00:00:00 to 23:59:59.
        assertEquals("2026-03-05 00:00:00", lessons.param("startTime"));
        assertEquals("2026-03-05 23:59:59", lessons.param("endTime"));

        ListView list = screen.findViewById(R.id.classroom_record_lv);
        SchoolServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals("第三节 数学 缺席", list.getAdapter().getItem(0));
        View root = screen.findViewById(R.id.attendance_rl);
        assertEquals("07:40", text(root, R.id.am_arrive_time_tv));
        assertEquals("正常", text(root, R.id.am_arrive_attendance_state_tv));
        assertEquals("早退", text(root, R.id.am_leave_attendance_state_tv));
        assertEquals("迟到", text(root, R.id.pm_arrive_attendance_state_tv));
        assertEquals("无记录", text(root, R.id.pm_leave_attendance_state_tv));

        // a day of arrival and leaving only, then a whole day again: its afternoon is shown
        server.put("/student/attendance/record.htm", "{\"code\":0,\"datas\":{\"leave\":0,\"attResults\":["
                + "{\"status\":0,\"signTime\":\"07:40\"},{\"status\":0,\"signTime\":\"17:00\"}]}}");
        screen.onCalendarSelect(day(2026, 3, 6), true);
        // The lessons request is made after the record request, so its count shows that the day's
        // reload has finished.
        SchoolServer.idleUntil(() -> server.requests("/student/attendance.htm").size() == 2);
        // With two results, the afternoon rows are hidden.
        assertEquals(View.GONE, root.findViewById(R.id.pm_arrive_rl).getVisibility());
        server.put("/student/attendance/record.htm", "{\"code\":0,\"datas\":{\"leave\":0,\"attResults\":["
                + "{\"status\":0,\"signTime\":\"07:40\"},{\"status\":2,\"signTime\":\"11:30\"},"
                + "{\"status\":1,\"signTime\":\"14:10\"},{\"status\":3}]}}");
        // With four results again, the afternoon rows come back.
        screen.onCalendarSelect(day(2026, 3, 9), true);
        SchoolServer.idleUntil(() -> server.requests("/student/attendance.htm").size() == 3);
        assertEquals(View.VISIBLE, root.findViewById(R.id.pm_arrive_rl).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.pm_leave_rl).getVisibility());
        assertEquals("迟到", text(root, R.id.pm_arrive_attendance_state_tv));
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        // Sets only year, month and day on the calendar-view day; other fields stay at their
        // defaults.
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        day.setDay(dayOfMonth);
        return day;
    }

    @Test
    public void studentRecordShowsTheRefusalAndStillAsksForTheLessons() {
        StudentBean child = new StudentBean();
        child.sid = 501;
        // A non-zero code with a msg: the msg is shown as a toast and the record area stays
        // hidden.
        server.put("/student/attendance/record.htm", "{\"code\":1,\"msg\":\"未开通考勤\"}");
        server.put("/student/attendance.htm", "{\"code\":0,\"datas\":{}}");
        StudentAttendanceRecordActivity screen = studentRecord(child);
        // The lessons are still asked for after the refusal.
        server.await("/student/attendance.htm");
        SchoolServer.idleUntil(() -> "未开通考勤".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.attendance_rl).getVisibility());

        // no child bound: nothing is asked
        studentRecord(null);
        assertEquals("没有绑定学生信息", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests("/student/attendance/record.htm").size());
    }
}
