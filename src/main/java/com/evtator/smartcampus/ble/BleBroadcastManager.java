/*
 * A process-wide singleton that makes the phone advertise over Bluetooth LE and scan for nearby
 * devices. A context must be given first through setContext or init, because every adapter lookup
 * goes through it; without one, scans report failure and advertising is skipped. One system scan
 * runs at a time, using the service-UUID filters and timeout from the current BleScanRuleConfig,
 * reporting each MAC once through onScanning and the collected list through onScanFinished. A
 * single AdvertiseCallback is tracked, so each new advertisement stops the previous one. Hex text
 * payloads are turned into bytes by hexToBytes.
 */
package com.evtator.smartcampus.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 手机作为蓝牙广播端(给考勤机、门禁、小组设备发数据)与扫描端(发现附近的设备)
 */
public class BleBroadcastManager {

	/** 广播数据里厂商自定义段的厂商id，对应广播头"0eff0180…"里的0x8001 */
	public static final int MANUFACTURER_ID = 0x8001;

	private static BleBroadcastManager instance;

	/**
	 * An application context, so the long-lived singleton holds no Activity; the Activity itself
	 * is held weakly and used only to ask for permissions.
	 */
	private Context mContext;
	private WeakReference<Activity> mActivity;
	/**
	 * Used both for the Bluetooth-enable request and for permission requests.
	 */
	private int mRequestCode;
	private UUID mUUID;
	private BleScanRuleConfig mScanRuleConfig = new BleScanRuleConfig.Builder().build();
	private BleScanCallback mScanCallback;
	/**
	 * Non-null exactly while a scan runs; scan and cancelScan test it to tell.
	 */
	private ScanCallback mSystemScanCallback;
	private final List<BleDevice> mScanResults = new ArrayList<>();
	private AdvertiseCallback mAdvertiseCallback;
	/**
	 * The main looper runs the scan timeout, so cancelScan then happens on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			cancelScan();
		}
	};

	public static synchronized BleBroadcastManager getInstance() {
		if (instance == null) {
			instance = new BleBroadcastManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
		// Only an Activity context gives a reference usable for permission requests; otherwise the
		// previous one is kept.
		if (context instanceof Activity) {
			mActivity = new WeakReference<>((Activity) context);
		}
	}

	public void setUUID(UUID uuid) {
		mUUID = uuid;
	}

	/**
	 * 准备蓝牙；蓝牙关着时请用户打开，结果回到activity的onActivityResult(requestCode)
	 */
	public void init(Activity activity, int requestCode) {
		mContext = activity.getApplicationContext();
		mActivity = new WeakReference<>(activity);
		mRequestCode = requestCode;
		BluetoothAdapter adapter = getAdapter();
		// With no adapter there is no prompt, and an enabled adapter needs none.
		if (adapter != null && !adapter.isEnabled()) {
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == mRequestCode) {
			BleLog.d("bluetooth enable result " + (resultCode == Activity.RESULT_OK));
		}
	}

	/**
	 * 是否已有扫描、广播需要的权限；request时(给过Activity)请求缺少的权限
	 */
	public boolean checkPermissions(boolean request) {
		List<String> missing = new ArrayList<>();
		for (String permission : getPermissions()) {
			if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		Activity activity = mActivity == null ? null : mActivity.get();
		// Nothing is requested when all are granted, request is false, or the Activity is gone;
		// only the missing ones are asked for, in one request.
		if (!missing.isEmpty() && request && activity != null) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), mRequestCode);
		}
		return missing.isEmpty();
	}

	public void onPermissionGranted(String permission, boolean granted) {
		BleLog.d("permission " + permission + " granted " + granted);
	}

	private static String[] getPermissions() {
		// From API 31 the three Bluetooth runtime permissions are needed; before that, LE scanning
		// needs fine location.
		if (Build.VERSION.SDK_INT >= 31) {
			return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
					Manifest.permission.BLUETOOTH_CONNECT};
		}
		return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
	}

	private BluetoothAdapter getAdapter() {
		if (mContext == null) {
			return null;
		}
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	public void initScanRule(BleScanRuleConfig config) {
		mScanRuleConfig = config;
	}

	public void scan(BleScanCallback callback, boolean restart) {
		scan(callback, restart, ScanSettings.SCAN_MODE_LOW_LATENCY);
	}

	/**
	 * 按扫描规则扫描附近的设备
	 * @param restart 已在扫描时是否重新开始；false时已在扫描就不再扫描
	 * @param scanMode ScanSettings的扫描模式
	 */
	public void scan(BleScanCallback callback, boolean restart, int scanMode) {
		// With restart false, a call during a running scan returns at once and its callback is
		// never invoked. With restart true the old scan's callback gets onScanFinished before the
		// new scan starts.
		if (mSystemScanCallback != null) {
			if (!restart) {
				return;
			}
			cancelScan();
		}
		BluetoothAdapter adapter = getAdapter();
		BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
		// No context, no adapter, Bluetooth off or no LE scanner all end here with
		// onScanStarted(false).
		if (scanner == null) {
			callback.onScanStarted(false);
			return;
		}
		mScanCallback = callback;
		mScanResults.clear();
		List<ScanFilter> filters = new ArrayList<>();
		// One filter per service UUID, and a device matching any of them is reported; with no
		// UUIDs the list is empty and every device is reported.
		if (mScanRuleConfig.getServiceUuids() != null) {
			for (UUID uuid : mScanRuleConfig.getServiceUuids()) {
				filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
			}
		}
		mSystemScanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				ScanRecord record = result.getScanRecord();
				BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), record == null ? null : record.getBytes());
				// Read into a local because cancelScan may clear the field; a result arriving
				// after cancel is dropped.
				BleScanCallback scanCallback = mScanCallback;
				if (scanCallback == null) {
					return;
				}
				// onLeScan sees every advertisement, repeats included, while the loop below lets
				// onScanning fire once per MAC; e.g. three packets from one MAC give three
				// onLeScan calls and one onScanning.
				scanCallback.onLeScan(device);
				for (BleDevice found : mScanResults) {
					if (found.getMac().equals(device.getMac())) {
						return;
					}
				}
				mScanResults.add(device);
				scanCallback.onScanning(device);
			}

			@Override
			public void onScanFailed(int errorCode) {
				BleLog.e("onScanFailed " + errorCode);
			}
		};
		scanner.startScan(filters, new ScanSettings.Builder().setScanMode(scanMode).build(), mSystemScanCallback);
		callback.onScanStarted(true);
		// A timeout of 0 or less leaves the scan running until cancelScan.
		if (mScanRuleConfig.getScanTimeOut() > 0) {
			mHandler.postDelayed(mScanTimeout, mScanRuleConfig.getScanTimeOut());
		}
	}

	public void cancelScan() {
		// Removed first, even when no scan runs, so a pending timeout cannot cancel a later scan.
		mHandler.removeCallbacks(mScanTimeout);
		if (mSystemScanCallback == null) {
			return;
		}
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
			adapter.getBluetoothLeScanner().stopScan(mSystemScanCallback);
		}
		mSystemScanCallback = null;
		BleScanCallback callback = mScanCallback;
		// Fields are cleared before the callback runs, so onScanFinished may start a new scan; it
		// receives a copy, which that scan's clear of mScanResults leaves intact.
		mScanCallback = null;
		if (callback != null) {
			callback.onScanFinished(new ArrayList<>(mScanResults));
		}
	}

	/** 广播setUUID给的服务UUID */
	public void startAdvertising() {
		AdvertiseData.Builder data = new AdvertiseData.Builder();
		// Without a UUID the advertisement carries no data fields.
		if (mUUID != null) {
			data.addServiceUuid(new ParcelUuid(mUUID));
		}
		advertise(data.build());
	}

	/**
	 * 广播厂商自定义数据
	 * @param data 十六进制的数据
	 * @param header 十六进制的广播头：长度、类型0xff、两字节厂商id(低位在前)，其后的字节放在data之前
	 */
	public void startAdvertising(String data, String header) {
		byte[] head = hexToBytes(header);
		// The id comes from header bytes 2 and 3, low byte first; bytes 0 and 1 are dropped
		// because the platform writes its own length and type. E.g. header "0aff3412ab" gives id
		// 0x1234 and a payload of 0xab followed by the data bytes. The header needs at least four
		// bytes.
		int manufacturerId = (head[2] & 0xff) | ((head[3] & 0xff) << 8);
		byte[] body = hexToBytes(data);
		byte[] payload = new byte[head.length - 4 + body.length];
		System.arraycopy(head, 4, payload, 0, head.length - 4);
		System.arraycopy(body, 0, payload, head.length - 4, body.length);
		advertise(new AdvertiseData.Builder().addManufacturerData(manufacturerId, payload).build());
	}

	/**
	 * 给门禁广播开门数据：类型01、设备mac(6字节)和数字密码
	 */
	public void startAdvertisingEncrpt(String mac, String pwd) {
		// hexToBytes drops an unpaired last digit, so an odd-length password gets a leading 0,
		// e.g. "123" becomes "0123", two bytes. The mac without colons is 12 hex digits, six
		// bytes, placed after the extra header byte.
		String digits = pwd.length() % 2 == 0 ? pwd : "0" + pwd;
		startAdvertising(mac.replace(":", "") + digits, "0eff0180" + "01");
	}

	private void advertise(AdvertiseData data) {
		// Stopped first because only one AdvertiseCallback is tracked.
		stopAdvertising();
		BluetoothAdapter adapter = getAdapter();
		BluetoothLeAdvertiser advertiser = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeAdvertiser();
		// mAdvertiseCallback stays null here, so a later stopAdvertising does nothing.
		if (advertiser == null) {
			BleLog.e("advertising not supported");
			return;
		}
		mAdvertiseCallback = new AdvertiseCallback() {
			@Override
			public void onStartFailure(int errorCode) {
				BleLog.e("advertise failed " + errorCode);
			}
		};
		// Non-connectable, so nearby devices only read the data; low latency and high power make
		// it seen sooner and from farther.
		AdvertiseSettings settings = new AdvertiseSettings.Builder()
				.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
				.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
				.setConnectable(false)
				.build();
		advertiser.startAdvertising(settings, data, mAdvertiseCallback);
	}

	public void stopAdvertising() {
		if (mAdvertiseCallback == null) {
			return;
		}
		BluetoothAdapter adapter = getAdapter();
		// Stopping needs Bluetooth still on; the callback is forgotten either way.
		if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeAdvertiser() != null) {
			adapter.getBluetoothLeAdvertiser().stopAdvertising(mAdvertiseCallback);
		}
		mAdvertiseCallback = null;
	}

	/** 考勤签到的数据里夹着两个随机字母(a-z)，和HexUtil一样不报错地按位换成字节 */
	static byte[] hexToBytes(String hex) {
		// Two hex digits per byte, high digit first, e.g. "0a1b" gives {0x0a, 0x1b}; an unpaired
		// final digit is ignored.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Character.digit(hex.charAt(i * 2), 16) << 4 | Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return bytes;
	}
}
