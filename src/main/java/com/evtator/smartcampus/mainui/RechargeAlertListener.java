/*
 * Listener for a recharge alert dialog: both buttons dismiss the dialog, and when the checkbox is
 * checked they first call activity.noMsg with sid and the alarm data. Confirm then also opens
 * AccountRechargeActivity, passing curId as "student_id".
 */
package com.evtator.smartcampus.mainui;

import android.app.Dialog;
import android.content.Intent;

import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.smartcampus.communicine.setting.AccountRechargeActivity;
import com.evtator.smartcampus.communicine.setting.SmartPhoneAlarmBean;

class RechargeAlertListener implements CallAlertDialog.CallSelectAlertDialogListener {

    final FamilyMainActivity activity;
    /**
     * sid is passed only to noMsg, while curId is the student id handed to the recharge screen;
     * the two are kept as separate values.
     */
    final int sid;
    final int curId;
    final SmartPhoneAlarmBean data;

    RechargeAlertListener(FamilyMainActivity activity, int sid, SmartPhoneAlarmBean alarmInfo, int curId) {
        this.activity = activity;
        this.sid = sid;
        this.data = alarmInfo;
        this.curId = curId;
    }

    @Override
    public void onConfirm(Dialog dialog, boolean isChecked) {
        if (isChecked)
            activity.noMsg(sid, data);
        dialog.dismiss();

        Intent intent = new Intent();
        intent.setClass(activity, AccountRechargeActivity.class);
        intent.putExtra("student_id", curId);
        activity.startActivity(intent);
    }

    @Override
    public void onCancel(Dialog dialog, boolean isChecked) {
        if (isChecked)
            activity.noMsg(sid, data);
        dialog.dismiss();
    }
}
