/*
 * Owns at most one dialog at a time: each show call dismisses the previous dialog and builds a new
 * ModifyPwdDialog. The confirm handler checks the code, then the passwords. It then either sends
 * the reset through Net without the session, or calls the answer directly.
 * showGetPhoneVeriyCodeDialog and showUpdatePhoneDialog are fixed presets of showModifyPwdDialog.
 */
package com.evtator.inforelease;

import android.content.Context;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.ModifyPwdDialog;

import org.json.JSONObject;

/**
 * Shows the phone / verification code / new password dialog for the settings screens. A password
 * change or a new phone number goes to the server's password reset with the code sent to that
 * phone; the code-only form leaves the code to the caller.
 */
public class ModifyPwdDialogHelper {

    public interface DialogAnswerInterface {
        void ok_callback();
    }

    private final Context mContext;
    /**
     * Still points at the last dialog after it is dismissed, so getVerCode can read its code
     * inside ok_callback.
     */
    private ModifyPwdDialog mDialog = null;

    public ModifyPwdDialogHelper(Context context) {
        mContext = context;
    }

    /**
     * isHidePwd hides the two password fields; isReset sends the reset (with the signed-in
     * password when the fields are hidden) and answers once the server took it, otherwise the
     * answer comes as soon as a code was typed.
     */
    public void showModifyPwdDialog(String title, String phone, boolean isPhoneEnabled, final boolean isHidePwd,
                                    final boolean isReset, final DialogAnswerInterface answer) {
        // Closes any dialog still showing, so two dialogs never stack.
        hideModifyDialog();
        mDialog = new ModifyPwdDialog(mContext);
        mDialog.show();
        mDialog.setTitle(title);
        mDialog.updatePhone(phone, isPhoneEnabled);
        if (isHidePwd) {
            mDialog.hidePwdSetting();
        }
        mDialog.setModifyPwdDialogListener(new ModifyPwdDialog.ModifyPwdDialogListener() {
            @Override
            public void confirm() {
                // Checked first, so an empty code stops the confirm before any password check.
                if (mDialog.getVerCode().trim().isEmpty()) {
                    ToastUtils.showShortToast(R.string.vertify_num_is_empty);
                    return;
                }
                // When the password fields are hidden, the saved password of this version of the
                // app is sent, so the reset carries the current password.
                String pwd = InfoReleaseApplication.getLoginPwd();
                if (!isHidePwd) {
                    pwd = mDialog.getPwd();
                    if (pwd.isEmpty()) {
                        ToastUtils.showShortToast(R.string.modify_pwd_new_hint);
                        return;
                    }
                    // The typed password must match its confirmation exactly. Neither is trimmed.
                    if (!pwd.equals(mDialog.getConfirmPwd())) {
                        ToastUtils.showShortToast("两次输入的密码不一致");
                        return;
                    }
                }
                if (isReset) {
                    resetPwd(pwd, answer);
                } else if (answer != null) {
                    answer.ok_callback();
                }
            }
        });
    }

    public void showGetPhoneVeriyCodeDialog(DialogAnswerInterface answer, String title, String phone) {
        // Phone fixed, passwords hidden, no reset. The caller reads the code through getVerCode
        // inside ok_callback.
        showModifyPwdDialog(title, phone, false, true, false, answer);
    }

    public void showUpdatePhoneDialog(DialogAnswerInterface answer, boolean isPhoneEnabled, String title) {
        // Starts with an empty phone and hidden passwords, and sends the reset with the saved
        // password and the phone typed into the dialog.
        showModifyPwdDialog(title, "", isPhoneEnabled, true, true, answer);
    }

    public String getVerCode() {
        return mDialog == null ? "" : mDialog.getVerCode().trim();
    }

    public void hideModifyDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void resetPwd(String pwd, final DialogAnswerInterface answer) {
        // The name comes from the saved settings and the phone from the dialog as typed, so a new
        // number is sent together with the code that went to it.
        String url = UrlUtils.getResetPwdUrl(InfoReleaseApplication.getLoginName(), mDialog.getPhone(), pwd,
                getVerCode());
        Net.instance().getJsonWithoutSession(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // On success the dialog closes before the answer runs. On error it stays open and
                // shows the message, so the user can try again.
                hideModifyDialog();
                if (answer != null) {
                    answer.ok_callback();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(msg);
            }
        }, true, false);
    }
}
