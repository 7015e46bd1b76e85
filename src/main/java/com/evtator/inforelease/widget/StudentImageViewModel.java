/*
 * Drives picking a student photo and uploading it as the student's profile image. The constructor
 * configures a PicSelHelper to write its result to a fresh temp PNG in the activity's external
 * cache. startUpdateProfileImage repeats that setup and opens the picker dialog, and the activity
 * forwards results through handleActivityResult. getPicImagePath then yields the file to pass to
 * sendProfileImage. The activity is held weakly, and upload callbacks return early once it is
 * gone.
 */
package com.evtator.inforelease.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.ProgressDialogOpInterface;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.R;
import com.evtator.inforelease.net.NetWorkRequest;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.json.BaseBean;
import com.evtator.json.BaseBeanParser;
import com.evtator.widgets.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StudentImageViewModel {
	protected WeakReference<Activity> mActivityPref = null;
	protected ProgressDialogOpInterface mOpInterface = null;
	protected PicSelHelper mPicSelHelper = null;
	protected String mSelPicPath = null;
	
	public StudentImageViewModel(Activity activity, ProgressDialogOpInterface opInterface) {
		mActivityPref = new WeakReference<Activity>(activity);
		mOpInterface = opInterface;
		initPicSel();
	}
	
	
	protected void initPicSel(){
		// Setup stops early, leaving mPicSelHelper null, when the activity is gone or there is no
		// external cache directory.
		if(mActivityPref.get() == null)
			return;
		File dir = mActivityPref.get().getExternalCacheDir();
		if(dir == null)
			return;
		// The millisecond timestamp gives each setup its own output file; any existing file of
		// that name is deleted first, and the result is only logged.
		File tempFile = new File(dir, new Date().getTime() + "_temp.png");
		boolean ret = tempFile.delete();
		LogHelper.d("ret:" + ret);
		
		if (mPicSelHelper == null)
			mPicSelHelper = new PicSelHelper(mActivityPref.get());
		// Fixed-ratio cropping, a 480 by 640 crop size limit and a too-small-image message are set
		// on the helper.
		mPicSelHelper.isFixedRatio = true;
		mPicSelHelper.setFixSizeAndShowText(true, "图片尺寸较小，清晰度不够，请重新上传");
		mPicSelHelper.setCutImageMaxSize(480, 640);
		Uri outputUri = Uri.fromFile(tempFile);
		mPicSelHelper.setDestUri(outputUri);
	}
	

	public Uri getPicImageUri() {
		if(mPicSelHelper != null)
			return mPicSelHelper.getImageUri();
		return null;
	}
	
	public String getPicImagePath() {
		Uri uri = getPicImageUri();
		return uri==null ? null:uri.getPath();
	}
	
	/**
	 * Returns false while initPicSel has not created the helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		LogHelper.d("requestCode:" + requestCode);
		return mPicSelHelper != null && mPicSelHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void startUpdateProfileImage() {
		if (mPicSelHelper == null) {
			Toast.makeText(mActivityPref.get(),
					mActivityPref.get().getString(R.string.error_save_file_tip),
					1500).show();
			return;
		}
		// Setup runs again on each call so every pick targets a new temp file; the null check
		// covers a setup that stopped early this time.
		initPicSel();
		if(mPicSelHelper != null)
			mPicSelHelper.showAddPicDialog();
	}
	
	public boolean sendProfileImage(String picFilePath, String studentId, onFinishListener listener) {
		File photoFile = new File(picFilePath);
		if (!photoFile.exists()) {
			Toast.makeText(mActivityPref.get(), "请选择图片",
					1500).show();
			return false;
		}

		mOpInterface.showProgressDialog();		
		String urlString = UrlUtils.getUpdatePhotoUrl();
		Map<String, File> files = new HashMap<String, File>();
		Map<String, String> params = new HashMap<String, String>();
		// Sent as a multipart upload, with the student id in form field sid and the image as file
		// part photo.
		params.put("sid", studentId);
		files.put("photo", photoFile);
		LogHelper.d("urlString:"+urlString + ",sid:" + studentId);

		NetWorkRequest.UploadFiles(mActivityPref.get(), urlString, files, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String allByteRet) {
						LogHelper.d("");
						if(mActivityPref.get() == null)
							return;
						mOpInterface.hideProgressDialog();
						BaseBean baseBean = BaseBeanParser.parseBaseBean(allByteRet);
						if (baseBean == null) {
							Toast.makeText(mActivityPref.get(),
									"上传照片失败!", 1500).show();
							return;
						}
						LogHelper.d(allByteRet);
						// Code 0 is the only case that calls the listener; other codes show the
						// server's msg, or a fixed failure text when msg is empty.
						if (baseBean.code == 0) {
							Toast.makeText(mActivityPref.get(), "上传照片成功!",
									1500).show();
							listener.onFinished();
						} else {
							if(baseBean.msg == null || baseBean.msg.isEmpty()){
								Toast.makeText(mActivityPref.get(), "上传照片失败!",
										1500).show();
							}else{
								Toast.makeText(mActivityPref.get(), baseBean.msg,
										1500).show();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(mActivityPref.get() == null)
							return;
						mOpInterface.hideProgressDialog();
						InfoReleaseApplication.showErrorTip(mActivityPref.get(), "上传照片失败!");
					}
				}, null);
		// True means the request was sent, not that the upload succeeded; the outcome arrives
		// later through the callbacks.
		return true;
	}
	
	public interface onFinishListener{
		public void onFinished();
	}
}
