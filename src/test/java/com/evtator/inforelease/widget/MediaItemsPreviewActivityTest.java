/*
 * Checks the media preview given a list of tiles and a tapped position. The camera tile must be
 * removed before paging and the position shifted to match. The tapped video's page must then show
 * its index and hand its path to a VideoView.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.evtator.inforelease.R;
import com.evtator.inforelease.widget.pictureAdd.MediaItemsPreviewActivity;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaItem;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaVideoItem;
import com.evtator.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The media preview as the picker hands it its tiles: the camera tile is dropped and the pager
 * opens on the tapped item, a video that plays.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaItemsPreviewActivityTest {

    @Test
    public void dropsTheCameraTileAndOpensOnTheTappedItem() {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        items.add(new MediaItem("camera", MediaItem.TYPE_PIC_CAMERA));
        items.add(new MediaItem("/sdcard/a.jpg", MediaItem.TYPE_IMAGE));
        // The video tile carries a MediaVideoItem built on the same path, and that path is what
        // the page's VideoView is checked to play.
        MediaItem video = new MediaItem("/sdcard/b.mp4", MediaItem.TYPE_VIDEO);
        video.videoItem = new MediaVideoItem(2, video.path, "", 5, 100L);
        items.add(video);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaItemsPreviewActivity.class)
                .putParcelableArrayListExtra("mediaitems", items).putExtra("position", 2);
        MediaItemsPreviewActivity screen = Robolectric.buildActivity(MediaItemsPreviewActivity.class, intent).setup().get();

        final RecyclerView pager = screen.findViewById(R.id.recyclerview);
        assertEquals(2, pager.getAdapter().getItemCount());
        final LinearLayoutManager layout = (LinearLayoutManager) pager.getLayoutManager();
        // The scroll to the start position lands after layout, so the test idles until item 1 is
        // the first one visible.
        SchoolServer.idleUntil(() -> layout.findFirstVisibleItemPosition() == 1);
        View page = layout.findViewByPosition(1);
        // The tip reads the position plus one over the count: index 1 of 2 gives 2/2.
        assertEquals("2/2", ((TextView) page.findViewById(R.id.tip)).getText().toString());
        VideoView videoView = page.findViewById(R.id.video_view);
        assertEquals("/sdcard/b.mp4", shadowOf(videoView).getVideoPath());
    }
}
