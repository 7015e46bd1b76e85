/*
 * Drives the school comparison summary screens under Robolectric against answers registered with
 * server.put. Each test builds an activity from an intent that carries the rating id and two
 * dates. It then reads the request the screen made with await or requests, and idles the main
 * looper with idleUntil until the asynchronous answer shows on screen. The detail screen, the
 * remark chooser with its remark detail and picture preview, and the editor are checked in turn.
 * The editor tests hand results back through receiveResult, as the remark chooser and the picture
 * picker would.
 */
package com.evtator.smartcampus.schoolcompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.flower.RemarkImagePreviewActivity;
import com.evtator.smartcampus.schoolcompare.summary.CompareSummaryBean;
import com.evtator.smartcampus.schoolcompare.summary.CompareSummaryDetailsActivity;
import com.evtator.smartcampus.schoolcompare.summary.CompareSummaryEditActivity;
import com.evtator.smartcampus.schoolcompare.summary.ProjectRemarksActivity;
import com.evtator.smartcampus.schoolcompare.summary.ProjectRemarksBean;
import com.evtator.smartcampus.schoolcompare.summary.ProjectRemarksDetailsActivity;
import com.evtator.stub.SchoolServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The summary screens of the school comparison. Their opener, SchoolCompareActivity (the message
 * centre's part), is not in the build yet: they are started with the extras it puts.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolCompareSummaryTest {
	/**
	 * A JUnit rule, so every test method runs with a new SchoolServer instance built along with
	 * its new test object.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Reads a TextView's current text as a String. It throws ClassCastException if the id names
	 * another kind of view, and NullPointerException if the id is not in the activity's layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Every summary screen reads these three extras: ratingId, date (the summary's own date) and
	 * dateParam (the comparison date). The tests check that ratingId and date come back unchanged
	 * as request parameters.
	 */
	private static Intent summaryIntent(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("ratingId", "9");
		intent.putExtra("date", "2026-10-12");
		intent.putExtra("dateParam", "2026-10-14");
		return intent;
	}

	@Test
	public void summaryDetailsShowTheTextTheFilesAndTheRemarks() {
		// There are two entries of type 204 and one of type 205, so the picture grid below expects
		// 2 items and the audio list 1. The single relatedRemarkList entry gives the remark list 1
		// row.
		server.put("/summary/detail.htm", "{\"code\":0,\"summaryDetail\":{\"id\":4,\"content\":\"本周纪律良好\","
				+ "\"submitTime\":\"2026-10-12 17:00:00\",\"summaryResList\":[{\"fileId\":11,\"type\":204,\"url\":\"https://x/a.jpg\"},"
				+ "{\"fileId\":12,\"type\":205,\"url\":\"https://x/b.mp3\",\"params\":6},{\"fileId\":13,\"type\":204,\"url\":\"https://x/c.jpg\"}],"
				+ "\"relatedRemarkList\":[{\"id\":2,\"className\":\"三年级二班\",\"ratingItemName\":\"卫生\",\"remark\":\"地面干净\"}]}}");
		// setup() takes the activity through create, start and resume, and the detail request goes
		// out during that.
		CompareSummaryDetailsActivity screen = Robolectric.buildActivity(CompareSummaryDetailsActivity.class,
				summaryIntent(CompareSummaryDetailsActivity.class)).setup().get();

		SchoolServer.Request request = server.await("/summary/detail.htm");
		assertEquals("9", request.param("ratingId"));
		assertEquals("2026-10-12", request.param("date"));
		// The answer is applied after setup returns, so the test waits for the description to fill
		// before checking any field.
		SchoolServer.idleUntil(() -> text(screen, R.id.describe).length() > 0);
		assertEquals("本周纪律良好", text(screen, R.id.describe));
		assertEquals("2026-10-12 17:00:00", text(screen, R.id.time_tv));
		// the comparison date is after the summary's: the latest finished comparison
		assertEquals("最近一次评比完成时间：2026-10-12", text(screen, R.id.show_date));
		// Pictures and audio both come from the one summaryResList, split by type: the two 204
		// entries go to the grid and the 205 entry to the audio list.
		assertEquals(2, ((GridView) screen.findViewById(R.id.pic_gv)).getAdapter().getCount());
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.audio_rv)).getAdapter().getItemCount());
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.remark_rv)).getAdapter().getItemCount());
	}

	@Test
	public void aSummaryThatFailsToLoadSaysWhyAndClosesOnConfirm() {
		// A non-zero code with a msg is the failure answer.
		server.put("/summary/detail.htm", "{\"code\":1,\"msg\":\"本次评比尚未完成\"}");
		Intent intent = summaryIntent(CompareSummaryDetailsActivity.class);
		// Here dateParam is set equal to date. With the failed load, the show_date field is left
		// holding a single space, as asserted below.
		intent.putExtra("dateParam", "2026-10-12");
		CompareSummaryDetailsActivity screen = Robolectric.buildActivity(CompareSummaryDetailsActivity.class, intent).setup().get();

		// Waits until the hint dialog exists and its layout with the left button is inflated,
		// since the failure arrives after setup.
		SchoolServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.left_btn) != null);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals(" ", text(screen, R.id.show_date));
		assertTrue(hint.isShowing());
		// Confirming the hint through its left button is expected to finish the activity.
		hint.findViewById(R.id.left_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void remarksAreTickedForTheSummaryAndOpenInDetail() {
		// Three remarks. Only the first has a scoreTime and two pictures, and the detail screen
		// checks both later.
		server.put("/remark/list.htm", "{\"code\":0,\"remarkList\":["
				+ "{\"id\":1,\"className\":\"三年级一班\",\"ratingItemName\":\"纪律\",\"remark\":\"午休安静\",\"scoreTime\":\"2026-10-12 12:30:00\","
				+ "\"fileList\":[{\"pictureUrl\":\"https://x/r1.jpg\"},{\"pictureUrl\":\"https://x/r2.jpg\"}]},"
				+ "{\"id\":2,\"className\":\"三年级二班\",\"ratingItemName\":\"卫生\",\"remark\":\"地面干净\"},"
				+ "{\"id\":3,\"className\":\"三年级三班\",\"ratingItemName\":\"卫生\",\"remark\":\"窗台有灰\"}]}");
		// The summary already holds remark id 2, so the chooser must show that row ticked when it
		// opens.
		CompareSummaryBean summary = new CompareSummaryBean();
		ProjectRemarksBean chosen = new ProjectRemarksBean();
		chosen.id = 2;
		summary.selRemarksBeans.add(chosen);
		// as the summary editor opens the remark choice
		Intent intent = summaryIntent(ProjectRemarksActivity.class);
		// The chooser finds the current selection in the serialized CompareSummaryBean extra.
		intent.putExtra("CompareSummaryBean", summary);
		ProjectRemarksActivity screen = Robolectric.buildActivity(ProjectRemarksActivity.class, intent).setup().get();

		RecyclerView list = screen.findViewById(R.id.remark_rv);
		// Waits until the third row is bound, so that view holders for positions 0 to 2 can all be
		// queried.
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);
		assertEquals(3, list.getAdapter().getItemCount());
		// Position 1 is remark id 2, the one already chosen in the summary.
		android.widget.CheckBox second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox);
		assertTrue(second.isChecked());
		// Ticking the checkbox of the third row adds remark id 3 to the selection.
		list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBox).performClick();
		screen.findViewById(R.id.custom_title_next_btn).performClick();

		assertTrue(screen.isFinishing());
		// The result keeps the remark chosen before at the front and appends the new tick after
		// it, giving ids 2 then 3 under the RemarksBeant_list key.
		ArrayList<?> picked = (ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra("RemarksBeant_list");
		assertEquals(2, picked.size());
		assertEquals(2, ((ProjectRemarksBean) picked.get(0)).id);
		assertEquals(3, ((ProjectRemarksBean) picked.get(1)).id);

		// Clicking the row body rather than its checkbox opens the remark detail screen instead of
		// toggling the tick.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProjectRemarksDetailsActivity.class.getName(), detail.getComponent().getClassName());
		ProjectRemarksDetailsActivity details = Robolectric.buildActivity(ProjectRemarksDetailsActivity.class, detail).setup().get();
		assertEquals("三年级一班", text(details, R.id.letter_type));
		assertEquals("备注信息: 午休安静", text(details, R.id.letter_content));
		// The detail time is the scoreTime shortened to month, day, hour and minute, with the year
		// and seconds dropped.
		assertEquals("时间: 10-12 12:30", text(details, R.id.letter_time));
		GridView pictures = details.findViewById(R.id.pic_gv);
		assertEquals(2, pictures.getAdapter().getCount());
		// Clicking picture position 1 opens the preview at index 1 and passes the whole picture
		// list.
		pictures.performItemClick(null, 1, 1);
		Intent preview = shadowOf(details).getNextStartedActivity();
		assertEquals(RemarkImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("badge_remark_pic_position", -1));
		assertFalse(preview.getStringArrayListExtra("badge_remark_pic_list").isEmpty());
	}

	@Test
	public void anEditedSummaryIsSentWithItsFilesAndTheChosenRemarks() {
		// The existing summary has one picture (file 11, type 204) and one related remark (id 2).
		server.put("/summary/detail.htm", "{\"code\":0,\"summaryDetail\":{\"id\":4,\"content\":\"本周纪律良好\","
				+ "\"summaryResList\":[{\"fileId\":11,\"type\":204,\"url\":\"https://x/a.jpg\"}],"
				+ "\"relatedRemarkList\":[{\"id\":2,\"remark\":\"地面干净\"}]}}");
		server.put("/submit/summary.htm", "{\"code\":0}");
		CompareSummaryEditActivity screen = Robolectric.buildActivity(CompareSummaryEditActivity.class,
				summaryIntent(CompareSummaryEditActivity.class)).setup().get();
		server.await("/summary/detail.htm");
		TextView describe = screen.findViewById(R.id.describe);
		SchoolServer.idleUntil(() -> describe.length() > 0);
		// The grid then holds 2 items: the one picture and the tile for adding another.
		assertEquals("本周纪律良好", describe.getText().toString());
		// the picture and the add tile
		assertEquals(2, ((GridView) screen.findViewById(R.id.pic_gv)).getAdapter().getCount());

		// a summary that exists needs its text
		describe.setText("  ");
		// Content of spaces only counts as empty, so the text is trimmed before the check. A
		// summary loaded from the server refuses to submit without text and shows the toast
		// instead.
		screen.findViewById(R.id.custom_title_next_btn).performClick();
		assertEquals("总评内容不能为空", ShadowToast.getTextOfLatestToast());

		// The remark button opens the chooser with the loaded summary, whose id 4 came from the
		// detail answer.
		screen.findViewById(R.id.add_remark).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProjectRemarksActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(4, ((CompareSummaryBean) choose.getSerializableExtra("CompareSummaryBean")).id);
		ProjectRemarksBean other = new ProjectRemarksBean();
		other.id = 3;
		ArrayList<ProjectRemarksBean> chosen = new ArrayList<>();
		chosen.add(other);
		// The chooser's result replaces the earlier choice instead of adding to it, so the list
		// holds 1 row (remark 3), not 2.
		shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("RemarksBeant_list", chosen));
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.remark_rv)).getAdapter().getItemCount());

		describe.setText("本周纪律良好，卫生有进步");
		screen.findViewById(R.id.custom_title_next_btn).performClick();
		SchoolServer.Request submit = server.await("/submit/summary.htm");
		assertEquals("9", submit.param("ratingId"));
		assertEquals("本周纪律良好，卫生有进步", submit.param("content"));
		// The kept picture is sent as its fileId and fileType. With one file each field is a
		// single value, and relatedRemarkIds likewise holds only the chosen remark 3.
		assertEquals("11", submit.param("fileId"));
		assertEquals("204", submit.param("fileType"));
		assertEquals("3", submit.param("relatedRemarkIds"));
		// A code 0 reply finishes the editor with RESULT_OK.
		SchoolServer.idleUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void aRefusedSummaryIsSentAgainWithItsNewPictureOnce() throws Exception {
		server.put("/summary/detail.htm", "{\"code\":0,\"summaryDetail\":{\"id\":4,\"content\":\"本周纪律良好\","
				+ "\"summaryResList\":[{\"fileId\":11,\"type\":204,\"url\":\"https://x/a.jpg\"}]}}");
		// The upload answer gives fileId 31 to the form key file1. The second submit appends that
		// id after the existing 11.
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":31,\"ftpFileName\":\"http://s/f.jpg\"}]}");
		// The first submit is refused. The loop below switches this answer to success after the
		// first pass.
		server.put("/submit/summary.htm", "{\"code\":1,\"msg\":\"稍后再试\"}");
		CompareSummaryEditActivity screen = Robolectric.buildActivity(CompareSummaryEditActivity.class,
				summaryIntent(CompareSummaryEditActivity.class)).setup().get();
		GridView pictures = screen.findViewById(R.id.pic_gv);
		// The count of 2 is the existing picture plus the add tile. Position 1 is the add tile,
		// which starts the picture picker.
		SchoolServer.idleUntil(() -> pictures.getAdapter().getCount() == 2);
		pictures.performItemClick(null, 1, 1);
		Intent picker = shadowOf(screen).getNextStartedActivity();
		// An empty file is enough: the picker result carries only its path, under img_data.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.jpg");
		new FileOutputStream(picture).close();
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(picture.getPath());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", chosen));

		// refused once, then sent: the upload's progress goes, and the new picture is sent once
		for (int sent = 1; sent <= 2; sent++) {
			// The first pass uploads the new picture and then has its submit refused. The second
			// pass submits again against the success answer.
			screen.findViewById(R.id.custom_title_next_btn).performClick();
			// Advances the main looper clock by 204 ms so that work the click posted with a delay
			// gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(204));
			// The lambda needs an effectively final copy of the changing loop counter.
			final int count = sent;
			SchoolServer.idleUntil(() -> server.requests("/submit/summary.htm").size() == count);
			// After the refusal the progress dialog must be gone before the next click. After the
			// success the screen finishes instead.
			SchoolServer.idleUntil(() -> screen.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
			server.put("/submit/summary.htm", "{\"code\":0}");
		}
		SchoolServer.idleUntil(screen::isFinishing);
		// The second submit lists the existing file 11 and the uploaded 31 once each,
		// comma-joined, with one 204 per file. The picture uploaded before the refusal must not
		// appear twice.
		SchoolServer.Request submit = server.requests("/submit/summary.htm").get(1);
		assertEquals("11,31", submit.param("fileId"));
		assertEquals("204,204", submit.param("fileType"));
	}
}
