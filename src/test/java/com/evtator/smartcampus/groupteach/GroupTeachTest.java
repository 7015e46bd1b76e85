/*
 * Robolectric tests for the group-teaching screens, each run against the SchoolServer rule: a test
 * registers a canned JSON reply for each path, starts a screen with the extras its caller would
 * put, then waits for the requests the screen makes and checks their parameters and the views they
 * fill. The @Before step signs in a teacher, and the requests and head-teacher checks depend on
 * that sign-in. The @After step empties the global class list, which one test fills. Rows are
 * checked by asking the adapters for views or holders directly, so no list has to be laid out.
 */
package com.evtator.smartcampus.groupteach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.ble.BleDevice;
import com.evtator.smartcampus.campusrelease.CampuserBundleKeyName;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group teaching: a class's groups (list, delete, clear points), a group's members and leader,
 * students added by their band nearby, the competition ranking and the society participation.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTeachTest {
    /**
     * Replies must be put before the screen is built, because the screens send their first
     * requests during setup().
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Sets the signed-in teacher that every test relies on: session cookie, school sid 3, user id
     * 9 and the head-teacher class "12".
     */
    @Before
    public void signedInTeacher() throws Exception {
        HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/eMedia");
        // The sid 3 comes back as the sid parameter of the temporary-class request. The class "12"
        // here makes that class's add item visible in the first test.
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"sid\":3,\"userId\":9,\"headTeacherClasses\":[\"12\"]}"));
        // User id 9 is also set here, and the new-group commit sends it back as teacherId.
        GlobalMessageData.instance().setUserId(9);
    }

    @After
    public void noClasses() {
        // GlobalData is a singleton that outlives each test, so the class list set by the settings
        // test is replaced with an empty one after every test.
        GlobalData.instance().setGroupInfos(new ArrayList<GroupInfo>());
    }

    /**
     * The JSON is built by plain concatenation, so a name or mac containing a quote would break
     * parsing. Each student gets exactly one mac.
     */
    private static StudentBean student(int sid, String name, String mac) throws Exception {
        return new StudentBean(new JSONObject("{\"sid\":" + sid + ",\"empName\":\"" + name + "\",\"macs\":[\"" + mac + "\"]}"));
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from the row or is not a TextView, so a wrong id fails the
        // test at once.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void headTeacherSeesTheClassGroupsNewestFirstAndDeletesThemAllOrClearsTheirPoints() {
        // Two students, both with an empty team list.
        server.put("/group/student/list.htm", "{\"code\":0,\"datas\":[{\"sid\":1,\"empName\":\"张三\",\"studentTeam\":[]},"
                + "{\"sid\":2,\"empName\":\"李四\",\"studentTeam\":[]}]}");
        // Group 5 has one member with role 1, and group 7 has one member with role 0. Group 7
        // therefore has no leader.
        server.put("/group/manage/info.htm", "{\"code\":0,\"datas\":[{\"id\":5,\"name\":\"一组\",\"member\":[{\"sid\":1,\"role\":1,\"studentName\":\"张三\"}]},"
                + "{\"id\":7,\"name\":\"二组\",\"member\":[{\"sid\":2,\"role\":0,\"studentName\":\"李四\"}]}]}");
        server.put("/group/delete.htm", "{\"code\":0}");
        server.put("/group/point/clear.htm", "{\"code\":0}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGroupManageActivity.class)
                .putExtra(MyBundleName.CLASS_IDS, new int[]{12}).putExtra(MyBundleName.CLASS_NAMES, new String[]{"一(1)班"});
        // setup() takes the activity through create, start and resume, and that sends the first
        // two requests.
        NewGroupManageActivity activity = Robolectric.buildActivity(NewGroupManageActivity.class, intent).setup().get();
        // The class id from CLASS_IDS goes out as the students' groupId.
        assertEquals("12", server.await("/group/student/list.htm").param("groupId"));
        SchoolServer.Request groups = server.await("/group/manage/info.htm");
        assertEquals("12", groups.param("myGroupId"));
        assertEquals("0", groups.param("groupType"));
        RecyclerView list = activity.findViewById(R.id.recycler_rv);
        // The replies arrive off the main thread, so this polls until both groups are in the
        // adapter.
        SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A single holder of view type 0 is bound to each position in turn, which avoids any
        // layout.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // The server sent group 5 before group 7, but group 7 is at position 0, so the groups are
        // shown in reverse order.
        assertEquals("二组", text(row.itemView, R.id.group_name));
        // Group 7's only member has role 0, so the leader cell shows the no-leader text.
        assertEquals("无", text(row.itemView, R.id.group_leader_name));
        list.getAdapter().bindViewHolder(row, 1);
        // Position 1 is group 5, whose role-1 member is shown as its leader.
        assertEquals("张三", text(row.itemView, R.id.group_leader_name));
        // The add item is visible because class 12 is among headTeacherClasses in the auth data.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_add_item).getVisibility());

        choose(activity, R.id.btn_team_manager_deleteall);
        // The ids of all shown groups are joined with commas in display order: 7 then 5.
        assertEquals("7,5", server.await("/group/delete.htm").param("deleteGroup"));
        // the groups are listed again before the next choice
        SchoolServer.idleUntil(() -> server.requests("/group/manage/info.htm").size() == 2 && list.getAdapter().getItemCount() == 2);

        choose(activity, R.id.btn_team_manager_clear);
        SchoolServer.Request clear = server.await("/group/point/clear.htm");
        // Clearing points sends the class as myGroupId with -1 as myClassId.
        assertEquals("12", clear.param("myGroupId"));
        assertEquals("-1", clear.param("myClassId"));
    }

    @Test
    public void withoutARegularClassTheFirstTemporaryClassShowsItsStudentsAndGroups() {
        // One temporary class, id 30 with groupid 40, and no society.
        server.put("/common/class/and/society/group/list.htm", "{\"code\":0,\"datas\":{\"commonclasslist\":["
                + "{\"id\":30,\"name\":\"临时一班\",\"groupid\":40}],\"societylist\":[]}}");
        // a student in no team yet
        server.put("/group/student/list.htm", "{\"code\":0,\"datas\":[{\"sid\":1,\"empName\":\"张三\"}]}");
        server.put("/group/manage/info.htm", "{\"code\":0,\"datas\":[]}");
        // No class extras are given, so the screen has to look up a temporary class itself.
        Robolectric.buildActivity(NewGroupManageActivity.class).setup();
        assertEquals("3", server.await("/common/class/and/society/group/list.htm").param("sid"));
        // The students are asked for with groupId -1, not with the temporary class's ids.
        assertEquals("-1", server.await("/group/student/list.htm").param("groupId"));
        SchoolServer.Request groups = server.await("/group/manage/info.htm");
        assertEquals("2", groups.param("groupType"));
        // The groups request carries groupType 2 and the class's own id 30, not its groupid 40.
        assertEquals("30", groups.param("myClassId"));
    }

    /** The menu item, then the right button of the question it asks. */
    private static void choose(Activity activity, int itemId) {
        // Opening the menu icon shows a PopupMenu. The shadow keeps the latest one so the test can
        // reach it.
        activity.findViewById(R.id.iv_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly, because the shadow menu has no clickable item
        // views.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        // the question, not a waiting dialog of a reload that may have come after it
        Dialog question = null;
        // The loop keeps the last shown dialog that has a right button. If none is found, question
        // stays null and the click below throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.right_btn) != null) {
                question = dialog;
            }
        }
        question.findViewById(R.id.right_btn).performClick();
    }

    @Test
    public void settingsOpenTheClassStudentsAndTheGroupsTabKnowsTheHeadTeacher() {
        GroupInfo myClass = new GroupInfo();
        myClass.setId(12);
        myClass.setName("一(1)班");
        // Only id and name are asserted on; the eduCatalog is part of the class record the screen
        // reads from GlobalData.
        myClass.setEduCatalog(13);
        ArrayList<GroupInfo> classes = new ArrayList<>();
        classes.add(myClass);
        GlobalData.instance().setGroupInfos(classes);
        server.put("/class/student/list.htm", "{\"code\":0,\"datas\":[]}");
        server.put("/group/student/list.htm", "{\"code\":0,\"datas\":[]}");
        // as the teacher's settings open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentAndGroupManageActivity.class)
                .putExtra(MyBundleName.CLASS_IDS, new int[]{12}).putExtra(MyBundleName.CLASS_NAMES, new String[]{"一(1)班"});
        StudentAndGroupManageActivity activity = Robolectric.buildActivity(StudentAndGroupManageActivity.class, intent).setup().get();
        assertEquals("12", server.await("/class/student/list.htm").param("groupId"));
        // The students fragment is registered under the tag "home" and is the one visible after
        // setup.
        Fragment students = activity.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(students.isVisible());

        activity.findViewById(R.id.bottom_ll_group).performClick();
        // The main looper is idled so that the fragment transaction started by the tab click is
        // committed before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment groups = activity.getSupportFragmentManager().findFragmentByTag("statistics");
        assertTrue(groups.isVisible());
        assertFalse(students.isVisible());
        // Inside this activity the groups fragment hides its own back button.
        assertEquals(View.GONE, groups.getView().findViewById(R.id.back_btn).getVisibility());
        // The groups fragment asks for the same class's students only once its tab is opened.
        assertEquals("12", server.await("/group/student/list.htm").param("groupId"));

        activity.findViewById(R.id.bottom_ll_exit).performClick();
        // The exit tab finishes the activity right away, with no request.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newGroupNeedsANameMembersAndALeaderAndIsSentWithItsMembersRoles() throws Exception {
        server.put("/commit/group/info.htm", "{\"code\":0}");
        ArrayList<StudentBean> students = new ArrayList<>();
        students.add(student(1, "张三", "aa:01"));
        students.add(student(2, "李四", "aa:02"));
        students.add(student(4, "王五", "aa:04"));
        // as the group screens open it to create a group of "my groups"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class);
        // Casting null picks one putExtra overload. A missing group means a new group is being
        // made, which is why gtid is sent empty below.
        intent.putExtra("studentbeanlist", students).putExtra("groupinfobean", (GroupManageInfoBean) null)
                .putExtra("groupid", 12).putExtra("classId", 0).putExtra("groupType", 1);
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        ListView candidates = activity.findViewById(R.id.addgroupmemberview);
        ListView members = activity.findViewById(R.id.groupmemberlistview);
        // candidates in the order of their surname's letter: Li, Wang, Zhang
        assertEquals("李四", ((GroupManageMemberBean) candidates.getAdapter().getItem(0)).studentName);
        // Index 2 is the last candidate in the sorted order.
        assertEquals("张三", ((GroupManageMemberBean) candidates.getAdapter().getItem(2)).studentName);

        View finish = activity.findViewById(R.id.group_info_finish);
        // Each missing part is checked in turn before any request: name first, then members, then
        // leader.
        finish.performClick();
        assertEquals("请添加组名", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.groupname)).setText("红队");
        finish.performClick();
        assertEquals("请添加成员", ShadowToast.getTextOfLatestToast());

        // Candidate 2 is added before candidate 0 so that the indexes stay valid. Adding index 0
        // first would leave only indexes 0 and 1, and index 2 would then be out of range.
        candidates.getAdapter().getView(2, null, candidates).findViewById(R.id.add).performClick();
        candidates.getAdapter().getView(0, null, candidates).findViewById(R.id.add).performClick();
        // Added students move from the candidate list to the member list.
        assertEquals(2, members.getAdapter().getCount());
        // With two candidates gone, the remaining student sid 4 moves up to index 0.
        assertEquals("王五", ((GroupManageMemberBean) candidates.getAdapter().getItem(0)).studentName);
        finish.performClick();
        assertEquals("请指定组长", ShadowToast.getTextOfLatestToast());

        // members come first as added last: 李四, 张三; 张三 leads
        members.getAdapter().getView(1, null, members).findViewById(R.id.setleader).performClick();
        finish.performClick();
        SchoolServer.Request commit = server.await("/commit/group/info.htm");
        // A new group has no id, so gtid goes out empty.
        assertEquals("", commit.param("gtid"));
        assertEquals("12", commit.param("groupid"));
        // sidarray lists the members in list order, and rolearray gives each one's role at the
        // same index. So "2,1" with "0,1" makes sid 1 the leader.
        assertEquals("2,1", commit.param("sidarray"));
        assertEquals("0,1", commit.param("rolearray"));
        assertEquals("9", commit.param("teacherId"));
        assertEquals("1", commit.param("groupType"));
        // The raw query is checked rather than a decoded param, and it is passed as the failure
        // message so a mismatch shows the whole query.
        assertTrue(commit.query, commit.query.contains("groupname=%25E7%25BA%25A2%25E9%2598%259F"));
        // The activity finishes only once the commit reply has been handled.
        SchoolServer.idleUntil(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The caller gets RESULT_OK with refresh=true, which tells it to reload its groups.
        assertTrue(shadow.getResultIntent().getBooleanExtra("refresh", false));
    }

    @Test
    public void aRowOfTwoMembersIsMadeWhenNoneIsRecycled() {
        // One map holds a whole row of two members, keyed by name and role with two-digit position
        // suffixes.
        Map<String, Object> pair = new HashMap<>();
        pair.put("name00", "张三");
        pair.put("name01", "李四");
        pair.put("role00", "1");
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(pair);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // A null convertView makes the adapter inflate a new row.
        View row = new GroupManageListViewAdapter(RuntimeEnvironment.getApplication(), rows).getView(0, null, list);
        assertEquals("张三", text(row, android.R.id.text1));
        assertEquals("李四", text(row, android.R.id.text2));
    }

    @Test
    public void onlyANearBandWithTheClassBeaconAddsItsStudent() throws Exception {
        ArrayList<StudentBean> students = new ArrayList<>();
        students.add(student(1, "张三", "aa:bb:cc:00:00:01"));
        students.add(student(2, "李四", "aa:bb:cc:00:00:02"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra("studentbeanlist", students).putExtra("groupid", 12).putExtra("groupType", 0);
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        ListView members = activity.findViewById(R.id.groupmemberlistview);
        byte[] beacon = {0x02, 0x40, 0x01};
        // The device addresses are upper case while the students' macs are lower case, yet the
        // near device still finds its student.
        android.bluetooth.BluetoothDevice far = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:01");
        android.bluetooth.BluetoothDevice near = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:02");

        // This device has the matching payload but a signal of -70, and it adds no one.
        activity.onLeScan(new BleDevice(far, -70, beacon));
        // This device has a strong signal but a different second byte in its payload, and it adds
        // no one either.
        activity.onLeScan(new BleDevice(near, -40, new byte[]{0x02, 0x30, 0x01}));
        assertEquals(0, members.getAdapter().getCount());
        // Only the strong signal with the matching payload adds the student whose mac it is, sid
        // 2.
        activity.onLeScan(new BleDevice(near, -40, beacon));
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("李四", ((GroupManageMemberBean) members.getAdapter().getItem(0)).studentName);
    }

    @Test
    public void competitionRanksTeamsByScoreWithoutSharingARank() {
        ArrayList<TeamBean> teams = new ArrayList<>();
        String[] names = {"一组", "二组", "三组"};
        // Teams 0 and 2 tie at 80.
        int[] scores = {80, 90, 80};
        for (int i = 0; i < 3; i++) {
            TeamBean team = new TeamBean();
            team.teamName = names[i];
            team.teamScore = scores[i];
            teams.add(team);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionStatisticsActivity.class).putExtra("team_data_list", teams);
        Robolectric.buildActivity(CompetitionStatisticsActivity.class, intent).setup();
        // The ranks are 90 → 1, then the two 80s → 2 and 3 in list order. A tie never shares a
        // rank.
        assertEquals(2, teams.get(0).rank);
        assertEquals(1, teams.get(1).rank);
        assertEquals(3, teams.get(2).rank);

        // a chart drawn before it has teams, and a competition without teams
        Activity none = Robolectric.buildActivity(CompetitionStatisticsActivity.class).setup().get();
        assertEquals("竞赛统计数据为空", ShadowToast.getTextOfLatestToast());
        // The histogram is drawn by hand into a 1080×900 bitmap without any data. The test passes
        // as long as this does not throw.
        none.findViewById(R.id.contest_score_histogram_view).draw(new Canvas(Bitmap.createBitmap(1080, 900, Bitmap.Config.ARGB_8888)));
        // An empty team list must also start without an exception.
        Robolectric.buildActivity(CompetitionStatisticsActivity.class, intent.putExtra("team_data_list", new ArrayList<TeamBean>())).setup();
    }

    @Test
    public void participationListsTheClassBySurnameWithALetterOverEachSection() {
        // Three students: one with two societies, one with an empty list and one with no
        // societylist key at all.
        server.put("/attend/info.htm", "{\"code\":0,\"datas\":[{\"sid\":1,\"name\":\"赵六\",\"societylist\":[{\"name\":\"合唱团\"},{\"name\":\"围棋社\"}]},"
                + "{\"sid\":2,\"name\":\"曾七\",\"societylist\":[]},{\"sid\":3,\"name\":\"安八\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentParticipationConditionActivity.class)
                .putExtra(CampuserBundleKeyName.ACTION_CLASS_ID, "12");
        Activity activity = Robolectric.buildActivity(StudentParticipationConditionActivity.class, intent).setup().get();
        assertEquals("12", server.await("/attend/info.htm").param("classId"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // All three rows appear, including the two with no societies.
        SchoolServer.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        StudentConditionAdapter adapter = (StudentConditionAdapter) list.getAdapter();
        StudentConditionAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        // 曾 reads "zeng" as a surname: A (安), Z (赵, 曾)
        adapter.bindViewHolder(row, 0);
        assertEquals("A", row.letterView.getText().toString());
        adapter.bindViewHolder(row, 1);
        assertEquals("Z", row.letterView.getText().toString());
        // The society names are joined with "、" in the order received.
        assertEquals("合唱团、围棋社", row.condition.getText().toString());
        adapter.bindViewHolder(row, 2);
        // Position 2 has the same letter as position 1, so its letter header is hidden.
        assertEquals(View.GONE, row.letterView.getVisibility());
        // Section 'Z' starts at position 1, the first row after the single 'A' row.
        assertEquals(1, adapter.getPositionForSection('Z'));
        // A letter with no students gives a negative position.
        assertFalse(adapter.getPositionForSection('B') >= 0);
    }
}
