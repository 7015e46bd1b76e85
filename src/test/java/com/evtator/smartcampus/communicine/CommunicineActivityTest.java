/*
 * Covers CommunicineActivity in its two roles. For a parent of a smart-phone student, it opens on
 * the call records and shows the unread chat count. It also renders the phone card with the
 * paid-until text and sends student 42 to the recharge and account screens. For a teacher of one
 * class, it opens on messages, lists the class's students with only the parent numbers marked
 * visible to teachers, dials directly and searches the list. State is shared through static
 * application fields and singletons, so @Before sets them and @After puts the family flag back.
 */
package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.setting.AccountRechargeActivity;
import com.evtator.smartcampus.communicine.setting.PhoneAccountActivity;
import com.evtator.smartcampus.communicine.setting.TradeRateHelper;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;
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

@RunWith(RobolectricTestRunner.class)
public class CommunicineActivityTest {
	@Rule
	public SchoolServer server = new SchoolServer();
	/**
	 * Shared by the setup and the first test, which passes it in the intent and expects its sid,
	 * 42, on each request.
	 */
	private StudentBean student;

	@Before
	public void signedInParentOfASmartPhoneStudent() {
		// useSmartPhone 1 and mFamilyVersion true put the activity on the family path. The student
		// is placed both in the static student list and as the current student of
		// GlobalMessageData.
		student = new StudentBean();
		student.sid = 42;
		student.schoolId = 3;
		student.empName = "小明";
		student.useSmartPhone = 1;
		SmartCampusApplication.mStudentDatas = new ArrayList<StudentBean>();
		SmartCampusApplication.mStudentDatas.add(student);
		SmartCampusApplication.mFamilyVersion = true;
		GlobalMessageData.instance().setUserType(true);
		GlobalMessageData.instance().setStudentBean(student);
		// Clears the data held by the TradeRateHelper singleton so one test's rates cannot carry
		// over into the next.
		TradeRateHelper.instance.cleanDatas();
	}

	@After
	public void teacherVersionAgain() {
		// mFamilyVersion is static and outlives the test, so it is reset for the tests that follow
		// in the same process.
		SmartCampusApplication.mFamilyVersion = false;
	}

	/**
	 * Returns null both when the id is missing and when it belongs to a view that is not a
	 * TextView, so callers only test for null.
	 */
	private static TextView find(View root, int id) {
		View view = root.findViewById(id);
		return view instanceof TextView ? (TextView) view : null;
	}

	@Test
	public void familyOpensOnTheCallsWithThePhoneCardAndTheUnreadCount() {
		server.put("/friend/unread/msg.htm", "{\"code\":0,\"unreadMessageTotal\":3,\"friends\":[]}");
		server.put("/remaincalldays.htm", "{\"code\":0,\"datas\":{\"memberstatus\":1,\"endTime\":\"2025-09-01\"}}");
		server.put("/traderate/query.htm", "{\"code\":0,\"datas\":[{\"id\":1,\"name\":\"月卡\"}]}");
		server.put("/call/couponinfo.htm", "{\"code\":0,\"datas\":[]}");
		server.put("/call/record/read.htm", "{\"code\":0}");
		server.put("/call/record.htm", "{\"code\":0,\"datas\":[]}");
		// as the family main screen's menu opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicineActivity.class);
		// Menu code 117 plus the student extra is how the family menu opens this screen.
		intent.putExtra("menu_code", 117);
		intent.putExtra(MyBundleName.STUDENT_BEAN, student);
		CommunicineActivity activity = Robolectric.buildActivity(CommunicineActivity.class, intent).setup().get();

		assertEquals("42", server.await("/friend/unread/msg.htm").param("sid"));
		TextView count = activity.findViewById(R.id.tutor_notice_count);
		// The badge appears only after the unread reply arrives; its 3 comes from
		// unreadMessageTotal.
		SchoolServer.idleUntil(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("3", count.getText().toString());
		// A family user starts on the call records tab, which is why the call record request is
		// awaited next.
		assertTrue(activity.findViewById(R.id.btn_select_call_records).isSelected());
		server.await("/call/record.htm");

		ViewPager pager = activity.findViewById(R.id.viewPager);
		assertEquals("42", server.await("/remaincalldays.htm").param("sid"));
		// The card page appears only after the remaining-days reply, so each poll measures and
		// lays out the pager again before looking for top_text.
		SchoolServer.idleUntil(() -> {
			pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
			pager.layout(0, 0, 480, 200);
			TextView top = find(pager, R.id.top_text);
			// The text joins the student's empName with the endTime from the remaining-days reply.
			return top != null && "小明可使用至2025-09-01".equals(top.getText().toString());
		});
		pager.findViewById(R.id.charge_button).performClick();
		Intent recharge = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountRechargeActivity.class.getName(), recharge.getComponent().getClassName());
		// Recharge receives the student's sid under student_id.
		assertEquals(42, recharge.getIntExtra("student_id", 0));

		// The title's settings button opens the phone account screen for the same student.
		activity.findViewById(R.id.title_seting_next_img_btn).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhoneAccountActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(42, settings.getIntExtra("student_id", 0));
	}

	/**
	 * Finds a laid-out row by the text of its name view. Only rows that fit in 800 pixels are
	 * searched, and null means none matched.
	 */
	private static View row(RecyclerView list, String name) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = find(list.getChildAt(i), R.id.name);
			if (text != null && name.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A teacher signed in who teaches one class, 11. */
	private static void teacherOfOneClass() {
		// Switches the statics to a teacher whose only taught group has id 11, which the class
		// list request sends as groupId.
		SmartCampusApplication.mFamilyVersion = false;
		GlobalMessageData.instance().setUserType(false);
		GroupInfo group = new GroupInfo();
		group.setId(11);
		group.setName("三年级一班");
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		groups.add(group);
		GlobalData.instance().setTeachGroupInfos(groups);
	}

	@Test
	public void teacherSeesTheClassContactsWithOnlyTheNumbersParentsShowAndSearchesThem() {
		teacherOfOneClass();
		// CALL_PHONE is granted up front so the phone button dials instead of asking for the
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		server.put("/friend/unread/msg.htm", "{\"code\":0,\"unreadMessageTotal\":0,\"friends\":[]}");
		server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":81,\"name\":\"王小明\",\"familyAffections\":["
				+ "{\"userId\":601,\"relation\":\"爸爸\",\"phone\":\"13800000001\",\"teacherVisible\":1},"
				+ "{\"userId\":602,\"relation\":\"妈妈\",\"phone\":\"13800000002\",\"teacherVisible\":0}]},"
				+ "{\"sid\":82,\"name\":\"李四\",\"familyAffections\":[]}]}");
		CommunicineActivity activity = Robolectric.buildActivity(CommunicineActivity.class).setup().get();
		// A teacher starts on the message tab instead of the calls.
		assertTrue(activity.findViewById(R.id.btn_select_message).isSelected());

		activity.findViewById(R.id.btn_select_notice).performClick();
		assertEquals("11", server.await("/class/student/list.htm").param("groupId"));
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		// 李四 has an empty familyAffections list, so there is no one to call and the button is
		// hidden.
		assertEquals(View.INVISIBLE, row(list, "李四").findViewById(R.id.phone_btn).getVisibility());
		// the mother keeps her number from teachers, so the father's is dialled at once
		row(list, "王小明").findViewById(R.id.phone_btn).performClick();
		// Only parent 601 has teacherVisible 1, so the call goes straight to 601's number.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		// The search button starts ContactSearchActivity; the test then builds that screen by hand
		// from the recorded intent.
		activity.findViewById(R.id.msg_title_next_img_btn).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactSearchActivity.class.getName(), search.getComponent().getClassName());
		ContactSearchActivity searchScreen = Robolectric.buildActivity(ContactSearchActivity.class, search).setup().get();
		((EditText) searchScreen.findViewById(R.id.search_et)).setText("王");
		RecyclerView found = searchScreen.findViewById(R.id.recycler_view);
		// Typing 王 matches only 王小明, so one of the two students remains.
		assertEquals(1, found.getAdapter().getItemCount());
		assertTrue(row(found, "王小明") != null);
	}

	@Test
	public void aClassContactWithoutANameIsListedToo() {
		// Same teacher setup, but without the phone permission, since no call is made.
		teacherOfOneClass();
		server.put("/friend/unread/msg.htm", "{\"code\":0,\"unreadMessageTotal\":0,\"friends\":[]}");
		server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":81,\"name\":\"王小明\",\"familyAffections\":[]},"
				+ "{\"sid\":82,\"name\":\"\",\"familyAffections\":[]}]}");
		CommunicineActivity activity = Robolectric.buildActivity(CommunicineActivity.class).setup().get();
		activity.findViewById(R.id.btn_select_notice).performClick();
		server.await("/class/student/list.htm");
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		// The count of 2 above shows that the nameless student 82 was kept alongside 王小明.
		assertTrue(row(list, "王小明") != null);
	}
}
