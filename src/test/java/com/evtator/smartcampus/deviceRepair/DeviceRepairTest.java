/*
 * Runs the device repair screens against the SchoolServer stub: the list, the form for new and
 * changed reports, and the details. The setup signs in user 7 of school 2 and sets a session
 * cookie on the shared downloader. User 7 is the handler of category 3 in CATEGORIES and the
 * creator of some orders, and those two matches decide which buttons and menus each screen shows.
 * Form tests fill in fields, attach a picture through the picker result and a voice note through
 * the record button, then check the commit request. Its file ids, types and lengths are
 * comma-joined lists in matching order.
 */
package com.evtator.smartcampus.deviceRepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.deviceRepair.json.RepairDeviceBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.stub.SchoolServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Device repair. The repair list is started directly, as the list starts its own screens, with the
 * user type extra ("Admin" or "User"; the teacher main screen's menu MENU_DEVICE_REPAIR opens it as
 * "User").
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRepairTest {
	/**
	 * Each test registers replies by path before opening a screen; await returns a recorded
	 * request for a path, and requests lists all of them.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Category 3 is handled by user 7, the signed-in user, and category 4 by user 8. Category 5 is
	 * absent, which matters for the list test.
	 */
	private static final String CATEGORIES = "{\"code\":0,\"datas\":[{\"value\":3,\"infoname\":\"投影仪\",\"userId\":7},"
			+ "{\"value\":4,\"infoname\":\"空调\",\"userId\":8,\"phone\":\"13900000000\"}]}";

	@Before
	public void signedInTeacher() {
		AuthenobjBean user = new AuthenobjBean();
		user.userId = 7;
		user.phoneNum = "13900000000";
		// User 7 matches category 3's handler and the orders created by 7, which is what the
		// screens compare.
		InfoReleaseApplication.authenobjData = user;
		GlobalData.instance().setSchoolId("2");
		// A session cookie is set on the shared downloader before any screen sends a request.
		HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the bean from JSON the way a server reply would give it. files is spliced in as a raw
	 * JSON array, and the category name is always the first category's, whatever categoryId is.
	 */
	private static RepairDeviceBean order(int id, int categoryId, int creater, String files) throws Exception {
		return new RepairDeviceBean(new JSONObject("{\"id\":" + id + ",\"categoryId\":" + categoryId + ",\"categoryName\":\"投影仪\","
				+ "\"place\":\"三楼301\",\"description\":\"不亮\",\"creater\":" + creater + ",\"createTime\":\"2026-10-12 08:30:00\","
				+ "\"files\":" + files + "}"));
	}

	@Test
	public void theListMarksTheOrdersThisUserHandlesAndAcceptsOne() {
		server.put("/repair/categories.htm", CATEGORIES);
		server.put("/repair/list/query.htm", "{\"code\":0,\"datas\":["
				+ "{\"id\":21,\"categoryId\":3,\"categoryName\":\"投影仪\",\"place\":\"三楼301\",\"description\":\"不亮\",\"creater\":9,\"createTime\":\"2026-10-12 08:30:00\"},"
				+ "{\"id\":22,\"categoryId\":5,\"categoryName\":\"电脑\",\"place\":\"机房\",\"description\":\"蓝屏\",\"creater\":7,\"createTime\":\"2026-10-12 09:00:00\"}]}");
		server.put("/handle/repair.htm", "{\"code\":0}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairListActivity.class);
		intent.putExtra(BundleKeyName.USER_TYPE, "Admin");
		RepairListActivity screen = Robolectric.buildActivity(RepairListActivity.class, intent).setup().get();

		assertEquals("2", server.await("/repair/categories.htm").param("schoolId"));
		SchoolServer.Request query = server.await("/repair/list/query.htm");
		// The first load asks for page 1 with handler 0.
		assertEquals("0", query.param("handler"));
		assertEquals("1", query.param("page"));
		RecyclerView list = screen.findViewById(R.id.equipment_repair_rv);
		// Waits until both rows are bound, since the list arrives asynchronously.
		SchoolServer.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
		View handled = list.findViewHolderForAdapterPosition(0).itemView;
		View other = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("故障地点：三楼301", text(handled, R.id.site));
		// The time shows only the month-day and hour:minute of createTime, without year and
		// seconds.
		assertEquals("故障时间：10-12 08:30", text(handled, R.id.time));
		// the category is this user's: it may be accepted, and its creator is someone else
		assertEquals(View.VISIBLE, handled.findViewById(R.id.accepted_btn).getVisibility());
		assertEquals(View.GONE, handled.findViewById(R.id.more_iv).getVisibility());
		// Order 22 is in category 5, which is not in the category list, so it has no accept
		// button; its creator is user 7, so it shows the more menu.
		assertEquals(View.GONE, other.findViewById(R.id.accepted_btn).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.more_iv).getVisibility());

		// Accepting sends the order id; once that succeeds, the row is removed and a toast shows,
		// leaving one item.
		handled.findViewById(R.id.accepted_btn).performClick();
		assertEquals("21", server.await("/handle/repair.htm").param("id"));
		SchoolServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("受理成功！", ShadowToast.getTextOfLatestToast());

		// The remaining row is order 22. Its details open with type User and the bean as a
		// serializable extra.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(RepairDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("User", details.getStringExtra(BundleKeyName.USER_TYPE));
		assertEquals(22, ((RepairDeviceBean) details.getSerializableExtra(BundleKeyName.REPAIR_DEVICE_BEAN)).id);
	}

	/**
	 * Writes the name's bytes so the file in the app cache dir is non-empty, and returns its path.
	 */
	private static String file(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(name.getBytes("UTF-8"));
		out.close();
		return file.getPath();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at (10, 10) with the same down and event time, taken from the
		// uptime clock MotionEvent uses.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void aNewReportSendsItsPictureAndVoiceNote() throws Exception {
		server.put("/repair/categories.htm", CATEGORIES);
		// Every upload gets the same reply, so each file comes back with id 31.
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":31,\"ftpFileName\":\"http://s/f.jpg\"}]}");
		server.put("/commit/repair.htm", "{\"code\":0}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairFormActivity.class);
		intent.putExtra(BundleKeyName.REPAIR_TYPE, "Add");
		RepairFormActivity screen = Robolectric.buildActivity(RepairFormActivity.class, intent).setup().get();
		// The form loads categories on start; awaiting that request means their reply has been
		// asked for before the first click.
		server.await("/repair/categories.htm");

		// a category is needed first
		screen.findViewById(R.id.repair_btn).performClick();
		assertEquals("请选择设备类别！", ShadowToast.getTextOfLatestToast());
		// The dropdown gets its adapter once the categories arrive. The arrow opens it, and item 1
		// is category 4, whose name then shows.
		ListView categories = screen.findViewById(R.id.dropdown_listview);
		SchoolServer.idleUntil(() -> categories.getAdapter() != null);
		screen.findViewById(R.id.arrow).performClick();
		categories.performItemClick(null, 1, 1);
		assertEquals("空调", text(screen.getWindow().getDecorView(), R.id.device_name));
		((TextView) screen.findViewById(R.id.device_site)).setText("二楼办公室");
		((TextView) screen.findViewById(R.id.describe)).setText("不制冷");
		// The counter shows typed characters out of 70; the description has 3.
		assertEquals("3/70", text(screen.getWindow().getDecorView(), R.id.describe_length));

		// the add tile opens the picker, whose choice comes back before the tile
		GridView pictures = screen.findViewById(R.id.pic_gv);
		// Position 0 is the add tile; it starts the picker, asking for one image.
		pictures.performItemClick(null, 0, 0);
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(1, picker.getIntExtra("img_count", 0));
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(file("broken.jpg"));
		// The picker's result carries the chosen paths under img_data. The grid then holds the
		// picture and the add tile, 2 items.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", chosen));
		assertEquals(2, pictures.getAdapter().getCount());

		// the voice note: held for more than three seconds
		screen.findViewById(R.id.mic_btn).performClick();
		// The mic button opens a dialog whose record button records while held.
		View record = ShadowDialog.getLatestDialog().findViewById(R.id.record_btn);
		touch(record, MotionEvent.ACTION_DOWN);
		// This is wall-clock time, not looper time, so the poll waits 3.6 s of real time between
		// press and release.
		long until = System.currentTimeMillis() + 3600;
		SchoolServer.idleUntil(() -> System.currentTimeMillis() > until);
		touch(record, MotionEvent.ACTION_UP);
		RecyclerView voices = screen.findViewById(R.id.audio_rv);
		// Releasing after more than three seconds adds one voice note.
		SchoolServer.idleUntil(() -> voices.getAdapter().getItemCount() == 1);

		screen.findViewById(R.id.repair_btn).performClick();
		// the uploads start 300 ms after the progress dialog
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		SchoolServer.Request commit = server.await("/commit/repair.htm");
		// There is one upload per file: the voice note and the picture.
		assertEquals(2, server.requests("/resource/upload.htm").size());
		// A new report sends deviceId 0, the picked category 4, and the typed place and
		// description.
		assertEquals("0", commit.param("deviceId"));
		assertEquals("4", commit.param("categoryId"));
		assertEquals("二楼办公室", commit.param("siteTv"));
		assertEquals("不制冷", commit.param("describeTv"));
		// the voice note first, then the picture: ids, kinds and lengths in the same order
		assertEquals("31,31", commit.param("fileId"));
		assertEquals("301,300", commit.param("fileType"));
		// The voice length is in whole seconds from a hold of about 3.6 s plus delays, so 4 or 5;
		// the picture's length is 0.
		assertTrue(commit.param("fileIdparams").matches("[45],0"));
		SchoolServer.idleUntil(screen::isFinishing);
		// Success finishes the form with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void aRefusedChangeIsChangedAndSentAgain() throws Exception {
		server.put("/repair/categories.htm", CATEGORIES);
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":31,\"ftpFileName\":\"http://s/f.jpg\"}]}");
		// The first commits are refused with code 1; inside the loop, the reply is switched to
		// code 0 after the first refusal there.
		server.put("/commit/repair.htm", "{\"code\":1,\"msg\":\"稍后再试\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairFormActivity.class);
		intent.putExtra(BundleKeyName.REPAIR_TYPE, "Modify");
		// Order 21 is in category 3, created by user 7, with one voice file (id 6, type 301,
		// length 4) and no picture.
		intent.putExtra(BundleKeyName.REPAIR_DEVICE_BEAN, order(21, 3, 7, "[{\"fileId\":6,\"type\":301,\"url\":\"http://s/b.mp3\",\"params\":4}]"));
		RepairFormActivity form = Robolectric.buildActivity(RepairFormActivity.class, intent).setup().get();
		ListView categories = form.findViewById(R.id.dropdown_listview);
		SchoolServer.idleUntil(() -> categories.getAdapter() != null);

		// a voice note and no picture: one id, kind and length
		form.findViewById(R.id.repair_btn).performClick();
		SchoolServer.Request commit = server.await("/commit/repair.htm");
		assertEquals("6", commit.param("fileId"));
		assertEquals("301", commit.param("fileType"));
		assertEquals("4", commit.param("fileIdparams"));

		// refused: another category and a new picture, refused again, then sent once more
		form.findViewById(R.id.arrow).performClick();
		categories.performItemClick(null, 1, 1);
		((GridView) form.findViewById(R.id.pic_gv)).performItemClick(null, 0, 0);
		Intent picker = shadowOf(form).getNextStartedActivity();
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(file("broken.jpg"));
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", chosen));
		// sent is the total number of commits expected after each click: 2, then 3.
		for (int sent = 2; sent <= 3; sent++) {
			form.findViewById(R.id.repair_btn).performClick();
			// The same 300 ms delay before the uploads applies as for a new report.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			final int count = sent;
			SchoolServer.idleUntil(() -> server.requests("/commit/repair.htm").size() == count);
			commit = server.await("/commit/repair.htm");
			// the progress shown for the upload goes when the change is refused
			SchoolServer.idleUntil(() -> form.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
			// From here on commits succeed, so the click made when sent is 3 finishes the form.
			server.put("/commit/repair.htm", "{\"code\":0}");
		}
		SchoolServer.idleUntil(form::isFinishing);
		assertEquals("4", commit.param("categoryId"));
		// The kept voice note comes first with id 6 and length 4, then the uploaded picture with
		// id 31 and length 0.
		assertEquals("6,31", commit.param("fileId"));
		assertEquals("301,300", commit.param("fileType"));
		assertEquals("4,0", commit.param("fileIdparams"));
	}

	@Test
	public void anAdminAcceptsAnOrderFromItsDetails() throws Exception {
		server.put("/handle/repair.htm", "{\"code\":0}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairDetailsActivity.class);
		// Created by user 9, so the admin is not the owner; the order has one picture and one
		// voice note.
		intent.putExtra(BundleKeyName.REPAIR_DEVICE_BEAN, order(21, 3, 9, "[{\"fileId\":5,\"type\":300,\"url\":\"http://s/a.jpg\"},"
				+ "{\"fileId\":6,\"type\":301,\"url\":\"http://s/b.mp3\",\"params\":4}]"));
		// ACCEPT_STATE false leaves the accept button active.
		intent.putExtra(BundleKeyName.ACCEPT_STATE, false);
		intent.putExtra(BundleKeyName.USER_TYPE, "Admin");
		RepairDetailsActivity screen = Robolectric.buildActivity(RepairDetailsActivity.class, intent).setup().get();

		assertEquals("三楼301", text(screen.getWindow().getDecorView(), R.id.device_site));
		// The details grid has no add tile, so one picture gives one item.
		assertEquals(1, ((GridView) screen.findViewById(R.id.pic_gv)).getAdapter().getCount());
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.audio_rv)).getAdapter().getItemCount());
		// not the admin's own order: no menu
		assertEquals(View.GONE, screen.findViewById(R.id.next_btn).getVisibility());
		TextView accept = screen.findViewById(R.id.accepted_btn);
		assertEquals("受理", accept.getText().toString());
		accept.performClick();
		// Accepting sends order id 21. On success the button reads 已受理 and stops taking clicks.
		assertEquals("21", server.await("/handle/repair.htm").param("id"));
		SchoolServer.idleUntil(() -> "已受理".equals(accept.getText().toString()));
		assertTrue(!accept.isClickable());

		// After an accept, going back sets RESULT_OK.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void theOwnerChangesAnOrderKeepingItsFiles() throws Exception {
		server.put("/commit/repair.htm", "{\"code\":0}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairDetailsActivity.class);
		// Created by user 7, the signed-in user, so when opened as User the details show the next
		// button with its menu.
		intent.putExtra(BundleKeyName.REPAIR_DEVICE_BEAN, order(21, 3, 7, "[{\"fileId\":5,\"type\":300,\"url\":\"http://s/a.jpg\"},"
				+ "{\"fileId\":6,\"type\":301,\"url\":\"http://s/b.mp3\",\"params\":4}]"));
		intent.putExtra(BundleKeyName.USER_TYPE, "User");
		RepairDetailsActivity details = Robolectric.buildActivity(RepairDetailsActivity.class, intent).setup().get();
		details.findViewById(R.id.next_btn).performClick();
		// The menu is a popup window; its modify button starts the form in Modify mode with the
		// order.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.modifym_btn).performClick();
		Intent modify = shadowOf(details).getNextStartedActivity();
		assertEquals("Modify", modify.getStringExtra(BundleKeyName.REPAIR_TYPE));
		RepairFormActivity form = Robolectric.buildActivity(RepairFormActivity.class, modify).setup().get();
		assertEquals("投影仪", text(form.getWindow().getDecorView(), R.id.device_name));
		// In Modify mode the form is filled from the order: the category name, and the modify
		// label on the submit button.
		assertEquals("确认修改", text(form.getWindow().getDecorView(), R.id.repair_btn));
		// the picture and the add tile
		assertEquals(2, ((GridView) form.findViewById(R.id.pic_gv)).getAdapter().getCount());
		RecyclerView voices = form.findViewById(R.id.audio_rv);
		// Deletes the only voice note once its row is bound.
		SchoolServer.idleUntil(() -> voices.findViewHolderForAdapterPosition(0) != null);
		voices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.audio_del).performClick();

		form.findViewById(R.id.repair_btn).performClick();
		// With nothing new to upload, the commit keeps order 21 and category 3 and sends only the
		// kept picture: id 5, type 300, length 0.
		SchoolServer.Request commit = server.await("/commit/repair.htm");
		assertEquals("21", commit.param("deviceId"));
		assertEquals("3", commit.param("categoryId"));
		assertEquals("5", commit.param("fileId"));
		assertEquals("300", commit.param("fileType"));
		assertEquals("0", commit.param("fileIdparams"));
		SchoolServer.idleUntil(form::isFinishing);
		// Success shows a toast and finishes the form.
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
	}
}
