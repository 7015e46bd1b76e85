/*
 * Checks the app's reaction when the school server reports an expired session, code -2, for a
 * student query. The stored login object is cleared, the calling screen finishes and a
 * login_expired toast is shown. A sign-in activity is started with auto login requested and the
 * task cleared.
 */
package com.evtator.inforelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evtator.edurelease.R;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartcampus.utils.StudentHelper;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReturnToLoginTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void expiredSessionEndsTheScreenAndOpensTheSignInEntry() {
        // A non-null login object beforehand makes its clearing to null observable.
        InfoReleaseApplication.authenobjData = new AuthenobjBean();
        Activity screen = Robolectric.setupActivity(Activity.class);
        server.put("/school/class/student/query.htm", "{\"code\":-2,\"msg\":\"session invalid\"}");
        final boolean[] invalid = {false};

        // The last argument is the callback the helper runs when the session is invalid; the test
        // waits on it.
        StudentHelper.getSimpleStudentListData("12", screen, null, null, () -> invalid[0] = true);
        SchoolServer.idleUntil(() -> invalid[0]);

        assertNull(InfoReleaseApplication.authenobjData);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast());
        // The sign-in intent is started from the application, not from the finishing screen.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The sign-in screen is the launcher entry that is enabled (MyLoginActivity at first).
        assertEquals("com.evtator.smartcampus.MyLoginActivity", signIn.getComponent().getClassName());
        // The default passed is false, so true proves the extra was set.
        assertTrue(signIn.getBooleanExtra(InfoReleaseApplication.EXTRA_AUTO_LOGIN, false));
        // Masking with the flag checks only that CLEAR_TASK is set, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
