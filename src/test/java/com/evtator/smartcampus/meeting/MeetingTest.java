/*
 * Robolectric tests of the meeting screens. They cover loading and ordering the meeting list,
 * opening the attendee screen for the user's own meeting, and scan-to-sign-in with a terminal id
 * handed back through an activity result. They also cover asking for leave with a required reason,
 * an organizer approving a leave, adapter row reuse for ended meetings, and the rules a scanned
 * code must meet. Every network call goes to the SchoolServer rule, which answers canned JSON by
 * path and records each request for later checks. A static signed-in user and a clock shift are
 * shared across tests, so both are set before each test and cleared after it.
 */
package com.evtator.smartcampus.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.scanner.CaptureResultListener;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
	/**
	 * Holds the canned responses: a path must be given a response with put before the screen
	 * requests it, and await blocks until that path has been requested.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * User id 5 attends meeting 25 (attendee 11) and organizes meeting 26, so the first test sees
	 * one row of each kind.
	 */
	@Before
	public void signedIn() {
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		InfoReleaseApplication.authenobjData.userId = 5;
	}

	/**
	 * Clears the clock shift and the static user so a later test cannot inherit them; the first
	 * test notes that a late list response still reads this user.
	 */
	@After
	public void signedOut() {
		GlobalUtil.instance().setMistiming(0);
		InfoReleaseApplication.authenobjData = null;
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so rows can be checked without
	 * the ListView being laid out or scrolled.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void meetingsSignInByScanAndAskLeave() {
		// one I attend (not signed in yet), one I organize
		server.put("/meeting.htm", "{\"code\":0,\"datas\":[{\"id\":25,\"name\":\"教研会\",\"meetingStatus\":1,\"organizer\":9,"
				+ "\"startTime\":\"2024-05-08 09:00:00\",\"endTime\":\"2024-05-08 10:00:00\",\"terminalID\":[{\"terminalID\":\"T1\"}],"
				+ "\"attendee\":[{\"attendeeId\":11,\"userId\":5,\"attendStatus\":5}]},"
				+ "{\"id\":26,\"name\":\"年级会\",\"meetingStatus\":1,\"organizer\":5,\"startTime\":\"2024-05-09 09:00:00\",\"endTime\":\"2024-05-09 10:00:00\","
				+ "\"attendee\":[{\"attendeeId\":12,\"userId\":8,\"attendStatus\":0,\"leaveReason\":\"病假\"}]}]}");
		MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		// The initial load happens during setup(), and the list is fetched with POST rather than
		// GET.
		assertEquals("POST", server.await("/meeting.htm").method);
		ListView list = meetings.findViewById(R.id.meeting_listview);
		// The response is parsed on a background path, so the adapter appears only after the
		// looper has idled.
		SchoolServer.idleUntil(() -> list.getAdapter() != null);

		// shown newest first: my own meeting opens its attendees
		View mine = row(list, 0);
		assertEquals("年级会", ((TextView) mine.findViewById(R.id.meeting_name_text)).getText().toString());
		list.performItemClick(mine, 0, 0);
		ShadowActivity shadow = shadowOf(meetings);
		ShadowActivity.IntentForResult attendees = shadow.getNextStartedActivityForResult();
		assertEquals(MeetingAttendeeActivity.class.getName(), attendees.intent.getComponent().getClassName());
		// Request code 2 identifies the attendee screen's result when the organizer returns to the
		// meeting list.
		assertEquals(2, attendees.requestCode);

		View other = row(list, 1);
		Button assign = other.findViewById(R.id.meeting_assign_btn);
		assertEquals("扫码签到", assign.getText().toString());
		// Granting CAMERA first lets the button go straight to the scanner instead of stopping at
		// a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assign.performClick();
		ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
		assertEquals(MeetingScanCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
		server.put("/assign/meeting.htm", "{\"code\":0}");
		// Simulates the scanner finishing with the terminal it read, which triggers the sign-in
		// request for the attendee row.
		shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("terminal_id", "T1"));
		SchoolServer.Request signIn = server.await("/assign/meeting.htm");
		// The sign-in carries the attendee id 11, not the user id 5 or the meeting id, and sends
		// the terminal as "id".
		assertEquals("11", signIn.param("attendeeId"));
		assertEquals("T1", signIn.param("id"));
		// the list again (the sign-in's path ends the same way)
		SchoolServer.idleUntil(() -> server.requests("/meeting.htm").size() == 3);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// a scan that failed says why
		shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("code_error", "终端不匹配！"));
		assertEquals("终端不匹配！", ShadowToast.getTextOfLatestToast());

		// asking leave needs a reason
		other.findViewById(R.id.meeting_apply_btn).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Committing with no reason chosen must show the prompt and send nothing.
		dialog.findViewById(R.id.meeting_apply_dialog_commit_btn).performClick();
		assertEquals("请输入不能参会原因", ShadowToast.getTextOfLatestToast());
		// Selecting this preset reason is what puts "病假" into the request below.
		dialog.findViewById(R.id.reason_text2).performClick();
		server.put("/leave/meeting.htm", "{\"code\":0}");
		dialog.findViewById(R.id.meeting_apply_dialog_commit_btn).performClick();
		SchoolServer.Request leave = server.await("/leave/meeting.htm");
		// Leave is asked per meeting (id 25), unlike sign-in, which is sent per attendee.
		assertEquals("25", leave.param("id"));
		assertEquals("病假", leave.param("reason"));
		SchoolServer.idleUntil(() -> !dialog.isShowing());
		// then the list again: its answer reads the signed-in user, so it must come before the test ends
		android.app.Dialog loading = ReflectionHelpers.getField(meetings, "progressDialog");
		SchoolServer.idleUntil(() -> server.requests("/meeting.htm").size() == 5 && !loading.isShowing());
	}

	/**
	 * Drives the attendee screen directly with a prepared attendee list, so no meeting list is
	 * needed.
	 */
	@Test
	public void organizerApprovesALeave() {
		server.put("/leave/meeting/check.htm", "{\"code\":0}");
		MeetingAttendeeBean asked = new MeetingAttendeeBean();
		asked.attendeeId = 12;
		asked.attendeeName = "李老师";
		// Status 0 together with a leave reason is the state in which tapping the status opens the
		// approval dialog.
		asked.status = 0;
		asked.leaveReason = "病假";
		ArrayList<MeetingAttendeeBean> attendees = new ArrayList<>();
		attendees.add(asked);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingAttendeeActivity.class);
		intent.putExtra("attendeeList", attendees);
		MeetingAttendeeActivity screen = Robolectric.buildActivity(MeetingAttendeeActivity.class, intent).setup().get();

		ListView list = screen.findViewById(R.id.meeting_attendee_listview);
		row(list, 0).findViewById(R.id.attendee_status_text).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("不能参会原因：病假", ((TextView) dialog.findViewById(R.id.reason_content)).getText().toString());
		dialog.findViewById(R.id.check_btn).performClick();
		SchoolServer.Request check = server.await("/leave/meeting/check.htm");
		assertEquals("12", check.param("attendeeId"));
		// Approval is sent as operation 1 for the attendee id 12.
		assertEquals("1", check.param("operation"));
		SchoolServer.idleUntil(() -> "审批完成".equals(ShadowToast.getTextOfLatestToast()));
		// the list changed: the meeting list reloads
		screen.onBackPressed();
		// Leaving after a change reports RESULT_OK, which the meeting list takes as the cue to
		// reload.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/**
	 * Guards against listeners kept on a recycled row: the row is bound first to an open meeting,
	 * then to an ended one.
	 */
	@Test
	public void aRowReusedForAnEndedMeetingSignsNothingIn() {
		MeetingBean open = new MeetingBean();
		open.status = 5;
		MeetingBean ended = new MeetingBean();
		ended.meetingStatus = 0;
		ended.status = 5;
		ArrayList<MeetingBean> beans = new ArrayList<>();
		beans.add(open);
		beans.add(ended);
		MeetingAdapter adapter = new MeetingAdapter(RuntimeEnvironment.getApplication(), beans);
		ArrayList<Integer> clicked = new ArrayList<>();
		// The listeners only record what they are given, so an empty list means neither button
		// fired.
		adapter.setOnAssignClickListener(clicked::add);
		adapter.setOnApplyClickListener(clicked::add);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// scrolled: the open meeting's row shows the ended one
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		row.findViewById(R.id.meeting_assign_btn).performClick();
		row.findViewById(R.id.meeting_apply_btn).performClick();
		assertTrue(clicked.isEmpty());
	}

	/**
	 * Feeds a code straight into the scanner's private capture listener, bypassing the camera. It
	 * checks that the scanner always finishes with RESULT_OK, even when it fails, and returns the
	 * result intent whose extras say what happened.
	 */
	private static Intent scanned(MeetingBean bean, String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingScanCodeActivity.class);
		intent.putExtra("meeting_bean", bean);
		MeetingScanCodeActivity scanner = Robolectric.buildActivity(MeetingScanCodeActivity.class, intent).setup().get();
		CaptureResultListener listener = ReflectionHelpers.getField(scanner, "captureResultListener");
		listener.onCapture(code);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		return shadowOf(scanner).getResultIntent();
	}

	@Test
	public void signInCodeMustBeThisMeetingsTerminalAndFresh() {
		MeetingBean bean = new MeetingBean();
		bean.id = 25;
		bean.terminalIds.add("T1");
		// the clock at minute 30: a code of minute 30 ("0130": 30 / 1) is fresh, one of minute 21 is not
		long now = System.currentTimeMillis();
		// The current minute of the hour; for example, at minute 45 and 20 s into it, the shift is
		// -15*60000 - 20000 + 1000 = -919000 ms, which lands 1 s into minute 30.
		long minute = (now / 60000) % 60;
		// The extra second keeps the shifted clock clear of a minute boundary while the test runs.
		GlobalUtil.instance().setMistiming((30 - minute) * 60000 - (now % 60000) + 1000);

		assertEquals("T1", scanned(bean, "T1-25-0130").getStringExtra("terminal_id"));
		// A code without its last part fails as invalid before any meeting or terminal check.
		assertEquals("无效会议二维码！", scanned(bean, "T1-25").getStringExtra("code_error"));
		assertEquals("会议不匹配！", scanned(bean, "T1-26-0130").getStringExtra("code_error"));
		assertEquals("终端不匹配！", scanned(bean, "T2-25-0130").getStringExtra("code_error"));
		// Same meeting and terminal but an older minute: only the freshness check can reject it,
		// and the result then has no terminal id.
		Intent stale = scanned(bean, "T1-25-0121");
		assertEquals("不在会议时间范围！", stale.getStringExtra("code_error"));
		assertNull(stale.getStringExtra("terminal_id"));
	}

	/**
	 * No clock shift is set here, so each code must be rejected as invalid before freshness is
	 * checked.
	 */
	@Test
	public void codesThatDoNotReadAsNumbersAreInvalid() {
		MeetingBean bean = new MeetingBean();
		bean.id = 25;
		bean.terminalIds.add("T1");
		assertEquals("无效会议二维码！", scanned(bean, "T1-abc-0130").getStringExtra("code_error"));
		assertEquals("无效会议二维码！", scanned(bean, "T1-25-0030").getStringExtra("code_error"));
		assertEquals("无效会议二维码！", scanned(bean, "T1-25-01a0").getStringExtra("code_error"));
	}
}
