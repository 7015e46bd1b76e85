/*
 * Keeps one shared controller for talking to gate devices over Bluetooth LE in two ways: by
 * scanning and sending advertisements, and by a GATT connection that exchanges framed data. A
 * connect runs in stages through mHandler. connectGatt arms a 10 s timeout, the connected callback
 * starts service discovery under a 5 s timeout, and finding the characteristic enables
 * notifications and reports success to the UI handler. Outgoing bytes are cut into 17-byte chunks,
 * each with a three-byte header of crc, total and order, and sent on a single-thread executor.
 * Incoming notifications are put back together by the same header, checked against the crc, parsed
 * and passed to the UI handler. Gate state changes are kept in mGateSetRecords, encoded into an
 * advertised UUID at least 1 s apart, and followed by state-query advertisements whose scan
 * replies are compared with the records.
 */
package com.evtator.gatecontrollerlib.ctrl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtator.gatecontrollerlib.R;
import com.evtator.inforelease.ble.DataUtil;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.remotecontrol.BluetoothSendRecv;
import com.evtator.widgets.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Get it through getInstance and call initBluetooth before anything else. mContext,
 * mBluetoothManager and mGattCallback are set only there, and the connect, disconnect and timeout
 * paths use them.
 */
public class BlueToothUtils {

    /**
     * The one characteristic used both for writes and for notifications. It is null until
     * onServicesDiscovered finds it, and it is cleared again on every MSG_CONNECT_SUCESS so each
     * new link searches afresh. writeBufferData refuses to send while it is null.
     */
    private BluetoothGattCharacteristic mBleGattCharacteristic;
    /**
     * Milliseconds for sendEmptyMessageDelayed: connectGatt has 10 s to reach MSG_CONNECT_SUCESS,
     * and service discovery then has 5 s to reach MSG_DISCOVER_SERVICE.
     */
    private static int CONNECT_TIMEOUT_TIME = 10000;
    private static int DISCOVER_SERVICE_TIMEOUT_TIME = 5000;
    /**
     * What codes handled by mHandler. MSG_CONNECT_FAILED, MSG_CONNECT_SUCESS and MSG_READ_DATA are
     * also reused as the what codes posted to the UI handler.
     */
    public static final int MSG_COONECT_TIMEOUT = 100;
    public static final int MSG_SERVICE_DISCOVER_TIMEOUT = 101;
    public static final int MSG_GET_STATE = 3;
    public static final int MSG_RESET_STATE = 4;
    public static final int MSG_SET_GATESTATE = 505;
    public static final int MSG_READ_DATA = 200;
    public static final int MSG_DISCOVER_SERVICE = 201;
    public static final int MSG_PARSE_DARA = 202;
    public static final int MSG_CONNECT_FAILED = 300;
    public static final int MSG_CONNECT_SUCESS = 301;
    /**
     * Reassembly buffer for incoming frames, keyed by each frame's first (crc) byte. It holds
     * fragments until their count reaches the frame's total, and is then cleared for that key.
     * Fragments of different messages that share a crc byte go into the same list.
     */
    public static Map<Byte, ArrayList<BlePackageData>> listMap = new HashMap();
    /**
     * Result codes passed to writeresult, which only logs them.
     */
    public static int WRITE_SUCCESS = 0;
    public static int FAILED_BLUETOOTH_DISABLE = 1;
    static int FAILED_INVALID_SERVICE = 2;
    static int FAILED_INVALID_CHARACTER = 3;
    static int FAILED_OPERATION = 5;
    private static BlueToothUtils INSTANCE;

    public interface ModeChangeListener {
        boolean getModeFromGateDevice(int mode1, int mode2, String mac);
    }

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothLeScanner mLEScanner;
    private BluetoothReceiver mReceiver = null;
    private BleGattCallback mGattCallback;
    private Context mContext = null;
    private BleOpenListener mBleListener = null;
    private ScanSettings mScanSettings = null;
    private ModeChangeListener modeChangeListener = null;
    /**
     * Keys of recent scan records, used to handle each repeated advertisement only once. Once the
     * size exceeds 100 the oldest key is dropped before the check, so the list holds at most 101
     * keys.
     */
    private ArrayList<String> mRecordDatas = new ArrayList();
    private ScanCallback mScanCallback = new ScanCallback() {
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice btDevice = result.getDevice();
            // The whole raw advertisement is formatted once here for logging and for the dedupe
            // key below.
            byte[] bytes = result.getScanRecord().getBytes();
            String hexScanRecord = HexUtil.formatHexString(bytes);
            // Bytes up to index 12 are read below, so shorter records are skipped.
            if(bytes.length < 13) {
                return;
            }
            String tmpStr = HexUtil.formatHexString(bytes, 1, 4, false);
            // Only records with this fixed leading signature and with byte 4 equal to 83 are
            // handled as gate reports; all others return here.
            if (!tmpStr.equals("ff01a9") || bytes[4] != 83) {
                return;
            }
            // The dedupe key joins the first 13 characters of the formatted record with the device
            // address. An identical advertisement from the same device is dropped while its key is
            // still in mRecordDatas.
            String tmpScanRecord = hexScanRecord.substring(0, 13) + btDevice.getAddress();
            // The oldest key is dropped before the contains check. A repeat of that key is
            // therefore processed again.
            if (mRecordDatas.size() > 100) {
                mRecordDatas.remove(0);
            }

            if (mRecordDatas.contains(tmpScanRecord)) {
                return;
            }
            LogHelper.i("btDevice name:" + btDevice.getName() + ",address:" + btDevice.getAddress());
            LogHelper.i("btDevice datas 111:" + hexScanRecord);
            mRecordDatas.add(tmpScanRecord);
            // Two mode fields and the tail of the device address, taken as hex text.
            // Integer.parseInt reads them as decimal, so any a-f digit throws, and the empty catch
            // below drops the report.
            String bian1 = HexUtil.formatHexString(bytes, 6, 8, false);
            String bian2 = HexUtil.formatHexString(bytes, 8, 10, false);
            String macStr = HexUtil.formatHexString(bytes, 10, 13, false);
            try {
                int mode1 = Integer.parseInt(bian1);
                int mode2 = Integer.parseInt(bian2);
                // A non-null record is a set request for this address made under 6 s ago that the
                // reported mode does not match yet. In that case the listener is not told.
                GateRecord record = checkModeIsSameFromLastRecord(mode1, mode2, macStr);
                if (record != null) {
                    LogHelper.d("send reset message");
                    // The broadcast stays in flight, so pending reset retries are cancelled here.
                    mHandler.removeMessages(MSG_RESET_STATE);
                    return;
                }
                // Told about every report that passes the checks above; the boolean it returns is
                // ignored.
                if (modeChangeListener != null) {
                    modeChangeListener.getModeFromGateDevice(mode1, mode2, macStr);
                }
            } catch (NumberFormatException e) {
            }
        }

        // Scan errors are only logged; the scan is not restarted.
        public void onScanFailed(int errorCode) {
            LogHelper.d("errorCode:" + errorCode);
        }

        public void onBatchScanResults(List<ScanResult> results) {
            LogHelper.d("");
        }
    };

    /**
     * The first call builds the instance and, with it, mHandler. Handler's no-argument constructor
     * binds to the calling thread's Looper, so that first call must come from a thread that has
     * one, such as the main thread.
     */
    public static synchronized BlueToothUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BlueToothUtils();
        }

        return INSTANCE;
    }

    /**
     * Replaces only the listener; no adapter or receiver setup happens here.
     */
    public void initBleListener(BleOpenListener listener) {
        mBleListener = listener;
    }

    /**
     * Sets up the state the rest of the class relies on and reports through the listener. It calls
     * openBleSuccess when the adapter is enabled or enable() is accepted, and openBleFailed
     * otherwise. enable() only starts switching on, so the later STATE_ON broadcast reaches
     * BluetoothReceiver and calls openBleSuccess a second time.
     */
    public void initBluetooth(Context context, BleOpenListener listener) {
        mContext = context.getApplicationContext();
        mBleListener = listener;
        mBluetoothManager = (BluetoothManager)context.getSystemService("bluetooth");
        // Null on devices without Bluetooth, which is why every later use checks
        // mBluetoothAdapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mGattCallback = new BleGattCallback();
        mReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // Registered on the application context, which is the same context denit unregisters from
        // through mContext.
        context.getApplicationContext().registerReceiver(mReceiver, filter);
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            LogHelper.d("蓝牙服务启动成功");
        } else {
            LogHelper.d("请打开蓝牙");
            if(!turnOnBluetooth()) {
                if(mBleListener != null) {
                    mBleListener.openBleFailed();
                }

                return;
            }
        }

        if(mBleListener != null) {
            mBleListener.openBleSuccess();
        }

    }

    /**
     * Unregisters the adapter-state receiver and drops every pending mHandler message, including
     * timeouts, queued gate sets and state queries. The GATT link, scan and advertising are left
     * as they are.
     */
    public void denit() {
        if (mReceiver != null) {
            this.mContext.unregisterReceiver(this.mReceiver);
        }

        this.mHandler.removeCallbacksAndMessages((Object)null);
    }

    /**
     * Reports false when no adapter exists, so callers need no separate null check.
     */
    private boolean isEnable() {
        return this.mBluetoothAdapter != null?this.mBluetoothAdapter.isEnabled():false;
    }

    /**
     * Returns true once enable() accepts the request, before the adapter is actually on.
     */
    private boolean turnOnBluetooth() {
        LogHelper.d("本机蓝牙没有开启，开启中。。。！");
        // A missing adapter, possible from initBluetooth or startScan, counts as a failed enable.
        if(this.mBluetoothAdapter == null || !this.mBluetoothAdapter.enable()) {
            LogHelper.d("本机蓝牙开启失败！！！！！");
            return false;
        } else {
            LogHelper.d("本机蓝牙开启成功！！！！");
            return true;
        }
    }

    /**
     * Closes the current GATT client before scanning but leaves mBluetoothGatt set and isMybreak
     * unchanged. If Bluetooth was just being switched on, getBluetoothLeScanner can still return
     * null and the method returns without scanning.
     */
    public void startScan() {
        if(!this.isEnable()) {
            this.turnOnBluetooth();
        }

        if(this.mBluetoothGatt != null) {
            this.mBluetoothGatt.close();
        }

        if(this.mBluetoothAdapter == null) {
            return;
        }

        // Fetched again on each call, so stopScan uses the scanner from the most recent start.
        this.mLEScanner = this.mBluetoothAdapter.getBluetoothLeScanner();
        if(this.mLEScanner == null) {
            return;
        }

        this.createScanSetting();
        LogHelper.i("startScan");
        // With no filter, every advertisement reaches mScanCallback, and the filtering happens in
        // onScanResult.
        this.mLEScanner.startScan(null, this.mScanSettings, this.mScanCallback);
    }

    /**
     * The scanner only stops the scan started with this same callback object, so mScanCallback
     * must stay the same instance.
     */
    public void stopScan() {
        LogHelper.d("");
        if(this.mLEScanner != null) {
            this.mLEScanner.stopScan(this.mScanCallback);
        }

    }

    /**
     * Built once and reused; from API 26 all supported PHYs are requested.
     */
    private void createScanSetting() {
        if(this.mScanSettings == null) {
            ScanSettings.Builder builder = (new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if(Build.VERSION.SDK_INT >= 26) {
                builder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
            }

            this.mScanSettings = builder.build();
        }

    }

    public void setModeChangeListener(ModeChangeListener listener) {
        this.modeChangeListener = listener;
    }

    /**
     * GATT callbacks arrive off the handler's thread. State changes and received data are
     * therefore passed to mHandler rather than handled here.
     */
    private class BleGattCallback extends BluetoothGattCallback {
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                LogHelper.d("connect");
                // Clearing isMybreak makes a later drop that disConnection did not start report
                // MSG_CONNECT_FAILED.
                isMybreak = false;
                isConnectok = true;

                try {
                    // Holds the callback thread for 200 ms before the success message that starts
                    // service discovery.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mHandler.sendEmptyMessage(MSG_CONNECT_SUCESS);
            } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogHelper.d("disconnect isMybreak:" + isMybreak);
                // Only drops not started by disConnection reach the handler as a failure. The
                // message has no obj, so the default failure text is used.
                if(!isMybreak) {
                    mHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                }

                BlueToothUtils.this.reset();
                isConnectok = false;
            }

        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Once the characteristic is found, later discovery results are ignored until
            // MSG_CONNECT_SUCESS clears it again.
            if (mBleGattCharacteristic != null) return;

            BluetoothGattService btGattService;
            if(mBluetoothGatt != null && status == BluetoothGatt.GATT_SUCCESS) {
                List bleGattServiceList = mBluetoothGatt.getServices();
                HashMap bleGattMap = null;
                // Service and characteristic UUIDs are matched as strings, ignoring case. If
                // several characteristics of the matching service match uuid1, the last one wins.
                String uuid = "00000000-0000-0e00-0e00-0f0000000000";
                String uuid1 = "00000000-000E-000E-000E-000000000000";

                for(int i = 0; i < bleGattServiceList.size(); ++i) {
                    bleGattMap = new HashMap();
                    btGattService = (BluetoothGattService)bleGattServiceList.get(i);
                    String searchUuid = btGattService.getUuid().toString();
                    LogHelper.d("serviceUuid:" + searchUuid);
                    LogHelper.d("searchuuid:" + uuid);
                    if(searchUuid.equalsIgnoreCase(uuid)) {
                        List bleGattCharacteristicList = btGattService.getCharacteristics();
                        for(int j = 0; j < bleGattCharacteristicList.size(); ++j) {
                            bleGattMap.put(((BluetoothGattCharacteristic)bleGattCharacteristicList.get(j)).getUuid().toString(), bleGattCharacteristicList.get(j));
                            if( ((BluetoothGattCharacteristic)bleGattCharacteristicList.get(j)).getUuid().toString().equalsIgnoreCase(uuid1) ) {
                                mBleGattCharacteristic = (BluetoothGattCharacteristic)bleGattCharacteristicList.get(j);
                            }
                        }
                    }
                }

                // Without the characteristic, MSG_DISCOVER_SERVICE is never sent, so
                // MSG_SERVICE_DISCOVER_TIMEOUT fires after 5 s and tears the link down.
                if (mBleGattCharacteristic == null) {
                    return;
                }
                LogHelper.d("mBleGattCharacteristic value:" + mBleGattCharacteristic.getUuid().toString());
                // The result of enableNotification is not checked; success is reported to the UI
                // either way.
                enableNotification(true, mBleGattCharacteristic);

                mHandler.sendEmptyMessage(MSG_DISCOVER_SERVICE);
            }

        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        /**
         * Only logs through writeresult. The sending thread does not wait for this callback and
         * paces its chunks by sleeping instead.
         */
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            LogHelper.d("status:" + status);
            if(status == BluetoothGatt.GATT_SUCCESS) {
                BlueToothUtils.this.writeresult(BlueToothUtils.WRITE_SUCCESS);
                writeSuccess = true;
                LogHelper.e("Send data success!");
            } else {
                BlueToothUtils.this.writeresult(BlueToothUtils.FAILED_OPERATION);
                LogHelper.e("Send data failed status:" + status);
            }

        }

        /**
         * Each notification value goes to mHandler, so reassembly in dealReceiveData and all
         * listMap changes run on the handler's thread.
         */
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            HexUtil.formatHexString(characteristic.getValue());
            Message msg = new Message();
            msg.what = MSG_PARSE_DARA;
            msg.obj = characteristic.getValue();
            mHandler.sendMessage(msg);
        }

        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

    }

    /**
     * The current GATT client. connectInternal sets it and disConnection clears it; the sending
     * thread checks it before each chunk and stops if it is null.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Held weakly so this singleton does not keep the UI handler alive. Messages are dropped when
     * it was never set or has been collected.
     */
    private WeakReference<Handler> mUIHandlerPref = null;
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogHelper.d("msg:" + msg.what);
            switch(msg.what) {
            // Fires when 10 s pass after connectGatt without MSG_CONNECT_SUCESS or
            // MSG_CONNECT_FAILED removing it. disConnection sets isMybreak, so only this one
            // failure reaches the UI.
            case MSG_COONECT_TIMEOUT:
                LogHelper.d("connect timeout");
                disConnection();
                sendUIHandlerMsg(MSG_CONNECT_FAILED, mContext.getResources().getString(R.string.bluetooth_connect_timeout));
                return;

            case MSG_SERVICE_DISCOVER_TIMEOUT:
                // mBluetoothGatt may already have been cleared by a disConnection before this
                // timeout fires.
                if(mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                disConnection();
                sendUIHandlerMsg(MSG_CONNECT_FAILED, "搜索服务失败");
                return;

            // Re-advertises a recorded set only while that exact record object is still in
            // mGateSetRecords. addGateRecord drops records older than 20 s and replaces records
            // for the same index and address.
            case MSG_RESET_STATE:
                if(msg.obj instanceof BlueToothUtils.GateRecord) {
                    broadcastSetGateState((BlueToothUtils.GateRecord)msg.obj);
                }
                return;
            // The obj is the six-character address tail queued by broadcastSetGateState.
            case MSG_SET_GATESTATE:
                if(msg != null && msg.obj != null) {
                    broadcastSetGateStateFromRecord(msg.obj.toString());
                }
                return;
            // Scheduled 1 s and 5 s after each set advertisement, so the gate's reply shows up in
            // later scan results.
            case MSG_GET_STATE:
                broadcastCheckGateState();
                return;

            case MSG_READ_DATA:
                sendUIHandlerMsg(MSG_READ_DATA, msg.obj);
                return;

            // The connect sequence is complete only here: the discovery timeout is cancelled and
            // the UI is told of success, not at link-up.
            case MSG_DISCOVER_SERVICE:
                LogHelper.d("discover service complete");
                mHandler.removeMessages(MSG_SERVICE_DISCOVER_TIMEOUT);
                sendUIHandlerMsg(MSG_CONNECT_SUCESS, "搜索服务完毕");
                return;

            case MSG_CONNECT_FAILED:
                // Cancels the connect timeout so that a failure already reported is not followed
                // by a timeout failure.
                mHandler.removeMessages(MSG_COONECT_TIMEOUT);
                String s = "连接失败";
                if(msg != null && msg.obj != null) {
                    s = msg.obj.toString();
                }

                sendUIHandlerMsg(MSG_CONNECT_FAILED, s);
                return;

            // Clears the characteristic so onServicesDiscovered searches again, and swaps the
            // connect timeout for the discovery timeout. With no client, nothing is started and
            // the connect timeout stays armed.
            case MSG_CONNECT_SUCESS:
                LogHelper.d("connect success");
                mBleGattCharacteristic = null;
                if(mBluetoothGatt != null) {
                    mHandler.removeMessages(MSG_COONECT_TIMEOUT);
                    mBluetoothGatt.discoverServices();
                    mHandler.sendEmptyMessageDelayed(MSG_SERVICE_DISCOVER_TIMEOUT, (long)DISCOVER_SERVICE_TIMEOUT_TIME);
                }
                return;
            case MSG_PARSE_DARA:
                dealReceiveData((byte[])msg.obj);
                break;
            default:
                break;
            }

        }
    };

    /**
     * Link flag read by getConnctState. It is true from STATE_CONNECTED until a disconnect
     * callback or disConnection, and does not wait for service discovery.
     */
    private boolean isConnectok = false;
    private boolean isMybreak = false;
    /**
     * True while a sending thread is chunking data. writeData's runnables then sleep 10 ms on the
     * handler's thread before passing on their buffer.
     */
    private boolean clearBleSendData = false;
    /**
     * Returns true as soon as connectGatt is issued; the outcome reaches the UI handler later.
     * getRemoteDevice throws IllegalArgumentException for a malformed address.
     */
    public boolean connect(String address) {
        if(mBluetoothAdapter == null) {
            return false;
        } else {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            return this.connect(device);
        }
    }

    /**
     * Unlike disConnection, this leaves isMybreak false and the client open. The resulting
     * disconnect callback therefore reports MSG_CONNECT_FAILED to the UI.
     */
    public void disconnect(String address) {
        LogHelper.d("disconnect: address:" + address);
        if(this.mBluetoothAdapter == null) {
            return;
        }

        BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(address);
        // Disconnect is called only when the platform reports a state other than disconnected for
        // this device.
        int connectState = this.mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        if(this.mBluetoothGatt != null) {
            if(connectState != BluetoothProfile.STATE_DISCONNECTED) {
                this.mBluetoothGatt.disconnect();
            } else {
                LogHelper.d("Attempt to disconnect in state: " + connectState);
            }

        }
    }

    /**
     * Uses mBluetoothManager in the log line, so initBluetooth must have run. A disabled adapter
     * or null device is reported to the UI as a failure.
     */
    private boolean connect(BluetoothDevice device) {
        if(this.isEnable() && device != null) {
            LogHelper.d("connect address:" + device.getAddress());
            LogHelper.d("onConnect(): connState = " + this.mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT) + ",device name:" + device.getAddress());
            return this.connectInternal(device);
        } else {
            sendUIHandlerMsg(MSG_CONNECT_FAILED, "蓝牙出错，请重新开启蓝牙");
            return false;
        }
    }

    /**
     * autoConnect false asks for a direct connection now. The 10 s timeout is armed right after,
     * and success or failure messages remove it.
     */
    private boolean connectInternal(BluetoothDevice device) {
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mHandler.sendEmptyMessageDelayed(MSG_COONECT_TIMEOUT, (long)CONNECT_TIMEOUT_TIME);
        return true;
    }

    /**
     * isMybreak is set so the disconnect callback does not also raise MSG_CONNECT_FAILED; the GATT
     * is disconnected and closed here.
     */
    public void disConnection() {
        // Order matters: disconnect, then close, then null the field, and only then set isMybreak
        // for the disconnect callback that follows.
        if(mBluetoothAdapter != null && mBluetoothGatt != null) {
            this.isConnectok = false;
            this.mBluetoothGatt.disconnect();
            this.mBluetoothGatt.close();
            mBluetoothGatt = null;
            this.isMybreak = true;
            LogHelper.d("isMybreak:" + this.isMybreak);
        } else {
            LogHelper.e("disconnection error maybe no init");
        }
    }

    public void setUIHandler(Handler handler) {
        this.mUIHandlerPref = new WeakReference(handler);
    }

    /**
     * Builds a new Message for each send, and drops it silently when no UI handler is reachable.
     */
    private void sendUIHandlerMsg(int what, Object obj) {
        if(this.mUIHandlerPref != null && this.mUIHandlerPref.get() != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            this.mUIHandlerPref.get().sendMessage(msg);
        }

    }

    public void removeAllHandlerMsg() {
        this.mHandler.removeCallbacksAndMessages((Object)null);
    }

    /**
     * One received fragment: its order byte and its payload bytes, stored boxed for easy joining.
     */
    class BlePackageData {
        int packageIndex;
        ArrayList<Byte> packagedata;

        BlePackageData(int index, byte[] datas) {
            this.packageIndex = index;
            this.packagedata = new ArrayList();

            for(int i = 0; i < datas.length; ++i) {
                this.packagedata.add(Byte.valueOf(datas[i]));
            }

        }
    }

    /**
     * Drops every partly received message. Fragments that arrive later start new lists.
     */
    public void clearReceiveDatas() {
        listMap.clear();
    }

    /**
     * Returns the live list for this crc after adding the fragment. A fragment whose order is
     * already present replaces the old one, so duplicates are not counted twice. Example: with
     * total 3, orders 0, 1, 1, 2 leave a list of 0, 1, 2, and the message completes.
     */
    private ArrayList<BlePackageData> addBlePackageData(byte crc, byte order, byte[] poolDatas) {
        ArrayList datas = (ArrayList)listMap.get(Byte.valueOf(crc));
        if(datas != null) {
            Iterator iterator = datas.iterator();

            BlePackageData data;
            while(iterator.hasNext()) {
                data = (BlePackageData)iterator.next();
                if(order == data.packageIndex) {
                    datas.remove(data);
                    break;
                }
            }
        } else {
            datas = new ArrayList();
            listMap.put(Byte.valueOf(crc), datas);
        }

        datas.add(new BlePackageData(order, poolDatas));
        return datas;
    }

    /**
     * Sorts the given list in place by packageIndex and joins the payloads. Example: fragment 1
     * holding c,d and fragment 0 holding a,b give a,b,c,d.
     */
    byte[] getBleData(ArrayList<BlePackageData> origiList) {
        byte[] tmpBytes = null;
        int i = 0;
        ArrayList tmp = new ArrayList();
        Collections.sort(origiList, new Comparator<BlePackageData>() {
            public int compare(BlePackageData data1, BlePackageData data2) {
                int orderVal1 = data1.packageIndex;
                int orderVal2 = data2.packageIndex;
                return orderVal1 - orderVal2;
            }
        });
        Iterator iterator = origiList.iterator();

        while(iterator.hasNext()) {
            BlePackageData bytes = (BlePackageData)iterator.next();
            tmp.addAll(bytes.packagedata);
        }

        tmpBytes = new byte[tmp.size()];
        iterator = tmp.iterator();

        while(iterator.hasNext()) {
            byte b = (Byte)iterator.next();
            tmpBytes[i++] = b;
        }

        return tmpBytes;
    }

    /**
     * Each frame is crc, total and order, followed by payload taken by DataUtil.getInfo. Frames
     * under 3 bytes are ignored. When the list size equals total, the payload is joined, removed
     * from listMap and checked. Example: total 2 means the first fragment waits and the second
     * completes the message.
     */
    void dealReceiveData(byte[] datas) {
        if(datas == null || datas.length < 3) {
            return;
        }

        byte crc = datas[0];
        byte totalNum = datas[1];
        byte order = datas[2];
        // Masked to 0-255 so it compares with the masked CRC_Table result below; a negative byte
        // such as -2 becomes 254.
        int crcInt = crc & 255;
        LogHelper.d("crc= " + crcInt + ",sum = " + totalNum + ",order = " + order);
        byte[] bleDatas = DataUtil.getInfo(datas, datas.length - 3, 3);
        ArrayList origiList = this.addBlePackageData(crc, order, bleDatas);
        if(totalNum == origiList.size()) {
            byte[] totalDatas = this.getBleData(origiList);
            this.listMap.remove(Byte.valueOf(crc));
            // A crc mismatch discards the whole message, since its fragments were already removed
            // from listMap.
            int crcValue = DataUtil.CRC_Table(totalDatas) & 255;
            if(crcInt == crcValue) {
                this.proc_read_bytes(totalDatas);
            } else {
                LogHelper.d("packet error");
            }
        } else {
            LogHelper.i("has other data...");
        }
    }

    /**
     * Each Bundle from recv_parse, carrying "action" and "data", is posted to mHandler as
     * MSG_READ_DATA and passed on unchanged to the UI handler.
     */
    private void proc_read_bytes(byte[] datas) {
        String action = "";
        String keyData = "";

        for(Bundle info : BluetoothSendRecv.recv_parse(datas)) {
            action = info.getString("action");
            keyData = info.getString("data");
            LogHelper.d("action:" + action + ",keydata:" + keyData);
            Message msg = new Message();
            msg.what = MSG_READ_DATA;
            msg.obj = info;
            this.mHandler.sendMessage(msg);
        }

    }

    /**
     * The info argument is not used; a fixed toast is shown through mContext, so initBluetooth
     * must have run.
     */
    void setError(String info) {
        Toast.makeText(this.mContext, "请重新同步数据", 1500).show();
    }

    private void reset() {
        this.isConnectok = false;
    }

    public void writeresult(int result) {
        LogHelper.d("result:" + result);
    }

    public boolean getConnctState() {
        return this.isConnectok;
    }

    /**
     * Enables notification locally, then writes the enable or disable value to the descriptor with
     * this UUID. It returns false when the client, characteristic or descriptor is missing, and
     * otherwise returns whether the descriptor write was started.
     */
    private boolean enableNotification(boolean enable, BluetoothGattCharacteristic cc) {
        if(this.mBluetoothGatt != null && cc != null) {
            if(!this.mBluetoothGatt.setCharacteristicNotification(cc, enable)) return false;

            BluetoothGattDescriptor clientConfig = cc.getDescriptor(UUID.fromString("00000000-000E-000E-000E-000000000000"));
            if(clientConfig == null) {
                return false;
            } else {
                if(enable) {
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }

                return this.mBluetoothGatt.writeDescriptor(clientConfig);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null before a connect, and also when discovery has not found the service.
     */
    public BluetoothGattService getService(UUID uuid) {
        if (this.mBluetoothAdapter != null && this.mBluetoothGatt != null) {
            return this.mBluetoothGatt.getService(uuid);
        } else {
            LogHelper.e("BluetoothAdapter not initialized");
            return null;
        }
    }

    /**
     * Callable from any thread. The buffer is queued on mHandler and then handed to the
     * single-thread mSendExecutor, so messages go out whole and in posting order.
     */
    public void writeData(final byte[] data) {
        this.mHandler.post(new Runnable() {
            public void run() {
                if(clearBleSendData) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                    }
                }

                writeBufferData(data);
            }
        });
    }

    /**
     * Hex-text form of writeBufferData; the bytes come from HexUtil.hexStringToBytes.
     */
    private void writeBuffer(String data) {
        byte[] bytes = HexUtil.hexStringToBytes(data);
        this.writeBufferData(bytes);
    }

    private boolean writeSuccess = true;
    private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Checks Bluetooth, the client and the characteristic before sending. A missing client returns
     * without calling writeresult.
     */
    private void writeBufferData(byte[] bytes) {
        if (!this.isEnable()) {
            this.writeresult(FAILED_BLUETOOTH_DISABLE);
            LogHelper.e("FAILED_BLUETOOTH_DISABLE");
            return;
        }
        if(this.mBluetoothGatt == null) {
            return;
        }
        if (this.mBleGattCharacteristic == null) {
            this.writeresult(FAILED_INVALID_CHARACTER);
            LogHelper.e("FAILED_INVALID_CHARACTER");
            return;
        }
        LogHelper.d("");
        // Used only as a Runnable handed to the executor; the thread itself is never started.
        Thread mSendThread = new Thread() {
            public void run() {
                byte[] gattS;
                // Number of chunks, rounded up. Example: 40 bytes give 2 + 1 = 3 chunks of 17, 17
                // and 6 bytes. Empty data gives 0, and the loop below does not run.
                int gattsize = bytes.length / 17 + (bytes.length % 17 == 0?0:1);
                LogHelper.i("data.length is " + bytes.length + "; gattsize is " + gattsize);
                // The crc is taken over the whole unsplit buffer, so every chunk of one message
                // carries the same first byte. That is the key the receiving side groups by.
                byte crc = DataUtil.CRC_Table(bytes);
                clearBleSendData = true;
                byte order = 0;
                int dataLen = bytes.length;

                byte total;
                // The total is stored as a byte, so counts above 127 wrap to negative values in
                // the header.
                for(total = (byte)gattsize; dataLen > 0; dataLen -= 17) {
                    int len = dataLen > 17?17:dataLen;
                    byte[] tmpWriteData = new byte[len];

                    for(int perData = 0; perData < len; ++perData) {
                        // The source offset is order * 17. Example: chunk 2 reads from index 34.
                        tmpWriteData[perData] = bytes[perData + order * 17];
                    }

                    gattS = DataUtil.setSendData(crc, total, order, tmpWriteData);
                    // The first three bytes are overwritten with the header, then the payload is
                    // copied to index 3.
                    gattS[0] = crc;
                    gattS[1] = total;
                    gattS[2] = order;
                    System.arraycopy(bytes, order * 17, gattS, 3, len);
                    // 断开连接时终止发送数据
                    if (mBluetoothGatt == null || mBleGattCharacteristic == null) {
                        return;
                    }
                    // order is used for the offsets above before it is incremented here for the
                    // next chunk.
                    ++order;
                    writeNextData(gattS);

                    try {
                        // A fixed 20 ms gap between chunks is the only pacing; write results are
                        // not awaited.
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                    }
                }

                clearBleSendData = false;
            }
        };
        mSendExecutor.execute(mSendThread);
    }

    /**
     * Runs on the executor thread. Notification is set locally again before each chunk, and
     * writeCharacteristic's return value is only logged.
     */
    private void writeNextData(byte[] data) {
        boolean ret;
        mBluetoothGatt.setCharacteristicNotification(this.mBleGattCharacteristic, true);
        this.mBleGattCharacteristic.setValue(data);
        ret = this.mBluetoothGatt.writeCharacteristic(this.mBleGattCharacteristic);
        LogHelper.d("data:" + HexUtil.formatHexString(data) + ",result:" + ret);
    }

    /**
     * Recent gate set requests, one per address tail and index after addGateRecord prunes. Entries
     * older than 20 s are dropped on the next add.
     */
    private ArrayList<GateRecord> mGateSetRecords = new ArrayList();

    /**
     * index 0 or 1 selects which of the two reported mode fields a record is compared with. mac
     * holds the six-character tail, and settime is in epoch milliseconds.
     */
    class GateRecord {
        int index;
        int state;
        String mac;
        long settime;
    }

    /**
     * Returns the first record for this address set under 6 s ago whose state differs from the
     * reported mode for its index. Example: index 0 and state 2 set 3 s ago give the record back
     * for mode1 = 1. They give null for mode1 = 2, or once 6 s have passed.
     */
    private GateRecord checkModeIsSameFromLastRecord(int mode1, int mode2, String macStr) {
        long curTime = System.currentTimeMillis();
        for(GateRecord record : this.mGateSetRecords) {
            LogHelper.d("record mac:" + record.mac + ",mac:" + macStr);
            if(record.mac.contains(macStr)) {
                LogHelper.d("mode1:" + mode1 + ",mode2:" + mode2 + ",mac:" + macStr + ",record mac:" + record.mac + ",curTime:" + curTime + ",record.settime:" + record.settime);
                if(curTime - record.settime < 6000) {
                    if(record.index == 0 && record.state != mode1) {
                        return record;
                    }

                    if(record.index == 1 && record.state != mode2) {
                        return record;
                    }
                }
            }
        }
        return null;
    }

    private long lastAdvTime = 0;

    /**
     * Two random characters replace "xx" so each query advertisement differs from the last; it is
     * advertised with a time value of 2000.
     */
    public void broadcastCheckGateState() {
        String stateUUid = "0fff01a9-52xx-0000-0011-a2507efed9bb";
        stateUUid = stateUUid.replace("xx", HexUtil.getRandomValue(2));
        LogHelper.d("stateUUid:" + stateUUid);
        this.startAdvertising(stateUUid, 2000);
    }

    // 根据mac地址查找所有相关项
    private ArrayList<GateRecord> findGateRecord(String state) {
        // Compares exactly with the stored six-character tail. The result is a new list, empty
        // when nothing matches, and never null.
        ArrayList<GateRecord> findItems = new ArrayList<>();
        for(GateRecord record : this.mGateSetRecords) {
            if(record.mac.equals(state)) {
                findItems.add(record);
            }
        }

        return findItems;
    }

    /**
     * Rebuilds the list, keeping only records under 20 s old that are not for this same index and
     * address, then appends the new one. Example: an index 0 record for X from 5 s ago is
     * replaced, and an index 1 record for X from 25 s ago expires.
     */
    private void addGateRecord(int index, int state, String mac) {
        long curTime = System.currentTimeMillis();
        ArrayList<GateRecord> copyList = new ArrayList<>();
        copyList.addAll(this.mGateSetRecords);
        this.mGateSetRecords.clear();
        for(GateRecord record : copyList) {
            if(curTime - record.settime < 20000 &&  (record.index != index || !record.mac.equals(mac))) {
                this.mGateSetRecords.add(record);
            }
        }
        GateRecord record = new GateRecord();
        record.index = index;
        record.state = state;
        record.mac = mac;
        record.settime = curTime;
        this.mGateSetRecords.add(record);
        LogHelper.d("mac:" + mac + ",time:" + curTime + ",mGateSetRecords.size:" + this.mGateSetRecords.size());
    }

    /**
     * GateRecord does not override equals, so contains checks object identity. Only the very
     * record still held is re-sent.
     */
    private void broadcastSetGateState(GateRecord record) {
        boolean contains = mGateSetRecords.contains(record);
        LogHelper.d("contains:" + contains);
        if(contains) {
            broadcastSetGateState(record.index, record.state, record.mac);
        }
    }

    /**
     * Addresses under 6 characters are ignored. The set is recorded under the address tail and
     * sent by MSG_SET_GATESTATE at least 1 s after the last advertisement. Example: lastAdvTime
     * 400 ms ago gives a delay of 1000 - 400 = 600 ms. Each call queues its own message.
     */
    public void broadcastSetGateState(int index, int state, String mac) {
        if(mac.length() < 6) {
            return;
        }
        // The last six characters; for "A1B2C3D4E5F6" the tail is "D4E5F6".
        String bian = mac.substring(mac.length() - 6, mac.length());
        long timeStamp = System.currentTimeMillis();
        addGateRecord(index, state, bian);
        Message msg = Message.obtain();
        msg.what = MSG_SET_GATESTATE;
        msg.obj = bian;
        if(timeStamp - lastAdvTime < 1000) {
            mHandler.sendMessageDelayed(msg, 1000 - timeStamp + lastAdvTime);
        } else {
            mHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * 1 maps to "01" and every other value to "00".
     */
    public static String getIndexStr(int index) {
        return index == 1? "01":"00";
    }

    /**
     * 0 to 6 map to two-digit strings. Anything else, including the -1 used for an index with no
     * record, maps to "ff".
     */
    public static String getStateStr(int state) {
        switch(state) {
            case 0:
                return "00";
            case 1:
                return "01";
            case 2:
                return "02";
            case 3:
                return "03";
            case 4:
                return "04";
            case 5:
                return "05";
            case 6:
                return "06";
            default:
                return "ff";
        }
    }

    /**
     * Stamps lastAdvTime first, so calls queued close together keep their 1 s spacing. The records
     * for this tail fill index1 and index2, and a missing index stays -1. Example: only index 0
     * with state 3 gives "03ff".
     */
    public void broadcastSetGateStateFromRecord(String mac) {
        lastAdvTime = System.currentTimeMillis();
        int index1 = -1;
        int index2 = -1;
        ArrayList records = this.findGateRecord(mac);
        if(records == null) {
            return;
        }
        String index1State = "ffff";
        if(records.size() == 2) {
            if(((GateRecord)records.get(0)).index == 0) {
                index1 = ((GateRecord)records.get(0)).state;
            } else {
                index2 = ((GateRecord)records.get(0)).state;
            }

            if(((GateRecord)records.get(1)).index == 0) {
                index1 = ((GateRecord)records.get(1)).state;
            } else {
                index2 = ((GateRecord)records.get(1)).state;
            }
        } else if(records.size() == 1) {
            if(((GateRecord)records.get(0)).index == 0) {
                index1 = ((GateRecord)records.get(0)).state;
            } else {
                index2 = ((GateRecord)records.get(0)).state;
            }

        }

        index1State = getStateStr(index1) + getStateStr(index2);
        if(mac.length() <  6) {
            return;
        }
        String bian = mac.substring(mac.length() - 6, mac.length());
        // Each replaceFirst takes the first remaining match, so order matters. First "zz" gets
        // random text, "mmmm" the states, the next "zz" random text, "xx" the first two tail
        // characters, "xxxx" the other four, "tttt" the minute count and "zzzz" random text.
        // Example: states "03ff" and tail "D4E5F6" give 0fff01a9-54??-03ff-??D4-E5F6tttt????.
        String setUUid = "0fff01a9-54zz-mmmm-zzxx-xxxxttttzzzz";
        setUUid = setUUid.replaceFirst("zz", HexUtil.getRandomValue(2))
                .replaceFirst("mmmm", index1State.substring(0, 4))
                .replaceFirst("zz", HexUtil.getRandomValue(2))
                .replaceFirst("xx", bian.substring(0, 2))
                .replaceFirst("xxxx", bian.substring(2, 6))
                .replaceFirst("tttt", getCurMinute().substring(0, 4))
                .replaceFirst("zzzz", HexUtil.getRandomValue(4));
        LogHelper.d("stateStr:" + index1State + ",mac:" + mac + "，time:" + System.currentTimeMillis());
        // Advertises the set with a time value of 3000, then replaces any pending state queries
        // with new ones at 1 s and 5 s.
        this.startAdvertising(setUUid, 3000);
        this.mHandler.removeMessages(MSG_GET_STATE);
        this.mHandler.sendEmptyMessageDelayed(MSG_GET_STATE, 1000);
        this.mHandler.sendEmptyMessageDelayed(MSG_GET_STATE, 5000);
    }

    // 东八区本月已过的分钟数，四位十六进制
    public String getCurMinute() {
        // Calendar recomputes its fields for the new zone, so the day, hour and minute below are
        // GMT+8 values. Example: day 3 at 10:05 gives 2 * 1440 + 600 + 5 = 3485, formatted as
        // "0d9d". The largest value, day 31 at 23:59, is 44639, which is "ae5f", so four digits
        // always suffice.
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int weekMinute = mCal.get(Calendar.DAY_OF_MONTH) - 1;
        int curMinute = weekMinute * 24 * 60;
        curMinute += mCal.get(Calendar.HOUR_OF_DAY) * 60;
        curMinute += mCal.get(Calendar.MINUTE);
        return String.format("%04x", curMinute);
    }

    /**
     * Fetched lazily on the first startAdvertising and kept afterwards.
     */
    private BluetoothLeAdvertiser mBluetoothAdvertiser;
    private AdvertiseData mBleAdvData = null;
    private AdvertiseSettings mBleSettings = null;
    /**
     * Replaced by createAdvCallback on every startAdvertising. stopAdvertising must get the
     * callback the running advertisement was started with, which is why it runs before the
     * replacement.
     */
    private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            if(settingsInEffect != null) {
                LogHelper.d("BluetoothLeAdvertiser onStartSuccess TxPowerLv=" + settingsInEffect.getTxPowerLevel() + " mode=" + settingsInEffect.getMode() + " timeout=" + settingsInEffect.getTimeout());
            } else {
                LogHelper.d("BluetoothLeAdvertiser onStartSuccess, settingInEffect is null");
            }

        }

        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            LogHelper.d("BluetoothLeAdvertiser onStartFailure errorCode=" + errorCode);
            if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                LogHelper.e("Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
            } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                LogHelper.e("Failed to start advertising because no advertising instance is available.");
            } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                LogHelper.e("Failed to start advertising as the advertising is already started");
            } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                LogHelper.e("Operation failed due to an internal error");
            } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                LogHelper.e("This feature is not supported on this platform");
            }

        }
    };

    public void stopAdvertising() {
        if(this.mBluetoothAdvertiser != null) {
            this.mBluetoothAdvertiser.stopAdvertising(this.mAdvCallback);
        }

    }

    /**
     * Stops any running advertisement and starts a new one from stateUUid. time goes to
     * BleUtil.createAdvSettings. A malformed UUID makes UUID.fromString throw, and the catch logs
     * it, leaving nothing advertised.
     */
    public void startAdvertising(String stateUUid, int time) {
        if(this.mBluetoothAdapter == null) {
            return;
        }
        if(this.mBluetoothAdvertiser == null) {
            this.mBluetoothAdvertiser = this.mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        this.stopAdvertising();
        if(this.mBluetoothAdvertiser != null) {
            try {
                this.mAdvCallback = this.createAdvCallback();
                this.mBleSettings = BleUtil.createAdvSettings(true, time);
                this.mBleAdvData = BleUtil.createIBeaconAdvertiseData(UUID.fromString(stateUUid), (short)10028, (short)-5186, (byte)-59);
                this.startAdvImmediate();
            } catch (Exception e) {
                LogHelper.d("Fail to setup BleService:" + e.getMessage());
            }

        }
    }

    /**
     * lastAdvTime is stamped when advertising is requested, not when it starts;
     * broadcastSetGateState spaces its sets from this time.
     */
    private void startAdvImmediate() {
        this.mBluetoothAdvertiser.startAdvertising(this.mBleSettings, this.mBleAdvData, this.mAdvCallback);
        this.lastAdvTime = System.currentTimeMillis();
    }

    AdvertiseCallback createAdvCallback() {
        return new AdvertiseCallback() {
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
            }

            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                LogHelper.d("BluetoothLeAdvertiser onStartFailure errorCode=" + errorCode);
                if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                    LogHelper.e("Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                    LogHelper.e("Failed to start advertising because no advertising instance is available.");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                    LogHelper.e("Failed to start advertising as the advertising is already started");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                    LogHelper.e("Operation failed due to an internal error");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                    LogHelper.e("This feature is not supported on this platform");
                }

            }
        };
    }

    /**
     * Forwards adapter on and off changes to the listener. It is registered in initBluetooth and
     * unregistered in denit.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        private BluetoothReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogHelper.d(action);
            if("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                int blustate = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                // The intermediate turning states are ignored.
                if(blustate == BluetoothAdapter.STATE_OFF) {
                    if(BlueToothUtils.this.mBleListener != null) {
                        BlueToothUtils.this.mBleListener.openBleFailed();
                    }
                } else if(blustate == BluetoothAdapter.STATE_ON && BlueToothUtils.this.mBleListener != null) {
                    BlueToothUtils.this.mBleListener.openBleSuccess();
                }
            }

        }
    }
}
