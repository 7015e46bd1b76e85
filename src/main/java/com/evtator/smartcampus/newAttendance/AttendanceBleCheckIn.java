/*
 * Scans for Bluetooth LE advertisements that carry the check-in marker, and when one is strong
 * enough it advertises a time-stamped payload built from the caller's phone number for a short
 * time. startBleScan sets up the shared BleBroadcastManager, starts scanning and an initial
 * ten-second advertisement, joins ObserverManager, and registers receivers for Bluetooth and
 * location changes; stopBle undoes these. The receivers set gpsOpen and bleOpen, and
 * checkPermission turns those into a restart or a cancel of scanning. The observer callbacks set
 * gpsEnable and bleEnable, which drive a second restart path, and scan hits can drive an
 * AttendancePopDialog when showUI is set.
 */
package com.evtator.smartcampus.newAttendance;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.evtator.inforelease.util.HexUtil;
import com.evtator.smartcampus.ble.BleBroadcastManager;
import com.evtator.smartcampus.ble.BleDevice;
import com.evtator.smartcampus.ble.BleLog;
import com.evtator.smartcampus.ble.BleScanCallback;
import com.evtator.smartcampus.ble.BleScanRuleConfig;
import com.evtator.smartcampus.ble.Observer;
import com.evtator.smartcampus.ble.ObserverManager;
import com.evtator.utils.UtilHelper;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AttendanceBleCheckIn implements Observer {
    /**
     * Message code that makes mHandler close the dialog; showNear and showSend push it 3000 ms
     * ahead on every hit.
     */
    private static final int HideDiaLog = 1;
    AttendancePopDialog mDialog;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MyBleScanCallback myBleScanCallback;
    private String Tag = "AttendanceBleCheckIn";
    Timer scanTimer = null;

    private Activity activity;
    /**
     * Number now being advertised, or empty when none; startEncryptBleBroadcast skips a repeat for
     * the same number until the stop timer clears it.
     */
    String broadcastingPhone = "";
    private String selfPhone;
    /**
     * True while scanning should run; the delayed retry in onScanStarted only rescans while this
     * holds, and the restart paths clear it during their delay.
     */
    private boolean isBleStart;
    /**
     * Set only by the ObserverManager callbacks; checkBlePermission restarts the scan only when
     * both are true.
     */
    private boolean gpsEnable = false;
    private boolean bleEnable = false;
    /**
     * Set by the location and Bluetooth receivers; both must be true for checkPermission to
     * restart scanning, otherwise it cancels.
     */
    private boolean gpsOpen = false;
    private boolean bleOpen = false;

    public AttendanceBleCheckIn(Activity activity,String selfPhone) {
        this.activity = activity;
        this.selfPhone = selfPhone;
    }

    /**
     * Returns at once for a null or finishing activity, so in that case no receivers are
     * registered and stopBle has nothing to unregister.
     */
    public void startBleScan() {
        if (activity == null || activity.isFinishing() ) {
            return;
        }

        Log.d(Tag, "startBleScan init");

        initBleBroadcastManager();

        BleBroadcastManager.getInstance().scan(myBleScanCallback,
                true, 1);
        isBleStart = true;

        // With autoSend, which starts true, the own number is advertised for 10 seconds right
        // away, without waiting for a scan hit.
        if (autoSend) {
            startEncryptBleBroadcast(selfPhone, 10);
        }

        // Lets onGPSPermissioned and onBLEPermissioned report back; callback(true) and
        // checkBlePermission remove it again.
        ObserverManager.getInstance().addObserver(this);

        checkBlePermission();
        registerBleReceiver();
        registerGPSReceiver();
    }
    /**
     * Points the shared manager at this activity and applies the scan rule without a service UUID
     * filter. The scan callback is created only once, so every later scan call reuses the same
     * instance; callback(true) runs this again before rescanning.
     */
    private void initBleBroadcastManager() {
        BleBroadcastManager.getInstance().setContext(activity);
        BleBroadcastManager.getInstance().checkPermissions(true);
        BleBroadcastManager.getInstance().init(activity, 3);
        setScanRule(false);
        if (myBleScanCallback == null) {
            myBleScanCallback = new MyBleScanCallback();
        }
    }

    /**
     * The receiver only fires on a change, so the current state is also checked 100 ms later; if
     * location is already on, gpsOpen is set and checkPermission runs.
     */
    private void registerGPSReceiver() {
        activity.registerReceiver(receiverGPs, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLocServiceEnable(activity)) {
                    gpsOpen = true;
                    checkPermission();
                }
            }
        }, 100L);
    }

    /**
     * Same pattern for Bluetooth: the receiver catches later changes, and the delayed check sets
     * bleOpen when the adapter is already enabled.
     */
    private void registerBleReceiver() {
        activity.registerReceiver(receiverBle, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if(null != adapter && adapter.isEnabled()) {
                    bleOpen = true;
                    checkPermission();
                }
            }
        }, 100L);


    }

    /**
     * Expects registerBleReceiver to have run; Android throws IllegalArgumentException when asked
     * to unregister a receiver that is not registered.
     */
    private void unRegisterBleReceiver() {
        if (activity.isDestroyed()) {
            return;
        }
        activity.unregisterReceiver(receiverBle);
    }

    private void unRegisterGPSReceiver() {
        if (activity.isDestroyed()) {
            return;
        }
        activity.unregisterReceiver(receiverGPs);
    }


    /**
     * True when either provider is on, so location counts as enabled even with only the network
     * provider active.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }


    /**
     * Either outcome calls checkPermission, so turning location off cancels the scan, and turning
     * it on restarts the scan if Bluetooth is also on.
     */
    private  BroadcastReceiver receiverGPs = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceive(Context context, Intent intent) {
                LocationManager locationManager
                        = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // Either the GPS or the network provider counts, as in isLocServiceEnable.
                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (gps) {
                    gpsOpen = true;
                    BleLog.d("receiverGPs isEnabled");
                    checkPermission();
                } else {
                    gpsOpen = false;
                    checkPermission();
                    BleLog.d("receiverGPs disabled");
                }
            }
        };

    private  BroadcastReceiver receiverBle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra reads as 0, which matches no case and is ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        // Only the settled ON and OFF states change bleOpen; the transitional
                        // states are just logged.
                        case BluetoothAdapter.STATE_TURNING_ON:
                            BleLog.d("onReceive---------蓝牙正在打开中"); break;
                        case BluetoothAdapter.STATE_ON:
                            BleLog.d("onReceive---------蓝牙已经打开");
                            bleOpen = true;
                            checkPermission();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            BleLog.d("onReceive---------蓝牙正在关闭中"); break;
                        case BluetoothAdapter.STATE_OFF:
                            BleLog.d("onReceive---------蓝牙已经关闭");
                            bleOpen = false;
                            checkPermission();
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Example: Bluetooth on but location off gives callback(false), and the running scan is
     * cancelled.
     */
    private void checkPermission() {
        BleLog.d("gpsOpen "+gpsOpen + "bleOpen "+bleOpen);
        if (gpsOpen && bleOpen) {
            gpsOpen = true;
            bleOpen = true;
            callback(true);
        } else {
            callback(false);
        }
    }

    /**
     * Cancels and restarts the scan every 2000 ms, first after 2000 ms, on the Timer's own
     * background thread; an existing Timer is reused.
     */
    private void startScanTimer() {
        BleLog.d("startBleMacUpdateTimer");
        if (scanTimer == null) {
            scanTimer = new Timer();
        }
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleBroadcastManager.getInstance().cancelScan();
                BleBroadcastManager.getInstance().scan(myBleScanCallback,
                        true, 1);
            }
        }, 2000, 2000);
    }

    /**
     * A cancelled Timer takes no new tasks, so the field is nulled and startScanTimer builds a
     * fresh one.
     */
    private void stopScanTimer() {
        BleLog.d( "stopScanTimer"  );
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTimer = null;
    }

    /**
     * Clearing isBleStart makes any pending onScanStarted retry do nothing.
     */
    public void stopBle() {
        BleBroadcastManager.getInstance().cancelScan();
        BleBroadcastManager.getInstance().stopAdvertising();
        stopScanTimer();
        isBleStart = false;

        ObserverManager.getInstance().deleteObserver(this);

        // The receivers are unregistered whether or not a listener is set.
        unRegisterBleReceiver();
        unRegisterGPSReceiver();
    }


    /**
     * With true, scanning is limited to the one listed service UUID; initBleBroadcastManager
     * passes false, so no UUID filter applies.
     */
    private void setScanRule(boolean isscanbysname) {
        UUID[] serviceUuids = null;
        if (isscanbysname) {
            serviceUuids = new UUID[]{UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")};
        } else {
            serviceUuids = null;
        }

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)      // 只扫描指定的服务的设备，可选
                .setAutoConnect(false)      // 连接时的autoConnect参数，可选，默认false
                .build();
        BleBroadcastManager.getInstance().initScanRule(scanRuleConfig);
    }



    /**
     * Strips the colons and drops the first six hex digits. Example: "AA:BB:CC:DD:EE:FF" becomes
     * "AABBCCDDEEFF", then "ddeeff". Input without a colon gives "".
     */
    public String getMac(String scanRecord) {
        if (scanRecord != null && scanRecord.contains(":")) {
            scanRecord = scanRecord.replace(":", "");
            return scanRecord.substring(6, scanRecord.length()).toLowerCase();
        }
        return "";
    }

    /**
     * Runs on every strong hit: the listener is notified each time, then a 1.8 s advertisement
     * starts unless the same number is still being advertised.
     */
    void onMacGetted(String mac) {
        Log.d(Tag, "can ben checked!" + mac);
        if(onScanToListener != null){
            onScanToListener.OnScanTo();
        }
        startEncryptBleBroadcast(selfPhone,1.8f);
    }

    /**
     * Minutes since the start of the month in GMT+8, as four lowercase hex digits. Example: day 3,
     * 10:05 gives 2*1440+600+5 = 3485, which is "0d9d". The largest value, day 31 at 23:59, is
     * 44639, "ae5f", so four digits always suffice.
     */
    public static String getCurMinute() {
        Calendar mCalendar = Calendar.getInstance();
        TimeZone localTimeZone = TimeZone.getTimeZone("GMT+8");
        mCalendar.setTimeZone(localTimeZone);

        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour =                       mCalendar.get(Calendar.HOUR_OF_DAY); //时
        int minute =                       mCalendar.get(Calendar.MINUTE); //分

        int minutesOfMonth = (day - 1) * 24 * 60 + hour * 60 + minute;
        return String.format("%04x", minutesOfMonth);
    }


    /**
     * Scan results arrive here; only onLeScan acts on devices.
     */
    private class MyBleScanCallback implements BleScanCallback {
        @Override
        public void onScanStarted(boolean success) {
            BleLog.e("onScanStarted："+success);
            // A failed start is retried after 500 ms, but only if isBleStart is still set, so
            // stopBle or a restart in progress suppresses the retry.
            if (!success) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isBleStart) {
                            BleLog.e("start scan!!!");
                            BleBroadcastManager.getInstance().scan(myBleScanCallback,
                                    true, 1);
                        }
                    }
                }, 500L);
            }
        }

        @Override
        public void onLeScan(final BleDevice result) {

            if (activity == null || activity.isFinishing() ) {
                return;
            }

            int rssi = result.getRssi();
            byte[] scanRecord = result.getScanRecord();
            // The raw record is turned into a hex string so the marker can be found by text
            // search; a null result drops the hit.
            String scan = HexUtil.formatHexString(scanRecord);
            if(scan==null){
                return;
            }

            final String mac = result.getMac();

            // This sequence is the tail of the header that startEncryptBleBroadcast passes to
            // startAdvertising.
            if (scan != null && scan.contains("01800c")) {  //签到设备蓝牙广播
                Log.e(Tag, "rssi:" + rssi);
                // Example: rssi -40 counts as close and triggers the advertisement, -50 only shows
                // the near hint, and -70 is ignored.
                if (rssi > -45 && rssi < 0) {
                    String mac2 = getMac(mac);
                    onMacGetted(mac2);
                    if (showUI) {
                        showSend();
                    }
                } else if (rssi > -60 && rssi < 0) {
                    if (showUI) {
                        showNear();
                    }
                }
            }
        }

        @Override
        public void onScanning(BleDevice result) {

        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            BleLog.e("onScanFinished");

        }
    }



    /**
     * Builds "01", then the four-digit minute stamp, the first four hex characters of the number,
     * two random characters, and the rest of the number. The number's hex form must have at least
     * four characters, or substring throws.
     */
    private static String getEncrptData(String phone) {
        byte[] bytes = HexUtil.DigitStringToBytes(phone);
        String tempPhone = HexUtil.formatHexString(bytes);

        String header = "01";
        header = header + getCurMinute();
        String head = tempPhone.substring(0, 4);
        header = header + head;

        String random = UtilHelper.getRandomString(2);
        header = header + random;
        header = header + tempPhone.substring(4, tempPhone.length());

        return header;
    }


    /**
     * Returns early while the same number is still advertised. The number gets a leading "0"
     * before it is encoded.
     */
    public void startEncryptBleBroadcast(String bleData, final float delay) {
        if(broadcastingPhone.equals(bleData)){
            BleLog.d("startAdvertisingEncrpt broadcastingPhone same wait");
            return;
        }
        String data = "0"+bleData;
        BleLog.d("startAdvertisingEncrpt " + data);

        data = getEncrptData(data);
        BleLog.d("startAdvertisingEncrpt " + data);
        BleBroadcastManager.getInstance().startAdvertising(data,
                "0eff01800c");

        // The delay is in seconds: 1.8 becomes 1800 ms. When the delay is 0 or less, no stop is
        // scheduled and broadcastingPhone keeps blocking the same number.
        if (delay > 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    BleBroadcastManager.getInstance().stopAdvertising();
                    broadcastingPhone = "";
                }
            }, (long)(delay*1000));
        }
        // This is set after scheduling the stop, and the stop task runs on a Timer thread that
        // later resets it.
        broadcastingPhone = bleData;
    }


    /**
     * Closing through the dialog's button clears mDialog, cancels the pending hide, and freezes
     * new dialogs for 5 seconds.
     */
    private void showPopWin(android.app.Activity activity) {
        mDialog = new AttendancePopDialog(activity);
        mDialog.showDialog();
        mDialog.onHideListener = new AttendancePopDialog.OnHideListener() {
            @Override
            public void onHide() {
                mDialog = null;
                hideDialog();
                setFreeze();
            }
        };
    }

    /**
     * Works whether or not a dialog is open, and always removes a pending hide message.
     */
    public void hideDialog() {
        if (mDialog != null) {
            mDialog.hideDialog();
            mDialog = null;
        }
        mHandler.removeMessages(HideDiaLog);
    }
    /**
     * While true, scan hits don't open or animate a dialog; they only reset the hide timer.
     */
    private boolean isFreez = false;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so this object
     * must be created on a thread that has one.
     */
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HideDiaLog) {
                Log.d(Tag, "HideDiaLog");
                hideDialog();
            }
        }
    };
    private void setFreeze() {
        Log.d(Tag, "setFreeze");
        isFreez = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(Tag, "setFreeze false");
                isFreez = false;
            }
        }, 5000);
    }

    /**
     * showUI starts false, so dialogs appear only if a caller sets it.
     */
    boolean autoSend = true;
    boolean showUI = false;
    /**
     * Opens the dialog if needed and starts the approach animation once.
     */
    private void showNear() {
        if (!isFreez) {
            if (mDialog == null) {
                showPopWin(activity);
            }
            // The 100 ms delay lands after fetchPosisiton, which showDialog posts at 50 ms, so the
            // move offsets are ready when approaching runs.
            if (!mDialog.isApproaching) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.approaching();
                        }
                    }
                }, 100);
            }
        }

        // Each hit pushes the auto-hide 3 seconds further out, so the dialog stays open while hits
        // keep coming.
        mHandler.removeMessages(HideDiaLog);
        mHandler.sendEmptyMessageDelayed(HideDiaLog, 3000);
    }

    /**
     * Same flow as showNear, but it shows the checked mark instead.
     */
    private void showSend() {
        if (!isFreez) {
            if (mDialog == null) {
                showPopWin(activity);
            }
            if (!mDialog.attaching) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.attached();
                        }
                    }
                }, 100);
            }
        }
        mHandler.removeMessages(HideDiaLog);
        mHandler.sendEmptyMessageDelayed(HideDiaLog, 3000);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BleBroadcastManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the only one handled, and only the first result is checked before
        // every listed permission is reported granted.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int count = permissions.length;

                for(int index = 0; index < count; ++index) {
                    String permission = permissions[index];
                    BleBroadcastManager.getInstance().onPermissionGranted(permission, true);
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "需要开启定位权限才能发送考勤命令!", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * On true, it drops the observer, resets the manager, and rescans after 500 ms with isBleStart
     * cleared in between; on false, it only cancels the scan.
     */
    private  void callback(boolean scan){
        if (scan) {
            Log.d(Tag, "callback scan");
            ObserverManager.getInstance().deleteObserver(this);
            BleBroadcastManager.getInstance().cancelScan();
            isBleStart = false;
            initBleBroadcastManager();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    BleLog.e("start scan!!!");
                    BleBroadcastManager.getInstance().scan(myBleScanCallback,
                            true, 1);
                    isBleStart = true;
                }
            }, 500L);
        } else {
            Log.d(Tag, "callback cancelScan");
            BleBroadcastManager.getInstance().cancelScan();
            isBleStart = false;
        }
    }

    /**
     * Does nothing until both observer flags are set. Then it drops the observer and restarts the
     * scan after 200 ms.
     */
    private void checkBlePermission() {
        if (gpsEnable && bleEnable) {
            ObserverManager.getInstance().deleteObserver(this);
            Log.d(Tag, "checkBlePermission!!!");
            BleBroadcastManager.getInstance().cancelScan();
            isBleStart = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleLog.e("start scan!!!");
                    BleBroadcastManager.getInstance().scan(myBleScanCallback, true, 1);
                    isBleStart = true;
                }
            }, 200L);
        }
    }

    @Override
    public void onWriteOk(String macString) {

    }

    @Override
    public void onWriteFail() {

    }

    @Override
    public void onGPSPermissioned() {
        gpsEnable = true;
        Log.d(Tag,"onGPSPermissioned");
        checkBlePermission();
    }
    @Override
    public void onBLEPermissioned() {
        bleEnable = true;
        Log.d(Tag,"onBLEPermissioned");
        checkBlePermission();
    }

    /**
     * Optional; when null, scan hits simply skip the notification.
     */
    private  OnScanToListener onScanToListener = null;

    public void setOnScanToListener(OnScanToListener listener) {
        this.onScanToListener = listener;
    }

    public interface OnScanToListener {
        void OnScanTo();
    }
}
