/*
 * Opens SmartCallHelpActivity and checks two things: its WebView loads the permission help page
 * from the school server's port, and its title's next button opens the system details page for
 * this app's own package.
 */
package com.evtator.smartcampus.communicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.evtator.edurelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartCallHelpActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void showsTheServersPermissionHelpAndOpensThisAppsSettings() {
        Activity activity = Robolectric.buildActivity(SmartCallHelpActivity.class).setup().get();
        String page = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL is built from the server address, so the port and the page path are checked
        // rather than the whole URL.
        assertTrue(page, page.contains(":" + SchoolServer.port() + "/") && page.endsWith("/permission/set.htm"));

        activity.findViewById(R.id.custom_title_next_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" followed by this app's package name, which points the settings
        // screen at this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
