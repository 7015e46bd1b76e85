/*
 * Shows the alert dialogs of the card-binding flow: a confirmation before a card is bound to a
 * student, and a result message afterwards. Both dialogs run the caller's ConfirmCb only from the
 * positive button, so the caller puts its follow-up work there.
 */
package com.evtator.smartcampus.studentcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.widgets.Toast;

public class CardHelper {
    /**
     * Follow-up action run when the user presses the positive button; callers may pass null for
     * none.
     */
    public interface ConfirmCb {
        void confirm();
    }

    /**
     * Same as the full overload, with the card name fixed to the default campus card label.
     */
    public static void bindCardResult(final Context context, StudentBean st, boolean isSuccess, boolean isRelink, final String err, ConfirmCb cb) {
        bindCardResult(context, st, isSuccess, isRelink, err, "校园卡", cb);
    }

    /**
     * The message depends on three inputs. A failure shows the error if it is non-empty. A success
     * with a student names the school, class group and student. A new (non-relink) link also asks
     * the user to shake the card so the student name is sent again.
     */
    public static void bindCardResult(final Context context, StudentBean st, boolean isSuccess, boolean isRelink, final String err, final String cardname, final ConfirmCb cb) {
        String message = "";
        if (isSuccess) {
            if (st != null) {
                if (isRelink) {
                    message = "此" + cardname + "已关联到" + st.school + st.getGroupClassName() + st.empName;
                } else {
                    message = "此" + cardname + "已关联到" + st.school + st.getGroupClassName() + st.empName + "，请摇一摇" + cardname + "重新下发学生姓名";
                }
            } else {
                if (isRelink) {
                    message = "关联" + cardname + "成功";
                } else {
                    message = "关联" + cardname + "成功，请摇一摇" + cardname + "重新下发学生姓名";
                }
            }
        } else {
            if (err != null && !err.isEmpty()) {
                message = "关联" + cardname + "失败:" + err;
            } else {
                message = "关联" + cardname + "失败";
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (cb != null) {
                    cb.confirm();
                }
            }
        });

        // Because the dialog is cancelable, back or an outside touch closes it without calling cb.
        builder.setCancelable(true);
        builder.create().show();
    }

    public static void confirmBindCard(final Context context, StudentBean st, final ConfirmCb cb) {
        // With no student selected, a toast replaces the dialog, so cb never runs.
        if (st == null) {
            Toast.makeText(context, "请选择学生", 3000).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确认关联校园卡到学生" + st.empName + "?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (cb != null) {
                    cb.confirm();
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setCancelable(true);
        builder.create().show();
    }
}
