/*
 * Lets an activity pick and crop an image through a PicSelHelper, pass activity results to it, and
 * send the chosen image with a username. The constructor sets the helper up through initPicSel.
 * startUpdateProfileImage runs initPicSel again before each pick, so every pick writes to a new
 * timestamp-named PNG in the external cache directory.
 */
package com.evtator.inforelease.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evtator.common.ProgressDialogOpInterface;
import com.evtator.inforelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.widgets.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

public class BaseImageViewModel {
	
	/**
	 * Held weakly so this model does not keep the activity alive; each use calls get(), which may
	 * return null.
	 */
	protected WeakReference<Activity> mActivityPref = null;
	protected ProgressDialogOpInterface mOpInterface = null;
	protected PicSelHelper mPicSelHelper = null;
	protected String mSelPicPath = null;
	
	public BaseImageViewModel(Activity activity,ProgressDialogOpInterface opInterface){
		mActivityPref = new WeakReference<Activity>(activity);
		mOpInterface = opInterface;
		
		initPicSel();
	}
	
	protected void initPicSel(){
		// With no activity or no external cache, the helper stays null on the first call, and
		// startUpdateProfileImage then shows the error toast.
		if(mActivityPref.get() == null){
			return;
		}
		
		File outDir = mActivityPref.get().getExternalCacheDir();
		if(outDir == null){
			return;
		}
		// The name comes from the current milliseconds, e.g. 123_temp.png; delete clears any
		// leftover file there and its result is only logged.
		File headImageFile = new File(outDir, new Date().getTime() + "_temp.png");
		boolean ret = headImageFile.delete();
		LogHelper.d("ret:" + ret);
		
		if(mPicSelHelper == null){				
			mPicSelHelper = new PicSelHelper(mActivityPref.get());
		}
		mPicSelHelper.isFixedRatio = true;
		mPicSelHelper.setFixSizeAndShowText(true, "图片尺寸较小，清晰度不够，请重新上传");
		mPicSelHelper.setCutImageMaxSize(480, 640);
		mPicSelHelper.setDestUri(Uri.fromFile(headImageFile));
	}
	
	public Uri getPicImageUri(){
		if(mPicSelHelper != null){
			return mPicSelHelper.getImageUri();
		}
		
		return null;
	}
	
	public String getPicImagePath(){
		Uri uri = getPicImageUri();
		
		if(uri == null){
			return null;
		}else{
			return uri.getPath();
		}
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		LogHelper.d("requestCode:" + requestCode);
		
		if(mPicSelHelper == null){
			return false;
		}
		
		// False when no helper exists, telling the caller the result was not handled here.
		return (true == mPicSelHelper.handleActivityResult(requestCode, resultCode, data));
	}
	
	public void startUpdateProfileImage(){
		if(mPicSelHelper == null){
			Toast.makeText(mActivityPref.get(), mActivityPref.get().getString(R.string.error_save_file_tip),1500).show();
		}else{
			// Reuses the existing helper but points it at a fresh destination file.
			initPicSel();
			
			if (mPicSelHelper != null) {
				mPicSelHelper.showAddPicDialog();
			}
		}
	}
	
	public boolean sendProfileImage(String username, String profileImagePath,
			PicSelHelper.onFinishListener listener){		
        return mPicSelHelper.sendProfileImage(mOpInterface, username, 
        		profileImagePath, listener);
	}
}
