/*
 * Exercises the parent's side of meetings: the per-child meeting list, joining a started meeting,
 * the waiting and in-meeting screen, and the incoming call screen. Meeting JSON is built with
 * times relative to the current clock, so whether a meeting counts as coming, started or past is
 * decided from the moment the test runs and not from fixed dates. List rows are created and bound
 * by hand through bind, so each row's views can be read regardless of what the RecyclerView has
 * laid out. The call tests also check the call flag on the GlobalMessageData singleton, which the
 * call screen sets and which rejecting or destroying the meeting clears.
 */
package com.evtator.smartcampus.parentsMeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.communicine.json.CallBean;
import com.evtator.smartcampus.parentsMeeting.json.PastMeetingBean;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ParentsMeetingTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Formats the current time plus the given minutes in the server's pattern; for example,
	 * at(-10080) is seven days earlier and at(1440) is one day later.
	 */
	private static String at(long fromNowMinutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + fromNowMinutes * 60000));
	}

	/**
	 * Every meeting lasts sixty minutes because endTime is begin plus 60. The status and
	 * attendstatus values go in as given, and name is inserted unescaped, so it must not contain a
	 * quote.
	 */
	private static String meeting(int id, String name, long begin, int status, String attend) {
		return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"beginTime\":\"" + at(begin) + "\",\"endTime\":\"" + at(begin + 60)
				+ "\",\"status\":" + status + ",\"attendstatus\":\"" + attend + "\"}";
	}

	/**
	 * Always asks for view type 0, so it suits adapters with a single row type, and the fresh
	 * holder is never attached to the list.
	 */
	private static View bind(RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(holder, position);
		return holder.itemView;
	}

	/**
	 * Fills the fields the call and meeting screens read; the teacher name and the meeting name
	 * are the ones asserted in the ringing hint and the meeting title.
	 */
	private static CallBean call() {
		CallBean bean = new CallBean();
		bean.roomId = "r9";
		bean.name = "王老师";
		bean.url = "";
		bean.meetingName = "期中家长会";
		bean.agoraAppId = "app";
		return bean;
	}

	@Test
	public void listSplitsComingAndPastMeetingsAndJoinsAStartedOne() {
		// tomorrow's, one that starts in two minutes (open five minutes before), one ended on the
		// server, and one ended by its server status though its time is still to come
		server.put("/air/parent/meeting/list.htm", "{\"code\":0,\"datas\":[" + meeting(1, "明天", 1440, 1, "") + ","
				+ meeting(2, "马上", 2, 1, "") + "," + meeting(3, "上周", -10080, 3, "未参加") + "," + meeting(4, "取消", 60, 0, "") + "]}");
		server.put("/join/meeting.htm", "{\"code\":0}");
		StudentBean child = new StudentBean();
		child.sid = 7;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentsMeetingListActivity.class);
		intent.putExtra("STUDENT_BEAN", child);
		ParentsMeetingListActivity list = Robolectric.buildActivity(ParentsMeetingListActivity.class, intent).setup().get();

		// The list is requested for the sid of the child passed in the STUDENT_BEAN extra.
		assertEquals("7", server.await("/air/parent/meeting/list.htm").param("sid"));
		RecyclerView coming = list.findViewById(R.id.meeting_lv);
		RecyclerView past = list.findViewById(R.id.past_meeting_lv);
		SchoolServer.idleUntil(() -> coming.getAdapter() != null);
		// Meetings 1 and 2 are coming, while meeting 3 has ended by its time and meeting 4 by its
		// status 0, so each list holds two.
		assertEquals(2, coming.getAdapter().getItemCount());
		assertEquals(2, past.getAdapter().getItemCount());
		View started = bind(coming, 0);
		assertEquals("马上", ((TextView) started.findViewById(R.id.meeting_name_view)).getText().toString());
		// Meeting 2 begins in two minutes, inside the five-minute early window, so it is shown as
		// started and placed ahead of tomorrow's meeting.
		assertEquals("已开始", ((TextView) started.findViewById(R.id.meeting_status_view)).getText().toString());
		View later = bind(coming, 1);
		assertEquals("待开始", ((TextView) later.findViewById(R.id.meeting_status_view)).getText().toString());
		// the latest first
		View missed = bind(past, 1);
		assertEquals("上周", ((TextView) missed.findViewById(R.id.meeting_name_view)).getText().toString());
		assertEquals(View.VISIBLE, missed.findViewById(R.id.meeting_status_view).getVisibility());
		// Only the past meeting with an attendance text shows its status label; meeting 4 has an
		// empty attendstatus, so its label is hidden.
		assertEquals(View.GONE, bind(past, 0).findViewById(R.id.meeting_status_view).getVisibility());

		// a meeting still to start can't be joined
		later.performClick();
		// Checked without idling, because a click on a meeting that has not started sends no
		// request at all.
		assertTrue(server.requests("/join/meeting.htm").isEmpty());
		started.performClick();
		SchoolServer.Request join = server.await("/join/meeting.htm");
		// The join request carries the meeting's id and the child's sid.
		assertEquals("2", join.param("meetingId"));
		assertEquals("7", join.param("sid"));
		ShadowActivity shadow = shadowOf(list);
		// The meeting screen is started for a result only after the join response is handled, so
		// the test idles until that launch is queued.
		SchoolServer.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult meetingScreen = shadow.getNextStartedActivityForResult();
		assertEquals(FamilyParentsMeetingActivity.class.getName(), meetingScreen.intent.getComponent().getClassName());
		assertEquals(2, ((PastMeetingBean) meetingScreen.intent.getSerializableExtra("MEETING_BEAN")).id);

		// the parent waits there for the teacher's call; leaving reloads the list
		FamilyParentsMeetingActivity waiting = Robolectric.buildActivity(FamilyParentsMeetingActivity.class, meetingScreen.intent).setup().get();
		assertEquals("等待老师发起会议", ((TextView) waiting.findViewById(R.id.meeting_text1)).getText().toString());
		waiting.findViewById(R.id.mute_btn).performClick();
		assertEquals("已禁言", ((TextView) waiting.findViewById(R.id.mute_text)).getText().toString());
		waiting.findViewById(R.id.right_btn).performClick();
		assertTrue(waiting.isFinishing());
		// Handing RESULT_OK back to the list makes it request its meetings again, which shows up
		// as a second list request.
		shadow.receiveResult(meetingScreen.intent, Activity.RESULT_OK, null);
		SchoolServer.idleUntil(() -> server.requests("/air/parent/meeting/list.htm").size() == 2);
	}

	@Test
	public void callRingsAndRejectingEndsTheCall() {
		// Gives every media source an empty MediaInfo so that the shadow MediaPlayer accepts the
		// ringtone source when the call screen plays it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentsMeetingCallActivity.class);
		intent.putExtra(MessageBundleKeyName.CALL_BEAN, call());
		ParentsMeetingCallActivity ringing = Robolectric.buildActivity(ParentsMeetingCallActivity.class, intent).setup().get();

		// Opening the call screen alone sets the shared call flag.
		assertTrue(GlobalMessageData.instance().getIsCall());
		assertEquals("王老师", ((TextView) ringing.findViewById(R.id.teacher_name)).getText().toString());
		assertEquals("邀请你参加期中家长会", ((TextView) ringing.findViewById(R.id.meeting_call_hint)).getText().toString());
		ringing.findViewById(R.id.reject_btn_rl).performClick();
		assertTrue(ringing.isFinishing());
		assertFalse(GlobalMessageData.instance().getIsCall());
		// Rejecting starts no other screen.
		assertNull(shadowOf(ringing).getNextStartedActivity());
	}

	@Test
	public void acceptedCallJoinsTheMeetingMutedAndLeaving() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentsMeetingCallActivity.class);
		intent.putExtra(MessageBundleKeyName.CALL_BEAN, call());
		ParentsMeetingCallActivity ringing = Robolectric.buildActivity(ParentsMeetingCallActivity.class, intent).setup().get();
		ringing.findViewById(R.id.accept_btn_rl).performClick();
		Intent accepted = shadowOf(ringing).getNextStartedActivity();
		assertEquals(FamilyParentsMeetingActivity.class.getName(), accepted.getComponent().getClassName());

		// Keeps the controller so the test can destroy the activity later and check what teardown
		// resets.
		ActivityController<FamilyParentsMeetingActivity> controller = Robolectric.buildActivity(FamilyParentsMeetingActivity.class, accepted).setup();
		FamilyParentsMeetingActivity meeting = controller.get();
		AudioManager audio = (AudioManager) meeting.getSystemService(Context.AUDIO_SERVICE);
		assertEquals("期中家长会", ((TextView) meeting.findViewById(R.id.meeting_name)).getText().toString());
		// Setup adds exactly one view to the local video container.
		assertEquals(1, ((FrameLayout) meeting.findViewById(R.id.local_video_view_container)).getChildCount());
		// A meeting joined from an accepted call starts with the microphone muted on the system
		// AudioManager.
		assertTrue(audio.isMicrophoneMute());

		// the microphone goes on and off with its button
		meeting.findViewById(R.id.mute_btn).performClick();
		assertFalse(audio.isMicrophoneMute());
		assertEquals("麦克风", ((TextView) meeting.findViewById(R.id.mute_text)).getText().toString());
		meeting.findViewById(R.id.mute_btn).performClick();
		assertTrue(audio.isMicrophoneMute());

		meeting.findViewById(R.id.put_question_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.end_question_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Pressing back sets RESULT_OK, but only destroying the activity clears the call flag and
		// unmutes the microphone, so both are checked after destroy.
		meeting.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(meeting).getResultCode());
		controller.destroy();
		assertFalse(GlobalMessageData.instance().getIsCall());
		assertFalse(audio.isMicrophoneMute());
	}
}
