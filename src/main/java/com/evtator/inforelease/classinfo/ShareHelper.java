/*
 * A single static helper that writes a bitmap to a given path as a JPEG file.
 */
package com.evtator.inforelease.classinfo;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享用的图片文件
 */
public class ShareHelper {

    /**
     * 把图片存为path处的JPEG文件(目录不存在时建立)
     */
    public static File saveToLocal(Context context, Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are created first. If that fails, opening the stream throws
        // FileNotFoundException, which is an IOException.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting. The stream is closed even when compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
