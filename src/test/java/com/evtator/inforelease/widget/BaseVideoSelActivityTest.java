/*
 * Checks the single-video picker. The fake store is filled with clips, each given a duration
 * through Robolectric's metadata shadow, and the screen is opened with a select type of 1. The
 * first test waits for the grid to fill, then checks the count label, the tap result and the
 * returned path. The second checks that a store of only long clips yields an empty adapter and a
 * zero count.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.inforelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Collections;

/**
 * The video picker for one video: the store's clips of up to 15 seconds; tapping one returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoSelActivityTest {

    @Test
    public void listsOnlyShortClipsAndReturnsTheTappedOne() throws Exception {
        FakeMediaStore.install("a.mp4", "long.mp4", "b.mp4");
        // Durations are in milliseconds and matched to the files by index: 15800 is still listed
        // and 16001 is not, so the cutoff lies between them.
        String[] durations = {"15800", "16001", "3000"};
        for (int i = 0; i < 3; i++) {
            ShadowMediaMetadataRetriever.addMetadata(FakeMediaStore.pictures.get(i), MediaMetadataRetriever.METADATA_KEY_DURATION, durations[i]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseVideoSelActivity.class)
                .putExtra("pic_select_type", 1);
        BaseVideoSelActivity screen = Robolectric.buildActivity(BaseVideoSelActivity.class, intent).setup().get();
        final GridView grid = screen.findViewById(R.id.id_gridView);
        // Two children means a.mp4 and b.mp4; long.mp4 is left out.
        SchoolServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("2个", ((TextView) screen.findViewById(R.id.id_total_count)).getText().toString());

        // Child 1 is b.mp4, the older of the two kept clips, which is why the expected result
        // below is pictures.get(2) rather than get(1).
        grid.getChildAt(1).findViewById(R.id.item_image).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Collections.singletonList(FakeMediaStore.pictures.get(2)),
                shadowOf(screen).getResultIntent().getStringArrayListExtra("sel_video"));
    }

    @Test
    public void withNoShortClipTheListIsEmpty() throws Exception {
        FakeMediaStore.install("long.mp4");
        ShadowMediaMetadataRetriever.addMetadata(FakeMediaStore.pictures.get(0), MediaMetadataRetriever.METADATA_KEY_DURATION, "16001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseVideoSelActivity.class)
                .putExtra("pic_select_type", 1);
        BaseVideoSelActivity screen = Robolectric.buildActivity(BaseVideoSelActivity.class, intent).setup().get();
        final GridView grid = screen.findViewById(R.id.id_gridView);
        // Only the adapter is awaited, since an empty list adds no children to wait for.
        SchoolServer.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("0个", ((TextView) screen.findViewById(R.id.id_total_count)).getText().toString());
    }
}
