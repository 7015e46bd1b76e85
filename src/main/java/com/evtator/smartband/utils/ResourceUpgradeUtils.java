/*
 * Downloads a student-card resource file into the app's external cache directory and tracks
 * upgrade progress in one shared progress dialog. The file name is the last segment of the URL
 * after splitting on slashes. getSavePath computes the same location without downloading. A
 * download is added to the shared Volley request queue with the downloader's cookie, and its
 * result arrives through ResourceUpgradeCallBack. The dialog is created on the first show, updated
 * by later calls, and set back to null on dismiss, so the next show builds a fresh one.
 */
package com.evtator.smartband.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.FileUtils;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.FileRequest;
import com.evtator.inforelease.util.LogHelper;

import java.io.File;

/** 学生卡资源升级 **/
public class ResourceUpgradeUtils {

    public interface ResourceUpgradeCallBack {
        void getUpgradeFileSuccess(String filePath);
        void getUpgradeFileFailed(String message);
    }

    public static boolean getStudentCardupgradeFile(Context context, String url, ResourceUpgradeCallBack callBack){
        if(url==null||url.isEmpty())
            return false;
        final String[] urlStrings = url.split("/");
        if(urlStrings.length<=1)
            return false;
        if(context==null)
            return false;
        final String newname = urlStrings[urlStrings.length-1];
        final String newpath = context.getExternalCacheDir()+ "/"+newname;
        if(new File(newpath).exists()) {
            return true;
        }

        // Downloads go to a temp file named after the target and are renamed on success, so an
        // interrupted download never leaves a file under the final name.
        final String tmppath = context.getExternalCacheDir()+ "/"+newname+".dd";
        new File(tmppath).deleteOnExit();
        FileRequest filerequest = new FileRequest (url, tmppath, new Response.Listener<String>() {
            @Override
            public void onResponse(String file) {
                // rename takes a bare file name, not a path, so the file stays in the cache
                // directory and ends up at newpath.
                FileUtils.rename(tmppath, newname);
                if(callBack!=null) callBack.getUpgradeFileSuccess(newpath);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.d(error.getMessage());
                if(callBack!=null) callBack.getUpgradeFileFailed(error.getLocalizedMessage());
            }
        });
        filerequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(filerequest);
        return true;
    }

    public static  String getSavePath(Context context, String url){
        if(url==null||url.isEmpty())
            return null;
        final String[] urlStrings = url.split("/");
        if(urlStrings.length<=1)
            return null;
        if(context==null)
            return null;
        final String newname = urlStrings[urlStrings.length-1];
        final String newpath = context.getExternalCacheDir()+ "/"+newname;
        return newpath;
    }

    private static ProgressDialog mUpgradeProgressDialog;
    public synchronized static void showUpgradeProgressDialog(Activity aty, int count, int countnow) {
        if (mUpgradeProgressDialog == null) {
            mUpgradeProgressDialog = new ProgressDialog(aty);
            mUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUpgradeProgressDialog.setCancelable(false);
            mUpgradeProgressDialog.setCanceledOnTouchOutside(false);
            mUpgradeProgressDialog.setMax(count);
            mUpgradeProgressDialog.show();
            mUpgradeProgressDialog.setProgress(countnow);

        }else if(mUpgradeProgressDialog != null&& aty != null&&!aty.isFinishing()){
            if(!mUpgradeProgressDialog.isShowing())
                mUpgradeProgressDialog.show();
            mUpgradeProgressDialog.setProgress(countnow);
        }
    }

    public static void dismissUpgradeProgressDialog(){
        if(mUpgradeProgressDialog != null){
            mUpgradeProgressDialog.dismiss();
            mUpgradeProgressDialog = null;
        }
    }

    /**
     * Does nothing before the dialog is first shown or after it is dismissed.
     */
    public static void setProgress(int countnow){
        if(mUpgradeProgressDialog != null)
            mUpgradeProgressDialog.setProgress(countnow);
    }
}
