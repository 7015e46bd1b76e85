/*
 * Drives sign-in and the teacher and parent main screens against the SchoolServer rule, which
 * gives fixed JSON replies per path (put) and records the requests made (await, requests). Tests
 * either sign in through signIn, which builds LoginActivity from the launcher intent and clicks
 * the button, or set InfoReleaseApplication.authenobjData from TEACHER and open a main screen
 * directly. Network replies arrive asynchronously, so each check first waits with
 * SchoolServer.idleUntil until the screen reaches the expected state. Role, user, student list and
 * GlobalData are static, and signOut resets them together with any FamilyMainActivity held in
 * family, so the order of the tests does not matter.
 */
package com.evtator.smartcampus.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.plan.create.ClassPreviewActivity;
import com.evtator.scanner.CaptureResultListener;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.campusrelease.CampusReleaseActivity;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.mainui.CategoryBean;
import com.evtator.smartcampus.mainui.FamilyMainActivity;
import com.evtator.smartcampus.mainui.ScanCodeActivity;
import com.evtator.smartcampus.mainui.TeacherMainActivity;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.message.MobPushDataBean;
import com.evtator.smartcampus.newAttendance.TeacherAttendanceActivity;
import com.evtator.smartcampus.student.CustomFlowerDialog;
import com.evtator.smartcampus.student.PullToRefreshInitialIndexGridView;
import com.evtator.smartcampus.student.StudentListActivity;
import com.evtator.smartcampus.studentcard.CardManageActivity;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: sign-in through the stand-in school server as a teacher, landing on the teacher's main
 * screen with the schools, classes and menus the server gave, and as a parent; the checks of the
 * sign-in screen, and the change of role that signs out. Run alone it prints who signed in and what
 * the main screen shows (mvn -B test -Dtest=StartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * One school with id 100 and one head-teacher class with id 102; these ids come back later as
     * the school_id extra and as the classId of the after-school request.
     */
    static final String TEACHER = "{\"code\":0,\"obj\":{\"userId\":11,\"userName\":\"t1\",\"realName\":\"王老师\","
            + "\"schoolIds\":[\"100\"],\"schools\":[\"实验小学\"],\"headTeacherClasses\":[\"102\"]}}";
    /**
     * One child with sid 31 in class 102; the card screen gets sid 31 and the class dynamics are
     * requested for groupId 102.
     */
    static final String PARENT = "{\"code\":0,\"obj\":{\"userId\":21,\"userName\":\"13800000000\",\"phoneNum\":\"13800000000\","
            + "\"students\":[{\"sid\":31,\"empName\":\"小明\",\"school\":\"实验小学\",\"schoolId\":100,\"groupId\":102,"
            + "\"groupIds\":\"102\",\"className\":\"一(1)班\",\"relation\":\"爸爸\"}]}}";
    /**
     * A grade node 101 whose only child is class 102 (pid 101); that class becomes the first entry
     * in GlobalData's group infos.
     */
    static final String TREE = "{\"code\":0,\"msg\":\"\",\"data\":[" + node(101, 0, "一年级", 14, node(102, 101, "一(1)班", 13, "")) + "]}";
    /**
     * One category with two menus: position 0 opens the campus release screen and position 1 (code
     * 43) opens the after-school popup.
     */
    static final String MENUS = "{\"code\":0,\"datas\":[{\"id\":1,\"sort\":1,\"name\":\"互动课堂\",\"marginColor\":\"53a8fa\",\"tag\":1,"
            + "\"menus\":[{\"id\":6,\"code\":27,\"name\":\"校友邦\",\"enable\":1},{\"id\":5,\"code\":43,\"name\":\"校内托管\",\"enable\":1}]}]}";

    /**
     * Two parent menus; position 1 is the card management menu that the parent test opens.
     */
    static final String PARENT_MENUS = "{\"code\":0,\"datas\":[{\"menus\":[{\"id\":1,\"code\":101,\"name\":\"班级动态\",\"enable\":1},"
            + "{\"id\":2,\"code\":111,\"name\":\"校园卡管理\",\"enable\":1}]}]}";
    /**
     * One dynamic with two files: a photo liked once, by user 21 who is the parent in PARENT, and
     * a text file whose content the preview shows; the like count of 1 becomes the preview's like
     * label.
     */
    static final String DYNAMICS = "{\"code\":0,\"datas\":[{\"id\":7,\"createtime\":\"2024-05-01\",\"files\":["
            + "{\"filetypeid\":1,\"content\":\"https://localhost/p1.jpg\",\"likeCount\":1,\"schoolTeacherResLikes\":[{\"userId\":21}]},"
            + "{\"filetypeid\":315,\"content\":\"运动会\"}]}]}";
    /**
     * Set only by tests that open the parent main screen, so signOut can take that activity
     * through pause, stop and destroy.
     */
    private ActivityController<FamilyMainActivity> family;

    /**
     * Builds one tree node as JSON, with children inserted as raw JSON inside the array; for
     * example node(102, 101, "一(1)班", 13, "") gives a leaf with an empty children array.
     */
    static String node(int id, int pid, String name, int catalog, String children) {
        return "{\"id\":" + id + ",\"pid\":" + pid + ",\"name\":\"" + name + "\",\"showName\":\"" + name + "\",\"pName\":\"\","
                + "\"text\":\"\",\"link\":\"\",\"eduCatalog\":" + catalog + ",\"children\":[" + children + "]}";
    }

    /** The role, the user and the school's config are static: the next tests start signed out, as a teacher. */
    @After
    public void signOut() {
        if (family != null) {
            // Destroys the parent main screen so it does not outlive its test.
            family.pause().stop().destroy();
        }
        InfoReleaseApplication.mFamilyVersion = false;
        SmartCampusApplication.resetStaticDatas();
        // GlobalData keeps its instance in the static m_this, which outlives a test, so it is
        // cleared by reflection.
        ReflectionHelpers.setStaticField(GlobalData.class, "m_this", null);
    }

    private LoginActivity signIn(boolean parent, String name, String pwd) {
        // The role is set before the login screen is built, since the screen and the endpoint it
        // calls (/authen.htm or /parent/authen.htm) depend on it.
        UserHelper.setFamilyVersion(RuntimeEnvironment.getApplication(), parent);
        // the app's launcher entry, as the phone starts it
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is resolved from the package manager, so the test also checks that the
        // launcher entry is the MyLoginActivity component.
        assertEquals("com.evtator.smartcampus.MyLoginActivity", launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        // The click only starts the request; callers wait with idleUntil before checking which
        // screen was started.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Binds one item directly, without a layout pass: a holder of view type 0 is created and bound
     * to the position, and the item view is read as a TextView.
     */
    private static String text(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().onBindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }

    @Test
    public void teacherSignsInAndSeesSchoolClassesAndMenus() {
        server.put("/authen.htm", TEACHER);
        server.put("/group/tree/list.htm", TREE);
        server.put("/app/menu.htm", MENUS);
        LoginActivity login = signIn(false, "t1", "pw1");
        // peek leaves the started intent in place, so the getNextStartedActivity call below still
        // receives it.
        SchoolServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", InfoReleaseApplication.getLoginName());
        // The login screen finishes itself once it has started the main screen.
        assertTrue(login.isFinishing());
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class, next).setup().get();
        ListView categories = main.findViewById(R.id.lv_category);
        RecyclerView classes = main.findViewById(R.id.rv_class);
        // the classes come first: the head-teacher class makes the course-class choice appear
        // (the pickers add three blank slots after the entries)
        SchoolServer.idleUntil(() -> classes.getAdapter().getItemCount() == 2 + 3
                && ((CategoryBean) categories.getAdapter().getItem(0)).menuBeans.size() == 2);

        // The school list's first entry is the only school in TEACHER.
        String school = text(main.findViewById(R.id.rv_school), 0);
        String classTexts = text(classes, 0) + "/" + text(classes, 1);
        assertEquals("实验小学", school);
        // The two class choices built from the head-teacher class; the three blank slots after
        // them are not read.
        assertEquals("任课班级/全部班级", classTexts);
        // The tree reply has been stored in GlobalData by the time the class list shows its
        // entries.
        assertEquals("一(1)班", GlobalData.instance().getGroupInfos().get(0).getName());
        assertEquals("王老师", main.<TextView>findViewById(R.id.tv_teacher_name).getText().toString());
        View line = categories.getAdapter().getView(0, null, categories);
        TextView category = line.findViewById(R.id.tv_title);
        assertEquals("互动课堂", category.getText().toString());
        System.out.println("teacher main screen: " + main.<TextView>findViewById(R.id.tv_teacher_name).getText()
                + " | school " + school + " | classes " + classTexts + " | " + category.getText());

        // once the privacy agreement shown on the first start is accepted, the message service is bound for the teacher
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // After 50 ms the privacy dialog is showing and no service has been bound yet.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        agreeToPrivacy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // The message service uses the signed-in user's id, and getUserType is false for a
        // teacher.
        assertEquals(InfoReleaseApplication.authenobjData.userId, GlobalMessageData.instance().getUserid());
        assertFalse(GlobalMessageData.instance().getUserType());

        // a menu item opens its area's screen for the current school
        GridView items = line.findViewById(R.id.nsg_category_item);
        // Position 0 is the first menu of MENUS.
        items.getAdapter().getView(0, null, items).findViewById(R.id.rl_item_panel).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(CampusReleaseActivity.class.getName(), menu.getComponent().getClassName());
        // The school id comes from TEACHER's only schoolIds entry.
        assertEquals("100", menu.getStringExtra("school_id"));
        assertTrue(menu.getBooleanExtra("teacher_author", false));
    }

    @Test
    public void theAfterSchoolMenuDismissesTheTeachersOnlyClassAfterAsking() throws Exception {
        // Signs in without the login screen by building the user straight from TEACHER's obj, so
        // no /authen.htm reply is needed.
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(TEACHER).getJSONObject("obj"));
        server.put("/group/tree/list.htm", TREE);
        server.put("/app/menu.htm", MENUS);
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        ListView categories = main.findViewById(R.id.lv_category);
        RecyclerView classes = main.findViewById(R.id.rv_class);
        SchoolServer.idleUntil(() -> classes.getAdapter().getItemCount() == 2 + 3
                && ((CategoryBean) categories.getAdapter().getItem(0)).menuBeans.size() == 2);
        GridView items = categories.getAdapter().getView(0, null, categories).findViewById(R.id.nsg_category_item);
        // Position 1 is the second menu (code 43), which opens a popup menu instead of a screen.
        items.getAdapter().getView(1, null, items).findViewById(R.id.rl_item_panel).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the after-school item, as a tap on that
        // item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.do_after_school));

        // Registered before the confirming tap, so the request that tap sends finds a reply.
        server.put("/school/class/out.htm", "{\"code\":0}");
        Dialog ask = ShadowDialog.getLatestDialog();
        // right_btn confirms the question dialog; only after that is the request sent.
        ask.findViewById(R.id.right_btn).performClick();
        SchoolServer.Request sent = server.await("/school/class/out.htm");
        // The class sent is the teacher's head-teacher class from TEACHER, and the request is not
        // a preparation.
        assertEquals("102", sent.param("classId"));
        assertEquals("false", sent.param("isPrepare"));
        SchoolServer.idleUntil(() -> main.getString(R.string.after_school_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSmartScreenScannedOnTheMainScreenIsSwitchedToAClass() throws Exception {
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(TEACHER).getJSONObject("obj"));
        // No tree or menu replies are registered; the scan button works without them.
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        main.findViewById(R.id.iv_scan).performClick();
        // The scanner is started for a result, which is handed back at the end of the test.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup().get();
        // The private listener is read by reflection so scanned codes can be fed in without a
        // camera.
        CaptureResultListener listener = ReflectionHelpers.getField(scanner, "captureResultListener");
        // A code whose tid value is empty is refused with a toast, and the scanner stays open.
        listener.onCapture("btmac=A4C1380F2210&tid=");
        assertEquals("请扫描正确的智慧屏二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        // A code with a non-empty tid finishes the scanner, and its result carries that tid.
        listener.onCapture("btmac=AA:BB&tid=T9");
        assertTrue(scanner.isFinishing());

        // The scanner's result intent is delivered by hand, and the main screen opens the class
        // selection for tid T9.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenGroupSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T9", next.getStringExtra("tid"));
    }

    @Test
    public void aPushedMessageOpensItsScreenFromTheTeachersMainScreen() throws Exception {
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(TEACHER).getJSONObject("obj"));
        // The push bean is passed in the starting intent, as a tapped notification would carry it;
        // functionId 16 leads to the teacher attendance screen.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TeacherMainActivity.class).putExtra("MobPushDataBean",
                new MobPushDataBean(new JSONObject("{\"functionId\":16,\"groupId\":102,\"date\":\"2026-12-01\"}")));
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class, push).setup().get();
        // The pushed screen is checked for only after the privacy dialog has been accepted.
        agreeToPrivacy();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherAttendanceActivity.class.getName(), next.getComponent().getClassName());
        // The group and date of the push go through unchanged as extras.
        assertEquals(102, next.getIntExtra(MessageUtil.GROUP_ID, 0));
        assertEquals("2026-12-01", next.getStringExtra(MessageUtil.DATE_STR));
    }

    @Test
    public void theSchoolsConfigLetsTheTeacherAskParentsToAuditAFlower() throws Exception {
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(TEACHER).getJSONObject("obj"));
        server.put("/group/tree/list.htm", TREE);
        // A single menu, code 2, which opens the flower student list.
        server.put("/app/menu.htm", "{\"code\":0,\"datas\":[{\"sort\":1,\"menus\":[{\"id\":1,\"code\":2,\"name\":\"小红花\",\"enable\":1}]}]}");
        // parentIssue 1 in the school config is what should make the audit entry visible in the
        // flower dialog.
        server.put("/school/config.htm", "{\"code\":0,\"datas\":{\"schoolGroupId\":100,\"config\":{\"parentIssue\":1}}}");
        server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":1,\"empName\":\"李四\"}]}");
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        // The main screen asks for the config of its only school, as a teacher (isParent false).
        SchoolServer.Request config = server.await("/school/config.htm");
        assertEquals("100", config.param("schoolId"));
        assertEquals("false", config.param("isParent"));
        ListView categories = main.findViewById(R.id.lv_category);
        // Waits for the class choices and the single menu before reading the menu grid.
        SchoolServer.idleUntil(() -> main.<RecyclerView>findViewById(R.id.rv_class).getAdapter().getItemCount() == 2 + 3
                && ((CategoryBean) categories.getAdapter().getItem(0)).menuBeans.size() == 1);

        // the flower menu lists the class's students; a student's flower dialog offers the parents' audit
        GridView items = categories.getAdapter().getView(0, null, categories).findViewById(R.id.nsg_category_item);
        items.getAdapter().getView(0, null, items).findViewById(R.id.rl_item_panel).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentListActivity.class.getName(), next.getComponent().getClassName());
        StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class, next).setup().get();
        // The student grid sits inside the pull-to-refresh view, so its adapter is taken from
        // getRefreshableView.
        GridView students = ((PullToRefreshInitialIndexGridView) list.findViewById(R.id.student_gv)).getRefreshableView();
        // One student from the /class/student/list.htm reply.
        SchoolServer.idleUntil(() -> students.getAdapter().getCount() == 1);
        students.getAdapter().getView(0, null, students).findViewById(R.id.student_rl_view).performClick();
        CustomFlowerDialog dialog = (CustomFlowerDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.menu_audit).getVisibility());
    }

    @Test
    public void withoutSignInTheMainScreenGoesBackToTheSignInScreen() {
        // signOut has cleared authenobjData, so no user is signed in here.
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.evtator.smartcampus.MyLoginActivity", next.getComponent().getClassName());
        // With no user, the main screen sends the user to the login component and finishes itself.
        assertTrue(main.isFinishing());
    }

    /** The parent signs in and the parent main screen opens with the child, the menus and the class dynamics. */
    private FamilyMainActivity openFamilyMain() {
        server.put("/parent/authen.htm", PARENT);
        server.put("/app/menu.htm", PARENT_MENUS);
        server.put("/parent/classinfo/list.htm", DYNAMICS);
        LoginActivity login = signIn(true, "13800000000", "pw2");
        SchoolServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FamilyMainActivity.class.getName(), next.getComponent().getClassName());
        // The controller, not just the activity, is kept in family so signOut can destroy it.
        family = Robolectric.buildActivity(FamilyMainActivity.class, next).setup();
        agreeToPrivacy();
        return family.get();
    }

    /** On the first start the main screen asks for the privacy agreement; the user accepts it. */
    private static void agreeToPrivacy() {
        // The dialog is posted during the first 50 ms of the main screen, so the clock is advanced
        // before it is read; the latest dialog is taken to be the privacy one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void parentSignsInAndTheMainScreenShowsTheChildAndOpensItsMenus() {
        FamilyMainActivity main = openFamilyMain();
        GridView menus = main.findViewById(R.id.gv_shortcut);
        // Waits for the menu request itself before polling the grid.
        server.await("/app/menu.htm");
        // the menus downloaded from the server show after a pause (their icons load meanwhile)
        SchoolServer.idleUntil(() -> {
            // Each poll moves the main looper clock forward 2 s, so the delayed showing of the
            // menus can happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return menus.getAdapter() != null && menus.getAdapter().getCount() == 2;
        });
        TextView child = main.findViewById(R.id.tv_teacher_name);
        TextView card = menus.getAdapter().getView(1, null, menus).findViewById(R.id.tv_category_label);
        assertEquals("小明", child.getText().toString());
        assertEquals("校园卡管理", card.getText().toString());
        System.out.println("parent main screen: child " + child.getText() + " (" + SmartCampusApplication.mStudentDatas.get(0).school
                + ") | menus " + ((TextView) menus.getAdapter().getView(0, null, menus).findViewById(R.id.tv_category_label)).getText()
                + ", " + card.getText());

        // the card menu opens the card screen for the child
        ((View) card.getParent()).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CardManageActivity.class.getName(), next.getComponent().getClassName());
        // The card screen gets the child from PARENT, whose sid is 31.
        assertEquals(31, ((StudentBean) next.getSerializableExtra(MyBundleName.STUDENT_BEAN)).sid);
    }

    @Test
    public void theScheduleOpensForAChildInTwoClassesWithOneClassAlias() {
        // The child's groupIds becomes "102,103", with one class alias added, so the child is in
        // two classes.
        server.put("/parent/authen.htm", PARENT.replace("\"groupIds\":\"102\"", "\"groupIds\":\"102,103\",\"classNameAlias\":\"一(1)班\""));
        server.put("/app/menu.htm", "{\"code\":0,\"datas\":[{\"menus\":[{\"id\":3,\"code\":105,\"name\":\"课程表\",\"enable\":1}]}]}");
        LoginActivity login = signIn(true, "13800000000", "pw2");
        SchoolServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        family = Robolectric.buildActivity(FamilyMainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        agreeToPrivacy();
        GridView menus = family.get().findViewById(R.id.gv_shortcut);
        server.await("/app/menu.htm");
        SchoolServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return menus.getAdapter() != null && menus.getAdapter().getCount() == 1;
        });
        ((View) menus.getAdapter().getView(0, null, menus).findViewById(R.id.tv_category_label).getParent()).performClick();
        String url = shadowOf(family.get()).getNextStartedActivity().getStringExtra("CommonWebViewActivity.URL");
        // The schedule URL lists both classes: 102 after classId and 103 after a semicolon. The
        // URL is also the failure message, so a failed check prints it.
        assertTrue(url, url.contains("&classId=102,") && url.contains(";103,"));
    }

    @Test
    public void theClassDynamicOnTheParentsBannerOpensItsPreview() {
        FamilyMainActivity main = openFamilyMain();
        // The banner's first child holds the pages, one per class dynamic.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        SchoolServer.idleUntil(() -> pages.getChildCount() > 0);
        // The dynamics are asked for with the child's groupId from PARENT.
        assertEquals("102", server.await("/parent/classinfo/list.htm").param("groupId"));
        pages.getChildAt(0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassPreviewActivity.class.getName(), next.getComponent().getClassName());
        ClassPreviewActivity preview = Robolectric.buildActivity(ClassPreviewActivity.class, next).setup().get();
        assertEquals("运动会", preview.<TextView>findViewById(R.id.class_preview_text).getText().toString());
        // The like label shows the like count of the dynamic's photo.
        assertEquals("♥ 1", preview.<TextView>findViewById(R.id.class_preview_like).getText().toString());
    }

    @Test
    public void emptyPasswordOrRefusalShowsTheMessageAndStays() {
        LoginActivity login = signIn(false, "t1", "");
        // An empty password is refused on the screen itself, so no sign-in request is sent.
        assertEquals(login.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/authen.htm").isEmpty());

        server.put("/authen.htm", "{\"code\":1,\"msg\":\"密码错误\"}");
        login.<EditText>findViewById(R.id.et_pwd).setText("bad");
        login.findViewById(R.id.btn_login).performClick();
        // A reply with a non-zero code shows its msg inside the login_failed text.
        SchoolServer.idleUntil(() -> login.getString(R.string.login_failed, "密码错误").equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in starts no screen and leaves the login screen open.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void changingTheRoleSignsOutToTheSignInScreen() throws Exception {
        // signed in as a teacher, with auto sign-in on
        UserHelper.setFamilyVersion(RuntimeEnvironment.getApplication(), false);
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(TEACHER).getJSONObject("obj"));
        // The saved name and password plus auto-check would let the login screen sign in by
        // itself; the end of the test shows that it does not after a role change.
        InfoReleaseApplication.saveUserInfo(RuntimeEnvironment.getApplication(), "t1", "pw1");
        new UserInfoData(RuntimeEnvironment.getApplication()).setAutoCheck(true);
        TeacherUserAdminActivity admin = Robolectric.buildActivity(TeacherUserAdminActivity.class).setup().get();
        admin.findViewById(R.id.changerule).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the role dialog picks the parent role, as the mFamilyVersion check below
        // shows.
        shadowOf(dialog).clickOnItem(1);

        Intent next = shadowOf(admin).getNextStartedActivity();
        assertEquals("com.evtator.smartcampus.MyLoginActivity", next.getComponent().getClassName());
        assertTrue(InfoReleaseApplication.mFamilyVersion);
        // Changing the role clears the signed-in user.
        assertEquals(null, InfoReleaseApplication.authenobjData);
        // The sign-in screen that opens does not sign in again by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        // Even with auto-check still set, the new login screen stays open and starts no screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
