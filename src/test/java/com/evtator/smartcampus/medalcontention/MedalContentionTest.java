package com.evtator.smartcampus.medalcontention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.MenuType;
import com.evtator.stub.SchoolServer;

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
}
