/*
 * Uploads one local file as the multipart part "file1", with a "fileType" form field, to the
 * resource upload URL. A progress dialog is shown while the request runs, and the result is
 * reported through UploadListener. The response is parsed into a code and a list of per-file
 * items, and the items with status 0 supply the ids and URLs passed to uploadSuccess. Callbacks
 * reach the activity only through a weak reference, so once it has been collected they do nothing,
 * and the listener is not called.
 */
package com.evtator.inforelease.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.BaseActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.json.ResourceUploadBean;
import com.evtator.inforelease.json.ResourceUploadBeanParser;
import com.evtator.inforelease.json.ResourceUploadobjBean;
import com.evtator.inforelease.net.NetWorkRequest;
import com.evtator.inforelease.net.UrlUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResourceUploadHelper {
    /**
     * uploadSuccess gets two parallel lists of equal length: index i of each list comes from the
     * same accepted item.
     */
    public interface UploadListener {
        void uploadSuccess(ArrayList<String> fileIdList,ArrayList<String> fileUrlList);
        void uploadFailed();
    }

    ;

    /**
     * Returns false and starts nothing when activity is null. True only means the request was
     * handed to NetWorkRequest; the outcome arrives later through the listener.
     */
    public static boolean uploadProfileImage(BaseActivity activity,
                                             final String mPath, int fileType, final ResourceUploadHelper.UploadListener uploadListener) {
        if (null == activity) {
            return false;
        }

        activity.showProgressDialog();
        String resourceUploadUrl = UrlUtils.getResourceUploadUrl();
        LogHelper.d("URL:" + resourceUploadUrl);

        Map<String, File> fileMap = new HashMap<String, File>();
        Map<String, String> paramMap = new HashMap<String, String>();
        // The type is sent as a decimal string, so 3 becomes "3".
        paramMap.put("fileType", Integer.toString(fileType));
        File mFile = new File(mPath);
        fileMap.put("file1", mFile);

        // Holding the activity weakly keeps the pending callbacks from keeping it reachable; each
        // callback re-reads it and stops if it is gone.
        final WeakReference<BaseActivity> weakActivity = new WeakReference<BaseActivity>(activity);
        NetWorkRequest.UploadFiles(activity, resourceUploadUrl, fileMap,
                paramMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing happens before the activity check, so it runs even when the
                        // result is then dropped.
                        ResourceUploadBean theResult = ResourceUploadBeanParser
                                .parseResourceUploadBean(response);
                        BaseActivity activity = weakActivity.get();
                        if (null == activity) {
                            return;
                        }
                        // An unparseable response shows the failure toast and hides the dialog,
                        // but returns before uploadFailed, so the listener hears nothing.
                        if (null == theResult) {
                            activity.reportToast(
                                    R.string.fail_upload_photo);
                            activity.hideProgressDialog();
                            return;
                        }
                        LogHelper.d(response);

                        // Code 0 is the server-side success case, -2 sends the user to the login
                        // screen, and any other code shows the failure toast.
                        if (theResult.code == 0) {
                            if ((theResult.obj != null) && theResult.obj.size() > 0) {
                                ArrayList<String> photo_id = new ArrayList<String>();
                                ArrayList<String> photo_url = new ArrayList<String>();
                                for (ResourceUploadobjBean item:theResult.obj
                                     ) {
                                    // Only items with status 0 are kept. For statuses 0, 1, 0, the
                                    // ids and URLs of the first and third items are passed on, in
                                    // order.
                                    if (item.status == 0) {
                                    photo_id.add(Integer.toString(item.fileId));
                                    photo_url.add(item.url);
                                    }
                                }

                                if(photo_id.size() != 0) {
                                    // This return skips the uploadFailed call below, and the
                                    // progress dialog is not hidden on this path.
                                    uploadListener.uploadSuccess(photo_id,photo_url);
                                    return;
                                }else {
                                    activity.reportToast(
                                            R.string.fail_upload_photo);
                                    activity.hideProgressDialog();
                                }


                            } else {
                                activity.reportToast(
                                        R.string.fail_upload_photo);
                                activity.hideProgressDialog();
                            }
                        } else if (theResult.code == -2) {
                            activity.returnToLogin();
                            activity.hideProgressDialog();
                        } else {
                            activity.reportToast(R.string.fail_upload_photo);
                            activity.hideProgressDialog();
                        }
                        // Reached after an empty item list, no accepted items, code -2 or any
                        // other non-zero code, so a return to login is also reported as a failure.
                        uploadListener.uploadFailed();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport-level failure: the dialog is hidden, the error tip is shown,
                        // and then uploadFailed is called.
                        BaseActivity activity = weakActivity.get();
                        if (null == activity) {
                            return;
                        }
                        activity.hideProgressDialog();
                        activity.showErrorTip(R.string.fail_upload_photo);
                        uploadListener.uploadFailed();
                    }
                }, null);

        return true;
    }
}
