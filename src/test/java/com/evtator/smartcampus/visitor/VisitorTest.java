/*
 * Covers the teacher's side of visitor invitations against a stub school server. The invitation
 * screen opens each sub-screen, and the tests build those screens from the intents it started.
 * InviteParentsActivity serves both kinds of invitation and also shows an existing invitation's
 * details, chosen by the intent's extras. Screens that are started for a result get their answers
 * through the shadow's receiveResult, just as the picker or guest input screen would give them.
 * The before-hook puts school 3 and a signed-in user into the GlobalData singleton, which gives
 * the schoolId parameter and the sign-in code's contents.
 */
package com.evtator.smartcampus.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.stub.SchoolServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Visitors, the teacher's side: the invitation screen, inviting parents or guests, the records
 * with an invitation's details and its cancelling, and the school's sign-in code.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {
    /**
     * A fresh server rule for every test, since JUnit builds a new test object per method.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    @Before
    public void signedInTeacher() throws Exception {
        // schoolId 3 is sent with invitations and list requests, and both the id and the name go
        // into the sign-in code.
        GlobalData.instance().setSchoolId("3");
        GlobalData.instance().setSchoolName("实验小学");
        GlobalData.instance().setAuthenUser(new AuthenobjBean(new JSONObject("{\"userId\":11,\"sid\":7}")));
    }

    /** The screen that the invitation screen's button opens, as it opens it. */
    private static Intent openFrom(int buttonId) {
        // A new invitation screen is built for every call; only the intent it starts on the click
        // is kept.
        Activity visitors = Robolectric.buildActivity(InviteVisitorActivity.class).setup().get();
        visitors.findViewById(buttonId).performClick();
        return shadowOf(visitors).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * sId is the id that ends up in the sids fields of the invitation request.
     */
    private static SortModel student(int sId, String name) {
        SortModel model = new SortModel(name, "", 0);
        model.sId = sId;
        return model;
    }

    /** The students picker answers with these students. */
    private static void pickStudents(Activity screen, SortModel... students) {
        // add_img starts the student picker for a result; its answer is fed back as a sel_student
        // list.
        screen.findViewById(R.id.add_img).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("sel_student", new ArrayList<>(Arrays.asList(students))));
    }

    /** The time picker's confirm, at the time it opens on (now). */
    private static String pickTime(Activity screen) {
        // The time dialog's confirm is pressed without changing anything, so the picked time is
        // the dialog's starting time; the text then shown on the screen is returned.
        screen.findViewById(R.id.btn_select_invite_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        return text(screen, R.id.text_selected_invite_time);
    }

    @Test
    public void invitingParentsSendsThePresetCauseThePickedTimeAndEachStudentOnce() {
        server.put("/add/invitation.htm", "{\"code\":0}");
        Intent intent = openFrom(R.id.btn_invite_parents);
        // function_type 1 opens the screen for inviting parents, titled accordingly.
        assertEquals(1, intent.getIntExtra("function_type", 0));
        Activity screen = Robolectric.buildActivity(InviteParentsActivity.class, intent).setup().get();
        assertEquals("邀请学生家长", text(screen, R.id.title_view));

        // a student picked twice is in the grid once
        pickStudents(screen, student(501, "李明"), student(502, "王芳"));
        // 502 comes in both picks, so the grid holds 501, 502 and 503 once each.
        pickStudents(screen, student(502, "王芳"), student(503, "张强"));
        assertEquals(3, ((GridView) screen.findViewById(R.id.student_gv)).getAdapter().getCount());

        // The cause dialog lists preset causes: picking item2 copies its text into the cause field
        // and closes the dialog.
        screen.findViewById(R.id.input_img).performClick();
        Dialog causes = ShadowDialog.getLatestDialog();
        String cause = ((TextView) causes.findViewById(R.id.item2)).getText().toString();
        causes.findViewById(R.id.item2).performClick();
        assertEquals(cause, text(screen, R.id.edit_invite_cause));
        assertFalse(causes.isShowing());
        String time = pickTime(screen);

        screen.findViewById(R.id.btn_send_invite).performClick();
        SchoolServer.Request request = server.await("/add/invitation.htm");
        assertEquals(cause, request.param("cause"));
        assertEquals("3", request.param("schoolId"));
        // The shown time, date then HH:mm, is split into a date parameter and a time parameter
        // with seconds, e.g. 2023-05-01 09:30 becomes date 2023-05-01 and time 09:30:00.
        assertEquals(time, request.param("date") + " " + request.param("time").substring(0, 5));
        assertTrue(request.param("time").endsWith(":00"));
        // Students go in the body as repeated sids fields in grid order, 502 only once.
        assertEquals("sids=501&sids=502&sids=503", request.body);
        SchoolServer.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void sendingAsksForTheCauseThenTheTimeThenTheParents() {
        // Each refusal names the next missing item: cause first, then time, then parents; nothing
        // is sent until all three are there.
        Activity screen = Robolectric.buildActivity(InviteParentsActivity.class, openFrom(R.id.btn_invite_parents)).setup().get();
        View send = screen.findViewById(R.id.btn_send_invite);
        send.performClick();
        assertEquals("请添加邀请事由", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_invite_cause)).setText("家长会");
        send.performClick();
        assertEquals("请先选择到访时间", ShadowToast.getTextOfLatestToast());
        pickTime(screen);
        send.performClick();
        assertEquals("请先添加学生家长", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/add/invitation.htm").isEmpty());
    }

    @Test
    public void invitingGuestsSendsEachTypedGuestOnceByPhone() {
        server.put("/add/invitation.htm", "{\"code\":0}");
        Intent intent = openFrom(R.id.btn_invite_guests);
        Activity screen = Robolectric.buildActivity(InviteParentsActivity.class, intent).setup().get();
        assertEquals("邀请校外访客", text(screen, R.id.title_view));
        // The third guest repeats the first's name and phone, so only two reach the list.
        String[][] guests = {{"赵六", "13812345678"}, {"钱七", "13912345678"}, {"赵六", "13812345678"}};
        for (String[] guest : guests) {
            screen.findViewById(R.id.input_btn).performClick();
            Intent typing = shadowOf(screen).getNextStartedActivityForResult().intent;
            // The input screen is built from the intent the invitation screen started, and its
            // result is fed back under that same intent.
            Activity input = Robolectric.buildActivity(InviteInputGuestActivity.class, typing).setup().get();
            ((EditText) input.findViewById(R.id.edit_invite_name)).setText(guest[0]);
            ((EditText) input.findViewById(R.id.edit_invite_phone_number)).setText(guest[1]);
            input.findViewById(R.id.btn_confirm).performClick();
            assertTrue(input.isFinishing());
            shadowOf(screen).receiveResult(typing, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        }
        ListView persons = screen.findViewById(R.id.list_invite_persons);
        assertEquals(2, persons.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.edit_invite_cause)).setText("参观学校");
        pickTime(screen);
        screen.findViewById(R.id.btn_send_invite).performClick();
        SchoolServer.Request request = server.await("/add/invitation.htm");
        // Guests are sent as name and phone pairs in the order typed, names form-encoded and the
        // repeated guest left out.
        assertEquals("name=%E8%B5%B5%E5%85%AD&phone=13812345678&name=%E9%92%B1%E4%B8%83&phone=13912345678", request.body);
        SchoolServer.idleUntil(screen::isFinishing);
    }

    @Test
    public void aTypedGuestNeedsANameAndAValidPhone() {
        Activity input = Robolectric.buildActivity(InviteInputGuestActivity.class).setup().get();
        View confirm = input.findViewById(R.id.btn_confirm);
        confirm.performClick();
        assertEquals("请输入受邀人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edit_invite_name)).setText("赵六");
        confirm.performClick();
        assertEquals("请输入受邀人手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edit_invite_phone_number)).setText("12345");
        confirm.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
    }

    /**
     * The invitation starts today, so the details screen treats it as today's invitation; status 0
     * can still be cancelled and -1 has been cancelled, as the two detail tests show.
     */
    private static String invitation(int id, int status, String invitees) {
        return "{\"id\":" + id + ",\"content\":\"家长会\",\"startDate\":\"" + TimeUtils.getCurrentDate()
                + "\",\"startTime\":\"08:30:00\",\"status\":" + status + ",\"inviteesList\":[" + invitees + "]}";
    }

    /**
     * The phone ends in the status digit; sidType 4 shows the guest form and 1 the parents form,
     * and status 2 counts as arrived, as the totals checked below show.
     */
    private static String invitee(int sidType, String name, int status) {
        return "{\"sid\":9,\"sidType\":" + sidType + ",\"name\":\"" + name + "\",\"phone\":\"1380000000" + status
                + "\",\"status\":" + status + "}";
    }

    @Test
    public void aRecordOpensItsDetailsWhereItIsCancelledAndTheRecordsAreLoadedAgain() {
        String guests = invitee(4, "赵六", 2) + "," + invitee(4, "钱七", 0);
        // The list holds invitation 41, still open, and 42, cancelled, each with two guests of
        // whom one has come.
        server.put("/invitation/list.htm", "{\"code\":0,\"data\":[" + invitation(41, 0, guests) + ","
                + invitation(42, -1, guests) + "]}");
        server.put("/invitation/details.htm", "{\"code\":0,\"data\":[" + invitation(41, 0, guests) + "]}");
        server.put("/cancel/invitation.htm", "{\"code\":0}");
        Activity records = Robolectric.buildActivity(InviteRecordsActivity.class, openFrom(R.id.btn_invite_records)).setup().get();
        assertEquals("3", server.await("/invitation/list.htm").param("schoolId"));
        ListView list = records.findViewById(R.id.list_invite_records);
        SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Clicking row 0 opens the details of invitation 41 for a result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent intent = shadowOf(records).getNextStartedActivityForResult().intent;
        // The details are shown by the same InviteParentsActivity, from the intent the records
        // screen started.
        Activity details = Robolectric.buildActivity(InviteParentsActivity.class, intent).setup().get();
        assertEquals("41", server.await("/invitation/details.htm").param("inviteId"));
        // guests of a cancellable invitation of today: who has come, and the cancel button
        SchoolServer.idleUntil(() -> details.findViewById(R.id.btn_cancel_invite).getVisibility() == View.VISIBLE);
        assertEquals("邀请校外访客", text(details, R.id.title_view));
        assertEquals("家长会", text(details, R.id.edit_invite_cause));
        assertEquals(TimeUtils.getCurrentDate() + " 08:30", text(details, R.id.text_selected_invite_time));
        // Expected, arrived and absent counts come from three views: two guests, the one with
        // status 2 arrived and the other not.
        assertEquals("应到2人，实到1人，未到1人", text(details, R.id.visitor_text3) + text(details, R.id.visitor_text2)
                + text(details, R.id.visitor_text1));
        assertEquals(2, ((ListView) details.findViewById(R.id.list_invite_persons)).getAdapter().getCount());
        // The details form has no send button; only the cancel button is offered.
        assertEquals(View.GONE, details.findViewById(R.id.btn_send_invite).getVisibility());

        details.findViewById(R.id.btn_cancel_invite).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // An empty reason is refused before any request.
        reason.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入取消原因！", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.edit)).setText(" 改期 ");
        // The reason is trimmed before sending, so the spaces around the typed text are dropped.
        reason.findViewById(R.id.right_btn).performClick();
        assertEquals("改期", server.await("/cancel/invitation.htm").param("reason"));
        assertEquals("41", server.requests("/cancel/invitation.htm").get(0).param("inviteId"));
        SchoolServer.idleUntil(details::isFinishing);

        // Giving the records screen its result back, with no data, makes it load the list again: a
        // second list request.
        shadowOf(records).receiveResult(intent, shadowOf(details).getResultCode(), null);
        SchoolServer.idleUntil(() -> server.requests("/invitation/list.htm").size() == 2);
    }

    @Test
    public void aCancelledParentsInvitationIsShownWithoutCancelOrChanges() {
        server.put("/invitation/details.htm", "{\"code\":0,\"data\":[" + invitation(43, -1,
                invitee(1, "李明", 2) + "," + invitee(1, "王芳", 0) + "," + invitee(1, "张强", 0)) + "]}");
        // as a visitor audit message opens it (MessageUtil)
        Intent intent = new Intent().putExtra("function_type", 9).putExtra("invite_id", 43);
        // function_type 9 with an invite_id opens an invitation's details straight away, without
        // the records screen.
        Activity details = Robolectric.buildActivity(InviteParentsActivity.class, intent).setup().get();
        // The parents' arrival row shows once the details reply is handled; with statuses 2, 0 and
        // 0, two have not come.
        SchoolServer.idleUntil(() -> details.findViewById(R.id.parent_signin_rl).getVisibility() == View.VISIBLE);
        assertEquals("邀请学生家长", text(details, R.id.title_view));
        assertEquals("未到2人", text(details, R.id.parent_text1));
        GridView grid = details.findViewById(R.id.student_gv);
        assertEquals(3, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        // A cancelled invitation can't be changed: items have no delete button, and cancel, add
        // and cause editing are all off.
        assertEquals(View.GONE, item.findViewById(R.id.del_btn).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_cancel_invite).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.add_img).getVisibility());
        assertFalse(details.findViewById(R.id.edit_invite_cause).isEnabled());

        // an invitation the server no longer has: the wait ends and no mode is shown
        server.put("/invitation/details.htm", "{\"code\":0,\"data\":[]}");
        // With no invitation in data the student list stays hidden, so the screen shows no mode at
        // all.
        Activity gone = Robolectric.buildActivity(InviteParentsActivity.class, intent).setup().get();
        // Right after setup the latest dialog is the wait shown while the details load.
        Dialog wait = ShadowDialog.getLatestDialog();
        SchoolServer.idleUntil(() -> !wait.isShowing());
        assertEquals(View.GONE, gone.findViewById(R.id.student_list_rl).getVisibility());
    }

    @Test
    public void theSchoolCodeHoldsTheSchoolAndTheLastEightOfItsSign() throws Exception {
        // the invitation screen's back button opens the sign-in code
        Intent intent = openFrom(R.id.back_btn);
        Activity code = Robolectric.buildActivity(SigninCodeActivity.class, intent).setup().get();
        // The code image's pixels are read back and decoded with ZXing to get the text the code
        // holds.
        Bitmap image = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();

        // The school name is URL-encoded in UTF-8 before it goes into the query that is signed.
        String name = URLEncoder.encode("实验小学", "UTF-8");
        // The sign is the last eight hex digits of the MD5 of the scId and scName query; %032x
        // keeps leading zeros, so substring(24) always gives exactly eight digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("scId=3&scName=" + name).getBytes("UTF-8"))));
        assertEquals("https://msp.campus.example/app/h5/SCBleDoor?scId=3&scName=" + name + "&sign="
                + md5.substring(24), content);
    }

    @Test
    public void theCodeButtonsFirstAskForStorageThenSaveTheCode() {
        Activity code = Robolectric.buildActivity(SigninCodeActivity.class, openFrom(R.id.back_btn)).setup().get();
        code.findViewById(R.id.photo_btn).performClick();
        // Without storage permission the first click only asks for it, and no toast is shown yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(code).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getLatestToast());

        // with storage granted, the code goes into the gallery
        shadowOf(code.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted, the same button saves the code and a toast confirms it.
        code.findViewById(R.id.photo_btn).performClick();
        assertEquals("二维码保存成功，请到相册中查看!", ShadowToast.getTextOfLatestToast());
    }
}
