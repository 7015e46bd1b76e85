/*
 * Exercises the comprehensive evaluation and honour screens under Robolectric. Each test registers
 * JSON replies on the SchoolServer rule and opens a screen with the extras its caller would pass.
 * It then acts on the views and checks the request sent and what the screen shows, or whether it
 * finishes. The student built in the @Before method (sid 31, group 5, school 2) goes into every
 * intent and into SmartCampusApplication's student list. Tests that change the student's invite
 * lists do so before the screen is built. open builds the remark screens with a date window made
 * by day, and pickFirst and text serve the honour forms.
 */
package com.evtator.smartcampus.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The comprehensive evaluation's screens as the family comprehensive screen opens them, and the student honours. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {
    @Rule
    public SchoolServer server = new SchoolServer();
    private StudentBean student;

    @Before
    public void signedInParent() throws Exception {
        AuthenobjBean user = new AuthenobjBean();
        // User id 5 makes this parent the evaluator whose own remark the comprehensive screen
        // hands to the parent remark screen.
        user.userId = 5;
        InfoReleaseApplication.authenobjData = user;
        student = new StudentBean(new JSONObject("{\"sid\":31,\"empName\":\"李明\",\"groupId\":5,\"schoolId\":2}"));
        // A fresh list each test, holding only this student; the honour screens find the school id
        // 2 through it by STUDENT_ID 31.
        SmartCampusApplication.mStudentDatas = new ArrayList<>();
        SmartCampusApplication.mStudentDatas.add(student);
    }

    private static String day(int offset) {
        // Date shifted by whole days from now, in the yyyy-MM-dd form the windows use: day(-1) is
        // yesterday and day(1) is tomorrow.
        return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() + offset * 86400000L).toString();
    }

    /** As FamilyComprehensiveActivity's menu opens the remark screens: the student and the remark window. */
    private <T extends Activity> T open(Class<T> screen, String begin, String end, String key, String remark) {
        // A null begin or end is put as a null extra, which the screens treat as no bound; a null
        // key adds no remark at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(MyBundleName.STUDENT_BEAN, student);
        intent.putExtra(MyBundleName.BEGIN_TIME, begin);
        intent.putExtra(MyBundleName.END_TIME, end);
        if (key != null) {
            intent.putExtra(key, remark);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idle() {
        // Runs whatever is queued on the main looper, so updates posted by a dialog take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSelfRemarkIsSavedOnceItDiffersFromTheOldOne() {
        // A window from yesterday to tomorrow with an old remark. Save stays hidden while the text
        // equals that remark.
        EvaluateSelfActivity screen = open(EvaluateSelfActivity.class, day(-1), day(1), MyBundleName.SELF_REMARK, "认真");
        View save = screen.findViewById(R.id.custom_title_next_btn);
        assertEquals(View.GONE, save.getVisibility());
        // The caution text ends with the window's end date.
        assertEquals("填写/修改内容截止日期至" + day(1), ((TextView) screen.findViewById(R.id.tv_caution)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_evaluation)).setText("认真，爱帮助同学");
        // Text that differs from the old remark makes save visible.
        assertEquals(View.VISIBLE, save.getVisibility());
        server.put("/student/overall/remark/self/save.htm", "{\"code\":0}");
        save.performClick();
        SchoolServer.Request request = server.await("/student/overall/remark/self/save.htm");
        assertEquals("31", request.param("sid"));
        assertEquals("认真，爱帮助同学", request.param("content"));
        // A successful save finishes the screen.
        SchoolServer.idleUntil(screen::isFinishing);
    }

    @Test
    public void theComprehensiveReportOpensTheRemarkScreensWithTheirWindowsAndRemarks() {
        // Type 1 is the self remark, and type 2 entries are parent remarks. Only the type 2 remark
        // whose evaluatorUserId equals the signed-in user 5 is passed on.
        // evaluate_invited_not_remark_cnt becomes the waiting count in the menu.
        server.put("/student/overall/remark/list.htm", "{\"code\":0,\"selfRemarkBeginTime\":\"2026-01-01\",\"selfRemarkEndTime\":\"2026-12-31\","
                + "\"evaluate_invited_not_remark_cnt\":2,\"remarkList\":[{\"type\":1,\"content\":\"认真\"},"
                + "{\"type\":2,\"content\":\"另一位家长的\",\"evaluatorUserId\":6},{\"type\":2,\"content\":\"很好\",\"evaluatorUserId\":5}]}");
        // as the family main screen's menu opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyComprehensiveActivity.class);
        intent.putExtra(MyBundleName.STUDENT_BEAN, student);
        FamilyComprehensiveActivity screen = Robolectric.buildActivity(FamilyComprehensiveActivity.class, intent).setup().get();
        assertEquals("31", server.await("/student/overall/remark/list.htm").param("sid"));
        // popView already exists after setup; its count is set once the reply is handled.
        TextView waiting = screen.popView.findViewById(R.id.tv_stu_eval_count);
        SchoolServer.idleUntil(() -> "2".equals(waiting.getText().toString()));

        // the title bar's menu
        screen.findViewById(R.id.custom_title_next_img_btn).performClick();
        screen.popView.findViewById(R.id.rl_self_evaluate).performClick();
        Intent self = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvaluateSelfActivity.class.getName(), self.getComponent().getClassName());
        assertEquals("认真", self.getStringExtra(MyBundleName.SELF_REMARK));
        // END_TIME comes from the reply's selfRemarkEndTime, not from the intent.
        assertEquals("2026-12-31", self.getStringExtra(MyBundleName.END_TIME));
        screen.findViewById(R.id.custom_title_next_img_btn).performClick();
        screen.popView.findViewById(R.id.rl_parent_evaluate).performClick();
        // The parent remark passed on is this parent's own, not the one written by user 6.
        assertEquals("很好", shadowOf(screen).getNextStartedActivity().getStringExtra(MyBundleName.PARENT_REMARK));
    }

    @Test
    public void theParentRemarkIsSaved() {
        // The parent remark screen also queries the honour list, so it is given an empty reply.
        server.put("/honor/list.htm", "{\"code\":0,\"datas\":[]}");
        EvaluateByParentActivity screen = open(EvaluateByParentActivity.class, day(-1), day(1), MyBundleName.PARENT_REMARK, "很好");
        View save = screen.findViewById(R.id.custom_title_next_btn);
        assertEquals(View.GONE, save.getVisibility());
        ((EditText) screen.findViewById(R.id.et_evaluation)).setText("很好，会做家务");
        server.put("/student/overall/remark/parent/save.htm", "{\"code\":0}");
        save.performClick();
        SchoolServer.Request request = server.await("/student/overall/remark/parent/save.htm");
        assertEquals("31", request.param("sid"));
        assertEquals("很好，会做家务", request.param("content"));
        SchoolServer.idleUntil(screen::isFinishing);
    }

    @Test
    public void aParentRemarkThatFailsToSaveStaysOnTheScreen() {
        server.put("/honor/list.htm", "{\"code\":0,\"datas\":[]}");
        EvaluateByParentActivity screen = open(EvaluateByParentActivity.class, day(-1), day(1), MyBundleName.PARENT_REMARK, "很好");
        ((EditText) screen.findViewById(R.id.et_evaluation)).setText("很好，会做家务");
        server.put("/student/overall/remark/parent/save.htm", "{\"code\":1,\"msg\":\"保存失败\"}");
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        server.await("/student/overall/remark/parent/save.htm");
        // A refused save shows msg; the screen stays open and keeps the typed text.
        SchoolServer.idleUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("很好，会做家务", ((EditText) screen.findViewById(R.id.et_evaluation)).getText().toString());
    }

    @Test
    public void screensOpenedBeforeTheirDataDoNotCrash() {
        // no student extra: only the toast
        Robolectric.buildActivity(FamilyComprehensiveActivity.class).setup();
        // Without a STUDENT_BEAN extra the screen only shows the toast and never asks for remarks.
        assertEquals("获取学生信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/student/overall/remark/list.htm").size());

        // the class list could not be had, then send is tapped
        server.put("/class/student/list.htm", "{\"code\":1,\"msg\":\"获取失败\"}");
        InviteEvaluationActivity invite = open(InviteEvaluationActivity.class, null, null, null, null);
        server.await("/class/student/list.htm");
        invite.findViewById(R.id.custom_title_next_btn).performClick();
        // With no class list loaded, tapping send sends no invitation.
        assertEquals(0, server.requests("/staff/invite/evaluate/save.htm").size());
    }

    @Test
    public void outsideTheRemarkWindowTheTextCannotBeEdited() {
        EvaluateSelfActivity closed = open(EvaluateSelfActivity.class, day(-9), day(-1), null, null);
        // A window that ended yesterday disables the text; tapping the overlay et_view shows the
        // not-editable toast.
        assertFalse(closed.findViewById(R.id.et_evaluation).isEnabled());
        closed.findViewById(R.id.et_view).performClick();
        assertEquals("当前时段不可编辑", ShadowToast.getTextOfLatestToast());
        // not begun yet
        assertFalse(open(EvaluateSelfActivity.class, day(1), null, null, null).findViewById(R.id.et_evaluation).isEnabled());
        // a window with no dates is always open
        EvaluateSelfActivity open = open(EvaluateSelfActivity.class, null, null, null, null);
        assertTrue(open.findViewById(R.id.et_evaluation).isEnabled());
        // Null dates leave the window open and show the general caution text instead of an end
        // date.
        assertEquals("请填写或修改内容。", ((TextView) open.findViewById(R.id.tv_caution)).getText().toString());
    }

    @Test
    public void classmateRemarksAreSentForTheEditedClassmatesOnly() throws Exception {
        // evaluateInvitedList holds the classmates who invited this student, and each of them gets
        // a row.
        student.evaluateInvitedList.add(new EvaluateInvitedBean(new JSONObject("{\"sid\":41,\"empname\":\"王芳\"}")));
        student.evaluateInvitedList.add(new EvaluateInvitedBean(new JSONObject("{\"sid\":42,\"empname\":\"张强\"}")));
        student.evaluateInvitedCnt = 2;
        server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":41,\"name\":\"王芳\",\"photo\":\"p41\"},{\"sid\":42,\"name\":\"张强\"}]}");
        server.put("/student/overall/made/remark/list.htm", "{\"code\":0,\"remarkList\":[{\"sid\":41,\"content\":\"很努力\"}]}");
        EvaluateClassmateActivity screen = open(EvaluateClassmateActivity.class, day(-1), day(1), null, null);
        // The class list is asked for with the student's groupId 5.
        assertEquals("5", server.await("/class/student/list.htm").param("groupId"));
        ListView list = screen.findViewById(R.id.lv_evaluate_classmates);
        SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // Each row's caution names its classmate, and the remark already made for 41 is filled in.
        assertEquals("评价 王芳 同学本学期的表现。", ((TextView) list.getChildAt(0).findViewById(R.id.tv_caution)).getText().toString());
        assertEquals("很努力", ((EditText) list.getChildAt(0).findViewById(R.id.et_evaluation)).getText().toString());

        View save = screen.findViewById(R.id.custom_title_next_btn);
        // With no row edited, the unchanged remark for 41 does not count, so nothing is sent.
        save.performClick();
        assertEquals("没有可保存的评价。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/student/overall/remark/classmates/save.htm").size());

        ((EditText) list.getChildAt(1).findViewById(R.id.et_evaluation)).setText("乐于助人");
        server.put("/student/overall/remark/classmates/save.htm", "{\"code\":0}");
        save.performClick();
        SchoolServer.Request request = server.await("/student/overall/remark/classmates/save.htm");
        assertEquals("31", request.param("sid"));
        assertEquals("3", request.param("type"));
        assertEquals("42", request.param("classmateSid"));
        assertEquals("乐于助人", request.param("content"));
        assertFalse(request.body.contains("classmateSid=41"));
    }

    @Test
    public void invitationsGoToTheNewlyCheckedClassmates() throws Exception {
        // evaluateInviteList holds classmates already invited: 43 cannot be unchecked.
        student.evaluateInviteList.add(new EvaluateInviteBean(new JSONObject("{\"sid\":43,\"empname\":\"赵六\"}")));
        server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":31,\"name\":\"李明\"},"
                + "{\"sid\":41,\"name\":\"王芳\"},{\"sid\":43,\"name\":\"赵六\"}]}");
        InviteEvaluationActivity screen = open(InviteEvaluationActivity.class, null, null, null, null);
        GridView grid = screen.findViewById(R.id.gv_invite_student);
        // studentListBean is set once the class reply has been parsed.
        SchoolServer.idleUntil(() -> screen.studentListBean != null);
        // oneself is left out of the class, sorted by name: 王芳, 赵六
        assertEquals(2, grid.getCount());
        View send = screen.findViewById(R.id.custom_title_next_btn);
        send.performClick();
        assertEquals("请选中邀请的同学", ShadowToast.getTextOfLatestToast());

        // Position 1 is 43, who was invited before, so the tap only shows the cannot-cancel toast.
        // Position 0, 41, becomes checked and shows its selected frame.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("已经发送邀请的同学不能取消", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.v_selected_frame).getVisibility());
        server.put("/staff/invite/evaluate/save.htm", "{\"code\":0}");
        send.performClick();
        SchoolServer.Request request = server.await("/staff/invite/evaluate/save.htm");
        assertEquals("31", request.param("sid"));
        // Only the newly checked 41 is sent; 43, who was invited before, is left out.
        assertTrue(request.query, request.query.contains("41") && !request.query.contains("43"));
        SchoolServer.idleUntil(screen::isFinishing);
    }

    @Test
    public void noMoreThanEightClassmatesAreInvited() throws Exception {
        StringBuilder students = new StringBuilder();
        // Nine classmates, sids 50 to 58, of whom the first seven (50 to 56) are already invited.
        // Checking 57 brings the total to eight, and checking 58 would exceed the limit of eight.
        for (int i = 0; i < 9; i++) {
            students.append(i == 0 ? "" : ",").append("{\"sid\":").append(50 + i).append(",\"name\":\"同学").append(i).append("\"}");
            if (i < 7) {
                student.evaluateInviteList.add(new EvaluateInviteBean(new JSONObject("{\"sid\":" + (50 + i) + "}")));
            }
        }
        server.put("/class/student/list.htm", "{\"code\":0,\"students\":[" + students + "]}");
        InviteEvaluationActivity screen = open(InviteEvaluationActivity.class, null, null, null, null);
        SchoolServer.idleUntil(() -> screen.studentListBean != null);
        GridView grid = screen.findViewById(R.id.gv_invite_student);
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
        assertEquals("最多邀请8位同学", ShadowToast.getTextOfLatestToast());
        // Only 57 is newly checked: the count excludes those invited before, and the refused 58.
        assertEquals(1, screen.getCheckedCount());
    }

    /**
     * One entry each for type, level and rank. The honour rows turn ids into these names, and the
     * add form's choices are built from them.
     */
    private static final String DICTIONARIES = "\"honourTypeList\":[{\"name\":\"三好学生\",\"type\":1}],"
            + "\"honourLevelList\":[{\"name\":\"校级\",\"level\":2}],\"honourRankList\":[{\"name\":\"一等奖\",\"rank\":1}]";

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a choice's list (SlideDialog) and takes its first entry. */
    private static void pickFirst(Activity screen, int choice) {
        // Assumes the dialog's layout has its entries as children of the content's first child;
        // the first of them is clicked.
        screen.findViewById(choice).findViewById(R.id.select_view).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void theFamilySeesTheStudentsHonoursAndAddsOne() {
        // One rejected honour (status 2) with a reason. Its level 0 is not in the level list, and
        // the row still shows type name, level text and rank name.
        server.put("/honour/rank/data.htm", "{\"code\":0," + DICTIONARIES + ",\"datas\":[{\"id\":7,\"name\":\"优秀作文\","
                + "\"type\":1,\"level\":0,\"rank\":1,\"status\":2,\"reason\":\"照片不清\",\"honourDate\":\"2026-05-04\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentHonorActivity.class);
        intent.putExtra(MyBundleName.STUDENT_ID, 31);
        intent.putExtra("user_type", "family");
        StudentHonorActivity screen = Robolectric.buildActivity(StudentHonorActivity.class, intent).setup().get();
        server.await("/honour/rank/data.htm");
        // schoolIdStr is the student's schoolId 2, found through STUDENT_ID 31.
        assertEquals("2", server.requests("/honour/rank/data.htm").get(0).param("schoolIdStr"));
        RecyclerView list = screen.findViewById(R.id.common_recycler_view);
        SchoolServer.idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("优秀作文", text(row, R.id.honor_name));
        assertEquals("级别: 三好学生班级一等奖", text(row, R.id.honor_rank));
        assertEquals("审核未通过", text(row, R.id.honor_status_view));
        assertEquals("照片不清", text(row, R.id.honor_reason_tv));

        screen.findViewById(R.id.custom_title_next_btn).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        // Built from the intent the add button started.
        AddStudentHonorActivity adding = Robolectric.buildActivity(AddStudentHonorActivity.class, add).setup().get();
        View save = adding.findViewById(R.id.custom_title_next_btn);
        // Checks run in order name, type, level, and an empty form is refused first for the name.
        save.performClick();
        assertEquals("请输入奖项名称", ShadowToast.getTextOfLatestToast());

        // The name is entered through an AlertDialog whose EditText comes from the smartband R.
        // The positive button applies it, and idle lets the posted update reach the form.
        adding.findViewById(R.id.name_view).findViewById(R.id.select_view).performClick();
        android.app.AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) names.findViewById(com.evtator.smartband.R.id.edit)).setText("科技小发明");
        names.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        pickFirst(adding, R.id.type_view);
        assertEquals("三好学生", text(adding.findViewById(R.id.type_view), R.id.select_view));
        save.performClick();
        assertEquals("请输入级别", ShadowToast.getTextOfLatestToast());
        pickFirst(adding, R.id.level_view);
        pickFirst(adding, R.id.rank_view);

        server.put("/save/honour/rank.htm", "{\"code\":0}");
        // The form sends dictionary ids, not names: type 1, level 2, rank 1.
        save.performClick();
        SchoolServer.Request request = server.await("/save/honour/rank.htm");
        assertEquals("31", request.param("studentId"));
        assertEquals("科技小发明", request.param("name"));
        assertEquals("1", request.param("type"));
        assertEquals("2", request.param("level"));
        assertEquals("1", request.param("rank"));
        SchoolServer.idleUntil(adding::isFinishing);
    }

    @Test
    public void onlyAParentOfAnAuditClassSeesTheAuditEntry() throws Exception {
        // The audit entry needs the child's class in studentHonourAuditClassId (a comma list) and,
        // as given here, an honorParentAudit entry for school 2 with status 1.
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":5,\"studentHonourAuditClassId\":\"15\","
                + "\"honorParentAudit\":[{\"schoolId\":\"2\",\"status\":1}]}"));
        server.put("/honour/rank/data.htm", "{\"code\":0," + DICTIONARIES + "}");
        server.put("/honour/audit/count.htm", "{\"code\":0}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentHonorActivity.class);
        intent.putExtra(MyBundleName.STUDENT_ID, 31);
        intent.putExtra("user_type", "family");
        // the child's class 5 is not class 15
        StudentHonorActivity other = Robolectric.buildActivity(StudentHonorActivity.class, intent).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.audit_btn_rl).getVisibility());
        // "15,5" contains the child's class 5, so the screen built from the same intent now shows
        // the entry.
        InfoReleaseApplication.authenobjData.studentHonourAuditClassId = "15,5";
        StudentHonorActivity own = Robolectric.buildActivity(StudentHonorActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, own.findViewById(R.id.audit_btn_rl).getVisibility());
    }

    @Test
    public void theAuditorPassesAPendingHonourAndFiltersByStatus() {
        server.put("/honour/rank/data.htm", "{\"code\":0," + DICTIONARIES + "}");
        // A single pending honour (status 0).
        server.put("/audit/honour/rank/list.htm", "{\"code\":0,\"datas\":[{\"id\":9,\"name\":\"运动会冠军\",\"status\":0,\"type\":1,\"level\":2,\"rank\":1}]}");
        // as the honour list's audit entry opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorAuditActivity.class);
        intent.putExtra("user_type", "family");
        intent.putExtra(MyBundleName.STUDENT_ID, 31);
        intent.putExtra(MyBundleName.GROUP_ID, "5");
        HonorAuditActivity screen = Robolectric.buildActivity(HonorAuditActivity.class, intent).setup().get();
        SchoolServer.Request first = server.await("/audit/honour/rank/list.htm");
        // The list opens filtered on pending ("0") and asks for the GROUP_ID extra's class.
        assertEquals("0", first.param("honourStatus"));
        assertEquals("5", first.param("groupId"));
        RecyclerView list = screen.findViewById(R.id.common_recycler_view);
        SchoolServer.idleUntil(() -> list.getChildCount() == 1);
        // A pending row's button is the pass action.
        assertEquals("通过", text(list.getChildAt(0), R.id.modify_btn));

        server.put("/audit/honour/rank.htm", "{\"code\":0}");
        // Passing sends recordId 9 with status 1 and drops the row from the list. The next list
        // request is the filter's, so no reload was sent in between.
        list.getChildAt(0).findViewById(R.id.modify_btn).performClick();
        SchoolServer.Request audit = server.await("/audit/honour/rank.htm");
        assertEquals("9", audit.param("recordId"));
        assertEquals("1", audit.param("status"));
        SchoolServer.idleUntil(() -> list.getAdapter().getItemCount() == 0);

        // the status menu's "已审核" asks for passed and rejected ones
        screen.findViewById(R.id.group_rl).performClick();
        ListView statuses = screen.findViewById(R.id.dropdown_listview_type);
        // Position 2 of the status dropdown asks for both passed and rejected honours, "1,2".
        statuses.performItemClick(null, 2, 2);
        SchoolServer.idleUntil(() -> server.requests("/audit/honour/rank/list.htm").size() > 1);
        SchoolServer.Request filtered = server.requests("/audit/honour/rank/list.htm").get(1);
        assertEquals("1,2", filtered.param("honourStatus"));
    }
}
