/*
 * Drives the canteen screens under Robolectric against the SchoolServer rule: the month summary
 * with balance and monthly bills, the meal list of one month, the recharge records and the
 * recharge payment screen. Each test gives the server a JSON answer per path and builds an
 * activity from the intent the parent's settings would send. It then waits on the request and on
 * the view text. Money arrives in cents and is shown in yuan with two decimals, so 12345 becomes
 * "123.45". One child with sid 7 is installed before every test, and the payment answer is reset
 * after it.
 */
package com.evtator.smartcampus.canteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CanteenTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Installs a single child with sid 7 at index 0, which matches the "student_id" 7 and
	 * "sel_index" 0 extras that canteen() puts on every intent.
	 */
	@Before
	public void child() {
		StudentBean child = new StudentBean();
		child.sid = 7;
		child.empName = "小明";
		SmartCampusApplication.mStudentDatas = new ArrayList<>();
		SmartCampusApplication.mStudentDatas.add(child);
	}

	/**
	 * Switches PayTask back to the unpaid answer, because the Alipay test changes it to "9000"
	 * partway through. Also clears the static student list so it cannot leak into other test
	 * classes.
	 */
	@After
	public void unpaid() {
		PayTask.setAnswer("6001", "未支付");
		SmartCampusApplication.mStudentDatas = null;
	}

	// as the parent's settings open the canteen
	private static Intent canteen(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("student_id", 7);
		intent.putExtra("sel_index", 0);
		return intent;
	}

	/**
	 * Returns null when no AlertDialog has been shown yet. This lets the idleUntil checks compare
	 * with a constant's equals, which is simply false until a dialog appears.
	 */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void balanceAndMonthlyBillsOpenTheMonthsConsumption() {
		server.put("/meal/month/consume.htm", "{\"code\":0,\"balance\":12345,\"datas\":[{\"month\":\"2024-05\",\"fee\":1250}]}");
		// setup() runs the activity through create, start and resume, so the month request is
		// already on its way when the next line awaits it.
		CanteenMainActivity main = Robolectric.buildActivity(CanteenMainActivity.class, canteen(CanteenMainActivity.class)).setup().get();

		assertEquals("7", server.await("/meal/month/consume.htm").param("studentId"));
		TextView balance = main.findViewById(R.id.tv_balance);
		// The balance is filled in only after the answer is handled, so the test waits for 12345
		// cents to show as "123.45" instead of reading it at once.
		SchoolServer.idleUntil(() -> "123.45".equals(balance.getText().toString()));
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		ListView months = main.findViewById(R.id.lv_adapter);
		// Builds the first row straight from the adapter, so the test does not depend on the
		// ListView having laid out any children.
		android.view.View row = months.getAdapter().getView(0, null, months);
		assertEquals("2024年05月", ((TextView) row.findViewById(R.id.tv_month)).getText().toString());
		// The month fee of 1250 cents is shown as "12.50" in the row's own balance field.
		assertEquals("12.50", ((TextView) row.findViewById(R.id.tv_balance)).getText().toString());
		// no online recharge: the button leads to the records
		assertEquals("充值记录", ((Button) main.findViewById(R.id.tv_charge_button)).getText().toString());

		// Clicking the 2024-05 row must open the month's meal list and pass the raw "2024-05" from
		// the answer, not the "2024年05月" shown in the row.
		months.performItemClick(row, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MonthConsumeListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2024-05", next.getStringExtra("month"));

		server.put("/meal/consume/list.htm", "{\"code\":0,\"totalFee\":1205,\"datas\":[{\"id\":1,\"time\":\"2024-05-08 12:30:00\",\"price\":1205,\"pay\":1,\"type\":1}]}");
		// Built from the very intent the summary started, so the extras reach the detail screen as
		// they would on a device.
		MonthConsumeListActivity detail = Robolectric.buildActivity(MonthConsumeListActivity.class, next).setup().get();
		assertEquals("2024-05", server.await("/meal/consume/list.htm").param("month"));
		TextView total = detail.findViewById(R.id.tv_total_fee);
		SchoolServer.idleUntil(() -> "消费 ￥12.05".equals(total.getText().toString()));
		ListView list = detail.findViewById(R.id.lv_consume_detail);
		android.view.View meal = list.getAdapter().getView(0, null, list);
		assertEquals("05-08", ((TextView) meal.findViewById(R.id.tv_month)).getText().toString());
		// A meal at 12:30 is labelled as lunch, and its 1205 cents show as "12.05".
		assertEquals("午餐", ((TextView) meal.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("12.05", ((TextView) meal.findViewById(R.id.tv_balance)).getText().toString());

		// picking another month asks for it; the same month asks nothing
		detail.setSelectMonth(2024, 5);
		// Only this second call starts a request. The wait below counts two requests in total, and
		// the second one must ask for "2024-04".
		detail.setSelectMonth(2024, 4);
		SchoolServer.idleUntil(() -> server.requests("/meal/consume/list.htm").size() == 2);
		assertEquals("2024-04", server.requests("/meal/consume/list.htm").get(1).param("month"));
	}

	@Test
	public void rechargeRecordsNameTheirChannel() {
		server.put("/meal/recharge/list.htm", "{\"code\":0,\"datas\":[{\"id\":1,\"pay\":3,\"time\":\"2024-05-01 08:00\",\"price\":5000},"
				+ "{\"id\":2,\"pay\":-1,\"time\":\"2024-06-01 08:00\",\"price\":0}]}");
		RechargeListActivity records = Robolectric.buildActivity(RechargeListActivity.class, canteen(RechargeListActivity.class)).setup().get();

		assertEquals("7", server.await("/meal/recharge/list.htm").param("studentId"));
		ListView list = records.findViewById(R.id.lv_record);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		android.view.View first = list.getAdapter().getView(0, null, list);
		assertEquals("微信", ((TextView) first.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("50.00", ((TextView) first.findViewById(R.id.tv_balance)).getText().toString());
		assertEquals("账户清零", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_type)).getText().toString());
	}

	@Test
	public void rechargeByAlipayIsCheckedOnTheServerOnlyWhenPaid() {
		// No answer for /recharge.htm is set yet, and no payment method is selected.
		CanteenRechargeActivity recharge = Robolectric.buildActivity(CanteenRechargeActivity.class, canteen(CanteenRechargeActivity.class)).setup().get();
		Button pay = recharge.findViewById(R.id.payBtn);

		// an amount and no way to pay
		pay.performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// The missing payment method is caught on the device, so no order reaches the server.
		assertTrue(server.requests("/recharge.htm").isEmpty());

		server.put("/recharge.htm", "{\"code\":0,\"datas\":{\"jl_trade_no\":\"T1\",\"orderInfo\":\"order\"}}");
		// Choosing Alipay before paying again; the order answer carries the trade number T1 that
		// the later result check must send back.
		recharge.findViewById(R.id.aliPayItem).performClick();
		pay.performClick();
		SchoolServer.Request order = server.await("/recharge.htm");
		assertEquals("7", order.param("studentId"));
		assertEquals("2", order.param("pay"));
		// No amount was typed, so "100.0" is the amount field's starting value as the screen sends
		// it. Pay "2" marks Alipay; the WeChat test expects "1".
		assertEquals("100.0", order.param("amount"));
		// the Alipay stand-in answers unpaid
		SchoolServer.idleUntil(() -> (recharge.getString(R.string.pay_failed) + ":未支付").equals(alert()));
		// An unpaid answer ends in the failure dialog and never asks the server to confirm the
		// payment.
		assertTrue(server.requests("/check/actual/pay/result.htm").isEmpty());

		// With the answer "9000", the next payment is confirmed with the server by the trade
		// number of the order.
		PayTask.setAnswer("9000", "");
		server.put("/check/actual/pay/result.htm", "{\"code\":0,\"datas\":{\"status\":1,\"msg\":\"\"}}");
		pay.performClick();
		assertEquals("T1", server.await("/check/actual/pay/result.htm").param("jl_trade_no"));
		SchoolServer.idleUntil(() -> recharge.getString(R.string.pay_success).equals(alert()));
	}

	@Test
	public void recreatedScreensAskForTheSameStudentAndMonth() {
		server.put("/meal/month/consume.htm", "{\"code\":0,\"balance\":0,\"datas\":[]}");
		server.put("/meal/consume/list.htm", "{\"code\":0,\"totalFee\":0,\"datas\":[]}");
		server.put("/meal/recharge/list.htm", "{\"code\":0,\"datas\":[]}");
		// Each screen is recreated once after setup, so every path below should see exactly two
		// requests. The second request shows what the recreated screen read from its saved intent.
		Robolectric.buildActivity(CanteenMainActivity.class, canteen(CanteenMainActivity.class)).setup().recreate();
		Robolectric.buildActivity(MonthConsumeListActivity.class, canteen(MonthConsumeListActivity.class).putExtra("month", "2024-05")).setup().recreate();
		Robolectric.buildActivity(RechargeListActivity.class, canteen(RechargeListActivity.class)).setup().recreate();

		for (String path : new String[]{"/meal/month/consume.htm", "/meal/consume/list.htm", "/meal/recharge/list.htm"}) {
			SchoolServer.idleUntil(() -> server.requests(path).size() == 2);
			// The path is the assertion message, so a failure names the screen that lost the
			// student id.
			assertEquals(path, "7", server.requests(path).get(1).param("studentId"));
		}
		// The recreated month list must still ask for the month it was opened with.
		assertEquals("2024-05", server.requests("/meal/consume/list.htm").get(1).param("month"));
	}

	@Test
	public void rechargeWithoutAnAmountAsksForOne() {
		CanteenRechargeActivity recharge = Robolectric.buildActivity(CanteenRechargeActivity.class, canteen(CanteenRechargeActivity.class)).setup().get();
		recharge.findViewById(R.id.aliPayItem).performClick();
		// Both an empty field and a lone decimal point must be refused with the same toast.
		for (String amount : new String[]{"", "."}) {
			((TextView) recharge.findViewById(R.id.et_recharge_amount)).setText(amount);
			recharge.findViewById(R.id.payBtn).performClick();
			assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		}
		// Neither bad amount may produce an order request.
		assertTrue(server.requests("/recharge.htm").isEmpty());
	}

	@Test
	public void rechargeByWeChatNeedsTheWeChatApp() {
		// A WeChat order answer carries a prepayId in place of Alipay's orderInfo.
		server.put("/recharge.htm", "{\"code\":0,\"datas\":{\"jl_trade_no\":\"T2\",\"prepayId\":\"p\"}}");
		CanteenRechargeActivity recharge = Robolectric.buildActivity(CanteenRechargeActivity.class, canteen(CanteenRechargeActivity.class)).setup().get();
		recharge.findViewById(R.id.weixinPayItem).performClick();
		recharge.findViewById(R.id.payBtn).performClick();

		// The order is placed with pay "1" before the app finds that WeChat is missing, so the
		// request is awaited first.
		assertEquals("1", server.await("/recharge.htm").param("pay"));
		// The test environment has no WeChat app installed, so the payment ends in this alert.
		SchoolServer.idleUntil(() -> "未安装微信或微信版本过低!".equals(alert()));
	}
}
