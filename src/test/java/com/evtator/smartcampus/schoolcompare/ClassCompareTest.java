/*
 * Drives the class-comparison flow against the stubbed school server: class selection, then a
 * class's comparison items, then marking. Selection sends the comparison ids it was started with
 * and merges the groups of every returned comparison. From the group tree it keeps only the grade
 * and the classes in that merged set, and it also stores the ids in GlobalMessageData, which
 * signedIn clears first. Picking a class passes its group id on, and picking an item passes the
 * day chosen on the week strip and the item bean. The marking test builds ClassMarkActivity
 * straight from the extras it needs and checks the submitted JSON marks.
 */
package com.evtator.smartcampus.schoolcompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.stub.SchoolServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Class selection, the comparison items of a class, and marking. Their opener, SchoolCompareActivity
 * (the message centre's part), is not in the build yet: the selection is started with the extra it
 * puts.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCompareTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Before
	public void signedIn() {
		// Clearing the stored compare ids keeps one test's merged groups from showing up in the
		// next.
		GlobalData.instance().setSchoolId("2");
		GlobalMessageData.instance().setCompareGroupIds(null);
	}

	private static String node(int id, String name, int pid, String pName, String children) {
		// Builds one group-tree node from the given children JSON. gradeLevel 3 and an empty
		// showName are the same for every node.
		return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"showName\":\"\",\"pid\":" + pid + ",\"pName\":\"" + pName
				+ "\",\"gradeLevel\":3,\"children\":[" + children + "]}";
	}

	@Test
	public void theComparedClassesAreListedByGradeAndOpenTheirItems() {
		// Two comparisons both contain group 101, so the merged set should hold 101 and 102 once
		// each.
		server.put("/comparison/group/list.htm", "{\"code\":0,\"datas\":[{\"groups\":[{\"groupId\":101},{\"groupId\":102}]},{\"groups\":[{\"groupId\":101}]}]}");
		// Grade 10 has classes 101, 102 and 103. Class 103 is in no comparison, so it must be left
		// out.
		server.put("/group/tree/list.htm", "{\"code\":0,\"msg\":\"\",\"data\":[" + node(10, "三年级", 1, "", node(101, "三(1)班", 10, "三年级", "")
				+ "," + node(102, "三(2)班", 10, "三年级", "") + "," + node(103, "三(3)班", 10, "三年级", "")) + "]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolCompareSelectClassActivity.class);
		intent.putIntegerArrayListExtra("compareIdList", new ArrayList<>(Arrays.asList(5, 6)));
		SchoolCompareSelectClassActivity screen = Robolectric.buildActivity(SchoolCompareSelectClassActivity.class, intent).setup().get();

		// The started ids are joined with commas into groupIds.
		assertEquals("5,6", server.await("/comparison/group/list.htm").param("groupIds"));
		server.await("/group/tree/list.htm");
		ListView list = screen.findViewById(R.id.listview);
		SchoolServer.idleUntil(() -> list.getAdapter() != null);
		// the grade, then its compared classes only
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 is the grade and rows 1 and 2 are classes 101 and 102, so the adapter counts 3
		// with class 103 dropped.
		assertEquals("三年级", list.getAdapter().getItem(0));
		assertEquals("三(2)班", list.getAdapter().getItem(2));
		// The ids keep first-seen order, without the duplicate 101.
		assertEquals(Arrays.asList(101, 102), GlobalMessageData.instance().getCompareGroupIds());

		// A grade row starts nothing. A class row starts the items screen with its id as a string.
		list.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		Intent items = shadowOf(screen).getNextStartedActivity();
		assertEquals(CompareClassActivity.class.getName(), items.getComponent().getClassName());
		assertEquals("102", items.getStringExtra("group_id"));

		// Item 9 has a ratingMode and item 8 does not. Only the first is opened below.
		server.put("/comparison/simplify/list.htm", "{\"code\":0,\"datas\":[{\"id\":9,\"name\":\"卫生\",\"ratingMode\":1},{\"id\":8,\"name\":\"纪律\"}]}");
		CompareClassActivity compare = Robolectric.buildActivity(CompareClassActivity.class, items).setup().get();
		assertEquals("102", server.await("/comparison/simplify/list.htm").param("groupId"));
		ListView types = compare.findViewById(R.id.compare_list);
		SchoolServer.idleUntil(() -> types.getAdapter() != null);
		assertEquals(2, types.getAdapter().getCount());

		// the week strip picks the day: its Sunday, zero-padded
		ViewGroup week = compare.findViewById(R.id.weekCalendarView);
		week.getChildAt(0).performClick();
		Calendar sunday = Calendar.getInstance();
		// DAY_OF_WEEK counts from Sunday as 1, so adding 1 - DAY_OF_WEEK days goes back to Sunday.
		// On a Wednesday (4), for example, it goes back 3 days.
		sunday.add(Calendar.DAY_OF_MONTH, 1 - sunday.get(Calendar.DAY_OF_WEEK));
		types.performItemClick(null, 0, 0);
		Intent mark = shadowOf(compare).getNextStartedActivity();
		assertEquals(ClassMarkActivity.class.getName(), mark.getComponent().getClassName());
		assertEquals(DateFormat.format("yyyy-MM-dd", sunday).toString(), mark.getStringExtra("dateParam"));
		assertEquals(7, mark.getIntExtra("currentWeek", 0));
		// Position 0 of the item list is item 9, and it is passed on as the classTypeBean extra.
		assertEquals(9, ((CompareClassTypeBean) mark.getSerializableExtra("classTypeBean")).id);
	}

	@Test
	public void aClassIsMarkedWithAScoreAndARemark() throws Exception {
		// Class 101 already has score 8 for item 3. Class 102 has no score but offers two tags for
		// its remark.
		server.put("/class/mark/list.htm", "{\"code\":0,\"datas\":["
				+ "{\"groupId\":101,\"groupName\":\"三(1)班\",\"gradeId\":10,\"items\":[{\"id\":3,\"name\":\"地面\",\"score\":\"8\"}]},"
				+ "{\"groupId\":102,\"groupName\":\"三(2)班\",\"gradeId\":10,\"items\":[{\"id\":3,\"name\":\"地面\",\"tags\":[\"有纸屑\",\"干净\"]}]}]}");
		server.put("/class/mark/submit.htm", "{\"code\":0}");
		CompareClassTypeBean type = new CompareClassTypeBean(new JSONObject("{\"id\":9,\"name\":\"卫生\"}"));
		// as CompareClassActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassMarkActivity.class);
		intent.putExtra("classTypeBean", type);
		intent.putExtra("dateParam", "2026-10-12");
		intent.putExtra("group_id", "102");
		// With isSingleClass, marking is limited to the class in group_id, here 102.
		intent.putExtra("isSingleClass", true);
		intent.putExtra("currentWeek", 1);
		ClassMarkActivity screen = Robolectric.buildActivity(ClassMarkActivity.class, intent).setup().get();

		SchoolServer.Request request = server.await("/class/mark/list.htm");
		// ratingId comes from the bean's id and groupId from the group_id extra.
		assertEquals("9", request.param("ratingId"));
		assertEquals("102", request.param("groupId"));
		ListView grades = screen.findViewById(R.id.mark_listview);
		SchoolServer.idleUntil(() -> grades.getAdapter() != null);
		// Both classes are in grade 10, so the outer list has one row holding an inner list of two
		// classes.
		assertEquals(1, grades.getAdapter().getCount());
		ListView classes = grades.getAdapter().getView(0, null, grades).findViewById(R.id.class_mark_listview);
		View other = classes.getAdapter().getView(0, null, classes);
		View mine = classes.getAdapter().getView(1, null, classes);
		// only the class it was opened from is marked
		assertFalse(other.findViewById(R.id.score_et).isEnabled());
		assertTrue(mine.findViewById(R.id.score_et).isEnabled());

		screen.findViewById(R.id.custom_title_next_btn).performClick();
		// Submitting with no score typed is refused with this toast.
		assertEquals("请先打分", ShadowToast.getTextOfLatestToast());

		((TextView) mine.findViewById(R.id.score_et)).setText("9");
		mine.findViewById(R.id.remark_btn).performClick();
		// The remark button opens a popup with a text field and the class's tags.
		View remark = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup tags = remark.findViewById(R.id.wordWrapView);
		((TextView) remark.findViewById(R.id.remark_edit_view)).setText("窗台");
		// Tag 1 is appended after the typed text with a comma between them.
		tags.getChildAt(1).performClick();
		assertEquals("窗台,干净", ((TextView) remark.findViewById(R.id.remark_edit_view)).getText().toString());
		// Completing closes the popup and keeps the joined remark for the class.
		remark.findViewById(R.id.complete).performClick();

		screen.findViewById(R.id.custom_title_next_btn).performClick();
		SchoolServer.Request submit = server.await("/class/mark/submit.htm");
		// date is the dateParam extra, passed through unchanged.
		assertEquals("2026-10-12", submit.param("date"));
		JSONArray marks = new JSONArray(submit.param("marks"));
		// Only the edited class 102 is in the marks. Class 101, disabled and already scored, is
		// not sent.
		assertEquals(1, marks.length());
		JSONObject mark = marks.getJSONObject(0);
		assertEquals(102, mark.getInt("groupId"));
		assertEquals(3, mark.getInt("itemId"));
		assertEquals("9", mark.getString("score"));
		assertEquals("窗台,干净", mark.getString("remark"));
		// After a successful submit the screen finishes itself and returns RESULT_OK.
		SchoolServer.idleUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
