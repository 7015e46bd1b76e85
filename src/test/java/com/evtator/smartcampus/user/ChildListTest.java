/*
 * Checks that the parent's child list is built from the static
 * SmartCampusApplication.mStudentDatas, that tapping a child opens StudentEditActivity with that
 * child, and that saving posts the edit to the SchoolServer rule. The finished edit screen's
 * result intent is then handed back to the list by hand, and the row shows the new name. All the
 * state these screens read is static, so signOut clears it after each test.
 */
package com.evtator.smartcampus.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The parent's children (宝娃信息, opened from the parent's settings): a child's edit goes to the server and back to the list. */
@RunWith(RobolectricTestRunner.class)
public class ChildListTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @After
    public void signOut() {
        // The student list and the signed-in user are static fields; without this reset the next
        // test would start with this child and user already present.
        SmartCampusApplication.resetStaticDatas();
        InfoReleaseApplication.authenobjData = null;
    }

    @Test
    public void editingAChildSendsItAndTheListShowsIt() throws Exception {
        // signed in, so the child's photo is looked for; the child has none
        InfoReleaseApplication.authenobjData = new AuthenobjBean();
        // A non-null authenobjData with a user name counts as signed in for the list screen.
        InfoReleaseApplication.authenobjData.userName = "p1";
        SmartCampusApplication.mStudentDatas = new ArrayList<>();
        // One child with sid 31 and sex 1; the edit request is expected to carry both values
        // unchanged.
        SmartCampusApplication.mStudentDatas.add(new StudentBean(new JSONObject("{\"sid\":31,\"empName\":\"小明\",\"school\":\"实验小学\","
                + "\"schoolId\":100,\"groupId\":102,\"className\":\"一(1)班\",\"sex\":1,\"birthday\":\"2015-03-01 00:00:00\"}")));
        ChildListActivity list = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        // Robolectric does not lay out the list by itself, so the rows are created here before
        // getChildAt(0) can return a row.
        shadowOf(listView).populateItems();
        assertEquals("小明", ((TextView) listView.getChildAt(0).findViewById(R.id.tv2)).getText().toString());
        shadowOf(listView).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(StudentEditActivity.class.getName(), edit.getComponent().getClassName());

        StudentEditActivity screen = Robolectric.buildActivity(StudentEditActivity.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.et_student_name);
        // The stored birthday is a date with a time part, and the edit field shows only the date
        // part.
        assertEquals("2015-03-01", screen.<EditText>findViewById(R.id.et_student_birthday).getText().toString());
        // An empty name is refused with a toast before any request, so no server reply is needed
        // yet.
        name.setText("");
        screen.findViewById(R.id.btn_student_save).performClick();
        assertEquals(screen.getString(R.string.student_name_empty), ShadowToast.getTextOfLatestToast());

        // The reply is registered before the click, so the request the save sends finds it.
        server.put("/edit/student/info.htm", "{\"code\":0}");
        name.setText("小明明");
        screen.findViewById(R.id.btn_student_save).performClick();
        SchoolServer.Request sent = server.await("/edit/student/info.htm");
        assertEquals("31", sent.param("sid"));
        assertEquals("小明明", sent.param("empName"));
        assertEquals("1", sent.param("sex"));
        // The edit screen finishes only after the server's code 0 reply comes back, so the test
        // polls instead of checking at once.
        SchoolServer.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Robolectric does not deliver results between activities on its own; passing the edit
        // intent and the result intent on lets the list update its row.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(listView).populateItems();
        assertEquals("小明明", ((TextView) listView.getChildAt(0).findViewById(R.id.tv2)).getText().toString());
    }
}
