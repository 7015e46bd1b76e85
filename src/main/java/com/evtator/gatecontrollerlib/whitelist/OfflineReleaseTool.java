/*
 * Runs an offline exchange with a gate controller for one of several tasks. It connects over
 * Bluetooth and asks the terminal for its hotspot credentials, or asks it to switch into hotspot
 * mode. It then joins that Wi-Fi hotspot, requests an offline release and downloads or uploads
 * files over HTTPS at the address and port the terminal reported. One shared instance holds the
 * current task (mTask) and step (mStep), and Bluetooth replies, Wi-Fi broadcasts and delayed
 * timeout messages move mStep forward. Each step arms a timeout on mHandler that the matching
 * reply cancels, and outcomes reach a caller-supplied UI handler as the public MSG_* codes. init
 * must run before any start*Task call, and quit undoes what init registered.
 */
package com.evtator.gatecontrollerlib.whitelist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtator.ad.element.StringUtils;
import com.evtator.common.BaseActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.ctrl.BleOpenListener;
import com.evtator.gatecontrollerlib.ctrl.BlueToothUtils;
import com.evtator.gatecontrollerlib.main.DeviceData;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.ble.DataUtil;
import com.evtator.inforelease.offline.WifiAdmin;
import com.evtator.inforelease.util.FileRequest;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.remotecontrol.BluetoothSendRecv;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OfflineReleaseTool {
	/**
	 * The only instance; the private constructor stops others, so every caller shares the task,
	 * step, dialog and Wi-Fi state below.
	 */
	public static final OfflineReleaseTool instance = new OfflineReleaseTool();
	public static String RELEASE_DIR = "offlinerelease";
	public static String RELEASE_ZIP_NAME = "offlinerelease.zip";
	/**
	 * Private codes are posted to mHandler, most as delayed timeouts that the matching Bluetooth
	 * reply or Wi-Fi event removes.
	 */
	private static final int MSG_UPLOAD_OFFLINE_PKG = 1001;
	private static final int MSG_REQ_TERMINAL_INFO_TIMEOUT = 1002;
	private static final int MSG_REQ_RELEASE_OFFLINE_TIMEOUT = 1003;
	private static final int MSG_CONNECT_AP_TIMEOUT = 1004;
	private static final int MSG_REQ_NET_HOSTAP_TIMEOUT = 1005;
	private static final int MSG_BLUETOOTH_RESULT_TIMEOUT = 1006;
	private static final int MSG_HEART_TIMEOUT = 1007;
	private static final int MSG_GET_LASTUPDATE_FILENAME_TIMEOUT = 1008;
	/**
	 * Public codes are sent only to the UI handler given to setUIHandler, some with a String
	 * payload in msg.obj.
	 */
	public static final int MSG_PREPARE_TO_RELEASE = 2009;
	public static final int MSG_UPGEADE_SUCCESS = 2010;
	public static final int MSG_UPGEADE_FAILED = 2011;
	public static final int MSG_GET_DEVICEINFO_SUCCESS = 2003;
	public static final int MSG_GET_DEVICEINFO_FAILED = 2004;
	public static final int MSG_GET_PERSONCERT_SUCCESS = 2005;
	public static final int MSG_GET_PERSONCERT_FAILED = 2006;
	public static final int MSG_UPLOAD_DATA_SUCCESS = 2007;
	public static final int MSG_UPLOAD_DATA_FAILED = 2008;
	public static final int MSG_GET_WHITELIST_SUCCESS = 2001;
	public static final int MSG_GET_WHITELIST_FAILED = 2002;
	public static final int MSG_CONNECT_BLE_SUCCESS = 2012;
	public static final int MSG_GET_LASTUPDATE_FILENAME_SUCCESS = 2013;
	public static final int MSG_GET_LASTUPDATE_FILENAME_FAILED = 2014;
	private static final int HEART_TIMEOUT = 60 * 1000;
	public static final int MSG_OPEN_BLE_SUCCESS = 4001;
	public static final int MSG_OPEN_BLE_FAILED = 4002;
	/**
	 * The task stored in mTask decides which transfer starts once the terminal accepts the
	 * release, and which failure code showMsg reports.
	 */
	public final static int TASK_CONNECT_BLE = 0;
	public final static int TASK_GET_WHITELIST = 1;
	public final static int TASK_ASYNC_DATA = 2;
	public final static int TASK_GET_PERSONCERT = 3;
	public final static int TASK_UPGRADE_FILE = 4;
	public final static int TASK_ASYNC_OFFLINE_DATA = 5;
	/**
	 * Step values must keep this numeric order, because the code compares them with >=, > and <,
	 * not just ==.
	 */
	private final static int STEP_BLUETOOTH_CONNECT = 1;
	private final static int STEP_REQ_TERMINAL_INFO = 2;
	private final static int STEP_REQ_NET_HOSTAP = 3;
	private final static int STEP_CONNECT_AP = 4;
	private final static int STEP_REQ_OFFLINE_RELEASE = 5;
	private final static int STEP_UPLOAD_PKG = 6;
	private final static int STEP_ASYNC_DATA = 7;
	private final static int STEP_TASK_FINISH = 8;
	private int mStep;
	protected DeviceData mDeviceData = null;
	private ProgressDialog mUploadProgDlg;
	private int mTask = 0;
	/**
	 * Set by the first showMsg of a run; every step method returns early while it is true, so
	 * later replies cannot restart a failed run. startProcess and init clear it.
	 */
	private boolean mInterrupt = false;
	protected WifiAdmin mWifiAdmin;
	/**
	 * -1 means no earlier network was recorded, and restoreWifiConnect then turns Wi-Fi off
	 * instead of reconnecting.
	 */
	private int mLastNetworkId = -1;
	private WifiConfiguration mHostWifiConfig = null;
	/**
	 * Hotspot SSID and password from the terminal's reply; empty or null means unknown, which
	 * makes checkHostIsOk fail and startProcess ask again.
	 */
	private String mHostApName = "";
	private String mHostApPwd = "";
	/**
	 * The gate's own hotspot address (the gate serves on 192.168.43.1:8080); this setting points
	 * it at this machine.
	 */
	public static String HOTSPOT_IP = "localhost";
	public static int HOTSPOT_PORT = 8080;
	/**
	 * Start at the static defaults and are replaced by the ip and port the terminal reports;
	 * download, picture and heartbeat URLs use these.
	 */
	private String mServerIp = HOTSPOT_IP;
	private int mServerPort = HOTSPOT_PORT;
	/**
	 * Held weakly, so getActivity returns null before init or once the activity is collected.
	 */
	private WeakReference<BaseActivity> mActivityPref = null;
	private WifiReceiver mWifiStateReceiver = new WifiReceiver();
	/**
	 * True only while the phone's current SSID contains the hotspot name; downloadPic and
	 * restoreWifiConnect depend on it.
	 */
	private boolean mConnectHostAp = false;
	protected BlueToothUtils mBleTool = null;

	private OfflineReleaseTool() {
	}

	public BaseActivity getActivity() {
		if (mActivityPref == null) {
			return null;
		}
		return mActivityPref.get();
	}

	/**
	 * Needs a live activity from init or resetActivity, because getActivity is dereferenced with
	 * no check.
	 */
	public Resources getResources() {
		return getActivity().getResources();
	}

	/**
	 * Runs on the thread that created the singleton. Bluetooth events from BlueToothUtils (its
	 * MSG_READ_DATA, MSG_CONNECT_FAILED and MSG_CONNECT_SUCESS) and internal timeouts are all
	 * routed through here, so step changes happen on one thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogHelper.d("mStep:" + mStep + ",msg.what:" + msg.what);
			switch (msg.what) {
			// After the hotspot step the rest of the run uses Wi-Fi, so a lost Bluetooth link is
			// only logged; before that it ends the run through showMsg.
			case BlueToothUtils.MSG_CONNECT_FAILED: // Bluetooth connection failed
				if (mStep >= STEP_CONNECT_AP) {
					LogHelper.d("ble connect failed when mStep:" + mStep);
				} else {
					showMsg(msg.obj.toString());
				}
				break;
			case MSG_UPLOAD_OFFLINE_PKG:
				showMsg("同步完成");
				break;
			// The two-argument retry dialog re-enters changeWifiConnectHostAp when the user
			// retries in this step.
			case MSG_CONNECT_AP_TIMEOUT:
				showRetryDialog("再次连接", getResources().getString(R.string.connect_AP_timeout));
				break;
			// The timeout armed in reqLastUpdateFileName becomes a plain failure for the UI,
			// without an alert.
			case MSG_GET_LASTUPDATE_FILENAME_TIMEOUT:
				sendUIHandlerMsg(MSG_GET_LASTUPDATE_FILENAME_FAILED, null);
				break;
			case MSG_UPLOAD_DATA_FAILED:
				showMsg("同步失败");
				break;
			case MSG_UPLOAD_DATA_SUCCESS:
				showMsg("同步完成");
				sendUIHandlerMsg(MSG_UPLOAD_DATA_SUCCESS, null);
				break;
			case MSG_UPGEADE_SUCCESS:
				showMsg("升级完成");
				sendUIHandlerMsg(MSG_UPGEADE_SUCCESS, null);
				break;
			case MSG_UPGEADE_FAILED:
				showMsg("升级失败");
				break;
			// A connect event only advances the run if it is still waiting on Bluetooth, so a
			// reconnect in a later step does not restart the sequence.
			case BlueToothUtils.MSG_CONNECT_SUCESS: // Bluetooth connected
				if (mStep == STEP_BLUETOOTH_CONNECT) {
					reqTerminalInfo();
				}
				break;
			case MSG_REQ_NET_HOSTAP_TIMEOUT:
				showMsg(getResources().getString(R.string.switch_network_timeout));
				break;
			case BlueToothUtils.MSG_READ_DATA: // data received over Bluetooth
				// BlueToothUtils delivers a Bundle whose "action" key names the reply and whose
				// "data" key holds its payload.
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					final String action = bundle.getString("action");
					String value = bundle.getString("data");
					handleReadData(action, value);
				}
				break;
			case MSG_REQ_TERMINAL_INFO_TIMEOUT:
				showMsg(getResources().getString(R.string.get_infor_timeout));
				break;
			case MSG_REQ_RELEASE_OFFLINE_TIMEOUT:
				showMsg(getResources().getString(R.string.publish_timeout));
				break;
			case MSG_BLUETOOTH_RESULT_TIMEOUT:
				showMsg(getResources().getString(R.string.wait_timeout));
				break;
			// Each tick sends one heartbeat and schedules the next one 60 seconds later, until
			// stopHeart removes the pending message.
			case MSG_HEART_TIMEOUT:
				startHeart();
				break;
			default:
				break;
			}
		}
	};

	protected void initWifi() {
		mWifiAdmin = new WifiAdmin(getActivity());
	}

	public void showUploadProg() {
		showProg(getResources().getString(R.string.menu_offline_publish), "正在同步数据");
	}

	/**
	 * One dialog is reused while it lives. The dismiss listener clears the field, so the next call
	 * builds a fresh non-cancelable spinner.
	 */
	private void showProg(String title, String msg) {
		if (getActivity() == null) {
			return;
		}
		if (mUploadProgDlg == null) {
			mUploadProgDlg = new ProgressDialog(getActivity());
			mUploadProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mUploadProgDlg.setCancelable(false);
		}
		mUploadProgDlg.setTitle(title);
		mUploadProgDlg.setMessage(msg);
		mUploadProgDlg.show();
		mUploadProgDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				mUploadProgDlg = null;
			}
		});
	}

	public void hideUpdateProg() {
		if (mUploadProgDlg != null) {
			mUploadProgDlg.dismiss();
		}
		mUploadProgDlg = null;
	}

	/**
	 * Marks the run done so that Wi-Fi events matching STEP_CONNECT_AP no longer move it on.
	 */
	public void taskFinished() {
		mStep = STEP_TASK_FINISH;
		hideUpdateProg();
	}

	private void showConnectProg() {
		showProg("连接闸机", "正在连接闸机");
	}

	private void addStatus(String text) {
		LogHelper.d("text");
	}

	/**
	 * Step 2. The 10 second timeout is removed when terminal_info_ack reaches handleReadData; if
	 * it fires first, the run ends with an error.
	 */
	private void reqTerminalInfo() {
		if (mInterrupt)
			return;
		mStep = STEP_REQ_TERMINAL_INFO;
		addStatus(getResources().getString(R.string.requir_terminal_infor));
		LogHelper.d("send terminal info req");
		Bundle bundle = new Bundle();
		bundle.putString("action", "terminal_info_req");
		byte[] data = BluetoothSendRecv.combineData(bundle);
		mBleTool.writeData(data);
		mHandler.sendEmptyMessageDelayed(MSG_REQ_TERMINAL_INFO_TIMEOUT, 10000);
	}

	/**
	 * Step 3 asks the terminal to become a hotspot. The payload is sent as written, and
	 * cfg_net_ack removes the 30 second timeout only if it arrives while still in this step.
	 */
	private void cfgTerminalNet2HostAp() {
		if (mInterrupt)
			return;
		mStep = STEP_REQ_NET_HOSTAP;
		addStatus("请求终端切换为HostAP模式");
		LogHelper.d("send config terminal network to host ap mode req");
		Bundle bundle = new Bundle();
		bundle.putString("action", "cfg_net_req");
		bundle.putString("data", "type=hostap&savenet=true&timeout=108000");
		byte[] data = BluetoothSendRecv.combineData(bundle);
		mBleTool.writeData(data);
		mHandler.sendEmptyMessageDelayed(MSG_REQ_NET_HOSTAP_TIMEOUT, 30000);
	}

	/**
	 * Runs on the main thread for the filter registered in init. It finishes the hotspot join when
	 * the connected SSID matches, and adds the hotspot config once Wi-Fi comes on.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogHelper.d("action:" + intent.getAction());
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// signal strength changes are ignored
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				LogHelper.d("网络状态改变");
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					LogHelper.d("wifi网络连接断开");
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// 连接到网络
					LogHelper.d("连接到网络:" + wifiInfo.getSSID() + " length: "
							+ wifiInfo.getSSID().length() + ",mLastNetworkId:"
							+ mLastNetworkId + ",mWifiAdmin.getNetworkId():"
							+ mWifiAdmin.getNetworkId()
							+ "，wifiInfo.getNetworkId()"
							+ wifiInfo.getNetworkId());
					addStatus(getResources().getString(R.string.connected_to)
							+ wifiInfo.getSSID());
					// Cleared on every connect event and set again only on a match, so joining any
					// other network makes downloadPic refuse.
					mConnectHostAp = false;
					if (mHostApName != null && mHostApName.length() > 0) {
						LogHelper.d("期望连接到网络:" + mHostApName + " length: "
								+ mHostApName.length());
						// Android's getSSID usually wraps the name in double quotes, so a
						// containment test is used: "\"Gate01\"" contains "Gate01".
						if (wifiInfo.getSSID().trim()
								.contains(mHostApName.trim())) {
							addStatus(getResources().getString(
									R.string.connected_hotspot));
							mHandler.removeMessages(MSG_CONNECT_AP_TIMEOUT);
							// The release request is sent only if the run is waiting on the
							// hotspot; a reconnect in a later step just restores mConnectHostAp.
							if (mStep == STEP_CONNECT_AP) {
								cfgTerminalPrepareOfflineRelease();
							}
							mConnectHostAp = true;
						} else {
							// Dropping to another network after the release was requested lowers
							// the step, so downloadPic refuses until a later match sends a new
							// release request.
							if (mStep > STEP_CONNECT_AP) {
								mStep = STEP_CONNECT_AP;
							}
						}
					}
					LogHelper.d("connect hoast ap success mConnectHostAp:"
							+ mConnectHostAp);
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					LogHelper.d("系统关闭wifi");
				} else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
					LogHelper.d("系统开启wifi");
					// Wi-Fi was off when changeWifiConnectHostAp ran and called openWifi; adding
					// the hotspot config now lets the next CONNECTED event finish the step.
					if (mStep == STEP_CONNECT_AP) {
						addStatus(getResources().getString(R.string.wifi_on));
						mHostWifiConfig = mWifiAdmin.CreateWifiInfo(
								mHostApName, mHostApPwd, WifiAdmin.TYPE_WPA);
						mWifiAdmin.addNetwork(mHostWifiConfig);
					}
				}
			}
		}
	}

	/**
	 * Held weakly, so results are silently dropped once the caller's handler is collected.
	 */
	public void setUIHandler(Handler handler) {
		mUIHandlerPref = new WeakReference<Handler>(handler);
	}

	/**
	 * Ends a run once. It sets mInterrupt, closes the progress dialog and sends the failure code
	 * that matches mTask; TASK_CONNECT_BLE has none. A null or empty message reports the failure
	 * without an alert, which the retry dialog's cancel button relies on.
	 */
	private void showMsg(String msg) {
		if (getActivity() == null)
			return;
		if (mInterrupt)
			return;
		mInterrupt = true;
		addStatus(msg);
		// Dismissing also fires the listener set in showProg, which clears mUploadProgDlg.
		if (mUploadProgDlg != null) {
			mUploadProgDlg.dismiss();
		}
		if (mTask == TASK_GET_WHITELIST) {
			sendUIHandlerMsg(MSG_GET_WHITELIST_FAILED, null);
		} else if (mTask == TASK_GET_PERSONCERT) {
			sendUIHandlerMsg(MSG_GET_PERSONCERT_FAILED, null);
		} else if (mTask == TASK_UPGRADE_FILE) {
			sendUIHandlerMsg(MSG_UPGEADE_FAILED, null);
		} else if (mTask == TASK_ASYNC_DATA) {
			sendUIHandlerMsg(MSG_UPLOAD_DATA_FAILED, null);
		} else if (mTask == TASK_ASYNC_OFFLINE_DATA) {
			sendUIHandlerMsg(MSG_UPLOAD_DATA_FAILED, null);
		}
		if (msg == null || msg.isEmpty())
			return;
		new AlertDialog.Builder(getActivity())
				.setTitle(
						getResources().getString(com.evtator.inforelease.R.string.menu_offline_publish))
				.setMessage(msg)
				.setNegativeButton(
						getResources().getString(com.evtator.inforelease.R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/**
	 * Step 5. The terminal answers with offline_hostap_port_info_ack carrying the HTTP port, and
	 * that reply removes the 10 second timeout.
	 */
	private void cfgTerminalPrepareOfflineRelease() {
		if (mInterrupt)
			return;
		mStep = STEP_REQ_OFFLINE_RELEASE;
		LogHelper.d("send release offline prog req");
		addStatus(getResources().getString(R.string.request_offline_transfer));
		Bundle bundle = new Bundle();
		bundle.putString("action", "release_offline_whitelist_req");
		bundle.putString("data", "");
		mBleTool.writeData(BluetoothSendRecv.combineData(bundle));
		mHandler.sendEmptyMessageDelayed(MSG_REQ_RELEASE_OFFLINE_TIMEOUT, 10000);
	}

	/**
	 * Posts an app package to action=updateapp. The URL is built from the static HOTSPOT_IP and
	 * HOTSPOT_PORT, not from the address the terminal reported.
	 */
	public void uploadUpgradeFile(final String uploadFilePath,
			final String uploadFileName) {
		String url = "https://" + HOTSPOT_IP + ":" + HOTSPOT_PORT + "/offline?action=updateapp&fname=" + uploadFileName;
		uploadFile(url, "appfile", uploadFilePath, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException exception) {
				LogHelper.d("post offline pkg error:"
						+ (exception != null ? exception.getLocalizedMessage() : null));
				// OkHttp runs callbacks on its own thread, so the dialog is shown through
				// runOnUiThread; retrying shows the spinner again and repeats the same upload.
				mActivityPref.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showRetryDialog("再次升级", "离线升级超时",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										showProg(
												getResources()
														.getString(
																R.string.menu_offline_publish),
												"正在升级程序");
										uploadUpgradeFile(uploadFilePath,
												uploadFileName);
									}
								});
					}
				});
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response)
					throws IOException {
				LogHelper.d("response:" + response.message());
				// Success is read from the HTTP status message, not the body: "appupdate_code:0"
				// splits into two parts and passes, while "appupdate_code:1" or a three-part
				// message fails.
				String[] messages = response.message().split(":");
				if (messages.length == 2
						&& messages[0].equalsIgnoreCase("appupdate_code")
						&& messages[1].equalsIgnoreCase("0")) {
					// Outcomes go through mHandler so the user message and UI notice come from the
					// thread that owns the dialogs.
					mHandler.sendEmptyMessage(MSG_UPGEADE_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MSG_UPGEADE_FAILED);
				}
			}
		});
	}

	/**
	 * Posts the prepared zip to action=upload; success means the response body contains
	 * "whiteupload_code:0".
	 */
	public void uploadZipFile(final String uploadFilePath) {
		String url = "https://" + HOTSPOT_IP + ":" + HOTSPOT_PORT + "/offline?action=upload";
		uploadFile(url, "filename", uploadFilePath, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException exception) {
				if (exception != null) {
					LogHelper.d("response:"
							+ exception.getLocalizedMessage());
				}
				mActivityPref.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showRetryDialog("再次同步", "同步数据超时",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										showUploadProg();
										uploadZipFile(uploadFilePath);
									}
								});
					}
				});
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response)
					throws IOException {
				String str = response.body().string();
				LogHelper.d("response:" + str);
				if (str.contains("whiteupload_code:0")) {
					mHandler.sendEmptyMessage(MSG_UPLOAD_DATA_SUCCESS);
					LogHelper.d("post offline pkg finished");
				} else {
					mHandler.sendEmptyMessage(MSG_UPLOAD_DATA_FAILED);
				}
			}
		});
	}

	private OkHttpClient mOkHttpClient = null;

	/**
	 * Built once and reused for later uploads, with long write timeouts for large files and a 10
	 * MiB response cache in the activity's external cache directory.
	 */
	private OkHttpClient getOkHttpClient() {
		if (mOkHttpClient == null) {
			File cacheDirectory = mActivityPref.get().getExternalCacheDir();
			mOkHttpClient = new OkHttpClient.Builder()
					.connectTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(300, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS)
					.cache(new Cache(cacheDirectory.getAbsoluteFile(), 10 * 1024 * 1024))
					.build();
		}
		return mOkHttpClient;
	}

	/**
	 * With no activity or a null path it returns without calling the callback at all. A missing
	 * file calls onFailure with null arguments, which both callers above check before logging.
	 */
	private void uploadFile(String url, String filename, String filePath, okhttp3.Callback callback) {
		if (mActivityPref == null || mActivityPref.get() == null || filePath == null) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			callback.onFailure(null, null);
			return;
		}
		LogHelper.d("uploadFilePath:" + filePath + ",filename:" + filename
				+ ",url:" + url);

		OkHttpClient okHttpClient = getOkHttpClient();
		// The form field name is always the literal "filename", and the part's file name is the
		// value passed in, such as "appfile".
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("filename", filename,
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		Request request = new Request.Builder().url(url).post(requestBody).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	private WeakReference<Handler> mUIHandlerPref = null;

	/**
	 * Step 6 downloads one named file from the terminal into savePath through the app's Volley
	 * queue. On error, the retry dialog calls this method again with the same arguments.
	 */
	private void startGetFile(final String filename, final String savePath, final int sucessMsg) {
		if (mInterrupt) return;

		mStep = STEP_UPLOAD_PKG;
		if (mUploadProgDlg != null) {
			mUploadProgDlg.show();
		}
		addStatus(getResources().getString(R.string.start_transfer));
		String url = "https://" + mServerIp + ":" + mServerPort + "/offline?action=download&filename=" + filename;
		LogHelper.d("get offline pkg url: " + url);
		// deleteOnExit only schedules removal when the process exits; it does not clear the file
		// before FileRequest writes.
		new File(savePath).deleteOnExit();
		FileRequest request = new FileRequest(url, savePath, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				LogHelper.d("s:" + s + ",mTask:" + mTask);
				// Whitelist and record fetches end the run here. Other tasks, such as
				// TASK_ASYNC_DATA, keep their step so the caller can carry on with an upload.
				if (mTask == TASK_GET_WHITELIST || mTask == TASK_GET_PERSONCERT) {
					taskFinished();
					sendUIHandlerMsg(sucessMsg, s);
				} else {
					sendUIHandlerMsg(sucessMsg, s);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogHelper.d("message:" + volleyError.getLocalizedMessage() + ",");
				String btnTxt = "";
				String titleText = "";
				// Only these three tasks get retry labels; any other task shows a dialog with
				// empty button and message text.
				if (mTask == TASK_GET_WHITELIST) {
					btnTxt = "再次获取";
					titleText = "获取白名单数据超时";
				} else if (mTask == TASK_ASYNC_DATA) {
					btnTxt = "再次同步";
					titleText = "同步数据超时";
				} else if (mTask == TASK_GET_PERSONCERT) {
					btnTxt = "再次获取";
					titleText = "获取人员认证记录超时";
				}
				showRetryDialog(btnTxt, titleText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						startGetFile(filename, savePath, sucessMsg);
					}
				});
			}
		});
		// 60 second timeout, one retry and a backoff multiplier of 1.0, so a stalled download
		// fails after about two minutes.
		request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		InfoReleaseApplication.requestQueue.add(request);
	}

	/**
	 * Returns false and queues nothing unless the phone is on the hotspot and the release has been
	 * requested. True only means the request was queued; the outcome goes to the given listeners.
	 */
	public boolean downloadPic(String picId, final String savePath, Response.Listener<String> rspListener, Response.ErrorListener errListener) {
		if (!mConnectHostAp) {
			return false;
		}
		if (mStep < STEP_REQ_OFFLINE_RELEASE) {
			return false;
		}
		String url = "https://" + mServerIp + ":" + mServerPort + "/offline?action=getpic&picid=" + picId;
		FileRequest request = new FileRequest(url, savePath, rspListener, errListener);
		request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		InfoReleaseApplication.requestQueue.add(request);
		return true;
	}

	/**
	 * Sends without arming a timeout; the answer arrives as offline_deviceinfo_ack. The 20 ms
	 * sleep blocks the calling thread before the write.
	 */
	public void reqDeviceInfo() {
		Bundle bundle;
		byte[] data;
		try {
			Thread.sleep(20);
		} catch (Exception e) {
		}
		bundle = new Bundle();
		bundle.putString("action", "offline_deviceinfo_req");
		data = BluetoothSendRecv.combineData(bundle);
		mBleTool.writeData(data);
	}

	/**
	 * Like reqDeviceInfo, but a 5 second timeout reports MSG_GET_LASTUPDATE_FILENAME_FAILED if no
	 * reply comes in time.
	 */
	public void reqLastUpdateFileName() {
		Bundle bundle;
		byte[] data;
		try {
			Thread.sleep(20);
		} catch (Exception e) {
		}
		bundle = new Bundle();
		bundle.putString("action", "offline_device_lastupdate_filename_req");
		data = BluetoothSendRecv.combineData(bundle);
		mBleTool.writeData(data);
		mHandler.sendEmptyMessageDelayed(MSG_GET_LASTUPDATE_FILENAME_TIMEOUT, 5 * 1000);
	}

	/**
	 * Handles every Bluetooth reply by its action name, parsing payloads as "key=value" pairs
	 * joined by "&".
	 */
	private void handleReadData(String action, String value) {
		if (action.equalsIgnoreCase("terminal_info_ack")) {
			mHandler.removeMessages(MSG_REQ_TERMINAL_INFO_TIMEOUT);
			Map<String, String> infos = DataUtil.parseData2Map(value, "&", "=");
			mHostApName = infos.get("ap_name");
			mHostApPwd = infos.get("ap_key");
			mServerIp = infos.get("ap_ip");
			LogHelper.d("host ap name: " + mHostApName
					+ " ip: " + mServerIp + ",mStep:" + mStep);
			// If the terminal reports no hotspot credentials during step 2, it is asked to switch
			// modes. The same reply in any other step ends the run and asks the user to enable
			// hotspot mode.
			if (mHostApName == null || mHostApName.isEmpty()
					|| mHostApPwd == null || mHostApPwd.isEmpty()) {
				if (mStep == STEP_REQ_TERMINAL_INFO) {
					cfgTerminalNet2HostAp();
				} else {
					showMsg(getResources().getString(R.string.confirm_hotspot_mode));
				}
			} else {
				if (mStep == STEP_REQ_TERMINAL_INFO) {
					changeWifiConnectHostAp();
				}
			}
		} else if (action.equals("cfg_net_ack")) {
			Map<String, String> retMap = DataUtil.parseData2Map(value, "&", "=");
			String result = retMap.get("result");
			LogHelper.d("result: " + result);
			// Acks outside step 3 are only logged, so a late reply after a timeout cannot restart
			// the hotspot join.
			if (mStep == STEP_REQ_NET_HOSTAP) {
				mHandler.removeMessages(MSG_REQ_NET_HOSTAP_TIMEOUT);
				if ("success".equals(result)) {
					mHostApName = retMap.get("hostap_ap");
					mHostApPwd = retMap.get("hostap_pw");
					mServerIp = retMap.get("hostap_ip");
					LogHelper.d("host ap name: " + mHostApName + " ip: " + mServerIp);
					addStatus("");
					changeWifiConnectHostAp();
				} else {
					showMsg("切换终端网络状态失败");
				}
			} else {
				LogHelper.d("current status is not req net hostap");
			}
		} else if (action.equals("offline_hostap_port_info_ack")) {
			mHandler.removeMessages(MSG_REQ_RELEASE_OFFLINE_TIMEOUT);
			Map<String, String> infoMap = DataUtil.parseData2Map(value, "&", "=");
			String port = infoMap.get("port");
			LogHelper.d("host ap serv port: " + port + ",mServerIp:" + mServerIp);
			// A port that cannot be read falls back to the 8080 passed as the default.
			mServerPort = StringUtils.toInteger(port, 8080);
			addStatus(getResources().getString(R.string.accept_offline_transfer_request));
			// The transfer starts only if the run is still waiting on the release and the phone is
			// on the hotspot; otherwise the ack only updates the port.
			if (mStep == STEP_REQ_OFFLINE_RELEASE && mConnectHostAp) {
				startHeart();
				// TASK_ASYNC_DATA also downloads the whitelist first, and its success message is
				// the whitelist code.
				if (mTask == TASK_GET_WHITELIST || mTask == TASK_ASYNC_DATA) {
					startGetFile("whitelist", OfflineUtils.getOfflineFile(getActivity(), "temp_whitelist.xml").getAbsolutePath(), MSG_GET_WHITELIST_SUCCESS);
				} else if (mTask == TASK_GET_PERSONCERT) {
					startGetFile("record", OfflineUtils.getOfflineFile(getActivity(), "temp_record.xml").getAbsolutePath(), MSG_GET_PERSONCERT_SUCCESS);
				} else if (mTask == TASK_UPGRADE_FILE || mTask == TASK_ASYNC_OFFLINE_DATA) {
					// For upgrade and offline sync, nothing is fetched here: the UI is told it may
					// now call uploadUpgradeFile or uploadZipFile.
					sendUIHandlerMsg(MSG_PREPARE_TO_RELEASE, null);
				}
			}
		} else if (action.equals("offline_deviceinfo_ack")) {
			LogHelper.d("data:" + value);
			sendUIHandlerMsg(MSG_GET_DEVICEINFO_SUCCESS, value);
		} else if (action.equals("offline_device_lastupdate_filename_ack")) {
			LogHelper.d("data:" + value);
			sendUIHandlerMsg(MSG_GET_LASTUPDATE_FILENAME_SUCCESS, value);
			mHandler.removeMessages(MSG_GET_LASTUPDATE_FILENAME_TIMEOUT);
		}
	}

	/**
	 * Default retry: shows the sync spinner and, only while joining the hotspot, tries the Wi-Fi
	 * switch again.
	 */
	private void showRetryDialog(String btnText, String title) {
		showRetryDialog(btnText, title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				showUploadProg();
				if (mStep == STEP_CONNECT_AP) {
					changeWifiConnectHostAp();
				}
			}
		});
	}

	/**
	 * The progress dialog is hidden rather than dismissed, so the same instance can be shown again
	 * on retry. Cancel ends the run through showMsg(null).
	 */
	private void showRetryDialog(String btnText, String title, DialogInterface.OnClickListener listener) {
		if (mUploadProgDlg != null) {
			mUploadProgDlg.hide();
		}
		LogHelper.d("");
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(com.evtator.inforelease.R.string.menu_offline_publish))
				.setMessage(title)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showMsg(null);
					}
				})
				.setPositiveButton(btnText, listener)
				.create().show();
	}

	/**
	 * Each starter sets mTask before startProcess, because the rest of the run reads it to pick
	 * the transfer and the failure code.
	 */
	public void startOfflineAsyncTask() {
		mTask = TASK_ASYNC_OFFLINE_DATA;
		showUploadProg();
		startProcess();
	}

	public void startAsyncTask() {
		mTask = TASK_ASYNC_DATA;
		showUploadProg();
		startProcess();
	}

	public void startConnectTask() {
		mTask = TASK_CONNECT_BLE;
		showConnectProg();
		startProcess();
	}

	public void startGetWhiteListTask() {
		mTask = TASK_GET_WHITELIST;
		showProg(getResources().getString(R.string.menu_offline_publish),
				"获取闸机白名单");
		startProcess();
	}

	public void startGetPersonCertTask() {
		mTask = TASK_GET_PERSONCERT;
		showProg(getResources().getString(R.string.menu_offline_publish),
				"获取闸机人员认证记录");
		startProcess();
	}

	public void startUpgradeTask() {
		mTask = TASK_UPGRADE_FILE;
		showProg(getResources().getString(R.string.menu_offline_publish),
				"正在升级程序");
		startProcess();
	}

	/**
	 * Entry point for every task; it does nothing until setData or init has supplied a device. It
	 * resumes from what is already known: no link connects Bluetooth, a link without credentials
	 * asks for terminal info, and a full set goes straight to the hotspot.
	 */
	protected void startProcess() {
		if (mDeviceData == null)
			return;
		mInterrupt = false;
		// Old bytes from an earlier run are dropped so they are not parsed as replies to this one.
		mBleTool.clearReceiveDatas();
		LogHelper.d("mBleTool.getConnctState():" + mBleTool.getConnctState()
				+ ",mTask:" + mTask);
		if (!mBleTool.getConnctState()) {
			mStep = STEP_BLUETOOTH_CONNECT;
			mBleTool.connect(mDeviceData.mDeviceMac);
		} else if (!checkHostIsOk()) {
			reqTerminalInfo();
		} else {
			changeWifiConnectHostAp();
		}
	}

	/**
	 * Step 4, reached once hotspot credentials are known. For TASK_CONNECT_BLE the run ends here,
	 * since only the Bluetooth link and credentials were needed.
	 */
	private void changeWifiConnectHostAp() {
		if (mTask == OfflineReleaseTool.TASK_CONNECT_BLE) {
			taskFinished();
			sendUIHandlerMsg(MSG_CONNECT_BLE_SUCCESS, null);
			return;
		} else if (mHostApPwd.length() > 8) {
			showMsg(getResources().getString(R.string.not_support_offline_publish));
			return;
		}
		addStatus(getResources().getString(R.string.connecting_hotspot));
		mStep = STEP_CONNECT_AP;
		// The receiver removes this 60 second timeout when the hotspot SSID connects.
		mHandler.sendEmptyMessageDelayed(MSG_CONNECT_AP_TIMEOUT, 60000);
		LogHelper.d("changeWifiConnectHostAp mHostApName:" + mHostApName);
		// Reset so that only a switch away from a different network is remembered; if Wi-Fi was
		// off or already on the hotspot, restore turns Wi-Fi off.
		mLastNetworkId = -1;
		if (mWifiAdmin.isWifiOpened()) {
			WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			LogHelper.d("changeWifiConnectHostAp wifiInfo.getSSID():" + wifiInfo.getSSID());
			// Already on the hotspot, so no join and no broadcast will come; the release is
			// requested at once.
			if (mHostApName != null && mHostApName.length() > 0
					&& wifiInfo.getSSID().trim().contains(mHostApName.trim())) {
				mHandler.removeMessages(MSG_CONNECT_AP_TIMEOUT);
				cfgTerminalPrepareOfflineRelease();
			} else {
				mConnectHostAp = false;
				// Remembers the network in use so restoreWifiConnect can return to it after the
				// exchange.
				mLastNetworkId = wifiInfo.getNetworkId();
                LogHelper.d("changeWifiConnectHostAp mConnectHostAp:" + mConnectHostAp + ",mLastNetworkId:" + mLastNetworkId);
				mHostWifiConfig = mWifiAdmin.CreateWifiInfo(mHostApName,
						mHostApPwd, WifiAdmin.TYPE_WPA);
				mWifiAdmin.addNetwork(mHostWifiConfig);
			}
		} else {
			// Wi-Fi is off; the receiver adds the hotspot config when WIFI_STATE_ENABLED arrives
			// while still in this step.
			addStatus(getResources().getString(R.string.wifi_opening));
			mWifiAdmin.openWifi();
		}
	}

	/**
	 * True only when SSID, password and server IP are all non-empty, which lets startProcess skip
	 * the terminal info request.
	 */
	private boolean checkHostIsOk() {
		if (mHostApName == null || mHostApName.isEmpty()
				|| mHostApPwd == null || mHostApPwd.isEmpty()
				|| mServerIp == null || mServerIp.isEmpty()) {
			return false;
		}
		return true;
	}

	public void setData(DeviceData data) {
		mDeviceData = data;
	}

	private String getTime() {
		return TimeUtils.getDateStr(new Date(),
				TimeUtils.FORMAT_yyyyMMddHHmmss);
	}

	public int getTask() {
		return mTask;
	}

	/**
	 * Results are dropped when no UI handler is set or it has been collected.
	 */
	private void sendUIHandlerMsg(int what, Object obj) {
		if (mUIHandlerPref == null || mUIHandlerPref.get() == null) {
			return;
		}
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mUIHandlerPref.get().sendMessage(msg);
	}

	/**
	 * Undoes init: unregisters the receiver, leaves the hotspot, cancels every pending timeout and
	 * the heartbeat, and closes the Bluetooth link.
	 */
	public void quit() {
		getActivity().getApplicationContext().unregisterReceiver(mWifiStateReceiver);
		restoreWifiConnect();
		mHandler.removeCallbacksAndMessages(null);
		mBleTool.disConnection();
		mBleTool.removeAllHandlerMsg();
		if (mUploadProgDlg != null) {
			mUploadProgDlg.dismiss();
		}
	}

	/**
	 * Does nothing unless the phone is on the hotspot. It stops the heartbeat, removes the hotspot
	 * config this class added, then reconnects the remembered network or turns Wi-Fi off if none
	 * was recorded.
	 */
	public void restoreWifiConnect() {
		LogHelper.d("mConnectHostAp:" + mConnectHostAp + ",mLastNetworkId:" + mLastNetworkId);
		if (!mConnectHostAp)
			return;
		stopHeart();
		if (mHostWifiConfig != null) {
			LogHelper.d("remove wifi config:" + mHostWifiConfig.SSID);
			mWifiAdmin.removeWifiConfig(mHostWifiConfig);
			mHostWifiConfig = null;
		}
		if (mLastNetworkId >= 0) {
			addStatus(getResources().getString(com.evtator.inforelease.R.string.restore_wifi));
			mWifiAdmin.restoreNetwork(mLastNetworkId);
		} else {
			mWifiAdmin.closeWifi();
		}
	}

	/**
	 * Keeps the terminal's offline session open; replies and errors are only logged and never end
	 * the run.
	 */
	private void sendHeartRequest() {
		LogHelper.d("");
		String url = "https://" + mServerIp + ":" + mServerPort + "/offline?action=heart";
		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogHelper.d("response:" + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogHelper.d("volleyError:" + volleyError.networkResponse);
					}
				});
		InfoReleaseApplication.requestQueue.add(stringRequest);
	}

	private void startHeart() {
		sendHeartRequest();
		mHandler.sendEmptyMessageDelayed(MSG_HEART_TIMEOUT, HEART_TIMEOUT);
	}

	private void stopHeart() {
		LogHelper.d("stopHeart");
		mHandler.removeMessages(MSG_HEART_TIMEOUT);
	}

	/**
	 * Resets per-session credentials and the endpoint to the defaults, then registers the Wi-Fi
	 * receiver on the application context so it outlives the activity. Pair each call with quit.
	 */
	public void init(DeviceData deviceData, BaseActivity activity) {
		mInterrupt = false;
		mHostWifiConfig = null;
		mHostApName = "";
		mHostApPwd = "";
		mServerIp = HOTSPOT_IP;
		mServerPort = HOTSPOT_PORT;
		mActivityPref = new WeakReference<BaseActivity>(activity);

		mDeviceData = deviceData;

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		getActivity().getApplicationContext().registerReceiver(mWifiStateReceiver, filter);

		initWifi();
		initBluetooth();
	}

	public BlueToothUtils getBleTool() {
		return mBleTool;
	}

	/**
	 * Routes BlueToothUtils events to mHandler, so connect results and replies arrive there. The
	 * UI hears whether Bluetooth could be turned on.
	 */
	protected void initBluetooth() {
		if (mActivityPref == null || mActivityPref.get() == null) {
			return;
		}
		mBleTool = BlueToothUtils.getInstance();
		// Bluetooth events arrive on mHandler as BlueToothUtils' MSG_READ_DATA, MSG_CONNECT_FAILED
		// and MSG_CONNECT_SUCESS.
		mBleTool.setUIHandler(mHandler);
		mBleTool.initBluetooth(mActivityPref.get(), new BleOpenListener() {
			@Override
			public void openBleSuccess() {
				LogHelper.d("openBleSuccess");
				sendUIHandlerMsg(MSG_OPEN_BLE_SUCCESS, null);
			}

			@Override
			public void openBleFailed() {
				LogHelper.d("openBleFailed");
				sendUIHandlerMsg(MSG_OPEN_BLE_FAILED, null);
				//请求启动蓝牙
				Intent enableBtIntent =
						new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Asks the system to enable Bluetooth; the answer goes to the activity's
				// onActivityResult with request code 1.
				getActivity().startActivityForResult(enableBtIntent, 1);
			}
		});
	}

	public void deinit() {
		mBleTool.denit();
	}

	static public String getZipFilePath(Context context) {
		File file = new File(context.getExternalFilesDir(null), RELEASE_ZIP_NAME);
		return file.getAbsolutePath();
	}

	/**
	 * Creates only the last directory level with mkdir, under the app's external files directory.
	 */
	public static File getNewReleaseDir(Context context) {
		File releaseDir = new File(context.getExternalFilesDir(null), RELEASE_DIR);
		if (!releaseDir.exists()) {
			releaseDir.mkdir();
		}
		return releaseDir;
	}

	/**
	 * Removes the release directory now, but the zip only when the process exits, through
	 * deleteOnExit.
	 */
	public static void clearReleaseDirAndZipFile(Context context) {
		File releaseDir = new File(context.getExternalFilesDir(null), RELEASE_DIR);
		FileUtil.deleteDirWithFile(releaseDir);
		File zipFile = new File(context.getExternalFilesDir(null), RELEASE_ZIP_NAME);
		zipFile.deleteOnExit();
	}

	/**
	 * Swaps the activity used for dialogs and resources without registering the receiver or
	 * re-initialising Bluetooth again.
	 */
	public void resetActivity(BaseActivity activity) {
		mActivityPref = new WeakReference<BaseActivity>(activity);
	}
}
