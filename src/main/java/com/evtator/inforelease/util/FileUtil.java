package com.evtator.inforelease.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * The app's storage folder, file names for downloaded images, and folder clean-up.
 */
public class FileUtil {

    /**
     * The app's folder on external storage (internal storage when there is none).
     */
    public static String getSDPath() {
        Context context = Utils.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A file name for the image of id at the given version (a URL or a time), so that a new
     * version gets a new name: letters and digits of the version are kept, e.g. "12" and
     * "2020-01-02 03:04:05" give "12_20200102030405.jpg".
     */
    public static String getImageFormatName(String id, String version) {
        String stamp = version == null ? "" : version.replaceAll("[^0-9A-Za-z]", "");
        return id + "_" + stamp + ".jpg";
    }

    /**
     * The length of a video in milliseconds as text, or null when it cannot be read.
     */
    public static String getPlayDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the files and folders inside dir, keeping dir itself.
     */
    public static void deleteFilesInDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteDirWithFile(file);
        }
    }

    /**
     * Deletes dir (or a single file) with all it holds.
     */
    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            deleteFilesInDir(dir);
        }
        dir.delete();
    }
}
