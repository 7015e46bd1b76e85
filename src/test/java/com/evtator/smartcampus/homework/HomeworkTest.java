/*
 * Drives the homework screens under Robolectric against the SchoolServer rule. Each test registers
 * the JSON reply for a path, builds the activity, and waits for the request the screen sends so it
 * can check that request's parameters. It then idles until the list adapter shows the parsed rows.
 * signIn runs before every test and sets user 7 as the signed-in user, and the teacher's list
 * request must carry that id. The parent tests go through openFromMessage, which leaves the
 * feedback popup showing; popWinOf then fetches that popup for the feedback steps.
 */
package com.evtator.smartcampus.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Homework: the teacher's day list, the parent's list opened from a message, and the parent's feedback. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Before
	public void signIn() {
		// Set before each test because the teacher screen reads the user id while it is being set
		// up. The userId check on the list request depends on this value being 7.
		AuthenobjBean user = new AuthenobjBean();
		user.userId = 7;
		InfoReleaseApplication.authenobjData = user;
	}

	@Test
	public void theTeacherSeesTheDaysHomework() {
		server.put("/homework/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"subject\":\"语文\",\"groupName\":\"一(1)班\",\"content\":\"背诵第三课\"}]}");
		// setup() brings the activity up to a resumed, visible state, so its list request has been
		// started by the time await is called.
		HomeworkActivity screen = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		SchoolServer.Request request = server.await("/homework/list.htm");
		assertEquals("7", request.param("userId"));
		ListView list = screen.findViewById(R.id.homework_lv);
		// The reply is handled after setup returns, so the adapter may still be null or empty at
		// first. The test idles until exactly the one row from the reply is present.
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.homework_content_tv);
		assertEquals("背诵第三课", content.getText().toString());
	}

	/**
	 * The list reply is put before the activity is built, because the screen asks for the list
	 * during setup. The sid comes from the StudentBean extra and the homeworkId from the message
	 * extra. Clicking row 0 opens the FamilyHomeworkPopWin that the callers then work in.
	 */
	private FamilyHomeworkActivity openFromMessage() {
		StudentBean student = new StudentBean();
		student.sid = 31;
		// the extras that MessageUtil puts for a homework message
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyHomeworkActivity.class);
		intent.putExtra(MyBundleName.STUDENT_BEAN, student);
		intent.putExtra("homework_id", 4); // MessageUtil.HOMEWORK_ID
		server.put("/homework/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"subject\":\"数学\",\"content\":\"口算一页\"}]}");
		FamilyHomeworkActivity screen = Robolectric.buildActivity(FamilyHomeworkActivity.class, intent).setup().get();
		SchoolServer.Request request = server.await("/homework/list.htm");
		assertEquals("31", request.param("sid"));
		assertEquals("4", request.param("homeworkId"));
		ListView list = screen.findViewById(R.id.homework_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		return screen;
	}

	@Test
	public void theParentSendsFeedbackOnTheHomeworkOfTheMessage() {
		FamilyHomeworkActivity screen = openFromMessage();
		FamilyHomeworkPopWin popWin = popWinOf(screen);
		((EditText) popWin.getContentView().findViewById(R.id.remark_edit_view)).setText("已完成");
		// The feedback reply is registered before the click, so the request the click sends finds
		// a success reply waiting.
		server.put("/homework/feedback.htm", "{\"code\":0}");
		popWin.getContentView().findViewById(R.id.remark_award_text).performClick();
		SchoolServer.Request request = server.await("/homework/feedback.htm");
		assertTrue(request.body, request.body.contains("已完成"));
		// Waiting for the popup to close makes sure the feedback reply has been handled before the
		// latest toast is read.
		SchoolServer.idleUntil(() -> !popWin.isShowing());
		assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyFeedbackIsNotSent() {
		FamilyHomeworkActivity screen = openFromMessage();
		// Nothing was typed into the remark field, so the click is refused with a toast. The zero
		// count of recorded feedback requests shows that nothing was sent.
		popWinOf(screen).getContentView().findViewById(R.id.remark_award_text).performClick();
		assertEquals("请输入反馈内容或添加附件", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests("/homework/feedback.htm").size());
	}

	/**
	 * The screen argument is not used; the method reads the application's latest popup window
	 * instead. That is the one opened by the row click in openFromMessage, so this must be called
	 * right after it.
	 */
	private static FamilyHomeworkPopWin popWinOf(FamilyHomeworkActivity screen) {
		return (FamilyHomeworkPopWin) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
