/*
 * Shows MsgListFragment inside a bare FragmentActivity, given the same arguments
 * CommunicineActivity passes, and checks it against the conversation list answered by SchoolServer
 * for /friend/unread/msg.htm. The first test follows the list from its request to the drawn row,
 * the click into FriendChatActivity and the reload on a message broadcast. The second passes a
 * push flag with a friend id and expects the chat to open with no click.
 */
package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MsgListFragmentTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Before
	public void signedInParent() {
		StudentBean student = new StudentBean();
		student.sid = 42;
		// A parent with student sid 42 is signed in; the list request is expected to carry that
		// sid as its "sid" parameter.
		GlobalMessageData.instance().setUserType(true);
		GlobalMessageData.instance().setStudentBean(student);
		// One conversation, friend 501, whose unread count and last message content are what the
		// drawn row must show.
		server.put("/friend/unread/msg.htm", "{\"code\":0,\"unreadMessageTotal\":2,\"friends\":[{\"friendId\":501,\"name\":\"王老师\","
				+ "\"unreadMessageNumber\":2,\"lastMessage\":{\"messageId\":9,\"content\":\"明天带尺子\",\"createTime\":\"2024-03-09 14:00:00\"}}]}");
	}

	/** Added the way CommunicineActivity adds it to its message tab. */
	private FragmentActivity show(boolean pushMsg, int userId) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putBoolean(MessageBundleKeyName.IS_PUSH_MSG, pushMsg);
		bundle.putInt(MessageBundleKeyName.USER_ID, userId);
		MsgListFragment fragment = new MsgListFragment();
		fragment.setArguments(bundle);
		// commitNow attaches the fragment and creates its views before show returns, so the tests
		// can look up the list right away.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

	@Test
	public void conversationsShowTheirLastMessageAndUnreadCountAndOpenTheChat() {
		FragmentActivity activity = show(false, 0);
		assertEquals("42", server.await("/friend/unread/msg.htm").param("sid"));
		RecyclerView list = activity.findViewById(R.id.common_recycler_view);
		// The list is filled from the network answer later, so the test waits for the adapter to
		// hold the single friend.
		SchoolServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
		// A RecyclerView makes row views only during layout; without measure and layout,
		// getChildAt(0) would be null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		assertEquals("王老师", ((TextView) row.findViewById(R.id.friend_info_name)).getText().toString());
		assertEquals("明天带尺子", ((TextView) row.findViewById(R.id.friend_content)).getText().toString());
		// Taken from the friend's unreadMessageNumber (2), not from the answer's
		// unreadMessageTotal.
		assertEquals("2", ((TextView) row.findViewById(R.id.tutor_msg_count)).getText().toString());

		row.performClick();
		Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendChatActivity.class.getName(), chat.getComponent().getClassName());
		// The FriendBean handed to the chat carries the clicked friend's id, 501.
		assertEquals(501, ((FriendBean) chat.getSerializableExtra(MessageBundleKeyName.FRIEND_BEAN)).friendId);

		// a new message from the message service reloads the list
		activity.sendBroadcast(new Intent(MessageBundleKeyName.BROADCAST_MSG));
		// A second request to the same path shows that the broadcast made the fragment load the
		// list again.
		SchoolServer.idleUntil(() -> server.requests("/friend/unread/msg.htm").size() == 2);
	}

	@Test
	public void openedFromAPushMessageGoesStraightToThatChat() {
		// With the push flag and user id 501, the fragment finds that friend in the loaded list
		// and opens its chat itself.
		FragmentActivity activity = show(true, 501);
		SchoolServer.idleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
		// The name comes from the list row for friend 501, since the arguments carry only the id.
		assertEquals("王老师", ((FriendBean) chat.getSerializableExtra(MessageBundleKeyName.FRIEND_BEAN)).name);
	}
}
