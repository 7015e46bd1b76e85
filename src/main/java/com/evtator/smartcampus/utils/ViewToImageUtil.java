/*
 * Captures a view by drawing it onto a canvas backed by a new bitmap, and writes a bitmap as a PNG
 * file. The bitmap returned by viewToBitmap can be passed straight to saveBitmapToSdCard.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evtator.inforelease.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A view drawn into a picture, and the picture kept as a PNG in the sign_image folder.
 */
public class ViewToImageUtil {

    /** The view as it is drawn now, at its laid-out size. */
    public static Bitmap viewToBitmap(View view) {
        // A view that has not been laid out yet has width or height 0, and createBitmap throws
        // IllegalArgumentException for a zero size, so call this only after layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes FileUtil.getSDPath()/sign_image/name; true when it is written. */
    public static boolean saveBitmapToSdCard(Context context, Bitmap bitmap, String name) {
        File dir = new File(FileUtil.getSDPath() + "/sign_image/");
        // If the folder is missing and cannot be made, the method returns false before any stream
        // is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // PNG is lossless, so the quality of 100 has no effect; the result of compress becomes
            // the method's result.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
