/*
 * Stands in for the device's media store. install creates empty files in the cache directory and
 * records their paths in the shared static list. It then registers this provider under the media
 * authority, grants the camera and storage permissions, and marks external storage as mounted. Any
 * query then returns one row per recorded path, in list order, whatever the selection or sort.
 */
package com.evtator.inforelease.widget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's media store in the pickers' tests: the pictures of the test, newest first, with
 * the permissions given and the storage mounted.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Shared by every test in the run; install clears it, so it holds only the latest call's
     * files, with the first name at index 0.
     */
    public static final ArrayList<String> pictures = new ArrayList<>();

    /** Makes the named pictures (the first the newest) and the store that lists them. */
    public static void install(String... names) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        pictures.clear();
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            file.createNewFile();
            // Times fall with the index: for three names they are 3000000, 2000000 and 1000000 ms,
            // so the first name is the newest.
            file.setLastModified(1000000L * (names.length - i));
            pictures.add(file.getPath());
        }
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public boolean onCreate() { return true; }

    public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
        // A null projection gets the single path column.
        String[] columns = projection == null ? new String[] {"_data"} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String picture : pictures) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Every column other than the path and the display name gets 1024, so any numeric
                // column reads as nonzero.
                row[i] = columns[i].equals("_data") ? picture
                        : columns[i].equals("_display_name") ? new File(picture).getName() : 1024;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues v) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
