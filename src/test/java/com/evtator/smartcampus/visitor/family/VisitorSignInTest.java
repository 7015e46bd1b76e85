/*
 * Tests VisitorSignInListActivity for a parent whose child, sid 501, is set in GlobalMessageData
 * before each test, unless a STUDENT_BEAN extra names another child. visit builds one invitation's
 * JSON, SchoolServer supplies the query replies, and idleFor moves the main looper's clock to run
 * delayed work. The first test checks the query window, the row order, the status icons and the
 * phone check. It then checks the sign-in popup, which polls the query until the visit is signed
 * in and then stops. The second test checks that polling uses the passed-in child's sid, and the
 * third opens CodeMagnifyDialog with no invitation.
 */
package com.evtator.smartcampus.visitor.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.stub.SchoolServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Visitors, the parent's side: the child's invitations of the last 30 days, the ones to show at the
 * door first.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorSignInTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Before
    public void signedInParent() {
        StudentBean child = new StudentBean();
        child.sid = 501;
        GlobalMessageData.instance().setStudentBean(child);
    }

    /**
     * status is quoted as a string while id and type are numbers; the other fields are fixed, so
     * rows are told apart by inviteInfo, which ends in the id.
     */
    private static String visit(int id, int type, String status, String contact) {
        return "{\"id\":" + id + ",\"type\":" + type + ",\"status\":\"" + status + "\",\"contact\":\"" + contact
                + "\",\"inviteTime\":\"2026-05-01 08:30:00\",\"inviteInfo\":\"参观" + id + "\",\"inviteName\":\"赵六\""
                + "}";
    }

    /**
     * Moves the main looper's clock forward by millis, running every task that falls due in that
     * time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theChildsInvitationsOfTheLast30DaysShowTheCodesFirst() {
        // Visit 1 is type 1 and signed in; visits 2 and 3 are type 0 with different contacts;
        // visit 4 is type 2. Three rows are expected, ordered 2, 3, 1.
        server.put("/parent/visitor/query.htm", "{\"code\":0,\"datas\":[" + visit(1, 1, "1", "") + ","
                + visit(2, 0, "0", "138 1234 5678 x") + "," + visit(3, 0, "0", "1234") + ","
                + visit(4, 2, "0", "") + "]}");
        VisitorSignInListActivity screen = Robolectric.buildActivity(VisitorSignInListActivity.class).setup().get();
        SchoolServer.Request request = server.await("/parent/visitor/query.htm");
        assertEquals("501", request.param("sid"));
        // The window runs from 00:00:00 thirty days back to 23:59:59 today, worked out with
        // TimeUtils so the check holds on any day.
        assertEquals(TimeUtils.getDayAfterDate(TimeUtils.getCurrentDate(), -30, "yyyy-MM-dd") + " 00:00:00",
                request.param("startTime"));
        assertEquals(TimeUtils.getCurrentDate() + " 23:59:59", request.param("endTime"));

        // the codes to show (type 0) first, then the others; an unknown type is left out
        RecyclerView list = screen.findViewById(R.id.signin_data_rv);
        SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A short idle lets the RecyclerView lay out, so getChildAt returns rows.
        idleFor(100);
        assertEquals("参观2", ((TextView) list.getChildAt(0).findViewById(R.id.invite_title)).getText().toString());
        assertEquals("参观1", ((TextView) list.getChildAt(2).findViewById(R.id.invite_title)).getText().toString());
        // Row 0 is visit 2, status "0", whose status view is hidden; row 2 is visit 1, status "1",
        // which shows the green drawable.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.visitor_status).getVisibility());
        ImageView signedIn = list.getChildAt(2).findViewById(R.id.visitor_status);
        assertEquals(R.drawable.visitor_status_green, shadowOf(signedIn.getDrawable()).getCreatedFromResId());

        // a visitor without a whole phone number cannot sign in
        list.getChildAt(1).findViewById(R.id.visitor_btn).performClick();
        assertEquals("访客邀请信息中缺失手机号数据", ShadowToast.getTextOfLatestToast());

        // Row 0 is visit 2, whose contact holds a full number among spaces and a trailing x; its
        // button opens the popup and starts polling, seen as a second query.
        list.getChildAt(0).findViewById(R.id.visitor_btn).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View result = window.getContentView().findViewById(R.id.status_pic);
        SchoolServer.idleUntil(() -> server.requests("/parent/visitor/query.htm").size() == 2);
        // The following polls answer visit 2 with status 1 and a checkTime of now, which the popup
        // is expected to show as a result.
        server.put("/parent/visitor/query.htm", "{\"code\":0,\"datas\":[{\"id\":2,\"type\":0,\"status\":\"1\",\"checkTime\":\""
                + TimeUtils.getCurrentCustom("yyyy-MM-dd HH:mm:ss") + "\"}]}");
        // Each check moves the clock 500 ms, so further polls can run between checks.
        SchoolServer.idleUntil(() -> {
            idleFor(500);
            return result.getVisibility() == View.VISIBLE;
        });
        // Two seconds after the result shows, the popup must be closed; the list is then rebuilt
        // from the latest reply, which holds one visit.
        idleFor(2000);
        assertFalse(window.isShowing());
        SchoolServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Counting requests before and after 3 s of idle time proves the polling stopped once the
        // sign-in was seen.
        int asked = server.requests("/parent/visitor/query.htm").size();
        idleFor(3000);
        assertEquals(asked, server.requests("/parent/visitor/query.htm").size());
    }

    @Test
    public void theSignInOfAChildPassedInIsAwaitedForThatChild() {
        // The STUDENT_BEAN extra with sid 502 should take the place of the child 501 set before
        // the test.
        server.put("/parent/visitor/query.htm", "{\"code\":0,\"datas\":[" + visit(2, 0, "0", "138 1234 5678 x") + "]}");
        StudentBean other = new StudentBean();
        other.sid = 502;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorSignInListActivity.class).putExtra("STUDENT_BEAN", other);
        VisitorSignInListActivity screen = Robolectric.buildActivity(VisitorSignInListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.signin_data_rv);
        SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        idleFor(100);
        list.getChildAt(0).findViewById(R.id.visitor_btn).performClick();
        SchoolServer.idleUntil(() -> server.requests("/parent/visitor/query.htm").size() == 2);
        // Request 1 is the first poll after the click, and it must carry 502.
        assertEquals("502", server.requests("/parent/visitor/query.htm").get(1).param("sid"));
        // Dismisses the popup so it is not left showing after the test.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
    }

    @Test
    public void theCodeViewOpensWithoutAnInvitation() {
        // With no invitation and size 300, the code image stays empty, and a click on it closes
        // the dialog.
        CodeMagnifyDialog dialog = new CodeMagnifyDialog(Robolectric.setupActivity(Activity.class), null, 300);
        dialog.show();
        assertEquals(null, ((ImageView) dialog.findViewById(R.id.code_iv)).getDrawable());
        dialog.findViewById(R.id.code_iv).performClick();
        assertFalse(dialog.isShowing());
    }
}
