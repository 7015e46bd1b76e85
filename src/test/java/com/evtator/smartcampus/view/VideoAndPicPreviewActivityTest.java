/*
 * Tests VideoAndPicPreviewActivity with file lists passed in the CommonFileBeans extra. One test
 * deletes every file in edit mode and checks the result intent. One saves a remote picture served
 * by SchoolServer into MediaStore. One starts a remote video while ShadowSlowRetriever holds back
 * its metadata. Each test builds the activity with setup() and then runs the main looper, directly
 * or through SchoolServer.idleUntil, before checking results.
 */
package com.evtator.smartcampus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class VideoAndPicPreviewActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void deletingInEditModeReturnsTheRemovedFilesAndClosesWhenNoneIsLeft() {
        ArrayList<CommonFileBean> files = new ArrayList<>();
        for (String url : new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}) {
            CommonFileBean bean = new CommonFileBean();
            bean.fType = 1;
            bean.fileUrl = url;
            files.add(bean);
        }
        // as the letter and award screens open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAndPicPreviewActivity.class);
        intent.putExtra("CommonFileBeans", (java.io.Serializable) files);
        // Opening on position 1 means the first delete removes b.jpg and the second a.jpg, which
        // is the order remove_list must show.
        intent.putExtra("mPosition", 1);
        intent.putExtra("is_edit", "edit");
        ActivityController<VideoAndPicPreviewActivity> controller =
                Robolectric.buildActivity(VideoAndPicPreviewActivity.class, intent).setup();
        Activity activity = controller.get();
        TextView delete = activity.findViewById(R.id.custom_title_next_btn2);

        // Two clicks remove both files; after the second one nothing is left, and the activity
        // finishes with its result.
        delete.performClick();
        delete.performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList("/sdcard/b.jpg", "/sdcard/a.jpg"), shadow.getResultIntent().getSerializableExtra("remove_list"));
        // empty_list reports that no file is left; false is the default if the extra is absent.
        assertTrue(shadow.getResultIntent().getBooleanExtra("empty_list", false));
    }

    @Test
    public void savingARemotePictureWritesItIntoTheGallery() {
        server.put("/res/a.jpg", "JPEG");
        CommonFileBean bean = new CommonFileBean();
        bean.fType = 1;
        // The picture is fetched from the local SchoolServer port, so the body "JPEG" registered
        // above becomes the bytes checked at the end.
        bean.fileUrl = "https://localhost:" + SchoolServer.port() + "/eMedia/res/a.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAndPicPreviewActivity.class)
                .putExtra("CommonFileBeans", new ArrayList<>(Arrays.asList(bean)));
        Activity screen = Robolectric.buildActivity(VideoAndPicPreviewActivity.class, intent).setup().get();
        ShadowContentResolver gallery = Shadows.shadowOf(screen.getContentResolver());
        // Insert ids start at 1, so the new image row's URI is EXTERNAL_CONTENT_URI/1; writes to
        // that URI land in saved.
        gallery.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);

        screen.findViewById(R.id.custom_title_next_btn).performClick();
        // The toast only follows the download and the write, so the looper is idled until it
        // appears.
        SchoolServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已保存至本地相册", ShadowToast.getTextOfLatestToast());
        assertEquals("JPEG", saved.toString());
    }

    @Test
    @Config(shadows = ShadowSlowRetriever.class)
    public void aRemoteVideoLoadsWhileTheServerIsSlowToSendItsDetails() {
        // A fresh latch for this test; the finally block releases it so no thread stays blocked,
        // and clears the static field for other tests.
        ShadowSlowRetriever.answer = new CountDownLatch(1);
        try {
            CommonFileBean bean = new CommonFileBean();
            bean.fType = 3;
            bean.fileUrl = "http://s/v.mp4";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAndPicPreviewActivity.class)
                    .putExtra("CommonFileBeans", new ArrayList<>(Arrays.asList(bean)));
            Activity screen = Robolectric.buildActivity(VideoAndPicPreviewActivity.class, intent).setup().get();
            // the video starts a moment after the page shows
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            VideoView player = (VideoView) ((ViewGroup) screen.findViewById(R.id.videoView_rl)).getChildAt(0);
            assertEquals("http://s/v.mp4", Shadows.shadowOf(player).getVideoURIString());

            // Releasing the latch lets the metadata read finish; the player is then expected to be
            // sized to the display's full width and height.
            ShadowSlowRetriever.answer.countDown();
            DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            SchoolServer.idleUntil(() -> player.getLayoutParams().width == display.widthPixels);
            assertEquals(display.heightPixels, player.getLayoutParams().height);
        } finally {
            // Counting down after the release above has no effect; it matters only when an
            // assertion failed first.
            ShadowSlowRetriever.answer.countDown();
            ShadowSlowRetriever.answer = null;
        }
    }
}
