/*
 * Exercises the school contact list of CampusContactsActivity for a teacher. The notice tab loads
 * every teacher of the school. The tag filter builds one tab per tag group that has choices, and
 * confirming a choice reloads the list with the picked tag ids. The second test checks that a
 * teacher whose name is empty still gets a row.
 */
package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.stub.SchoolServer;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CampusContactsActivityTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Test
	public void schoolContactsAreFilteredByTagsOneGroupATab() {
		// schoolId 3 is what the list request must carry. setUserType(false) puts the activity on
		// the non-family path, as in the teacher tests elsewhere.
		GlobalData.instance().setSchoolId("3");
		GlobalMessageData.instance().setUserType(false);
		server.put("/friend/unread/msg.htm", "{\"code\":0,\"unreadMessageTotal\":0,\"friends\":[]}");
		server.put("/school/teacher/list.htm", "{\"code\":0,\"datas\":[{\"userId\":501,\"name\":\"王老师\",\"phone\":\"13800000000\"},"
				+ "{\"userId\":502,\"name\":\"李老师\",\"phone\":\"13800000001\"}]}");
		server.put("/teacher/tag/list.htm", "{\"code\":0,\"tagList\":[{\"name\":\"学科\",\"childrenList\":[{\"id\":3,\"name\":\"语文\"},"
				+ "{\"id\":4,\"name\":\"数学\"},{\"id\":5,\"name\":\"英语\"}]},{\"name\":\"年级\",\"childrenList\":[{\"id\":7,\"name\":\"一年级\"}]},"
				+ "{\"name\":\"空\",\"childrenList\":[]}]}");
		// as the message service opens it for a school message
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusContactsActivity.class);
		// The type and extras mirror a launch from a pushed school message, with an empty friend
		// bean and user 501.
		intent.setType(MessageBundleKeyName.SYSTEM_START);
		intent.putExtra(MessageBundleKeyName.FRIEND_BEAN, new FriendBean());
		intent.putExtra(MessageBundleKeyName.IS_PUSH_MSG, true);
		intent.putExtra(MessageBundleKeyName.USER_ID, 501);
		CampusContactsActivity activity = Robolectric.buildActivity(CampusContactsActivity.class, intent).setup().get();

		// Switching to the notice tab is what starts the teacher list load.
		activity.findViewById(R.id.btn_select_notice).performClick();
		SchoolServer.Request all = server.await("/school/teacher/list.htm");
		assertEquals("3", all.param("schoolId"));
		// No tags are chosen yet, so the first load sends no idsStr and covers the whole school.
		assertNull(all.param("idsStr"));
		server.await("/teacher/tag/list.htm");
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		// the waiting dialog closes when the tags have come
		SchoolServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		activity.findViewById(R.id.tv_class_linear).performClick();
		// The tag filter opens as a PopupWindow, which is taken from the application shadow rather
		// than the activity.
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tabs = filter.getContentView().findViewById(R.id.grid_ll);
		// the tag group without choices is left out
		assertEquals(2, tabs.getChildCount());
		// Each tab holds its title at index 0 and its grid of choices at index 1.
		GridView subjects = (GridView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
		// Positions 0 and 2 in the first group select ids 3 and 5; position 0 of the second group,
		// picked below, selects id 7.
		subjects.performItemClick(null, 0, 0);
		subjects.performItemClick(null, 2, 2);
		((GridView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1)).performItemClick(null, 0, 0);
		filter.getContentView().findViewById(R.id.confirm_btn).performClick();
		SchoolServer.idleUntil(() -> server.requests("/school/teacher/list.htm").size() == 2);
		// Ids within a group are joined by commas, and each group ends with a semicolon: 3,5 then
		// ; then 7 then ; gives 3,5;7;.
		assertEquals("3,5;7;", server.requests("/school/teacher/list.htm").get(1).param("idsStr"));
	}

	@Test
	public void aTeacherWithoutANameIsListedToo() {
		GlobalData.instance().setSchoolId("3");
		GlobalMessageData.instance().setUserType(false);
		server.put("/friend/unread/msg.htm", "{\"code\":0,\"unreadMessageTotal\":0,\"friends\":[]}");
		server.put("/school/teacher/list.htm", "{\"code\":0,\"datas\":[{\"userId\":501,\"name\":\"王老师\",\"phone\":\"13800000000\"},"
				+ "{\"userId\":502,\"name\":\"\",\"phone\":\"13800000001\"}]}");
		// An empty tag list keeps the filter out of this test; only the teacher list matters here.
		server.put("/teacher/tag/list.htm", "{\"code\":0,\"tagList\":[]}");
		// Started without extras, unlike the first test, and the list still loads.
		CampusContactsActivity activity = Robolectric.buildActivity(CampusContactsActivity.class).setup().get();
		activity.findViewById(R.id.btn_select_notice).performClick();
		server.await("/school/teacher/list.htm");
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// Both teachers must be counted, including 502, whose name is an empty string.
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
	}
}
