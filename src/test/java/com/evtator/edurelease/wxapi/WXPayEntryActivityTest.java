package com.evtator.edurelease.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.studentcard.PaySelectActivity;
import com.evtator.stub.SchoolServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void weChatAnswers(int errCode) {
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		entry.onResp(resp);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cardOrderIsPaidThroughWeChatAndCheckedOnTheServer() {
		server.put("/new/pay/order.htm", "{\"code\":0,\"datas\":{\"jl_trade_no\":\"T3\",\"prepayId\":\"p\"}}");
		// as the card application opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySelectActivity.class);
		intent.putExtra("sid", "7");
		intent.putExtra("phone", "13800000000");
		intent.putExtra("name", "校园卡");
		intent.putExtra("price", "30");
		intent.putExtra("addr", "一号楼");
		intent.putExtra("consignee", "张三");
		PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();

		SchoolServer.Request order = server.await("/new/pay/order.htm");
		assertEquals("7", order.param("sid"));
		assertEquals("1", order.param("goodsId"));
		assertEquals("13800000000", order.param("phone"));
		assertEquals("张三", order.param("consignee"));
		assertEquals("订单金额：30", ((TextView) pay.findViewById(R.id.order_money_tv)).getText().toString());
		Button ok = pay.findViewById(R.id.ok_pay_select_btn);
		SchoolServer.idleUntil(ok::isEnabled);
		assertEquals("T3", WXPayEntryActivity.jl_trade_no);
		// no WeChat app on this device
		ok.performClick();
		assertEquals("未安装微信或微信版本过低!", alert());

		// WeChat's answers come through its entry screen: a cancel, then a payment the server
		// has not seen
		weChatAnswers(-2);
		SchoolServer.idleUntil(() -> (pay.getString(R.string.pay_failed) + ":用户取消").equals(alert()));
		server.put("/check/actual/pay/result.htm", "{\"code\":0,\"datas\":{\"status\":0,\"msg\":\"未到账\"}}");
		weChatAnswers(0);
		assertEquals("T3", server.await("/check/actual/pay/result.htm").param("jl_trade_no"));
		SchoolServer.idleUntil(() -> (pay.getString(R.string.pay_failed) + ":未到账").equals(alert()));
		// the order is used up: a second answer finds no order number
		weChatAnswers(0);
		SchoolServer.idleUntil(() -> server.requests("/check/actual/pay/result.htm").size() == 1);
	}

	@Test
	public void failedOrderShowsWhy() {
		server.put("/new/pay/order.htm", "{\"code\":0,\"msg\":\"商品已下架\"}");
		PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class).setup().get();
		server.await("/new/pay/order.htm");
		SchoolServer.idleUntil(() -> "生成订单失败:".equals(alert()));
		Button ok = pay.findViewById(R.id.ok_pay_select_btn);
		assertTrue(!ok.isEnabled());
	}

	@Test
	public void resultScreenShowsTheStatusItIsGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
		intent.putExtra("status", 1);
		intent.putExtra("msg", "充值成功");
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		assertEquals("充值成功", ((TextView) result.findViewById(R.id.result_tv)).getText().toString());
		assertEquals(R.drawable.icon_pay_select_success, shadowOf(((android.widget.ImageView) result.findViewById(R.id.result_iv)).getDrawable()).getCreatedFromResId());
		result.findViewById(R.id.return_btn).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void shareSheetSendsTheInvitationToWeChatAndClosesWithIt() {
		// as the parent's settings share the app
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		intent.putExtra("share_classname", "三年二班");
		intent.putExtra("share_groupId", "12");
		intent.putExtra("share_schoolname", "实验小学");
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());

		sheet.findViewById(R.id.tv_weixin).performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertEquals("邀请您使用智慧校园家长端：实验小学三年二班（班级号12）", sent.getStringExtra(Intent.EXTRA_TEXT));
		sheet.findViewById(R.id.tv_cancel).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(share.isFinishing());
	}
}
