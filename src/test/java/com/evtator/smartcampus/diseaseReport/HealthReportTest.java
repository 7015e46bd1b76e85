/*
 * Drives the health report screens under Robolectric against the SchoolServer rule. Each test
 * registers a JSON reply for an endpoint path with put, then builds an activity and acts on its
 * views. It then checks the parameters of the request the screen sent and the text the screen
 * shows once the reply is handled. The disease search tests cover the class chosen by an extra,
 * the scale switch, the chart point filter and a refused reply. The own-report tests cover
 * validation, symptom chips, the picture upload and the parent path, and the statistics tests
 * cover counts, row order, the reminder and the calendar. Every screen reads the signed-in user
 * and the taught classes from the GlobalData and GlobalMessageData singletons, which the @Before
 * method resets.
 */
package com.evtator.smartcampus.diseaseReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.diseaseReport.mode.StudentDiseaseDetailBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.stub.SchoolServer;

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
 * Health reports: the class disease search, the teacher's (or parent's) own report and the day's
 * statistics with the reminder to those who have not reported.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthReportTest {
    /**
     * Every test registers its replies through this rule, then reads back what the screens sent
     * through await, requests and idleUntil.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Runs before each test so the singletons hold the same teacher, school and classes whatever
     * an earlier test left there; the parent test switches the user type, and this reset switches
     * it back.
     */
    @Before
    public void signedInTeacher() throws Exception {
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":11,\"userName\":\"t1\",\"realName\":\"王老师\"}"));
        // This sid, not the userId in the JSON, is the one the own-report request carries ("7" in
        // the teacher test).
        InfoReleaseApplication.authenobjData.sid = 7;
        // False is the teacher side: the own report then sends userType 2, while the parent test
        // sets true and the request carries userType 1.
        GlobalMessageData.instance().setUserType(false);
        GlobalData.instance().setSchoolId("3");
        // Cleared so that the own-report screen fills the ranges from /normal/range.htm; the
        // teacher test reads the first bound, 36.0, back from here.
        GlobalData.instance().setNormalRanges(null);
        List<GroupInfo> groups = new ArrayList<>();
        // Two classes with ids 101 and 102: a class_index extra of 1 selects the second (102), and
        // with no extra the search asks for the first (101).
        for (int i = 1; i <= 2; i++) {
            GroupInfo group = new GroupInfo();
            group.setId(100 + i);
            group.setName("一(" + i + ")班");
            groups.add(group);
        }
        GlobalData.instance().setTeachGroupInfos(groups);
    }

    /**
     * The cast throws a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Down and up at the same instant, at horizontal position x and the vertical middle, so views
     * that react to raw touches (the segment control, the line chart) see a short tap rather than
     * a click.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /**
     * Values are pasted into the JSON without escaping, so a name or symptom must not contain a
     * quote; currentState is the same for every record.
     */
    private static String record(int sid, String name, String symptom, String date) {
        return "{\"sid\":" + sid + ",\"name\":\"" + name + "\",\"symptom\":\"" + symptom + "\",\"checkDate\":\"" + date
                + "\",\"currentState\":\"在家休息\"}";
    }

    /** The n-th search the screen sent. */
    private SchoolServer.Request search(int n) {
        // Searches are numbered from 1: search(2) is the first search sent after the one made on
        // opening, and the wait returns as soon as that many have been recorded.
        SchoolServer.idleUntil(() -> server.requests("/student/disease/searcht.htm").size() >= n);
        return server.requests("/student/disease/searcht.htm").get(n - 1);
    }

    @Test
    public void diseaseSearchShowsTheClassReportsAndAsksAgainForAScaleAndADisease() {
        // Dating every record today keeps them all inside the default scale the screen opens with.
        String today = TimeUtils.getCurrentDate();
        // Three records, two of them for sid 501. The day scale counts each record, so the title
        // shows 3, and the same reply serves every later search in this test.
        server.put("/student/disease/searcht.htm", "{\"code\":0,\"datas\":{\"unitCount\":\"[1,0,2]\",\"students\":["
                + record(501, "李明", "发热", today) + "," + record(501, "李明", "咳嗽", today) + ","
                + record(502, "王芳", "咳嗽", today) + "]}}");
        // no screen of the build opens the search yet: the intent its class_index extra asks for
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiseaseSearchActivity.class).putExtra("class_index", 1);
        // setup() runs create, start and resume, and the first search is sent during these.
        DiseaseSearchActivity screen = Robolectric.buildActivity(DiseaseSearchActivity.class, intent).setup().get();

        // class_index 1 maps to the second class, id 102, and the opening search uses unit 1.
        SchoolServer.Request request = server.await("/student/disease/searcht.htm");
        assertEquals("102", request.param("classGroupId"));
        assertEquals("1", request.param("unit"));
        SchoolServer.idleUntil(() -> text(screen, R.id.student_title).equals("上报统计(3)"));
        assertEquals("一(2)班", text(screen, R.id.class_tv));

        // the month scale groups a student's reports in one row
        View segment = screen.findViewById(R.id.segment);
        // A tap in the middle of the segment control selects the month scale, which sends a second
        // search with unit 2.
        tap(segment, segment.getWidth() / 2f);
        assertEquals("2", search(2).param("unit"));
        // On the month scale the three records become two rows, because the two records of sid 501
        // fold into one group; group 0 therefore has two children.
        SchoolServer.idleUntil(() -> text(screen, R.id.student_title).equals("上报统计(2)"));
        ExpandableListView list = screen.findViewById(R.id.student_list_view);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        // a disease picked in the filter is asked for on the same scale
        screen.findViewById(R.id.disease_select_layout).performClick();
        GridView diseases = screen.findViewById(R.id.disease_gridview);
        diseases.performItemClick(null, 1, 1);
        screen.findViewById(R.id.ok_btn).performClick();
        request = search(3);
        assertEquals("咳嗽", request.param("disease"));
        assertEquals("2", request.param("unit"));
        assertEquals("咳嗽", text(screen, R.id.disease_select_btn));
        // Confirming also writes the chosen disease onto the filter button and hides the filter
        // panel.
        assertEquals(View.GONE, screen.findViewById(R.id.filter_view_layout).getVisibility());
    }

    @Test
    public void weekChartPointShowsThatDaysReportsOnly() {
        // getDayWeek gives the week's startTime with dots as separators; they are turned into
        // dashes to match the yyyy-MM-dd checkDate of the records.
        String monday = TimeUtils.getDayWeek(TimeUtils.getCurrentDate2()).get("startTime").replace('.', '-');
        String tuesday = TimeUtils.getDayAfterDate(monday, 1, "yyyy-MM-dd");
        // One record on Monday and one on Tuesday: the whole week shows 2, and a single day's
        // point shows 1.
        server.put("/student/disease/searcht.htm", "{\"code\":0,\"datas\":{\"unitCount\":\"[1,1]\",\"students\":["
                + record(501, "李明", "发热", monday) + "," + record(502, "王芳", "咳嗽", tuesday) + "]}}");
        DiseaseSearchActivity screen = Robolectric.buildActivity(DiseaseSearchActivity.class).setup().get();
        SchoolServer.idleUntil(() -> text(screen, R.id.student_title).equals("上报统计(2)"));
        // the chart's first point is Monday
        tap(screen.findViewById(R.id.line_chart), 1);
        // Only Monday's record remains, and the title count follows the filtered list.
        assertEquals("上报统计(1)", text(screen, R.id.student_title));
        ExpandableListView list = screen.findViewById(R.id.student_list_view);
        assertEquals(monday, ((StudentDiseaseDetailBean) list.getExpandableListAdapter().getChild(0, 0)).checkDate);
        // the same point again shows the whole week
        tap(screen.findViewById(R.id.line_chart), 1);
        assertEquals("上报统计(2)", text(screen, R.id.student_title));
        // Both the point filter and its undo work on the data already loaded, so only the opening
        // search was ever sent.
        assertEquals(1, server.requests("/student/disease/searcht.htm").size());
    }

    @Test
    public void diseaseSearchShowsTheServersRefusalAndAnEmptyList() {
        // A code other than 0 is a refusal: the screen shows msg as a toast and lists nothing.
        server.put("/student/disease/searcht.htm", "{\"code\":1,\"msg\":\"无权查看\"}");
        DiseaseSearchActivity screen = Robolectric.buildActivity(DiseaseSearchActivity.class).setup().get();
        SchoolServer.idleUntil(() -> "无权查看".equals(ShadowToast.getTextOfLatestToast()));
        // With no class_index extra, the first class, 101, is searched.
        assertEquals("101", server.await("/student/disease/searcht.htm").param("classGroupId"));
        assertEquals("上报统计(0)", text(screen, R.id.student_title));
    }

    /**
     * Registers the three replies the own-report screen asks for on opening: the normal range, the
     * day's report and the week's temperatures. It then waits until the temperature query is sent
     * and the picture grid has an adapter, so callers can use the grids straight away. The report
     * string is pasted inside the students array, and an empty string gives an empty array.
     * healthCodeNum 1 is the number of health code pictures that submitting later requires.
     */
    private TeacherHealthActivity openOwnReport(Intent intent, String report) {
        server.put("/normal/range.htm", "{\"code\":0,\"normalRange\":\"36.0,37.3\",\"healthCodeNum\":1,\"tripCodeNum\":0}");
        server.put("/health.htm", "{\"code\":0,\"students\":[" + report + "]}");
        // One value per day of the week, with 0 on days that have no report.
        server.put("/parent/query/temperature.htm", "{\"code\":0,\"datas\":{\"selfReportTemp\":[36.5,0,0,0,0,0,36.8]}}");
        TeacherHealthActivity screen = Robolectric.buildActivity(TeacherHealthActivity.class, intent).setup().get();
        server.await("/parent/query/temperature.htm");
        SchoolServer.idleUntil(() -> ((GridView) screen.findViewById(R.id.grid_view)).getAdapter() != null);
        return screen;
    }

    @Test
    public void teacherReportsTemperatureAndSymptomsAfterTheHealthCodeRule() {
        // the way the message centre opens the teacher's own report
        TeacherHealthActivity screen = openOwnReport(new Intent(RuntimeEnvironment.getApplication(), TeacherHealthActivity.class),
                "{\"sid\":7,\"checkType\":1,\"selfReportTemp\":0,\"symptom\":\"\",\"healthCodes\":[{\"fileId\":41,\"fileUrl\":\"https://x/h.png\"}]}");
        // The range is asked for the school id set in signedInTeacher.
        assertEquals("3", server.await("/normal/range.htm").param("schoolId"));
        SchoolServer.Request day = server.await("/health.htm");
        assertEquals("7", day.param("sid"));
        assertEquals("2", day.param("userType"));
        // An empty symptom on the loaded report puts the default healthy text into the health
        // field.
        assertEquals("身体健康", text(screen, R.id.health_et));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.t4_rl).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.t5_rl).getVisibility());
        // The range reply "36.0,37.3" has been parsed into GlobalData's normal ranges.
        assertEquals(36.0, GlobalData.instance().getNormalRanges()[0], 0);

        EditText temp = screen.findViewById(R.id.temp_et);
        EditText health = screen.findViewById(R.id.health_et);
        // An empty temperature with only whitespace as health text is refused before anything is
        // sent.
        temp.setText("");
        health.setText(" ");
        screen.findViewById(R.id.commot_btn).performClick();
        assertEquals("请输入体温或健康状况", ShadowToast.getTextOfLatestToast());
        // 42 is refused as outside the human range; this check runs before the symptom check.
        temp.setText("42");
        screen.findViewById(R.id.commot_btn).performClick();
        assertEquals("超出人类体温范围，请重新输入", ShadowToast.getTextOfLatestToast());

        // symptoms picked from the chips replace the text
        ViewGroupChips.tap(screen, "发热");
        ViewGroupChips.tap(screen, "咳嗽");
        assertEquals("发热,咳嗽", health.getText().toString());
        // 37.84 is sent as "37.8": the temperature goes out with one decimal place.
        temp.setText("37.84");
        server.put("/parent/healthcheck.htm", "{\"code\":0}");
        screen.findViewById(R.id.commot_btn).performClick();
        SchoolServer.Request sent = server.await("/parent/healthcheck.htm");
        assertEquals("37.8", sent.param("temperature"));
        assertEquals("发热,咳嗽", sent.param("symptom"));
        assertEquals("2", sent.param("userType"));
        // hids carries fileId 41 of the health code already on the loaded report, so no upload is
        // needed before the check is sent.
        assertEquals("41", sent.param("hids"));
        // the hint dialog, not the waiting dialog that may come first
        SchoolServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("上报成功！", ((TextView) hint.findViewById(R.id.dialog_title)).getText().toString());

        // deleting the only health code leaves the report short of the one the school asks for
        ((GridView) screen.findViewById(R.id.grid_view2)).getAdapter().getView(0, null, null).findViewById(R.id.pic_del).performClick();
        screen.findViewById(R.id.commot_btn).performClick();
        assertEquals("请至少上传1张健康码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTemperatureThatIsNoNumberIsRefused() {
        // The temperature "." cannot be read as a number and gets the same out-of-range toast, and
        // no check is sent.
        TeacherHealthActivity screen = openOwnReport(new Intent(RuntimeEnvironment.getApplication(), TeacherHealthActivity.class),
                "{\"sid\":7,\"checkType\":1,\"selfReportTemp\":0,\"symptom\":\"\",\"healthCodes\":[{\"fileId\":41,\"fileUrl\":\"https://x/h.png\"}]}");
        ((EditText) screen.findViewById(R.id.temp_et)).setText(".");
        screen.findViewById(R.id.commot_btn).performClick();
        assertEquals("超出人类体温范围，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/parent/healthcheck.htm").size());
    }

    @Test
    public void parentSeesTheChildsReportFromTheMainMenu() {
        // The parent side asks for the child's report by the child's sid 501 with userType 1, not
        // by the signed-in sid 7.
        GlobalMessageData.instance().setUserType(true);
        StudentBean child = new StudentBean();
        child.sid = 501;
        GlobalMessageData.instance().setStudentBean(child);
        // the family main screen's health menu opens it with no extras
        TeacherHealthActivity screen = openOwnReport(new Intent(RuntimeEnvironment.getApplication(), TeacherHealthActivity.class),
                "{\"sid\":501,\"checkType\":1,\"selfReportTemp\":36.6,\"symptom\":\"咳嗽\",\"files\":[{\"fileId\":9,\"fileUrl\":\"https://x/s.png\"}]}");
        SchoolServer.Request day = server.await("/health.htm");
        assertEquals("501", day.param("sid"));
        assertEquals("1", day.param("userType"));
        assertEquals("501", server.await("/parent/query/temperature.htm").param("sid"));
        // The parent's screen fills its fields from the report's selfReportTemp and symptom.
        assertEquals("36.6", text(screen, R.id.temp_et));
        assertEquals("咳嗽", text(screen, R.id.health_et));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.t2).getVisibility());
        // the picture sent before, and the slot to add more
        assertEquals(2, ((GridView) screen.findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    /**
     * Writes an 8×8 PNG into the cache directory so that the picker result points at a real file;
     * the path is returned. The stream is closed only after compress returns.
     */
    private static String picture(String name) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Taps the add slot of a picture grid and hands back the picture picker's choice. */
    private static void addPicture(TeacherHealthActivity screen, int grid, String path) {
        // The add slot is always the grid's last item, so clicking count - 1 opens the picker. The
        // picker intent is checked, then a result holding a single path in img_data is delivered
        // as the picker would return it.
        GridView view = screen.findViewById(grid);
        view.performItemClick(null, view.getAdapter().getCount() - 1, 0);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(path);
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", chosen));
    }

    @Test
    public void newPicturesGoUpFirstAndTheirIdsGoWithTheirOwnSection() throws Exception {
        // The upload is sent with this session cookie set on the shared downloader.
        com.evtator.inforelease.HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/");
        TeacherHealthActivity screen = openOwnReport(new Intent(RuntimeEnvironment.getApplication(), TeacherHealthActivity.class),
                "{\"sid\":7,\"checkType\":1,\"symptom\":\"咳嗽\",\"files\":[{\"fileId\":9,\"fileUrl\":\"https://x/s.png\"}]}");
        // One new symptom picture next to the existing fileId 9, and one new health code.
        addPicture(screen, R.id.grid_view, picture("s2.png"));
        addPicture(screen, R.id.grid_view2, picture("h.png"));
        // The upload reply maps form keys to ids: file1 is the symptom picture (51) and file2 the
        // health code (52), in the order the grids' pictures were added.
        server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":51},{\"formFileKey\":\"file2\",\"fileId\":52}]}");
        server.put("/parent/healthcheck.htm", "{\"code\":0}");
        screen.findViewById(R.id.commot_btn).performClick();
        // the upload starts 300 ms after the waiting dialog
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        SchoolServer.Request sent = server.await("/parent/healthcheck.htm");
        // fids lists the old id before the new one, "9,51"; hids gets only 52; tids is empty with
        // no trip pictures; both new pictures go up in one upload.
        assertEquals("9,51", sent.param("fids"));
        assertEquals("52", sent.param("hids"));
        assertEquals("", sent.param("tids"));
        assertEquals(1, server.requests("/resource/upload.htm").size());
    }

    /**
     * Every student gets tempType 1. Of the three in the statistics test, checkType 0 is counted
     * as not reported, and the checkType 2 entry with 38.2 and a symptom is counted as abnormal.
     */
    private static String report(int sid, String name, int checkType, double temp, String symptom) {
        return "{\"sid\":" + sid + ",\"name\":\"" + name + "\",\"checkType\":" + checkType + ",\"selfReportTemp\":" + temp
                + ",\"tempType\":1,\"symptom\":\"" + symptom + "\"}";
    }

    @Test
    public void statisticsCountTheSchoolsReportsAndRemindThoseWhoHaveNot() {
        // Opened with an empty report only so that its title button can lead to the statistics.
        TeacherHealthActivity own = openOwnReport(new Intent(RuntimeEnvironment.getApplication(), TeacherHealthActivity.class), "");
        server.put("/student/temperature.htm", "{\"code\":0,\"students\":[" + report(1, "甲", 1, 36.5, "") + ","
                + report(2, "乙", 0, 0, "") + "," + report(3, "丙", 2, 38.2, "发热") + "]}");
        // the title's query button
        own.getWindow().getDecorView().findViewById(R.id.custom_title_next_img_btn).performClick();
        Intent next = shadowOf(own).getNextStartedActivity();
        TeacherHealthStatisticsActivity screen = Robolectric.buildActivity(TeacherHealthStatisticsActivity.class, next).setup().get();

        SchoolServer.Request request = server.await("/student/temperature.htm");
        // groupId is the school id "3" from signedInTeacher, with userType 2 and today's date.
        assertEquals("3", request.param("groupId"));
        assertEquals("2", request.param("userType"));
        assertEquals(TimeUtils.getCurrentDate(), request.param("date"));
        SchoolServer.idleUntil(() -> text(screen, R.id.all_count_tv).equals("总人数: 3人"));
        assertEquals("已上报: 2人", text(screen, R.id.tv1));
        assertEquals("未上报: 1人", text(screen, R.id.tv3));
        assertEquals("异常上报: 1人", text(screen, R.id.tv2));
        // 2 reported out of 3 shows 66%: the fraction 66.7 is cut down, not rounded up.
        assertEquals("66%", text(screen, R.id.data_view));
        // abnormal reports first, then those not reported
        RecyclerView list = screen.findViewById(R.id.report_rv);
        // Creates and binds holder 0 directly, so the first row can be read without a layout pass;
        // it is the abnormal report.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals("丙", ((TextView) first.itemView.findViewById(R.id.name)).getText().toString());

        server.put("/healthcheck/app/remind.htm", "{\"code\":0}");
        // The share button opens a popup, and its app entry sends a reminder whose sids list only
        // those not reported: sid 2.
        screen.findViewById(R.id.share_btn).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.findViewById(R.id.ib_app).performClick();
        assertEquals("2", server.await("/healthcheck/app/remind.htm").param("sids"));
        SchoolServer.idleUntil(() -> "成功发送App提醒!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDayWithNoReportsShowsNoneOfTheDayBefore() {
        server.put("/student/temperature.htm", "{\"code\":0,\"students\":[" + report(1, "甲", 1, 36.5, "") + "]}");
        TeacherHealthStatisticsActivity screen = Robolectric.buildActivity(TeacherHealthStatisticsActivity.class).setup().get();
        SchoolServer.idleUntil(() -> text(screen, R.id.all_count_tv).equals("总人数: 1人"));
        // One student who reported out of one gives 100%.
        assertEquals("100%", text(screen, R.id.data_view));
        server.put("/student/temperature.htm", "{\"code\":0,\"students\":[]}");
        // A calendar day built by hand and passed to onCalendarSelect as if it were tapped; the
        // request carries it as yyyy-MM-dd with the month as set.
        com.haibin.calendarview.Calendar day = new com.haibin.calendarview.Calendar();
        day.setYear(2026);
        day.setMonth(5);
        day.setDay(4);
        // as the calendar reports a tapped day
        screen.onCalendarSelect(day, true);
        assertEquals("2026-05-04", server.await("/student/temperature.htm").param("date"));
        // Waits for the second reply to be handled. The empty list replaces the earlier day's
        // counts, and zero students show 0% rather than a failure.
        SchoolServer.idleUntil(() -> server.requests("/student/temperature.htm").size() == 2);
        SchoolServer.idleUntil(() -> text(screen, R.id.all_count_tv).equals("总人数: 0人"));
        assertEquals("未上报: 0人", text(screen, R.id.tv3));
        assertEquals("0%", text(screen, R.id.data_view));
    }

    @Test
    public void classStatisticsAddTheStudentsWhoHaveNotReported() {
        // With CLASS_GROUPID set, the class roster is loaded first. Student 2, who is missing from
        // the reports, is added as not reported: 2 in total, 1 not reported, 50%.
        server.put("/new/student/list.htm", "{\"code\":0,\"datas\":[{\"sid\":1,\"empName\":\"甲\"},{\"sid\":2,\"empName\":\"乙\"}]}");
        server.put("/student/temperature.htm", "{\"code\":0,\"students\":[" + report(1, "甲", 1, 36.5, "") + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherHealthStatisticsActivity.class)
                .putExtra(TeacherHealthStatisticsActivity.CLASS_GROUPID, 101).putExtra(TeacherHealthStatisticsActivity.CLASS_GROUPNAME, "一(1)班");
        TeacherHealthStatisticsActivity screen = Robolectric.buildActivity(TeacherHealthStatisticsActivity.class, intent).setup().get();
        assertEquals("101", server.await("/new/student/list.htm").param("groupId"));
        SchoolServer.Request request = server.await("/student/temperature.htm");
        assertEquals("101", request.param("groupId"));
        // The class view asks with userType 1, where the school view in the other tests sends 2.
        assertEquals("1", request.param("userType"));
        SchoolServer.idleUntil(() -> text(screen, R.id.all_count_tv).equals("总人数: 2人"));
        assertEquals("未上报: 1人", text(screen, R.id.tv3));
        assertEquals("50%", text(screen, R.id.data_view));
    }

    /** The symptom chips of the report screen, found by their text. */
    static class ViewGroupChips {
        /**
         * Clicks the first child whose text equals name, then stops. Every child must be a
         * TextView or the cast throws, and the test fails when no chip matches.
         */
        static void tap(android.app.Activity screen, String name) {
            android.view.ViewGroup chips = screen.findViewById(R.id.wordWrapView);
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (((TextView) chips.getChildAt(i)).getText().toString().equals(name)) {
                    chips.getChildAt(i).performClick();
                    return;
                }
            }
            assertTrue("no chip " + name, false);
        }
    }
}
