/*
 * Manages local student portrait files, their downloads and a class's student list. mFaceDir is
 * shared static state: initFaceDir sets it, and getImageDir calls initFaceDir on first use when it
 * is still null. The download methods queue Volley FileRequests on the application's shared
 * request queue, attach the session cookie where needed, and report the saved path through a
 * CommonCallBack. The view-loading path tags each ImageView with the URL it asked for, so only a
 * matching completion is drawn on it. getSimpleStudentListData posts a query and turns the JSON
 * reply code into a success, re-login or error callback.
 */
package com.evtator.smartcampus.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evtator.common.CommonCallBack;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.DataResponse;
import com.evtator.inforelease.util.FileRequest;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.face.FaceRecognizeMgr;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.widgets.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentHelper {

    /**
     * Stays null until initFaceDir runs with a non-null SD path.
     */
    private static File mFaceDir = null;
    public static final String DATA_DIR_NAME = "hdpic";
    public static boolean isStudentType = false;
    public static File getFaceDir() {
        return mFaceDir;
    }
    /**
     * Lazily sets up the face directory, with the app's cache dir when the SD path cannot be
     * created.
     */
    public static String getImageDir() {
        if(getFaceDir() == null){
            initFaceDir(InfoReleaseApplication.getAppContext());
        }
        // The result has the form <faceDir>/hdpic/<userName>; for example, user "t1" under faceDir
        // /x gives /x/hdpic/t1. This method does not create the user folder.
        return getFaceDir().getAbsolutePath() + "/"+DATA_DIR_NAME+"/" + InfoReleaseApplication.authenobjData.userName;
    }

    /**
     * Returns "" when there is no logged-in user name, or when url is null, empty or the text
     * "null". Only the first comma-separated value of groupId and of subjectId is used, and the
     * two are joined with no separator: groupId "12,13" and subjectId "5" give the folder "125". A
     * null id contributes the text "null" to the folder name.
     */
    public static String getImageFilePath(String type, String url, String groupId, String subjectId) {
        if(InfoReleaseApplication.authenobjData==null || InfoReleaseApplication.authenobjData.userName==null) {
            return "";
        }

        if(url==null||url.isEmpty()||url.equalsIgnoreCase("null")) {
            return "";
        }

        String fileName = FileUtil.getImageFormatName(type, url);
        if(groupId!=null) {
            String[] groupIds = groupId.split(",");
            if(groupIds!=null && groupIds.length>0) {
                groupId = groupIds[0];
            }
        }
        if(subjectId!=null) {
            String[] subjectIds = subjectId.split(",");
            if(subjectIds!=null && subjectIds.length>0) {
                subjectId = subjectIds[0];
            }
        }
        File dir = new File(getImageDir(), groupId + subjectId);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir.getAbsolutePath() + "/" + fileName;
    }

    /**
     * Uses the SD path when it exists or can be created; if mkdirs fails, it falls back to the
     * context's cache dir. A null SD path leaves mFaceDir unchanged and skips the hdpic step.
     */
    public static void initFaceDir(Context c) {
        String path = FileUtil.getSDPath();
        if (path != null) {
            File d = new File(path);
            if (!d.exists()) {
                if (!d.mkdirs()) {
                    LogHelper.d("创建目录失败");
                    if(c != null) {
                        mFaceDir = c.getCacheDir();
                    }
                } else {
                    mFaceDir = d;
                }
            } else {
                mFaceDir = d;
            }
            // The hdpic subfolder sits under whichever base was chosen, so getImageDir's path
            // starts inside it.
            File hdpicdir = new File(mFaceDir, DATA_DIR_NAME);
            if (!hdpicdir.exists()) {
                hdpicdir.mkdir();
            }
        }
    }


    /**
     * Returns <cacheDir>/studenttemp and creates it with any missing parents; a failed mkdirs is
     * not reported.
     */
    public static File createDefaultStudentImageCacheDir(Context c) {
        File imgCacheDir = new File(c.getCacheDir(), "studenttemp");
        if (!imgCacheDir.exists()) {
            imgCacheDir.mkdirs();
        }
        return imgCacheDir;
    }

    /**
     * Reuses imagesavepath if the file is already there and otherwise downloads imageUrl to it. In
     * both cases the file is copied to portraitPath when that path is non-empty, and then the
     * callback gets the path. Returns at once when imagesavepath is null.
     */
    private static void downloadStudentImage(String imageUrl, final String imagesavepath, final String portraitPath,
                                              final CommonCallBack callBack) {
        if (null == imagesavepath) {
            return;
        }

        // The portrait's parent folder is created first, so copyFile has a target folder in both
        // the cached and the downloaded branch.
        if (portraitPath != null) {
            File portraitParentPath = new File(portraitPath).getParentFile();
            if (portraitParentPath != null) {
                FileUtils.createOrExistsDir(portraitParentPath);
            }
        }
        if (null != imagesavepath) {
            File f = new File(imagesavepath);
            // An existing file skips the network entirely. Here the callback gets the absolute
            // path, while the download branch passes imagesavepath exactly as it was given.
            if (f.exists()) {
                if(portraitPath != null && !portraitPath.isEmpty()){
                    com.evtator.inforelease.util.ImageUtils.copyFile(imagesavepath, portraitPath);
                }
                if(callBack != null){
                    callBack.callback(f.getAbsolutePath());
                }
                return;
            }
        }
        // The save folder must exist before the FileRequest writes the body to imagesavepath.
        File savePathDir = new File(imagesavepath).getParentFile();
        if (savePathDir != null) {
            FileUtils.createOrExistsDir(savePathDir);
        }

        com.android.volley.Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                LogHelper.d("onResponse:" + str);
                // The copy is made only after the response, so the portrait always mirrors a fully
                // written file.
                if(portraitPath != null && !portraitPath.isEmpty()){
                    com.evtator.inforelease.util.ImageUtils.copyFile(imagesavepath, portraitPath);
                }
                if (callBack != null) {
                    callBack.callback(imagesavepath);
                }

            }
        };

        // On failure neither the portrait copy nor the callback runs, so callers that wait on the
        // callback get no signal.
        com.android.volley.Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        FileRequest fileRequest = new FileRequest(imageUrl,imagesavepath,
                responseListener, errorListener, true);
        // Turning off Volley's response cache makes every request that gets this far go to the
        // network.
        fileRequest.setShouldCache(false);
        fileRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(fileRequest);
    }

    /**
     * Delegates to downloadRelationImage, which downloads every time, even when the file already
     * exists, and makes no portrait copy.
     */
    public static void downloadProfilePhoto(Context context,String imageUrl, String imagesavepath, CommonCallBack callBack) {
        downloadRelationImage(imageUrl, imagesavepath,callBack);
    }

    /**
     * Unlike downloadStudentImage, this neither checks for an existing file nor creates the parent
     * folder. It sends the session cookie only when the URL contains "image.htm?userId".
     */
    private static void downloadRelationImage(String imageUrl, final String imagesavepath, final CommonCallBack callBack) {
        if (null == imagesavepath) {
            return;
        }


        com.android.volley.Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                if(callBack!=null){
                    callBack.callback(imagesavepath);
                }
            }
        };

        com.android.volley.Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        LogHelper.d("imageUrl:" + imageUrl + ",imagesavepath:" + imagesavepath);
        FileRequest fileRequest = new FileRequest(imageUrl,imagesavepath,
                responseListener, errorListener,true);
        fileRequest.setShouldCache(false);
        if(imageUrl!=null&& imageUrl.contains("image.htm?userId")){
            fileRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        }
        InfoReleaseApplication.requestQueue.add(fileRequest);

    }

    /**
     * When ImageUtils.getProfilePhoto returns a file, the download is also copied there. No
     * callback is passed, so the result exists only on disk.
     */
    public static void downloadAndSaveProfilePhoto(Context context,String imageUrl, String userId, String imagesavepath) {
        File faceFile = com.evtator.inforelease.util.ImageUtils.getProfilePhoto(context, userId);
        if (faceFile != null) {
            downloadStudentImage(imageUrl, imagesavepath, faceFile
                    .getAbsolutePath(),null);
        } else {
            downloadStudentImage(imageUrl, imagesavepath, null,null);
        }
    }

    /**
     * Tags the view with the requested URL and then downloads in the background. On completion it
     * shows the bitmap only if the context and the view are still reachable and the tag still
     * equals this URL. Weak references let the activity and the view be collected while the
     * request is pending.
     */
    private static void downloadAndloadStudentImage(Context context,final ImageView  userImage, String imageUrl,final String imagesavepath,
                                              String portraitPath) {

        final WeakReference<Context> weakReference = new WeakReference<>(context);
        final WeakReference<ImageView> weakImageView = new WeakReference<>(userImage);

        // The tag is set before the empty-path check, so even an aborted call replaces the view's
        // tag and makes an earlier pending URL count as stale.
        userImage.setTag(R.id.tag_url, imageUrl);
        if (null == imagesavepath || imagesavepath.isEmpty()) {
            return;
        }

        downloadStudentImage(imageUrl, imagesavepath, portraitPath, new CommonCallBack() {
            @Override
            public void callback(Object imagesavepathObject) {
                Context context = weakReference.get();
                ImageView userImage = weakImageView.get();
                if(context == null || userImage == null) {
                    return;
                }
                String imagesavepath = (String)imagesavepathObject;
                if (null==imagesavepath) {
                    return;
                }
                File f = new File(imagesavepath);
                String imageUrlTag = (String) userImage.getTag(R.id.tag_url);
                // A null URL together with a null tag counts as a match. If the bitmap then fails
                // to decode, the file is marked for deletion when the VM exits.
                if (imageUrl == null && imageUrlTag == null && f.exists()) {
                    Bitmap bitmap = com.evtator.inforelease.util.ImageUtils.loadBitmap(imagesavepath, userImage.getWidth(), userImage.getHeight());
                    if (bitmap != null) {
                        userImage.setImageBitmap(bitmap);
                    } else {
                        f.deleteOnExit();
                    }
                } else if (imageUrl != null && f.exists() && imageUrlTag != null && imageUrlTag.equals(imageUrl)) {
                    Bitmap bitmap = com.evtator.inforelease.util.ImageUtils.loadBitmap(
                            imagesavepath, userImage.getWidth(), userImage.getHeight());
                    if (bitmap != null) {
                        userImage.setImageBitmap(bitmap);
                    }
                }

            }
        });

    }

    /**
     * Only in the family version is a portrait copy path resolved; otherwise the download is shown
     * without a copy.
     */
    public static void downloadAndSaveProfilePhoto(Context context,ImageView  userImage, String imageUrl, String userId, String imagesavepath) {
        File faceFile = null;
        String portraitPath = null;
        if(SmartCampusApplication.mFamilyVersion){
            faceFile = com.evtator.inforelease.util.ImageUtils.getProfilePhoto(context, userId);
            if(faceFile!=null) {
                portraitPath = faceFile.getPath();
            }
        }
        LogHelper.d("setParentProfileImage portraitPath:"+portraitPath+"imagesavepath:"+imagesavepath);
       downloadAndloadStudentImage(context,userImage,imageUrl,imagesavepath,portraitPath);
    }

    /**
     * Sets a placeholder by sex (0 girl, 1 boy, any other value neutral), then downloads the
     * stored image and draws it over the placeholder. A null bean shows only the neutral
     * placeholder.
     */
    public static void loadProfile(StudentBean bean, ImageView imageView, int position , Activity activity){
        int placeImageId;
        if (bean != null) {
            if(bean.sex == 0){
                placeImageId = R.drawable.icon_girl_default;
            }else if(bean.sex == 1){
                placeImageId = R.drawable.icon_boy_default;
            }else{
                placeImageId = R.drawable.icon_nothing_sex_default;
            }
        }else{
            imageView.setImageResource(R.drawable.icon_nothing_sex_default);
            return;
        }

        imageView.setImageResource(placeImageId);
        LogHelper.d("student.imgSavePath:"+bean.imgSavePath+",imageurl:"+bean.imgUrl);
        StudentHelper.downloadAndSaveProfilePhoto(activity, imageView, bean.imgUrl, String.valueOf(bean.sid), bean.imgSavePath);

    }

    public static void loadStudentProfile(StudentBean bean, ImageView imageView, Activity activity){
        int placeImageId = R.drawable.icon_nothing_sex_default;
        if (bean != null) {
            if(bean.sex == 0){
                placeImageId = R.drawable.icon_girl_default;
            }else if(bean.sex == 1){
                placeImageId = R.drawable.icon_boy_default;
            }
        }else{
            imageView.setImageResource(R.drawable.icon_nothing_sex_default);
            return;
        }

        String studentImgUrl = SmartCampusUrlUtils.getStudentImgUrl(bean.sid);
        // Memory and disk caching are both off, so each load fetches the current server image
        // rather than an older copy.
        Glide.with(activity).load(studentImgUrl).placeholder(placeImageId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(placeImageId).into(imageView);

        // A new, detached ImageView receives the bitmap, so this call only saves bean.imgUrl to
        // disk and does not touch the visible view.
        StudentHelper.downloadAndSaveProfilePhoto(activity, new ImageView(activity), bean.imgUrl, String.valueOf(bean.sid), bean.imgSavePath);
    }

    /**
     * Falls back to the default_student drawable as the placeholder.
     */
    public static void loadStudentImage(String imagePath, String studentImgUrl, Context context, ImageView imageview){
        loadStudentImage(imagePath, studentImgUrl, context, imageview, com.evtator.smartband.R.drawable.default_student);
    }

    /**
     * Returns the image in the employee's face folder whose name, before the last underscore,
     * parses to faceImg; for example, ".../3_a.jpg" matches faceImg 3. If several files match, the
     * last one in listing order wins, and it returns null when none match. Each image name must
     * have a numeric prefix before an underscore, or substring or Integer.valueOf throws.
     */
    public static String getStudentImgList(Integer faceImg, String imgPath, String empId) {

        ArrayList<String> filess = new ArrayList<>();
        imgPath = FaceRecognizeMgr.getImageDir(imgPath, empId);
        File file = new File(imgPath);

        //如果文件夹为空，则返回
        File[] files = file.listFiles();
        // listFiles gives null when the path is not a listable folder. An empty folder instead
        // falls through the loops and also returns null.
        if (files == null) return null;

        String imgurl = null;
        for (int i = 0;i<files.length;i++){
            File itemFile = files[i];
            if(com.evtator.inforelease.util.ImageUtils.checkIsImageFile(itemFile.getPath())){
                filess.add(itemFile.getPath());
            }
        }
        for(int j=0;j<filess.size();j++){
            String path = filess.get(j);
            int startIndex = path.lastIndexOf("/")+1;
            int endIndex = path.lastIndexOf("_");
            if(Integer.valueOf(path.substring(startIndex,endIndex)).intValue() == faceImg.intValue()){
                imgurl = filess.get(j);
            }
        }
        return imgurl;
    }

    public static void loadStudentImage(String imagePath, String studentImgUrl, Context context, ImageView imageview, int defaultStuImageId){
        // The placeholder shows at once and stays if the download fails or finishes for a view
        // that has been retagged.
        imageview.setImageResource(defaultStuImageId);
        downloadAndloadStudentImage(context,imageview,studentImgUrl,imagePath,null);
    }

    public static void loadStudentImage(Context context,StudentBean studentBean,ImageView imageview){
        int defaultStuImageId = com.evtator.smartband.R.drawable.default_student;
        // sex -1 gets the neutral icon; values other than 0, 1 and -1 keep default_student.
        // studentBean must not be null.
        if(studentBean.sex == 0){
            defaultStuImageId = R.drawable.icon_girl_default;
        }else if(studentBean.sex == 1){
            defaultStuImageId = R.drawable.icon_boy_default;
        }else if(studentBean.sex == -1) {
            defaultStuImageId = R.drawable.icon_nothing_sex_default;
        }
        loadStudentImage(studentBean.imgSavePath,studentBean.imgUrl,context,imageview, defaultStuImageId);
    }

    /**
     * Posts to the class student query with groupid added as a URL parameter. Code 0 delivers the
     * list, possibly empty. Code -2 sends the user back to login and then notifies
     * sessionInvalidListener. Any other code shows msg as a toast and calls errorListener with
     * null. A JSON parse failure also reports null, while a network failure passes on the
     * VolleyError.
     */
    public static void getSimpleStudentListData(String groupid,
                                                final Activity context,
                                                final DataResponse.Listener<ArrayList<StudentBean>> listener,
                                                final DataResponse.ErrorListener errorListener,
                                                final DataResponse.SessionInvalidListener sessionInvalidListener) {

        String urlString = SmartCampusUrlUtils.makeUrl("/school/class/student/query.htm",null)
                +"?groupId="+groupid;

        LogHelper.d("urlString = "+ urlString);
        // Only the toast goes through this weak reference and is skipped once the activity is
        // gone.
        final WeakReference<Activity> weakReference = new WeakReference<>(context);
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.d("response = "+response.toString());
                        try {
                            if (response.getInt("code") == 0) {
                                ArrayList<StudentBean> result = new ArrayList<>();
                                // A missing "datas" object makes dataJob null and yields an
                                // empty result.
                                JSONObject dataJob = response.optJSONObject("datas");
                                JSONArray studentInfo = dataJob == null ? null : dataJob.optJSONArray("studentInfo");
                                if(null != studentInfo){
                                    JSONObject json;
                                    int length = studentInfo.length();
                                    for (int i = 0; i < length; ++i) {
                                        json = (JSONObject) studentInfo.get(i);
                                        StudentBean bean = new StudentBean();
                                        // The opt getters make a missing sid 0 and a missing
                                        // empName an empty string, so an incomplete entry still
                                        // adds a bean.
                                        bean.sid = json.optInt("sid");
                                        bean.empName = json.optString("empName").trim();
                                        result.add(bean);
                                    }
                                }
                                if (null != listener) {
                                    listener.onResponse(result);
                                }

                            } else if(response.getInt("code") == -2) {
                                InfoReleaseApplication.returnToLogin(context);
                                if(null != sessionInvalidListener) {
                                    sessionInvalidListener.onSessionInvalidResponse();
                                }
                            } else {
                                Activity activity = weakReference.get();
                                if(activity!=null) {
                                    Toast.makeText(activity, response.optString("msg"), 3000).show();
                                }
                                if(null != errorListener){
                                    errorListener.onErrorResponse(null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != errorListener) {
                                errorListener.onErrorResponse(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != errorListener) {
                    errorListener.onErrorResponse(error);
                }
            }
        });

        // Attaches the shared session cookie before queuing; the listeners run later, when Volley
        // delivers the response.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);

    }
}
