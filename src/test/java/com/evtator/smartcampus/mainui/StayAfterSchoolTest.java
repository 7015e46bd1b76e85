/*
 * Tests StayAfterSchoolActivity, opened with one AfterSchoolClassBean whose group id is 102. The
 * screen fetches the class's students by groupId, then the students already kept, and shows each
 * kept student's remark. Selecting all and confirming the StayAfterSchoolDialog submits the class
 * id, the typed remark and only the students not yet kept. Two further tests check a student list
 * reply without students and a student whose name is empty.
 */
package com.evtator.smartcampus.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeping students after school: the class's students from the server, those already kept shown
 * with their remark, the others picked and sent with a remark.
 */
@RunWith(RobolectricTestRunner.class)
public class StayAfterSchoolTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Creates and binds a fresh view holder with view type 0 instead of reading a laid-out child.
     * This lets it read a row's remark whether or not the RecyclerView has been laid out yet.
     */
    private static String remark(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_remark)).getText().toString();
    }

    @Test
    public void pickedStudentsAreKeptWithTheRemarkAndThoseAlreadyKeptAreLeftOut() {
        server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":31,\"empName\":\"张三\"},{\"sid\":32,\"empName\":\"李四\"}]}");
        server.put("/class/stay/after/query.htm", "{\"code\":0,\"datas\":[{\"sid\":32,\"remark\":\"家长接送\",\"teacherName\":\"王老师\"}]}");
        // All three replies are registered before the activity starts, so every request the screen
        // makes finds its reply.
        server.put("/stay/after/submit.htm", "{\"code\":0}");
        // the course classes TeacherMainViewModel hands on
        ArrayList<AfterSchoolClassBean> classes = new ArrayList<>();
        // Only the second argument, the group id 102, is checked here. It is sent as groupId when
        // the students are fetched and as classId when the selection is submitted.
        classes.add(new AfterSchoolClassBean("一(1)班", "102", false, false, "100", 15));
        Intent intent = new Intent().putExtra("classBeans", (Serializable) classes);
        StayAfterSchoolActivity activity = Robolectric.buildActivity(StayAfterSchoolActivity.class, intent).setup().get();
        assertEquals("102", server.await("/class/student/list.htm").param("groupId"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // 李四 comes first by the letter of the name, shown as kept with the remark
        SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && remark(list, 0).contains("家长接送"));

        // Next is pressed with nobody checked, so the screen answers with a toast asking for a
        // student to be selected first.
        activity.findViewById(R.id.custom_title_next_btn).performClick();
        assertEquals("请先选中要留堂的学生", ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.all_check_box)).setChecked(true);
        // With the select-all box checked, next opens the remark dialog, which the test casts to
        // StayAfterSchoolDialog.
        activity.findViewById(R.id.custom_title_next_btn).performClick();
        StayAfterSchoolDialog dialog = (StayAfterSchoolDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("参加兴趣班");
        // The right button confirms the dialog with the remark typed above and sends the submit
        // request.
        dialog.findViewById(R.id.right_btn).performClick();
        SchoolServer.Request submit = server.await("/stay/after/submit.htm");
        assertEquals("102", submit.param("classId"));
        assertEquals("参加兴趣班", submit.param("remark"));
        // sid 32 was already kept, so even with select-all it is left out of the sids in the query
        // string, while sid 31 is sent.
        assertTrue(submit.query, submit.query.contains("sids=31") && !submit.query.contains("sids=32"));
    }

    @Test
    public void aClassWithoutStudentsDoesNotLeaveTheScreenLoading() {
        // A reply with code 0 and no students array. No stay query reply is put, because the test
        // only needs the loading state to end.
        server.put("/class/student/list.htm", "{\"code\":0}");
        ArrayList<AfterSchoolClassBean> classes = new ArrayList<>();
        classes.add(new AfterSchoolClassBean("一(1)班", "102", false, false, "100", 15));
        Intent intent = new Intent().putExtra("classBeans", (Serializable) classes);
        Robolectric.buildActivity(StayAfterSchoolActivity.class, intent).setup();
        server.await("/class/student/list.htm");
        // The latest dialog here is the one shown while the students load. The test idles until
        // that dialog is no longer showing.
        SchoolServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStudentWithoutANameIsListedToo() {
        // The second student has an empty empName. Two adapter items show that the student is
        // still listed.
        server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":31,\"empName\":\"张三\"},{\"sid\":33,\"empName\":\"\"}]}");
        server.put("/class/stay/after/query.htm", "{\"code\":0,\"datas\":[]}");
        ArrayList<AfterSchoolClassBean> classes = new ArrayList<>();
        classes.add(new AfterSchoolClassBean("一(1)班", "102", false, false, "100", 15));
        Intent intent = new Intent().putExtra("classBeans", (Serializable) classes);
        StayAfterSchoolActivity activity = Robolectric.buildActivity(StayAfterSchoolActivity.class, intent).setup().get();
        server.await("/class/student/list.htm");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
