/*
 * Drives the teacher's account screen and the user screens around it under Robolectric, against a
 * stub school server. Each test registers a canned JSON reply per path with server.put and builds
 * the activity. It then clicks through the screen, reads the sent parameters with server.await,
 * and lets background replies reach the UI with SchoolServer.idleUntil. Navigation is checked
 * through the shadow's next started activity and its extras, and the next screen is built from
 * that same intent. The before-hook puts a signed-in teacher into static application fields that
 * the account screen and the scan authorization read.
 */
package com.evtator.smartcampus.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.scanner.CaptureResultListener;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's own account screen, the honor lists it opens and the honor editor; the school
 * search, the authorization of a sign-in by scanning, the camera preview, the smart screen's class
 * and adding a child.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    /**
     * JUnit builds a fresh test object for every method, so each test gets a new server rule with
     * only the replies it registers itself.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    @Before
    public void signedInTeacher() throws Exception {
        // Both are static fields, so they are set again before every test and nothing another test
        // left behind carries over.
        InfoReleaseApplication.mFamilyVersion = false;
        // realName and hireDate are the values the account screen shows in its first checked
        // items; userName t1 comes back as the userName parameter of the scan authorization.
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(
                "{\"userId\":11,\"userName\":\"t1\",\"realName\":\"王老师\",\"phoneNum\":\"13900000000\",\"hireDate\":\"2010-09-01\"}"));
    }

    /**
     * Each account item is a row layout with a child TextView of id info, so the lookup goes to
     * the item first and then to that child; the same child id is reused by every item.
     */
    private static String info(View activityView, int id) {
        return ((TextView) activityView.findViewById(id).findViewById(R.id.info)).getText().toString();
    }

    /** Opens the class honors from the account screen, once the server has told the teacher's id. */
    private HonorViewActivity openClassHonors() {
        // The account screen asks for staff info on setup, and the sid 7 in this reply is what
        // later travels as teacher_sid.
        server.put("/staff/info.htm", "{\"code\":0,\"datas\":{\"sid\":7}}");
        TeacherUserAdminActivity admin = Robolectric.buildActivity(TeacherUserAdminActivity.class).setup().get();
        View root = admin.getWindow().getDecorView();
        assertEquals("王老师", info(root, R.id.real_name_item));
        assertEquals("2010-09-01", info(root, R.id.ruaivijw_item));
        // The honors item is clicked only once teacherId is set, because the intent it starts must
        // carry the sid from the staff reply.
        SchoolServer.idleUntil(() -> admin.teacherId != null);

        admin.findViewById(R.id.bjjirsyu_item).performClick();
        Intent intent = shadowOf(admin).getNextStartedActivity();
        assertEquals(HonorViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("teacher_sid"));
        // The honors screen is built from the exact intent the account screen started, so it sees
        // the same teacher_sid.
        return Robolectric.buildActivity(HonorViewActivity.class, intent).setup().get();
    }

    @Test
    public void accountScreenOpensTheHonorsTheServerHoldsAndTheirEditor() {
        // Level 5 and the full date-time are both changed for display: the row check below expects
        // the level as its grade label and the date cut to yyyy-MM-dd.
        server.put("/honor/list.htm", "{\"code\":0,\"datas\":[{\"name\":\"优秀班集体\",\"level\":5,\"date\":\"2021-06-01 00:00:00\","
                + "\"fileId\":\"f1\",\"imgUrl\":\"\"}]}");
        HonorViewActivity activity = openClassHonors();
        // type 2 marks class honors here, and the same 2 reaches the editor as honor_type.
        SchoolServer.Request request = server.await("/honor/list.htm");
        assertEquals("7", request.param("sid"));
        assertEquals("2", request.param("type"));
        ListView list = activity.findViewById(R.id.lv_honor_view);
        // The adapter is set when the reply is handled on the main looper, so the row is read only
        // after that.
        SchoolServer.idleUntil(() -> list.getAdapter() != null);
        // Asking the adapter for row 0 directly renders it without a layout pass of the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("优秀班集体", ((TextView) row.findViewById(R.id.tv_honor_name)).getText().toString());
        assertEquals("市级", ((TextView) row.findViewById(R.id.tv_honor_grade)).getText().toString());
        assertEquals("2021-06-01", ((TextView) row.findViewById(R.id.tv_honor_date)).getText().toString());

        // The title bar's next button opens the editor, passing the title, the teacher's sid and
        // the honor type on.
        activity.findViewById(R.id.custom_title_next_btn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(HonorEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("班级荣誉", edit.getStringExtra("honor"));
        assertEquals("7", edit.getStringExtra("teacher_sid"));
        assertEquals(2, edit.getIntExtra("honor_type", 0));
    }

    @Test
    public void refusedHonorListShowsTheMessageAndLetsNothingBeEdited() {
        // A non-zero code carries a msg that the screen shows; no list is loaded, so the edit
        // button below starts nothing.
        server.put("/honor/list.htm", "{\"code\":1,\"msg\":\"无权限\"}");
        HonorViewActivity activity = openClassHonors();
        // Checked with contains, so any text the screen puts around the server's msg doesn't
        // matter.
        SchoolServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("无权限"));
        activity.findViewById(R.id.custom_title_next_btn).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void staffInfoWithoutItsDataEndsTheWaitWithAMessage() {
        // A code of 0 without datas still counts as a failed lookup, and the toast ends at its
        // colon with nothing after it.
        server.put("/staff/info.htm", "{\"code\":0}");
        Robolectric.buildActivity(TeacherUserAdminActivity.class).setup();
        SchoolServer.idleUntil(() -> "查询老师信息失败:".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addedHonorIsSavedOnlyWhenComplete() throws Exception {
        // The editor takes the current list from the static HonorViewActivity.hlb, so it is filled
        // here with one saved honor; the intent carries only type, title and sid.
        HonorViewActivity.hlb = new HonorListBean(new JSONObject("{\"datas\":[{\"name\":\"优秀教师\",\"level\":2,\"date\":\"2020-05-01 00:00:00\",\"fileId\":\"f1\"}]}"));
        Intent intent = new Intent().putExtra("honor_type", 1).putExtra("honor", "个人荣誉").putExtra("teacher_sid", "7");
        HonorEditActivity edit = Robolectric.buildActivity(HonorEditActivity.class, intent).setup().get();
        // Adding gives two rows, and the new blank row sits at index 0: the edits below go to row
        // 0 and the saved body lists it first.
        edit.findViewById(R.id.ib_honor_add).performClick();
        assertEquals(2, ((ListView) edit.findViewById(R.id.lv_honor_edit)).getAdapter().getCount());
        // With the blank row still empty the completeness check fails, a toast explains it and no
        // save request is sent.
        edit.findViewById(R.id.custom_title_next_btn).performClick();
        assertEquals("名称，级别，时间不能为空！请检查输入项。", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/honor/save.htm").isEmpty());

        // Name, date and grade are what the check needs; fileId may stay empty, as the body below
        // shows.
        edit.setNameText(0, "师德标兵");
        edit.setDateText(0, "2022-09-10");
        edit.setGradeText(0, 6);
        server.put("/honor/save.htm", "{\"code\":0}");
        edit.findViewById(R.id.custom_title_next_btn).performClick();
        SchoolServer.Request save = server.await("/honor/save.htm");
        // Rows go as repeated name, level, fileId and date fields in list order: the edited row
        // first with level=6, then the saved honor, whose date has lost its 00:00:00 part, then
        // type=1 and sid=7.
        assertTrue(save.body, save.body.startsWith("name=%E5%B8%88%E5%BE%B7%E6%A0%87%E5%85%B5&level=6&fileId=&date=2022-09-10&name="));
        assertTrue(save.body, save.body.endsWith("&date=2020-05-01&type=1&sid=7"));
        // A code 0 reply closes the editor.
        SchoolServer.idleUntil(edit::isFinishing);
    }

    @Test
    public void schoolSearchNeedsTwoCharactersAndReturnsThePickedSchool() {
        // The reply holds three schools but the list below shows only the groupId 100 one, so the
        // screen drops the other two before listing.
        server.put("/school/group.htm", "{\"code\":0,\"datas\":[{\"groupId\":100,\"name\":\"实验小学\"},"
                + "{\"groupId\":200,\"name\":\"第二中学\"},{\"groupId\":0,\"name\":\"实验幼儿园\"}]}");
        SelectSchoolActivity activity = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.school_edittext)).setText("实");
        // One character is refused before any request is made.
        activity.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请至少输入两个字", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/school/group.htm").isEmpty());

        ((EditText) activity.findViewById(R.id.school_edittext)).setText("实验");
        // No button is clicked after the text becomes two characters, so the change of text alone
        // starts the search.
        ListView list = activity.findViewById(R.id.listview);
        SchoolServer.idleUntil(() -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        // Picking a row ends the screen with RESULT_OK and the school's name and id under the
        // screen's own EXTAR_ keys.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("实验小学", shadowOf(activity).getResultIntent().getStringExtra(SelectSchoolActivity.EXTAR_SCHOOL_NAME_STR));
        assertEquals(100, shadowOf(activity).getResultIntent().getIntExtra(SelectSchoolActivity.EXTAR_SCHOOL_ID_INT, 0));
    }

    @Test
    public void scannedCodeAuthorizesTheSignInOfTheManagementSystem() {
        server.put("/app/authen.htm", "{\"code\":0}");
        AppAuthenActivity activity = Robolectric.buildActivity(AppAuthenActivity.class).setup().get();
        // The scan listener is a private field, read by reflection and called with the scanned
        // text, so no camera is needed.
        CaptureResultListener listener = ReflectionHelpers.getField(activity, "captureResultListener");
        listener.onCapture("K42");
        SchoolServer.Request request = server.await("/app/authen.htm");
        // key is the scanned text unchanged and userName comes from the teacher set up before each
        // test.
        assertEquals("K42", request.param("key"));
        assertEquals("t1", request.param("userName"));
        SchoolServer.idleUntil(() -> "授权登录管理系统成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraPreviewKeepsThePictureOrDeletesIt() throws Exception {
        // An empty file is enough, since only its path and whether it still exists are checked.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        new FileOutputStream(picture).close();
        Intent intent = new Intent().putExtra("Path", picture.getPath());
        CameraPreviewActivity keep = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        // Confirming hands the same path back as filePath and leaves the file in place.
        keep.findViewById(R.id.confirm_btn).performClick();
        assertEquals(picture.getPath(), shadowOf(keep).getResultIntent().getStringExtra("filePath"));
        assertTrue(picture.exists());

        // A second screen opened on the same file shows the other button: going back finishes the
        // screen and deletes the picture.
        CameraPreviewActivity discard = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        discard.findViewById(R.id.back_btn).performClick();
        assertTrue(discard.isFinishing());
        assertTrue(!picture.exists());
    }

    @Test
    public void smartScreenIsSwitchedToThePickedClass() {
        // Two classes with ids 101 and 102, so the picked position can be told from the groupId
        // sent.
        List<GroupInfo> groups = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            GroupInfo group = new GroupInfo();
            group.setId(100 + i);
            group.setName("一(" + i + ")班");
            groups.add(group);
        }
        // The selection screen lists the groups held by the GlobalData singleton, so they are
        // stored before the activity is built.
        GlobalData.instance().setGroupInfos(groups);
        server.put("/screen/group/change.htm", "{\"code\":0}");
        // the screen's id as TeacherSettingsActivity passes it on from the scan
        Intent intent = new Intent().putExtra("tid", "T9");
        ScreenGroupSelectActivity activity = Robolectric.buildActivity(ScreenGroupSelectActivity.class, intent).setup().get();
        // The list has no id of its own and is the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is the second class, id 102; the change is sent only after the confirm
        // dialog's positive button.
        shadowOf(list).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SchoolServer.Request request = server.await("/screen/group/change.htm");
        assertEquals("T9", request.param("terminalId"));
        assertEquals("102", request.param("groupId"));
        // A code 0 reply closes the selection screen.
        SchoolServer.idleUntil(activity::isFinishing);
    }

    @Test
    public void childIsAddedOnlyWithItsSchoolAndName() {
        server.put("/parent/student/add.htm", "{\"code\":0}");
        // as RelationshipActivity opens it when a child is added
        Intent intent = new Intent().putExtra(MyBundleName.RELATIONSHIP, "妈妈").putExtra(MyBundleName.TYPE, 1);
        // The relation from the intent is sent unchanged as the relation parameter.
        ParentRegisterActivity activity = Robolectric.buildActivity(ParentRegisterActivity.class, intent).setup().get();
        // Submit checks the school before the name, so the first refusal asks for a school.
        activity.findViewById(R.id.btn_reg_submit).performClick();
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_reg_school).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSchoolActivity.class.getName(), pick.getComponent().getClassName());
        // The school comes back as SelectSchoolActivity would return it; id 100 is sent as
        // schoolId "100".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(SelectSchoolActivity.EXTAR_SCHOOL_NAME_STR, "实验小学").putExtra(SelectSchoolActivity.EXTAR_SCHOOL_ID_INT, 100));
        activity.findViewById(R.id.btn_reg_submit).performClick();
        assertEquals("请填写宝娃姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_reg_student_name)).setText("小红");
        activity.findViewById(R.id.btn_reg_submit).performClick();
        SchoolServer.Request request = server.await("/parent/student/add.htm");
        assertEquals("100", request.param("schoolId"));
        assertEquals("小红", request.param("studentName"));
        assertEquals("妈妈", request.param("relation"));
        // On a code 0 reply the screen finishes with RESULT_OK for the screen that opened it.
        SchoolServer.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
