/*
 * Checks Net and NetWorkRequest against the SchoolServer stub. Each test registers an answer for a
 * path, fires a request, idles until a callback or cookie change shows, then inspects both the
 * callback values and the request the stub recorded. The listener writes into the success and
 * error arrays, and JUnit makes a new instance per test, so both start null in every test.
 */
package com.evtator.inforelease.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.R;
import com.evtator.inforelease.util.AES;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.stub.SchoolServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	/**
	 * Serves the registered answers and records each request for server.await.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();

	private final JSONObject[] success = new JSONObject[1];
	private final String[] error = new String[1];
	/**
	 * One listener shared by every Net call in a test; it only stores the last value each callback
	 * delivers.
	 */
	private final Net.JsonListener listener = new Net.JsonListener() {
		@Override
		public void onSuccess(JSONObject response) {
			success[0] = response;
		}

		@Override
		public void onError(String msg) {
			error[0] = msg;
		}
	};

	@Test
	public void requestCarriesSessionAndParamsAndListenerGetsParsedAnswer() {
		HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/eMedia; HttpOnly");
		server.put("/school/group.htm", "{\"code\":0,\"datas\":[{\"id\":7,\"name\":\"一年级\"}]}");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("schoolId", "12"));

		Net.instance().getJson(SmartCampusUrlUtils.getSchoolGroup(), params, listener);
		SchoolServer.idleUntil(() -> success[0] != null);

		assertEquals("一年级", success[0].optJSONArray("datas").optJSONObject(0).optString("name"));
		SchoolServer.Request request = server.await("/school/group.htm");
		assertEquals("POST", request.method);
		// SchoolServer registration uses the short path; the full path shows the
		// /eMedia/easyad/client prefix the URL helper adds.
		assertEquals("/eMedia/easyad/client/school/group.htm", request.path);
		assertEquals("12", request.param("schoolId"));
		assertEquals("JSESSIONID=s1", request.cookie);
	}

	@Test
	public void serverErrorAndRefusalReachOnErrorWithTheirMessage() {
		// Answers with HTTP 500, body "oops" and no cookie; a failed HTTP status must give the
		// app's generic server error string.
		server.put("/school/group.htm", 500, "oops", null);
		Net.instance().getJson(SmartCampusUrlUtils.getSchoolGroup(), listener);
		SchoolServer.idleUntil(() -> error[0] != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_server), error[0]);

		error[0] = null;
		// An HTTP 200 whose code is not 0 counts as a refusal: its msg goes to onError unchanged,
		// and onSuccess is never called.
		server.put("/school/group.htm", "{\"code\":3,\"msg\":\"无权限\"}");
		Net.instance().getJson(SmartCampusUrlUtils.getSchoolGroup(), listener);
		SchoolServer.idleUntil(() -> error[0] != null);
		assertEquals("无权限", error[0]);
		assertNull(success[0]);
	}

	@Test
	public void expiredSessionSignsInAgainInTheBackgroundAndKeepsTheNewCookie() {
		// The saved credentials are what the background sign-in sends.
		InfoReleaseApplication.saveUserInfo(RuntimeEnvironment.getApplication(), "teacher1", "pw1");
		HttpClientDownloader.getInstance().setCookie("JSESSIONID=old");
		// Code -2 is taken as an expired session and starts the sign-in to /authen.htm.
		server.put("/school/group.htm", "{\"code\":-2}");
		server.put("/authen.htm", 200, "{\"code\":0}", "JSESSIONID=new; Path=/eMedia");

		Net.instance().getJson(SmartCampusUrlUtils.getSchoolGroup(), listener);
		SchoolServer.Request login = server.await("/authen.htm");
		// The test waits for the new JSESSIONID to replace the old one, which shows the sign-in
		// answer's cookie was kept.
		SchoolServer.idleUntil(() -> "JSESSIONID=new".equals(HttpClientDownloader.getInstance().getCookie()));

		// The first request is not repeated after the sign-in; it still ends in onError with a
		// fixed message.
		assertEquals("获取数据失败", error[0]);
		assertEquals("2", login.param("loginMode"));
		assertEquals(AES.toJsonEncrypt_aes("teacher1", "pw1", 1), login.param("userex"));
		// The sign-in goes out without the expired cookie.
		assertNull(login.cookie);
	}

	@Test
	public void uploadSendsFieldsAndFilesAsFormParts() throws IOException {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("JPEGBYTES".getBytes(StandardCharsets.UTF_8));
		out.close();
		Map<String, File> files = new HashMap<String, File>();
		files.put("photo", photo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", "5");
		server.put("/student/photo/update.htm", "{\"code\":0}");
		final String[] answer = new String[1];

		// Fields and files go as multipart form parts; only the success callback is given, the
		// other two are null.
		NetWorkRequest.UploadFiles(RuntimeEnvironment.getApplication(), UrlUtils.getUpdatePhotoUrl(), files, params,
				response -> answer[0] = response, null, null);
		SchoolServer.Request request = server.await("/student/photo/update.htm");
		SchoolServer.idleUntil(() -> answer[0] != null);

		// The sid field must be its own part, its value 5 after the part headers and a blank line,
		// with CRLF line ends.
		assertTrue(request.body, request.body.matches("(?s).*name=\"sid\"\r\n.*\r\n5\r\n.*"));
		assertTrue(request.body, request.body.contains("name=\"photo\"; filename=\"face.jpg\""));
		assertTrue(request.body.contains("JPEGBYTES"));
		assertEquals("{\"code\":0}", answer[0]);
	}

	@Test
	public void downloadWritesTheWholeFileAtItsPath() throws IOException {
		File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		server.put("/staff/image.htm", "PNGBYTES");

		// The success callback gets a JSON object whose path is the target file.
		Net.instance().downloadFile(UrlUtils.makeUrl("/staff/image.htm", null), target.getPath(), listener);
		SchoolServer.idleUntil(() -> success[0] != null);

		assertEquals(target.getPath(), success[0].optString("path"));
		assertEquals("PNGBYTES", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		// Once it is done, no .tmp file is left beside the target.
		assertFalse(new File(target.getPath() + ".tmp").exists());
	}
}
