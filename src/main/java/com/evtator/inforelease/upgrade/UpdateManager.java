/*
 * Runs an in-app upgrade through one shared singleton. checkUpdate fetches a JSON version
 * description, dealVersionUpdate compares it with the installed versionCode and tells the listener
 * whether an upgrade exists, and startShow or checkToForceUpdate then opens the notice dialog.
 * Confirming either hands off to an installed store app listed in the description, or opens a
 * progress dialog while a background thread streams the APK into the public Downloads folder and
 * launches the installer. mBean, cancelUpdate, mSavePath and the dialogs are shared between the UI
 * thread and that download thread. setActivity must be called first, because nearly every path
 * reads the weak activity reference.
 */
package com.evtator.inforelease.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Null until a version check succeeds, and cleared again by checkUpdate.
	 */
	AppVersionDetailBean mBean;

	private Dialog mDownloadDialog;
	private AlertDialog noticeDialog;
	private ProgressBar mProgress;
	private String mSavePath;
	private int progress;
	private Activity mActivity;
	/**
	 * Set by the download thread once the stream ends and never reset here, so a later download in
	 * the same process starts with it already true.
	 */
	public boolean isDownloadFinish ;
	/**
	 * Set by the Cancel button of the download dialog. The download loop polls it after each
	 * chunk, and failure callbacks stay silent while it is set. checkUpdate resets it.
	 */
	private boolean cancelUpdate = false;
	public static final UpdateManager instance = new UpdateManager();
	public boolean mUpdateFlag = false;

	private UpdateListener mListener = null;
	/**
	 * Weak reference, so the static singleton does not by itself keep a finished activity alive.
	 */
	private WeakReference<Activity> mActivityPref;

	public void dismiss(){
		// Does nothing once the activity is gone or destroyed, because its dialogs no longer have
		// a window.
		if(mActivityPref.get() == null || mActivityPref.get().isDestroyed()){
			return;
		}
		if(noticeDialog != null && noticeDialog.isShowing()){
			noticeDialog.dismiss();
		}
		if(mDownloadDialog != null && mDownloadDialog.isShowing()){
			mDownloadDialog.dismiss();
		}
	}
	public void setListener(UpdateListener l){
		mListener = l;
	}

	public interface UpdateListener{
		//在显示升级提示框前需要做的事情
		void beforeShowUpgrade();
		//开始升级事件
		void startUpdate();
		//升级成功
		void updateSuccess();
		//升级失败
		void updateFailed();
		//取消升级
		void cancelUpdate();
		//升级对话框弹出
		void dialogShow();
		//升级对话框消失
		void dialogDismiss();
		//Activity出现异常
		void activityError();
		void  noNeedUpdate();
	}
	/**
	 * Opens the notice dialog in forced mode only when the description sets qzupdate to 1 and its
	 * version is higher than the installed one. Returns true only when the dialog was opened.
	 */
	public boolean checkToForceUpdate(){
		if(mActivityPref.get() == null){
			return false;
		}
		if(mBean != null &&  mBean.qzupdate==1) {
			int versionCode = getVersionCode(mActivityPref.get());
			if (mBean.version > versionCode) {
				showNoticeDialog(1);
				return  true;
			}
		}
		return  false;
	}
	public void setActivity(Activity act){
		mActivity = act;
		mActivityPref = new WeakReference<Activity>(mActivity);
	}

	public Activity getActivity(){
		return  mActivity;
	}

	public  int getQzupdate(){
		if(mBean !=null){
			return mBean.qzupdate;
		}
		return 0;
	}

	void dealVersionUpdate(){
		int versionCode =  getVersionCode(mActivityPref.get());
		// An install older than lastQzupdateVersion is forced to update even if the description is
		// optional. For example, installed 5, lastQzupdateVersion 7 and version 9 set qzupdate to
		// 1. A value of 0 means no such floor.
		if(mBean.lastQzupdateVersion!=0 && mBean.lastQzupdateVersion>versionCode){
			mBean.qzupdate = 1; //兼容安卓，强制跟新
		}
		LogHelper.d("get version.txt file versionCode:"
				+ versionCode + ",version:" + mBean.version);
		// Only a strictly higher server version counts as new; an equal version goes to
		// noNeedUpdate. No dialog is opened here.
		if(mBean.version > versionCode) {
			if(mListener !=null){
				mListener.beforeShowUpgrade();
			}
		}else {
				if(mListener != null){
					mListener.noNeedUpdate();
				}
		}
	}

	public void startShow(){
		if(null != mBean){
			// Avoids stacking a second notice dialog over one that is already visible.
			if(noticeDialog == null || !noticeDialog.isShowing()){
				showNoticeDialog(mBean.qzupdate);
			}
		}

	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(final int forceUpdate){
		if(mActivityPref.get() == null || mActivityPref.get().isDestroyed()) {
			return;
		}

		Activity act = mActivityPref.get();
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.soft_update_title);
		if( forceUpdate ==0) {
			builder.setMessage(mActivityPref.get().getResources().getString(R.string.soft_update_info) + "\n" + mBean.explain);
		}else{
			builder.setMessage(mActivityPref.get().getResources().getString(R.string.soft_force_update_info) + "\n" + mBean.explain);
		}
		// The positive button gets a null listener here and a View click listener after show().
		// That listener replaces the default auto-dismiss, so a forced prompt can stay open.
		builder.setPositiveButton(R.string.soft_update_updatebtn,null);
		// Only optional updates get a Later button. Combined with setCancelable(false), a forced
		// prompt offers no other way out.
		if( forceUpdate ==0) {
			builder.setNegativeButton(R.string.soft_update_later,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (mListener != null) {
								mListener.cancelUpdate();
								mListener.dialogDismiss();
							}
						}
					});
		}
		noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.setCancelable(false);
		noticeDialog.show();
		if(mListener != null){
			mListener.dialogShow();
		}
		// getButton returns a view only after show(), which is why this follows it.
		View button = noticeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(button != null){
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// Without a usable store app, the in-app download starts. With one, an
						// optional prompt closes and reports startUpdate, while a forced prompt
						// stays on screen.
						if(!checkToStartMarketDetail()){
							noticeDialog.dismiss();
							showDownloadDialog(forceUpdate);
						}else {
							if( forceUpdate ==0) {
								if(noticeDialog != null && noticeDialog.isShowing()) {
									noticeDialog.dismiss();
									if(mListener != null){
										mListener.startUpdate();
									}
								}
							}
						}
					}
				});
		}
		TextView messageText = (TextView)noticeDialog.findViewById(android.R.id.message);
		if(messageText != null){
			messageText.setTextSize(15);
		}
	}
	void getVersiontxt(String url){
		Log.e("run", "url  "+ url);
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject server_return) {
				// A null body is reported like a network error.
				if(server_return != null){
					mBean = new AppVersionDetailBean(server_return);
					dealVersionUpdate();
				} else {
					if(mListener != null &&!cancelUpdate){
						mListener.updateFailed();
					}
				}
			}

			@Override
			public void onError(String ex) {
				if(mListener != null && !cancelUpdate){
					mListener.updateFailed();
				}
			}
		});
	}

	public void checkUpdate(String url){
		mUpdateFlag = true;
		// With mBean cleared, startShow and checkToForceUpdate do nothing until the new response
		// arrives.
		mBean = null;
		cancelUpdate = false;
		progress = 0;
		getVersiontxt(url);
	}

	/**
	 * Returns 0 when the package lookup fails, so any positive server version then looks newer.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Only checks whether both storage permissions are already granted; it never requests them.
	 */
	public boolean checkReadAndWritePermissions(){
		List<String> permissionList = new ArrayList<>();
		if(ContextCompat.checkSelfPermission(mActivityPref.get(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if(ContextCompat.checkSelfPermission(mActivityPref.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if(permissionList.size() == 0) {
			return true;
		}
		return false;
	}
	//检测是否可以直接通过应用商店升级
	public boolean checkToStartMarketDetail(){

		// Uses the first index whose store version is at least the new version and whose package
		// is installed. For example, versions [8, 10] with version 10 select index 1 if that
		// package resolves. The length check covers a package array shorter than the versions
		// array.
		if(mBean.mPlatformVersions == null || mBean.mPlatformPackges == null){
			return false;
		}else {
			Activity act = mActivityPref.get();
			for(int i = 0; i < mBean.mPlatformVersions.length; i ++){
				if(mBean.mPlatformPackges.length > i && mBean.mPlatformVersions[i] >= mBean.version &&
						isAppInstalled(act,mBean.mPlatformPackges[i]) ) {
					launchAppDetail(act, "com.evtator.edurelease", mBean.mPlatformPackges[i]);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 启动到应用商店app详情界面
	 * @param appPkg 目标App的包名
	 * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面
	 */
	public static void launchAppDetail(Context ctx, String appPkg, String marketPkg) {
		try {
			if (appPkg == null || appPkg.isEmpty())
				return;

			// Restricting the intent to marketPkg lets only that store handle it; otherwise the
			// system chooses among handlers. Any failure, including no handler, is only printed.
			Uri uri = Uri.parse("market://details?id=" + appPkg);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (marketPkg != null && !marketPkg.isEmpty()) {
				intent.setPackage(marketPkg);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Boolean isAppInstalled(Context context, String packagename) {
		// A package counts as installed when any activity resolves for an intent restricted to it,
		// comparing names without regard to case.
		Intent mainIntent = new Intent();
		mainIntent.setPackage(packagename);
		List<ResolveInfo> pkgAppsList = context
				.getPackageManager().queryIntentActivities(mainIntent, 0);

		if(pkgAppsList != null) {
			for(int i = 0; i < pkgAppsList.size() ; i++) {
				String pn = pkgAppsList.get(i).activityInfo.packageName;
				Log.d("update","pn:"+pn);
				if(pn.equalsIgnoreCase(packagename)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog(int forceUpdate) {
		if(mActivityPref.get() == null) {
			return;
		}

		// The check runs before any dialog is built, so a missing grant ends the flow with
		// updateFailed and a toast.
		if(!checkReadAndWritePermissions()){
			if(mListener!=null){
				mListener.updateFailed();
				ToastUtils.showShortToast("读写权限未打开，无法升级，请到设置中打开读写权限");
			}
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivityPref.get());
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mActivityPref.get());
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		if(forceUpdate == 0 ) {
			builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 设置取消状态
					dialog.dismiss();
					cancelUpdate = true;
					if (mListener != null) {
						mListener.cancelUpdate();
						mListener.dialogDismiss();
					}
				}
			});
		}
		mDownloadDialog = builder.create();
		mDownloadDialog.setCancelable(false);
		// Runs on every close, including the one posted by hideDownloadDialog after a download
		// ends or fails. Unless the user cancelled, a forced update brings the notice dialog back,
		// and an optional update whose download did not finish reports cancelUpdate.
		mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!cancelUpdate) {
					if (noticeDialog != null && !noticeDialog.isShowing()) {
						if(forceUpdate != 0 ){
							noticeDialog.show();
						}else {
							if (mListener != null && !isDownloadFinish) {
								mListener.cancelUpdate();
							}
						}
					}
				}
			}
		});
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}
	void updateProgress(final int progress){
		// Called from the download thread; the widget itself is changed only on the UI thread.
		if(mActivityPref.get() == null || mProgress == null) {
			return;
		}
		mActivityPref.get().runOnUiThread (new Runnable(){
			@Override
			public void run() {
				mProgress.setProgress(progress);
			}
		});
	}

	/**
	 * Installs and reports success on the UI thread. The name must match the file the download
	 * thread wrote under mSavePath.
	 */
	void downloadFinish(final String name){
		if(mActivityPref.get() == null) {
			return;
		}
		mActivityPref.get().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// 安装文件
				installApk(name);
				if(mListener != null) {
					mListener.updateSuccess();
				}
			}
		});
	}

	void downloadFailed(){
		if(mActivityPref.get() == null) {
			return;
		}
		mActivityPref.get().runOnUiThread (new Runnable(){

			@Override
			public void run() {
				if(mListener != null &&!cancelUpdate) {
					mListener.updateFailed();
				}
			}
		});
	}

	/**
	 * Dismissal errors are swallowed, and dialogDismiss is reported even if the dialog was already
	 * closed.
	 */
	void hideDownloadDialog(){
		if(mActivityPref.get() == null) {
			return;
		}
		mActivityPref.get().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(mDownloadDialog != null && mDownloadDialog.isShowing()){
					try {
						mDownloadDialog.dismiss();
					}catch (Exception e){

					}

				}
				if(mListener != null) {
					mListener.dialogDismiss();
				}
			}
		});
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// Stays false unless the stream ends normally. An unmounted card, a cancel or an I/O
			// error all reach downloadFailed, which is silent after a cancel.
			boolean flag = false;
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
					URL url = new URL(mBean.url);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					// The millisecond timestamp suffix gives every download a new file name.
					String filename = mBean.name + "_" + new Date().getTime();
					File apkFile = new File(mSavePath, filename);
					if(apkFile.exists()){
						apkFile.deleteOnExit();
					}

					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
						Log.e("downloadApkThread", e.getMessage());
					}

					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// read returns -1 at end of stream, which ends the loop before any write.
						// Progress is count over Content-Length as a percent, for example 51200 of
						// 102400 bytes gives 50.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						updateProgress(progress);
						if (numread <= 0) {
							// 下载完成
							downloadFinish(filename);
							// Set before the loop exits and before hideDownloadDialog posts the
							// dismissal, so the dismiss listener sees the download as finished.
							isDownloadFinish = true;
							flag = true;
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				LogHelper.e(e.getLocalizedMessage());
			} catch (IOException e) {
				e.printStackTrace();
				LogHelper.e("111"+e.getLocalizedMessage());
			}
			// 取消下载对话框显示
			hideDownloadDialog();

			if( flag ==false){
				downloadFailed();
			}
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk(String filename) {
		if(mActivityPref.get() == null) {
			return;
		}
		File apkfile = new File(mSavePath, filename);
		// Returns silently when the file is missing, yet downloadFinish still reports
		// updateSuccess.
		if (!apkfile.exists()) {
			return;
		}
		Log.d("UpdateManager", "installApk apkfile:" + apkfile.toString());
		// Before Android N a file URI is passed directly. From N on, the APK is shared through
		// FileProvider under the package name plus .fileprovider, which must match a provider the
		// app declares, and the grant flags let the installer read it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 执行动作
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		} else {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			String authority = mActivityPref.get().getPackageName() + ".fileprovider";
			Uri apkUri = FileProvider.getUriForFile(mActivityPref.get(), authority, apkfile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}
		mActivityPref.get().startActivity(intent);
	}
}
