/*
 * Exercises the flower screens under Robolectric against the SchoolServer rule, which serves the
 * JSON put for each path and records each request so tests can read its parameters. A typical test
 * puts its replies, starts a screen with start, idles until a list adapter appears, then clicks
 * rows, popups or dialogs and awaits the requests they cause. Some tests first fill process-wide
 * singletons such as GlobalUtil and the BadgeInfoUtil lists, which the screens read. Every screen
 * opened through start is kept so closeScreens can destroy it after the test.
 */
package com.evtator.smartcampus.flower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.smartcampus.gradetrack.StudentGrade;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FlowerTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Holds the controller of each screen opened by start, in opening order, so closeScreens can
	 * walk them.
	 */
	private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

	/** Starts a screen the way the system does; it is closed after the test, so none goes on in the next one. */
	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() drives the screen through its create-to-resume lifecycle and makes it visible,
		// so its first load has been started by the time it returns.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	@After
	public void closeScreens() {
		// Screens are torn down in start order; if one teardown throws, the rest of the list is
		// not destroyed.
		for (ActivityController<?> controller : screens) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Builds an explicit intent with the application as context; since putExtra returns the
	 * intent, callers chain their extras onto it.
	 */
	private static Intent open(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void importingATemplateReturnsItsNewRemarksOfTheSchoolsFlowers() throws Exception {
		// The school id set on this singleton comes back as the schoolId parameter of the template
		// request, which is checked below.
		GlobalUtil.instance().setSchoolId("9");
		ArrayList<Badge> library = new ArrayList<>();
		library.add(new Badge(new JSONObject("{\"id\":4,\"name\":\"爱劳动\",\"imgUrl\":\"http://x/4.png\",\"prop\":0}")));
		// Only badge 4 is in the library, and its name and imgUrl are what the imported entries
		// must carry.
		BadgeInfoUtil.setFlowerList(library);
		server.put("/flower/template.htm", "{\"code\":0,\"datas\":[{\"id\":3,\"name\":\"三年级模板\"}]}");
		// Of these three remarks, 21 matches one the teacher already has and 23 belongs to badge
		// 8, which is not in the library, so only 22 should come back.
		server.put("/flower/template/details.htm", "{\"code\":0,\"datas\":["
				+ "{\"id\":21,\"badgeId\":4,\"title\":\"扫地\",\"remark\":\"认真扫地\",\"bonuspoint\":2},"
				+ "{\"id\":22,\"badgeId\":4,\"title\":\"擦窗\",\"remark\":\"窗明几净\",\"bonuspoint\":1},"
				+ "{\"id\":23,\"badgeId\":8,\"title\":\"唱歌\",\"remark\":\"声音洪亮\",\"bonuspoint\":1}]}");
		// the teacher already has the first remark among the common ones
		ArrayList<BadgeInfo> own = new ArrayList<>();
		BadgeInfo sweeping = new BadgeInfo();
		sweeping.badgeTitleId = 21;
		sweeping.badgeRemark = "认真扫地";
		sweeping.bonuspoint = 2;
		own.add(sweeping);
		// The existing remarks travel as a serializable list extra; the screen uses them to skip
		// remarks already owned.
		Intent intent = open(ImportTemplateActivity.class).putExtra(MyBundleName.BADGE_INFO_LIST, own);
		ImportTemplateActivity screen = start(ImportTemplateActivity.class, intent);
		ListView list = screen.findViewById(R.id.template_lv);
		// The adapter is set only once the template list reply has been handled, so idling until
		// then orders the steps that follow.
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		assertEquals("9", server.await("/flower/template.htm").param("schoolId"));

		// Row 0 is template 3, so its import button must ask for details with id=3.
		list.getAdapter().getView(0, null, list).findViewById(R.id.import_btn).performClick();
		assertEquals("3", server.await("/flower/template/details.htm").param("id"));
		SchoolServer.idleUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result list is read back with an unchecked cast from the badge_infos extra.
		ArrayList<OftenBadgeBean> imported = (ArrayList<OftenBadgeBean>) shadowOf(screen).getResultIntent().getSerializableExtra("badge_infos");
		assertEquals(1, imported.size());
		assertEquals("擦窗", imported.get(0).badgeTitle);
		assertEquals("爱劳动", imported.get(0).badgeName);
		assertEquals("http://x/4.png", imported.get(0).imgUrl);
	}

	/**
	 * Builds one grade record with only its time, course and value set.
	 */
	private static StudentGrade grade(String time, String course, double value) {
		StudentGrade grade = new StudentGrade();
		grade.time = time;
		grade.course = course;
		grade.grade = value;
		return grade;
	}

	@Test
	public void badgeRevealDrawsOneLineAFlowerOverTheGivenTimes() {
		// The returned list is shared and read by the screen, so it is cleared and refilled in
		// place to keep other tests' grades out.
		ArrayList<StudentGrade> grades = BadgeInfoUtil.getStudentAllGrades();
		grades.clear();
		grades.add(grade("2026-09-01", "爱劳动", 3));
		grades.add(grade("2026-10-01", "爱劳动", 5));
		grades.add(grade("2026-10-01", "讲礼貌", 2));
		BadgeInfoUtil.getAllZigzagFlowers().clear();
		BadgeInfoUtil.getAllZigzagFlowers().add("爱劳动");
		BadgeInfoUtil.getAllZigzagFlowers().add("讲礼貌");
		ArrayList<String> times = new ArrayList<>();
		times.add("2026-09-01");
		times.add("2026-10-01");
		// is_badge false makes this a non-badge chart; the times list sets which dates become
		// columns.
		Intent intent = open(BadgeZigzagRevealActivity.class).putExtra("picTitle", "小红花").putExtra("examType", 1)
				.putExtra("examTimes", times).putExtra("is_badge", false);
		BadgeZigzagRevealActivity screen = start(BadgeZigzagRevealActivity.class, intent);

		Object chart = screen.findViewById(R.id.zigzagline_view);
		// One double array per flower, with one value per date column, read from the chart view by
		// reflection.
		ArrayList<double[]> lines = ReflectionHelpers.getField(chart, "achievementList");
		// not a badge chart: the times run the other way
		assertArrayEquals(new String[] {"10.01", "09.01"}, (String[]) ReflectionHelpers.getField(chart, "dateList"));
		// Traced: 爱劳动 has 5 at 10.01 and 3 at 09.01, in the reversed date order.
		assertArrayEquals(new double[] {5, 3}, lines.get(0), 0);
		// 讲礼貌 has no grade on 09.01, so that column holds 0; the draw call below only needs to
		// complete without throwing.
		assertArrayEquals(new double[] {2, 0}, lines.get(1), 0);
		// the chart draws its "10.01" labels
		((View) chart).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Reads the text of the TextView with the given id inside a row or dialog view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void awardingARemarkIssuesItToTheStudent() {
		// One badge (4) with one remark (31) worth 2 points.
		server.put("/family/badge/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"name\":\"爱劳动\",\"prop\":0,\"remarkList\":["
				+ "{\"id\":31,\"badgeId\":4,\"title\":\"扫地\",\"remark\":\"认真扫地\",\"bonuspoint\":2}]}]}");
		server.put("/baduge/issue.htm", "{\"code\":0}");
		// group_id is sent as groupId on the list request and student_id as studentIds on the
		// issue request.
		Intent intent = open(FamilyAwardFlowerActivity.class).putExtra("group_id", "21").putExtra("student_id", "601");
		FamilyAwardFlowerActivity screen = start(FamilyAwardFlowerActivity.class, intent);
		ListView list = screen.findViewById(R.id.flower_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		assertEquals("21", server.await("/family/badge/list.htm").param("groupId"));
		// The row is built straight from the adapter; the points show with a leading plus sign.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("扫地", text(row, R.id.title));
		assertEquals("+2", text(row, R.id.bonuspoint));

		// Clicking the remark opens a popup window, fetched through the application shadow as the
		// latest one.
		list.performItemClick(row, 0, 0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.remark_award_text).performClick();
		// Traced: studentIds from the extra, badgeId 4 and resId 31 from the reply, and the remark
		// text and 2 points from remark 31.
		SchoolServer.Request issue = server.await("/baduge/issue.htm");
		assertEquals("601", issue.param("studentIds"));
		assertEquals("4", issue.param("badgeId"));
		assertEquals("31", issue.param("resId"));
		assertEquals("认真扫地", issue.param("remark"));
		assertEquals("2", issue.param("bonuspoint"));
		// A code 0 reply makes the screen finish with RESULT_OK.
		SchoolServer.idleUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void aPictureChosenForTheAwardIsUploadedAndSentWithIt() throws Exception {
		server.put("/family/badge/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"name\":\"爱劳动\",\"prop\":0,\"remarkList\":["
				+ "{\"id\":31,\"badgeId\":4,\"title\":\"扫地\",\"remark\":\"认真扫地\",\"bonuspoint\":2}]}]}");
		// The upload reply gives fileId 11, which the award must pass on as fileIds.
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":11,\"ftpFileName\":\"http://s/a.jpg\"}]}");
		server.put("/baduge/issue.htm", "{\"code\":0}");
		com.evtator.inforelease.HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1");
		java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
		// The file content is irrelevant; only its name is looked for in the upload body.
		java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
		FamilyAwardFlowerActivity screen = start(FamilyAwardFlowerActivity.class, open(FamilyAwardFlowerActivity.class).putExtra("group_id", "21").putExtra("student_id", "601"));
		ListView list = screen.findViewById(R.id.flower_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		// A null view is enough here; the popup opens from the position alone.
		list.performItemClick(null, 0, 0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// the picture tile (before the video tile) opens the picker, which hands back the chosen file
		android.widget.GridView files = popup.findViewById(R.id.grid_view);
		files.performItemClick(null, files.getAdapter().getCount() - 2, 0);
		// The picker was started for a result; receiveResult feeds the chosen path back under
		// img_data as though the picker returned.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(picture.getPath());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", chosen));

		popup.findViewById(R.id.remark_award_text).performClick();
		// the upload starts a moment later
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		// The multipart upload body names the picture, and the issue request follows once the
		// upload reply arrives.
		assertTrue(server.await("/resource/upload.htm").body.contains("a.jpg"));
		SchoolServer.Request issue = server.await("/baduge/issue.htm");
		assertEquals("11", issue.param("fileIds"));
	}

	@Test
	public void aVideoAloneSendsItsScreenshotWithTheFlowersScreenshotType() throws Exception {
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":11,\"ftpFileName\":\"http://s/v.jpg\"}]}");
		com.evtator.inforelease.HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1");
		java.io.File video = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
		java.io.File shot = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "v.jpg");
		java.nio.file.Files.write(video.toPath(), new byte[] {1, 2, 3});
		java.nio.file.Files.write(shot.toPath(), new byte[] {4, 5, 6});
		// A local video entry whose file and screenshot paths are passed in the last two lists
		// below.
		UploadFileBean bean = new UploadFileBean();
		bean.isLocal = true;
		bean.fileType = 3;
		bean.type = UploadFileBean.TYPE_VIDEO;
		bean.fileUrl = video.getPath();
		ArrayList<UploadFileBean> beans = new ArrayList<>();
		beans.add(bean);
		BadgeInfo info = new BadgeInfo();
		ArrayList<BadgeInfo> sent = new ArrayList<>();
		// The two empty lists hold no pictures, so the video and its screenshot are the only
		// uploads; the outcome arrives through the listener.
		UploadIssueFileUtil.uploadAnswerFile(RuntimeEnvironment.getApplication(), beans, info, 1, new ArrayList<String>(), new ArrayList<String>(),
				java.util.Collections.singletonList(video.getPath()), java.util.Collections.singletonList(shot.getPath()), new UploadIssueFileUtil.OnUploadListener() {
					@Override
					public void OnUploadSucceed(BadgeInfo badgeInfo, int count) {
						sent.add(badgeInfo);
					}

					@Override
					public void OnUploadFail() {
					}
				});
		// The upload starts after a short delay, so the looper is advanced 300 ms before waiting
		// for the listener to fire.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		SchoolServer.idleUntil(() -> !sent.isEmpty());

		java.util.List<SchoolServer.Request> uploads = server.requests("/resource/upload.htm");
		// With (?s) the dots span line breaks: the fileType part header, then any lines, then a
		// line holding only the value, 169 in the first upload and 210 in the second.
		assertTrue(uploads.get(0).body.matches("(?s).*name=\"fileType\"\r\n.*\r\n169\r\n.*"));
		assertTrue(uploads.get(1).body.matches("(?s).*name=\"fileType\"\r\n.*\r\n210\r\n.*"));
		assertEquals("[11_169_url=http://s/v.jpg]", info.fileParamsList.toString());
	}

	@Test
	public void parentsAwardsAreApprovedOneByOneOrRejectedWithAReason() {
		// Two awards, both with status 3.
		server.put("/parentissue/detail/list.htm", "{\"code\":0,\"datas\":["
				+ "{\"id\":901,\"status\":3,\"studentId\":601,\"studentName\":\"王芳\",\"title\":\"扫地\",\"remark\":\"认真扫地\",\"bonuspoint\":2},"
				+ "{\"id\":902,\"status\":3,\"studentId\":602,\"studentName\":\"赵强\",\"title\":\"擦窗\",\"remark\":\"窗明几净\",\"bonuspoint\":1}]}");
		server.put("/parentissue/audit.htm", "{\"code\":0}");
		Intent intent = open(FamilyAuditFlowerActivity.class).putExtra("auditGroupIds", "11,12");
		FamilyAuditFlowerActivity screen = start(FamilyAuditFlowerActivity.class, intent);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		// Two records give a count of 4, so the adapter holds two rows beyond the records; index 1
		// is the first record, as the 王芳 check shows.
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		SchoolServer.Request load = server.requests("/parentissue/detail/list.htm").get(0);
		assertEquals("11,12", load.param("auditGroupIds"));
		// The list is loaded for status 3 only.
		assertEquals("3", load.param("status"));
		assertEquals("王芳", text(list.getAdapter().getView(1, null, list), R.id.student_name));

		// Approving sends issueId 901 with status 0.
		list.getAdapter().getView(1, null, list).findViewById(R.id.audit_btn).performClick();
		SchoolServer.Request approve = server.await("/parentissue/audit.htm");
		assertEquals("901", approve.param("issueId"));
		assertEquals("0", approve.param("status"));
		// an approved award leaves the list of those waiting
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 3);

		// With 901 gone, index 1 now holds 902, which is rejected through the reason dialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.reject_btn).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.content_et)).setText("没有照片");
		reason.findViewById(R.id.right_btn).performClick();
		// The rejection is the second audit request, with status 4 and the typed reason.
		SchoolServer.idleUntil(() -> server.requests("/parentissue/audit.htm").size() == 2);
		SchoolServer.Request reject = server.requests("/parentissue/audit.htm").get(1);
		assertEquals("902", reject.param("issueId"));
		assertEquals("4", reject.param("status"));
		assertEquals("没有照片", reject.param("reason"));
		// A count of 2 means both records have left the list.
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(screen.findViewById(R.id.multi_select_rl).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aBatchAuditNeedsAChoiceAndApprovesAllChosenInOneRequest() {
		server.put("/parentissue/detail/list.htm", "{\"code\":0,\"datas\":["
				+ "{\"id\":901,\"status\":3,\"studentId\":601,\"studentName\":\"王芳\",\"title\":\"扫地\",\"remark\":\"认真扫地\",\"bonuspoint\":2},"
				+ "{\"id\":902,\"status\":3,\"studentId\":602,\"studentName\":\"赵强\",\"title\":\"擦窗\",\"remark\":\"窗明几净\",\"bonuspoint\":1}]}");
		server.put("/parentissue/audit.htm", "{\"code\":0}");
		FamilyAuditFlowerActivity screen = start(FamilyAuditFlowerActivity.class, open(FamilyAuditFlowerActivity.class).putExtra("auditGroupIds", "11"));
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		// The title's next button switches the screen into multi-select mode.
		screen.findViewById(R.id.custom_title_next_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.multi_select_rl).getVisibility());
		screen.findViewById(R.id.audit_ratify_btn).performClick();
		// Auditing with nothing chosen only shows this toast.
		assertEquals("请先选中需要审核的内容", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.all_check_box).performClick();
		screen.findViewById(R.id.audit_ratify_btn).performClick();
		SchoolServer.Request audit = server.await("/parentissue/audit.htm");
		// One request carries an issueId/status pair for each chosen award, in list order: 901
		// then 902, both status 0.
		assertTrue(audit.query, audit.query.endsWith("&issueId=901&status=0&issueId=902&status=0"));
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(screen.findViewById(R.id.multi_select_rl).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aRefusedAwardIsToldAndAQuotaWarningClosesTheScreenAfterAWhile() {
		server.put("/family/badge/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"name\":\"爱劳动\",\"prop\":0,\"remarkList\":["
				+ "{\"id\":31,\"badgeId\":4,\"title\":\"扫地\",\"remark\":\"认真扫地\",\"bonuspoint\":2}]}]}");
		// A non-zero code carries its msg to the warning dialog.
		server.put("/baduge/issue.htm", "{\"code\":1,\"msg\":\"本周额度已用完\"}");
		FamilyAwardFlowerActivity screen = start(FamilyAwardFlowerActivity.class, open(FamilyAwardFlowerActivity.class).putExtra("group_id", "21").putExtra("student_id", "601"));
		ListView list = screen.findViewById(R.id.flower_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		View award = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.remark_award_text);

		award.performClick();
		SchoolServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.evtator.smartcampus.view.BadgeIssueWarningDialog);
		// The dialog text is 颁发失败， joined to the server's msg, and the screen stays open.
		assertEquals("颁发失败，本周额度已用完", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.warning_msg));
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(!screen.isFinishing());

		// This second put replaces the refusal for the same path.
		server.put("/baduge/issue.htm", "{\"code\":0,\"datas\":{\"alertInfo\":[{\"msg\":\"本周还可颁发1朵\"}]}}");
		award.performClick();
		// isShowing is needed because the dismissed refusal dialog stays the latest dialog until
		// the new one is shown.
		SchoolServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.evtator.smartcampus.view.BadgeIssueWarningDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals("颁发成功，本周还可颁发1朵", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.warning_msg));
		assertTrue(!screen.isFinishing());
		// The success dialog closes the screen only after a delay; five seconds of looper time
		// covers it.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void awardedPointsStayWithinTheRemarksBounds() {
		// Remark 31 starts at 2 points and is bounded to 1 through 3.
		server.put("/family/badge/list.htm", "{\"code\":0,\"datas\":[{\"id\":4,\"name\":\"爱劳动\",\"prop\":0,\"remarkList\":["
				+ "{\"id\":31,\"badgeId\":4,\"title\":\"扫地\",\"remark\":\"认真扫地\",\"bonuspoint\":2,\"minBonuspoint\":1,\"maxBonuspoint\":3}]}]}");
		Intent intent = open(FamilyAwardFlowerActivity.class).putExtra("group_id", "21").putExtra("student_id", "601");
		FamilyAwardFlowerActivity screen = start(FamilyAwardFlowerActivity.class, intent);
		ListView list = screen.findViewById(R.id.flower_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText points = popup.findViewById(R.id.bonuspoint_text2);

		// Traced: one press takes 2 to 3, the maximum.
		popup.findViewById(R.id.add_btn2).performClick();
		assertEquals("3", points.getText().toString());
		// A second press leaves 3 and toasts that the upper limit is reached.
		popup.findViewById(R.id.add_btn2).performClick();
		assertEquals("3", points.getText().toString());
		assertEquals("已到积分上限", ShadowToast.getTextOfLatestToast());

		// A typed value is checked only when awarding: 5 is over the maximum of 3 and 0 under the
		// minimum of 1, and each is refused with a toast.
		points.setText("5");
		popup.findViewById(R.id.remark_award_text).performClick();
		assertEquals("当前小红花积分上限为3，请重新调整积分", ShadowToast.getTextOfLatestToast());
		points.setText("0");
		popup.findViewById(R.id.remark_award_text).performClick();
		assertEquals("当前小红花积分下限为1，请重新调整积分", ShadowToast.getTextOfLatestToast());
		// After idling, no issue request has been recorded, so neither out-of-range award was
		// sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(server.requests("/baduge/issue.htm").isEmpty());
	}
}
