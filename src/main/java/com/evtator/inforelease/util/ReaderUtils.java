/*
 * Maps a media uri to a path with a single content resolver query that asks only for the DATA
 * column and reads the first row. The cursor is closed in every case before the result leaves the
 * method.
 */
package com.evtator.inforelease.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path behind a media store content:// uri, used to find the folder a picture or video is
 * in.
 */
public class ReaderUtils {

    /**
     * Returns the media store's DATA column of the uri, or the uri's own path when the store has
     * no row or no path for it.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // The resolver may return a null cursor, and then the uri's own path is used.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no
                // DATA column. That exception leaves this method after the finally block has
                // closed the cursor.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (path != null) {
                    return path;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }
}
