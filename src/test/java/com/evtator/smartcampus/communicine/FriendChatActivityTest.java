package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.json.FriendBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class FriendChatActivityTest {
	@Rule
	public SchoolServer server = new SchoolServer();
	private MessageServer messages;

	@Before
	public void signedInParent() throws Exception {
		StudentBean student = new StudentBean();
		student.sid = 42;
		student.empName = "小明";
		student.relation = "妈妈";
		student.useSmartPhone = 1;
		SmartCampusApplication.mStudentDatas = new ArrayList<StudentBean>();
		SmartCampusApplication.mStudentDatas.add(student);
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		GlobalMessageData.instance().setUserType(true);
		GlobalMessageData.instance().setUserId(7);
		GlobalMessageData.instance().setStudentBean(student);
		GlobalMessageData.instance().setStomp(null);
		messages = new MessageServer();
		server.put("/friend/msg/list.htm", "{\"code\":0,\"messages\":[{\"messageId\":12,\"fromUserId\":501,\"toUserId\":7,"
				+ "\"content\":\"明天带尺子\",\"type\":\"TEXT\",\"createTime\":\"2024-03-09 14:00:00\"},{\"messageId\":11,\"fromUserId\":7,"
				+ "\"toUserId\":501,\"content\":\"好\",\"type\":\"TEXT\",\"createTime\":\"2024-03-09 13:00:00\"}]}");
		server.put("/read/msg.htm", "{\"code\":0}");
	}

	@After
	public void close() throws Exception {
		messages.close();
	}

	private FriendChatActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class);
		intent.putExtra("friend_bean", new FriendBean("王老师", "", 501));
		return Robolectric.buildActivity(FriendChatActivity.class, intent).setup().get();
	}

	@Test
	public void chatShowsHistoryMarksItReadAndSendsTextOverStomp() throws Exception {
		StompClient stomp = Stomp.over(Stomp.ConnectionProvider.OKHTTP, "wss://" + messages.address() + "/easyad/stomp/websocket",
				new HashMap<String, String>(), new OkHttpClient());
		stomp.connect(null);
		messages.next();
		messages.send("CONNECTED\nversion:1.2\n\n\u0000");
		SchoolServer.idleUntil(stomp::isConnected);
		GlobalMessageData.instance().setStomp(stomp);

		FriendChatActivity activity = open();
		assertEquals("王老师", ((TextView) activity.findViewById(R.id.common_title_text)).getText().toString());
		assertEquals("501", server.await("/friend/msg/list.htm").param("friendId"));
		assertEquals("12", server.await("/read/msg.htm").param("messageId"));
		RecyclerView list = activity.findViewById(R.id.message_recycler_view);
		assertEquals(2, list.getAdapter().getItemCount());

		((EditText) activity.findViewById(R.id.msg_edit)).setText("收到");
		activity.findViewById(R.id.msg_send_btn).performClick();
		StompMessage send = StompMessage.from(messages.next());
		assertEquals("/app/msg/send", send.findHeader("destination"));
		JSONObject body = new JSONObject(send.getPayload());
		assertEquals(7, body.getInt("fromUserId"));
		assertEquals(501, body.getInt("toUserId"));
		assertEquals("收到", body.getString("content"));
		assertEquals("小明的妈妈", body.getString("userName"));
		assertEquals(3, list.getAdapter().getItemCount());

		MessageBean reply = new MessageBean("放学见", "2024-03-09 15:00:00", 501);
		reply.messageId = 13;
		activity.sendBroadcast(new Intent(MessageBundleKeyName.BROADCAST_MSG).putExtra(MessageBundleKeyName.MESSAGE_BEAN, reply));
		SchoolServer.idleUntil(() -> list.getAdapter().getItemCount() == 4);
		assertEquals("13", server.await("/read/msg.htm").param("messageId"));
	}

	@Test
	public void withoutTheMessageServiceNothingIsSent() {
		FriendChatActivity activity = open();
		server.await("/friend/msg/list.htm");
		SchoolServer.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.message_recycler_view)).getAdapter() != null);
		((EditText) activity.findViewById(R.id.msg_edit)).setText("收到");
		activity.findViewById(R.id.msg_send_btn).performClick();
		assertEquals(activity.getString(R.string.msg_send_error), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((RecyclerView) activity.findViewById(R.id.message_recycler_view)).getAdapter().getItemCount());
		assertTrue(((EditText) activity.findViewById(R.id.msg_edit)).getText().length() > 0);
	}

	@Test
	public void olderMessagesThatFailToComeKeepTheChatShown() {
		FriendChatActivity activity = open();
		server.await("/friend/msg/list.htm");
		RecyclerView list = activity.findViewById(R.id.message_recycler_view);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		server.put("/friend/msg/list.htm", "{\"code\":1,\"msg\":\"网络繁忙\"}");
		// pulled down for the messages before the oldest one shown
		activity.onRefresh();
		SchoolServer.idleUntil(() -> server.requests("/friend/msg/list.htm").size() == 2);
		assertEquals("11", server.await("/friend/msg/list.htm").param("messageId"));
		assertEquals(2, list.getAdapter().getItemCount());
	}
}
