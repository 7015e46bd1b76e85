/*
 * Checks the media add screen in image mode, with file type 21 and a maximum of three. One real
 * picture is put in the fake store, and the test server is given an upload answer. The test waits
 * for the grid, selects the picture and presses next. It then checks the upload request, the OK
 * result and the toast.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtator.inforelease.R;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.widget.pictureAdd.MediaAddActivity;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The media add screen for pictures: the camera tile and the store's pictures; the chosen one is
 * uploaded under the caller's file type, and the screen answers OK.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAddActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void uploadsTheChosenPictureUnderTheCallersFileType() throws Exception {
        FakeMediaStore.install("a.jpg");
        // Writes a real 40x30 bitmap over the empty file that install created, so the picture can
        // be decoded and uploaded.
        ImageUtils.saveBitmapToLocalFile(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), FakeMediaStore.pictures.get(0));
        server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":5}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaAddActivity.class)
                .putExtra("media_page_show_type", MediaAddActivity.SHOW_TYPE_IMAGE)
                .putExtra("media_image_file_type", 21).putExtra("max_count", 3);
        MediaAddActivity screen = Robolectric.buildActivity(MediaAddActivity.class, intent).setup().get();
        final RecyclerView grid = screen.findViewById(R.id.recyclerview);
        // Two children: the camera tile at 0 and a.jpg at 1.
        SchoolServer.idleUntil(() -> grid.getChildCount() == 2);
        assertEquals("1张", ((TextView) screen.findViewById(R.id.id_total_count)).getText().toString());

        grid.getChildAt(1).findViewById(R.id.item_select).performClick();
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        SchoolServer.Request upload = server.await("/resource/upload.htm");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(true, upload.body.contains("a.jpg"));
        // Pulls the fileType field out of the multipart body. The (?s) flag lets .* cross lines,
        // and the blank line after the part's headers marks where its value starts. The value then
        // runs to the next carriage return.
        assertEquals("21", upload.body.replaceAll("(?s).*name=\"fileType\".*?\r\n\r\n([^\r]*).*", "$1"));
        SchoolServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("成功上传1张图片", ShadowToast.getTextOfLatestToast());
    }
}
