package com.evtator.inforelease.plan.create.pictureAdd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.evtator.inforelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The picture picker as the task-answer screen opens it: the pictures of the media store, no
 * more than the screen allows, and the chosen paths back as "img_data".
 */
@RunWith(RobolectricTestRunner.class)
public class PictureAddActivityTest {

    /** The device's media store, holding the pictures of the test. */
    public static class Media extends ContentProvider {
        static final ArrayList<String> pictures = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            for (String picture : pictures) {
                cursor.addRow(new Object[] {picture});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void choosesNoMoreThanTheScreenAllowsAndReturnsThePaths() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String[] names = {"a.jpg", "b.jpg", "c.jpg"};
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, names[i]);
            file.createNewFile();
            // Newest first: a, b, c.
            file.setLastModified(1000000L * (3 - i));
            Media.pictures.add(file.getPath());
        }
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The task answer has 7 of its 9 files: 2 more may be chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureAddActivity.class)
                .putExtra("img_count", 2).putExtra("fileType", 21);
        ActivityController<PictureAddActivity> controller = Robolectric.buildActivity(PictureAddActivity.class, intent).setup();
        PictureAddActivity screen = controller.get();
        final GridView grid = screen.findViewById(R.id.id_gridView);
        SchoolServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.item_select).performClick();
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.custom_title_next_btn).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<String> chosen = result.getStringArrayListExtra("img_data");
        assertEquals(Media.pictures.subList(0, 2), chosen);
    }

    @Test
    public void theMaximumFollowsTheCallersList() {
        // Health report pictures: 3 places; letters: 9 files and the add tile; remarks: counted
        // with 2 more; task answers: the number left itself; never less than one.
        assertEquals(Arrays.asList(2, 7, 7, 9, 4, 1), Arrays.asList(PictureAddActivity.getMaxCount(19, 1),
                PictureAddActivity.getMaxCount(17, 3), PictureAddActivity.getMaxCount(14, 4),
                PictureAddActivity.getMaxCount(18, 0), PictureAddActivity.getMaxCount(21, 4),
                PictureAddActivity.getMaxCount(19, 3)));
    }
}
