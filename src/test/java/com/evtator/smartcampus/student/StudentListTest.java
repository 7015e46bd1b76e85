/*
 * Tests drive StudentListActivity against the SchoolServer rule. Each test registers JSON replies
 * for the class-list and badge-list paths, builds the activity, and waits on the main looper with
 * SchoolServer.idleUntil before inspecting the grid. The first test checks the list request and
 * the order of the rows, awards a badge through CustomFlowerDialog, checks the issue request's
 * parameters and waits for the list to be fetched again. The second opens the same dialog from raw
 * touch events. The third feeds accelerometer events into the shake popup. GlobalData,
 * BadgeInfoUtil and InfoReleaseApplication hold static state seen by every test, so
 * noClassesNorFlowers resets it around each one.
 */
package com.evtator.smartcampus.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.flower.BadgeInfoUtil;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.ShakePopWin;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

/** The teacher's student list of a class, and a flower awarded to one of its students. */
@RunWith(RobolectricTestRunner.class)
public class StudentListTest {
	/**
	 * As a JUnit rule the server is set up and torn down around each test; the tests use its put,
	 * await, requests and param calls.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Running both before and after each test keeps one test's classes, badges and sign-in from
	 * reaching the next, whatever order JUnit picks.
	 */
	@Before
	@After
	public void noClassesNorFlowers() {
		GlobalData.instance().setGroupInfos(new ArrayList<GroupInfo>());
		BadgeInfoUtil.setFlowerList(null);
		// The first test waits for getCustomFlowers to become non-empty, so an entry left over
		// here would let that wait pass before the badge reply was read.
		BadgeInfoUtil.getCustomFlowers().clear();
		InfoReleaseApplication.authenobjData = null;
	}

	@Test
	public void classStudentsAreListedBySurnameAndOneIsAwardedAFlower() {
		// Exactly one class, id 12, is stored; the list request below must carry that id as
		// groupId.
		GroupInfo myClass = new GroupInfo();
		myClass.setId(12);
		myClass.setName("一(1)班");
		ArrayList<GroupInfo> classes = new ArrayList<>();
		classes.add(myClass);
		GlobalData.instance().setGroupInfos(classes);
		// signed in, so each student's photo is looked for; these students have none
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		InfoReleaseApplication.authenobjData.userName = "t1";
		// The reply lists sid 1 before sid 2, yet the grid is expected to show sid 2 in its first
		// row.
		server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":1,\"empName\":\"王五\"},{\"sid\":2,\"empName\":\"李四\"}]}");
		// Badge 5 (prop 0) has one remark worth 2 and badge 6 (prop 1) one worth -1; each award
		// below picks item 0, so these values are what the issue requests must carry.
		server.put("/family/badge/list.htm", "{\"code\":0,\"datas\":[{\"id\":5,\"name\":\"小红花\",\"prop\":0,"
				+ "\"remarkList\":[{\"id\":8,\"title\":\"认真听讲\",\"bonuspoint\":2}]},"
				+ "{\"id\":6,\"name\":\"黄牌\",\"prop\":1,\"remarkList\":[{\"id\":9,\"title\":\"讲话\",\"bonuspoint\":-1}]}]}");
		server.put("/baduge/issue.htm", "{\"code\":0}");
		// as the teacher's main menu opens the on-duty management
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentListActivity.class).putExtra("student_app_type", 36);
		// setup() takes the activity through create, start, resume and visible, so both requests
		// are already sent when the awaits below run.
		StudentListActivity activity = Robolectric.buildActivity(StudentListActivity.class, intent).setup().get();
		assertEquals("12", server.await("/class/student/list.htm").param("groupId"));
		server.await("/family/badge/list.htm");
		GridView grid = ((PullToRefreshInitialIndexGridView) activity.findViewById(R.id.student_gv)).getRefreshableView();
		// Waits for both replies to be applied: two students in the adapter and at least one
		// custom flower for the dialog.
		SchoolServer.idleUntil(() -> grid.getAdapter().getCount() == 2 && !BadgeInfoUtil.getCustomFlowers().isEmpty());
		// getView builds a fresh row for position 0 instead of reading an attached child, so it
		// works before the grid has been laid out.
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("李四", ((TextView) first.findViewById(R.id.item_name)).getText().toString());

		first.findViewById(R.id.student_rl_view).performClick();
		// The latest dialog is taken to be the one this click opened; the name check confirms it
		// belongs to sid 2.
		CustomFlowerDialog dialog = (CustomFlowerDialog) ShadowDialog.getLatestDialog();
		assertEquals("李四", ((TextView) dialog.findViewById(R.id.student_name)).getText().toString());
		GridView flowers = dialog.findViewById(R.id.flowerGv);
		// Item 0 is badge 5 with remark 8, so the request must name student 2, badgeId 5, that
		// title and bonuspoint 2.
		flowers.performItemClick(null, 0, 0);
		SchoolServer.Request award = server.await("/baduge/issue.htm");
		assertEquals("2", award.param("studentIds"));
		assertEquals("5", award.param("badgeId"));
		assertEquals("认真听讲", award.param("title"));
		assertEquals("2", award.param("bonuspoint"));
		// the list is fetched again with the new points
		SchoolServer.idleUntil(() -> !dialog.isShowing() && server.requests("/class/student/list.htm").size() == 2);

		// a score raised for praise is not taken over by a criticism chosen after it
		first.findViewById(R.id.student_rl_view).performClick();
		// The same row view is clicked again: score_add_btn is pressed first, then
		// criticism_type_btn switches the grid so item 0 is badge 6's remark.
		CustomFlowerDialog again = (CustomFlowerDialog) ShadowDialog.getLatestDialog();
		again.findViewById(R.id.score_add_btn).performClick();
		again.findViewById(R.id.criticism_type_btn).performClick();
		((GridView) again.findViewById(R.id.flowerGv)).performItemClick(null, 0, 0);
		// Index 1 is the second award, since the first award is index 0; its bonuspoint must be
		// the remark's -1, not the raised score.
		SchoolServer.idleUntil(() -> server.requests("/baduge/issue.htm").size() == 2);
		assertEquals("-1", server.requests("/baduge/issue.htm").get(1).param("bonuspoint"));
	}

	@Test
	public void aTapOnAStudentBesideTheIndexBarOpensHisFlowerDialog() {
		GroupInfo myClass = new GroupInfo();
		myClass.setId(12);
		ArrayList<GroupInfo> classes = new ArrayList<>();
		classes.add(myClass);
		GlobalData.instance().setGroupInfos(classes);
		server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":1,\"empName\":\"王五\"},{\"sid\":2,\"empName\":\"李四\"}]}");
		server.put("/family/badge/list.htm", "{\"code\":0,\"datas\":[]}");
		StudentListActivity activity = Robolectric.buildActivity(StudentListActivity.class).setup().get();
		GridView grid = ((PullToRefreshInitialIndexGridView) activity.findViewById(R.id.student_gv)).getRefreshableView();
		// getChildCount counts attached children, so this waits for layout and not just for the
		// adapter.
		SchoolServer.idleUntil(() -> grid.getChildCount() == 2);
		// the first student stands at the grid's left, well clear of the 24dp index bar at its right edge
		View first = grid.getChildAt(0);
		// The centre of the cell in the grid's own coordinates, since the events are dispatched to
		// the grid.
		float x = first.getLeft() + first.getWidth() / 2f;
		float y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point, so the grid's own touch handling, not
		// performClick, must turn them into a tap.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// AbsListView posts its click after the up event; idling the main looper runs it.
		shadowOf(Looper.getMainLooper()).idle();
		// Checking the class first gives a plain failure if some other dialog is the latest.
		assertEquals(CustomFlowerDialog.class, ShadowDialog.getLatestDialog().getClass());
		CustomFlowerDialog dialog = (CustomFlowerDialog) ShadowDialog.getLatestDialog();
		assertEquals("李四", ((TextView) dialog.findViewById(R.id.student_name)).getText().toString());
	}

	@Test
	public void oneShakeOfThePhonePicksOneMoreStudent() {
		GroupInfo myClass = new GroupInfo();
		myClass.setId(12);
		ArrayList<GroupInfo> classes = new ArrayList<>();
		classes.add(myClass);
		GlobalData.instance().setGroupInfos(classes);
		server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":1,\"empName\":\"王五\"},{\"sid\":2,\"empName\":\"李四\"},{\"sid\":3,\"empName\":\"张三\"}]}");
		server.put("/family/badge/list.htm", "{\"code\":0,\"datas\":[]}");
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the activity is built, so the shake listener can find
		// it when the screen registers.
		shadowOf(sensors).addSensor(accelerometer);
		StudentListActivity activity = Robolectric.buildActivity(StudentListActivity.class).setup().get();
		GridView grid = ((PullToRefreshInitialIndexGridView) activity.findViewById(R.id.student_gv)).getRefreshableView();
		SchoolServer.idleUntil(() -> grid.getAdapter().getCount() == 3);
		// opening the window picks the first student; the sensor then passes the threshold three times in one shake
		activity.findViewById(R.id.shake_btn).performClick();
		ShakePopWin shake = (ShakePopWin) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Three events at 100, 200 and 300 ms, with timestamps in nanoseconds (ms × 1,000,000),
		// each with 30 on the x axis.
		for (long ms = 100; ms <= 300; ms += 100) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 0})
					.setTimestamp(ms * 1000000L).build());
		}
		// mDataList is read straight from the popup: 2 is the student picked on opening plus one
		// for the single shake.
		assertEquals(2, shake.mDataList.size());
	}
}
