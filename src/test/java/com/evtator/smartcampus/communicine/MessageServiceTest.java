package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.utils.PasswordUtils;
import com.evtator.stomplib.dto.StompMessage;
import com.evtator.stub.MessageServer;
import com.evtator.stub.SchoolServer;
import com.evtator.utils.BaiscUrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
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
		messages.close();
	}

	@Test
	public void serviceSignsInWithTheUsersTokenAndHandsAMessageToTheScreens() throws Exception {
		final List<MessageBean> got = new ArrayList<MessageBean>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add((MessageBean) intent.getSerializableExtra(MessageBundleKeyName.MESSAGE_BEAN));
			}
		}, new IntentFilter(MessageBundleKeyName.BROADCAST_MSG));
		// started by the main screens after sign-in
		service = Robolectric.buildService(MessageService.class).create();

		StompMessage connect = StompMessage.from(messages.next());
		assertEquals("CONNECT", connect.getStompCommand());
		assertEquals(PasswordUtils.makeCipherText("7"), connect.findHeader("auth-token"));
		messages.send("CONNECTED\nversion:1.2\n\n\u0000");
		StompMessage subscribe = StompMessage.from(messages.next());
		assertEquals("/user/queue/msg", subscribe.findHeader("destination"));
		SchoolServer.idleUntil(() -> GlobalMessageData.instance().getStomp() != null);

		messages.send("MESSAGE\ndestination:/user/queue/msg\nsubscription:" + subscribe.findHeader("id") + "\nmessage-id:1\n\n"
				+ "{\"messageId\":12,\"fromUserId\":501,\"toUserId\":7,\"content\":\"明天带尺子\",\"type\":\"TEXT\"}\u0000");
		SchoolServer.idleUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return !got.isEmpty();
		});
		assertEquals("明天带尺子", got.get(0).content);
		assertEquals(501, got.get(0).fromUserId);
	}
}
