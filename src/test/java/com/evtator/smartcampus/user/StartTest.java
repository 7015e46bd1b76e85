package com.evtator.smartcampus.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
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

/**
 * The start: sign-in through the stand-in school server as a teacher and as a parent, the checks
 * of the sign-in screen, and the change of role that signs out. Run alone it prints who signed in
 * and the main screen that opens (mvn -B test -Dtest=StartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    static final String TEACHER = "{\"code\":0,\"obj\":{\"userId\":11,\"userName\":\"t1\",\"realName\":\"王老师\","
            + "\"schoolIds\":[\"100\"],\"schools\":[\"实验小学\"],\"headTeacherClasses\":[\"102\"]}}";
    static final String PARENT = "{\"code\":0,\"obj\":{\"userId\":21,\"userName\":\"13800000000\",\"phoneNum\":\"13800000000\","
            + "\"students\":[{\"sid\":31,\"empName\":\"小明\",\"school\":\"实验小学\",\"schoolId\":100,\"groupId\":102,"
            + "\"groupIds\":\"102\",\"className\":\"一(1)班\",\"relation\":\"爸爸\"}]}}";

    /** The role and the user are static: the next tests start signed out, as a teacher. */
    @After
    public void signOut() {
        InfoReleaseApplication.mFamilyVersion = false;
        SmartCampusApplication.resetStaticDatas();
    }

    private LoginActivity signIn(boolean parent, String name, String pwd) {
        UserHelper.setFamilyVersion(RuntimeEnvironment.getApplication(), parent);
        // the app's launcher entry, as the phone starts it
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("com.evtator.smartcampus.MyLoginActivity", launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void teacherSignsInAndTheTeacherMainScreenOpens() {
        server.put("/authen.htm", TEACHER);
        LoginActivity login = signIn(false, "t1", "pw1");
        SchoolServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.TEACHER_MAIN, next.getComponent().getClassName());
        assertEquals("王老师", InfoReleaseApplication.authenobjData.realName);
        assertEquals("t1", InfoReleaseApplication.getLoginName());
        assertTrue(login.isFinishing());
        System.out.println("teacher " + InfoReleaseApplication.getLoginName() + " (" + InfoReleaseApplication.authenobjData.realName
                + ", " + InfoReleaseApplication.authenobjData.schools[0] + ") signed in; opens " + next.getComponent().getClassName());
    }

    @Test
    public void parentSignsInWithTheChildrenAndTheParentMainScreenOpens() {
        server.put("/parent/authen.htm", PARENT);
        LoginActivity login = signIn(true, "13800000000", "pw2");
        SchoolServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.FAMILY_MAIN, next.getComponent().getClassName());
        assertEquals("小明", SmartCampusApplication.mStudentDatas.get(0).empName);
        assertEquals("小明", GlobalData.instance().getStudentDatas().get(0).empName);
        System.out.println("parent " + InfoReleaseApplication.getLoginName() + " signed in with the child "
                + SmartCampusApplication.mStudentDatas.get(0).empName + " (" + SmartCampusApplication.mStudentDatas.get(0).school
                + " " + SmartCampusApplication.mStudentDatas.get(0).getClassName() + "); opens " + next.getComponent().getClassName());
    }

    @Test
    public void emptyPasswordOrRefusalShowsTheMessageAndStays() {
        LoginActivity login = signIn(false, "t1", "");
        assertEquals(login.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/authen.htm").isEmpty());

        server.put("/authen.htm", "{\"code\":1,\"msg\":\"密码错误\"}");
        login.<EditText>findViewById(R.id.et_pwd).setText("bad");
        login.findViewById(R.id.btn_login).performClick();
        SchoolServer.idleUntil(() -> login.getString(R.string.login_failed, "密码错误").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void changingTheRoleSignsOutToTheSignInScreen() throws Exception {
        // signed in as a teacher, with auto sign-in on
        UserHelper.setFamilyVersion(RuntimeEnvironment.getApplication(), false);
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(TEACHER).getJSONObject("obj"));
        InfoReleaseApplication.saveUserInfo(RuntimeEnvironment.getApplication(), "t1", "pw1");
        new UserInfoData(RuntimeEnvironment.getApplication()).setAutoCheck(true);
        TeacherUserAdminActivity admin = Robolectric.buildActivity(TeacherUserAdminActivity.class).setup().get();
        admin.findViewById(R.id.changerule).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);

        Intent next = shadowOf(admin).getNextStartedActivity();
        assertEquals("com.evtator.smartcampus.MyLoginActivity", next.getComponent().getClassName());
        assertTrue(InfoReleaseApplication.mFamilyVersion);
        assertEquals(null, InfoReleaseApplication.authenobjData);
        // The sign-in screen that opens does not sign in again by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
