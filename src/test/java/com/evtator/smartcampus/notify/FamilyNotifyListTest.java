/*
 * Drives the parent notice list screen with stubbed list responses and with the global student
 * list and sign-in object set by hand. It checks which children's sids the list requests, and that
 * a notice id passed in the launch intent opens that notice's detail screen once. Both tests
 * replace the shared static student list, so the captured field and the After method put the
 * original list back for other tests.
 */
package com.evtator.smartcampus.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The parent's notices of all the children, opened from a notice message on the notice it names. */
@RunWith(RobolectricTestRunner.class)
public class FamilyNotifyListTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Captured when the test instance is created, before a test swaps the static list, so putBack
	 * can reinstate the same list object.
	 */
	private final ArrayList<StudentBean> children = SmartCampusApplication.mStudentDatas;

	@After
	public void putBack() {
		// Runs after every test, failing ones included, because both tests assign a new list to a
		// static field that other test classes read.
		SmartCampusApplication.mStudentDatas = children;
	}

	@Test
	public void theListOpensTheNoticeOfTheMessage() {
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		SmartCampusApplication.mStudentDatas = new ArrayList<>();
		// Adds two children with sids 31 and 32 in that order, and the request is expected to join
		// them as "31,32", so the insertion order matters.
		for (int sid = 31; sid <= 32; sid++) {
			StudentBean child = new StudentBean();
			child.sid = sid;
			SmartCampusApplication.mStudentDatas.add(child);
		}
		// Two notices come back and only the second has id 12, which matches the extra below, so
		// the detail screen must receive the second entry's title and not the first.
		server.put("/school/notify/parent/list.htm", "{\"code\":0,\"datas\":[{\"id\":11,\"title\":\"放假\"},{\"id\":12,\"title\":\"春游\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyNotifyListActivity.class);
		intent.putExtra(MessageUtil.INFORM_ID, 12);
		FamilyNotifyListActivity list = Robolectric.buildActivity(FamilyNotifyListActivity.class, intent).setup().get();
		assertEquals("31,32", server.await("/school/notify/parent/list.htm").param("sids"));
		// The detail screen starts only after the response is handled on a later loop pass, so the
		// test idles until a launch is queued before taking it.
		SchoolServer.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(NotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("春游", ((NotifyBean) detail.getSerializableExtra(NotifyDetailActivity.INTENT_NOTIFY_BEAN_BUNDLE_NAME)).title);
	}

	@Test
	public void aReloadDoesNotOpenTheNoticeOfTheMessageAgain() {
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		SmartCampusApplication.mStudentDatas = new ArrayList<>();
		SmartCampusApplication.mStudentDatas.add(new StudentBean());
		server.put("/school/notify/parent/list.htm", "{\"code\":0,\"datas\":[{\"id\":11,\"title\":\"放假\"},{\"id\":12,\"title\":\"春游\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyNotifyListActivity.class);
		intent.putExtra(MessageUtil.INFORM_ID, 12);
		FamilyNotifyListActivity list = Robolectric.buildActivity(FamilyNotifyListActivity.class, intent).setup().get();
		// The first load uses up the notice id, and taking its launch off the queue here leaves
		// only launches caused by the reload.
		SchoolServer.idleUntil(() -> shadowOf(list).getNextStartedActivity() != null);
		// pulled down
		list.getFamilyNotifyListData("0", null);
		// Waits until the second request is recorded, and await then lets its response be served;
		// if the screen still held the id, a second detail launch would be queued at this point.
		SchoolServer.idleUntil(() -> server.requests("/school/notify/parent/list.htm").size() == 2);
		server.await("/school/notify/parent/list.htm");
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}
}
