/*
 * Groups static file-path helpers with an instance that shares an invitation text. Paths are
 * built, and their folders created, on each call; saveToCamera then writes a stream to such a
 * path. Sharing targets one messaging app by explicit package and activity, and shows a toast when
 * that app is not installed.
 */
package com.evtator.edurelease.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Files for sharing (the camera folder, the QR code folder) and sharing the app with a class's
 * parents through WeChat or QQ.
 */
public class ShareUtil {
    /**
     * Created on the first getInstance call and kept for the life of the process; only the first
     * caller's context is used.
     */
    private static ShareUtil sInstance = null;
    private Context mContext;

    private ShareUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ShareUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareUtil(context);
        }
        return sInstance;
    }

    /**
     * A new file name in the phone's camera folder, by the time of the call.
     */
    public static String getCameraPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The name is built from the time to the second, so two calls within one second return the
        // same path.
        return new File(dir, "IMG_" + TimeUtils.getDateStr(new Date(), TimeUtils.FORMAT_yyyyMMddHHmmss) + ".jpg").getPath();
    }

    /**
     * Copies the stream into the file at path and closes it; false when it could not be written.
     */
    public static boolean saveToCamera(InputStream in, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is written
            // with its real length n.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogHelper.d("saveToCamera: " + e);
            return false;
        } finally {
            // Both streams are closed on success and failure alike, so the caller's stream is
            // closed here as well.
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogHelper.d("saveToCamera: " + e);
            }
        }
    }

    /**
     * The folder of the QR code images, made when missing; ends with a separator.
     */
    public static String getAndCheckCodeDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "code");
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getPath() + File.separator;
    }

    public void shareAppToQQ(Activity activity, String groupId, String schoolName, String className) {
        shareApp(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", groupId, schoolName, className);
    }

    public void shareAppToWx(Activity activity, String groupId, String schoolName, String className) {
        shareApp(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", groupId, schoolName, className);
    }

    /**
     * Sends the invitation text to the given app; the school and class are named when known.
     */
    private void shareApp(Activity activity, String pkg, String cls, String groupId, String schoolName, String className) {
        StringBuilder text = new StringBuilder("邀请您使用智慧校园家长端");
        // Example: school A with a null class adds the separator and A. With both null nothing is
        // added, and a null groupId leaves out the class number.
        if (schoolName != null || className != null) {
            text.append("：").append(schoolName == null ? "" : schoolName).append(className == null ? "" : className);
        }
        if (groupId != null) {
            text.append("（班级号").append(groupId).append("）");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // An explicit component skips the system chooser, so only that app's share screen can
        // receive the text.
        intent.setClassName(pkg, cls);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "未安装该应用，无法分享", 3000).show();
        }
    }
}
