/*
 * An AsyncTask: start runs on the UI thread before the work, the downloads run one after another
 * in the background, and done runs on the UI thread. done receives the original share list and the
 * paths that succeeded. The execute parameters are not used, since everything comes from the
 * constructor. Failed downloads are left out of the path list, so images can be shorter than
 * shareList.
 */
package com.evtator.inforelease.classinfo;

import android.content.Context;
import android.os.AsyncTask;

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
 * Downloads the pictures of the share list (with the session's cookie) into the app's cache, and
 * hands the local paths of those it got to the listener.
 */
public class ShareImageDownloadTask extends AsyncTask<String, Integer, List<String>> {

    public interface CbListener {
        void start();

        void done(List<ClassInfoShareBean> shareList, List<String> images);
    }

    private final File mDir;
    private final List<ClassInfoShareBean> mShareList;
    private final CbListener mListener;

    public ShareImageDownloadTask(Context context, List<ClassInfoShareBean> shareList, CbListener listener) {
        File dir = context.getExternalCacheDir();
        // Uses the internal cache when there is no external cache folder. Files go into a share
        // subfolder of it.
        mDir = new File(dir != null ? dir : context.getCacheDir(), "share");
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
    protected List<String> doInBackground(String... params) {
        List<String> images = new ArrayList<>();
        // Creating the folder each run is harmless when it already exists.
        mDir.mkdirs();
        for (ClassInfoShareBean bean : mShareList) {
            // Files are named by id, so id 7 becomes share/7.jpg, and a later download with the
            // same id overwrites the earlier file.
            File file = new File(mDir, bean.id + ".jpg");
            if (download(bean.url, file)) {
                images.add(file.getAbsolutePath());
            }
        }
        return images;
    }

    @Override
    protected void onPostExecute(List<String> images) {
        if (mListener != null) {
            mListener.done(mShareList, images);
        }
    }

    private boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The session cookie saved at sign-in is sent, so pictures that need the session can
            // load.
            String cookie = HttpClientDownloader.getInstance().getCookie();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Any status other than 200 counts as failure, before any file is written.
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
            // Removes a partly written file, so a failed download leaves no half picture behind.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                // Disconnecting on every path releases the connection, whether the download worked
                // or not.
                connection.disconnect();
            }
        }
    }
}
