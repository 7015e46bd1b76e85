/*
 * Robolectric tests for the medal-contention screens: task list, task answering and scoring, medal
 * rankings, medal history and video preview, plus the date and answer rules of ContentionTaskBean.
 * Each test puts canned JSON per path on the SchoolServer rule, starts screens with the extras
 * their callers put, then waits for requests and checks their parameters and the rows shown.
 * Screens opened through start() are remembered and closed after each test, so a screen's
 * background work cannot run into the next test. day() builds dates relative to the current clock,
 * so tasks that must be running today stay valid on any day.
 */
package com.evtator.smartcampus.medalcontention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.homework.FeedbackHomeworkFileBean;
import com.evtator.smartcampus.homework.FeedbackWorkBean;
import com.evtator.smartcampus.view.ShadowSlowRetriever;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MedalContentionTest {
	/**
	 * A fresh server per test. Replies must be put before a screen starts, and a later put
	 * replaces the reply for that path.
	 */
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Every controller built by start(), so that closeScreens can take each one down.
	 */
	private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

	/** Starts a screen the way the system does; it is closed after the test, so none goes on in the next one. */
	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs create, start, resume and the first layout, as a real launch does.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : screens) {
			// Each screen is paused, stopped and destroyed in that order, whether or not the test
			// already finished it.
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Throws if the id is missing or is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static android.view.View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row on each call, so the row reflects
		// the current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the spinner's list and taps an entry, as the user does. */
	static void pick(CommonSpinnerView spinner, int index) {
		// Clicking the spinner opens its list in a popup window, which is the latest one the
		// application shadow has seen.
		spinner.performClick();
		ListView items = (ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.evtator.inforelease.R.id.listview);
		// The view is null, and the position and the id are both the index.
		items.performItemClick(null, index, index);
	}

	private static Intent open(Class<?> screen) {
		// An intent for the screen with no extras. Tests add the extras each caller would put.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void autoTaskDetailsShowTheRuleAndTheStudentsProgress() {
		server.put("/autotask/info.htm", "{\"code\":0,\"datas\":{\"name\":\"阅读之星\",\"startDate\":\"2026-09-01 00:00:00\","
				+ "\"endDate\":\"2026-09-30 00:00:00\",\"issueScore\":50,\"issueNum\":3,\"autoIssueTypeName\":\"班级\","
				+ "\"score\":42,\"rank\":2,\"taskscore\":40,\"badgelist\":[{\"title\":\"爱读书\"},{\"title\":\"勤思考\"}]}}");
		// the way the task list opens a way-2 task
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutotaskDetailsActivity.class);
		// taskId is a string extra here and sId is an int. The request carries both as text.
		intent.putExtra("taskId", "31");
		intent.putExtra("studentName", "李明");
		intent.putExtra("medalName", "阅读之星");
		intent.putExtra("sId", 501);
		AutotaskDetailsActivity screen = start(AutotaskDetailsActivity.class, intent);

		SchoolServer.Request request = server.await("/autotask/info.htm");
		// The sid parameter comes from the "sId" extra.
		assertEquals("501", request.param("sid"));
		assertEquals("31", request.param("taskId"));
		// Waits for the reply to fill the validity text, which is empty until then.
		SchoolServer.idleUntil(() -> text(screen, R.id.validity_tv).length() > 0);
		// Only the date part of startDate and endDate is shown, joined with "~". The times are
		// dropped.
		assertEquals("任务有效期:2026-09-01~2026-09-30", text(screen, R.id.validity_tv));
		// The rule text puts together the task name, the badge titles in quotes joined by "、",
		// issueScore 50, the type name and issueNum 3.
		assertEquals("在【阅读之星】有效期内，获得 “爱读书”、“勤思考” " + MenuType.MENU_FLOWER_TITLE + "总积分达到 50，且在班级排名前 3 的学生，即可得到获章的资格（最终获章学生名单由学校确定）。",
				text(screen, R.id.content_tv));
		// The progress text is built from studentName, score 42, taskscore 40 and rank 2. The
		// check uses startsWith because more text follows.
		assertTrue(text(screen, R.id.content_tv2).startsWith("李明 同学当前已获得" + MenuType.MENU_FLOWER_TITLE + "积分 42 分，任务积分 40 分，班级排名第 2 。"));
	}

	private static String day(int offset) {
		// 86400000 ms is one day. The offset is multiplied by a long so that large offsets cannot
		// overflow an int. Formatting uses the default time zone, so day(0) is today's local date.
		return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() + offset * 86400000L).toString();
	}

	private static int state(String start, String end, String beginTime, String endTime, String limit, int done, int medal) throws Exception {
		// taskId and questionnum are fixed at "7" and "3". done and limit are sent as strings, and
		// the medal flag as an int.
		JSONObject json = new JSONObject().put("taskId", "7").put("startDate", start).put("endDate", end)
				.put("beginTime", beginTime).put("endTime", endTime).put("maxAnswerTime", limit)
				.put("questionnum", "3").put("donenum", "" + done).put("isgetmedal", medal);
		return new ContentionTaskBean(json).getState();
	}

	@Test
	public void taskStateFollowsItsDatesItsDailyHoursAndTheAnswers() throws Exception {
		// The task ended yesterday, so it is over.
		assertEquals(ContentionTaskBean.STATE_OVER_END, state(day(-5), day(-1), "", "", "", 0, 0));
		// The task starts tomorrow, so it has not begun.
		assertEquals(ContentionTaskBean.STATE_NOT_BEGIN, state(day(1), day(5), "", "", "", 0, 0));
		// within the dates and the day's hours (a missing time means the whole day)
		assertEquals(ContentionTaskBean.STATE_TO_ANSWER, state(day(-1), day(1), "", "", "null", 0, 0));
		// One of the three questions is done, so it is partly answered.
		assertEquals(ContentionTaskBean.STATE_ANSWERED_PART, state(day(-1), day(1), "", "", "", 1, 0));
		// All three questions are done.
		assertEquals(ContentionTaskBean.STATE_ANSWERED, state(day(-1), day(1), "", "", "", 3, 0));
		// a timed task answered once is handed in; a medal already given closes the answering
		assertEquals(ContentionTaskBean.STATE_FINISH, state(day(-1), day(1), "", "", "30", 1, 0));
		// A medal already given with all answers done gives FINISH_2.
		assertEquals(ContentionTaskBean.STATE_ANSWERED_FINISH_2, state(day(-1), day(1), "", "", "", 3, 1));
		// A medal already given with no answers done gives FINISH_3.
		assertEquals(ContentionTaskBean.STATE_ANSWERED_FINISH_3, state(day(-1), day(1), "", "", "", 0, 1));
		// outside the day's hours
		assertEquals(ContentionTaskBean.STATE_TO_ANSWER_NOT, state(day(-1), day(1), "00:00:00", "00:00:01", "", 0, 0));
		// The same window with two answers done gives the "partly answered, not now" state.
		assertEquals(ContentionTaskBean.STATE_ANSWERED_PART_NOT, state(day(-1), day(1), "00:00:00", "00:00:01", "", 2, 0));
	}

	@Test
	public void aTaskWithoutAStartDateAndAnAudioWithoutItsLengthStillLoad() throws Exception {
		// An empty startDate with an end tomorrow is still read as not begun, rather than failing
		// to parse.
		assertEquals(ContentionTaskBean.STATE_NOT_BEGIN, state("", day(1), "", "", "", 0, 0));
		// The audio length is read from the audioDuration value in fileIdparams: 5.
		assertEquals(5, new AnswerItemBean(new JSONObject("{\"type\":186,\"fileIdparams\":\"audioDuration=5\"}")).audioLength);
		// With empty params the length falls back to 0.
		assertEquals(0, new AnswerItemBean(new JSONObject("{\"type\":186,\"fileIdparams\":\"\"}")).audioLength);
	}

	@Test
	public void noTasksAndATaskRuleWithoutDataShowNothing() {
		// A reply with code 0 and no datas key.
		server.put("/task/info.htm", "{\"code\":0}");
		Intent intent = open(ContentionTaskListActivity.class).putExtra("contentionFromParent", true)
				.putExtra("gradeLevel", 3).putExtra("groupId", 11).putExtra("studentId", 501);
		ListView list = ((PullToRefreshListView) start(ContentionTaskListActivity.class, intent).findViewById(R.id.listview)).getRefreshableView();
		server.await("/task/info.htm");
		// The list holds only the two pull rows, with no task rows.
		assertEquals(2, list.getAdapter().getCount());

		server.put("/autotask/info.htm", "{\"code\":0}");
		AutotaskDetailsActivity rule = start(AutotaskDetailsActivity.class, open(AutotaskDetailsActivity.class).putExtra("taskId", "31").putExtra("sId", 501));
		server.await("/autotask/info.htm");
		// With no datas, the validity text stays empty.
		assertEquals("", text(rule, R.id.validity_tv));
	}

	@Test
	public void rankingsWithoutDataShowEmptyLists() {
		// a class without medals asks for no ranking
		server.put("/medal/list.htm", "{\"code\":0}");
		Intent intent = open(ClassRankingStaticsActivity.class).putExtra("groupId", 11).putExtra("className", "三(1)班").putExtra("gradeLevel", 3);
		start(ClassRankingStaticsActivity.class, intent);
		server.await("/medal/list.htm");
		// With no medal in the list, no ranking request is sent at all.
		assertEquals(0, server.requests("/grade/medal/rank.htm").size());
		server.put("/medal/list.htm", "{\"code\":0,\"datas\":[{\"medalId\":\"5\",\"name\":\"阅读之星\",\"inuse\":1,\"way\":1}]}");
		server.put("/grade/medal/rank.htm", "{\"code\":0}");
		// The same intent, now with one medal in use, leads to a ranking request.
		ListView ranks = start(ClassRankingStaticsActivity.class, intent).findViewById(R.id.listview);
		server.await("/grade/medal/rank.htm");
		// A ranking reply with no datas leaves the list empty.
		assertEquals(0, ranks.getAdapter().getCount());

		server.put("/student/past/grade/medal/rank.htm", "{\"code\":0}");
		ListView integral = start(IntegralStatisticsActivity.class, open(IntegralStatisticsActivity.class).putExtra("groupId", 11).putExtra("gradeLevel", 3)).findViewById(R.id.listview);
		// This screen sets its adapter only when the reply comes, so the test waits for the
		// adapter rather than for a count.
		SchoolServer.idleUntil(() -> integral.getAdapter() != null);
		assertEquals(0, integral.getAdapter().getCount());
		// a student without medals, and one whose grade has none
		Intent details = open(StudentMedalStatisticsDetailsActivity.class).putExtra("groupId", 11).putExtra("studentId", "601").putExtra("gradeLevel", 3);
		server.put("/student/past/grade/medal/detail.htm", "{\"code\":0}");
		ListView none = start(StudentMedalStatisticsDetailsActivity.class, details).findViewById(R.id.listview);
		SchoolServer.idleUntil(() -> none.getAdapter() != null);
		// A reply with no datas gives no rows.
		assertEquals(0, none.getAdapter().getCount());
		server.put("/student/past/grade/medal/detail.htm", "{\"code\":0,\"datas\":[{\"gradename\":\"三年级\",\"totalscored\":0,\"totalmedalnums\":0}]}");
		ListView grade = start(StudentMedalStatisticsDetailsActivity.class, details).findViewById(R.id.listview);
		SchoolServer.idleUntil(() -> grade.getAdapter() != null);
		// A grade with no details still gives one row, its heading.
		assertEquals(1, grade.getAdapter().getCount());
	}

	@Test
	public void taskScoreRankingShowsTheFirstMedalsRankingAndFollowsTheSpinner() {
		// Two badges. The first, id 5, is the one loaded at start.
		server.put("/eyas/badge/list.htm", "{\"code\":0,\"datas\":[{\"medalId\":5,\"name\":\"阅读之星\"},{\"medalId\":6,\"name\":\"计算小能手\"}]}");
		// Two rows: sid 502 first and sid 501, the student from the intent, second.
		server.put("/task/score/ranking.htm", "{\"code\":0,\"datas\":[{\"sid\":502,\"rank\":1,\"score\":95,\"graderank\":2},"
				+ "{\"sid\":501,\"rank\":2,\"score\":90,\"graderank\":5}]}");
		// the way the task list's menu opens it
		Intent intent = open(TaskScoreRankingActivity.class).putExtra("groupId", 11).putExtra("studentId", 501);
		TaskScoreRankingActivity screen = start(TaskScoreRankingActivity.class, intent);
		ListView list = screen.findViewById(R.id.score_ranking_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		assertEquals("11", server.await("/eyas/badge/list.htm").param("groupId"));
		// The first ranking request uses the first badge's id.
		assertEquals("5", server.await("/task/score/ranking.htm").param("badgeId"));
		TextView own = row(list, 1).findViewById(R.id.task_score_ranking_item2_tv);
		// The cell shows the class rank and the grade rank joined by " / ": 2 and 5.
		assertEquals("2 / 5", own.getText().toString());
		// The row of the intent's student (sid 501) is drawn in orange.
		assertEquals(Color.parseColor("#ff7800"), own.getCurrentTextColor());
		// Other students' rows stay black.
		assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.task_score_ranking_item2_tv)).getCurrentTextColor());

		// Choosing the second badge in the title bar's spinner sends a new ranking request.
		pick(((EvtatorTitleBar) screen.findViewById(R.id.score_ranking_title)).getSpinner(), 1);
		SchoolServer.idleUntil(() -> server.requests("/task/score/ranking.htm").size() == 2);
		// The new request carries badge 6.
		assertEquals("6", server.requests("/task/score/ranking.htm").get(1).param("badgeId"));
	}

	@Test
	public void medalHistoryListsTheMedalsGotFirstAndCountsThem() {
		// One medal not obtained (score 20) and one obtained (score 30).
		server.put("/history/medal/list.htm", "{\"code\":0,\"datas\":[{\"medalname\":\"计算小能手\",\"isgetmedal\":0,\"score\":20},"
				+ "{\"medalname\":\"阅读之星\",\"isgetmedal\":1,\"score\":30,\"awardTime\":\"2026-10-01\"}]}");
		Intent intent = open(MedalHistoryActivity.class).putExtra("gradeLevel", 3).putExtra("studentId", 501);
		MedalHistoryActivity screen = start(MedalHistoryActivity.class, intent);
		ListView list = screen.findViewById(R.id.medal_lv);
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2);

		SchoolServer.Request request = server.await("/history/medal/list.htm");
		assertEquals("501", request.param("studentId"));
		// The gradeId parameter comes from the gradeLevel extra, 3.
		assertEquals("3", request.param("gradeId"));
		// Only obtained medals are counted: 1 medal and 30 points, not 50, because the 20 belongs
		// to the medal not obtained.
		assertEquals("三年级共获奖章1枚，总积分30分", text(screen, R.id.top_tv));
		// The obtained medal is listed first, though the server sent it second.
		assertEquals("任务名称 : 阅读之星", text(row(list, 0), R.id.name_tv));
		assertEquals("任务名称 : 计算小能手", text(row(list, 1), R.id.name_tv));
	}

	@Test
	public void familyTaskListShowsTheTasksAndOpensTheirScreens() {
		StudentBean student = new StudentBean();
		student.sid = 501;
		student.empName = "李明";
		// The global student supplies the name that the task list passes on to way-2 tasks.
		GlobalMessageData.instance().setStudentBean(student);
		// Task 31 is a question task (way 1, five questions, none done). Task 32 is a way-2 medal
		// task with no questions.
		server.put("/task/info.htm", "{\"code\":0,\"datas\":["
				+ "{\"taskId\":\"31\",\"name\":\"口算\",\"startDate\":\"" + day(-1) + "\",\"endDate\":\"" + day(1) + "\",\"questionnum\":\"5\",\"totalScore\":\"50\",\"donenum\":\"0\",\"way\":1},"
				+ "{\"taskId\":\"32\",\"name\":\"阅读之星\",\"startDate\":\"" + day(-1) + "\",\"endDate\":\"" + day(1) + "\",\"totalScore\":\"30\",\"way\":2,\"medalname\":\"阅读之星\"}]}");
		// the way the family main screen opens it
		Intent intent = open(ContentionTaskListActivity.class).putExtra("contentionFromParent", true)
				.putExtra("gradeLevel", 3).putExtra("groupId", 11).putExtra("studentId", 501);
		ContentionTaskListActivity screen = start(ContentionTaskListActivity.class, intent);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		// Two task rows plus the two pull rows.
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 4);
		// The studentId extra goes out as the sclassId parameter.
		assertEquals("501", server.await("/task/info.htm").param("sclassId"));

		// the pull rows come first and last
		assertEquals("口算(5题共50分)", text(row(list, 1), R.id.mainTextView));
		// A way-1 task inside its dates with nothing done offers answering.
		assertEquals("去答题", text(row(list, 1), R.id.rightBtn));
		// A way-2 task shows only its total score, with no question count.
		assertEquals("阅读之星(30分)", text(row(list, 2), R.id.mainTextView));
		// A way-2 task can only be viewed.
		assertEquals("查看", text(row(list, 2), R.id.rightBtn));

		// Position 1 is the first task, since position 0 is a pull row.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The string taskId "31" from the reply arrives as an int extra.
		assertEquals(31, detail.getIntExtra("taskId", 0));
		assertEquals(501, detail.getIntExtra("studentId", 0));
		assertTrue(detail.getBooleanExtra("taskModifyAnswer", false));
		// The state computed for the row is passed on with the intent.
		assertEquals(ContentionTaskBean.STATE_TO_ANSWER, detail.getIntExtra(ContentionTaskBean.STATE_TYPE, -1));

		list.performItemClick(null, 2, 2);
		Intent rule = shadowOf(screen).getNextStartedActivity();
		assertEquals(AutotaskDetailsActivity.class.getName(), rule.getComponent().getClassName());
		// A way-2 task opens its rule screen with the taskId kept as a string.
		assertEquals("32", rule.getStringExtra("taskId"));
		// The name comes from the global student, since this intent has no studentName extra.
		assertEquals("李明", rule.getStringExtra("studentName"));
	}

	@Test
	public void aTimedTaskAsksFirstAndOpensWithItsTimeLimit() {
		server.put("/task/info.htm", "{\"code\":0,\"datas\":[{\"taskId\":\"33\",\"name\":\"速算\",\"startDate\":\"" + day(-1) + "\",\"endDate\":\"" + day(1)
				+ "\",\"questionnum\":\"5\",\"totalScore\":\"50\",\"donenum\":\"0\",\"maxAnswerTime\":\"30\",\"way\":1}]}");
		Intent intent = open(ContentionTaskListActivity.class).putExtra("contentionFromParent", true)
				.putExtra("gradeLevel", 3).putExtra("groupId", 11).putExtra("studentId", 501).putExtra("studentName", "李明");
		ContentionTaskListActivity screen = start(ContentionTaskListActivity.class, intent);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		// One task row plus the two pull rows.
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 3);

		list.performItemClick(null, 1, 1);
		// A timed task starts nothing until the user confirms.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The question states the task's maxAnswerTime of 30 minutes.
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("当前任务限时 30 分钟完成"));
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The start happens through the main looper after the click, so the looper is idled before
		// checking.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(33, detail.getIntExtra("taskId", 0));
		// The time limit goes on to the answer screen.
		assertEquals(30, detail.getIntExtra("taskAnswerTime", 0));
	}

	@Test
	public void answeringATaskSendsTheChosenOptionWhenFinished() {
		// One choice question with options 1, 2 and 3.
		server.put("/subtask/task/list.htm", "{\"code\":0,\"datas\":[{\"subtaskid\":71,\"type\":1,\"score\":10,\"content\":\"1+1=?\","
				+ "\"answerdatas\":[{\"answerType\":1,\"options\":\"1,2,3\"}]}]}");
		server.put("/submit/subtask/result.htm", "{\"code\":0}");
		// the extras the task list puts for a task to answer
		Intent intent = open(TaskDetailActivity.class).putExtra("taskOnlyBrowse", false).putExtra("taskModifyAnswer", true)
				.putExtra("taskModifyScore", false).putExtra("taskShowAnswer", false)
				.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_TO_ANSWER)
				.putExtra("taskId", 31).putExtra("studentId", 501).putExtra("taskName", "口算").putExtra("contentionFromParent", true);
		TaskDetailActivity screen = start(TaskDetailActivity.class, intent);
		SchoolServer.Request load = server.await("/subtask/task/list.htm");
		assertEquals("31", load.param("taskId"));
		CheckBox second = screen.findViewById(R.id.tesk_b_img);
		// The options are set from the reply, so the test waits until the second box shows "2".
		SchoolServer.idleUntil(() -> "2".contentEquals(second.getText()));
		// Shows the current question and the total: 1 of 1.
		assertEquals("1/1", text(screen, R.id.task_count_tv));

		((CheckBox) screen.findViewById(R.id.tesk_a_img)).performClick();
		// B is ticked after A. Only the last choice is sent.
		second.performClick();
		// On the last question, the next button submits the answers.
		screen.findViewById(R.id.task_next_btn).performClick();
		SchoolServer.Request submit = server.await("/submit/subtask/result.htm");
		assertEquals("501", submit.param("studentId"));
		assertEquals("71", submit.param("subTaskIds"));
		// The answer is the chosen option's text.
		assertEquals("2", submit.param("answers"));
		SchoolServer.idleUntil(screen::isFinishing);
		// After a successful submit, the screen returns RESULT_OK and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void aWrittenAnswerGoesWithTheUploadedPicture() throws Exception {
		// A written question that takes both text and pictures.
		server.put("/subtask/task/list.htm", "{\"code\":0,\"datas\":[{\"subtaskid\":72,\"type\":3,\"score\":10,\"content\":\"画一画\","
				+ "\"answerdatas\":[{\"answerType\":3},{\"answerType\":4}]}]}");
		// The upload reply maps form key file1 to file id 11.
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":11,\"ftpFileName\":\"http://s/a.jpg\"}]}");
		server.put("/submit/subtask/result.htm", "{\"code\":0}");
		// signed in: the upload carries the session
		com.evtator.inforelease.HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1");
		java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
		// A real three-byte file in the cache directory, so that the upload has something to read.
		java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
		Intent intent = open(TaskDetailActivity.class).putExtra("taskModifyAnswer", true)
				.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_TO_ANSWER)
				.putExtra("taskId", 31).putExtra("studentId", 501).putExtra("taskName", "画画").putExtra("contentionFromParent", true);
		TaskDetailActivity screen = start(TaskDetailActivity.class, intent);
		com.evtator.smartcampus.view.HorizontalListView files = screen.findViewById(R.id.task_answer_lv);
		// At first the only tile is the add tile.
		SchoolServer.idleUntil(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);

		((android.widget.EditText) screen.findViewById(R.id.task_edit)).setText("一棵树");
		// the add tile opens the picture picker, which hands back the chosen file
		((android.view.ViewGroup) files.getChildAt(0)).getChildAt(0).performClick();
		// The picker is started for a result, which the test then answers itself.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity", picker.getComponent().getClassName());
		java.util.ArrayList<String> chosen = new java.util.ArrayList<>();
		chosen.add(picture.getPath());
		// The chosen path comes back in the "img_data" list.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", chosen));
		// The picture tile is added next to the add tile.
		assertEquals(2, files.getAdapter().getCount());

		screen.findViewById(R.id.task_next_btn).performClick();
		// the upload starts a moment later
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		SchoolServer.Request submit = server.await("/submit/subtask/result.htm");
		// The typed text is sent as the answer.
		assertEquals("一棵树", submit.param("answers"));
		// The id from the upload reply, 11, is sent with an underscore-separated suffix.
		assertEquals("11_184", submit.param("fileIds"));
		// The upload body names the picked file.
		assertTrue(server.await("/resource/upload.htm").body.contains("a.jpg"));
	}

	/** Holds a finger on the view for the given time, as the record tile is used (the screen times it by the wall clock). */
	private static void press(android.view.View view, long millis) throws InterruptedException {
		// Down and up events at (0,0) with zero times. The screen measures the press with the wall
		// clock, so the real time passes in the sleep between them.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(millis);
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void aRecordingLongEnoughIsKeptAndUploadedAgainAfterAFailedUpload() throws Exception {
		server.put("/subtask/task/list.htm", "{\"code\":0,\"datas\":[{\"subtaskid\":73,\"type\":3,\"score\":10,\"content\":\"读一读\","
				+ "\"answerdatas\":[{\"answerType\":6}]}]}");
		// the server keeps no file the first time
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[]}");
		server.put("/submit/subtask/result.htm", "{\"code\":0}");
		com.evtator.inforelease.HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1");
		Intent intent = open(TaskDetailActivity.class).putExtra("taskModifyAnswer", true)
				.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_TO_ANSWER)
				.putExtra("taskId", 31).putExtra("studentId", 501).putExtra("taskName", "朗读").putExtra("contentionFromParent", true);
		TaskDetailActivity screen = start(TaskDetailActivity.class, intent);
		com.evtator.smartcampus.view.HorizontalListView files = screen.findViewById(R.id.task_answer_lv);
		SchoolServer.idleUntil(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);

		// A press with no hold is rejected with the too-short toast and adds no tile.
		press(files.getChildAt(0).findViewById(R.id.remark_add_record_item_view), 0);
		assertEquals("录音时间太短,请长按录音!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(1, files.getAdapter().getCount());
		// A 4.1-second hold keeps the recording as a new tile.
		press(files.getChildAt(0).findViewById(R.id.remark_add_record_item_view), 4100);
		assertEquals(2, files.getAdapter().getCount());
		// a recording is counted in whole seconds, one more than those gone by
		String length = text(files.getAdapter().getView(0, null, files), R.id.tv_record_time);
		// The pattern accepts 00:05 to 00:09, which allows for time passing beyond the sleep.
		assertTrue(length, length.matches("00:0[5-9]"));

		screen.findViewById(R.id.task_next_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		// The recording is uploaded as an .amr file.
		assertTrue(server.await("/resource/upload.htm").body.contains(".amr"));
		// An empty obj list in the reply is treated as a failed upload. The test waits for the
		// failure dialog.
		SchoolServer.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.evtator.smartcampus.view.CommonSimpleDialog);
		android.app.Dialog failed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("文件上传失败（原因:上传资源id获取失败），是否跳过本题，提交答案?", ((TextView) failed.findViewById(R.id.dialog_title)).getText().toString());

		// The next upload returns file id 12.
		server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":12,\"ftpFileName\":\"http://s/a.amr\"}]}");
		// The left button uploads again instead of skipping the question.
		failed.findViewById(R.id.left_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		// The audio's seconds are the last digit of the shown length: "00:05" gives charAt(4) =
		// '5', so the fileIds value is "12_186_audioDuration=5".
		assertEquals("12_186_audioDuration=" + length.charAt(4), server.await("/submit/subtask/result.htm").param("fileIds"));
	}

	@Test
	public void aRefusedHandInIsSentAgainOnRequest() {
		server.put("/subtask/task/list.htm", "{\"code\":0,\"datas\":[{\"subtaskid\":71,\"type\":1,\"score\":10,\"content\":\"1+1=?\","
				+ "\"answerdatas\":[{\"answerType\":1,\"options\":\"1,2,3\"}]}]}");
		// A non-zero code with a message.
		server.put("/submit/subtask/result.htm", "{\"code\":1,\"msg\":\"任务已结束\"}");
		Intent intent = open(TaskDetailActivity.class).putExtra("taskModifyAnswer", true)
				.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_TO_ANSWER)
				.putExtra("taskId", 31).putExtra("studentId", 501).putExtra("taskName", "口算").putExtra("contentionFromParent", true);
		TaskDetailActivity screen = start(TaskDetailActivity.class, intent);
		CheckBox second = screen.findViewById(R.id.tesk_b_img);
		SchoolServer.idleUntil(() -> "2".contentEquals(second.getText()));
		second.performClick();
		screen.findViewById(R.id.task_next_btn).performClick();
		server.await("/submit/subtask/result.htm");
		SchoolServer.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.evtator.smartcampus.view.CommonSimpleDialog);
		// The server's msg text is shown as a toast.
		assertEquals("任务已结束", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The dialog offers to submit again.
		assertEquals("提交失败，是否重新提交?", ((TextView) refused.findViewById(R.id.dialog_title)).getText().toString());

		server.put("/submit/subtask/result.htm", "{\"code\":0}");
		// The left button resubmits the same answers.
		refused.findViewById(R.id.left_btn).performClick();
		SchoolServer.idleUntil(screen::isFinishing);
		// The retry is a second request, and it succeeds.
		assertEquals(2, server.requests("/submit/subtask/result.htm").size());
		assertEquals("2", server.requests("/submit/subtask/result.htm").get(1).param("answers"));
	}

	@Test
	public void theTeacherScoresAWrittenAnswerNotBelowNought() {
		// The student scored 1 out of 10. testResultId 801 identifies the answer to rescore.
		server.put("/subtask/task/list.htm", "{\"code\":0,\"datas\":[{\"subtaskid\":74,\"testResultId\":801,\"type\":3,\"score\":10,\"getscore\":1,"
				+ "\"answer\":\"一棵树\",\"content\":\"写一写\",\"answerdatas\":[{\"answerType\":3}]}]}");
		server.put("/change/score.htm", "{\"code\":0}");
		// the extras the class ranking puts for a student without the medal
		Intent intent = open(TaskDetailActivity.class).putExtra("taskOnlyBrowse", false).putExtra("taskModifyAnswer", false)
				.putExtra("taskModifyScore", true).putExtra("taskShowAnswer", true).putExtra("taskName", "阅读之星")
				.putExtra("contentionId", 5).putExtra("studentId", 601);
		TaskDetailActivity screen = start(TaskDetailActivity.class, intent);
		// The contentionId extra is sent as the medalid of the task load.
		assertEquals("5", server.await("/subtask/task/list.htm").param("medalid"));
		// Waits until the student's score of 1 is shown.
		SchoolServer.idleUntil(() -> "1分".equals(text(screen, R.id.task_score_tv)));

		screen.findViewById(R.id.task_del_btn).performClick();
		screen.findViewById(R.id.task_del_btn).performClick();
		// Two decreases from 1 stop at 0 instead of reaching -1.
		assertEquals("0分", text(screen, R.id.task_score_tv));
		// Three increases from 0 give 3.
		for (int i = 0; i < 3; i++) {
			screen.findViewById(R.id.task_add_btn).performClick();
		}
		screen.findViewById(R.id.task_next_btn).performClick();
		SchoolServer.Request change = server.await("/change/score.htm");
		assertEquals("801", change.param("testResultId"));
		// The new score is sent with the answer's testResultId.
		assertEquals("3", change.param("score"));
		SchoolServer.idleUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void videoPreviewPlaysTheAnswersVideo() {
		// A video answer item: type 2 with the video URL.
		AnswerItemBean video = new AnswerItemBean("88", 2, "http://s/v.mp4");
		VideoPreviewActivity screen = start(VideoPreviewActivity.class, open(VideoPreviewActivity.class).putExtra("answer_item_bean", video));
		android.widget.VideoView player = screen.findViewById(R.id.videoView);
		// the video is set a moment after the screen opens
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		// The answer's URL is the one set on the player.
		assertEquals("http://s/v.mp4", shadowOf(player).getVideoURIString());
		awaitSize(player);
		screen.findViewById(R.id.back_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Waits until the player is sized once the video's details are read. */
	private static void awaitSize(android.widget.VideoView player) {
		// The player's width starts as MATCH_PARENT, so any other width means the screen has set
		// its size.
		SchoolServer.idleUntil(() -> player.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Opens the video preview and waits until its player is sized; returns the player. */
	private android.widget.VideoView preview(Intent intent) {
		VideoPreviewActivity screen = start(VideoPreviewActivity.class, intent);
		android.widget.VideoView player = screen.findViewById(R.id.videoView);
		// Runs the looper ahead past the short delay before the video is set.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		awaitSize(player);
		return player;
	}

	@Test
	public void videoPreviewFillsTheScreenWhateverTheVideosSize() {
		// The homework video is 300×200.
		ShadowMediaMetadataRetriever.addMetadata("http://s/h.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "300");
		ShadowMediaMetadataRetriever.addMetadata("http://s/h.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "200");
		// The feedback video is 150×250.
		ShadowMediaMetadataRetriever.addMetadata("http://s/f.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "150");
		ShadowMediaMetadataRetriever.addMetadata("http://s/f.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "250");
		FeedbackWorkBean homework = new FeedbackWorkBean();
		homework.fileUrl = "http://s/h.mp4";
		FeedbackHomeworkFileBean feedback = new FeedbackHomeworkFileBean();
		feedback.fileUrl = "http://s/f.mp4";
		// an answer whose video's size cannot be read, then a homework and a feedback video of a size the screen is no multiple of
		Intent[] videos = {open(VideoPreviewActivity.class).putExtra("answer_item_bean", new AnswerItemBean("88", 2, "http://s/v.mp4")),
				open(VideoPreviewActivity.class).putExtra("homework_video_bean", homework),
				open(VideoPreviewActivity.class).putExtra("feedback_video_bean", feedback)};
		// Every case is compared with the display's own size.
		DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		for (Intent video : videos) {
			ViewGroup.LayoutParams size = preview(video).getLayoutParams();
			// Whatever the video's size, readable or not, the player ends up exactly the display's
			// width and height.
			assertEquals(display.widthPixels, size.width);
			assertEquals(display.heightPixels, size.height);
		}
	}

	@Test
	@Config(shadows = ShadowSlowRetriever.class)
	public void videoPreviewCanBeLeftWhileTheServerIsSlowToSendTheVideo() {
		// The latch is held at 1 until the screen has been left, so the video's details arrive
		// after back is pressed.
		ShadowSlowRetriever.answer = new CountDownLatch(1);
		try {
			VideoPreviewActivity screen = start(VideoPreviewActivity.class, open(VideoPreviewActivity.class).putExtra("answer_item_bean", new AnswerItemBean("88", 2, "http://s/v.mp4")));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			screen.findViewById(R.id.back_btn).performClick();
			// Back works while the details are still pending.
			assertTrue(screen.isFinishing());
			// Releases the details. Sizing must then still happen on the finishing screen.
			ShadowSlowRetriever.answer.countDown();
			awaitSize(screen.findViewById(R.id.videoView));
		} finally {
			// Released again in finally, so nothing stays waiting if an assertion fails.
			ShadowSlowRetriever.answer.countDown();
			// The static latch is cleared so that other tests start without one.
			ShadowSlowRetriever.answer = null;
		}
	}

	@Test
	public void classListLeadsToTheRankingWhereAMedalIsAwarded() {
		// One grade with two classes, 11 with 40 young pioneers and 12 with 0.
		server.put("/medal/group/tree/list.htm", "{\"code\":0,\"msg\":\"\",\"data\":[{\"id\":1,\"name\":\"三年级\",\"showName\":\"\",\"pid\":0,\"eduCatalog\":13,\"children\":["
				+ "{\"id\":11,\"name\":\"三(1)班\",\"showName\":\"\",\"pid\":1,\"eduCatalog\":13,\"youngPioneerCount\":40,\"gradeLevel\":3,\"children\":[]},"
				+ "{\"id\":12,\"name\":\"三(2)班\",\"showName\":\"\",\"pid\":1,\"eduCatalog\":13,\"youngPioneerCount\":0,\"gradeLevel\":3,\"children\":[]}]}]}");
		ContentionClassListActivity classes = start(ContentionClassListActivity.class, open(ContentionClassListActivity.class));
		// The grade list uses an id from the smartband R class.
		ListView grades = classes.findViewById(com.evtator.smartband.R.id.list_view);
		SchoolServer.idleUntil(() -> grades.getAdapter().getCount() == 1);
		// Each grade row holds its own list of classes.
		ListView inGrade = row(grades, 0).findViewById(R.id.class_compare_listview);
		// a class without young pioneers is left out
		assertEquals(1, inGrade.getAdapter().getCount());
		// The class row shows its young pioneer count.
		assertEquals("40人", text(row(inGrade, 0), R.id.rightTextView));
		inGrade.performItemClick(null, 0, 0);
		Intent opened = shadowOf(classes).getNextStartedActivity();
		// Opening the class passes its id 11 to the ranking.
		assertEquals(11, opened.getIntExtra(ContentionConst.GROUP_ID_INT_TAG, 0));

		server.put("/medal/list.htm", "{\"code\":0,\"datas\":[{\"medalId\":\"5\",\"name\":\"阅读之星\",\"inuse\":1,\"way\":1}]}");
		server.put("/grade/medal/rank.htm", "{\"code\":0,\"datas\":[{\"sid\":\"601\",\"studentname\":\"王芳\",\"score\":\"88\",\"rank\":1,\"graderank\":3,\"isgetmedal\":0}]}");
		server.put("/medal/award.htm", "{\"code\":0}");
		// The ranking is started with exactly the intent the class list produced.
		ClassRankingStaticsActivity ranking = start(ClassRankingStaticsActivity.class, opened);
		ListView list = ranking.findViewById(R.id.listview);
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 1);
		// The medal id 5 is sent as the gradeId parameter.
		assertEquals("5", server.await("/grade/medal/rank.htm").param("gradeId"));
		android.view.View student = row(list, 0);
		// Shows the class rank and the grade rank joined by "/": 1 and 3.
		assertEquals("1/3", text(student, R.id.stat_tv1));
		assertEquals("王芳", text(student, R.id.stat_tv3));
		// A student without the medal gets the award button.
		assertEquals("颁章", text(student, R.id.button));
		student.findViewById(R.id.button).performClick();
		SchoolServer.Request award = server.await("/medal/award.htm");
		assertEquals("5", award.param("medalid"));
		// The award names the medal and the student.
		assertEquals("601", award.param("sid"));
		// After an award, the ranking is requested again.
		SchoolServer.idleUntil(() -> server.requests("/grade/medal/rank.htm").size() == 2);
	}

	@Test
	public void integralRankingFollowsTheGradeAndOpensAStudentsMedals() {
		server.put("/student/past/grade/medal/rank.htm", "{\"code\":0,\"datas\":[{\"sid\":\"601\",\"studentname\":\"王芳\",\"rank\":1,\"totalScore\":\"120\",\"medalnums\":2}]}");
		// the way the class ranking's statistics button opens it
		Intent intent = open(IntegralStatisticsActivity.class).putExtra("groupId", 11).putExtra("className", "三(1)班")
				.putExtra("contentionId", "5").putExtra("gradeLevel", 3);
		IntegralStatisticsActivity screen = start(IntegralStatisticsActivity.class, intent);
		ListView list = screen.findViewById(R.id.listview);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The gradeLevel extra goes out as gradeIds.
		assertEquals("3", server.await("/student/past/grade/medal/rank.htm").param("gradeIds"));
		// The row shows the student's medal count, medalnums 2.
		assertEquals("2", text(row(list, 0), R.id.num));

		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		// The student id comes from the reply's string sid.
		assertEquals("601", details.getStringExtra("studentId"));
		server.put("/student/past/grade/medal/detail.htm", "{\"code\":0,\"datas\":[{\"gradename\":\"三年级\",\"totalscored\":120,\"totalmedalnums\":1,"
				+ "\"details\":[{\"sid\":601,\"medalname\":\"阅读之星\",\"sourcename\":\"任务\",\"totalScore\":60,\"classrank\":1,\"graderank\":3,\"isSubmit\":1}]}]}");
		StudentMedalStatisticsDetailsActivity medals = start(StudentMedalStatisticsDetailsActivity.class, details);
		ListView rows = medals.findViewById(R.id.listview);
		// One grade heading plus its one medal detail.
		SchoolServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("3", server.await("/student/past/grade/medal/detail.htm").param("gradeIds"));
		// Row 1 is the detail under the heading.
		assertEquals("阅读之星", text(row(rows, 1), R.id.medal_name_tv));
		// The class rank is shown with its label.
		assertEquals("班级排名: 1", text(row(rows, 1), R.id.class_rank_tv));
	}

	@Test
	public void batchAwardGivesTheMedalToTheStudentsWithinTheRankAndAboveTheScore() {
		server.put("/medal/list.htm", "{\"code\":0,\"datas\":[{\"medalId\":\"5\",\"name\":\"阅读之星\",\"inuse\":1,\"way\":1}]}");
		// Four students with their scores, ranks and medal flags. sid 602 already has the medal.
		server.put("/grade/medal/rank.htm", "{\"code\":0,\"datas\":["
				+ "{\"sid\":\"601\",\"score\":\"95\",\"rank\":1,\"isgetmedal\":0},{\"sid\":\"602\",\"score\":\"90\",\"rank\":2,\"isgetmedal\":1},"
				+ "{\"sid\":\"603\",\"score\":\"70\",\"rank\":3,\"isgetmedal\":0},{\"sid\":\"604\",\"score\":\"85\",\"rank\":4,\"isgetmedal\":0}]}");
		server.put("/medal/award.htm", "{\"code\":0}");
		Intent intent = open(ClassRankingStaticsActivity.class).putExtra("groupId", 11).putExtra("className", "三(1)班").putExtra("gradeLevel", 3);
		ClassRankingStaticsActivity screen = start(ClassRankingStaticsActivity.class, intent);
		ListView list = screen.findViewById(R.id.listview);
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 4);

		// The batch button opens a dialog with a score field and a rank field.
		screen.findViewById(R.id.auto_award_btn).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.scoreMultiEditText).findViewById(com.evtator.smartband.R.id.editText)).setText("80");
		((android.widget.EditText) dialog.findViewById(R.id.rankingMultiEditText).findViewById(com.evtator.smartband.R.id.editText)).setText("3");
		// The score bound is 80 and the rank bound is 3.
		dialog.findViewById(R.id.confirmBtn).performClick();
		// 602 has the medal already, 603 is under the score, 604 is past the rank
		SchoolServer.Request award = server.await("/medal/award.htm");
		// Only sid 601, ranked 1 with 95 points, meets both bounds without already having the
		// medal, so it is the only sid sent.
		assertEquals("medalid=5&sid=601", award.query);
	}
}
