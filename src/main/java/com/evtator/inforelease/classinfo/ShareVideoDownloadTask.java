/*
 * Runs as an Android AsyncTask: onPreExecute tells the listener the task has started, and
 * doInBackground downloads each share item's URL in turn into the public Movies folder. It then
 * asks the media scanner to index only the files that arrived, and onPostExecute gives the
 * listener how many succeeded. The list, context and listener are fixed at construction and only
 * read afterwards. download sends the session cookie held by HttpClientDownloader and reports each
 * item as a boolean, so one failed item never stops the rest.
 */
package com.evtator.inforelease.classinfo;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the videos of the share list (with the session's cookie) into the public Movies
 * folder, makes them known to the gallery, and hands the count of those it got to the listener.
 */
public class ShareVideoDownloadTask extends AsyncTask<String, Integer, Integer> {

    public interface OnVideoDownloadListener {
        void done(Integer result);

        void start();
    }

    private final Context mContext;
    private final List<ClassInfoShareBean> mShareList;
    private final OnVideoDownloadListener mListener;

    public ShareVideoDownloadTask(Context context, List<ClassInfoShareBean> shareList, OnVideoDownloadListener listener) {
        // Keeps the application context rather than the caller's, so a task that outlives a screen
        // does not hold on to that screen.
        mContext = context.getApplicationContext();
        mShareList = shareList;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.start();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The result of mkdirs is not checked; if the folder still does not exist, opening the
        // output file fails inside download, which catches the error and counts that item as
        // failed.
        dir.mkdirs();
        List<String> saved = new ArrayList<>();
        for (ClassInfoShareBean bean : mShareList) {
            // Names follow video_<id>_<milliseconds>.mp4; for example, id 42 at time 123456 gives
            // video_42_123456.mp4, so downloading the same item again writes a new file rather
            // than overwriting the old one.
            File file = new File(dir, "video_" + bean.id + "_" + System.currentTimeMillis() + ".mp4");
            if (download(bean.url, file)) {
                saved.add(file.getAbsolutePath());
            }
        }
        // Only the paths that were written reach the scanner, and the scan is skipped when nothing
        // was saved; the null callback means the task gets no notice when scanning ends.
        if (!saved.isEmpty()) {
            MediaScannerConnection.scanFile(mContext, saved.toArray(new String[0]), null, null);
        }
        // The count is 0 for an empty list or when every download failed.
        return saved.size();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.done(result);
        }
    }

    private boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            String cookie = HttpClientDownloader.getInstance().getCookie();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // A non-200 answer returns before the output file is opened, so no empty file is left
            // behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            LogHelper.d("download " + url + ": " + e);
            // Removes a partly written file, so a failed item leaves nothing in Movies.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
