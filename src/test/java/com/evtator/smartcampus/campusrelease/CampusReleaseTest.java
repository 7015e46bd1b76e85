/*
 * Drives the campus release screens end to end against SchoolServer's canned replies. It covers
 * the column list behind a disclaimer, the add form, the detail screen for publishers, auditors
 * and parents, the signature pad and the class picker. Each test opens activities with the extras
 * their callers put, answers the activities they start through ShadowActivity.receiveResult, and
 * reads the recorded request parameters with await. Before every test, signedInTeacher installs
 * teacher user 9 in school 3. The parent tests then switch GlobalMessageData to a parent whose
 * child has sid 42. Replies are put before the screen that asks for them is opened.
 */
package com.evtator.smartcampus.campusrelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.CheckItemAdapter;
import com.evtator.smartcampus.view.HorizontalListView;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

/**
 * Campus release: the columns and their releases, publishing one to classes, teachers and
 * auditors with pictures, its detail with who read it, the audit, and the reader's signature.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusReleaseTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Before
    public void signedInTeacher() throws Exception {
        // The session cookie sits on the shared downloader, so it applies to every screen opened
        // in the test.
        HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/eMedia");
        // sid 3 and userId 9 match the s_id and user id extras below and the userId of the own
        // releases, which ties those releases to this teacher.
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"sid\":3,\"userId\":9}"));
        // false selects the teacher side of GlobalMessageData. signedInParent later sets it to
        // true.
        GlobalMessageData.instance().setUserType(false);
        GlobalMessageData.instance().setUserId(9);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String, for comparing labels.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    /** As a push message opens it for a teacher. */
    private static Intent teacherList() {
        // The list may publish but not audit: teacher_author and release_author are true and
        // check_author is false.
        return new Intent(RuntimeEnvironment.getApplication(), CampusReleaseActivity.class).putExtra("school_id", "100")
                .putExtra("teacher_author", true).putExtra("s_id", "3").putExtra("user_id", 9)
                .putExtra("check_author", false).putExtra("release_author", true);
    }

    @Test
    public void disclaimerIsAcceptedOnceThenTheTeachersOwnReleasesShowTheirReadRate() {
        server.put("/new/school/publish/column/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"name\":\"校园新闻\",\"needAudit\":1}]}");
        server.put("/mew/school/publish/my/content/list.htm", "{\"code\":0,\"datas\":[{\"id\":31,\"userId\":9,\"title\":\"运动会\","
                + "\"status\":1,\"totalreachnum\":10,\"isreadnum\":7,\"createTime\":\"2024-03-09 08:00:00\"}]}");
        Activity declined = Robolectric.buildActivity(CampusReleaseActivity.class, teacherList()).setup().get();
        // Closing the disclaimer declines it.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        assertTrue(declined.isFinishing());
        // A declined disclaimer ends the screen before any column request is sent.
        assertTrue(server.requests("/new/school/publish/column/list.htm").isEmpty());

        Robolectric.buildActivity(CampusReleaseActivity.class, teacherList()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Accepting the disclaimer loads the columns with the school_id extra as schoolId, and
        // then the teacher's own releases.
        assertEquals("100", server.await("/new/school/publish/column/list.htm").param("schoolId"));
        server.await("/mew/school/publish/my/content/list.htm");

        // accepted once: the next time the list comes at once, "my releases" first
        Activity activity = Robolectric.buildActivity(CampusReleaseActivity.class, teacherList()).setup().get();
        // The latest dialog has no confirm button, so the disclaimer was not shown a second time.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        SchoolServer.Request mine = server.await("/mew/school/publish/my/content/list.htm");
        // The own list starts at page 1, with type 1.
        assertEquals("1", mine.param("type"));
        assertEquals("1", mine.param("page"));
        RecyclerView list = activity.findViewById(R.id.contentlistview);
        // The reply arrives later than setup, so the test waits for the single row before binding
        // it.
        SchoolServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Creating and binding row 0 by hand gives its views without a layout pass.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("运动会", ((TextView) row.itemView.findViewById(R.id.title_tv)).getText().toString());
        // The seconds of createTime are dropped.
        assertEquals("2024-03-09 08:00", ((TextView) row.itemView.findViewById(R.id.date_tv)).getText().toString());
        // 10 reached minus 7 read gives 3 unread.
        assertEquals("3人未读", ((TextView) row.itemView.findViewById(R.id.image_right_button)).getText().toString());
        // 7 read out of 10 reached gives 70%.
        assertEquals("阅读率70%", ((TextView) row.itemView.findViewById(R.id.bottom_textview)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addBtn).getVisibility());
    }

    @Test
    public void releaseGoesToChosenClassesTeachersAndAuditorsWithItsPictures() throws Exception {
        server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":77,\"ftpFileName\":\"http://s/a.jpg\"}]}");
        server.put("/school/publishing/content/add.htm", "{\"code\":0}");
        // Only the news column is selected, and it needs an audit; the notice column is a second
        // choice.
        ArrayList<PublishColumnBean> columns = new ArrayList<>();
        PublishColumnBean news = new PublishColumnBean(4, "校园新闻");
        news.needAudit = 1;
        news.isSel = true;
        columns.add(news);
        columns.add(new PublishColumnBean(6, "通知"));
        // as the list's add button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusReleaseAddActivity.class).putParcelableArrayListExtra("columnlist", columns);
        CampusReleaseAddActivity activity = Robolectric.buildActivity(CampusReleaseAddActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The selected column has needAudit 1, and the auditor row is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auditor_rl).getVisibility());
        activity.findViewById(R.id.custom_title_next_btn).performClick();
        // Submitting with no title only shows a toast; no request is awaited for it.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.title_et)).setText("运动会");

        // The class range opens the class picker, which is answered with its two extras.
        activity.findViewById(R.id.parent_range_tv).performClick();
        ArrayList<CampusClassInfo> classes = new ArrayList<>();
        // Class 12 comes back whole, and class 13 comes back with a "(1人)" suffix and one student,
        // sid 21, in staffs.
        classes.add(new CampusClassInfo(12, "一(1)班", "", true));
        classes.add(new CampusClassInfo(13, "一(2)班", "(1人)", false));
        ArrayList<StaffInfo> staffs = new ArrayList<>();
        StaffInfo picked = new StaffInfo();
        picked.groupId = 13;
        picked.sid = 21;
        staffs.add(picked);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS, classes).putExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS, staffs));
        // Classes are joined with "、", and each carries its own suffix.
        assertEquals("一(1)班、一(2)班(1人)", text(activity, R.id.parent_range_tv));
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.parent_confirm_rg)).getChildAt(2)).setChecked(true);

        activity.findViewById(R.id.teacher_range_tv).performClick();
        Intent teacherPicker = shadow.getNextStartedActivity();
        // The teacher range opens the picker in single-choice mode, and teacher 50 comes back from
        // it.
        assertTrue(teacherPicker.getBooleanExtra("is_radio", false));
        shadow.receiveResult(teacherPicker, Activity.RESULT_OK, new Intent().putExtra("teacher_id", 50).putExtra("teacher_name", "王老师"));
        GridView auditors = activity.findViewById(R.id.auditor_gv);
        // Tapping position 0 while no auditor is chosen opens a picker, which returns auditor 8.
        auditors.performItemClick(null, 0, 0);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("teacher_id", 8).putExtra("teacher_name", "李校长"));
        assertEquals(2, auditors.getAdapter().getCount());

        // The upload reads a real file, so three bytes are written into the cache dir.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ((GridView) activity.findViewById(R.id.file_gv)).performItemClick(null, 0, 0);
        Intent pictures = shadow.getNextStartedActivity();
        assertEquals(PictureAddActivity.class.getName(), pictures.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        shadow.receiveResult(pictures, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", paths));

        activity.findViewById(R.id.custom_title_next_btn).performClick();
        // The picture is uploaded before the release is added, and the fileId 77 from the upload
        // reply goes into the add request.
        server.await("/resource/upload.htm");
        SchoolServer.Request add = server.await("/school/publishing/content/add.htm");
        assertEquals("4", add.param("columnId"));
        assertEquals("运动会", add.param("title"));
        assertEquals("1", add.param("pushToParent"));
        assertEquals("2", add.param("parentConfirm"));
        // Only the whole class 12 goes into groupIds. The partly chosen class 13 is reached
        // through its student, sid 21.
        assertEquals("12", add.param("groupIds"));
        assertEquals("21", add.param("studentSids"));
        assertEquals("50", add.param("teacherSids"));
        assertEquals("8", add.param("checkUserIds"));
        assertNull(add.param("pushToStudent"));
        assertEquals("77", add.param("extrafileIds"));
        // The file parameter is built from the extension and the file name: "jpg_" plus "a.jpg".
        assertEquals("jpg_a.jpg", add.param("extrafileIdparams"));
        // picurl holds the uploaded picture's URL as URL-safe Base64.
        assertEquals("http://s/a.jpg", new String(Base64.decode(add.param("picurl"), Base64.URL_SAFE), "UTF-8"));
        // The screen finishes with RESULT_OK once the add reply comes back.
        SchoolServer.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    /**
     * One class with two students, one read and one unread, plus one unread teacher: 3 reached and
     * 1 read.
     */
    private static final String READERS = "\"studentgroup\":[{\"groupId\":12,\"classname\":\"一(1)班\",\"studentlist\":["
            + "{\"sid\":1,\"empname\":\"张三\",\"isRead\":1},{\"sid\":2,\"empname\":\"李四\",\"isRead\":0}]}],"
            + "\"teacherlist\":[{\"sid\":50,\"empname\":\"王老师\",\"isRead\":0}]";

    /** As the list opens a release. */
    private static Activity detail(boolean teacher) {
        ArrayList<PublishColumnBean> columns = new ArrayList<>();
        columns.add(new PublishColumnBean(4, "校园新闻"));
        // teacher chooses between the publisher view and the parent view. publish_id 31 is the
        // release id that the detail request carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusReleaseDetailActivity.class).putExtra("title", "校园新闻")
                .putExtra("s_id", "3").putExtra("teacher_author", teacher).putExtra("publish_id", 31).putExtra("mUser_Id", 9)
                .putParcelableArrayListExtra("columnlist", columns);
        return Robolectric.buildActivity(CampusReleaseDetailActivity.class, intent).setup().get();
    }

    @Test
    public void rejectedReleaseIsChangedWithItsReadersPicturesAndAuditorsKept() {
        // Status 2 with a checkremark stands for a rejected release whose reason is shown. Readers
        // come both as whole classes in studentgroup and as single students in studentlist.
        server.put("/publishing/detail.htm", "{\"code\":0,\"datas\":{\"id\":31,\"userId\":9,\"status\":2,\"columnId\":4,\"title\":\"运动会\","
                + "\"checkremark\":\"图片不清楚\",\"parentConfirm\":1,\"extraResList\":[{\"fileId\":66,\"content\":\"http://s/b.jpg\",\"fileIdparams\":\"jpg_b.jpg\"}],"
                + "\"checkuserlist\":[{\"checkUserId\":8,\"empname\":\"李校长\"}],\"studentgroup\":[{\"groupId\":12,\"classname\":\"一(1)班\"}],"
                + "\"studentlist\":[{\"sid\":21,\"groupId\":13,\"classname\":\"一(2)班\",\"empname\":\"张三\"}],\"teacherlist\":[{\"sid\":50,\"empname\":\"王老师\"}]}}");
        server.put("/school/publishing/content/edit.htm", "{\"code\":0}");
        Activity activity = detail(true);
        SchoolServer.idleUntil(() -> text(activity, R.id.check_remark).equals("审核不通过原因: 图片不清楚"));
        activity.findViewById(R.id.custom_title_next_img_btn).performClick();
        // The title menu's modify item starts the add form, and the test takes that intent to open
        // the form itself.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.meun_modify_item).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();

        Activity form = Robolectric.buildActivity(CampusReleaseAddActivity.class, edit).setup().get();
        assertEquals("运动会", text(form, R.id.title_et));
        // Whole class 12 and the single student of class 13 give the same range text as a freshly
        // picked choice.
        assertEquals("一(1)班、一(2)班(1人)", text(form, R.id.parent_range_tv));
        assertEquals("王老师", text(form, R.id.teacher_range_tv));
        form.findViewById(R.id.custom_title_next_btn).performClick();
        SchoolServer.Request change = server.await("/school/publishing/content/edit.htm");
        // A change goes to the edit path with contentId 31 and resends every kept reader, picture
        // and auditor.
        assertEquals("31", change.param("contentId"));
        assertEquals("4", change.param("columnId"));
        assertEquals("1", change.param("parentConfirm"));
        assertEquals("12", change.param("groupIds"));
        assertEquals("21", change.param("studentSids"));
        assertEquals("50", change.param("teacherSids"));
        assertEquals("8", change.param("checkUserIds"));
        assertEquals("66", change.param("extrafileIds"));
        assertEquals("jpg_b.jpg", change.param("extrafileIdparams"));
        SchoolServer.idleUntil(form::isFinishing);

        // When the form returns OK, the detail finishes and tells its caller through is_Modify.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_Modify", false));
    }

    @Test
    public void publisherSeesWhoHasNotReadPerClassRemindsThemAndDeletesTheRelease() {
        server.put("/publishing/detail.htm", "{\"code\":0,\"datas\":{\"id\":31,\"userId\":9,\"status\":1,\"title\":\"运动会\","
                + "\"totalreachnum\":3,\"isreadnum\":1,\"praisenum\":2," + READERS + "}}");
        server.put("/unread/remind.htm", "{\"code\":0}");
        server.put("/new/school/publish/content/delete.htm", "{\"code\":0}");
        Activity activity = detail(true);
        SchoolServer.Request request = server.await("/publishing/detail.htm");
        // The publisher's detail request uses type 0, while the parent's uses type 1.
        assertEquals("31", request.param("contentId"));
        assertEquals("0", request.param("type"));
        // 3 reached minus 1 read gives 2 unread.
        SchoolServer.idleUntil(() -> text(activity, R.id.unread_tv).equals("2人未读"));
        assertEquals("，2人点赞", text(activity, R.id.like_tv));
        // the teachers come before the classes
        assertEquals("教师 未读1人:", text(activity, R.id.unread_title));
        HorizontalListView classes = activity.findViewById(R.id.notify_detail_classname_hlv1);
        // The teachers take tile 0, so class 一(1)班 is tile 1. Tapping it switches the titles and
        // grids to that class.
        classes.getAdapter().getView(1, null, classes).findViewById(R.id.class_name_tv1).performClick();
        assertEquals("一(1)班 未读1人:", text(activity, R.id.unread_title));
        assertEquals("一(1)班 已读1人:", text(activity, R.id.read_title));
        // 李四 has isRead 0, so he is the first name in the unread grid.
        assertEquals("李四", ((java.util.Map<?, ?>) ((GridView) activity.findViewById(R.id.student_name_unread_gv)).getAdapter().getItem(0)).get("text"));

        activity.findViewById(R.id.custom_title_next_img_btn).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For this status 1 release the modify item is hidden, unlike for the rejected one above.
        assertEquals(View.GONE, menu.findViewById(R.id.meun_modify_item).getVisibility());
        menu.findViewById(R.id.meun_unread_item).performClick();
        assertEquals("31", server.await("/unread/remind.htm").param("schoolId"));
        menu.findViewById(R.id.meun_delete_item).performClick();
        // Deleting asks for confirmation first, and only the dialog's right button sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertEquals("31", server.await("/new/school/publish/content/delete.htm").param("contentId"));
        SchoolServer.idleUntil(activity::isFinishing);
        // The list is told to refresh through the refresh extra.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refresh", false));
    }

    @Test
    public void onlyAListedAuditorAuditsAndARejectionCarriesItsReason() {
        // Status 0 is a release waiting for audit, written by user 50. Its only auditor is 8, not
        // the signed-in 9.
        server.put("/publishing/detail.htm", "{\"code\":0,\"datas\":{\"id\":31,\"userId\":50,\"status\":0,\"checkuserlist\":[{\"checkUserId\":8}]}}");
        server.put("/new/school/publish/content/check.htm", "{\"code\":0}");
        Activity other = detail(true);
        server.await("/publishing/detail.htm");
        // The like row turning GONE marks that the detail reply has been applied.
        SchoolServer.idleUntil(() -> other.findViewById(R.id.givelike_rl).getVisibility() == View.GONE);
        // A teacher who is not in checkuserlist gets no audit buttons.
        assertEquals(View.GONE, other.findViewById(R.id.check_ll).getVisibility());

        server.put("/publishing/detail.htm", "{\"code\":0,\"datas\":{\"id\":31,\"userId\":50,\"status\":0,\"checkuserlist\":[{\"checkUserId\":9}]}}");
        Activity activity = detail(true);
        SchoolServer.idleUntil(() -> activity.findViewById(R.id.givelike_rl).getVisibility() == View.GONE);
        // With 9 listed as an auditor, the audit buttons show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_ll).getVisibility());
        activity.findViewById(R.id.audit_not_btn).performClick();
        // Rejecting asks for a reason in a dialog before anything is sent.
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.content_et)).setText("图片不清楚");
        reason.findViewById(R.id.right_btn).performClick();
        SchoolServer.Request check = server.await("/new/school/publish/content/check.htm");
        assertEquals("31", check.param("schoolId"));
        assertEquals("0", check.param("contentId"));
        assertEquals("图片不清楚", check.param("columnId"));
        SchoolServer.idleUntil(activity::isFinishing);
        // After the audit reply the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void parentReadsAndLikesAReleaseAndTheListLearnsOfTheLike() throws Exception {
        signedInParent();
        server.put("/publishing/detail.htm", "{\"code\":0,\"datas\":{\"id\":31,\"userId\":50,\"status\":1,\"totalreachnum\":3,\"praisenum\":2}}");
        server.put("/new/school/publish/content/read/and/praise.htm", "{\"code\":0}");
        Activity activity = detail(false);
        assertEquals("1", server.await("/publishing/detail.htm").param("type"));
        // Opening the detail as a parent marks the release read on its own, with type 0.
        SchoolServer.Request read = server.await("/new/school/publish/content/read/and/praise.htm");
        assertEquals("0", read.param("type"));
        assertEquals("42", read.param("contentId"));
        activity.findViewById(R.id.givelike_tv).performClick();
        SchoolServer.idleUntil(() -> server.requests("/new/school/publish/content/read/and/praise.htm").size() == 2);
        // The like goes to the same path with type 1.
        assertEquals("1", server.requests("/new/school/publish/content/read/and/praise.htm").get(1).param("type"));
        // The like count rises from the praisenum of 2 to 3.
        SchoolServer.idleUntil(() -> text(activity, R.id.givelike_tv).equals("3"));

        activity.onBackPressed();
        // Going back hands the list the release id and is_Praise, so the list can update its row.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(31, result.getIntExtra("publish_id", 0));
        assertTrue(result.getBooleanExtra("is_Praise", false));
    }

    private static void signedInParent() throws Exception {
        // true selects the parent side, and the child's sid 42 is the one the read requests use.
        GlobalMessageData.instance().setUserType(true);
        StudentBean child = new StudentBean(new JSONObject("{\"sid\":42,\"empName\":\"小明\"}"));
        GlobalMessageData.instance().setStudentBean(child);
    }

    @Test
    public void parentSignsTheReceiptAndTheSignatureGoesUpWithTheConfirmation() throws Exception {
        signedInParent();
        // parentConfirm 2 asks for a signature, and reback is the text shown to the parent.
        server.put("/publishing/detail.htm", "{\"code\":0,\"datas\":{\"id\":31,\"userId\":50,\"status\":1,\"parentConfirm\":2,\"reback\":\"请家长签字\"}}");
        server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":88,\"ftpFileName\":\"http://s/sign.png\"}]}");
        server.put("/new/school/publish/content/read/and/praise.htm", "{\"code\":0}");
        Activity activity = detail(false);
        SchoolServer.idleUntil(() -> text(activity, R.id.commot_btn).equals("点击此处签名"));
        assertEquals("请家长签字", text(activity, R.id.single_receipt_edit));
        activity.findViewById(R.id.commot_btn).performClick();
        Intent signing = shadowOf(activity).getNextStartedActivity();
        // The signature pad is started for release 31.
        assertEquals(31, signing.getIntExtra(CampuserBundleKeyName.ACTION_CONTENT_ID, 0));

        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, signing).setup().get();
        pad.findViewById(R.id.custom_title_next_btn).performClick();
        // Submitting an empty pad only shows a toast.
        assertEquals("请签名", ShadowToast.getTextOfLatestToast());
        View signView = ((android.view.ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and a move of the pointer draw one stroke on the pad's first child view.
        signView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.findViewById(R.id.custom_title_next_btn).performClick();
        Intent signed = shadowOf(pad).getResultIntent();
        // The pad saves the signature to a file and returns its path under sign_path.
        assertTrue(new File(signed.getStringExtra("sign_path")).exists());

        shadowOf(activity).receiveResult(signing, Activity.RESULT_OK, signed);
        // Advances the main looper by 800 ms so that work queued with a delay after the result can
        // run before the upload is awaited.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        server.await("/resource/upload.htm");
        SchoolServer.Request confirm = server.await("/new/school/publish/content/read/and/praise.htm");
        // The signature is uploaded first, then the confirmation is sent to the read path with
        // type 4.
        assertEquals("4", confirm.param("type"));
        assertEquals("88", confirm.param("pageSize"));
        // After the confirmation the button offers a new signature.
        SchoolServer.idleUntil(() -> text(activity, R.id.commot_btn).equals("已签名(点击可重签)"));
    }

    @Test
    public void aClassPartlyChosenThroughItsStudentsCompletesItsGradeAndComesBackWithItsCount() {
        Activity activity = openClassChoice();
        ShadowActivity shadow = shadowOf(activity);
        ListView rows = activity.findViewById(R.id.listview);
        // The grade row comes first, then its two classes.
        assertEquals(3, rows.getAdapter().getCount());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.check_iv).performClick();
        // Checking only the first class leaves the grade, at check state 0, unchecked.
        assertFalse(((CheckItemAdapter) rows.getAdapter()).getCheckState().get(0));

        // The student picker was opened for class 13.
        assertEquals("13", chooseOneStudentOfTheSecondClass(activity, rows).getStringExtra(CampuserBundleKeyName.ACTION_CLASS_ID));
        // A partly chosen second class counts toward the grade, so the grade and select-all both
        // become checked.
        assertTrue(((CheckItemAdapter) rows.getAdapter()).getCheckState().get(0));
        assertTrue(((CheckBox) activity.findViewById(R.id.all_check_box)).isChecked());

        activity.findViewById(R.id.custom_title_next_btn).performClick();
        ArrayList<CampusClassInfo> classes = (ArrayList<CampusClassInfo>) shadow.getResultIntent().getSerializableExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS);
        // The whole first class has no suffix.
        assertEquals("一(1)班", CampusReleaseAddActivity.rangeText(classes.subList(0, 1)));
        assertEquals("一(1)班、一(2)班(1人)", CampusReleaseAddActivity.rangeText(classes));
        ArrayList<StaffInfo> staffs = (ArrayList<StaffInfo>) shadow.getResultIntent().getSerializableExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS);
        assertEquals(21, staffs.get(0).sid);
        // The one chosen student comes back with the class it was picked from.
        assertEquals(13, staffs.get(0).groupId);
    }

    @Test
    public void openedForTheNoticesTheNoticeColumnIsLoaded() {
        // the news column is hidden from teachers, so the notice column's title comes second
        server.put("/new/school/publish/column/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"name\":\"校园新闻\",\"type\":1},"
                + "{\"id\":5,\"name\":\"通知公告\",\"isNotice\":1}]}");
        server.put("/new/school/publish/content/list.htm", "{\"code\":0,\"datas\":[]}");
        // isNotice makes the list load the column marked isNotice.
        Robolectric.buildActivity(CampusReleaseActivity.class, teacherList().putExtra("isNotice", true)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("5", server.await("/new/school/publish/content/list.htm").param("columnId"));
    }

    @Test
    public void aPartlyChosenClassChosenAgainAfterSelectAllIsClearedComesBackWhole() {
        Activity activity = openClassChoice();
        ShadowActivity shadow = shadowOf(activity);
        ListView rows = activity.findViewById(R.id.listview);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.check_iv).performClick();
        chooseOneStudentOfTheSecondClass(activity, rows);
        // select-all, checked by the grade it completed, is cleared; then the class alone is chosen
        ((CheckBox) activity.findViewById(R.id.all_check_box)).setChecked(false);
        // Clearing select-all unchecked everything, so tapping class 13's own row chooses it
        // whole.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.check_iv).performClick();

        activity.findViewById(R.id.custom_title_next_btn).performClick();
        ArrayList<CampusClassInfo> classes = (ArrayList<CampusClassInfo>) shadow.getResultIntent().getSerializableExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS);
        // Class 13 comes back whole, without the "(1人)" suffix, and class 12 is no longer chosen.
        assertEquals("一(2)班", CampusReleaseAddActivity.rangeText(classes));
    }

    /** The class choice as the publishing screen opens it, nothing chosen yet, with two classes of one grade. */
    private static Activity openClassChoice() {
        // Two classes, 12 and 13, named 一(1)班 and 一(2)班 from id - 11, both under grade 100, 一年级.
        java.util.List<GroupInfo> groups = new ArrayList<>();
        for (int id = 12; id <= 13; id++) {
            GroupInfo info = new GroupInfo();
            info.setId(id);
            info.setName("一(" + (id - 11) + ")班");
            info.setPid(100);
            info.setParentName("一年级");
            groups.add(info);
        }
        GlobalData.instance().setGroupInfos(groups);
        // Empty class and staff lists mean nothing is chosen when the picker opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusReleaseSelectClassActicity.class)
                .putExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS, new ArrayList<CampusClassInfo>())
                .putExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS, new ArrayList<StaffInfo>());
        return Robolectric.buildActivity(CampusReleaseSelectClassActicity.class, intent).setup().get();
    }

    /** The second class's students open and come back with one of them chosen; returns what opened them. */
    private static Intent chooseOneStudentOfTheSecondClass(Activity activity, ListView rows) {
        // Row 2's arrow opens the student list of class 13, which returns sid 21 with
        // ACTION_IS_ALL false.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.arrow_iv).performClick();
        Intent students = shadowOf(activity).getNextStartedActivity();
        ArrayList<Integer> picked = new ArrayList<>();
        picked.add(21);
        shadowOf(activity).receiveResult(students, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS, picked)
                .putExtra(CampuserBundleKeyName.ACTION_IS_ALL, false).putExtra(CampuserBundleKeyName.ACTION_CLASS_ID, "13"));
        return students;
    }
}
