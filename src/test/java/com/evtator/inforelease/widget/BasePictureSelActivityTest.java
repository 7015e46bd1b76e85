/*
 * Checks the picture picker against a media store that holds no pictures. The activity starts and
 * its progress dialog is awaited until hidden. The screen must then stay open, with its grid left
 * without an adapter.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.GridView;

import com.evtator.inforelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The picture picker: the store's pictures after the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePictureSelActivityTest {

    @Test
    public void aDeviceWithNoPicturesShowsAnEmptyPicker() throws Exception {
        FakeMediaStore.install();
        BasePictureSelActivity screen = Robolectric.buildActivity(BasePictureSelActivity.class).setup().get();
        // Taken right after setup, so it is the dialog the scan shows; the wait below ends when
        // the scan hides it.
        final Dialog progress = ShadowDialog.getLatestDialog();
        SchoolServer.idleUntil(() -> !progress.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(((GridView) screen.findViewById(R.id.id_gridView)).getAdapter());
    }
}
