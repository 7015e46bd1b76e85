/*
 * Walks the principal through the letterbox screens with stubbed responses. Opening a letter marks
 * it read and loads it. A reply sends the trimmed text, and afterwards the writer and then the
 * inbox close. When a load fails, the reply and edit actions open nothing. A loaded reply can be
 * withdrawn from its popup menu. Every screen is launched through opened, which sets a session
 * cookie on the shared downloader and passes letter id 15.
 */
package com.evtator.smartcampus.principalLetterbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The principal's side of the letterbox: the screens are started with the extras the letter list
 * puts for a principal.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterboxReplyTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * One letter shared by the tests: hide is 0, both createName and parentName are set, and its
	 * two files have types 300 and 301, which end up as one picture in the grid and one entry in
	 * the audio list.
	 */
	private static final String LETTER = "{\"id\":15,\"categoryId\":2,\"categoryName\":\"投诉\",\"title\":\"食堂排队\",\"content\":\"午饭排队太久\","
			+ "\"hide\":0,\"createName\":\"王老师\",\"parentName\":\"李明家长\",\"modifyTime\":\"2026-10-12 12:00:00\","
			+ "\"files\":[{\"fileId\":5,\"type\":300,\"url\":\"http://s/a.jpg\"},{\"fileId\":6,\"type\":301,\"url\":\"http://s/b.mp3\",\"params\":3}]}";

	/**
	 * Casts the view to TextView, so it throws if the id names some other kind of view on that
	 * screen.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent opened(Class<?> screen) {
		// The downloader is a shared instance, so the cookie stays set for every later request in
		// the test.
		HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 15);
		intent.putExtra(BundleKeyName.USER_TYPE, "Principal");
		return intent;
	}

	@Test
	public void thePrincipalReadsALetterAndReplies() {
		server.put("/read/letter.htm", "{\"code\":0}");
		server.put("/box/send/detail.htm", "{\"code\":0,\"datas\":[" + LETTER + "]}");
		server.put("/commit/box/reply.htm", "{\"code\":0}");
		ReplyDetailsActivity inbox = Robolectric.buildActivity(ReplyDetailsActivity.class, opened(ReplyDetailsActivity.class)).setup().get();

		// Opening the inbox sends two requests: one marks the letter read under letterboxBeanId
		// and one loads it under letterId.
		assertEquals("15", server.await("/read/letter.htm").param("letterboxBeanId"));
		assertEquals("15", server.await("/box/send/detail.htm").param("letterId"));
		// The labels are filled only after the detail response is handled, so the test waits until
		// the title is not empty.
		SchoolServer.idleUntil(() -> text(inbox, R.id.title_text).length() > 0);
		assertEquals("标题：食堂排队", text(inbox, R.id.title_text));
		assertEquals("内容：午饭排队太久", text(inbox, R.id.content_text));
		// a parent's letter is from the parent
		assertEquals("来自李明家长", text(inbox, R.id.letter_anonymity_text));
		assertEquals(1, ((GridView) inbox.findViewById(R.id.pic_gv)).getAdapter().getCount());
		assertEquals(1, ((RecyclerView) inbox.findViewById(R.id.audio_rv)).getAdapter().getItemCount());

		inbox.findViewById(R.id.reply_btn).performClick();
		Intent write = shadowOf(inbox).getNextStartedActivity();
		// The reply button opens the writer in Add mode.
		assertEquals("Add", write.getStringExtra(BundleKeyName.LETTER_TYPE));
		ReplyLetterEditActivity reply = Robolectric.buildActivity(ReplyLetterEditActivity.class, write).setup().get();
		assertEquals("回复：食堂排队", text(reply, R.id.reply_title));
		((TextView) reply.findViewById(R.id.reply_content)).setText(" 已安排增加窗口 ");
		// The counter counts the untrimmed text: seven characters plus the leading and trailing
		// spaces make 9, against a 2000 limit.
		assertEquals("9/2000", text(reply, R.id.describe_length));
		reply.findViewById(R.id.custom_title_next_btn).performClick();

		SchoolServer.Request commit = server.await("/commit/box/reply.htm");
		assertEquals("15", commit.param("letterboxBeanId"));
		// The content is trimmed before it is sent, so the spaces around the typed text are gone.
		assertEquals("已安排增加窗口", commit.param("content"));
		SchoolServer.idleUntil(reply::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		// the inbox closes too, so that the list reloads
		shadowOf(inbox).receiveResult(write, Activity.RESULT_OK, null);
		assertTrue(inbox.isFinishing());
	}

	@Test
	public void aLetterOrReplyThatDidNotLoadIsNotOpenedForWriting() {
		server.put("/read/letter.htm", "{\"code\":0}");
		// A non-zero code marks a failed load, which leaves the screen with no letter to act on.
		server.put("/box/send/detail.htm", "{\"code\":1,\"msg\":\"获取失败\"}");
		ReplyDetailsActivity inbox = Robolectric.buildActivity(ReplyDetailsActivity.class, opened(ReplyDetailsActivity.class)).setup().get();
		server.await("/box/send/detail.htm");
		// Clicked after the failed response has been served, so the button finds no loaded letter
		// and starts nothing.
		inbox.findViewById(R.id.reply_btn).performClick();
		assertEquals(null, shadowOf(inbox).getNextStartedActivity());

		server.put("/box/reply/detail.htm", "{\"code\":1,\"msg\":\"获取失败\"}");
		ReplyLetterDetailsActivity screen = Robolectric.buildActivity(ReplyLetterDetailsActivity.class,
				opened(ReplyLetterDetailsActivity.class)).setup().get();
		server.await("/box/reply/detail.htm");
		screen.findViewById(R.id.custom_title_next_img_btn).performClick();
		// The edit entry of the popup menu comes from the smartband module's resources.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.evtator.smartband.R.id.modifym_btn).performClick();
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aReplyShowsWithItsLetterAndCanBeWithdrawn() {
		// The reply detail response nests the original letter under send and the reply under
		// reply, and the reply's single audio file fills the reply audio list.
		server.put("/box/reply/detail.htm", "{\"code\":0,\"datas\":[{\"send\":[" + LETTER + "],"
				+ "\"reply\":[{\"id\":40,\"content\":\"已安排增加窗口\",\"files\":[{\"fileId\":8,\"type\":301,\"url\":\"http://s/c.mp3\",\"params\":2}]}]}]}");
		server.put("/cancel/box/reply.htm", "{\"code\":0}");
		ReplyLetterDetailsActivity screen = Robolectric.buildActivity(ReplyLetterDetailsActivity.class,
				opened(ReplyLetterDetailsActivity.class)).setup().get();

		assertEquals("15", server.await("/box/reply/detail.htm").param("letterboxBeanId"));
		SchoolServer.idleUntil(() -> text(screen, R.id.reply_content).length() > 0);
		assertEquals("回复：食堂排队", text(screen, R.id.reply_title));
		assertEquals("已安排增加窗口", text(screen, R.id.reply_content));
		assertEquals("原信件内容", text(screen, R.id.divide_text));
		assertEquals("标题：食堂排队", text(screen, R.id.title_text));
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.reply_audio_rv)).getAdapter().getItemCount());

		screen.findViewById(R.id.custom_title_next_img_btn).performClick();
		// The title button shows a popup window, read here through the application shadow.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("撤回回复", ((TextView) menu.findViewById(R.id.revocation_btn)).getText().toString());
		menu.findViewById(R.id.revocation_btn).performClick();
		// The withdrawal posts the letter's id 15 under letterboxBeanId, not the reply's id 40.
		assertEquals("15", server.await("/cancel/box/reply.htm").param("letterboxBeanId"));
		SchoolServer.idleUntil(screen::isFinishing);
		assertEquals("撤回成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
