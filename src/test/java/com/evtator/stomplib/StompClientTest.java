package com.evtator.stomplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtator.stomplib.dto.LifecycleEvent;
import com.evtator.stomplib.dto.StompHeader;
import com.evtator.stomplib.dto.StompMessage;
import com.evtator.stub.MessageServer;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.reactivex.observers.TestObserver;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class StompClientTest {
	private final MessageServer server = new MessageServer();
	private final List<LifecycleEvent.Type> events = Collections.synchronizedList(new ArrayList<LifecycleEvent.Type>());
	private final StompClient client = Stomp.over(Stomp.ConnectionProvider.OKHTTP,
			"wss://" + server.address() + "/easyad/stomp/websocket", new HashMap<String, String>(), new OkHttpClient());

	public StompClientTest() throws Exception {
		client.lifecycle().subscribe(event -> events.add(event.getType()));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void connectsSubscribesReceivesSendsAndDisconnects() throws Exception {
		List<String> payloads = Collections.synchronizedList(new ArrayList<String>());
		client.withClientHeartbeat(100_000).withServerHeartbeat(100_000);
		client.topic("/user/queue/msg").subscribe(message -> payloads.add(message.getPayload()));
		List<StompHeader> headers = new ArrayList<StompHeader>();
		headers.add(new StompHeader("auth-token", "a:b"));
		client.connect(headers);

		StompMessage connect = StompMessage.from(server.next());
		assertEquals("CONNECT", connect.getStompCommand());
		assertEquals("a:b", connect.findHeader("auth-token"));
		assertEquals("100000,100000", connect.findHeader("heart-beat"));
		server.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000");
		StompMessage subscribe = StompMessage.from(server.next());
		assertEquals("SUBSCRIBE", subscribe.getStompCommand());
		assertEquals("/user/queue/msg", subscribe.findHeader("destination"));
		SchoolServer.idleUntil(() -> events.contains(LifecycleEvent.Type.OPENED));

		server.send("MESSAGE\ndestination:/user/queue/msg\nsubscription:" + subscribe.findHeader("id")
				+ "\nmessage-id:1\n\n{\"content\":\"hi\"}\u0000");
		server.send("MESSAGE\ndestination:/other\nsubscription:other\nmessage-id:2\n\nnot ours\u0000");
		SchoolServer.idleUntil(() -> payloads.size() == 1);
		assertEquals("{\"content\":\"hi\"}", payloads.get(0));

		client.send("/app/msg/send", "{\"content\":\"a\\nb\"}").blockingAwait();
		StompMessage send = StompMessage.from(server.next());
		assertEquals("SEND", send.getStompCommand());
		assertEquals("/app/msg/send", send.findHeader("destination"));
		assertEquals("{\"content\":\"a\\nb\"}", send.getPayload());

		client.disconnect();
		assertEquals("DISCONNECT", StompMessage.from(server.next()).getStompCommand());
		assertTrue(events.contains(LifecycleEvent.Type.CLOSED));

		// connecting again at once: the old socket's close leaves the new connection alone
		client.connect(null);
		assertEquals("CONNECT", StompMessage.from(server.next()).getStompCommand());
		server.send("CONNECTED\nversion:1.2\n\n\u0000");
		assertEquals(subscribe.findHeader("id"), StompMessage.from(server.next()).findHeader("id"));
		client.send("/app/msg/send", "x").blockingAwait();
	}

	@Test
	public void sendFailsUntilTheServerAnswersConnected() throws Exception {
		TestObserver<Void> beforeConnect = client.send("/app/msg/send", "x").test();
		beforeConnect.assertError(IllegalStateException.class);

		client.connect(null);
		assertEquals("CONNECT", StompMessage.from(server.next()).getStompCommand());
		client.send("/app/msg/send", "x").test().assertError(IllegalStateException.class);

		server.send("ERROR\nmessage:bad token\n\n\u0000");
		SchoolServer.idleUntil(() -> events.contains(LifecycleEvent.Type.ERROR));
	}

	@Test
	public void headerValuesAreEscapedOnTheWireExceptInConnectFrames() {
		List<StompHeader> headers = new ArrayList<StompHeader>();
		headers.add(new StompHeader("destination", "/a:b\nc\\d"));
		String wire = new StompMessage("SEND", headers, "body").compile();
		assertTrue(wire.startsWith("SEND\ndestination:/a\\cb\\nc\\\\d\n\nbody\u0000"));
		assertEquals("/a:b\nc\\d", StompMessage.from(wire).findHeader("destination"));
		assertEquals("host:1", StompMessage.from("CONNECTED\nserver:host:1\n\n\u0000").findHeader("server"));
	}
}
