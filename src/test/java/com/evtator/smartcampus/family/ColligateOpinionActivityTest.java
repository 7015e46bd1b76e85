/*
 * Drives ColligateOpinionActivity under Robolectric against the SchoolServer rule, which answers
 * each path with the JSON registered by put and records every request for await and requests. The
 * tests check three things: which URL the activity loads into webView1 from its extras, the
 * teacher's grant confirmation that sends /parentissue/add.htm, and the result intent returned on
 * back. A student extra is required before any page loads, even when a remark URL is supplied.
 * Without it the honour button at image_2 starts nothing.
 */
package com.evtator.smartcampus.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A student's collective opinion page, and the teacher granting the parent the honour audit. */
@RunWith(RobolectricTestRunner.class)
public class ColligateOpinionActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void teacherSeesTheStudentsOpinionAndGrantsTheParentTheHonourAudit() {
        // Registered before the activity is built, so the grant request gets a code 0 reply as
        // soon as it is sent.
        server.put("/parentissue/add.htm", "{\"code\":0}");
        // The student's sid 3 comes back as the page's trailing sid=3 and as the grant's userId
        // "3". Its groupId 12 is sent on as groupId "12".
        StudentBean student = new StudentBean();
        student.sid = 3;
        student.empName = "张三";
        student.groupId = 12;
        // as the teacher's student list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColligateOpinionActivity.class)
                .putExtra(MyBundleName.STUDENT_BEAN, student).putExtra("is_teacher_audit", true)
                .putExtra("isParentIssueAudit", true);
        // setup() takes the activity through create, start and resume, so the page has already
        // been asked to load when get() returns.
        ColligateOpinionActivity activity = Robolectric.buildActivity(ColligateOpinionActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webView1);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/student/opinion/web.htm") && url.endsWith("sid=3"));

        // The click on image_3 is expected to open a confirmation dialog, and right_btn on the
        // latest dialog confirms the grant.
        activity.getWindow().getDecorView().findViewById(R.id.image_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        SchoolServer.Request grant = server.await("/parentissue/add.htm");
        assertEquals("3", grant.param("userId"));
        assertEquals("12", grant.param("groupId"));
        // Granting the honour audit is sent as type "2".
        assertEquals("2", grant.param("type"));
        // The toast follows the server reply asynchronously, so the main looper is run until it
        // shows rather than checked once.
        SchoolServer.idleUntil(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        // Backing out after a successful grant must finish with RESULT_OK and is_parents_audit
        // true. The caller relies on that pair to learn that a grant happened.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_parents_audit", false));
    }

    @Test
    public void aMessagesRemarkPageWinsAndWithoutAStudentNothingLoads() {
        StudentBean student = new StudentBean();
        student.sid = 3;
        // The intent carries both a student and a remark URL. The remark URL must be loaded
        // exactly as given, in place of the student's opinion page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColligateOpinionActivity.class)
                .putExtra(MyBundleName.STUDENT_BEAN, student).putExtra(MessageUtil.REMARK_URL, "https://localhost/remark/9");
        ColligateOpinionActivity withRemark = Robolectric.buildActivity(ColligateOpinionActivity.class, intent).setup().get();
        assertEquals("https://localhost/remark/9", shadowOf((WebView) withRemark.findViewById(R.id.webView1)).getLastLoadedUrl());

        // The same intent still carries the remark URL but no student. Nothing is loaded and the
        // failure toast shows, so the student check comes before the remark URL is used.
        intent.removeExtra(MyBundleName.STUDENT_BEAN);
        ColligateOpinionActivity without = Robolectric.buildActivity(ColligateOpinionActivity.class, intent).setup().get();
        assertNull(shadowOf((WebView) without.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("获取学生信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHonourButtonWithoutAStudentOpensNothing() {
        // as a message opens the remark page, without the student
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColligateOpinionActivity.class)
                .putExtra(MessageUtil.REMARK_URL, "https://localhost/remark/9");
        ColligateOpinionActivity activity = Robolectric.buildActivity(ColligateOpinionActivity.class, intent).setup().get();
        // With no student, clicking image_2 must not start any activity.
        activity.getWindow().getDecorView().findViewById(R.id.image_2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
