/*
 * Tests the roll-call popup on its own, hosted by a plain Robolectric activity, against the
 * stubbed school server. Each popup gets a list of absent students and class id 4. absent gives
 * the students sids from 30 upward in name order, so three names get 30, 31 and 32. Deleting a
 * student moves it from the grid into deleteList and lowers the shown count. Uploading sends only
 * the sids still in the grid, and an empty list sends nothing.
 */
package com.evtator.smartcampus.rollcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.attendance.AttendanceBean;
import com.evtator.smartcampus.view.RollcallPopWin;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RollcallTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * The activity only hosts the popup. A fresh one is built for each test instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static ArrayList<AttendanceBean> absent(String... names) throws Exception {
        ArrayList<AttendanceBean> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // The sid is 30 plus the position and sex alternates 0 and 1, so a student's sid gives
            // away its place in the list.
            list.add(new AttendanceBean(new JSONObject().put("sid", 30 + i).put("empName", names[i]).put("sex", i % 2)));
        }
        return list;
    }

    @Test
    public void aStudentTakenOffTheRollIsLeftOutOfTheAbsencesSent() throws Exception {
        // The upload reads userId 9 from the signed-in user.
        InfoReleaseApplication.authenobjData = new AuthenobjBean();
        InfoReleaseApplication.authenobjData.userId = 9;
        server.put("/rollcall/upload.htm", "{\"code\":0}");
        ArrayList<AttendanceBean> students = absent("小红", "小刚", "小丽");
        RollcallPopWin popWin = new RollcallPopWin(activity, students, 4);
        GridView grid = popWin.getContentView().findViewById(R.id.student_shake_gv);
        // getView(1, null, grid) builds the second row straight from the adapter, without any
        // layout pass.
        assertEquals("小刚", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.shake_item_name)).getText().toString());

        // Even on a freshly built view, the delete button of position 1 removes that student from
        // the adapter.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_img2).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("小刚", popWin.deleteList.get(0).empName);
        // The count text follows the remaining size, three students minus one.
        assertEquals("缺勤学生：2人", ((TextView) popWin.getContentView().findViewById(R.id.student_count)).getText().toString());

        popWin.getContentView().findViewById(R.id.upload_btn).performClick();
        SchoolServer.Request sent = server.await("/rollcall/upload.htm");
        assertEquals("4", sent.param("classId"));
        assertEquals("9", sent.param("userId"));
        // The remaining sids come last as repeated sid parameters: removing 31 leaves 30 and 32,
        // in list order.
        assertTrue(sent.query, sent.query.endsWith("&sid=30&sid=32"));
        // isUpload turns true only once the reply is handled, and the success toast is checked
        // after that.
        SchoolServer.idleUntil(() -> popWin.isUpload);
        assertEquals("缺勤数据上报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyRollSendsNothing() throws Exception {
        // With an empty list, upload only shows a toast. requests() with no path shows that no
        // request of any kind was made.
        RollcallPopWin popWin = new RollcallPopWin(activity, absent(), 4);
        popWin.getContentView().findViewById(R.id.upload_btn).performClick();
        assertEquals("无缺勤学生数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests().size());
    }
}
