/*
 * Drives the student profile-picture flow: startUpdateProfileImage stores the student and opens a
 * guide screen, a confirmed guide opens the picture dialog, a successful crop opens a preview
 * screen, and a confirmed preview uploads the image and copies it into place before notifying the
 * caller's listener. Each step comes back through the host activity, which must forward
 * onActivityResult into handleActivityResult. mBean, mNeedUploadImage and mSelPicPath carry state
 * between these separate callbacks, so startUpdateProfileImage must run before the results arrive.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtator.common.ProgressDialogOpInterface;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.BaseImageViewModel;
import com.evtator.inforelease.widget.PicSelHelper;
import com.evtator.smartband.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.guide.StuPicGuideActivity;
import com.evtator.smartcampus.utils.FileUtils;
import com.evtator.widgets.Toast;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

/**
 * 头像选择辅助类
 * 在Activity里面使用必须要求重载onActivityResult,然后在里面调用handleActivityResult. 
* 例如
* @Override
*protected void onActivityResult(int requestCode, int resultCode, Intent data) {
*  if (true == mProfileViewModel.handleActivityResult(requestCode,resultCode,data)) {
*      return;
*  }
*  //activity选择图片或拍照返回一个等于-1的resultCode
*  else if (requestCode == XXXX && resultCode == -1) {
*      //do something
*  }
  */

public class ProfileImageViewModel extends BaseImageViewModel {

    /**
     * Request codes for the guide and preview screens. They share the host's onActivityResult with
     * the picture helper's and cropper's codes, so they must stay distinct from those.
     */
    public static final int STUPIC_GUIDE_ACTIVITY_RESULT = 501;
    public static final int STUPIC_PREVIEW_ACTIVITY_RESULT = 502;
    /**
     * Caller's listener, run once a confirmed preview finishes: after the upload and file copies
     * when an upload happens, otherwise straight away.
     */
    private PicSelHelper.onFinishListener mFinishListener = null;
    private StudentBean mBean = null;
    /**
     * When false, a confirmed preview skips sendProfileImage and only notifies mFinishListener.
     */
    private boolean mNeedUploadImage = true;

    public ProfileImageViewModel(Activity activity, ProgressDialogOpInterface pdoi, PicSelHelper.onFinishListener finishListener) {
        super(activity,pdoi);
        this.mFinishListener = finishListener;
    }
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d("requestCode:"+requestCode);
        // The guide result is consumed whatever its code. Only RESULT_OK goes on, and initPicSel
        // runs first so mPicSelHelper exists before its dialog is shown.
        if (requestCode == STUPIC_GUIDE_ACTIVITY_RESULT) {
            if (resultCode==Activity.RESULT_OK) {
                super.initPicSel();
                if (mPicSelHelper != null) {
                    mPicSelHelper.showAddPicDialog();
                }
            }
            return true;
        }
        
        // The picture helper gets first claim on every other code, so the crop and preview
        // branches only see codes it does not consume.
        if (mPicSelHelper != null && mPicSelHelper.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode==Activity.RESULT_OK) {
                // A successful crop with no image URI ends the flow without a preview.
                if (getPicImageUri() != null) {
                    startStuPreviewActivity();
                }
            }
            return true;
        }
        else if (requestCode == STUPIC_PREVIEW_ACTIVITY_RESULT && resultCode==Activity.RESULT_OK) {
            Boolean confirm = data.getBooleanExtra("confirm",false);
            if (confirm == true) {
                LogHelper.d("mSelPicPath:"+mSelPicPath);
                if (mBean != null && mNeedUploadImage == true) {
                    sendProfileImage(mSelPicPath, mBean, new PicSelHelper.onFinishListener() {
                        @Override
                        public void onFinished() {
                            mFinishListener.onFinished();
                        }
                    });
                }
                else {
                    mFinishListener.onFinished();
                }
            }
            else {//重新上传图片吧
                super.initPicSel();
                if (mPicSelHelper != null) {
                    mPicSelHelper.showAddPicDialog();
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    protected void startStuGuideActivity(StudentBean stuBean) {
        if (mActivityPref.get() == null) return;
        Intent intent = new Intent();
        intent.setClass(mActivityPref.get(), StuPicGuideActivity.class);
        intent.putExtra("StudentBean", stuBean);
        mActivityPref.get().startActivityForResult(intent,STUPIC_GUIDE_ACTIVITY_RESULT);
    }

    /**
     * Hands the upload to the base class under the student's sid. When that reports back, it
     * copies the file at path to bean.imgSavePath and to the profile photo file for that sid,
     * creating each parent directory first, then calls finishListener. Returns false without
     * uploading when there is no activity, otherwise the base class's result. If the activity is
     * gone by the callback, nothing is copied and finishListener is not called.
     */
    public boolean sendProfileImage(String path, StudentBean bean, PicSelHelper.onFinishListener finishListener) {
        if (mActivityPref.get() == null) return false;
        return super.sendProfileImage(path, String.valueOf(bean.sid), new PicSelHelper.onFinishListener() {
            @Override
            public void onFinished() {
                if (mActivityPref.get() == null) return;

                File profileFile = ImageUtils.getProfilePhoto((Context) mActivityPref.get(), String.valueOf(bean.sid));
                File savePathFile = new File(bean.imgSavePath);
                File dir = savePathFile.getParentFile();
                if (dir != null) {
                    FileUtils.createOrExistsDir(dir);
                }
                File parent = null;
                if (null != profileFile) {
                    parent = profileFile.getParentFile();
                }
                if (parent != null) {
                    FileUtils.createOrExistsDir(parent);
                }
                ImageUtils.copyFile(path, bean.imgSavePath);
                // The profile copy is skipped when getProfilePhoto returns no file.
                if (null != profileFile) {
                    ImageUtils.copyFile(path, profileFile.getAbsolutePath());
                }
                finishListener.onFinished();
            }
        });
    }


    protected void startStuPreviewActivity() {
        if (mActivityPref.get() == null) return;
        // Stored here because the confirm branch of handleActivityResult uploads this path once
        // the preview returns.
        mSelPicPath = getPicImagePath();
        Intent intent = new Intent();
        intent.putExtra(StuPicPreviewActivity.IMAGE_PATH_STRING_EXTRA, mSelPicPath);
        if (mBean != null) {
            intent.putExtra(StuPicPreviewActivity.STUDENT_NAME, mBean.empName);
        }
        intent.setClass(mActivityPref.get(), StuPicPreviewActivity.class);
        mActivityPref.get().startActivityForResult(intent,STUPIC_PREVIEW_ACTIVITY_RESULT);
    }
    public void startUpdateProfileImage(StudentBean bean) {
        startUpdateProfileImage(bean, true);
    }
    /**
     * needUploadImage false lets the flow end at a confirmed preview without uploading.
     */
    public void startUpdateProfileImage(StudentBean bean, boolean needUploadImage) {
        if (mActivityPref.get() == null) return;
        mBean = bean;
        // Without a picture helper the flow stops at a toast and no guide screen opens.
        if (mPicSelHelper == null) {
            Toast.makeText(mActivityPref.get(),
                    mActivityPref.get().getString(R.string.error_save_file_tip), 1500).show();
        }
        else {
            startStuGuideActivity(bean);
        }
        // Set after the guide launches, which is still in time because it is read only when the
        // preview result arrives.
        mNeedUploadImage = needUploadImage;
    }

}
