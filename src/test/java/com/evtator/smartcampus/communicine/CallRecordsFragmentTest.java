/*
 * Drives CallRecordsFragment against canned server replies. The fragment reports the records as
 * read, loads page 1 with a page size of 20, and shows each record as a row with either a talk
 * time or a refusal outcome. The second test scrolls the list so the fragment asks for page 2. It
 * then checks that a failed page leaves the rows already shown in place.
 */
package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordsFragmentTest {
	@Rule
	public SchoolServer server = new SchoolServer();

	@Test
	public void callsAreMarkedReadAndListedWithTheirOutcome() {
		server.put("/call/record/read.htm", "{\"code\":0}");
		server.put("/call/record.htm", "{\"code\":0,\"datas\":[{\"empname\":\"小明\",\"startTime\":\"03-09 14:00\",\"connected\":1,\"time\":150},"
				+ "{\"empname\":\"小明\",\"startTime\":\"03-09 15:00\",\"connected\":0,\"appconnected\":1}]}");
		// the call tab of CommunicineActivity
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallRecordsFragment()).commitNow();

		// Both requests must arrive before the list is checked; the read report and the page load
		// are separate paths on the server stub.
		server.await("/call/record/read.htm");
		SchoolServer.Request page = server.await("/call/record.htm");
		assertEquals("1", page.param("pageNo"));
		assertEquals("20", page.param("pageSize"));
		RecyclerView list = activity.findViewById(R.id.common_recycler_view);
		// The reply is handled asynchronously, so the test keeps idling until the adapter holds
		// both records from the datas array.
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		// RecyclerView creates no child views until it is measured and laid out, so getChildAt
		// would return null without this fixed 480x800 pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// time is in seconds: 150 / 60 gives 2 minutes with 30 left over, which becomes 2分30秒.
		assertEquals("通话时长: 2分30秒", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());
		// The second record has connected 0 and appconnected 1, and its row shows the refusal text
		// in place of a duration.
		assertEquals("用户拒接", ((TextView) list.getChildAt(1).findViewById(R.id.duration)).getText().toString());
		assertEquals("03-09 15:00", ((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void aNextPageThatFailsKeepsTheCallsShown() {
		server.put("/call/record/read.htm", "{\"code\":0}");
		server.put("/call/record.htm", "{\"code\":0,\"datas\":[{\"empname\":\"小明\",\"startTime\":\"03-09 14:00\",\"connected\":1,\"time\":150}]}");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallRecordsFragment()).commitNow();
		RecyclerView list = activity.findViewById(R.id.common_recycler_view);
		SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The reply is swapped only after the first page is shown, so only the next page fails;
		// code 1 with a msg is the error form.
		server.put("/call/record.htm", "{\"code\":1,\"msg\":\"网络繁忙\"}");
		// scrolled up to the last row: the next page is asked for
		List<RecyclerView.OnScrollListener> scrolls = ReflectionHelpers.getField(list, "mScrollListeners");
		// The fragment's own listener is taken from RecyclerView's private listener list, assumed
		// to be the first one registered. A scroll of 160 followed by the idle state is what
		// triggers the next-page load.
		scrolls.get(0).onScrolled(list, 0, 160);
		scrolls.get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
		SchoolServer.idleUntil(() -> server.requests("/call/record.htm").size() == 2);
		assertEquals("2", server.await("/call/record.htm").param("pageNo"));
		// The failed page must neither clear the list nor add rows to it.
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
