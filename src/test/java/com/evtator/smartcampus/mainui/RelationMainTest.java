/*
 * Opens RelationMainActivity for student 31, signed in as user 21, with a list reply of two
 * guardians. The first guardian has the same userId and phone as the signed-in account. Deleting
 * goes through the row's swipe menu: the parent's own row is refused with a toast, while another
 * row asks for confirmation and disappears after the delete reply. The static sign-in data is
 * reset after each test.
 */
package com.evtator.smartcampus.mainui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.widget.swipemenulistview.SwipeMenuPullToRefreshListView;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The guardians of a child (监护人关系), as the parent's settings open it: listed from the server, another guardian deleted, the parent's own row kept. */
@RunWith(RobolectricTestRunner.class)
public class RelationMainTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @After
    public void signOut() {
        SmartCampusApplication.resetStaticDatas();
    }

    /** The "删除" of a row's swipe menu. */
    private static void delete(ListView list, int row) {
        // Adapter positions include the pull-to-refresh list's header views, so the data row index
        // is shifted by the header count. Child 1 of the row view holds the swipe menu, and its
        // first child is the delete action.
        ViewGroup menuRow = (ViewGroup) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        ((ViewGroup) menuRow.getChildAt(1)).getChildAt(0).performClick();
    }

    @Test
    public void anotherGuardianIsDeletedButNotTheParentItself() throws Exception {
        // The signed-in userId and phone equal those of the first guardian in the reply, which is
        // the row the test expects to be refused.
        SmartCampusApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":21,\"userName\":\"13800000000\",\"phoneNum\":\"13800000000\"}"));
        server.put("/parent/relation/list.htm", "{\"code\":0,\"datas\":["
                + "{\"sid\":31,\"userId\":21,\"relation\":\"爸爸\",\"phone\":\"13800000000\"},"
                + "{\"sid\":31,\"userId\":22,\"relation\":\"妈妈\",\"phone\":\"13900000000\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationMainActivity.class)
                .putExtra("student_id", 31).putExtra(RelationshipActivity.SEL_INDEX_EXTRA, 0);
        RelationMainActivity screen = Robolectric.buildActivity(RelationMainActivity.class, intent).setup().get();
        assertEquals("31", server.await("/parent/relation/list.htm").param("sid"));
        ListView list = ((SwipeMenuPullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // Rows are counted without header and footer views. A count of 2 means both guardians from
        // the reply are shown.
        SchoolServer.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        delete(list, 0);
        assertEquals("当前账号监护人关系不可删除", ShadowToast.getTextOfLatestToast());

        // The delete reply is put before the second delete, so the confirmed request gets a
        // success reply.
        server.put("/parent/relation/del.htm", "{\"code\":0}");
        delete(list, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_btn).performClick();
        SchoolServer.Request sent = server.await("/parent/relation/del.htm");
        // The delete request names the guardian by phone and the child by sid; the guardian's
        // userId is not checked.
        assertEquals("13900000000", sent.param("phone"));
        assertEquals("31", sent.param("sid"));
        // A count of one data row means the list dropped the deleted guardian once the reply was
        // handled.
        SchoolServer.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }
}
