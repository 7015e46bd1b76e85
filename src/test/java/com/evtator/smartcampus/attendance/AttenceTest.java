/*
 * Checks that both attendance screens a message can open ask the server for the students of the
 * class named in their extras. signIn installs a user and two classes, 11 and 12, in GlobalData,
 * and gives the student query an empty answer. It keeps the previous class list in classes so that
 * putBack can restore the shared GlobalData after each test.
 */
package com.evtator.smartcampus.attendance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.newAttendance.TeacherAttendanceActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An attendance message opens the students' attendance of the class it names. */
@RunWith(RobolectricTestRunner.class)
public class AttenceTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	private List<GroupInfo> classes;

	@Before
	public void signIn() {
		AuthenobjBean user = new AuthenobjBean();
		user.userId = 7;
		InfoReleaseApplication.authenobjData = user;
		// The shared GlobalData list is saved before it is replaced, so that putBack can restore
		// it.
		classes = GlobalData.instance().getGroupInfos();
		List<GroupInfo> mine = new ArrayList<>();
		for (int id = 11; id <= 12; id++) {
			GroupInfo info = new GroupInfo();
			info.setId(id);
			info.setName("一(" + id + ")班");
			mine.add(info);
		}
		GlobalData.instance().setGroupInfos(mine);
		// Both screens send their request to this path. An empty datas is enough because only the
		// request is checked.
		server.put("/school/class/student/query.htm", "{\"code\":0,\"datas\":{}}");
	}

	@After
	public void putBack() {
		GlobalData.instance().setGroupInfos(classes);
	}

	@Test
	public void aPushedAttendanceMessageOpensItsClass() {
		// the bundle that MessageUtil.toPushActivity puts for a teacher
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchClassAttenceActivity.class);
		intent.putExtra("classGroupId", 12);
		Robolectric.buildActivity(SearchClassAttenceActivity.class, intent).setup();
		// The class id given as an int extra goes out as the groupId parameter "12".
		assertEquals("12", server.await("/school/class/student/query.htm").param("groupId"));
	}

	@Test
	public void aSchoolAttendanceMessageOpensTheStudentsTabOfItsClass() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherAttendanceActivity.class);
		// The date and group id use MessageUtil's keys, the same ones the push bundle uses.
		intent.putExtra(MessageUtil.DATE_STR, "2026-12-01");
		intent.putExtra(MessageUtil.GROUP_ID, 12);
		Robolectric.buildActivity(TeacherAttendanceActivity.class, intent).setup();
		// A different screen with a different set of extras still sends the same class id.
		assertEquals("12", server.await("/school/class/student/query.htm").param("groupId"));
	}
}
