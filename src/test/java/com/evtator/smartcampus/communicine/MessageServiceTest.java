package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evtator.smartcampus.communicine.agora.VideoCallActivity;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.utils.PasswordUtils;
import com.evtator.stomplib.dto.StompMessage;
import com.evtator.stub.MessageServer;
import com.evtator.stub.SchoolServer;
import com.evtator.utils.BaiscUrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	@Rule
	public SchoolServer server = new SchoolServer();
	private MessageServer messages;
	private ServiceController<MessageService> service;

	@Before
	public void signedInTeacher() throws Exception {
		messages = new MessageServer();
		BaiscUrlUtils.server_address = messages.address();
		GlobalMessageData.instance().setUserId(7);
		GlobalMessageData.instance().setUserType(false);
		GlobalMessageData.instance().setStomp(null);
	}

	@After
	public void close() throws Exception {
		if (service != null) {
			service.destroy();
		}
		GlobalMessageData.instance().setRoomId(null);
		GlobalMessageData.instance().setRoomInfo("");
		GlobalMessageData.instance().setStartCallActivity(false);
		messages.close();
	}

	/** Starts the service, as the main screens do after sign-in, and lets it in; returns its subscription id. */
	private String start() throws Exception {
		service = Robolectric.buildService(MessageService.class).create();
		StompMessage connect = StompMessage.from(messages.next());
		assertEquals("CONNECT", connect.getStompCommand());
		assertEquals(PasswordUtils.makeCipherText("7"), connect.findHeader("auth-token"));
		messages.send("CONNECTED\nversion:1.2\n\n\u0000");
		StompMessage subscribe = StompMessage.from(messages.next());
		assertEquals("/user/queue/msg", subscribe.findHeader("destination"));
		SchoolServer.idleUntil(() -> GlobalMessageData.instance().getStomp() != null);
		return subscribe.findHeader("id");
	}

	/** The messages that the service hands to the screens from now on. */
	private static List<MessageBean> received() {
		final List<MessageBean> got = new ArrayList<MessageBean>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add((MessageBean) intent.getSerializableExtra(MessageBundleKeyName.MESSAGE_BEAN));
			}
		}, new IntentFilter(MessageBundleKeyName.BROADCAST_MSG));
		return got;
	}

	@Test
	public void serviceSignsInWithTheUsersTokenAndHandsAMessageToTheScreens() throws Exception {
		final List<MessageBean> got = received();
		String subscription = start();
		messages.send("MESSAGE\ndestination:/user/queue/msg\nsubscription:" + subscription + "\nmessage-id:1\n\n"
				+ "{\"messageId\":12,\"fromUserId\":501,\"toUserId\":7,\"content\":\"明天带尺子\",\"type\":\"TEXT\"}\u0000");
		SchoolServer.idleUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return !got.isEmpty();
		});
		assertEquals("明天带尺子", got.get(0).content);
		assertEquals(501, got.get(0).fromUserId);
		// a frame after two heart-beats in the same text
		messages.send("\n\nMESSAGE\ndestination:/user/queue/msg\nsubscription:" + subscription + "\nmessage-id:5\n\n"
				+ "{\"messageId\":16,\"fromUserId\":501,\"toUserId\":7,\"content\":\"后天交作业\",\"type\":\"TEXT\"}\u0000");
		SchoolServer.idleUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return got.size() > 1;
		});
		assertEquals("后天交作业", got.get(1).content);
	}

	@Test
	public void aCallCancelledBeforeItRangHereStopsNoLaterMessage() throws Exception {
		// no call is being rung, e.g. the service started again since
		GlobalCallRecordsData.instance().setCallBean(null);
		GlobalCallRecordsData.instance().setMessageBean(null);
		final List<MessageBean> got = received();
		String subscription = start();
		messages.send("MESSAGE\ndestination:/user/queue/msg\nsubscription:" + subscription + "\nmessage-id:3\n\n"
				+ "{\"messageId\":14,\"fromUserId\":10000501,\"toUserId\":7,\"type\":\"TEXT\",\"content\":\"cmd=stop_video_call&roomId=r1\"}\u0000");
		messages.send("MESSAGE\ndestination:/user/queue/msg\nsubscription:" + subscription + "\nmessage-id:4\n\n"
				+ "{\"messageId\":15,\"fromUserId\":501,\"toUserId\":7,\"content\":\"明天带尺子\",\"type\":\"TEXT\"}\u0000");
		SchoolServer.idleUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return !got.isEmpty();
		});
		assertEquals("明天带尺子", got.get(got.size() - 1).content);
	}

	@Test
	public void anIncomingCallIsAnsweredWithAHeartBeatAndOpensTheCallScreen() throws Exception {
		String subscription = start();
		messages.send("MESSAGE\ndestination:/user/queue/msg\nsubscription:" + subscription + "\nmessage-id:2\n\n"
				+ "{\"messageId\":13,\"fromUserId\":10000501,\"toUserId\":7,\"type\":\"TEXT\",\"content\":"
				+ "\"cmd=start_video_call&roomId=r1&name=小明&video_enabled=false&is_agora_call=true&agora_app_id=app&protoVersion=2\"}\u0000");
		SchoolServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		StompMessage beat = StompMessage.from(messages.next());
		assertEquals("/app/msg/send", beat.findHeader("destination"));
		JSONObject body = new JSONObject(beat.getPayload());
		assertEquals(10000501, body.getInt("toUserId"));
		assertTrue(body.getString("content"), body.getString("content").startsWith("cmd=video_call_heartbit&roomId=r1"));

		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("r1", call.getStringExtra(MessageBundleKeyName.ROOM_ID));
		assertEquals("app", call.getStringExtra(MessageBundleKeyName.AGORA_APP_ID));
		assertEquals(10000501, ((MessageBean) call.getSerializableExtra(MessageBundleKeyName.MESSAGE_BEAN)).fromUserId);
	}
}
