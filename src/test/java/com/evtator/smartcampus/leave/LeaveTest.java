/*
 * Checks the parent's leave screen for a child with sid 31, passed in as the StudentBean extra.
 * open builds FamilyLeaveActivity and asserts that the first list request carries that sid.
 * Submitting with start, end and reason sends an add request, and the list is then fetched again
 * and filled from the new reply. Submitting without a reason shows a toast and sends nothing.
 */
package com.evtator.smartcampus.leave;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A parent asks leave for the child and sees the child's leaves. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	private FamilyLeaveActivity open() {
		StudentBean student = new StudentBean();
		student.sid = 31;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyLeaveActivity.class);
		intent.putExtra(MyBundleName.STUDENT_BEAN, student);
		// An empty list reply is put before the activity is built, because the screen asks for the
		// child's leaves during setup.
		server.put("/student/leave/list.htm", "{\"code\":0,\"datas\":[]}");
		FamilyLeaveActivity screen = Robolectric.buildActivity(FamilyLeaveActivity.class, intent).setup().get();
		assertEquals("31", server.await("/student/leave/list.htm").param("sid"));
		return screen;
	}

	@Test
	public void theParentAsksLeaveAndTheListIsFetchedAgain() {
		FamilyLeaveActivity screen = open();
		((EditText) screen.findViewById(R.id.leave_start_et)).setText("2026-01-05 08:00");
		((EditText) screen.findViewById(R.id.leave_end_et)).setText("2026-01-05 17:00");
		((EditText) screen.findViewById(R.id.leave_reason_et)).setText("发烧");
		server.put("/student/leave/add.htm", "{\"code\":0}");
		// The list reply is replaced before the click. A list holding one row afterwards therefore
		// proves that a second list request went out after the add.
		server.put("/student/leave/list.htm", "{\"code\":0,\"datas\":[{\"studentName\":\"小明\",\"reason\":\"发烧\"}]}");
		screen.findViewById(R.id.leave_submit_btn).performClick();
		SchoolServer.Request request = server.await("/student/leave/add.htm");
		assertEquals("31", request.param("sid"));
		assertEquals("发烧", request.param("reason"));
		ListView list = screen.findViewById(R.id.leave_lv);
		// The list refreshes after the add reply arrives, so the test idles until the one row
		// appears. Only after that does it read the confirmation toast.
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("请假已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLeaveWithoutReasonIsNotSent() {
		FamilyLeaveActivity screen = open();
		((EditText) screen.findViewById(R.id.leave_start_et)).setText("2026-01-05 08:00");
		((EditText) screen.findViewById(R.id.leave_end_et)).setText("2026-01-05 17:00");
		// Start and end are filled but the reason is left empty. The screen refuses with a toast,
		// and no add request is recorded.
		screen.findViewById(R.id.leave_submit_btn).performClick();
		assertEquals("请填写请假时间和事由", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests("/student/leave/add.htm").size());
	}
}
