/*
 * Covers the family-number and guardian screens for student 42 against canned SchoolServer
 * answers: the number list and its teacher-visibility label, the screen that picks which numbers
 * teachers see, swipe deletion with its confirm dialog, the all-visible switch and a refused
 * change, and adding a guardian with a phone, a relation, a verify code and an uploaded avatar.
 * The screens read the static SmartCampusApplication.mStudentDatas set before each test and, in
 * one test, authenobjData, which is cleared after each test so it cannot reach the next one.
 */
package com.evtator.smartcampus.communicine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.widget.SwitchSettingItem;
import com.evtator.inforelease.widget.swipemenulistview.SwipeMenuPullToRefreshListView;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.mainui.RelationMainActivity;
import com.evtator.smartcampus.mainui.RelationshipActivity;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FamilyAffectionTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Before
	public void signedInParent() {
		// One student, sid 42, is put in the static student list; the screens are opened with the
		// same student_id.
		StudentBean student = new StudentBean();
		student.sid = 42;
		student.empName = "小明";
		SmartCampusApplication.mStudentDatas = new ArrayList<StudentBean>();
		SmartCampusApplication.mStudentDatas.add(student);
	}

	@After
	public void signedOut() {
		// Only the guardian test sets the signed-in account; resetting it keeps that phone from
		// deciding which row the other tests may delete.
		SmartCampusApplication.authenobjData = null;
	}

	/** 爸爸用着app，对老师可见；奶奶不可见 */
	private FamilyAffectionActivity openList() {
		// The tests rely on the first row (userId 9, visible to teachers) being refused for change
		// and delete, and the second (userId 0, hidden) being allowed.
		server.put("/familyaffection/list.htm", "{\"code\":0,\"datas\":["
				+ "{\"id\":1,\"userId\":9,\"relation\":\"爸爸\",\"phone\":\"13800000001\",\"teacher_visible\":1},"
				+ "{\"id\":2,\"userId\":0,\"relation\":\"奶奶\",\"phone\":\"13800000002\",\"teacher_visible\":0}]}");
		server.put("/familyaffection/visible.htm", "{\"code\":0}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyAffectionActivity.class);
		intent.putExtra("student_id", 42);
		FamilyAffectionActivity activity = Robolectric.buildActivity(FamilyAffectionActivity.class, intent).setup().get();
		// Waiting for the list request here means every test starts with the list already asked
		// for.
		assertEquals("42", server.await("/familyaffection/list.htm").param("sid"));
		return activity;
	}

	private static TextView info(Activity activity) {
		// The label of the family-number row; it reads "爸爸" once the list is loaded while only
		// that number is visible, and is empty once all numbers are visible.
		return (TextView) activity.findViewById(R.id.familyPhoneItem).findViewById(R.id.info);
	}

	@Test
	public void partlyVisibleNumbersAreChosenOnTheSetScreenAndSaved() {
		FamilyAffectionActivity activity = openList();
		SchoolServer.idleUntil(() -> "爸爸".equals(info(activity).getText().toString()));
		activity.findViewById(R.id.familyPhoneItem).performClick();
		// Started for a result, so the set screen's chosen visibility comes back to this list.
		Intent set = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FamilyAffectionSetActivity.class.getName(), set.getComponent().getClassName());

		// The set screen is built from the very intent the list screen sent.
		FamilyAffectionSetActivity screen = Robolectric.buildActivity(FamilyAffectionSetActivity.class, set).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		// Position 0 is the number of a parent using the app, so tapping it is refused with a
		// toast and nothing changes.
		list.performItemClick(null, 0, 0);
		assertEquals("使用app的家长的亲情号不可修改", ShadowToast.getTextOfLatestToast());
		// Tapping the second number turns its teacher visibility from 0 to 1.
		list.performItemClick(null, 1, 1);
		screen.findViewById(R.id.custom_title_next_btn).performClick();
		SchoolServer.Request saved = server.await("/familyaffection/visible.htm");
		// Ids and visibility flags are sent as two comma lists paired by position: both numbers
		// are now visible.
		assertEquals("1,2", saved.param("ids"));
		assertEquals("1,1", saved.param("teacherVisibles"));
		// The screen finishes only after the server answers, so the result is read after waiting
		// for that.
		SchoolServer.idleUntil(screen::isFinishing);
		ArrayList<FamilyAffectionBean> result = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("FamilyAffectionBeans");
		// The second bean in the returned list now carries teacher_visible 1.
		assertEquals(1, result.get(1).teacher_visible);
	}

	/** The "删除" of a row's swipe menu. */
	private static View deleteOf(Activity activity, int position) {
		// The pull-to-refresh list wraps its rows in a HeaderViewListAdapter; the wrapped
		// adapter's positions count rows only, without header or footer views.
		ListView list = ((SwipeMenuPullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		ViewGroup row = (ViewGroup) rows.getView(position, null, list);
		// A freshly made row's second child holds the swipe menu, whose first item is the delete
		// button.
		return ((ViewGroup) row.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void onlyNumbersOfParentsWithoutTheAppAreDeletedAfterConfirming() {
		server.put("/familyaffection/del.htm", "{\"code\":0}");
		FamilyAffectionActivity activity = openList();
		// Waiting for both rows so that position 1 exists.
		SchoolServer.idleUntil(() -> activity.mAdapter.getCount() == 2);
		// Row 0 belongs to a parent using the app, so delete is refused and no dialog follows.
		deleteOf(activity, 0).performClick();
		assertEquals("使用app的家长的亲情号不可删除", ShadowToast.getTextOfLatestToast());

		deleteOf(activity, 1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog names the relation of the row being deleted.
		assertEquals("确认删除奶奶的亲情号", ((TextView) confirm.findViewById(R.id.nameTv)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		// The deleted row's id, 2, is sent.
		assertEquals("2", server.await("/familyaffection/del.htm").param("id"));
		// The row is removed from the list only after the server accepts the delete.
		SchoolServer.idleUntil(() -> activity.mAdapter.getCount() == 1);
		// the one number kept from teachers is gone, so all are seen
		assertTrue(((SwitchSettingItem) activity.findViewById(R.id.allVisibleItem)).getSwitchState());
	}

	@Test
	public void guardiansAreListedAndTheSignedInOneIsNotDeleted() {
		// The signed-in account's phone matches the first guardian row, which makes that row the
		// one that may not be deleted.
		SmartCampusApplication.authenobjData = new AuthenobjBean();
		SmartCampusApplication.authenobjData.phoneNum = "13800000001";
		server.put("/parent/relation/list.htm", "{\"code\":0,\"datas\":[{\"sid\":42,\"userId\":9,\"relation\":\"爸爸\",\"phone\":\"13800000001\"},"
				+ "{\"sid\":42,\"userId\":10,\"relation\":\"妈妈\",\"phone\":\"13800000002\"}]}");
		server.put("/parent/relation/del.htm", "{\"code\":0}");
		// as the phone account's guardian row opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationMainActivity.class);
		intent.putExtra("student_id", 42);
		intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, 0);
		RelationMainActivity activity = Robolectric.buildActivity(RelationMainActivity.class, intent).setup().get();
		assertEquals("42", server.await("/parent/relation/list.htm").param("sid"));
		ListView list = ((SwipeMenuPullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		// The adapter's count includes header and footer views, so they are added to the 2
		// guardian rows.
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());

		deleteOf(activity, 0).performClick();
		assertEquals("当前账号监护人关系不可删除", ShadowToast.getTextOfLatestToast());
		deleteOf(activity, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		SchoolServer.Request deleted = server.await("/parent/relation/del.htm");
		assertEquals("42", deleted.param("sid"));
		// The delete names the guardian by student sid and phone, the second row's phone here.
		assertEquals("13800000002", deleted.param("phone"));
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
	}

	@Test
	public void allVisibleSwitchSendsEveryNumberAndKeepsTheSwitchOnAnswer() {
		FamilyAffectionActivity activity = openList();
		SchoolServer.idleUntil(() -> "爸爸".equals(info(activity).getText().toString()));
		SwitchSettingItem all = activity.findViewById(R.id.allVisibleItem);
		// Off because the second number is hidden from teachers.
		assertFalse(all.getSwitchState());

		// The click goes to the switch's inner button, which carries the click handler.
		all.findViewById(R.id.switchBtn).performClick();
		SchoolServer.Request sent = server.await("/familyaffection/visible.htm");
		assertEquals("1,2", sent.param("ids"));
		// Switching on sends every number with visibility 1.
		assertEquals("1,1", sent.param("teacherVisibles"));
		SchoolServer.idleUntil(all::getSwitchState);
		// The switch turns on only after the server's answer, and the label then empties.
		assertEquals("", info(activity).getText().toString());
	}

	@Test
	public void aRefusedChangeShowsTheServersWordAndLeavesTheSwitchOff() {
		FamilyAffectionActivity activity = openList();
		// Put after the list loaded, so only the visibility change gets the refusal with code 1
		// and its message.
		server.put("/familyaffection/visible.htm", "{\"code\":1,\"msg\":\"学校未开通\"}");
		SchoolServer.idleUntil(() -> "爸爸".equals(info(activity).getText().toString()));
		SwitchSettingItem all = activity.findViewById(R.id.allVisibleItem);
		all.findViewById(R.id.switchBtn).performClick();
		server.await("/familyaffection/visible.htm");
		// The server's msg text is what the toast shows.
		SchoolServer.idleUntil(() -> "学校未开通".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(all.getSwitchState());
		assertEquals("爸爸", info(activity).getText().toString());
		// The latest dialog, shown while the change was sent, is closed again even though the
		// change was refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void guardianIsAddedWithRelationPhoneAndVerifyCode() {
		// A successful add answers with the new guardian's userId.
		server.put("/parent/relation/add.htm", "{\"code\":0,\"datas\":{\"userId\":77}}");
		FamilyAffectionBean bean = new FamilyAffectionBean();
		bean.teacher_visible = 1;
		ArrayList<String> phones = new ArrayList<String>();
		phones.add("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyAffectionAddActivity.class);
		intent.putExtra("student_id", 42);
		intent.putExtra("is_relation", true);
		intent.putExtra("FamilyAffectionAddBean", bean);
		intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, 0);
		// phoneList holds numbers the student already has; entering one of them is refused in the
		// phone dialog.
		intent.putStringArrayListExtra("phoneList", phones);
		FamilyAffectionAddActivity activity = Robolectric.buildActivity(FamilyAffectionAddActivity.class, intent).setup().get();

		activity.findViewById(R.id.custom_title_next_btn).performClick();
		// Next without a chosen relation stops at a toast, before any phone check or request.
		assertEquals("请选择监护人角色", ShadowToast.getTextOfLatestToast());

		// a number the student already has is refused and the dialog stays
		activity.findViewById(R.id.phoneItem).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The phone dialog's input is the first child of its content group.
		EditText phone = (EditText) ((ViewGroup) edit.findViewById(R.id.content_group)).getChildAt(0);
		phone.setText("13800000001");
		edit.findViewById(R.id.confirm_btn).performClick();
		assertEquals("当前号码已绑定", ShadowToast.getTextOfLatestToast());
		// A refused number leaves the dialog open so it can be corrected.
		assertTrue(edit.isShowing());
		phone.setText("13900000002");
		edit.findViewById(R.id.confirm_btn).performClick();
		// A new number closes the dialog and is shown on the phone row.
		assertFalse(edit.isShowing());
		assertEquals("13900000002", ((TextView) activity.findViewById(R.id.phoneItem).findViewById(R.id.info)).getText().toString());

		activity.findViewById(R.id.relationItem).performClick();
		Dialog relations = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) relations.findViewById(R.id.content_group)).getChildAt(0)).getChildAt(1).performClick();
		relations.findViewById(R.id.confirm_btn).performClick();
		// The second option in the relation dialog is "妈妈", shown on the relation row once
		// confirmed.
		assertEquals("妈妈", ((TextView) activity.findViewById(R.id.relationItem).findViewById(R.id.info)).getText().toString());

		activity.findViewById(R.id.custom_title_next_btn).performClick();
		// With relation and phone set, next opens the verify code dialog instead of a toast.
		Dialog verify = ShadowDialog.getLatestDialog();
		((EditText) verify.findViewById(R.id.et_vertify)).setText("2468");
		verify.findViewById(R.id.btn_confirm).performClick();
		SchoolServer.Request added = server.await("/parent/relation/add.htm");
		assertEquals("42", added.param("sid"));
		assertEquals("13900000002", added.param("phone"));
		assertEquals("2468", added.param("verCode"));
		// The add request carries sid, phone, the typed code and the chosen relation.
		assertEquals("妈妈", added.param("relation"));
		// once added, the registration photo menu opens
		SchoolServer.idleUntil(() -> !verify.isShowing());
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A successful add closes the verify dialog and opens a popup menu with a photograph
		// button.
		assertTrue(menu.isShowing());
		assertTrue(menu.getContentView().findViewById(R.id.photograph_btn) != null);
	}

	@Test
	public void theAvatarChosenForANewGuardianIsUploadedAndAddedWithIt() throws Exception {
		// The upload answer's fileId, 66, is what the later add request must carry as portrait.
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":66,\"url\":\"http://s/a.jpg\"}]}");
		server.put("/parent/relation/add.htm", "{\"code\":0,\"datas\":{\"userId\":77}}");
		File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
		// A real file is written at the kept crop path so the upload has bytes to send.
		Files.write(avatar.toPath(), new byte[] {1, 2, 3});
		FamilyAffectionBean bean = new FamilyAffectionBean();
		bean.relation = "妈妈";
		bean.phone = "13900000002";
		// the crop path kept when an avatar is picked while adding
		bean.portraitUrl = avatar.getPath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyAffectionAddActivity.class);
		intent.putExtra("student_id", 42);
		intent.putExtra("is_relation", true);
		intent.putExtra("FamilyAffectionAddBean", bean);
		intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, 0);
		intent.putStringArrayListExtra("phoneList", new ArrayList<String>());
		FamilyAffectionAddActivity activity = Robolectric.buildActivity(FamilyAffectionAddActivity.class, intent).setup().get();

		// Relation and phone are already filled from the bean, so next uploads the avatar first
		// and only then opens the verify dialog.
		activity.findViewById(R.id.custom_title_next_btn).performClick();
		server.await("/resource/upload.htm");
		SchoolServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_vertify) != null);
		Dialog verify = ShadowDialog.getLatestDialog();
		((EditText) verify.findViewById(R.id.et_vertify)).setText("2468");
		verify.findViewById(R.id.btn_confirm).performClick();
		// The portrait is the file id from the upload answer, not the local path or the returned
		// url.
		assertEquals("66", server.await("/parent/relation/add.htm").param("portrait"));
		// Waiting for the dialog to close lets the add finish before the test ends.
		SchoolServer.idleUntil(() -> !verify.isShowing());
	}
}
