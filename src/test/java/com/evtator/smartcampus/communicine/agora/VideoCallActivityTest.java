package com.evtator.smartcampus.communicine.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.GlobalCallRecordsData;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.communicine.json.CallBean;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.stomplib.Stomp;
import com.evtator.stomplib.StompClient;
import com.evtator.stomplib.dto.StompMessage;
import com.evtator.stub.MessageServer;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import io.agora.rtc.IRtcEngineEventHandler;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
	@Rule
	public SchoolServer server = new SchoolServer();
	private MessageServer messages;
	private ActivityController<VideoCallActivity> call;

	@Before
	public void connected() throws Exception {
		// the ring tone plays on the shadow media player
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		messages = new MessageServer();
		StompClient stomp = Stomp.over(Stomp.ConnectionProvider.OKHTTP, "wss://" + messages.address() + "/easyad/stomp/websocket",
				new HashMap<String, String>(), new OkHttpClient());
		stomp.connect(null);
		messages.next();
		messages.send("CONNECTED\nversion:1.2\n\n\u0000");
		SchoolServer.idleUntil(stomp::isConnected);
		GlobalMessageData.instance().setStomp(stomp);
		GlobalMessageData.instance().setUserId(7);
	}

	@After
	public void close() throws Exception {
		// an answered call sends its heart-beat every 3 s until the screen is destroyed; left alive,
		// it would go on sending through the next test's STOMP client
		call.pause().stop().destroy();
		messages.close();
	}

	/** Opened the way the message service opens it for an incoming voice call. */
	private VideoCallActivity incomingCall() {
		MessageBean invite = new MessageBean("cmd=start_video_call&roomId=r1", "2024-03-09 14:00:00", 10000501);
		invite.toUserId = 7;
		invite.callBean = new CallBean();
		invite.callBean.roomId = "r1";
		invite.callBean.setAudioCodec("OPUS");
		GlobalCallRecordsData.instance().setCallBean(invite.callBean);
		GlobalCallRecordsData.instance().setMessageBean(invite);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class);
		intent.putExtra(MessageBundleKeyName.ROOM_ID, "r1");
		intent.putExtra(MessageBundleKeyName.FROM_USER_NAME, "小明");
		intent.putExtra(MessageBundleKeyName.IS_VIDEO, false);
		intent.putExtra(MessageBundleKeyName.AGORA_APP_ID, "app");
		intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, invite);
		call = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
		return call.get();
	}

	private JSONObject nextCommand() throws Exception {
		StompMessage send = StompMessage.from(messages.next());
		assertEquals("/app/msg/send", send.findHeader("destination"));
		return new JSONObject(send.getPayload());
	}

	@Test
	public void answeringTellsTheCallerOverTheMessageService() throws Exception {
		VideoCallActivity activity = incomingCall();
		assertEquals("小明", ((TextView) activity.findViewById(R.id.audio_name)).getText().toString());

		activity.findViewById(R.id.accept_btn_img).performClick();
		JSONObject answer = nextCommand();
		assertEquals(10000501, answer.getInt("toUserId"));
		assertEquals(7, answer.getInt("fromUserId"));
		assertTrue(answer.getString("content"), answer.getString("content").startsWith("cmd=recept_video_call&roomId=r1&protoVersion=2&audio_codec=opus"));
		assertEquals(View.GONE, activity.findViewById(R.id.accept_btn_rl).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mute_btn_rl).getVisibility());
	}

	@Test
	public void rejectingTellsTheCallerReportsTheCallAndCloses() throws Exception {
		VideoCallActivity activity = incomingCall();
		activity.findViewById(R.id.reject_btn_img).performClick();
		assertTrue(nextCommand().getString("content").startsWith("cmd=reject_video_call&roomId=r1"));
		SchoolServer.Request report = server.await("/call/record/report.htm");
		assertEquals("r1", report.param("roomId"));
		// the student's id is the caller's less 10000000
		assertEquals("501", report.param("toStudentId"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hangingUpWithinTheFirstSecondJoinsNoChannel() throws Exception {
		VideoCallActivity activity = incomingCall();
		activity.findViewById(R.id.accept_btn_img).performClick();
		activity.findViewById(R.id.reject_type_btn_img).performClick();
		assertTrue(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, GlobalCallRecordsData.instance().getUserJoinTime());
	}

	@Test
	public void theFirstRemoteFrameFromTheEngineThreadShowsTheCallConnected() throws Exception {
		VideoCallActivity activity = incomingCall();
		activity.findViewById(R.id.accept_btn_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the engine calls back on its own worker thread
		IRtcEngineEventHandler events = ReflectionHelpers.getField(activity, "mRtcEventHandler");
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		Thread engine = new Thread(() -> {
			try {
				events.onFirstRemoteVideoFrame(10000501, 640, 360, 0);
			} catch (Throwable t) {
				thrown.set(t);
			}
		});
		engine.start();
		engine.join();
		assertNull(thrown.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已接通", ((TextView) activity.findViewById(R.id.accept_type_tv)).getText().toString());
	}
}
