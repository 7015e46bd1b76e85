/*
 * Drives AccountDetailActivity's bill list for student 42 against canned /smartphone/record.htm
 * answers. Each request asks for three months; the activity keeps asking for older months until a
 * year is loaded, then shows a one-year tip toast, which the tests wait for so that no request is
 * still pending when a test ends. The tests check the months requested, the rows built and when
 * the empty tip shows.
 */
package com.evtator.smartcampus.communicine.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	/**
	 * Builds one month of the answer with fixed time and totals; an empty string gives a month
	 * with no cost items.
	 */
	private static String month(String costdatas) {
		return "{\"time\":\"2024-03\",\"totalcost\":\"3.00\",\"totalinvest\":\"20.00\",\"costdatas\":[" + costdatas + "]}";
	}

	private AccountDetailActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class);
		// The student id passed here is sent as the "sid" parameter.
		intent.putExtra("student_id", 42);
		return Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();
	}

	@Test
	public void billListsTheLastMonthsAndPagesBackToOneYear() {
		String items = "{\"name\":\"视频电话-爸爸\",\"createTime\":\"2024-03-09 14:00:00\",\"seconds\":\"150\",\"cost\":\"3.00\"},"
				+ "{\"name\":\"账户充值\",\"createTime\":\"2024-03-07 11:00:00\",\"seconds\":\"\",\"cost\":\"20.00\"}";
		// Every request gets the same answer: three months, only the first of which has items (a
		// call and a top-up).
		server.put("/smartphone/record.htm", "{\"code\":0,\"datas\":[" + month(items) + "," + month("") + "," + month("") + "]}");
		AccountDetailActivity activity = open();

		// three months an answer: pages back until twelve months are loaded
		SchoolServer.idleUntil(() -> "仅展示最近一年的记录，更多记录可通过选择时间查找".equals(ShadowToast.getTextOfLatestToast()));
		List<SchoolServer.Request> requests = server.requests("/smartphone/record.htm");
		// Four pages of three months each make the twelve months of a year.
		assertEquals(4, requests.size());
		assertEquals("42", requests.get(0).param("sid"));
		YearMonth now = YearMonth.now();
		// The first request names the current month and the two before it, newest first, joined by
		// commas.
		assertEquals(now + "," + now.minusMonths(1) + "," + now.minusMonths(2), requests.get(0).param("months"));
		// Later pages go on from the month before the answer's time field, not from the current
		// month, so the second request follows on from the months that came back.
		assertEquals("2024-02,2024-01,2023-12", requests.get(1).param("months"));

		StickyListHeadersListView list = activity.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		// Four answers times the two items of their first month give 8 rows; empty months add no
		// rows.
		assertEquals(8, adapter.getCount());
		View call = adapter.getView(0, null, list.getWrappedList());
		assertEquals("视频电话-爸爸", ((TextView) call.findViewById(R.id.content_tv)).getText().toString());
		assertEquals("-3.00", ((TextView) call.findViewById(R.id.money_tv)).getText().toString());
		// The call's "150" seconds are shown as 2 minutes 30 seconds.
		assertEquals("2分30秒", ((TextView) call.findViewById(R.id.timelength_tv)).getText().toString());
		assertEquals("+20.00", ((TextView) adapter.getView(1, null, list.getWrappedList()).findViewById(R.id.money_tv)).getText().toString());
		// With rows present the empty layout is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void monthsWithoutRecordsShowTheEmptyTip() {
		server.put("/smartphone/record.htm", "{\"code\":0,\"datas\":[" + month("") + "]}");
		AccountDetailActivity activity = open();
		// it pages back to a year even so; waited for, so that no page answers into the next test
		SchoolServer.idleUntil(() -> "仅展示最近一年的记录，更多记录可通过选择时间查找".equals(ShadowToast.getTextOfLatestToast()));
		// Every month in every answer was empty, so the empty tip is shown after the paging ends.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
		assertEquals("没有找到相关记录", ((TextView) activity.findViewById(R.id.emptyTip)).getText().toString());
	}

	@Test
	public void anAnswerWithoutMonthsShowsTheEmptyTip() {
		server.put("/smartphone/record.htm", "{\"code\":0,\"datas\":[]}");
		AccountDetailActivity activity = open();
		// An answer with no months at all stops the paging: only one request is made and the tip
		// shows at once.
		server.await("/smartphone/record.htm");
		assertEquals(1, server.requests("/smartphone/record.htm").size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
	}
}
