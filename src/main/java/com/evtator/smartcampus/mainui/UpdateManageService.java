/*
 * Keeps one shared instance that runs app-update checks through UpdateManager and records progress
 * in updateStatus. init stores the current Activity, then either fetches the version URL with
 * checkUpdate or, once a URL is known, restarts the check with it. checkUpdate reads obj.url from
 * the response and passes it to startUpdateManage, which installs an UpdateListener that maps
 * callbacks to status codes and broadcasts, then starts the check. A prompt held back because a
 * login screen was on top stays at status 4 and can be shown later through startShow.
 */
package com.evtator.smartcampus.mainui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.upgrade.UpdateManager;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.utils.BaiscUrlUtils;

import org.json.JSONObject;

public class UpdateManageService {
	private Activity mActivity = null;
	private static UpdateManageService sInstance = null;
	/**
	 * Stays null until a version URL has arrived; init uses this to decide whether to fetch again.
	 */
	UpdateManager mUpdateManager = null;
	/**
	 * The last update URL, reused by init so a later call skips the version request.
	 */
	private String tagUrl;
	/**
	 * activityError sets status 5.
	 */
	public int updateStatus = 0; //0初始 1更新成功，-1 更新失败时，2,更新中 3,无需更新 4,弹出更新提示
	private DialogListener mDialogListener = null;

	/**
	 * The constructor is protected, so callers use instance(), which creates the single instance
	 * on its first call.
	 */
	protected UpdateManageService() {

	}

	public static UpdateManageService instance() {
		if (null == sInstance) {
			sInstance = new UpdateManageService();
		}
		return sInstance;
	}

	/**
	 * On the first call, this fetches the version URL; after a URL is known, a call from another
	 * activity goes straight to startUpdateManage(tagUrl) with no network request.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		Log.e("run",mActivity.getLocalClassName());
		if (mUpdateManager == null) {
			checkUpdate();
		} else {
			if (tagUrl == null){
				checkUpdate();
			}else {
				startUpdateManage(tagUrl);
			}
		}
	}

	public int getQzupdate(){
		if(mUpdateManager != null){
			return mUpdateManager.getQzupdate();
		}
		// 0 when no check has started yet.
		return 0;
	}

	private void startUpdateManage(String url) {
		// 启动程序更新检测
		updateStatus = 0;
		Log.e("run","-----------startUpdateManage");
		// The URL is kept before the activity check, so a later init can resume even if no
		// activity is set now.
		tagUrl = url;
		if (mActivity == null) {
			return;
		}
		mUpdateManager = UpdateManager.instance;
		// The shared UpdateManager is pointed at the current activity and given a fresh listener
		// on every start.
		mUpdateManager.setActivity(mActivity);
		mUpdateManager.setListener(new UpdateManager.UpdateListener() {

			@Override
			public void updateFailed() {
				updateStatus = -1;
			}

			@Override
			public void updateSuccess() {
				updateStatus = 1;
			}

			@Override
			public void cancelUpdate() {
				updateStatus = 2;
				// The caller's cancel callback fires only when a listener is set and the download
				// has not finished.
				if(null != mDialogListener && !mUpdateManager.isDownloadFinish){
					mDialogListener.dialogCancel();
				}
			}

			@Override
			public void noNeedUpdate() {
				updateStatus = 3;
			}

			@Override
			public void beforeShowUpgrade() {
				// Status 4 marks a prompt as pending; startShow only acts in this state.
				updateStatus = 4;
				LogHelper.d("");
				requestStoragePermissions();
				// 登录界面在最上层时不弹出更新提示
				if (SmartCampusApplication.getActivitys().size() > 0
						&& (SmartCampusApplication.getActivitys()
								.get(SmartCampusApplication.getActivitys()
										.size() - 1)
								.getLocalClassName()
								.equals("com.evtator.smartcampus.MyLoginActivity")
								|| SmartCampusApplication.getActivitys()
										.get(SmartCampusApplication
												.getActivitys().size() - 1)
										.getLocalClassName()
										.equals("com.evtator.smartcampus.MyNewLoginActivity"))) {

				} else {
					// Reached only when the top activity is neither of the two login screens;
					// otherwise the prompt stays pending at status 4.
					mUpdateManager.startShow();
				}
			}

			@Override
			public void activityError() {

				updateStatus = 5;
			}

			@Override
			public void dialogDismiss() {
				Intent intent = new Intent();
				// Other components learn about the dialog only through broadcasts, which are sent
				// only while an activity is set.
				intent.setAction(DIALOG_DISMISS);
				if (mActivity != null) {
					mActivity.sendBroadcast(intent);
				}
			}

			@Override
			public void dialogShow() {
				Intent intent = new Intent();
				intent.setAction(DIALOG_SHOW);
				if (mActivity != null) {
					mActivity.sendBroadcast(intent);
				}
			}

			@Override
			public void startUpdate() {
				updateStatus = 2;
			}
		});

		mUpdateManager.checkUpdate(tagUrl);
	}

	public void dismiss() {
		if (null != mUpdateManager) {
			mUpdateManager.dismiss();
		}
	}

	public void setDialogListener(DialogListener l) {
		mDialogListener = l;
	}

	public void startShow(DialogListener l) {
		mDialogListener = l;
		// Showing happens only when a prompt is pending; in any other status, only the listener is
		// stored.
		if(mUpdateManager != null && updateStatus == 4){
			mUpdateManager.startShow();
		}
	}

	public static final String STOMP_CONNECTION = "stomp_connection";
	public static final String IS_XGPUSH_AUTO_LOGIN = "isXGPushAutoLogin";
	public static final String AUTO_LOGIN = "auto_login";
	public static final String MANUAL_LOGIN = "manual_login";
	public static final String ACTIVITY_FINISH = "activity_finish";
	public static final String DIALOG_DISMISS = "dialog_dismis";
	public static final String DIALOG_SHOW = "dialog_show";

	public void checkUpdate() {
		String appversionUrl = BaiscUrlUtils.getAppVersionUrl();
		LogHelper.d("appversionUrl:" + appversionUrl);
		Net.instance().getJson(appversionUrl, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject obj = response.optJSONObject("obj");
				// A missing obj or an empty url stops here, and errors are ignored, so
				// updateStatus keeps its current value.
				if (obj != null) {
					String url = obj.optString("url");
					if (url != null && !url.isEmpty()) {
						LogHelper.e("-----------checkUpdate");
						startUpdateManage(url);
					}
				}
			}

			@Override
			public void onError(String strErrMsg) {
			}
		});
	}

	public static final int REQUEST_ALL_PERMISSIONS = 200;

	public void requestStoragePermissions() {
		LogHelper.d("");
		// Storage permission is requested at runtime only from API 23, using request code 200.
		if (Build.VERSION.SDK_INT >= 23) {
			PermissionUtils permissionUtils = new PermissionUtils(mActivity);
			permissionUtils.requestStoragePermissions(REQUEST_ALL_PERMISSIONS,
					1);
		}
	}

	public interface DialogListener {
		void dialogCancel();
	}
}
