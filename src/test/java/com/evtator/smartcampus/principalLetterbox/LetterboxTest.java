/*
 * Drives the principal's letterbox screens as a signed-in parent against the stubbed school
 * server. Each test queues a canned JSON reply with server.put before building the screen that
 * asks for it, then checks the request parameters the screen sends and what it shows. The setup
 * writes shared static state (the signed-in user, the parent flag, the selected child), and
 * putBack resets it after each test. writeFromTheList is the common path from the letter list to a
 * new editor: it captures the intent the list's title button starts, builds the editor from that
 * intent, and waits for the category reply that fills the kind dropdown.
 */
package com.evtator.smartcampus.principalLetterbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A parent's side of the letterbox: the own letters, writing one, reading one. */
@RunWith(RobolectricTestRunner.class)
public class LetterboxTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * The userId 7 set here is what the list query must carry, and the child's empName is what the
	 * sender name of a sent letter is built from.
	 */
	@Before
	public void signInAsParent() {
		AuthenobjBean user = new AuthenobjBean();
		user.userId = 7;
		InfoReleaseApplication.authenobjData = user;
		GlobalMessageData.instance().setUserType(true);
		StudentBean child = new StudentBean();
		child.empName = "小明";
		MessageUtil.setSelStudent(child);
	}

	/**
	 * Puts the parent flag back to false and clears the selected child, so no parent identity
	 * outlives this class in the same run.
	 */
	@After
	public void putBack() {
		GlobalMessageData.instance().setUserType(false);
		MessageUtil.setSelStudent(null);
	}

	private LetterEditActivity writeFromTheList() {
		// The empty list reply is queued before the list is built because setup() sends the query
		// straight away.
		server.put("/box/send/list/query.htm", "{\"code\":0,\"datas\":[]}");
		// the parent's main screen opens the letterbox as a user's
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrincipalLetterboxListActivity.class);
		intent.putExtra(BundleKeyName.USER_TYPE, "User");
		PrincipalLetterboxListActivity list = Robolectric.buildActivity(PrincipalLetterboxListActivity.class, intent).setup().get();
		// The list query carries the signed-in user's numeric id as a string parameter.
		assertEquals("7", server.await("/box/send/list/query.htm").param("userId"));
		list.findViewById(R.id.custom_title_next_btn).performClick();
		// The editor is not launched by Robolectric. The intent the list would start is taken
		// here, must mark an add, and is built into an editor by hand.
		Intent write = shadowOf(list).getNextStartedActivity();
		assertEquals("Add", write.getStringExtra(BundleKeyName.LETTER_TYPE));
		// One kind comes back with value 2. That value is what categoryId must carry once the kind
		// is picked.
		server.put("/box/categories.htm", "{\"code\":0,\"datas\":[{\"value\":2,\"infoname\":\"建议\"}]}");
		LetterEditActivity editor = Robolectric.buildActivity(LetterEditActivity.class, write).setup().get();
		// Awaiting the request only proves it was sent. The dropdown is still filled later, which
		// is why the tests idle until its adapter has the one kind.
		server.await("/box/categories.htm");
		return editor;
	}

	@Test
	public void theParentWritesALetterUnderTheChildsName() {
		LetterEditActivity editor = writeFromTheList();
		ListView types = editor.findViewById(R.id.dropdown_listview);
		SchoolServer.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 1);
		// Position 0 is the only kind, so this picks value 2.
		types.performItemClick(null, 0, 0);
		((TextView) editor.findViewById(R.id.letter_title_edit)).setText("校车");
		((TextView) editor.findViewById(R.id.letter_content)).setText(" 校车能否早十分钟 ");
		// A code 0 reply is queued before the send button is pressed, so the commit succeeds.
		server.put("/commit/box.htm", "{\"code\":0}");
		editor.findViewById(R.id.custom_title_next_btn).performClick();

		SchoolServer.Request commit = server.await("/commit/box.htm");
		assertEquals("2", commit.param("categoryId"));
		assertEquals("校车", commit.param("letterTitle"));
		// empName is the selected child's name plus a fixed suffix, not anything taken from the
		// signed-in user.
		assertEquals("小明家长", commit.param("empName"));
		// The content arrives trimmed: the spaces typed around it in the field are not sent.
		assertEquals("校车能否早十分钟", commit.param("content"));
		// On a successful reply the editor finishes itself and hands RESULT_OK back to the list.
		SchoolServer.idleUntil(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	}

	@Test
	public void aLetterWithoutItsKindIsNotSent() {
		LetterEditActivity editor = writeFromTheList();
		((TextView) editor.findViewById(R.id.letter_content)).setText("校车能否早十分钟");
		editor.findViewById(R.id.custom_title_next_btn).performClick();
		// With no kind picked, the send stops at this toast and no commit request reaches the
		// server at all.
		assertEquals("请选择信件类型！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests("/commit/box.htm").size());
	}

	@Test
	public void afterAFailedSendTheKindIsPickedAgainAndSent() {
		LetterEditActivity editor = writeFromTheList();
		ListView types = editor.findViewById(R.id.dropdown_listview);
		SchoolServer.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 1);
		types.performItemClick(null, 0, 0);
		((TextView) editor.findViewById(R.id.letter_content)).setText("校车能否早十分钟");
		// A non-zero code with a msg makes the send fail, and the msg is what the toast shows.
		server.put("/commit/box.htm", "{\"code\":1,\"msg\":\"发送失败\"}");
		editor.findViewById(R.id.custom_title_next_btn).performClick();
		server.await("/commit/box.htm");
		SchoolServer.idleUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// The kind is picked again before the second press, and the test checks that this retry
		// still carries categoryId 2.
		types.performItemClick(null, 0, 0);
		server.put("/commit/box.htm", "{\"code\":0}");
		editor.findViewById(R.id.custom_title_next_btn).performClick();
		// requests returns every commit received so far, so a size of 2 means both presses reached
		// the server.
		SchoolServer.idleUntil(() -> server.requests("/commit/box.htm").size() == 2);
		assertEquals("2", server.requests("/commit/box.htm").get(1).param("categoryId"));
	}

	@Test
	public void aLetterThatDidNotLoadIsNotOpenedForModifying() {
		// A failing detail reply leaves the letter unloaded.
		server.put("/box/send/detail.htm", "{\"code\":1,\"msg\":\"获取失败\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LetterDetailsActivity.class);
		intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 15);
		intent.putExtra(BundleKeyName.USER_TYPE, "User");
		LetterDetailsActivity letter = Robolectric.buildActivity(LetterDetailsActivity.class, intent).setup().get();
		server.await("/box/send/detail.htm");
		// The title image button opens a popup. Pressing its modify button must start no editor,
		// because no letter was loaded.
		letter.findViewById(R.id.custom_title_next_img_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.evtator.smartband.R.id.modifym_btn).performClick();
		assertEquals(null, shadowOf(letter).getNextStartedActivity());
	}

	@Test
	public void theParentReadsTheOwnLetter() {
		server.put("/box/send/detail.htm", "{\"code\":0,\"datas\":[{\"id\":15,\"categoryName\":\"建议\",\"title\":\"校车\",\"content\":\"校车能否早十分钟\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LetterDetailsActivity.class);
		intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 15);
		intent.putExtra(BundleKeyName.USER_TYPE, "User");
		LetterDetailsActivity letter = Robolectric.buildActivity(LetterDetailsActivity.class, intent).setup().get();
		// letterId is the LETTER_BOX_BEAN_ID extra sent as a string.
		assertEquals("15", server.await("/box/send/detail.htm").param("letterId"));
		TextView content = letter.findViewById(R.id.letter_content);
		// The fields are filled only after the reply is parsed, so the test waits for the content
		// before reading the title.
		SchoolServer.idleUntil(() -> content.getText().length() > 0);
		assertEquals("校车", ((TextView) letter.findViewById(R.id.letter_title)).getText().toString());
	}
}
