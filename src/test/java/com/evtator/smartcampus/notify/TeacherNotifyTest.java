/*
 * Covers the teacher side of notices against the stub server. The list loads for the signed-in
 * teacher, and a tapped row opens the detail screen, which fetches and counts the students who
 * have not confirmed. A detail screen opened from a message id alone looks the notice up and
 * closes itself when the server returns nothing. Each test first signs in as user 7, because both
 * the list and the detail requests read the user from the static auth object.
 */
package com.evtator.smartcampus.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teacher's notices: the list, a notice with the students who have not confirmed it, a deleted one. */
@RunWith(RobolectricTestRunner.class)
public class TeacherNotifyTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Before
	public void signIn() {
		AuthenobjBean user = new AuthenobjBean();
		user.userId = 7;
		InfoReleaseApplication.authenobjData = user;
	}

	@Test
	public void theTeacherOpensANoticeAndSeesWhoHasNotConfirmed() {
		server.put("/school/notify/teacher/list.htm", "{\"code\":0,\"datas\":[{\"id\":12,\"title\":\"家长会通知\",\"content\":\"周五开会\",\"confirm\":1,\"unconfirmedCount\":2}]}");
		TeacherNotifyListActivity list = Robolectric.buildActivity(TeacherNotifyListActivity.class).setup().get();
		assertEquals("7", server.await("/school/notify/teacher/list.htm").param("uid"));
		ListView listView = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.teacher_notify_lv1)).getRefreshableView();
		// the pull-to-refresh list has a header and a footer around the notices
		SchoolServer.idleUntil(() -> listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 1);
		// The position is offset by the header count so the click lands on the first notice and
		// not on the header.
		listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(TeacherNotifyDetailActivity.class.getName(), opened.getComponent().getClassName());

		server.put("/school/notify/unconfirmed/list.htm", "{\"code\":0,\"datas\":[{\"sid\":31,\"studentName\":\"小明\"}]}");
		// Built from the very intent the list queued, so the content shown comes from the list's
		// extras; the unconfirmed list is stubbed before setup because the fetch begins while the
		// screen is created.
		TeacherNotifyDetailActivity detail = Robolectric.buildActivity(TeacherNotifyDetailActivity.class, opened).setup().get();
		assertEquals("周五开会", ((TextView) detail.findViewById(R.id.notify_detail_tv1)).getText().toString());
		assertEquals("12", server.await("/school/notify/unconfirmed/list.htm").param("notifyId"));
		GridView students = detail.findViewById(R.id.notify_student_gv1);
		SchoolServer.idleUntil(() -> students.getAdapter().getCount() == 1);
		// The unread label counts the one student the unconfirmed list returned.
		assertEquals("1人未读", ((TextView) detail.findViewById(R.id.notify_unread_tv1)).getText().toString());
	}

	@Test
	public void aNoticeFromAMessageThatIsGoneClosesTheScreen() {
		// An empty datas array stands for a notice that no longer exists.
		server.put("/school/notify/teacher/list.htm", "{\"code\":0,\"datas\":[]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherNotifyDetailActivity.class);
		intent.putExtra("inform_id", 12); // MessageUtil.INFORM_ID
		TeacherNotifyDetailActivity detail = Robolectric.buildActivity(TeacherNotifyDetailActivity.class, intent).setup().get();
		// Given only an id, the detail screen asks the teacher list endpoint for that notice
		// through a notifyId parameter.
		assertEquals("12", server.await("/school/notify/teacher/list.htm").param("notifyId"));
		SchoolServer.idleUntil(detail::isFinishing);
		assertTrue(detail.isFinishing());
	}
}
