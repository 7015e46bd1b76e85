/*
 * Drives a parent's smart-phone account screen, its recharge screen and the call settings screen
 * under Robolectric. A SchoolServer rule answers request paths with canned JSON and records what
 * was sent. The setup seeds one student with sid 42 and registers default replies. Each test
 * overrides the replies it needs with put before opening a screen, since the screens send requests
 * on startup. Tests then await a request to check its parameters, and poll the main looper until
 * the expected text or dialog shows before clicking, because replies arrive asynchronously.
 */
package com.evtator.smartcampus.communicine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.view.EvtatorAutoGroup;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The smart phone's account and settings screens of a parent. */
@RunWith(RobolectricTestRunner.class)
public class SmartPhoneTest {
	/**
	 * Replies are looked up by path, and a later put for a path replaces the earlier one; that is
	 * how tests override the defaults registered in the setup.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();
	/**
	 * The same bean goes into the application's student list and into the account screen's intent,
	 * so both refer to one student with sid 42.
	 */
	private StudentBean student;

	@Before
	public void signedInParent() {
		student = new StudentBean();
		student.sid = 42;
		student.empName = "小明";
		// The static list is replaced rather than appended to, so it holds exactly this student
		// whatever an earlier test left there.
		SmartCampusApplication.mStudentDatas = new ArrayList<StudentBean>();
		SmartCampusApplication.mStudentDatas.add(student);
		// both are kept for the whole process, as after an earlier screen
		SmartPhoneConfig.resetData();
		TradeRateHelper.instance.cleanDatas();
		// Defaults are an empty rate list and a config with the smart phone off (enable_smartphone
		// 0) and an empty url. Tests needing rates, a trial url or a failing config put their own
		// reply before opening a screen.
		server.put("/traderate/query.htm", "{\"code\":0,\"datas\":[]}");
		server.put("/staffconfig/get.htm", "{\"code\":0,\"datas\":{\"sid\":\"42\",\"enable_smartphone\":0,\"url\":\"\"}}");
	}

	/** Opened the way the family settings and the communication screen open it. */
	private PhoneAccountActivity openAccount() {
		// Both the id and the bean are passed as extras; setup() runs create, start and resume,
		// which sends the first requests.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class);
		intent.putExtra("student_id", 42);
		intent.putExtra("student_bean", student);
		return Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not in the activity's layout.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the agreement dialog with this title (a waiting dialog may come first); the trial one comes 100 ms late. */
	private static Dialog awaitDialog(String title) {
		// Each poll advances the main looper by 100 ms so delayed dialogs get posted. It then
		// matches only a showing dialog whose nameTv holds the title: a dialog without nameTv
		// gives null and fails the instanceof check, and a dismissed dialog fails isShowing.
		SchoolServer.idleUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Dialog dialog = ShadowDialog.getLatestDialog();
			View name = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.nameTv);
			return name instanceof TextView && title.equals(((TextView) name).getText().toString());
		});
		// The poll ended with this dialog matching, so the latest dialog is the agreement dialog
		// the caller clicks on.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void accountShowsTheMembershipAsksTheAgreementOnceAndOpensTheRecharge() {
		// memberstatus 1 with an endTime makes the screen show the end date on infotv and the vip
		// badge.
		server.put("/remaincalldays.htm", "{\"code\":0,\"datas\":{\"memberstatus\":1,\"endTime\":\"2025-09-01\"}}");
		PhoneAccountActivity activity = openAccount();
		// The sid parameter comes from the student_id extra, 42.
		assertEquals("42", server.await("/remaincalldays.htm").param("sid"));
		SchoolServer.idleUntil(() -> "服务截止日期: 2025-09-01".equals(text(activity, R.id.infotv)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_iv).getVisibility());

		// Fresh preferences hold no phone_delegate_confirm, so the service agreement is asked;
		// confirming stores true under that key in the smartphone preferences.
		awaitDialog("服务协议").findViewById(R.id.confirm_btn).performClick();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("smartphone", 0).getBoolean("phone_delegate_confirm", false));

		// The recharge item starts the recharge screen with the same student id, 42, passed the
		// way the recharge test passes it.
		activity.findViewById(R.id.rechargeItem).performClick();
		Intent recharge = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountRechargeActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals(42, recharge.getIntExtra("student_id", 0));
	}

	@Test
	public void withNoPackagesDecliningTheAgreementClosesTheAccount() {
		// No membership and tryusestatus 1 make infotv say there is no service and no package, and
		// the agreement still follows.
		server.put("/remaincalldays.htm", "{\"code\":0,\"datas\":{\"memberstatus\":0,\"newusestatus\":1,\"tryusestatus\":1}}");
		PhoneAccountActivity activity = openAccount();
		SchoolServer.idleUntil(() -> "无服务，暂无充值套餐".equals(text(activity, R.id.infotv)));
		// Closing the agreement instead of confirming it finishes the account screen.
		awaitDialog("服务协议").findViewById(R.id.close_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void trialIsOfferedAfterTheAgreementAndConfirmedOnTheServer() {
		// commit() writes synchronously, so the flag is stored before the screen reads it. With
		// the service agreement already accepted, the trial agreement is the dialog that appears.
		RuntimeEnvironment.getApplication().getSharedPreferences("smartphone", 0).edit().putBoolean("phone_delegate_confirm", true).commit();
		server.put("/staffconfig/get.htm", "{\"code\":0,\"datas\":{\"sid\":\"42\",\"url\":\"https://localhost/try.htm\"}}");
		// The trial line is built from tryusetypemsg, allowtimes and tryUseSmartPhoneSeconds: the
		// type text, then 3 times, then at most 60 seconds per call, as infotv1 checks. infotv
		// gets tryuseEndTime.
		server.put("/remaincalldays.htm", "{\"code\":0,\"datas\":{\"memberstatus\":0,\"newusestatus\":1,\"tryusestatus\":0,"
				+ "\"isTryUseSmartPhone\":1,\"tryuseEndTime\":\"2099-12-31\",\"allowtimes\":3,\"tryusetypemsg\":\"可通话\",\"tryUseSmartPhoneSeconds\":60}}");
		server.put("/try/use/confirm.htm", "{\"code\":0}");
		PhoneAccountActivity activity = openAccount();
		SchoolServer.idleUntil(() -> "试用截止日期: 2099-12-31".equals(text(activity, R.id.infotv)));
		assertEquals("可通话3次，单次通话最长60秒", text(activity, R.id.infotv1));

		Dialog trial = awaitDialog("试用协议");
		trial.findViewById(R.id.confirm_btn).performClick();
		// Confirming the trial sends sid 42 to the confirm path; the dialog then closes and
		// test_phone_delegate_confirm is stored as true.
		assertEquals("42", server.await("/try/use/confirm.htm").param("sid"));
		SchoolServer.idleUntil(() -> !trial.isShowing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("smartphone", 0).getBoolean("test_phone_delegate_confirm", false));
	}

	@Test
	public void aPricedPlanNeedsAPaymentMethodAndAFreeOneIsOrderedAtOnce() {
		// Rate 5 costs 30 and rate 6 is free. The pay button starts with the first rate's price,
		// shown as 30.0 because the price is formatted as a decimal.
		server.put("/traderate/query.htm", "{\"code\":0,\"datas\":[{\"id\":5,\"name\":\"月卡\",\"price\":30},{\"id\":6,\"name\":\"体验\",\"price\":0}]}");
		server.put("/recharge.htm", "{\"code\":0,\"datas\":{\"jl_trade_no\":\"T1\"}}");
		// as the account screen opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountRechargeActivity.class);
		intent.putExtra("student_id", 42);
		AccountRechargeActivity activity = Robolectric.buildActivity(AccountRechargeActivity.class, intent).setup().get();
		assertEquals("42", server.await("/traderate/query.htm").param("sid"));
		Button pay = activity.findViewById(R.id.payBtn);
		SchoolServer.idleUntil(() -> "立即支付 ¥30.0".equals(pay.getText().toString()));
		pay.performClick();
		// Clicking pay before a payment method is picked only shows a toast and sends no order.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/recharge.htm").isEmpty());

		((EvtatorAutoGroup) activity.findViewById(R.id.recharge_value_value_group)).getChildAt(1).performClick();
		pay.performClick();
		SchoolServer.Request order = server.await("/recharge.htm");
		assertEquals("42", order.param("studentId"));
		assertEquals("6", order.param("rate"));
		assertEquals("0", order.param("payType"));
		// a waiting dialog comes first
		SchoolServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.pay_success).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/**
	 * Unlike the account screen, the settings screen gets only the student id.
	 */
	private CallSettingActivity openSettings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallSettingActivity.class);
		intent.putExtra("student_id", 42);
		return Robolectric.buildActivity(CallSettingActivity.class, intent).setup().get();
	}

	@Test
	public void turningThePhoneOnAfterTheAgreementAllowsVideoButNotOtherNumbers() {
		server.put("/staffconfig/set.htm", "{\"code\":0}");
		CallSettingActivity activity = openSettings();
		// The config is fetched with sid 42; its enable_smartphone 0 keeps belowLL invisible.
		assertEquals("42", server.await("/staffconfig/get.htm").param("sid"));
		View below = activity.findViewById(R.id.belowLL);
		assertEquals(View.INVISIBLE, below.getVisibility());

		// Waits until the dialog shown while the config loads has been dismissed before clicking
		// the switch.
		SchoolServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Turning the switch on asks for the service agreement first, since this test stores no
		// confirm flag.
		activity.findViewById(R.id.phoneSwitchItem).findViewById(R.id.switchBtn).performClick();
		awaitDialog("服务协议").findViewById(R.id.confirm_btn).performClick();
		// The set request turns the smart phone and video calls on (1) and dialling other numbers
		// off (0); afterwards belowLL is shown.
		SchoolServer.Request set = server.await("/staffconfig/set.htm");
		assertEquals("42", set.param("sid"));
		assertEquals("1", set.param("isEnableSmartPhone"));
		assertEquals("0", set.param("isEnableDialPhone"));
		assertEquals("1", set.param("isEnableVideoCall"));
		assertEquals(View.VISIBLE, below.getVisibility());
	}

	@Test
	public void withoutTheConfigTheSwitchOnlyTellsSo() {
		// A 500 status with an empty body makes the config fetch fail, so the screen holds no
		// config.
		server.put("/staffconfig/get.htm", 500, "", null);
		CallSettingActivity activity = openSettings();
		server.await("/staffconfig/get.htm");
		SchoolServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With no config, the switch only shows a toast and never sends a set request.
		activity.findViewById(R.id.phoneSwitchItem).findViewById(R.id.switchBtn).performClick();
		assertEquals("没有获取到智慧电话配置数据", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/staffconfig/set.htm").isEmpty());
	}
}
