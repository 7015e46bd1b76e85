/*
 * Stand-in for FastBle's com.clj.fastble.BleManager (no registry serves FastBle): the members that
 * this app calls, doing the work through android.bluetooth (the LE scanner and GATT connections).
 * Callbacks arrive on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application mContext;
    private BluetoothAdapter mAdapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLog;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;
    private int mReConnectCount;
    private int mSplitWriteNum = 20;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();

    private BleScanState mScanState = BleScanState.STATE_IDLE;
    private ScanCallback mLeScanCallback;
    private BleScanCallback mScanCallback;
    private List<BleDevice> mScanResults = new ArrayList<>();
    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    private final Map<String, Connection> mConnections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        mContext = app;
        mHandler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        mLog = enable;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        mConnectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        mOperateTimeout = timeout;
        return this;
    }

    /**
     * Only the count is kept here, and connectFailed reconnects at once; FastBle also takes an
     * interval between tries and waits that long before each reconnect.
     */
    public BleManager setReConnectCount(int count) {
        mReConnectCount = count;
        return this;
    }

    /** Bytes per packet when a write is split. */
    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            mSplitWriteNum = num;
        }
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    public BleScanState getScanSate() {
        return mScanState;
    }

    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = mAdapter == null || !mAdapter.isEnabled() ? null : mAdapter.getBluetoothLeScanner();
        if (scanner == null || mScanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        mScanCallback = callback;
        mScanResults = new ArrayList<>();
        mLeScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        found(callback, result);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed: " + errorCode);
                mHandler.post(mScanTimeout);
            }
        };
        ScanSettings settings = mScanRule.getScanSettings();
        if (settings == null) {
            settings = new ScanSettings.Builder().build();
        }
        mScanState = BleScanState.STATE_SCANNING;
        scanner.startScan(null, settings, mLeScanCallback);
        callback.onScanStarted(true);
        if (mScanRule.getScanTimeOut() > 0) {
            mHandler.postDelayed(mScanTimeout, mScanRule.getScanTimeOut());
        }
    }

    private void found(BleScanCallback callback, ScanResult result) {
        if (callback != mScanCallback) {
            return;
        }
        byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), record, result.getTimestampNanos());
        callback.onLeScan(device);
        for (BleDevice seen : mScanResults) {
            if (seen.getMac().equals(device.getMac())) {
                return;
            }
        }
        mScanResults.add(device);
        callback.onScanning(device);
    }

    public void cancelScan() {
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanState != BleScanState.STATE_SCANNING) {
            return;
        }
        mScanState = BleScanState.STATE_IDLE;
        BluetoothLeScanner scanner = mAdapter == null ? null : mAdapter.getBluetoothLeScanner();
        if (scanner != null && mAdapter.isEnabled()) {
            scanner.stopScan(mLeScanCallback);
        }
        BleScanCallback callback = mScanCallback;
        mScanCallback = null;
        if (callback != null) {
            callback.onScanFinished(mScanResults);
        }
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
            return null;
        }
        Connection old = mConnections.get(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        mConnections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        connection.connect();
        return connection.gatt;
    }

    /** BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING or STATE_CONNECTED. */
    public int getConnectState(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : mConnections.get(bleDevice.getMac());
        return connection == null ? BluetoothProfile.STATE_DISCONNECTED : connection.state;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : mConnections.get(bleDevice.getMac());
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(mConnections.values())) {
            connection.disconnect();
        }
    }

    public void destroy() {
        cancelScan();
        for (Connection connection : new ArrayList<>(mConnections.values())) {
            connection.close();
        }
        mConnections.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void removeConnectGattCallback(BleDevice bleDevice) {
        Connection connection = mConnections.get(bleDevice.getMac());
        if (connection != null) {
            connection.callback = null;
        }
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    public boolean requestConnectionPriority(BleDevice bleDevice, int connectionPriority) {
        Connection connection = mConnections.get(bleDevice.getMac());
        return connection != null && connection.gatt != null && connection.gatt.requestConnectionPriority(connectionPriority);
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        Connection connection = connected(bleDevice);
        if (connection == null) {
            callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
        } else if (mtu > 512 || mtu < 23) {
            callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "requiredMtu should be 23..512"));
        } else {
            connection.requestMtu(mtu, callback);
        }
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Connection connection = connected(bleDevice);
        if (connection == null) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
        } else {
            connection.notify(uuidService, uuidNotify, callback);
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Connection connection = connected(bleDevice);
        return connection != null && connection.stopNotify(uuidService, uuidNotify);
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        write(bleDevice, uuidService, uuidWrite, data, true, true, 0L, callback);
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      BleWriteCallback callback) {
        write(bleDevice, uuidService, uuidWrite, data, split, true, 0L, callback);
    }

    /**
     * split: cut data into packets of the split-write size; sendNextWhenLastSuccess: send each
     * packet once the last one is confirmed, else one every intervalBetweenTwoPackage ms.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, BleWriteCallback callback) {
        write(bleDevice, uuidService, uuidWrite, data, split, sendNextWhenLastSuccess, mSplitWriteNum,
                intervalBetweenTwoPackage, callback);
    }

    /** As above, with the packet size given for this write. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, int splitNum, long intervalBetweenTwoPackage,
                      BleWriteCallback callback) {
        Connection connection = connected(bleDevice);
        if (data == null || data.length == 0) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "data is Null!"));
        } else if (connection == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
        } else {
            ArrayDeque<byte[]> packets = new ArrayDeque<>();
            int size = split && splitNum > 0 ? splitNum : data.length;
            for (int i = 0; i < data.length; i += size) {
                packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
            }
            connection.write(uuidService, uuidWrite, packets, sendNextWhenLastSuccess, intervalBetweenTwoPackage, callback);
        }
    }

    public void removeWriteCallback(BleDevice bleDevice, String uuidWrite) {
        Connection connection = mConnections.get(bleDevice.getMac());
        if (connection != null) {
            Write write = connection.writes.remove(uuidWrite.toLowerCase());
            if (write != null) {
                mHandler.removeCallbacks(write);
                mHandler.removeCallbacks(write.timeout);
            }
        }
    }

    private Connection connected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : mConnections.get(bleDevice.getMac());
        return connection != null && connection.state == BluetoothProfile.STATE_CONNECTED ? connection : null;
    }

    private void log(String message) {
        if (mLog) {
            Log.d(TAG, message);
        }
    }

    private static BleException gattError(String what, int status) {
        return new BleException(BleException.ERROR_CODE_GATT, what + " gatt status " + status);
    }

    private static BleException timeout() {
        return new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
    }

    /** One packet queue being written to a characteristic; runs to send the next packet. */
    private class Write implements Runnable {
        final Connection connection;
        final BluetoothGattCharacteristic characteristic;
        final ArrayDeque<byte[]> packets;
        final int total;
        final boolean nextOnSuccess;
        final long interval;
        final BleWriteCallback callback;
        byte[] sending;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                fail(BleManager.timeout());
            }
        };

        Write(Connection connection, BluetoothGattCharacteristic characteristic, ArrayDeque<byte[]> packets,
              boolean nextOnSuccess, long interval, BleWriteCallback callback) {
            this.connection = connection;
            this.characteristic = characteristic;
            this.packets = packets;
            this.total = packets.size();
            this.nextOnSuccess = nextOnSuccess;
            this.interval = interval;
            this.callback = callback;
        }

        String key() {
            return characteristic.getUuid().toString().toLowerCase();
        }

        @Override
        public void run() {
            if (connection.writes.get(key()) != this || packets.isEmpty()) {
                return;
            }
            sending = packets.poll();
            characteristic.setValue(sending);
            if (!connection.gatt.writeCharacteristic(characteristic)) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
                return;
            }
            mHandler.postDelayed(timeout, mOperateTimeout);
            if (!nextOnSuccess && !packets.isEmpty()) {
                mHandler.postDelayed(this, interval);
            }
        }

        void written(int status) {
            mHandler.removeCallbacks(timeout);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(gattError("write", status));
                return;
            }
            if (packets.isEmpty()) {
                connection.writes.remove(key());
            }
            if (callback != null) {
                callback.onWriteSuccess(total - packets.size(), total, sending);
            }
            if (nextOnSuccess && !packets.isEmpty()) {
                mHandler.postDelayed(this, interval);
            }
        }

        void fail(BleException exception) {
            mHandler.removeCallbacks(this);
            mHandler.removeCallbacks(timeout);
            if (connection.writes.get(key()) == this) {
                connection.writes.remove(key());
            }
            if (callback != null) {
                callback.onWriteFailure(exception);
            }
        }
    }

    /** One device's GATT connection and the operations waiting on its answers. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        BleGattCallback callback;
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_CONNECTING;
        boolean activeDisconnect;
        int retries;
        final Map<String, Write> writes = new HashMap<>();
        final Map<String, BleNotifyCallback> notifies = new HashMap<>();
        final Map<String, Runnable> notifyTimeouts = new HashMap<>();
        BleMtuChangedCallback mtuCallback;
        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                connectFailed(timeout());
            }
        };
        final Runnable mtuTimeout = new Runnable() {
            @Override
            public void run() {
                BleMtuChangedCallback cb = mtuCallback;
                mtuCallback = null;
                if (cb != null) {
                    cb.onSetMTUFailure(timeout());
                }
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void connect() {
            state = BluetoothProfile.STATE_CONNECTING;
            BluetoothDevice remote = device.getDevice();
            gatt = remote.connectGatt(mContext, mScanRule.isAutoConnect(), this, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                connectFailed(new BleException(BleException.ERROR_CODE_OTHER, "GATT connect exception occurred!"));
                return;
            }
            mHandler.postDelayed(connectTimeout, mConnectOverTime);
        }

        void connectFailed(BleException exception) {
            mHandler.removeCallbacks(connectTimeout);
            if (gatt != null) {
                gatt.close();
            }
            if (!activeDisconnect && retries < mReConnectCount && mConnections.get(device.getMac()) == this) {
                retries++;
                log("reconnect " + device.getMac() + " #" + retries);
                connect();
                return;
            }
            state = BluetoothProfile.STATE_DISCONNECTED;
            forget();
            if (callback != null) {
                callback.onConnectFail(device, exception);
            }
        }

        void disconnect() {
            activeDisconnect = true;
            if (state == BluetoothProfile.STATE_CONNECTED) {
                gatt.disconnect();
            } else {
                close();
                forget();
            }
        }

        void close() {
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeCallbacks(mtuTimeout);
            for (Write write : writes.values()) {
                mHandler.removeCallbacks(write);
                mHandler.removeCallbacks(write.timeout);
            }
            for (Runnable r : notifyTimeouts.values()) {
                mHandler.removeCallbacks(r);
            }
            state = BluetoothProfile.STATE_DISCONNECTED;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        void forget() {
            if (mConnections.get(device.getMac()) == this) {
                mConnections.remove(device.getMac());
            }
        }

        BluetoothGattCharacteristic find(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        void requestMtu(int mtu, BleMtuChangedCallback cb) {
            mtuCallback = cb;
            if (!gatt.requestMtu(mtu)) {
                mtuCallback = null;
                cb.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt requestMtu fail"));
                return;
            }
            mHandler.postDelayed(mtuTimeout, mOperateTimeout);
        }

        void notify(String uuidService, String uuidNotify, final BleNotifyCallback cb) {
            BluetoothGattCharacteristic characteristic = find(uuidService, uuidNotify);
            if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
                return;
            }
            final String key = characteristic.getUuid().toString().toLowerCase();
            notifies.put(key, cb);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) {
                cb.onNotifySuccess();
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                notifies.remove(key);
                cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeDescriptor fail"));
                return;
            }
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    notifyTimeouts.remove(key);
                    if (notifies.remove(key) == cb) {
                        cb.onNotifyFailure(timeout());
                    }
                }
            };
            notifyTimeouts.put(key, timeout);
            mHandler.postDelayed(timeout, mOperateTimeout);
        }

        boolean stopNotify(String uuidService, String uuidNotify) {
            BluetoothGattCharacteristic characteristic = find(uuidService, uuidNotify);
            if (characteristic == null) {
                return false;
            }
            String key = characteristic.getUuid().toString().toLowerCase();
            notifies.remove(key);
            Runnable timeout = notifyTimeouts.remove(key);
            if (timeout != null) {
                mHandler.removeCallbacks(timeout);
            }
            boolean ok = gatt.setCharacteristicNotification(characteristic, false);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (ok && descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                ok = gatt.writeDescriptor(descriptor);
            }
            return ok;
        }

        void write(String uuidService, String uuidWrite, ArrayDeque<byte[]> packets, boolean nextOnSuccess,
                   long interval, BleWriteCallback cb) {
            BluetoothGattCharacteristic characteristic = find(uuidService, uuidWrite);
            if (characteristic == null) {
                cb.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
                return;
            }
            Write write = new Write(this, characteristic, packets, nextOnSuccess, interval, cb);
            Write old = writes.put(write.key(), write);
            if (old != null) {
                mHandler.removeCallbacks(old);
                mHandler.removeCallbacks(old.timeout);
            }
            write.run();
        }

        // BluetoothGattCallback: answers come on a binder thread and are handed to the main thread

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!g.discoverServices()) {
                            connectFailed(new BleException(BleException.ERROR_CODE_OTHER, "GATT discover services exception occurred!"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (state == BluetoothProfile.STATE_CONNECTED) {
                            close();
                            forget();
                            if (callback != null) {
                                callback.onDisConnected(activeDisconnect, device, g, status);
                            }
                        } else if (state == BluetoothProfile.STATE_CONNECTING) {
                            connectFailed(gattError("connect", status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != BluetoothProfile.STATE_CONNECTING) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        connectFailed(gattError("discover services", status));
                        return;
                    }
                    mHandler.removeCallbacks(connectTimeout);
                    state = BluetoothProfile.STATE_CONNECTED;
                    if (callback != null) {
                        callback.onConnectSuccess(device, g, status);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(mtuTimeout);
                    BleMtuChangedCallback cb = mtuCallback;
                    mtuCallback = null;
                    if (cb == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onMtuChanged(mtu);
                    } else {
                        cb.onSetMTUFailure(gattError("set mtu", status));
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            final String key = descriptor.getCharacteristic().getUuid().toString().toLowerCase();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Runnable timeout = notifyTimeouts.remove(key);
                    if (timeout == null) {
                        return;
                    }
                    mHandler.removeCallbacks(timeout);
                    BleNotifyCallback cb = notifies.get(key);
                    if (cb == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onNotifySuccess();
                    } else {
                        notifies.remove(key);
                        cb.onNotifyFailure(gattError("notify", status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            final String key = characteristic.getUuid().toString().toLowerCase();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Write write = writes.get(key);
                    if (write != null) {
                        write.written(status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }

        private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
            final String key = characteristic.getUuid().toString().toLowerCase();
            final byte[] data = value == null ? new byte[0] : value.clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback cb = notifies.get(key);
                    if (cb != null) {
                        cb.onCharacteristicChanged(data);
                    }
                }
            });
        }
    }
}
