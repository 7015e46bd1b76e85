package com.evtator.smartcampus.medalcontention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.MenuType;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedalContentionTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static android.view.View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the spinner's list and taps an entry, as the user does. */
	static void pick(CommonSpinnerView spinner, int index) {
		spinner.performClick();
		ListView items = (ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.evtator.inforelease.R.id.listview);
		items.performItemClick(null, index, index);
	}

	private static Intent open(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void autoTaskDetailsShowTheRuleAndTheStudentsProgress() {
		server.put("/autotask/info.htm", "{\"code\":0,\"datas\":{\"name\":\"阅读之星\",\"startDate\":\"2026-09-01 00:00:00\","
				+ "\"endDate\":\"2026-09-30 00:00:00\",\"issueScore\":50,\"issueNum\":3,\"autoIssueTypeName\":\"班级\","
				+ "\"score\":42,\"rank\":2,\"taskscore\":40,\"badgelist\":[{\"title\":\"爱读书\"},{\"title\":\"勤思考\"}]}}");
		// the way the task list opens a way-2 task
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutotaskDetailsActivity.class);
		intent.putExtra("taskId", "31");
		intent.putExtra("studentName", "李明");
		intent.putExtra("medalName", "阅读之星");
		intent.putExtra("sId", 501);
		AutotaskDetailsActivity screen = Robolectric.buildActivity(AutotaskDetailsActivity.class, intent).setup().get();

		SchoolServer.Request request = server.await("/autotask/info.htm");
		assertEquals("501", request.param("sid"));
		assertEquals("31", request.param("taskId"));
		SchoolServer.idleUntil(() -> text(screen, R.id.validity_tv).length() > 0);
		assertEquals("任务有效期:2026-09-01~2026-09-30", text(screen, R.id.validity_tv));
		assertEquals("在【阅读之星】有效期内，获得 “爱读书”、“勤思考” " + MenuType.MENU_FLOWER_TITLE + "总积分达到 50，且在班级排名前 3 的学生，即可得到获章的资格（最终获章学生名单由学校确定）。",
				text(screen, R.id.content_tv));
		assertTrue(text(screen, R.id.content_tv2).startsWith("李明 同学当前已获得" + MenuType.MENU_FLOWER_TITLE + "积分 42 分，任务积分 40 分，班级排名第 2 。"));
	}

	private static String day(int offset) {
		return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() + offset * 86400000L).toString();
	}

	private static int state(String start, String end, String beginTime, String endTime, String limit, int done, int medal) throws Exception {
		JSONObject json = new JSONObject().put("taskId", "7").put("startDate", start).put("endDate", end)
				.put("beginTime", beginTime).put("endTime", endTime).put("maxAnswerTime", limit)
				.put("questionnum", "3").put("donenum", "" + done).put("isgetmedal", medal);
		return new ContentionTaskBean(json).getState();
	}

	@Test
	public void taskStateFollowsItsDatesItsDailyHoursAndTheAnswers() throws Exception {
		assertEquals(ContentionTaskBean.STATE_OVER_END, state(day(-5), day(-1), "", "", "", 0, 0));
		assertEquals(ContentionTaskBean.STATE_NOT_BEGIN, state(day(1), day(5), "", "", "", 0, 0));
		// within the dates and the day's hours (a missing time means the whole day)
		assertEquals(ContentionTaskBean.STATE_TO_ANSWER, state(day(-1), day(1), "", "", "null", 0, 0));
		assertEquals(ContentionTaskBean.STATE_ANSWERED_PART, state(day(-1), day(1), "", "", "", 1, 0));
		assertEquals(ContentionTaskBean.STATE_ANSWERED, state(day(-1), day(1), "", "", "", 3, 0));
		// a timed task answered once is handed in; a medal already given closes the answering
		assertEquals(ContentionTaskBean.STATE_FINISH, state(day(-1), day(1), "", "", "30", 1, 0));
		assertEquals(ContentionTaskBean.STATE_ANSWERED_FINISH_2, state(day(-1), day(1), "", "", "", 3, 1));
		assertEquals(ContentionTaskBean.STATE_ANSWERED_FINISH_3, state(day(-1), day(1), "", "", "", 0, 1));
		// outside the day's hours
		assertEquals(ContentionTaskBean.STATE_TO_ANSWER_NOT, state(day(-1), day(1), "00:00:00", "00:00:01", "", 0, 0));
		assertEquals(ContentionTaskBean.STATE_ANSWERED_PART_NOT, state(day(-1), day(1), "00:00:00", "00:00:01", "", 2, 0));
	}

	@Test
	public void taskScoreRankingShowsTheFirstMedalsRankingAndFollowsTheSpinner() {
		server.put("/eyas/badge/list.htm", "{\"code\":0,\"datas\":[{\"medalId\":5,\"name\":\"阅读之星\"},{\"medalId\":6,\"name\":\"计算小能手\"}]}");
		server.put("/task/score/ranking.htm", "{\"code\":0,\"datas\":[{\"sid\":502,\"rank\":1,\"score\":95,\"graderank\":2},"
				+ "{\"sid\":501,\"rank\":2,\"score\":90,\"graderank\":5}]}");
		// the way the task list's menu opens it
		Intent intent = open(TaskScoreRankingActivity.class).putExtra("groupId", 11).putExtra("studentId", 501);
		TaskScoreRankingActivity screen = Robolectric.buildActivity(TaskScoreRankingActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.score_ranking_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		assertEquals("11", server.await("/eyas/badge/list.htm").param("groupId"));
		assertEquals("5", server.await("/task/score/ranking.htm").param("badgeId"));
		TextView own = row(list, 1).findViewById(R.id.task_score_ranking_item2_tv);
		assertEquals("2 / 5", own.getText().toString());
		assertEquals(Color.parseColor("#ff7800"), own.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.task_score_ranking_item2_tv)).getCurrentTextColor());

		pick(((EvtatorTitleBar) screen.findViewById(R.id.score_ranking_title)).getSpinner(), 1);
		SchoolServer.idleUntil(() -> server.requests("/task/score/ranking.htm").size() == 2);
		assertEquals("6", server.requests("/task/score/ranking.htm").get(1).param("badgeId"));
	}

	@Test
	public void medalHistoryListsTheMedalsGotFirstAndCountsThem() {
		server.put("/history/medal/list.htm", "{\"code\":0,\"datas\":[{\"medalname\":\"计算小能手\",\"isgetmedal\":0,\"score\":20},"
				+ "{\"medalname\":\"阅读之星\",\"isgetmedal\":1,\"score\":30,\"awardTime\":\"2026-10-01\"}]}");
		Intent intent = open(MedalHistoryActivity.class).putExtra("gradeLevel", 3).putExtra("studentId", 501);
		MedalHistoryActivity screen = Robolectric.buildActivity(MedalHistoryActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.medal_lv);
		SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2);

		SchoolServer.Request request = server.await("/history/medal/list.htm");
		assertEquals("501", request.param("studentId"));
		assertEquals("3", request.param("gradeId"));
		assertEquals("三年级共获奖章1枚，总积分30分", text(screen, R.id.top_tv));
		assertEquals("任务名称 : 阅读之星", text(row(list, 0), R.id.name_tv));
		assertEquals("任务名称 : 计算小能手", text(row(list, 1), R.id.name_tv));
	}
}
