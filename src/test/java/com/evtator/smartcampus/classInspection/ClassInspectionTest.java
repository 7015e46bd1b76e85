package com.evtator.smartcampus.classInspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Class inspection: the inspector evaluates a class; the teacher reads the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ClassInspectionTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Before
    public void signedInTeacher() {
        AuthenobjBean user = new AuthenobjBean();
        user.userId = 5;
        user.sid = 77;
        InfoReleaseApplication.authenobjData = user;
        GlobalData.instance().setSchoolId("2");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** As the inspector's class list opens it for a class with no record yet. */
    private InspectClassEvaluateActivity evaluate(String scheme) {
        // the evaluation's address carries the subject unencoded: an ASCII one passes the stand-in's address check
        server.put("/teaching/teacher/info.htm", "{\"code\":0,\"datas\":{\"teachersid\":61,\"name\":\"王老师\",\"subjectname\":\"Chinese\"}}");
        server.put("/inspect/class/scheme.htm", "{\"code\":0,\"datas\":{\"id\":8,\"recorditemlist\":[" + scheme + "]}}");
        server.put("/inspection/class/record.htm", "{\"code\":0,\"datas\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InspectClassEvaluateActivity.class);
        intent.putExtra(InspectClassEvaluateActivity.UESR_TYPE, 1);
        intent.putExtra(InspectClassEvaluateActivity.LESSON_DATE, "2026-05-04");
        intent.putExtra(InspectClassEvaluateActivity.WEEK, 1);
        intent.putExtra(InspectClassEvaluateActivity.CLASS_NAME, "一年级2班");
        intent.putExtra(InspectClassEvaluateActivity.CLASS_ID, 12);
        intent.putExtra(InspectClassEvaluateActivity.LESSON, 1);
        intent.putExtra(InspectClassEvaluateActivity.LESSON_DESC, "第一节");
        InspectClassEvaluateActivity screen = Robolectric.buildActivity(InspectClassEvaluateActivity.class, intent).setup().get();
        RecyclerView items = screen.findViewById(R.id.common_recycler_view);
        SchoolServer.idleUntil(() -> items.getAdapter() != null && items.getChildCount() > 0);
        return screen;
    }

    @Test
    public void theInspectorScoresTheItemsAndSubmitsTheEvaluation() {
        InspectClassEvaluateActivity screen = evaluate("{\"inspectplanItemId\":101,\"name\":\"课堂纪律\",\"type\":1,\"maxScore\":10,"
                + "\"minScore\":0,\"operateStep\":2,\"evidenceway\":1},{\"inspectplanItemId\":102,\"name\":\"教学效果\",\"type\":2,"
                + "\"evidenceway\":1,\"itemdetaillist\":[{\"id\":201,\"name\":\"好\",\"score\":5,\"defultchoose\":1},{\"id\":202,\"name\":\"一般\",\"score\":3}]}");
        assertEquals("05月04日，星期一，第一节巡堂评价", ((TextView) screen.findViewById(R.id.tour_class_describe)).getText().toString());
        assertEquals("王老师", ((TextView) screen.findViewById(R.id.schooling_teacher_name)).getText().toString());
        RecyclerView items = screen.findViewById(R.id.common_recycler_view);
        // the score starts at the maximum; one step down
        items.getChildAt(0).findViewById(R.id.miuns_btn).performClick();
        assertEquals("8", text(items.getChildAt(0), R.id.score_tv));
        // the second choice of the choice item
        ((ViewGroup) items.getChildAt(1).findViewById(R.id.evaluateWordWrapView)).getChildAt(1).performClick();

        server.put("/add/inspect/class.htm", "{\"code\":0}");
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        SchoolServer.Request request = server.await("/add/inspect/class.htm");
        assertEquals("8", request.param("inspectplanId"));
        assertEquals("12", request.param("classId"));
        assertEquals("61", request.param("teachingteacher"));
        assertEquals("Chinese", request.param("actualsubject"));
        assertTrue(request.query, request.query.contains("itemIds=101&itemIds=102&types=1&types=2&chooses=8&chooses=202"));
        SchoolServer.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anItemNeedingEvidenceStopsTheSubmitUnlessTheClassIsMissed() {
        InspectClassEvaluateActivity screen = evaluate("{\"inspectplanItemId\":101,\"name\":\"课堂纪律\",\"type\":1,\"maxScore\":10,\"evidenceway\":2}");
        View submit = screen.findViewById(R.id.custom_title_next_btn);
        submit.performClick();
        SchoolServer.idleUntil(() -> "第1项必须提交照片或视频留证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.requests("/add/inspect/class.htm").size());

        // a missed lesson is sent with no items
        screen.findViewById(R.id.lack_course).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.rv_rl).getVisibility());
        server.put("/add/inspect/class.htm", "{\"code\":0}");
        submit.performClick();
        SchoolServer.Request request = server.await("/add/inspect/class.htm");
        assertEquals("1", request.param("absentclass"));
        assertEquals(null, request.param("itemIds"));
    }

    @Test
    public void theTeacherReadsTheInspectionOfTheirLesson() {
        // as the teacher's record list opens a record (TeacherLessonSelectorFragment)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InspectClassEvaluateActivity.class);
        intent.putExtra(InspectClassEvaluateActivity.UESR_TYPE, 2);
        intent.putExtra(InspectClassEvaluateActivity.INSPECT_RECORD_ID, 40);
        intent.putExtra(InspectClassEvaluateActivity.CLASS_NAME, "一年级2班");
        server.put("/inspect/class/info.htm", "{\"code\":0,\"datas\":{\"id\":40,\"teachingteachername\":\"王老师\",\"subjectname\":\"语文\","
                + "\"evaluationlevel\":\"A\",\"totalscores\":95,\"lessonday\":\"2026-05-04\",\"lessonname\":\"第一节\",\"recorditemlist\":"
                + "[{\"name\":\"课堂纪律\",\"type\":1,\"initScore\":10,\"score\":8,\"remark\":\"有学生讲话\"}]}}");
        InspectClassEvaluateActivity screen = Robolectric.buildActivity(InspectClassEvaluateActivity.class, intent).setup().get();
        assertEquals("40", server.await("/inspect/class/info.htm").param("evaluateId"));
        RecyclerView items = screen.findViewById(R.id.common_recycler_view);
        SchoolServer.idleUntil(() -> items.getChildCount() == 1);
        assertEquals("A(95分)", ((TextView) screen.findViewById(R.id.teacher_score)).getText().toString());
        assertEquals("8´", text(items.getChildAt(0), R.id.evaluate_score));
        assertEquals("有学生讲话", text(items.getChildAt(0), R.id.remark_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.lack_course).getVisibility());
    }

    @Test
    public void theSubjectChoiceReturnsThePickedSubject() {
        server.put("/school/lesson/list.htm", "{\"code\":0,\"datas\":[{\"name\":\"语文\"},{\"name\":\"数学\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectSelectActivity.class);
        intent.putExtra(InspectClassEvaluateActivity.SUBJECT_NAME, "语文");
        SubjectSelectActivity screen = Robolectric.buildActivity(SubjectSelectActivity.class, intent).setup().get();
        RecyclerView subjects = screen.findViewById(R.id.recyclerview);
        SchoolServer.idleUntil(() -> subjects.getChildCount() == 2);
        assertEquals(View.VISIBLE, subjects.getChildAt(0).findViewById(R.id.select_iv).getVisibility());
        subjects.getChildAt(1).performClick();
        assertEquals("数学", shadowOf(screen).getResultIntent().getStringExtra("subject_name"));
        assertTrue(screen.isFinishing());
    }
}
