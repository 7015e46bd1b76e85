/*
 * Tests the parent's contact list fragment. It loads the friend list for the current student and
 * keeps the child and the child's teachers, while a friend of type 0 is dropped. The school's call
 * type decides whether a teacher's phone button shows. A chat opens with the teacher as the
 * friend, and a call needs the CALL_PHONE permission before it dials.
 */
package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FamilyContactsListFragmentTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Before
	public void signedInParent() {
		// Student 42 at school 9 is both the global student list and the current student. The
		// friend list reply holds the child, with one teacher, and a relative of type 0.
		StudentBean student = new StudentBean();
		student.sid = 42;
		student.schoolId = 9;
		GlobalData.instance().setStudentDatas(new ArrayList<StudentBean>(Arrays.asList(student)));
		GlobalData.instance().setSchoolIds(new ArrayList<String>(Arrays.asList("9")));
		GlobalMessageData.instance().setStudentBean(student);
		server.put("/friend/list.htm", "{\"code\":0,\"friends\":[{\"friendId\":10000042,\"name\":\"小明\",\"type\":1,\"className\":\"一班\","
				+ "\"studentTeachers\":[{\"userId\":501,\"name\":\"王老师\",\"type\":3,\"phone\":\"13800000000\",\"teacherCourses\":\"数学\"}]},"
				+ "{\"friendId\":7,\"name\":\"奶奶\",\"type\":0}]}");
	}

	/** The contacts tab of CommunicineActivity for a parent; rows laid out. */
	private RecyclerView show(FragmentActivity activity) {
		// commitNow attaches the fragment at once, so its view and its request exist before the
		// await.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FamilyContactsListFragment()).commitNow();
		// The list is requested with the current student's sid as id.
		assertEquals("42", server.await("/friend/list.htm").param("id"));
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		// The list must be measured and laid out before getChildAt returns rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void childAndTeachersAreListedAndTheChatOpensWithTheTeacher() {
		// Call type 1 is set before the fragment is shown.
		GlobalData.instance().setSchoolCallTypes(new ArrayList<Integer>(Arrays.asList(1)));
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RecyclerView list = show(activity);
		// the grandmother (type 0) is not a contact here; the teacher follows the child
		assertEquals(2, list.getAdapter().getItemCount());
		View teacher = list.getChildAt(1);
		assertEquals("王老师", ((TextView) teacher.findViewById(R.id.name)).getText().toString());
		// teacherCourses is shown after a " | " separator.
		assertEquals(" | 数学", ((TextView) teacher.findViewById(R.id.class_name)).getText().toString());
		// a school of call type 1 keeps the teachers' numbers from parents
		assertEquals(View.INVISIBLE, teacher.findViewById(R.id.phone_btn).getVisibility());

		teacher.findViewById(R.id.chat_btn).performClick();
		Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
		// The chat friend is built from the teacher's userId, 501, not from the child's friendId.
		assertEquals(501, ((FriendBean) chat.getSerializableExtra("friend_bean")).friendId);
	}

	@Test
	public void callingATeacherNeedsThePhonePermission() {
		// Call type 2 lets parents see the teacher's number.
		GlobalData.instance().setSchoolCallTypes(new ArrayList<Integer>(Arrays.asList(2)));
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		View phone = show(activity).getChildAt(1).findViewById(R.id.phone_btn);
		assertEquals(View.VISIBLE, phone.getVisibility());

		phone.performClick();
		// Without the permission, the click only shows a toast and starts nothing.
		assertEquals("请允许应用拨打电话权限", ShadowToast.getTextOfLatestToast());
		Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		phone.performClick();
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Once the permission is granted, the same button dials the phone from the teacher's
		// studentTeachers entry.
		assertEquals("tel:13800000000", call.getDataString());
	}
}
