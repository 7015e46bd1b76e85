/*
 * Drives the class-inspection screens end to end under Robolectric. A SchoolServer rule answers
 * each request path with the JSON body that put sets, and tests read the requests the screens sent
 * through await, requests and param, waiting on the looper with idleUntil. Every test starts with
 * the same signed-in user and school. ClassInspectionActivity lists today's lessons, then a
 * lesson's grades and classes, and picking a class opens InspectClassEvaluateActivity for the
 * inspector. There, items are scored and sent to the add path, or to the modify path when the
 * class already has a record. The teacher's read-only view of a record and the subject picker are
 * covered as well.
 */
package com.evtator.smartcampus.classInspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Class inspection: the inspector picks a lesson and a class and evaluates it; the teacher reads the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ClassInspectionTest {
    @Rule
    public SchoolServer server = new SchoolServer();
    /**
     * Today in the same yyyy-MM-dd form the evaluate intent carries in LESSON_DATE, taken from the
     * clock once when the class loads.
     */
    private static final String TODAY = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();

    @Before
    public void signedInTeacher() {
        // The signed-in user and school that the requests are built from; sid 77 shows up later as
        // the gradeId and page parameters.
        AuthenobjBean user = new AuthenobjBean();
        user.userId = 5;
        user.sid = 77;
        InfoReleaseApplication.authenobjData = user;
        GlobalData.instance().setSchoolId("2");
    }

    /**
     * Depth-first search for the first visible RecyclerView under root; a root that is itself a
     * RecyclerView is returned even if it is hidden, and null means none was found.
     */
    private static RecyclerView list(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null && found.getVisibility() == View.VISIBLE) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // The view with that id must be a TextView inside row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theInspectorPicksTodaysLessonAndAClass() {
        // One grade with two classes, groups 11 and 12.
        server.put("/inspectclass/checkgroup.htm", "{\"code\":0,\"datas\":[{\"id\":3,\"name\":\"一年级\","
                + "\"clilden\":[{\"groupId\":11,\"className\":\"一年级1班\"},{\"groupId\":12,\"className\":\"一年级2班\"}]}]}");
        StringBuilder weeks = new StringBuilder();
        // All seven weekdays get the same lesson from 00:00 to 00:40, so whatever day the test
        // runs on, there is exactly one lesson today.
        for (int week = 1; week <= 7; week++) {
            weeks.append(week == 1 ? "" : ",").append("{\"week\":").append(week).append(",\"lessons\":[{\"lesson\":1,"
                    + "\"lessonDesc\":\"第一节\",\"startTime\":\"00:00:00\",\"endTime\":\"00:40:00\"}]}");
        }
        // The term range is wide enough to contain today.
        server.put("/school/attence.htm", "{\"code\":0,\"result\":{\"termStartDay\":\"2020-02-01\",\"termEndDay\":\"2099-07-01\",\"datas\":[" + weeks + "]}}");
        // One record, id 40, for class 12 in lesson 1; these ids come back in the evaluate intent
        // below.
        server.put("/class/inspection/record.htm", "{\"code\":0,\"inspectdaylist\":[],\"datas\":[{\"id\":40,\"lesson\":1,"
                + "\"classId\":12,\"subjectname\":\"语文\",\"techername\":\"王老师\",\"evaluationlevel\":\"A\",\"totalscores\":95}]}");
        // the main screen's inspection menu opens it with no extras
        Activity screen = Robolectric.buildActivity(ClassInspectionActivity.class).setup().get();
        // The grade request goes out as soon as the screen is set up, with the user's sid as
        // gradeId.
        assertEquals("77", server.await("/inspectclass/checkgroup.htm").param("gradeId"));
        // Waits until the lesson list shows exactly its one row.
        SchoolServer.idleUntil(() -> list(screen.findViewById(R.id.content_layout)) != null
                && list(screen.findViewById(R.id.content_layout)).getChildCount() == 1);
        View lesson = list(screen.findViewById(R.id.content_layout)).getChildAt(0);
        assertEquals("第一节", text(lesson, R.id.title));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.inspector_tag).getVisibility());

        lesson.findViewById(R.id.item_layout).performClick();
        // the lesson's classes, by grade, over the calendar
        SchoolServer.idleUntil(() -> screen.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildCount() == 1);
        RecyclerView classes = screen.findViewById(R.id.recyclerview);
        assertEquals("一年级", text(classes.getChildAt(0), R.id.title));
        classes.getChildAt(0).findViewById(R.id.item_layout).performClick();
        // Clicking the grade opens its two classes below it, three rows in all.
        SchoolServer.idleUntil(() -> classes.getChildCount() == 3);
        // Class 12 has the record, so its row's info begins with the record's subject and teacher.
        assertTrue(text(classes.getChildAt(2), R.id.info).startsWith("语文 - 王老师"));
        classes.getChildAt(2).findViewById(R.id.item_layout).performClick();

        // The evaluate screen is opened for user type 1, with record 40, class 12, lesson 1 and
        // today's date.
        Intent evaluate = shadowOf(screen).getNextStartedActivity();
        assertEquals(InspectClassEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(1, evaluate.getIntExtra(InspectClassEvaluateActivity.UESR_TYPE, 0));
        assertEquals(40, evaluate.getIntExtra(InspectClassEvaluateActivity.INSPECT_RECORD_ID, 0));
        assertEquals(12, evaluate.getIntExtra(InspectClassEvaluateActivity.CLASS_ID, 0));
        assertEquals(1, evaluate.getIntExtra(InspectClassEvaluateActivity.LESSON, 0));
        assertEquals(TODAY, evaluate.getStringExtra(InspectClassEvaluateActivity.LESSON_DATE));
    }

    /** One class of one grade, and one lesson on every day of the week. */
    void putOneLessonEveryDay() {
        // Unlike the first test, the grade has a single class.
        server.put("/inspectclass/checkgroup.htm", "{\"code\":0,\"datas\":[{\"id\":3,\"name\":\"一年级\","
                + "\"clilden\":[{\"groupId\":11,\"className\":\"一年级1班\"}]}]}");
        StringBuilder weeks = new StringBuilder();
        for (int week = 1; week <= 7; week++) {
            weeks.append(week == 1 ? "" : ",").append("{\"week\":").append(week).append(",\"lessons\":[{\"lesson\":1,"
                    + "\"lessonDesc\":\"第一节\",\"startTime\":\"00:00:00\",\"endTime\":\"00:40:00\"}]}");
        }
        server.put("/school/attence.htm", "{\"code\":0,\"result\":{\"termStartDay\":\"2020-02-01\",\"termEndDay\":\"2099-07-01\",\"datas\":[" + weeks + "]}}");
    }

    @Test
    public void aDayWithNoRecordsStillListsTheLessonAndItsClasses() {
        putOneLessonEveryDay();
        // a day with no records: the answer has no "datas"
        server.put("/class/inspection/record.htm", "{\"code\":0,\"inspectdaylist\":[]}");
        Activity screen = Robolectric.buildActivity(ClassInspectionActivity.class).setup().get();
        SchoolServer.idleUntil(() -> list(screen.findViewById(R.id.content_layout)) != null
                && list(screen.findViewById(R.id.content_layout)).getChildCount() == 1);
        list(screen.findViewById(R.id.content_layout)).getChildAt(0).findViewById(R.id.item_layout).performClick();
        SchoolServer.idleUntil(() -> screen.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildCount() == 1);
        RecyclerView classes = screen.findViewById(R.id.recyclerview);
        classes.getChildAt(0).findViewById(R.id.item_layout).performClick();
        // One grade row plus its one class: the class is still listed when there are no records.
        SchoolServer.idleUntil(() -> classes.getChildCount() == 2);
        assertEquals("一年级1班", text(classes.getChildAt(1), R.id.title).trim());
    }

    @Test
    public void theScreenIsRecreatedWhileTheLessonsClassesShow() {
        putOneLessonEveryDay();
        server.put("/class/inspection/record.htm", "{\"code\":0,\"inspectdaylist\":[]}");
        ActivityController<ClassInspectionActivity> controller = Robolectric.buildActivity(ClassInspectionActivity.class).setup();
        SchoolServer.idleUntil(() -> list(controller.get().findViewById(R.id.content_layout)) != null
                && list(controller.get().findViewById(R.id.content_layout)).getChildCount() == 1);
        list(controller.get().findViewById(R.id.content_layout)).getChildAt(0).findViewById(R.id.item_layout).performClick();
        SchoolServer.idleUntil(() -> controller.get().findViewById(R.id.recyclerview) != null);

        // turning the phone: the system makes the screen and its fragments again
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the screen fetches the grades again, so two requests for that path are seen
        // in all.
        SchoolServer.idleUntil(() -> server.requests("/inspectclass/checkgroup.htm").size() == 2
                && list(controller.get().findViewById(R.id.content_layout)) != null);
        // The recreated screen shows the lesson list rather than the classes view that was open
        // before.
        assertEquals(null, controller.get().findViewById(R.id.recyclerview));
    }

    /** As the inspector's class list opens it for a class with no record yet. */
    private InspectClassEvaluateActivity evaluate(String scheme) {
        // the evaluation's address carries the subject unencoded: an ASCII one passes the stand-in's address check
        return evaluate(scheme, "{\"code\":0,\"datas\":{\"teachersid\":61,\"name\":\"王老师\",\"subjectname\":\"Chinese\"}}");
    }

    /**
     * Sets answers for the teacher info, the scheme and the class's records, then opens the
     * evaluation as an inspector for class 12, lesson 1 and waits for its items.
     */
    private InspectClassEvaluateActivity evaluate(String scheme, String teacher) {
        server.put("/teaching/teacher/info.htm", teacher);
        // Scheme id 8 comes back as inspectplanId when the evaluation is submitted.
        server.put("/inspect/class/scheme.htm", "{\"code\":0,\"datas\":{\"id\":8,\"recorditemlist\":[" + scheme + "]}}");
        // An empty record list, so a submit adds a record rather than modifying one.
        server.put("/inspection/class/record.htm", "{\"code\":0,\"datas\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InspectClassEvaluateActivity.class);
        intent.putExtra(InspectClassEvaluateActivity.UESR_TYPE, 1);
        // LESSON_DATE, WEEK and LESSON_DESC feed the heading checked in the scoring test.
        intent.putExtra(InspectClassEvaluateActivity.LESSON_DATE, "2026-05-04");
        intent.putExtra(InspectClassEvaluateActivity.WEEK, 1);
        intent.putExtra(InspectClassEvaluateActivity.CLASS_NAME, "一年级2班");
        intent.putExtra(InspectClassEvaluateActivity.CLASS_ID, 12);
        intent.putExtra(InspectClassEvaluateActivity.LESSON, 1);
        intent.putExtra(InspectClassEvaluateActivity.LESSON_DESC, "第一节");
        InspectClassEvaluateActivity screen = Robolectric.buildActivity(InspectClassEvaluateActivity.class, intent).setup().get();
        RecyclerView items = screen.findViewById(R.id.common_recycler_view);
        // Waits until the adapter is set and at least one item row has been laid out.
        SchoolServer.idleUntil(() -> items.getAdapter() != null && items.getChildCount() > 0);
        return screen;
    }

    @Test
    public void theInspectorScoresTheItemsAndSubmitsTheEvaluation() {
        // Item 101 is a score item, type 1, running from 0 to 10 in steps of 2; item 102 is a
        // choice item, type 2, whose first choice, 201, is preselected.
        InspectClassEvaluateActivity screen = evaluate("{\"inspectplanItemId\":101,\"name\":\"课堂纪律\",\"type\":1,\"maxScore\":10,"
                + "\"minScore\":0,\"operateStep\":2,\"evidenceway\":1},{\"inspectplanItemId\":102,\"name\":\"教学效果\",\"type\":2,"
                + "\"evidenceway\":1,\"itemdetaillist\":[{\"id\":201,\"name\":\"好\",\"score\":5,\"defultchoose\":1},{\"id\":202,\"name\":\"一般\",\"score\":3}]}");
        // The heading is built from the lesson date, its weekday and LESSON_DESC.
        assertEquals("05月04日，星期一，第一节巡堂评价", ((TextView) screen.findViewById(R.id.tour_class_describe)).getText().toString());
        // The teacher's name comes from the teacher info answer.
        assertEquals("王老师", ((TextView) screen.findViewById(R.id.schooling_teacher_name)).getText().toString());
        RecyclerView items = screen.findViewById(R.id.common_recycler_view);
        // the score starts at the maximum; one step down
        items.getChildAt(0).findViewById(R.id.miuns_btn).performClick();
        // The maximum of 10 less one step of 2 leaves 8.
        assertEquals("8", text(items.getChildAt(0), R.id.score_tv));
        // the second choice of the choice item
        ((ViewGroup) items.getChildAt(1).findViewById(R.id.evaluateWordWrapView)).getChildAt(1).performClick();

        server.put("/add/inspect/class.htm", "{\"code\":0}");
        // The title bar's next button submits.
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        SchoolServer.Request request = server.await("/add/inspect/class.htm");
        assertEquals("8", request.param("inspectplanId"));
        assertEquals("12", request.param("classId"));
        assertEquals("61", request.param("teachingteacher"));
        assertEquals("Chinese", request.param("actualsubject"));
        // Items go out as repeated parameters in item order: ids, then types, then chooses, where
        // a score item sends its score (8) and a choice item the id of its picked choice (202).
        assertTrue(request.query, request.query.contains("itemIds=101&itemIds=102&types=1&types=2&chooses=8&chooses=202"));
        // After the server answers code 0, the screen finishes with RESULT_OK.
        SchoolServer.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anItemNeedingEvidenceStopsTheSubmitUnlessTheClassIsMissed() {
        // evidenceway 2 makes the item need a photo or video, and none is attached.
        InspectClassEvaluateActivity screen = evaluate("{\"inspectplanItemId\":101,\"name\":\"课堂纪律\",\"type\":1,\"maxScore\":10,\"evidenceway\":2}");
        View submit = screen.findViewById(R.id.custom_title_next_btn);
        submit.performClick();
        // The toast names item 1, and the server has received no add request.
        SchoolServer.idleUntil(() -> "第1项必须提交照片或视频留证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.requests("/add/inspect/class.htm").size());

        // a missed lesson is sent with no items
        screen.findViewById(R.id.lack_course).performClick();
        // Marking the class as missed hides the item list.
        assertEquals(View.GONE, screen.findViewById(R.id.rv_rl).getVisibility());
        server.put("/add/inspect/class.htm", "{\"code\":0}");
        submit.performClick();
        SchoolServer.Request request = server.await("/add/inspect/class.htm");
        // absentclass is 1, and no itemIds parameter is sent at all.
        assertEquals("1", request.param("absentclass"));
        assertEquals(null, request.param("itemIds"));
    }

    @Test
    public void withoutATimetableTeacherTheSubmitAsksForOne() {
        // The teacher info answer carries a nonzero code, so no timetable teacher or subject is
        // known.
        InspectClassEvaluateActivity screen = evaluate("{\"inspectplanItemId\":101,\"name\":\"课堂纪律\",\"type\":1,\"maxScore\":10,\"evidenceway\":1}",
                "{\"code\":1,\"msg\":\"没有课表\"}");
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        // Submit then stops with a toast asking for the teaching teacher, and nothing is sent.
        SchoolServer.idleUntil(() -> "当前班级节次未获取到课表老师和科目信息，请选择授课老师".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.requests("/add/inspect/class.htm").size());
    }

    @Test
    public void savingOnTheWayBackModifiesTheRecordTheClassAlreadyHas() {
        InspectClassEvaluateActivity screen = evaluate("{\"inspectplanItemId\":101,\"name\":\"课堂纪律\",\"type\":1,\"maxScore\":10,\"evidenceway\":1}");
        // The class's record, id 40 for class 12 lesson 1, appears only in answers given after the
        // screen opened.
        server.put("/inspection/class/record.htm", "{\"code\":0,\"datas\":[{\"id\":40,\"lesson\":1,\"classId\":12}]}");
        server.put("/modify/inspect/class.htm", "{\"code\":0}");
        // Going back asks in a dialog whether to save; its right button offers a modify submit
        // because the class now has a record.
        screen.onBackPressed();
        TextView save = ShadowDialog.getLatestDialog().findViewById(R.id.right_btn);
        assertEquals("提交修改", save.getText().toString());
        save.performClick();
        // The modify request carries the existing record id 40, and no add request is made.
        assertEquals("40", server.await("/modify/inspect/class.htm").param("inspectrecordId"));
        assertEquals(0, server.requests("/add/inspect/class.htm").size());
    }

    @Test
    public void theTeacherReadsTheInspectionOfTheirLesson() {
        server.put("/teacher/inspection/record.htm", "{\"code\":0,\"datas\":[{\"id\":40,\"lesson\":1,\"lessonname\":\"第一节\","
                + "\"classId\":12,\"teachingteacher\":77,\"classname\":\"一年级2班\",\"subjectname\":\"语文\",\"evaluationlevel\":\"A\",\"totalscores\":95}]}");
        Activity records = Robolectric.buildActivity(TeacherInspectorRecordActivity.class).setup().get();
        // The record list is requested with page set to the user's sid, 77.
        assertEquals("77", server.await("/teacher/inspection/record.htm").param("page"));
        SchoolServer.idleUntil(() -> list(records.findViewById(R.id.content_layout)).getChildCount() == 1);
        list(records.findViewById(R.id.content_layout)).getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent intent = shadowOf(records).getNextStartedActivity();
        // Opening a record from the teacher's list starts the evaluate screen with user type 2.
        assertEquals(2, intent.getIntExtra(InspectClassEvaluateActivity.UESR_TYPE, 0));

        server.put("/inspect/class/info.htm", "{\"code\":0,\"datas\":{\"id\":40,\"teachingteachername\":\"王老师\",\"subjectname\":\"语文\","
                + "\"evaluationlevel\":\"A\",\"totalscores\":95,\"lessonday\":\"2026-05-04\",\"lessonname\":\"第一节\",\"recorditemlist\":"
                + "[{\"name\":\"课堂纪律\",\"type\":1,\"initScore\":10,\"score\":8,\"remark\":\"有学生讲话\"}]}}");
        // The same intent opens the read-only evaluation, which fetches the record by its id,
        // passed as evaluateId.
        InspectClassEvaluateActivity screen = Robolectric.buildActivity(InspectClassEvaluateActivity.class, intent).setup().get();
        assertEquals("40", server.await("/inspect/class/info.htm").param("evaluateId"));
        RecyclerView items = screen.findViewById(R.id.common_recycler_view);
        SchoolServer.idleUntil(() -> items.getChildCount() == 1);
        // The level followed by the total score in parentheses.
        assertEquals("A(95分)", ((TextView) screen.findViewById(R.id.teacher_score)).getText().toString());
        // Each item shows the score it got, 8, not its initial 10, with a mark after the number.
        assertEquals("8´", text(items.getChildAt(0), R.id.evaluate_score));
        assertEquals("有学生讲话", text(items.getChildAt(0), R.id.remark_tv));
        // The teacher's view has no missed-class switch.
        assertEquals(View.GONE, screen.findViewById(R.id.lack_course).getVisibility());
    }

    @Test
    public void theSubjectChoiceReturnsThePickedSubject() {
        server.put("/school/lesson/list.htm", "{\"code\":0,\"datas\":[{\"name\":\"语文\"},{\"name\":\"数学\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectSelectActivity.class);
        // The current subject arrives in SUBJECT_NAME, so its row is the one shown as selected.
        intent.putExtra(InspectClassEvaluateActivity.SUBJECT_NAME, "语文");
        SubjectSelectActivity screen = Robolectric.buildActivity(SubjectSelectActivity.class, intent).setup().get();
        RecyclerView subjects = screen.findViewById(R.id.recyclerview);
        SchoolServer.idleUntil(() -> subjects.getChildCount() == 2);
        assertEquals(View.VISIBLE, subjects.getChildAt(0).findViewById(R.id.select_iv).getVisibility());
        // Clicking the second row returns its name as subject_name in the result intent and
        // finishes the screen.
        subjects.getChildAt(1).performClick();
        assertEquals("数学", shadowOf(screen).getResultIntent().getStringExtra("subject_name"));
        assertTrue(screen.isFinishing());
    }
}
