/*
 * Covers the teacher-facing attendance screens: the own-attendance tab and its calendar, the week
 * and month statistics screen in both its own and whole-school modes, BLE check-in at a terminal,
 * and the record panel's rings. Before each test, static fields of InfoReleaseApplication are set
 * to a signed-in teacher whose sid, 7, is what requests carry as studId. Each test sets replies on
 * the SchoolServer rule before opening a screen. It then awaits the request the screen makes, and
 * idles until the reply has been drawn. Steps that change the day or the range put a new reply
 * first, then wait for the request count to grow.
 */
package com.evtator.smartcampus.newAttendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.stub.SchoolServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The teacher's own attendance with its calendar, its week and month statistics, and the record
 * panel that the class and all-teacher attendance show their rings in.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * A new rule per test, so replies and recorded requests do not carry over between tests.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    @Before
    public void signedInTeacher() throws Exception {
        // Static state read by the screens under test; it must be set before any activity is
        // built.
        InfoReleaseApplication.mFamilyVersion = false;
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":11,\"userName\":\"t1\",\"realName\":\"王老师\"}"));
        // studId in the requests below is this sid, not the userId of the JSON.
        InfoReleaseApplication.authenobjData.sid = 7;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The attendance screen on its own tab, TeacherFragment. */
    private FragmentActivity ownAttendance() {
        // The tab group is switched to the own-attendance tab, and the looper is idled, so the
        // fragment and its first request exist before the caller awaits it.
        FragmentActivity host = Robolectric.buildActivity(TeacherAttendanceActivity.class).setup().get();
        ((RadioGroup) host.findViewById(R.id.attendance_tab_rg)).check(R.id.attendance_mine_rb);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void teacherSeesTheDaysArrivalAndLeavingAndAnotherDayPickedOnTheCalendar() {
        server.put("/teacher/self/att/result.htm", "{\"code\":0,\"datas\":{\"leave\":0,\"attResults\":["
                + "{\"attPeriod\":\"08:00\",\"status\":0,\"signTime\":\"07:50\"},{\"attPeriod\":\"17:00\",\"status\":2,\"signTime\":\"16:30\"}]}}");
        FragmentActivity host = ownAttendance();
        SchoolServer.Request request = server.await("/teacher/self/att/result.htm");
        // The teacher's sid goes out as studId.
        assertEquals("7", request.param("studId"));
        // With no day picked, the request is for today in getCurrentDate3's format.
        assertEquals(TimeUtils.getCurrentDate3(), request.param("attDate"));
        LinearLayout records = host.findViewById(R.id.recordll);
        // Two results fill three children of the row container; the checks below read the first
        // and the third.
        SchoolServer.idleUntil(() -> records.getChildCount() == 3);
        // The first result's signTime and status 0 show in the first row; the third row takes
        // status 2.
        assertEquals("到校时间", text(records.getChildAt(0), R.id.tipTv));
        assertEquals("07:50", text(records.getChildAt(0), R.id.timeTv));
        assertEquals("正常", text(records.getChildAt(0), R.id.statusTv));
        assertEquals("离校时间", text(records.getChildAt(2), R.id.tipTv));
        assertEquals("早退", text(records.getChildAt(2), R.id.statusTv));

        // a day on leave: every row says so
        server.put("/teacher/self/att/result.htm", "{\"code\":0,\"datas\":{\"leave\":1,\"attResults\":[]}}");
        ViewGroup calendar = host.findViewById(R.id.timetable_calendar_View);
        // Child 1 of the calendar view is its month grid. The touch goes to point (1,1), its
        // top-left cell.
        View month = calendar.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP with no ACTION_DOWN is what the grid reacts to here.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Computes the top-left cell's day: the 1st of the month, moved back to the week's first
        // day. With Calendar.SUNDAY being 1, a month starting on a Wednesday (4) moves back 3 days
        // to the Sunday before.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.DAY_OF_MONTH, 1 - first.get(Calendar.DAY_OF_WEEK));
        // The day is formatted as yyyyMMdd, the format attDate uses.
        String day = new SimpleDateFormat("yyyyMMdd").format(first.getTime());
        // The second request, made for the tapped day, is waited for before its date is checked.
        SchoolServer.idleUntil(() -> server.requests("/teacher/self/att/result.htm").size() == 2);
        assertEquals(day, server.await("/teacher/self/att/result.htm").param("attDate"));
        // Rows are redrawn after the reply, so the test waits for the leave label to reach the
        // first row.
        SchoolServer.idleUntil(() -> records.getChildCount() == 3 && text(records.getChildAt(0), R.id.statusTv).equals("请假"));
        assertEquals("请假", text(records.getChildAt(2), R.id.statusTv));
    }

    @Test
    public void ownStatisticsAskForTheWeekThenTheMonth() {
        // An empty datas object stands for a day with no records.
        server.put("/teacher/self/att/result.htm", "{\"code\":0,\"datas\":{}}");
        FragmentActivity host = ownAttendance();
        server.await("/teacher/self/att/result.htm");
        // no record that day: two empty rows
        LinearLayout records = host.findViewById(R.id.recordll);
        SchoolServer.idleUntil(() -> records.getChildCount() == 3);
        // With no record, the row shows the "无记录" label.
        assertEquals("无记录", text(records.getChildAt(0), R.id.statusTv));

        server.put("/teacher/self/att/sum.htm", "{\"code\":0,\"datas\":[{\"status\":1,\"count\":2,\"time\":["
                + "{\"name\":\"2026-12-14\",\"time\":\"08:10\"},{\"name\":\"2026-12-15\",\"time\":\"08:20\"}]}]}");
        host.findViewById(R.id.statistics).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        // query_type 0 opens the statistics screen for the teacher's own attendance.
        assertEquals(0, next.getIntExtra("query_type", -1));
        TeacherAttendanceQueryActivity screen = Robolectric.buildActivity(TeacherAttendanceQueryActivity.class, next).setup().get();
        // The week is asked for first, with no button pressed.
        SchoolServer.Request week = server.await("/teacher/self/att/sum.htm");
        assertEquals("7", week.param("studId"));
        // getDayWeek's values are taken as the current week's dates. Both ends of the requested
        // range must be among them; the test does not fix which weekday starts the week.
        List<String> range = new ArrayList<>(TimeUtils.getDayWeek(TimeUtils.getCurrentDate2()).values());
        assertTrue(range.contains(week.param("startDate")) && range.contains(week.param("endDate")));
        ExpandableListView list = screen.findViewById(R.id.att_sum_lv);
        SchoolServer.idleUntil(() -> list.getExpandableListAdapter() != null);
        // A group row reads the status label, two spaces, then the count. Status 1 is shown as
        // "迟到".
        assertEquals("迟到  2", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText().toString());
        // Child 1 is the second time entry: its name and its time, joined by two spaces.
        assertEquals("2026-12-15  08:20", ((TextView) list.getExpandableListAdapter().getChildView(0, 1, true, null, list)).getText().toString());

        screen.findViewById(R.id.month_btn).performClick();
        // Pressing the month button sends a second sum request.
        SchoolServer.idleUntil(() -> server.requests("/teacher/self/att/sum.htm").size() == 2);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month getBeginDayOfMonth
        // expects.
        assertEquals(TimeUtils.getBeginDayOfMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1),
                server.await("/teacher/self/att/sum.htm").param("startDate"));
    }

    @Test
    public void wholeSchoolStatisticsListTheTeachersOfEachStatus() {
        GlobalUtil.instance().setSchoolId("3");
        server.put("/all/teachers/att/sum.htm", "{\"code\":0,\"datas\":[{\"status\":3,\"count\":1,\"teachers\":["
                + "{\"name\":\"李老师\",\"time\":\"2026-12-14\"}]}]}");
        // the way the all-teacher attendance's title button opens it
        Intent intent = new Intent().putExtra("query_type", 1);
        // query_type 1 switches the same screen to the whole-school path, which sends schoolId
        // instead of studId.
        TeacherAttendanceQueryActivity screen = Robolectric.buildActivity(TeacherAttendanceQueryActivity.class, intent).setup().get();
        SchoolServer.Request week = server.await("/all/teachers/att/sum.htm");
        assertEquals("3", week.param("schoolId"));
        ExpandableListView list = screen.findViewById(R.id.att_sum_lv);
        SchoolServer.idleUntil(() -> list.getExpandableListAdapter() != null);
        // Status 3 is labelled "无记录"; its child rows show each teacher's name and time.
        assertEquals("无记录  1", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText().toString());
        assertEquals("李老师  2026-12-14", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)).getText().toString());
        // In whole-school mode, the own-statistics path is never requested.
        assertTrue(server.requests("/teacher/self/att/sum.htm").isEmpty());
    }

    /** A check-in terminal's advertisement seen at this strength. */
    private static void terminalSeen(int rssi) {
        // Builds one scan result for a fixed device with the fixed advertisement bytes and the
        // given RSSI. It is delivered to every callback the scanner holds, so nothing is delivered
        // unless a scan has been started.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        byte[] record = {0x0e, (byte) 0xff, 0x01, (byte) 0x80, 0x0c, 0x01, 0x02, 0x03};
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void phoneHeldAtATerminalChecksInWithItsNumber() {
        // The adapter is marked enabled so that startBleScan and advertising can go ahead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttendanceBleCheckIn checkIn = new AttendanceBleCheckIn(host, "13900001234");
        // A one-element array, because the listener lambda may only capture an effectively final
        // local.
        int[] checkedIn = {0};
        checkIn.setOnScanToListener(() -> checkedIn[0]++);
        checkIn.startBleScan();
        // the phone's number goes out at once, behind the check-in header
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        // Starting the scan also starts one advertisement.
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());

        terminalSeen(-70);
        terminalSeen(-50);
        // Neither of the first two sightings, at -70 and -50, triggers a check-in.
        assertEquals(0, checkedIn[0]);
        terminalSeen(-40);
        // The third sighting, the strongest at -40, checks in exactly once.
        assertEquals(1, checkedIn[0]);
        checkIn.stopBle();
        // After stopBle the scanner holds no callbacks, so later sightings would reach nothing.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    private static ArrayList<String> names(String... names) {
        // The lists are mutable because initData edits them in place, as the assertion after it
        // shows.
        return new ArrayList<>(Arrays.asList(names));
    }

    @Test
    public void recordPanelLeavesStudentsOnLeaveOutOfTheOtherRingsAndSendsTheSelection() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The listener records the ring index and the selected names, for example "0:[丙]".
        AttendanceRecordPanel panel = new AttendanceRecordPanel(host);
        List<String> sent = new ArrayList<>();
        panel.setOnViewClickListener((index, studentNames, types) -> {
            sent.add(index + ":" + studentNames);
        });
        // Six rings. Ring 4 holds the student on leave, 乙, who is also listed in ring 0.
        ArrayList<ArrayList<String>> data = new ArrayList<>(Arrays.asList(names("甲", "乙", "丙"), names("丁"), names(), names(),
                names("乙"), names()));
        // initData removes the ring-4 names from the other rings in place, so ring 0 goes from
        // three names to two.
        panel.initData(data);
        // 乙 is on leave, so the normal ring shows two of four
        assertEquals(names("甲", "丙"), data.get(0));

        panel.clickView(0);
        GridView grid = panel.findViewById(R.id.student_gv);
        // Opening ring 0 shows its two remaining names in the grid.
        assertEquals(2, grid.getAdapter().getCount());
        panel.findViewById(R.id.manual_attendance_rl).performClick();
        // The manual button without a selection only shows a toast; the listener is not called.
        assertEquals("请先选中学生", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        // Grid position 1 is 丙, the second name left in ring 0.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        panel.findViewById(R.id.manual_attendance_rl).performClick();
        assertEquals(Arrays.asList("0:[丙]"), sent);
        // After check_box, both names in the ring are sent together.
        panel.findViewById(R.id.check_box).performClick();
        panel.findViewById(R.id.manual_attendance_rl).performClick();
        assertEquals("0:[甲, 丙]", sent.get(1));

        // tapping the open ring closes it
        panel.clickView(0);
        // The grid empties when the ring that is already open is tapped again.
        assertEquals(0, grid.getAdapter().getCount());
    }
}
