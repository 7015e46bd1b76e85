package com.evtator.stub;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.utils.BaiscUrlUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the school's server (test code; the real server is not to be had).
 *
 * A small HTTPS server on this machine (JDK com.sun.net.httpserver, certificate
 * stubs/server/schoolserver.jks, which surefire's javax.net.ssl.trustStore makes the app trust).
 * It answers each path with what a test put there for it and records every request (method, path,
 * query, body, cookie) so that a test can read what the app sent. A path with no answer gets 404.
 *
 * Use in a Robolectric test:
 * <pre>
 *   &#64;Rule public SchoolServer server = new SchoolServer();   // before each test: answers and records cleared,
 *                                                          // app's server setting (serveraddress.txt) read
 *   server.put("/school/group.htm", "{\"code\":0,\"datas\":[]}");   // matched against the end of the path
 *   server.put("/authen.htm", 200, "{\"code\":0}", "JSESSIONID=s1; Path=/");   // status, body, Set-Cookie
 *   ... start the screen / call the code ...
 *   SchoolServer.Request r = server.await("/school/group.htm");   // idles the main looper until it came
 *   r.param("schoolId"); r.method; r.body; r.cookie;
 *   SchoolServer.idleUntil(() -> shown[0] != null);   // run Volley's answers on the main looper until...
 * </pre>
 * By hand (a try): {@code main} serves on port 8443; {@code curl -k -X PUT --data '{...}' https://localhost:8443/<path>}
 * puts an answer.
 *
 * The server listens on the loopback address at the port of serveraddress.txt; when that port is
 * taken (another build on this machine) it takes a free one and points the app's address there.
 */
public class SchoolServer extends ExternalResource {
	public static final String KEYSTORE = "stubs/server/schoolserver.jks";
	private static final char[] PASSWORD = "schoolserver".toCharArray();
	/** JVM-wide state, kept in the system properties: Robolectric loads this class once per sandbox. */
	private static final String STATE = "evtator.schoolserver";

	/** The app's Volley requests to this server whose answers it has not handled yet (this sandbox's). */
	private static final Set<com.android.volley.Request<?>> unhandled = ConcurrentHashMap.newKeySet();
	private static final Set<RequestQueue> watched = Collections.newSetFromMap(new WeakHashMap<RequestQueue, Boolean>());

	/** One request the app sent. */
	public static class Request {
		public final String method, path, query, body, cookie;

		Request(String[] r) {
			method = r[0];
			path = r[1];
			query = r[2];
			body = r[3];
			cookie = r[4];
		}

		/** A parameter from the query or from a form body (decoded), null if absent. */
		public String param(String name) {
			for (String part : ((query == null ? "" : query) + "&" + (body == null ? "" : body)).split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0 && decode(part.substring(0, eq)).equals(name)) {
					return decode(part.substring(eq + 1));
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return method + " " + path + "?" + query + " " + body;
		}
	}

	@Override
	protected void before() {
		// a request of an earlier test still under way must not answer into this one, nor be recorded in it
		Net.getInstance().cancelAll();
		long deadline = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() - lastArrival().get() < 300 && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		answers().clear();
		records().clear();
		unhandled.clear();
		watch(Net.getInstance().getRequestQueue());
		watch(InfoReleaseApplication.requestQueue);
		BaiscUrlUtils.readServerAddress(RuntimeEnvironment.getApplication());
		int port = port();
		if (!BaiscUrlUtils.server_address.matches("localhost:" + port + "(/.*)?")) {
			BaiscUrlUtils.server_address = BaiscUrlUtils.server_address.replaceFirst("^[^/]*", "localhost:" + port);
		}
	}

	@Override
	protected void after() {
		// the requests of this test's own queues are not to answer into the next one
		Net.getInstance().cancelAll();
		if (InfoReleaseApplication.requestQueue != null) {
			InfoReleaseApplication.requestQueue.cancelAll(request -> true);
		}
	}

	/** Answers paths ending with pathSuffix with 200 and this JSON. */
	public void put(String pathSuffix, String json) {
		put(pathSuffix, 200, json, null);
	}

	/** Answers paths ending with pathSuffix with this status and body, and a Set-Cookie header if given. */
	public void put(String pathSuffix, int status, String body, String setCookie) {
		answers().put(pathSuffix, new String[] {String.valueOf(status), body, setCookie});
	}

	/** All requests so far, oldest first. */
	public List<Request> requests() {
		List<Request> list = new ArrayList<Request>();
		for (String[] r : records()) {
			list.add(new Request(r));
		}
		return list;
	}

	/** The requests whose path ends with pathSuffix. */
	public List<Request> requests(String pathSuffix) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : requests()) {
			if (r.path.endsWith(pathSuffix)) {
				list.add(r);
			}
		}
		return list;
	}

	/** Idles the main looper until a request to pathSuffix has come, and returns the latest one. */
	public Request await(final String pathSuffix) {
		idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !requests(pathSuffix).isEmpty();
			}
		});
		// then, for a while, lets the app handle the answers it waits for, so that a test acts on what they bring
		long end = System.currentTimeMillis() + 5000;
		while (!unhandled.isEmpty() && System.currentTimeMillis() < end) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowLooper.idleMainLooper();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		List<Request> list = requests(pathSuffix);
		return list.get(list.size() - 1);
	}

	private static void watch(RequestQueue queue) {
		if (queue == null || !watched.add(queue)) {
			return;
		}
		queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
			@Override
			public void onRequestEvent(com.android.volley.Request<?> request, int event) {
				if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl() != null && request.getUrl().contains("localhost:" + port() + "/")) {
					unhandled.add(request);
				} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
					unhandled.remove(request);
				}
			}
		});
	}

	/** Runs what is posted to the main looper (Volley delivers its answers there) until done is true. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowLooper.idleMainLooper();
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the server saw: " + records().size() + " requests");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void main(String[] args) {
		System.out.println("school server stand-in on https://localhost:" + port());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String[]> answers() {
		return (Map<String, String[]>) state()[0];
	}

	@SuppressWarnings("unchecked")
	private static List<String[]> records() {
		return (List<String[]>) state()[1];
	}

	private static AtomicLong lastArrival() {
		return (AtomicLong) state()[3];
	}

	public static int port() {
		return ((HttpsServer) state()[2]).getAddress().getPort();
	}

	private static Object[] state() {
		synchronized (System.getProperties()) {
			Object[] state = (Object[]) System.getProperties().get(STATE);
			if (state == null) {
				Map<String, String[]> answers = new ConcurrentHashMap<String, String[]>();
				List<String[]> records = new CopyOnWriteArrayList<String[]>();
				AtomicLong lastArrival = new AtomicLong();
				state = new Object[] {answers, records, start(answers, records, lastArrival), lastArrival};
				System.getProperties().put(STATE, state);
			}
			return state;
		}
	}

	private static HttpsServer start(final Map<String, String[]> answers, final List<String[]> records,
			final AtomicLong lastArrival) {
		try {
			KeyStore keyStore = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(KEYSTORE);
			keyStore.load(in, PASSWORD);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			int port = Integer.parseInt(readSetting().replaceFirst("^[^:/]*:?(\\d*).*", "$1"));
			HttpsServer server;
			try {
				server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (BindException e) {
				server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			}
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					lastArrival.set(System.currentTimeMillis());
					String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
					String path = exchange.getRequestURI().getPath();
					String[] answer;
					if ("PUT".equals(exchange.getRequestMethod())) {
						answers.put(path, new String[] {"200", body, null});
						answer = new String[] {"200", "{\"code\":0}", null};
					} else {
						records.add(new String[] {exchange.getRequestMethod(), path,
								exchange.getRequestURI().getRawQuery(), body,
								exchange.getRequestHeaders().getFirst("Cookie")});
						answer = find(answers, path);
					}
					if (answer[2] != null) {
						exchange.getResponseHeaders().add("Set-Cookie", answer[2]);
					}
					exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
					byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(bytes);
					out.close();
				}
			});
			server.start();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("school server stand-in did not start", e);
		}
	}

	/** The answer of the longest put path that this path ends with. */
	private static String[] find(Map<String, String[]> answers, String path) {
		String best = null;
		for (String key : answers.keySet()) {
			if (path.endsWith(key) && (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best != null ? answers.get(best)
				: new String[] {"404", "{\"code\":-1,\"msg\":\"no answer for " + path + "\"}", null};
	}

	/** The app's own server setting, src/main/assets/serveraddress.txt. */
	private static String readSetting() throws IOException {
		InputStream in = new FileInputStream("src/main/assets/serveraddress.txt");
		String s = new String(readAll(in), StandardCharsets.UTF_8).trim().replaceFirst("^https?://", "");
		in.close();
		return s;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
