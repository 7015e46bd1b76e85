/*
 * Checks the media picker in one-photo mode, using the intent onePhoto builds. With the fake store
 * installed, the list shows the camera tile and then the pictures newest first, and checking one
 * finishes the screen with it. The second test skips install, so no permissions are granted. A
 * dialog then shows, and its left button closes the screen.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evtator.inforelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The media picker as the student-photo guide opens it for one photo: the camera tile, then the
 * pictures; checking one returns it at once. Without the permissions it explains first.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMediaSelectActivityTest {

    /**
     * Both extras together put the picker in its single-photo mode; each test uses this same
     * intent.
     */
    private Intent onePhoto() {
        return new Intent(RuntimeEnvironment.getApplication(), NewMediaSelectActivity.class)
                .putExtra("pic_select_type", 1).putExtra("pic_photo_type", true);
    }

    @Test
    public void checkingAPictureReturnsItAtOnce() throws Exception {
        FakeMediaStore.install("a.jpg", "b.jpg");
        NewMediaSelectActivity screen = Robolectric.buildActivity(NewMediaSelectActivity.class, onePhoto()).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Three children: the camera tile, a.jpg and b.jpg.
        SchoolServer.idleUntil(() -> list.getChildCount() == 3);

        // Child 2 is b.jpg, the older file, so pictures.get(1) is the expected result.
        list.getChildAt(2).findViewById(R.id.item_select).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Collections.singletonList(FakeMediaStore.pictures.get(1)),
                shadowOf(screen).getResultIntent().getStringArrayListExtra("sel_images"));
    }

    @Test
    public void withoutThePermissionsItExplainsAndClosesWhenRefused() {
        NewMediaSelectActivity screen = Robolectric.buildActivity(NewMediaSelectActivity.class, onePhoto()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The left button refuses the explanation, and refusing must finish the screen.
        dialog.findViewById(R.id.left_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
