/*
 * Runs the upgrade check of UpdateManageService against the SchoolServer stub and checks the
 * dialog and the status it sets. check() registers an app-version answer that points to a version
 * file on the stub itself, so both fetches reach the stub. It resets the singleton's status,
 * starts the service on a fresh activity and idles until the status changes. Statuses seen are 4
 * with the prompt shown, 2 after "later" and 3 when no update is needed.
 */
package com.evtator.inforelease.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.evtator.smartcampus.mainui.UpdateManageService;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The upgrade check as the main screens start it: the app-version answer names the version file,
 * and a newer version there brings up the prompt with its explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Built from the stub's own port so the second fetch, for the version file, is served by the
     * stub too.
     */
    private final String versionUrl = "https://localhost:" + SchoolServer.port() + "/eMedia/version.txt";

    private AlertDialog check(String version) {
        server.put("/appversion.htm", "{\"code\":0,\"obj\":{\"url\":\"" + versionUrl + "\"}}");
        server.put("/version.txt", version);
        final UpdateManageService service = UpdateManageService.instance();
        // The singleton keeps its status between calls, and the wait below ends on any non-zero
        // value, so it must be cleared first.
        service.updateStatus = 0;
        service.init(Robolectric.buildActivity(Activity.class).setup().get());
        SchoolServer.idleUntil(() -> service.updateStatus != 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionShowsThePromptWithItsExplanation() {
        // qzupdate 0 leaves the update optional.
        AlertDialog dialog = check("{\"version\":5,\"explain\":\"修复若干问题\",\"qzupdate\":0}");
        assertEquals(4, UpdateManageService.instance().updateStatus);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("检测到新版本，是否立即更新？\n修复若干问题", message);
        // "Later" is offered when the update is not forced.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Choosing "later" moves the status from 4 to 2 once the looper has run the click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UpdateManageService.instance().updateStatus);
    }

    @Test
    public void anOldForcedVersionForcesTheUpdateAndTheSameVersionNeedsNone() {
        // No qzupdate here, but lastQzupdateVersion 3 is enough to force the update: the message
        // changes and getQzupdate returns 1.
        AlertDialog dialog = check("{\"version\":5,\"explain\":\"必须更新\",\"lastQzupdateVersion\":3}");
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("检测到新版本，需要更新后才能继续使用\n必须更新", message);
        assertEquals(1, UpdateManager.instance.getQzupdate());
        dialog.dismiss();

        // Clears the recorded dialogs so that a null from check() proves no new prompt appeared.
        ShadowAlertDialog.reset();
        // Version 0 is not newer, so no dialog appears and the status ends at 3.
        assertNull(check("{\"version\":0}"));
        assertEquals(3, UpdateManageService.instance().updateStatus);
    }
}
