package com.evtator.smartcampus.flower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.smartcampus.gradetrack.StudentGrade;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FlowerTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	private static Intent open(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void importingATemplateReturnsItsNewRemarksOfTheSchoolsFlowers() throws Exception {
		GlobalUtil.instance().setSchoolId("9");
		ArrayList<Badge> library = new ArrayList<>();
		library.add(new Badge(new JSONObject("{\"id\":4,\"name\":\"爱劳动\",\"imgUrl\":\"http://x/4.png\",\"prop\":0}")));
		BadgeInfoUtil.setFlowerList(library);
		server.put("/flower/template.htm", "{\"code\":0,\"datas\":[{\"id\":3,\"name\":\"三年级模板\"}]}");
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
		Intent intent = open(ImportTemplateActivity.class).putExtra(MyBundleName.BADGE_INFO_LIST, own);
		ImportTemplateActivity screen = Robolectric.buildActivity(ImportTemplateActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.template_lv);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		assertEquals("9", server.await("/flower/template.htm").param("schoolId"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.import_btn).performClick();
		assertEquals("3", server.await("/flower/template/details.htm").param("id"));
		SchoolServer.idleUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ArrayList<OftenBadgeBean> imported = (ArrayList<OftenBadgeBean>) shadowOf(screen).getResultIntent().getSerializableExtra("badge_infos");
		assertEquals(1, imported.size());
		assertEquals("擦窗", imported.get(0).badgeTitle);
		assertEquals("爱劳动", imported.get(0).badgeName);
		assertEquals("http://x/4.png", imported.get(0).imgUrl);
	}

	private static StudentGrade grade(String time, String course, double value) {
		StudentGrade grade = new StudentGrade();
		grade.time = time;
		grade.course = course;
		grade.grade = value;
		return grade;
	}

	@Test
	public void badgeRevealDrawsOneLineAFlowerOverTheGivenTimes() {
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
		Intent intent = open(BadgeZigzagRevealActivity.class).putExtra("picTitle", "小红花").putExtra("examType", 1)
				.putExtra("examTimes", times).putExtra("is_badge", false);
		BadgeZigzagRevealActivity screen = Robolectric.buildActivity(BadgeZigzagRevealActivity.class, intent).setup().get();

		Object chart = screen.findViewById(R.id.zigzagline_view);
		ArrayList<double[]> lines = ReflectionHelpers.getField(chart, "achievementList");
		// not a badge chart: the times run the other way
		assertArrayEquals(new String[] {"10.01", "09.01"}, (String[]) ReflectionHelpers.getField(chart, "dateList"));
		assertArrayEquals(new double[] {5, 3}, lines.get(0), 0);
		assertArrayEquals(new double[] {2, 0}, lines.get(1), 0);
	}
}
