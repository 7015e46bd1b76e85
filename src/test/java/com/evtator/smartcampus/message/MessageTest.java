/*
 * Robolectric tests drive the message centre and MessageUtil's routing against a SchoolServer
 * rule, which answers paths with JSON bodies set by put and hands back recorded requests from
 * await. Each test sets static application state (the signed-in user, family or teacher mode, the
 * student list and the selected student), then builds activities. It checks the intents they start
 * or the views filled from server answers. signIn runs before each test and putBack after it,
 * restoring that static state so tests do not leak into each other.
 */
package com.evtator.smartcampus.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.mainui.FamilyMainActivity;
import com.evtator.smartcampus.mainui.TeacherMainActivity;
import com.evtator.smartcampus.notify.NotifyDetailActivity;
import com.evtator.smartcampus.notify.TeacherNotifyDetailActivity;
import com.evtator.smartcampus.principalLetterbox.PrincipalLetterboxListActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.stub.SchoolServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** The message centre lists the pushed messages and opens each in its screen (MessageUtil). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Bodies given to put answer the app's requests to that path, and await returns the request so
	 * its parameters can be checked.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * The student list found before the test; tests replace the static list, so putBack restores
	 * this one.
	 */
	private ArrayList<StudentBean> children;

	@Before
	public void signIn() {
		// Every test starts as user 7; tests that need schools or a user name replace or extend
		// this object.
		AuthenobjBean user = new AuthenobjBean();
		user.userId = 7;
		InfoReleaseApplication.authenobjData = user;
		children = SmartCampusApplication.mStudentDatas;
	}

	@After
	public void putBack() {
		InfoReleaseApplication.mFamilyVersion = false;
		SmartCampusApplication.mStudentDatas = children;
		MessageUtil.setSelStudent(null);
		// The GlobalData and MessageDataHelper singletons are cleared by reflection so the next
		// test does not reuse this test's instances.
		ReflectionHelpers.setStaticField(GlobalData.class, "m_this", null);
		ReflectionHelpers.setStaticField(MessageDataHelper.class, "instance", null);
	}

	@Test
	public void theParentOpensANoticeFromTheMessageCentre() {
		// the parent's main screen (with its table of the screens that messages open) is there before the message centre
		InfoReleaseApplication.mFamilyVersion = true;
		// Child 31 is both the only student and the selected one, which is why the notice request
		// below sends sids=31.
		StudentBean child = new StudentBean();
		child.sid = 31;
		SmartCampusApplication.mStudentDatas = new ArrayList<>();
		SmartCampusApplication.mStudentDatas.add(child);
		MessageUtil.setSelStudent(child);
		Robolectric.buildActivity(FamilyMainActivity.class).setup();
		// One new message whose code and extendInfo functionId 7 route to the notice screen with
		// informId 12.
		server.put("/push/msg/list.htm", "{\"code\":0,\"datas\":[{\"title\":\"班级通知\",\"content\":\"明天春游\",\"isNew\":1,\"code\":7,"
				+ "\"extendInfo\":{\"functionId\":7,\"informId\":12}}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
		// The channel extra goes out as the channel parameter of the list request, as the first
		// assertion checks.
		intent.putExtra("channel", "p13800000000");
		intent.putExtra("type", 0);
		MessageActivity centre = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		assertEquals("p13800000000", server.await("/push/msg/list.htm").param("channel"));
		ListView list = ((PullToRefreshListView) centre.findViewById(R.id.message_lv)).getRefreshableView();
		// The adapter count includes the pull-to-refresh header and footer views, so they are
		// subtracted; one row left means the answer above is shown.
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// Position getHeaderViewsCount() is the first data row rather than a header.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(centre).getNextStartedActivity();
		assertEquals(NotifyDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(12, opened.getIntExtra(MessageUtil.INFORM_ID, 0));

		server.put("/school/notify/parent/list.htm", "{\"code\":0,\"datas\":[{\"id\":12,\"title\":\"班级通知\",\"content\":\"明天春游\"}]}");
		NotifyDetailActivity notice = Robolectric.buildActivity(NotifyDetailActivity.class, opened).setup().get();
		SchoolServer.Request request = server.await("/school/notify/parent/list.htm");
		// sids comes from the selected child, and notifyId from the informId carried in the
		// intent.
		assertEquals("31", request.param("sids"));
		assertEquals("12", request.param("notifyId"));
		TextView title = notice.findViewById(R.id.notify_title_tv1);
		// The title view is filled only once the detail answer arrives.
		SchoolServer.idleUntil(() -> "班级通知".equals(title.getText().toString()));
	}

	@Test
	public void theMainScreenCountsTheUnreadMessagesAgainAfterTheMessageCentre() {
		InfoReleaseApplication.mFamilyVersion = true;
		InfoReleaseApplication.authenobjData.userName = "13800000000";
		StudentBean child = new StudentBean();
		child.sid = 31;
		child.groupId = 102;
		SmartCampusApplication.mStudentDatas = new ArrayList<>();
		SmartCampusApplication.mStudentDatas.add(child);
		server.put("/push/msg/list.htm", "{\"code\":0,\"datas\":[{\"title\":\"班级通知\",\"isNew\":1}]}");
		ActivityController<FamilyMainActivity> main = Robolectric.buildActivity(FamilyMainActivity.class).setup();
		// After 50 ms of main looper time a dialog is showing, and its confirm button must be
		// pressed before the badge is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		TextView unread = main.get().findViewById(R.id.tv_unread_msg);
		// The badge reads 1 for the single message marked isNew.
		SchoolServer.idleUntil(() -> "1".equals(unread.getText().toString()) && unread.getVisibility() == View.VISIBLE);

		// the parent opens the message centre from the main screen and goes back (the main screen resumes before the centre is destroyed)
		main.get().findViewById(R.id.iv_message).performClick();
		// Pausing main, starting the centre and then stopping main follows the order Android uses
		// when one activity starts another.
		main.pause();
		ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		main.stop();
		ListView list = ((PullToRefreshListView) centre.get().findViewById(R.id.message_lv)).getRefreshableView();
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// Two new messages from here on, so a badge of 2 can only come from a list request made
		// after this line.
		server.put("/push/msg/list.htm", "{\"code\":0,\"datas\":[{\"title\":\"班级通知\",\"isNew\":1},{\"title\":\"作业\",\"isNew\":1}]}");
		centre.pause();
		main.restart().start().resume();
		centre.stop().destroy();
		SchoolServer.idleUntil(() -> "2".equals(unread.getText().toString()) && unread.getVisibility() == View.VISIBLE);
		// Main is taken through to destroy so it does not outlive the test.
		main.pause().stop().destroy();
	}

	@Test
	public void aClassSwapPushOpensTheScheduleAsASwap() throws Exception {
		// A teacher with one school, id 100, built from JSON rather than by setting fields.
		InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":7,\"schoolIds\":[\"100\"],\"schools\":[\"实验小学\"]}"));
		TeacherMainActivity app = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
		MessageUtil.toPushActivity(app, new MobPushDataBean(new JSONObject("{\"functionId\":40,\"buzId\":93,\"adjustId\":5}")), false);
		String schedule = shadowOf(app).getNextStartedActivity().getStringExtra("CommonWebViewActivity.URL");
		// The schedule URL must mark the swap as a substitute, not a switch; the URL itself is the
		// failure message.
		assertTrue(schedule, schedule.contains("isSwitch=false") && schedule.contains("isSubstitute=true"));
	}

	/**
	 * Builds a MessageData with a code and an extendInfo parsed from JSON; a bad JSON string
	 * throws.
	 */
	private static MessageData message(int code, String extendInfo) throws Exception {
		MessageData data = new MessageData();
		data.code = code;
		data.extendInfo = new MobPushDataBean(new JSONObject(extendInfo));
		return data;
	}

	@Test
	public void aTeachersMessageOpensTheTeachersScreen() throws Exception {
		// the teacher's main screen, from which the app opens the teacher's messages
		InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":7,\"schoolIds\":[\"100\"],\"schools\":[\"实验小学\"]}"));
		TeacherMainActivity app = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
		// The same code 7 that sent the parent to NotifyDetailActivity sends a teacher to the
		// teacher's notice screen.
		MessageUtil.toActivity(app, message(7, "{\"functionId\":7,\"informId\":12}"), false);
		assertEquals(TeacherNotifyDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the letterbox opens as the principal's for a user with the letterbox privilege
		InfoReleaseApplication.authenobjData.schoolbox_privilege = 1;
		MessageUtil.toActivity(app, message(22, "{\"functionId\":22}"), false);
		Intent letterbox = shadowOf(app).getNextStartedActivity();
		assertEquals(PrincipalLetterboxListActivity.class.getName(), letterbox.getComponent().getClassName());
		assertEquals("Principal", letterbox.getStringExtra(BundleKeyName.USER_TYPE));

		// a kind of message that the app does not know opens nothing
		assertFalse(MessageUtil.toActivity(app, message(99, "{}"), false));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
