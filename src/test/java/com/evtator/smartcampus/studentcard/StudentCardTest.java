/*
 * Tests the student card screens. CardManageActivity opens either the card application form or a
 * Bluetooth band search. ApplicationCardActivity validates the contact fields, locks them, and on
 * a second click checks the card product on the server before starting PaySelectActivity. The band
 * search looks up a nearby band's student, then binds the band to a student picked in
 * StudentListActivity through a CommonWebViewActivity URL. Family mode, the signed-in phone number
 * and a parent's children all come from statics, which are reset after each test along with the
 * MAC wanted for connection.
 */
package com.evtator.smartcampus.studentcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartband.Fragments.BandFragment;
import com.evtator.smartband.webViewWrapper.AESUtils;
import com.evtator.smartband.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartcampus.student.PullToRefreshInitialIndexGridView;
import com.evtator.smartcampus.student.StudentListActivity;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/** The student card: applied for from the card screen, then paid for as the card product. */
@RunWith(RobolectricTestRunner.class)
public class StudentCardTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Restores the statics the family-mode tests set, so every test starts signed out and in
	 * teacher mode.
	 */
	@After
	public void signedOut() {
		InfoReleaseApplication.mFamilyVersion = false;
		InfoReleaseApplication.authenobjData = null;
		SmartCampusApplication.mStudentDatas = null;
		BandFragment.currentWantConnectMac = "";
	}

	/**
	 * Returns the latest alert's message, or null when no alert has been shown yet, so that
	 * idleUntil can poll it from the start.
	 */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Sets the contact, phone and address fields in one call. The validation test calls it again
	 * for each case.
	 */
	private static void fill(ApplicationCardActivity card, String contact, String phone, String addr) {
		((EditText) card.findViewById(R.id.contact_et)).setText(contact);
		((EditText) card.findViewById(R.id.pnum_et)).setText(phone);
		((EditText) card.findViewById(R.id.addr_et)).setText(addr);
	}

	@Test
	public void parentAppliesForTheChildsCardAndPaysForTheCardProduct() {
		InfoReleaseApplication.mFamilyVersion = true;
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		// The signed-in phone number prefills the phone field on the form.
		InfoReleaseApplication.authenobjData.phoneNum = "13800000000";
		StudentBean child = new StudentBean();
		child.sid = 7;
		child.empName = "小明";
		// as the parent's main menu opens the card screen
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), CardManageActivity.class)
				.putExtra(MyBundleName.STUDENT_BEAN, child);
		// The child passed under STUDENT_BEAN reaches the form, which shows the child's name on
		// the student button.
		CardManageActivity manage = Robolectric.buildActivity(CardManageActivity.class, menu).setup().get();
		manage.findViewById(R.id.apply_card_btn).performClick();
		Intent open = shadowOf(manage).getNextStartedActivity();
		ApplicationCardActivity card = Robolectric.buildActivity(ApplicationCardActivity.class, open).setup().get();
		Button student = card.findViewById(R.id.select_stu_btn);
		assertEquals("小明", student.getText().toString());
		assertEquals("13800000000", ((EditText) card.findViewById(R.id.pnum_et)).getText().toString());

		fill(card, "张三", "13800000000", "一号楼");
		Button apply = card.findViewById(R.id.apply_btn);
		// The first click only validates and locks the form: the button switches to the pay label
		// and the address field is disabled.
		apply.performClick();
		assertEquals("开始支付", apply.getText().toString());
		assertFalse(card.findViewById(R.id.addr_et).isEnabled());
		// Registered after the lock click, because the product check belongs to the second click.
		server.put("/check/commodity.htm", "{\"code\":0,\"datas\":{\"name\":\"校园卡\",\"price\":\"30\"}}");
		apply.performClick();
		SchoolServer.Request check = server.await("/check/commodity.htm");
		// The product check is a POST with type 1 and the child's sid, 7.
		assertEquals("POST", check.method);
		assertEquals("1", check.param("type"));
		assertEquals("7", check.param("sid"));
		SchoolServer.idleUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
		// The pay screen receives the sid as a string, the product name and price from the check's
		// answer, and the address and consignee from the form.
		Intent pay = shadowOf(card).getNextStartedActivity();
		assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("7", pay.getStringExtra("sid"));
		assertEquals("校园卡", pay.getStringExtra("name"));
		assertEquals("30", pay.getStringExtra("price"));
		assertEquals("一号楼", pay.getStringExtra("addr"));
		assertEquals("张三", pay.getStringExtra("consignee"));
	}

	@Test
	public void teacherPicksTheStudentAndEveryFieldAndTheProductAreChecked() {
		// Built without extras, so no child is preset and the student has to be picked from the
		// list.
		ApplicationCardActivity card = Robolectric.buildActivity(ApplicationCardActivity.class).setup().get();
		card.findViewById(R.id.select_stu_btn).performClick();
		Intent pick = shadowOf(card).getNextStartedActivity();
		assertEquals(StudentListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(5, pick.getIntExtra("student_app_type", 0));
		// Hands back result code 1 with empName and sid extras. The sid travels as a string here
		// and becomes the sid of the product check.
		shadowOf(card).receiveResult(pick, 1, new Intent().putExtra("empName", "李四").putExtra("sid", "8"));
		assertEquals("李四", ((Button) card.findViewById(R.id.select_stu_btn)).getText().toString());

		Button apply = card.findViewById(R.id.apply_btn);
		// An empty phone fails the completeness check. A five-digit number then fails the format
		// check. Only a valid number gets through to the lock step.
		fill(card, "张三", "", "一号楼");
		apply.performClick();
		assertEquals("请填写完整每项信息", ShadowToast.getTextOfLatestToast());
		fill(card, "张三", "12345", "一号楼");
		apply.performClick();
		assertEquals("联系电话格式错误", ShadowToast.getTextOfLatestToast());
		fill(card, "张三", "13800000000", "一号楼");
		apply.performClick();
		// This answer serves the next click's product check. The alert joins a fixed prefix with
		// the server's msg.
		server.put("/check/commodity.htm", "{\"code\":1,\"msg\":\"商品已下架\"}");
		apply.performClick();
		assertEquals("8", server.await("/check/commodity.htm").param("sid"));
		SchoolServer.idleUntil(() -> "查询商品信息错误:商品已下架".equals(alert()));
		// A failed product check starts no pay screen.
		assertEquals(null, shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void aBandNearbyIsFoundWithItsStudentAndBoundToTheStudentPicked() throws Exception {
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		InfoReleaseApplication.authenobjData.phoneNum = "13900000000";
		// The lookup by band MAC answers with one student.
		server.put("/new/ctrl/student/data.htm", "{\"code\":0,\"datas\":[{\"sid\":3,\"empName\":\"张三\"}]}");
		CardManageActivity manage = Robolectric.buildActivity(CardManageActivity.class).setup().get();
		// Band management starts a Bluetooth LE scan, and the test waits until a scan callback is
		// registered.
		manage.findViewById(R.id.band_manage_btn).performClick();
		SchoolServer.idleUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:01");
		shadowOf(other).setName("Phone");
		BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:02");
		shadowOf(band).setName("S2006-02");
		// Three results arrive: another device at -40, then the band at -70 and again at -40. Only
		// one lookup follows, and it is for the band, so both the device name and the signal
		// strength count.
		scan.onScanResult(1, new ScanResult(other, null, -40, 0));
		scan.onScanResult(1, new ScanResult(band, null, -70, 0));
		scan.onScanResult(1, new ScanResult(band, null, -40, 0));

		// only the near band is looked up, and the student it carries is offered to bind again
		assertEquals("AA:BB:CC:00:00:02", server.await("/new/ctrl/student/data.htm").param("mac"));
		assertEquals(1, server.requests("/new/ctrl/student/data.htm").size());
		SchoolServer.idleUntil(() -> "搜索到张三的手环，是否重新绑定手环?".equals(alert()));
		// the location permission request went first
		while (shadowOf(manage).getNextStartedActivity() != null) ;
		// Confirming the rebind opens the student picker with student_app_type 4.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SchoolServer.idleUntil(() -> shadowOf(manage).peekNextStartedActivity() != null);
		Intent pick = shadowOf(manage).getNextStartedActivity();
		assertEquals(StudentListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(4, pick.getIntExtra("student_app_type", 0));

		// The picked student differs from the one the band carried, and the bind URL is built for
		// the picked one.
		StudentBean picked = new StudentBean();
		picked.sid = 4;
		picked.empName = "李四";
		shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(MyBundleName.STUDENT_BEAN, picked));
		Intent bind = shadowOf(manage).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), bind.getComponent().getClassName());
		String url = bind.getStringExtra("CommonWebViewActivity.URL");
		// The URL carries n, mac and sid parameters and ends with isParent=0, since this test runs
		// in teacher mode.
		assertTrue(url, url.contains("n=") && url.contains("mac=") && url.contains("sid=") && url.endsWith("isParent=0"));
	}

	@Test
	public void parentBindsAnUnboundBandToTheChildPickedFromTheirChildren() throws Exception {
		InfoReleaseApplication.mFamilyVersion = true;
		InfoReleaseApplication.authenobjData = new AuthenobjBean();
		InfoReleaseApplication.authenobjData.phoneNum = "13800000000";
		StudentBean ming = new StudentBean(), fang = new StudentBean();
		ming.sid = 7;
		ming.empName = "小明";
		fang.sid = 9;
		fang.empName = "王芳";
		// The parent's two children are given in the reverse of the surname order the list will
		// show.
		SmartCampusApplication.mStudentDatas = new ArrayList<>(Arrays.asList(ming, fang));
		// An empty datas answer is the case of a band that is not bound to anyone.
		server.put("/new/ctrl/student/data.htm", "{\"code\":0,\"datas\":[]}");
		// The controller is kept so the activity can be destroyed at the end of the test.
		ActivityController<CardManageActivity> card = Robolectric.buildActivity(CardManageActivity.class).setup();
		CardManageActivity manage = card.get();
		manage.findViewById(R.id.band_manage_btn).performClick();
		SchoolServer.idleUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:03");
		shadowOf(band).setName("S2006-03");
		shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next()
				.onScanResult(1, new ScanResult(band, null, -40, 0));
		SchoolServer.idleUntil(() -> "搜索到手环未绑定，是否绑定手环?".equals(alert()));
		while (shadowOf(manage).getNextStartedActivity() != null) ;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SchoolServer.idleUntil(() -> shadowOf(manage).peekNextStartedActivity() != null);
		Intent pick = shadowOf(manage).getNextStartedActivity();

		// the parent's children are listed, by surname
		StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class, pick).setup().get();
		GridView grid = ((PullToRefreshInitialIndexGridView) list.findViewById(R.id.student_gv)).getRefreshableView();
		// In family mode the list shows the two children from mStudentDatas, sorted so that the
		// sid 9 child is first.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(fang, grid.getAdapter().getItem(0));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.student_rl_view).performClick();
		// Sorting for display leaves the shared mStudentDatas list as it was: its first entry is
		// still the sid 7 child.
		assertEquals(ming, SmartCampusApplication.mStudentDatas.get(0));
		// Hands the list's own result code and intent back to the card screen, as the framework
		// would.
		shadowOf(manage).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		String url = shadowOf(manage).getNextStartedActivity().getStringExtra("CommonWebViewActivity.URL");
		// The sid and the lower-cased MAC are each encrypted with AESUtils and URL-encoded as
		// UTF-8 before going into the URL. The scan reported the MAC in upper case.
		assertTrue(url, url.contains("sid=" + URLEncoder.encode(AESUtils.encrypt("9"), "UTF-8"))
				&& url.contains("mac=" + URLEncoder.encode(AESUtils.encrypt("aa:bb:cc:00:00:03"), "UTF-8")));
		// Destroys the card activity so it does not stay alive past the end of the test.
		card.destroy();
	}
}
