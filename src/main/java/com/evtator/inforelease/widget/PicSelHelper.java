/*
 * The activity opens the choice with showAddPicDialog and must pass every onActivityResult to
 * handleActivityResult. The camera or gallery answer starts the crop through startCrop, and the
 * crop's answer reaches the activity through the same method. mCameraFile links startCamera to the
 * camera's answer, and mDestUri links startCrop to the size check and to getImageUri. Uploads are
 * separate: sendProfileImage and updateFaceImage build the file and text parts, and upload sends
 * them with NetWorkRequest.UploadFiles and reports through toasts and listeners.
 */
package com.evtator.inforelease.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.ProgressDialogOpInterface;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.NetWorkRequest;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.json.BaseBean;
import com.evtator.json.BaseBeanParser;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes a picture with the camera or picks one from the gallery, then crops it into the
 * destination file (at most the cut size; 3:4 when isFixedRatio, square for a round portrait).
 * The crop's answer (request 203) is left to the activity, which reads getImageUri(); the
 * helper also uploads a student photo or a guardian's face picture.
 */
public class PicSelHelper {

    /**
     * Called after a successful upload only.
     */
    public interface onFinishListener {
        void onFinished();
    }

    /**
     * Called when the server refuses the upload or the request itself fails.
     */
    public interface onErrorListener {
        void onError();
    }

    /** This helper's own request codes, apart from the screens' 2 to 5 and the crop's 203. */
    private static final int REQUEST_CAMERA = 0x5101;
    private static final int REQUEST_GALLERY = 0x5102;

    /** Crops at 3:4 when true; otherwise a round portrait is cut square and any other freely. */
    public boolean isFixedRatio = true;

    private final Activity mActivity;
    /**
     * Takes effect only when isFixedRatio is false, which its default of true prevents. It fixes a
     * 1:1 ratio, while the crop shape stays a rectangle.
     */
    private boolean mCircleCrop = false;
    /**
     * Passed to the crop as its requested size. With mFixSize, these are also the least width and
     * height a crop may have. They are 1920 by 1080 until setCutImageMaxSize is called.
     */
    private int mCutImageW = 1920;
    private int mCutImageH = 1080;
    private boolean mFixSize = false;
    private String mFixSizeText = "";
    /**
     * Read only by setTempDestPath, so setTempFileName must be called before it.
     */
    private String mTempFileName = "temp_head_image.png";
    private File mTempFile = null;
    private Uri mDestUri = null;
    /**
     * A new file for each shot, kept so the camera's answer can check that the file exists.
     */
    private File mCameraFile = null;

    public PicSelHelper(Activity activity) {
        mActivity = activity;
    }

    public void setCircleCrop(boolean circleCrop) {
        mCircleCrop = circleCrop;
    }

    public void setCutImageMaxSize(int w, int h) {
        mCutImageW = w;
        mCutImageH = h;
    }

    /**
     * With fixSize, a crop smaller than the cut size is refused with text.
     */
    public void setFixSizeAndShowText(boolean fixSize, String text) {
        mFixSize = fixSize;
        mFixSizeText = text;
    }

    public void setDestUri(Uri destUri) {
        mDestUri = destUri;
    }

    public void setTempFileName(String name) {
        mTempFileName = name;
    }

    /**
     * Crops into the temp file (setTempFileName) in the app's cache.
     */
    public void setTempDestPath() {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used instead.
        File dir = mActivity.getExternalCacheDir();
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        mTempFile = new File(dir, mTempFileName);
        mDestUri = Uri.fromFile(mTempFile);
    }

    /**
     * The temp file set by setTempDestPath; null before.
     */
    public File getTempFile() {
        return mTempFile;
    }

    /**
     * Where the cropped picture is.
     */
    public Uri getImageUri() {
        return mDestUri;
    }

    public void showAddPicDialog() {
        // Item 0 (拍照, take a picture) opens the camera, and item 1 (从相册选择, choose from the album)
        // opens the gallery. 取消 only closes the dialog.
        new AlertDialog.Builder(mActivity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startCamera();
                        } else {
                            startGallery();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void startCamera() {
        File dir = mActivity.getExternalCacheDir();
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        // The time in the name gives each shot its own file, so an earlier picture is not
        // overwritten.
        mCameraFile = new File(dir, System.currentTimeMillis() + "_camera.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to this file rather than returning
        // it in the answer's extras.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void startCrop(Uri source) {
        if (mDestUri == null) {
            // A crop with no destination set falls back to the temp file, so getImageUri is not
            // null once a crop has started.
            setTempDestPath();
        }
        CropImage.ActivityBuilder builder = CropImage.activity(source)
                .setOutputUri(mDestUri)
                .setActivityTitle("图片裁剪")
                .setAllowFlipping(false)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setRequestedSize(mCutImageW, mCutImageH);
        // isFixedRatio is checked first, so with both it and mCircleCrop set the ratio is 3:4.
        // With neither set, the ratio is free.
        if (isFixedRatio) {
            builder.setAspectRatio(3, 4).setFixAspectRatio(true);
        } else if (mCircleCrop) {
            builder.setAspectRatio(1, 1).setFixAspectRatio(true);
        }
        builder.start(mActivity);
    }

    /**
     * Takes the answers of the camera and the gallery (true) and goes on to the crop; the crop's
     * answer goes on to the activity (false), after a too small crop is refused when the size is
     * fixed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery answers return true even when cancelled, so the activity ignores
        // them. Only a camera file that was actually saved goes on to the crop.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && mCameraFile != null && mCameraFile.exists()) {
                startCrop(Uri.fromFile(mCameraFile));
            }
            return true;
        }
        if (requestCode == REQUEST_GALLERY) {
            // The gallery puts the chosen picture's uri in the answer's data, and it is passed to
            // the crop as it is.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                startCrop(data.getData());
            }
            return true;
        }
        // Only a successful crop with a fixed size and a known destination is measured. Every
        // other answer returns false and is left to the activity.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && mFixSize && mDestUri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixels are loaded; the width and height land in
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mDestUri.getPath(), options);
            // Either short side refuses the crop: with a cut size of 300 by 400, a 240 by 320
            // result is refused because 240 < 300. Returning true keeps the activity from using
            // it.
            if (options.outWidth < mCutImageW || options.outHeight < mCutImageH) {
                ToastUtils.showLongToast(mFixSizeText);
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads the picture as the photo of the student studentId; false, with nothing sent, when
     * the file is missing. The listener hears of a success.
     */
    public boolean sendProfileImage(final ProgressDialogOpInterface opInterface, String picFilePath,
                                    String studentId, final onFinishListener listener) {
        // A null path counts as a missing file.
        File photoFile = picFilePath == null ? null : new File(picFilePath);
        if (photoFile == null || !photoFile.exists()) {
            ToastUtils.showShortToast("请选择图片");
            return false;
        }
        Map<String, File> files = new HashMap<String, File>();
        Map<String, String> params = new HashMap<String, String>();
        // The student id is sent as sid and the picture as the file part named photo.
        params.put("sid", studentId);
        files.put("photo", photoFile);
        upload(opInterface, UrlUtils.getUpdatePhotoUrl(), files, params, listener, null);
        // true means only that the upload was started; the outcome arrives later through the
        // toasts and the listener.
        return true;
    }

    /**
     * Uploads the picture as the face picture of the guardian userId.
     */
    public void updateFaceImage(Context context, String filePath, String userId,
                                final onFinishListener listener, final onErrorListener errorListener) {
        // The picture is sent as the file part named file with no text parameters. The file is not
        // checked for existence, and no progress dialog is shown because opInterface is null.
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", new File(filePath));
        upload(null, SmartCampusUrlUtils.getRelationImageUrl(userId, 1), files, new HashMap<String, String>(),
                listener, errorListener);
    }

    private void upload(final ProgressDialogOpInterface opInterface, String url, Map<String, File> files,
                        Map<String, String> params, final onFinishListener listener,
                        final onErrorListener errorListener) {
        // The dialog shown here is hidden in both callbacks, so it does not stay up after the
        // request ends.
        if (opInterface != null) {
            opInterface.showProgressDialog();
        }
        LogHelper.d("url:" + url);
        NetWorkRequest.UploadFiles(mActivity, url, files, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (opInterface != null) {
                    opInterface.hideProgressDialog();
                }
                // A code of 0 means success. A null parse result counts as a failure.
                BaseBean baseBean = BaseBeanParser.parseBaseBean(response);
                if (baseBean != null && baseBean.code == 0) {
                    ToastUtils.showShortToast("上传照片成功!");
                    if (listener != null) {
                        listener.onFinished();
                    }
                    return;
                }
                // Shows the server's msg when it has text, otherwise the default 上传照片失败! (upload
                // failed).
                ToastUtils.showShortToast(baseBean == null || baseBean.msg == null || baseBean.msg.isEmpty()
                        ? "上传照片失败!" : baseBean.msg);
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (opInterface != null) {
                    opInterface.hideProgressDialog();
                }
                // Network and HTTP errors show the same failure text through the application's
                // error tip rather than a toast.
                InfoReleaseApplication.showErrorTip(mActivity, "上传照片失败!");
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        }, null);
    }
}
