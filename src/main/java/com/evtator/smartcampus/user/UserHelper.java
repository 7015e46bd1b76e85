/*
 * Handles the parent's sign-in and the teacher-or-parent role choice. The role lives in
 * InfoReleaseApplication.mFamilyVersion and in its own preference file: loadFamilyVersion reads it
 * back, and setFamilyVersion writes both at once. parentLogin parses the user and the children,
 * stores them in the application statics, in GlobalData and in UserInfoData, and only then calls
 * back. showChangeRuleDialog changes the role, turns off auto sign-in and returns to the login
 * screen.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtator.common.CommonCallBack;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.AES;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The parent's sign-in (which also brings the children) and the choice of role: teacher or parent
 * (InfoReleaseApplication.mFamilyVersion, kept between starts).
 */
public class UserHelper {
    /**
     * A preference file separate from UserInfoData's, holding only the role flag.
     */
    private static final String PREF_ROLE = "user_role";
    private static final String KEY_FAMILY = "family_version";

    /**
     * Reads the role chosen last into InfoReleaseApplication.mFamilyVersion.
     */
    public static boolean loadFamilyVersion(Context context) {
        // With nothing saved, the value is false, so the first start opens as teacher.
        InfoReleaseApplication.mFamilyVersion = context.getSharedPreferences(PREF_ROLE, Context.MODE_PRIVATE)
                .getBoolean(KEY_FAMILY, false);
        return InfoReleaseApplication.mFamilyVersion;
    }

    /**
     * The in-memory flag is set at once for the login code to read; apply only queues the write to
     * disk.
     */
    public static void setFamilyVersion(Context context, boolean familyVersion) {
        InfoReleaseApplication.mFamilyVersion = familyVersion;
        context.getSharedPreferences(PREF_ROLE, Context.MODE_PRIVATE).edit().putBoolean(KEY_FAMILY, familyVersion).apply();
    }

    /**
     * Signs in as a parent. The answer's obj is the user, its "students" the children; both are
     * kept, with the name and password, before the callback runs. A refused sign-in shows the
     * server's message and calls nothing.
     */
    public static void parentLogin(final Activity activity, final String name, final String pwd, int loginMode,
                                   final CommonCallBack callBack) {
        // loginMode is passed through unchanged; LoginActivity passes 1.
        String url = UrlUtils.getParentLoginUrl(AES.toJsonEncrypt_aes(name, pwd, 0), loginMode);
        Net.instance().getJsonWithoutSession(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject obj = response.optJSONObject("obj");
                // An answer without obj is handled like a refused sign-in: the tip is shown and
                // the callback is not called.
                if (obj == null) {
                    onError(activity.getString(R.string.data_is_null));
                    return;
                }
                ArrayList<StudentBean> students = new ArrayList<StudentBean>();
                JSONArray array = obj.optJSONArray("students");
                // A missing "students" array gives an empty list, not null.
                for (int i = 0; array != null && i < array.length(); i++) {
                    students.add(new StudentBean(array.optJSONObject(i)));
                }
                // The user and the list are placed in both the application statics and GlobalData
                // before the callback, because the callback opens the main screen.
                InfoReleaseApplication.authenobjData = new AuthenobjBean(obj);
                SmartCampusApplication.mStudentDatas = students;
                GlobalData.instance().setAuthenUser(InfoReleaseApplication.authenobjData);
                GlobalData.instance().setStudentDatas(students);
                InfoReleaseApplication.saveParentUserInfo(activity, name, pwd);
                UserInfoData userInfoData = new UserInfoData(activity);
                userInfoData.setParentPhone(name);
                userInfoData.setParentVerifyNum(pwd);
                // The callback is optional; with null, the sign-in only stores the data.
                if (callBack != null) {
                    callBack.callback(response);
                }
            }

            @Override
            public void onError(String msg) {
                // The server's message is shown inside the login_failed text.
                InfoReleaseApplication.showErrorTip(activity, activity.getString(R.string.login_failed, msg));
            }
        }, false, true);
    }

    /**
     * Lets the user switch between teacher and parent; a new role signs out to the sign-in screen.
     */
    public static void showChangeRuleDialog(final Activity activity) {
        // Index 0 is teacher and 1 is parent, matching the check of which == 1 below and the
        // preselected item.
        final String[] roles = {activity.getString(R.string.login_role_teacher), activity.getString(R.string.login_role_parent)};
        new AlertDialog.Builder(activity).setTitle(R.string.role_select)
                .setSingleChoiceItems(roles, InfoReleaseApplication.mFamilyVersion ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        boolean family = which == 1;
                        // Picking the role that is already set only closes the dialog.
                        if (family == InfoReleaseApplication.mFamilyVersion) {
                            return;
                        }
                        setFamilyVersion(activity, family);
                        // Turns off auto sign-in so the login screen, reached next, waits for the
                        // user instead of signing in by itself.
                        new UserInfoData(activity).setAutoCheck(false);
                        InfoReleaseApplication.returnToLogin(activity, false, false);
                    }
                }).setNegativeButton("取消", null).show();
    }
}
