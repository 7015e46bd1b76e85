/*
 * Signs a user in as teacher or parent from the typed name and password. The chosen role is saved
 * through UserHelper, which also sets InfoReleaseApplication.mFamilyVersion, and login branches on
 * that flag. The parent path is left to UserHelper.parentLogin. The teacher path calls the authen
 * url itself, then stores the returned user and the credentials. Both paths end in startMain,
 * which turns auto sign-in back on and replaces this screen with the main screen.
 */
package com.evtator.smartcampus.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evtator.common.BaseActivity;
import com.evtator.common.CommonCallBack;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.AES;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.utils.BaiscUrlUtils;

import org.json.JSONObject;

/**
 * The sign-in screen behind the launcher entries MyLoginActivity and MyNewLoginActivity: name,
 * password and role. A teacher signs in through the authen url, a parent through UserHelper;
 * then the teacher's or the parent's main screen opens. With the saved name and password and
 * auto sign-in on (off after signing out), it signs in by itself.
 */
public class LoginActivity extends BaseActivity {
    /**
     * The main screens, by class name: startMain opens the teacher's or the parent's one.
     */
    static final String TEACHER_MAIN = "com.evtator.smartcampus.mainui.TeacherMainActivity";
    static final String FAMILY_MAIN = "com.evtator.smartcampus.mainui.FamilyMainActivity";
    private EditText mNameEt;
    private EditText mPwdEt;
    private RadioGroup mRoleGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mNameEt = findViewById(R.id.et_name);
        mPwdEt = findViewById(R.id.et_pwd);
        mRoleGroup = findViewById(R.id.rg_role);
        // loadFamilyVersion also sets mFamilyVersion, which login reads, so it must run before the
        // automatic login call below.
        mRoleGroup.check(UserHelper.loadFamilyVersion(this) ? R.id.rb_parent : R.id.rb_teacher);
        mRoleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The new role is saved at once, so the next start opens on the same role even if
                // no sign-in follows.
                UserHelper.setFamilyVersion(LoginActivity.this, checkedId == R.id.rb_parent);
                mNameEt.setText(InfoReleaseApplication.getLoginName());
            }
        });
        mNameEt.setText(InfoReleaseApplication.getLoginName());
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but the password is sent exactly as typed, including any
                // spaces.
                login(mNameEt.getText().toString().trim(), mPwdEt.getText().toString());
            }
        });
        String pwd = InfoReleaseApplication.getLoginPwd();
        // A missing EXTRA_AUTO_LOGIN extra counts as true. Auto sign-in also needs the auto check
        // flag, which startMain sets and the role dialog clears, and a saved password that is not
        // empty.
        if (getIntent().getBooleanExtra(InfoReleaseApplication.EXTRA_AUTO_LOGIN, true)
                && new UserInfoData(this).getAutoCheck() && !pwd.isEmpty()) {
            login(InfoReleaseApplication.getLoginName(), pwd);
        }
    }

    void login(final String name, final String pwd) {
        // The name is checked before the password, so with both fields empty only the name toast
        // shows.
        if (name.isEmpty()) {
            reportToast(R.string.login_name_empty);
            return;
        }
        if (pwd.isEmpty()) {
            reportToast(R.string.login_pwd_empty);
            return;
        }
        // The parent path shows no progress dialog here. UserHelper shows its own error tip and
        // calls back only after a successful sign-in.
        if (InfoReleaseApplication.mFamilyVersion) {
            UserHelper.parentLogin(this, name, pwd, 1, new CommonCallBack() {
                @Override
                public void callback(Object response) {
                    startMain(FAMILY_MAIN);
                }
            });
            return;
        }
        showProgressDialog();
        // The teacher's credentials are encrypted with 1 as the third argument, where parentLogin
        // passes 0.
        String url = BaiscUrlUtils.getAuthUrl(AES.toJsonEncrypt_aes(name, pwd, 1), 1, 1);
        Net.instance().getJsonWithoutSession(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject obj = response.optJSONObject("obj");
                // An answer without obj goes through onError, which hides the dialog and shows the
                // login-failed toast with the data_is_null text.
                if (obj == null) {
                    onError(getString(R.string.data_is_null));
                    return;
                }
                InfoReleaseApplication.authenobjData = new AuthenobjBean(obj);
                // Clears the student list that parentLogin fills, so nothing from an earlier
                // parent sign-in stays cached for the teacher.
                SmartCampusApplication.mStudentDatas = null;
                InfoReleaseApplication.saveUserInfo(LoginActivity.this, name, pwd);
                UserInfoData userInfoData = new UserInfoData(LoginActivity.this);
                userInfoData.setTeacherName(name);
                userInfoData.setTeacherPwd(pwd);
                // The dialog is hidden only after everything is stored, just before the main
                // screen opens.
                hideProgressDialog();
                startMain(TEACHER_MAIN);
            }

            @Override
            public void onError(String msg) {
                hideProgressDialog();
                reportToast(getString(R.string.login_failed, msg));
            }
        }, false, true);
    }

    /**
     * Sets auto check so the next launch signs in by itself, then finishes so Back from the main
     * screen does not return here.
     */
    private void startMain(String mainClass) {
        new UserInfoData(this).setAutoCheck(true);
        startActivity(new Intent().setClassName(this, mainClass));
        finish();
    }
}
