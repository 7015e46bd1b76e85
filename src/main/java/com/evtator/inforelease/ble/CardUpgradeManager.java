/*
 * Fetches card firmware version information and update files, and shows the dialogs around an
 * upgrade. getVersionTxtUrl requests mUpdateUrl, takes obj.url from the reply and hands it to
 * getCardVersionText, whose JSON goes to getVersionSuccess. After the user confirms a dialog,
 * getStudentCardupgradeFile fetches the file into the external cache directory and reports its
 * path. One shared instance keeps the latest callback and a weak reference to the latest context
 * passed to getInstance. mAlertDialog allows at most one alert at a time.
 */
package com.evtator.inforelease.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.FileUtils;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.FileRequest;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.utils.BaiscUrlUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CardUpgradeManager {


	private CallBackWrapper mCallBackWrapper = null;
	/**
	 * A weak reference, so once the context is collected, getSavePath returns null and
	 * getStudentCardupgradeFile returns false.
	 */
	private WeakReference<Context> mContextPref = null;
	private String mUpdateUrl = BaiscUrlUtils.getStudenCardUpdateUrl();
	private ProgressDialog mUpgradeProgressDialog = null;
	/**
	 * Card name placed into the upgrade dialog messages.
	 */
	public String mCardName = "校园卡";
	/**
	 * Shared by the upgrade dialog and the generic alert. While it is non-null, new dialog
	 * requests are ignored until the current one is dismissed.
	 */
	private Dialog mAlertDialog = null;
	
	private static CardUpgradeManager upgardeManager;
	
	private CardUpgradeManager(){
		
	}
	
	/**
	 * Every call replaces the callback and the context on the shared instance, so only the most
	 * recent caller receives events.
	 */
	public static CardUpgradeManager getInstance(Context context,CallBackWrapper callBackWrapper){
		if(upgardeManager == null){
			synchronized (CardUpgradeManager.class) {
				upgardeManager = new CardUpgradeManager();
				upgardeManager.mCallBackWrapper = callBackWrapper;
				upgardeManager.mContextPref = new WeakReference<Context>(context);
				return upgardeManager;
			}
		}else{
			upgardeManager.mCallBackWrapper = callBackWrapper;
			upgardeManager.mContextPref = new WeakReference<Context>(context);
			return upgardeManager;
			
		}
	}
	
	/**
	 * Typical order: willGetVersion, then getVersionSuccess or getVersionFailed; confirmUpgrade
	 * when the user accepts; then getUpgradeFileSuccess or getUpgradeFileFailed for the file.
	 */
	public interface CallBackWrapper{
		public void willGetVersion();
		public void getVersionSuccess(JSONObject jsonObject);
		public void getVersionFailed(String message);
		public void confirmUpgrade();
		public void getUpgradeFileSuccess(String upgradefilepath);
		public void getUpgradeFileFailed(String message);
		
		

	}

	
	/**
	 * Always returns true; the outcome arrives later through the callback.
	 */
	public boolean getVersionTxtUrl(){
		if(mCallBackWrapper != null){
			mCallBackWrapper.willGetVersion();
		}
		Net.instance().getJson(mUpdateUrl, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject obj = jsonObject.optJSONObject("obj");
				// A reply without obj, or with an empty url, reports getVersionFailed with a null
				// message.
				if(obj != null){
					 String downloadurl = obj.optString("url");
					 if(!downloadurl.isEmpty()){
						 getCardVersionText(downloadurl);
						 return;
					 }
				}

				if(mCallBackWrapper != null)
					mCallBackWrapper.getVersionFailed(null);
				
				
			}
			
			@Override
			public void onError(String message) {
				if(mCallBackWrapper != null)
					mCallBackWrapper.getVersionFailed(message);
				
				
			}
		});
		
		return true;
	}
	
	public void getCardVersionText(String url){
		// The reply JSON is handed unchanged to getVersionSuccess, which is left to interpret it.
		Net.instance().getRequest(url, null, false, 0, 0, Request.Priority.NORMAL, false, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if(mCallBackWrapper != null)
					mCallBackWrapper.getVersionSuccess(response);
				
				
			}
			
			@Override
			public void onError(String message) {
				if(mCallBackWrapper != null)
					mCallBackWrapper.getVersionFailed(message);
			}
		});
	}
	
	/**
	 * Builds the cache path from the last URL segment, so "a/b/fw.bin" gives cache dir +
	 * "/fw.bin". It returns null for a null or empty URL, a URL without "/", or a collected
	 * context.
	 */
	public String getSavePath(String url){
		if(url == null || url.isEmpty())
			return null;
		String[] split = url.split("/");
		if(split.length <= 1)
		return null;
		Context context = mContextPref.get();
		if(context == null){
			return null;
		}
		return context.getExternalCacheDir() + "/" + split[split.length-1];
	}
	
	
	/**
	 * Dismissing fires the listener that clears the field, so the next progress call creates a
	 * fresh dialog.
	 */
	public void hideUpgradeProgressDialog(){
		if (mUpgradeProgressDialog != null) {
			mUpgradeProgressDialog.dismiss();
		}
	}
	
	/**
	 * Uses the "upgrade" wording when the file is already cached and the "download and upgrade"
	 * wording otherwise. No dialog appears when no save path can be built.
	 */
	public void showNeedRepairUpgradeDialog(Activity activity,String DownLoadUrl){
		final String savepath = getSavePath(DownLoadUrl);
		LogHelper.d("savepath:" + savepath);
		if(savepath == null){
			return;
		}
		File savefile = new File(savepath);
		if(savefile.exists()){
			showDownloadUpgradeDialog(activity, DownLoadUrl,"升级","搜索到需要修复的"+mCardName+"固件，升级需要几分钟，升级过程中最好不要中断，是否升级？");
		}else{
			showDownloadUpgradeDialog(activity, DownLoadUrl,"下载升级","搜索到需要修复的"+mCardName+"固件，升级需要几分钟，升级过程中最好不要中断，是否下载并升级？");
		}
	}
	
	/**
	 * The dialog is created and shown on the first call only; later calls just move the bar, and
	 * percent is read against a maximum of 100.
	 */
	public void showUpgradeProgressDialog(Activity activity,int percent){
		if (mUpgradeProgressDialog == null) {
			mUpgradeProgressDialog = new ProgressDialog(activity);
			mUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mUpgradeProgressDialog.setCancelable(false);
			mUpgradeProgressDialog.setCanceledOnTouchOutside(false);
			mUpgradeProgressDialog.setMax(100);
			mUpgradeProgressDialog.show();
			mUpgradeProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mUpgradeProgressDialog = null;
					
				}
			});
		}
		mUpgradeProgressDialog.setProgress(percent);
	}
	
	private void showDownloadUpgradeDialog(Activity activity,
			final String DownLoadUrl,String title,String message) {
		// An alert already showing wins, and this request is dropped rather than queued.
		if(mAlertDialog != null)return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismiss comes before confirmUpgrade, so mAlertDialog is cleared and the callback
				// can open another dialog.
				dialog.dismiss();
				if(mCallBackWrapper != null){
					mCallBackWrapper.confirmUpgrade();
				}
			}
		};
		
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		};
		
		builder.setPositiveButton("确定", positiveListener);
		builder.setNegativeButton("取消", negativeListener);
		// Not cancelable, so only the two buttons close this dialog.
		builder.setCancelable(false);
		
		mAlertDialog = builder.create();
		// Clearing the field on dismiss is what lets the next dialog show; without it every later
		// request would be ignored.
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mAlertDialog = null;
				
			}
		});
		mAlertDialog.show();
	}
	
	
	/**
	 * Same cached-or-not choice as showNeedRepairUpgradeDialog, with wording for a new version
	 * instead of a repair.
	 */
	public void showDownloadUpgradeDialog(Activity activity,final String DownLoadUrl){
		final String savepath = getSavePath(DownLoadUrl);
		if(savepath == null){
			return;
		}
		LogHelper.d("savepath:" + savepath);
		File savefile = new File(savepath);
		if(savefile.exists()){
			showDownloadUpgradeDialog(activity, DownLoadUrl,"升级",mCardName+"版本有更新，升级需要几分钟，升级过程中最好不要中断，是否升级？");
		}else{
			showDownloadUpgradeDialog(activity, DownLoadUrl,"下载升级",mCardName+"版本有更新，升级需要几分钟，升级过程中最好不要中断，是否下载并升级？");
		}
	}
	
	
	public void hideAlertDialog(){
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
		}
	}
	
	public void showAlertDialog(Activity activity,String title,String message,boolean showCancel,DialogInterface.OnClickListener positiveListener,DialogInterface.OnClickListener negativeListener){
		LogHelper.d("mAlertDialog:" + mAlertDialog);
		if(mAlertDialog != null)return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", positiveListener);
		if (showCancel) {
			builder.setNegativeButton("取消", negativeListener);
		}
		// Unlike the upgrade dialog this one is cancelable; a back press closes it without calling
		// either listener, though the dismiss listener still clears the field.
		builder.setCancelable(true);
		mAlertDialog = builder.create();
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mAlertDialog = null;
				
			}
		});
		mAlertDialog.show();
	}
	
	
	/**
	 * A file already in the cache is reported as success without any network request. Otherwise
	 * the download goes to a temp file named after the target and is renamed when it completes.
	 */
	public boolean getStudentCardupgradeFile(String url){
		// Returns false when no download can start (bad URL or collected context), and true once
		// the cached file is reported or the request is queued. True does not mean the download
		// succeeded.
		if(url == null || url.isEmpty())
		return false;
		final String[] split = url.split("/");
		if(split.length <= 1)
		return false;
		Context context = mContextPref.get();
		if(context == null){
			return false;
		}
		final String newname = split[split.length-1];
		final String newpath = context.getExternalCacheDir() + "/" + newname;
		File newfile = new File(newpath);
		if(newfile.exists()){
            if(mCallBackWrapper != null){
            	mCallBackWrapper.getUpgradeFileSuccess(newpath);
            }
            return true;
		}
		
		// The temp name follows the target, so overlapping downloads do not write to the same file.
		final String tmppath = context.getExternalCacheDir() + "/" + newname + ".dd";
        // Registers the temp file for deletion when the JVM exits.
        new File(tmppath).deleteOnExit();
        
        FileRequest request = new FileRequest(url, tmppath, new Response.Listener<String>() {
           

			@Override
			public void onResponse(String response) {
				// FileUtils.rename takes a bare file name, so the finished file stays in the cache
				// directory as newname, matching the newpath reported next.
				FileUtils.rename(tmppath, newname);
		        if(mCallBackWrapper != null){
		        	mCallBackWrapper.getUpgradeFileSuccess(newpath);
		        }
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogHelper.d(error.getMessage());
				if(mCallBackWrapper != null){
		        	mCallBackWrapper.getUpgradeFileFailed(error.getLocalizedMessage());
		        }
				
			}
		});
        // The HttpClientDownloader cookie is attached before the request joins the application's
        // Volley queue, which runs it and calls one of the two listeners.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
        
        return true;
		
	}
	
	
}
