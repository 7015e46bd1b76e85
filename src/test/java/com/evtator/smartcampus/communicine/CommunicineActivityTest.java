package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.setting.AccountRechargeActivity;
import com.evtator.smartcampus.communicine.setting.PhoneAccountActivity;
import com.evtator.smartcampus.communicine.setting.TradeRateHelper;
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

@RunWith(RobolectricTestRunner.class)
public class CommunicineActivityTest {
	@Rule
	public SchoolServer server = new SchoolServer();
	private StudentBean student;

	@Before
	public void signedInParentOfASmartPhoneStudent() {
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
		TradeRateHelper.instance.cleanDatas();
	}

	@After
	public void teacherVersionAgain() {
		SmartCampusApplication.mFamilyVersion = false;
	}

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
		intent.putExtra("menu_code", 117);
		intent.putExtra(MyBundleName.STUDENT_BEAN, student);
		CommunicineActivity activity = Robolectric.buildActivity(CommunicineActivity.class, intent).setup().get();

		assertEquals("42", server.await("/friend/unread/msg.htm").param("sid"));
		TextView count = activity.findViewById(R.id.tutor_notice_count);
		SchoolServer.idleUntil(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("3", count.getText().toString());
		assertTrue(activity.findViewById(R.id.btn_select_call_records).isSelected());
		server.await("/call/record.htm");

		ViewPager pager = activity.findViewById(R.id.viewPager);
		assertEquals("42", server.await("/remaincalldays.htm").param("sid"));
		SchoolServer.idleUntil(() -> {
			pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
			pager.layout(0, 0, 480, 200);
			TextView top = find(pager, R.id.top_text);
			return top != null && "小明可使用至2025-09-01".equals(top.getText().toString());
		});
		pager.findViewById(R.id.charge_button).performClick();
		Intent recharge = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountRechargeActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals(42, recharge.getIntExtra("student_id", 0));

		activity.findViewById(R.id.title_seting_next_img_btn).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhoneAccountActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(42, settings.getIntExtra("student_id", 0));
	}
}
