/*
 * Walks the parents' password-change dialog against SchoolServer. Requesting a code sends the
 * phone number to /smscode.htm, and the button counts down from the server's valid seconds. A
 * confirmation that does not match the new password is refused locally, and no request is sent. A
 * matching confirmation sends phone, password and code to /resetpwd.htm, runs the done callback
 * and closes the dialog.
 */
package com.evtator.inforelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.evtator.inforelease.widget.CountdownButton;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The parents' password change: a code sent to the phone (the button counts down the seconds the
 * server gives), the new password typed twice, and the reset sent with the code.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdDialogHelperTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void codeCountsDownAndTheResetCarriesCodeAndNewPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag the test can read afterwards.
        final boolean[] answered = new boolean[1];
        new ModifyPwdDialogHelper(activity).showModifyPwdDialog("修改密码", "13800138000", false, false, true,
                () -> answered[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // valid=60 is the countdown length the button then shows as 60秒.
        server.put("/smscode.htm", "{\"code\":0,\"valid\":60}");
        final CountdownButton codeButton = dialog.findViewById(R.id.btn_get_vertify);
        codeButton.performClick();
        assertEquals("13800138000", server.await("/smscode.htm").param("phone"));
        SchoolServer.idleUntil(() -> codeButton.getText().toString().equals("60秒"));
        // The button stays disabled while counting down, so another code cannot be requested.
        assertFalse(codeButton.isEnabled());

        ((EditText) dialog.findViewById(R.id.et_vertify)).setText("4321");
        ((EditText) dialog.findViewById(R.id.newpwd)).setText("abc123");
        ((EditText) dialog.findViewById(R.id.confirmnewpwd)).setText("abc124");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch check happens before any request, so the reset path saw no traffic.
        assertTrue(server.requests("/resetpwd.htm").isEmpty());

        // The reset reply is put only now, so a request made by the refused attempt would have
        // found no answer.
        server.put("/resetpwd.htm", "{\"code\":0}");
        ((EditText) dialog.findViewById(R.id.confirmnewpwd)).setText("abc123");
        dialog.findViewById(R.id.btn_confirm).performClick();
        SchoolServer.Request reset = server.await("/resetpwd.htm");
        // All three values are joined into one string, so a single assertion shows every mismatch
        // at once.
        assertEquals("13800138000 abc123 4321", reset.param("phone") + " " + reset.param("pwd") + " " + reset.param("verifyCode"));
        SchoolServer.idleUntil(() -> answered[0]);
        // The dialog is dismissed once the reset succeeds and the callback has run.
        assertFalse(dialog.isShowing());
    }
}
