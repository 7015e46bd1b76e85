/*
 * Does its work on whatever thread executes run. run writes the archive by walking the source tree
 * recursively, then calls the listener exactly once. Entry names are built from a prefix that
 * grows by one folder name per level of depth.
 */
package com.evtator.gatecontrollerlib.whitelist;

import com.evtator.ad.pkg.BasePkgTools;
import com.evtator.inforelease.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files under a folder (paths relative to it) into one file, then reports 0 on success
 * or -1 on failure.
 */
public class ZipRunnable implements Runnable {
    private final BasePkgTools.OnPackListener mListener;
    private final String mSrcDir;
    private final String mDestPath;

    public ZipRunnable(BasePkgTools.OnPackListener listener, String srcDir, String destPath) {
        mListener = listener;
        mSrcDir = srcDir;
        mDestPath = destPath;
    }

    @Override
    public void run() {
        int ret = 0;
        // The listener is called only after try-with-resources has closed the stream, so the
        // archive is complete on disk when 0 is reported.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(mDestPath))) {
            // An empty prefix keeps the source folder's own name out of the entries: file a/b.txt
            // under srcDir is stored as "a/b.txt".
            addDir(out, new File(mSrcDir), "");
        } catch (IOException e) {
            LogHelper.e("zip " + mSrcDir + ": " + e);
            ret = -1;
        }
        if (mListener != null) {
            mListener.onFinished(ret);
        }
    }

    private void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable path or one that is not a directory. Such a
        // source is skipped, so it still yields an empty zip and a result of 0.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // Each folder gets its own entry ending in "/", so empty folders survive
                // unzipping.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                addDir(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns 0 or -1.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
