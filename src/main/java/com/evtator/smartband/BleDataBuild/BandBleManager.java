/*
 * Connects to a BLE band through the FastBle BleManager singleton, sends it framed commands and
 * runs a firmware upgrade, reporting results to a BandBleManagerListener. Connect results arrive
 * on mBleGattCallback and are re-posted as delayed messages to mHandler on the main looper. After
 * a connect succeeds, an MTU is negotiated, the device becomes mConnectedDevice, and onConnected
 * either reports the connection or, while a task runs, calls upgrade. A device accepted by
 * CardBleDevice.is2006A receives the file through a WriteManager. Any other device gets command 10
 * with the target version, then is found again by a scan on its MAC suffix and connected. The
 * phase lives in mOtaStatus and mTaskState, with retries counted in mConnectTimes, and taskFailed,
 * taskSuccess and stopTask reset that state.
 */
package com.evtator.smartband.BleDataBuild;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.evtator.common.CommonCallBack;
import com.evtator.inforelease.ble.CardBleDevice;
import com.evtator.inforelease.ble.CardOtaStatus;
import com.evtator.inforelease.ble.WriteManager;
import com.evtator.inforelease.ble.WriteManagerListener;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared instance from getInstence holds all connection and task state, so every caller works
 * on the same BLE session.
 */
public class BandBleManager
{
    /**
     * Message codes for mHandler.handleMessage; each code selects one step, and delayed sends with
     * removeMessages keep at most one pending message per step.
     */
    private static final int TIMEOUT = 101;
    private static final int CHANEBTOA = 102;
    private static final int RECONNECT = 103;
    private static final int SCAN_OTA = 104;
    private static final int CONNECT_FAIL = 105;
    private static final int CONNECT_SUCCESS = 106;
    private static final int SEND_RESOURCE_PACKAGE = 107;

    /**
     * Created on the first getInstence call and kept for the life of the process.
     */
    public static BandBleManager manager = null;
    /**
     * Service and characteristic used for notifications, for every chunked write and for the
     * write-type change in change.
     */
    public final String UUID_SERVER ="00000000-000F-000E-000E-000000000000";
    public final String UUID_CHARWRITE="00000000-000E-000E-000E-000000000000";

    private Handler testHandler;

    /**
     * Receives connection, upgrade and data events; every call site checks it for null, so events
     * after denit are dropped.
     */
    private BandBleManagerListener mListener = null;
    private BandBleManagerListener bindBandListenter = null;
    private boolean isMyBreak = false;
    /**
     * Phase of the current connect or upgrade; onDisConnected, dealConnectFail and the scan
     * callbacks branch on it to choose between retry, rescan and failure.
     */
    private int mOtaStatus = CardOtaStatus.IDLE;

    public static BandBleManager getInstence()
    {
        if(manager == null)
        {
           manager = new BandBleManager();
        }
       return manager;
    }
    public void setBindBandListenter(BandBleManagerListener bindBandListenter)
    {
        this.bindBandListenter = bindBandListenter;
    }

    public void releaseBindBandListenter()
    {
        bindBandListenter = null;
    }

    /**
     * The adapter is torn down before the listener is cleared, and pending handler messages are
     * removed last, so a queued reconnect or OTA scan cannot start on a destroyed BleManager.
     */
    public void denit()
    {
        LogHelper.d("");
        BleManager.getInstance().disconnectAllDevice();
        if(BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING)
        {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().destroy();
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * True from initBle with a non-null listener until denit clears it.
     */
    public boolean isInitState()
    {
        if(mListener != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Turns the adapter on if it is off, then configures BleManager with a 15 s connect timeout
     * and a 3 s operation timeout and installs the default scan rule; the listener must be set
     * before any connect so results reach it.
     */
    public void initBle(Activity activity,BandBleManagerListener listener)
    {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
        {
            LogHelper.d("enable ble");
            BluetoothAdapter.getDefaultAdapter().enable();
        }
        BleManager.getInstance().init(activity.getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setConnectOverTime(15000)
                .setOperateTimeout(3000);
        this.mListener = listener;
        setRulesBle();
    }

    /**
     * Returns false only for a null device; the outcome of the disconnect arrives later in
     * mBleGattCallback.onDisConnected.
     */
    public boolean disconnect(BleDevice bleDevice)
    {
        if(bleDevice == null)
        {
            return false;
        }
        isMyBreak = true;
        BleManager.getInstance().disconnect(bleDevice);
       return true;
    }

    /**
     * A true result can mean the upgrade began, a connect was started, or a connect was already
     * running; willBeginUpgrade fires in all three cases.
     */
    public boolean startUpgrade(BleDevice bleDevice, String oadPath, String upgradeVersion)
    {
       boolean ret =  startUpgradeInternal(bleDevice,oadPath,upgradeVersion);
        if(ret)
        {
            if(mListener != null)
            {
                mListener.willBeginUpgrade();
            }
        }

        return ret;
    }

    /**
     * Saves the file path and version for upgrade and changeBtoA, restarts the retry count, and
     * picks an action from the FastBle connect state.
     */
    private boolean startUpgradeInternal(BleDevice bleDevice, String oadPath, String upgradeVersion)
    {
        if(bleDevice == null)
        {
            return false;
        }
        mTaskState = true;
        mUpgradeversion =upgradeVersion;
        mOadPath = oadPath;

        mConnectTimes = 0;
        int state = BleManager.getInstance().getConnectState(bleDevice);
        LogHelper.d("upgradeVersion:" + upgradeVersion + ",state:" + state+",oadPath:"+oadPath+",mConnectedDevice:"+mConnectedDevice+",mConnectingDevice:"+mConnectingDevice);

        // 2: connected, 1: connecting
        if(state == 2)
        {
            // Linked but service handling not finished: dealGetServices will set mConnectedDevice
            // and, with mTaskState already true, onConnected will call upgrade.
            if(mConnectedDevice == null)
            {
                return true;
            }
            else
            {
                return upgrade(bleDevice);
            }
      }
        else if(state == 1)
        {
            // already connecting, nothing to do
        }
        else
        {
            // A connect from connectDevice is still pending, so its callback will continue the
            // task; otherwise a new connect is started here.
            if(mConnectedDevice == null && mConnectingDevice!= null)
            {
               return true;
            }
            LogHelper.d("");
            connectDevice(bleDevice);
        }
      return true;

    }

    /**
     * An empty or null file path fails at once. Devices accepted by is2006A get the file directly;
     * others are told to switch mode with changeBtoA.
     */
    private boolean upgrade(BleDevice bleDevice)
    {
        if((mOadPath == null) || mOadPath.isEmpty())
            return false;
        if(CardBleDevice.is2006A(bleDevice))
        {
            if(bleDevice != null)
            {
                // High connection priority shortens the connection interval, which speeds up
                // sending the file.
                BleManager.getInstance().requestConnectionPriority(bleDevice, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }

            boolean scusess =  startSendBin(bleDevice);
            LogHelper.d("success:"+scusess);
            return scusess;
        }
        else
        {
            boolean scusess =  changeBtoA();
            LogHelper.d("success:"+scusess);
            return scusess;
        }
    }

    /**
     * The WriteManager reports progress, success and failure through mWriteManagerListener;
     * startSendBin treats constructing it as starting the transfer.
     */
    private void initWriteManager(BleDevice bleDevice)
    {
        LogHelper.d("mOadPath:"+ mOadPath);
        mWriteManager = new WriteManager(mOadPath,bleDevice,mWriteManagerListener);
    }

    /**
     * Retries only when all of these hold: a task is running, the connected device is accepted by
     * is2006A, and mConnectTimes is below mMaxConnectTimes. With the limit of 3, counts 0, 1 and 2
     * retry, and a fourth failure returns false. BleManager is destroyed before the delayed
     * reconnect, and the count is shared with connect-failure retries.
     */
    private boolean checkToResend()
    {
        LogHelper.d("mConnectedDevice:"+mConnectedDevice+",mResendTimes:"+mConnectTimes+",mMaxResendTimes:"+mMaxConnectTimes);
        if(mConnectedDevice != null &&
                CardBleDevice.is2006A(mConnectedDevice)&&
                mTaskState == true&&
                (mConnectTimes< mMaxConnectTimes))
        {
            mConnectTimes++;
            LogHelper.d("mResendTimes:"+mConnectTimes);
            mOtaStatus = CardOtaStatus.RESEND;
            BleManager.getInstance().destroy();
            reconnectLater();
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean startSendBin(BleDevice bleDevice)
    {
        initWriteManager(bleDevice);
        return true;
    }

    /**
     * Outside a task, devices not accepted by is2006A get the notification subscription before the
     * listener hears of the connection. During a task, a false result from upgrade ends the task.
     */
    private void onConnected(BleDevice bleDevice)
    {
        LogHelper.d("mTaskState:"+ mTaskState);
        if(!mTaskState)
        {
            if(!CardBleDevice.is2006A(bleDevice))
                resistCallBack(bleDevice);

            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mListener != null)
                        mListener.connectBandSuccess(mConnectedDevice);
                }
            });
        }
        else
        {
            if(!upgrade(bleDevice))
                taskFailed();
        }
    }

    /**
     * mConnectedDevice is set before onConnected runs because writeToServerByQueue and changeBtoA
     * refuse to act while it is null; a non-success status ends any running task.
     */
    private void dealGetServices(BleDevice bleDevice,BluetoothGatt gatt,int status)
    {
        LogHelper.d("status:"+status);
        if(status == BluetoothGatt.GATT_SUCCESS)
        {
            if(bleDevice != null && bleDevice !=null)
            {
                mConnectedDevice = bleDevice;
                LogHelper.d("Service discovery complete device:"+bleDevice.getName());
                onConnected(bleDevice);
            }
            else
            {
                taskFailed();
            }
        }
        else
        {
            taskFailed();
        }
    }

    /**
     * Acts only while a task runs, so several failure paths firing for one problem produce a
     * single upgradeFailed call.
     */
    private void  taskFailed()
    {
        LogHelper.d("mTaskState:"+ mTaskState);
        if(mTaskState)
        {
            mTaskState = false;
            mOtaStatus = CardOtaStatus.IDLE;
            mHandler.removeMessages(SCAN_OTA);
            mConnectingDevice = null;
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            if(mWriteManager != null)
            {
                mWriteManager.deinit();
            }
            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mListener != null)
                    {
                        mListener.upgradeFailed();
                    }
                }
            });
            mConnectedDevice = null;
        }
    }

    /**
     * Same teardown as taskFailed, but no listener callback is made.
     */
    public void stopTask()
    {
        mTaskState = false;
        mOtaStatus = CardOtaStatus.IDLE;
        mHandler.removeMessages(SCAN_OTA);
        if(mWriteManager != null)
        {
            mWriteManager.deinit();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        mConnectingDevice = null;
        mConnectedDevice = null;
    }

    /**
     * Unlike taskFailed, this runs whether or not a task is active.
     */
    private void  taskSuccess()
    {
        mTaskState = false;
        mOtaStatus = CardOtaStatus.IDLE;
        if(mWriteManager != null)
        {
            mWriteManager.deinit();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mListener != null)
                {
                    mListener.upgradeSuccess();
                }
            }
        });
        mConnectingDevice = null;
        mConnectedDevice = null;
    }

    /**
     * Requests an MTU of 183. The callback runs only on a successful change; on failure the task
     * fails.
     */
    private void  setmtu(BleDevice bleDevice, CommonCallBack cb)
    {
        BleManager.getInstance().setMtu(bleDevice, 183, new BleMtuChangedCallback()
        {
            @Override
            public void onSetMTUFailure(BleException exception) {
                taskFailed();
            }

            @Override
            public void onMtuChanged(int mtu) {
                LogHelper.d("mtu:"+mtu);
                // The negotiated value drives chunk sizes and the chunk delay. For example, 183
                // gives 180-byte chunks and a split-write size of 170.
                gMtu = mtu;
                cb.callback(null);

            }
        });
    }

    /**
     * A failure after the task has already ended is ignored; otherwise a resend is tried before
     * the task is failed.
     */
    private WriteManagerListener mWriteManagerListener = new WriteManagerListener()
    {
        @Override
        public void failed(String msg)
        {
            LogHelper.d("msg:"+msg+",mTaskState:"+mTaskState);
            if(mTaskState == false)
            {
                return;
            }
            if(true == checkToResend())
            {
                return;
            }
            taskFailed();
        }

        @Override
        public void success()
        {
            LogHelper.d("");
            taskSuccess();
        }

        @Override
        public void upgradeProgress(final int pgrogress)
        {
            // WriteManager may report progress from another thread, so the listener call is moved
            // to the main thread.
            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mListener != null)
                    {
                        mListener.updateProgress(pgrogress);
                    }

                }
            });

        }
    };

    /**
     * Pending RECONNECT messages are removed first so only one is ever queued. The first retry
     * (count 1) waits 2 s, and later retries wait 6 s.
     */
    public void  reconnectLater()
    {
        LogHelper.d("mConnectTimes："+mConnectTimes);
        mHandler.removeMessages(RECONNECT);
        if(mConnectTimes == 1)
        {
            mHandler.sendEmptyMessageDelayed(RECONNECT,2000);
        }
        else
        {
            mHandler.sendEmptyMessageDelayed(RECONNECT,6000);
        }

    }

    /**
     * Retry limit shared by connect-failure, disconnect and resend retries within one task.
     */
    private int mMaxConnectTimes = 3;
    private int mConnectTimes = 0;

    /**
     * Runs 20 ms after onConnectFail, on the main thread. It retries only while a task is directly
     * connecting to a device accepted by is2006A in OTA_CONNECT. Any other case ends the task.
     */
    private void dealConnectFail()
    {
        LogHelper.d("");
        if((mOtaStatus == CardOtaStatus.OTA_CONNECT) &&
                (mTaskState == true) &&
                mConnectingDevice!= null &&
                (mConnectingDevice != null) &&
                CardBleDevice.is2006A(mConnectingDevice)&&
                (mConnectTimes < mMaxConnectTimes))
        {
            LogHelper.d("");
            mConnectTimes++;
            mOtaStatus = CardOtaStatus.RESEND;
            reconnectLater();
        }
        else
        {
            taskFailed();
        }
    }

    private BleGattCallback mBleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            LogHelper.d("");
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception)
        {
            LogHelper.d("mOtaStatus:"+mOtaStatus+",mConnectingDevice:"+mConnectingDevice+"，mTaskState："+mTaskState+"，mConnectTimes："+mConnectTimes+",exception:"+exception.getDescription());
            // Outside a task the listener is called directly on the callback's thread, not through
            // runOnMainThread.
            if(mTaskState == false)
            {
                mConnectingDevice= null;
                if(mListener != null)
                    mListener.connectFailed();
            }
            else
            {
                // Replacing any pending CONNECT_FAIL collapses repeated failure reports into one
                // dealConnectFail call.
                mHandler.removeMessages(CONNECT_FAIL);
                mHandler.sendEmptyMessageDelayed(CONNECT_FAIL,20);
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            LogHelper.d("");
            Log.d("bletrace","连接成功！");

            if(bleDevice== null)
                return;
            // A connect that completes while a scan is running is dropped, and BleManager is
            // destroyed.
            if(BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING){
                BleManager.getInstance().disconnect(bleDevice);
                BleManager.getInstance().destroy();
                return;
            }
            // Kept for dealConnectSuccess, which runs 20 ms later from mHandler and passes them on
            // to dealGetServices.
            mGatt = gatt;
            mStatus = status;
            mHandler.removeMessages(CONNECT_SUCCESS);
            mHandler.sendEmptyMessageDelayed(CONNECT_SUCCESS,20);


        }

        @Override
        public void onDisConnected(boolean isActiveDisconnect, BleDevice bleDevice, BluetoothGatt gatt, int status)
        {
            LogHelper.d("mOtaStatus:"+mOtaStatus);
            if(mTaskState)
            {
                // In SCAN_OTA the drop is expected and the running scan decides the outcome; in
                // PREOTA_ENTER_OTA the band dropped after changeBtoA, so the scan for its OTA form
                // starts now.
                if(mOtaStatus == CardOtaStatus.SCAN_OTA)
                {
                    return;
                }
                if(mOtaStatus == CardOtaStatus.PREOTA_ENTER_OTA)
                {
                    mOtaStatus = CardOtaStatus.SCAN_OTA;
                    scanBle();
                    return;
                }
                // The resend path destroys BleManager itself, which disconnects, so the reconnect
                // is rescheduled here instead of counted as a failure.
                if(mOtaStatus == CardOtaStatus.RESEND)
                {
                    LogHelper.d(" disconnet when resend,connect again mResendTimes:"+mConnectTimes);
                    reconnectLater();
                    return;
                }

                if((mOtaStatus == CardOtaStatus.OTA_CONNECT) &&
                        (mConnectingDevice != null) &&
                        CardBleDevice.is2006A(mConnectingDevice)&&
                        (mConnectTimes < mMaxConnectTimes))
                {
                    LogHelper.d("");
                    mConnectTimes++;
                    mOtaStatus = CardOtaStatus.RESEND;
                    reconnectLater();
                }
                else
                {
                    taskFailed();
                }
            }
            else
            {
                // Outside a task, any disconnect clears both device fields and is reported as
                // connectFailed.
                mConnectingDevice = null;
                mConnectedDevice = null;
                if(mListener != null)
                    mListener.connectFailed();
            }
        }

    };

    /**
     * Resets the phase and both device fields without ending a task or calling the listener.
     */
    public void disconnectAllDevices()
    {
        BleManager.getInstance().disconnectAllDevice();
        mOtaStatus = CardOtaStatus.IDLE;
        mConnectedDevice = null;
        mConnectingDevice = null;
    }

    /**
     * Devices accepted by is2006A get one reconnect and a 5 s timeout; these settings stay on
     * BleManager for later connects. mConnectedDevice is cleared so no writes go out until service
     * handling finishes.
     */
    public void connectDevice(BleDevice device)
    {
        if(device == null)
        {
            return;
        }
        if(CardBleDevice.is2006A(device))
        {
            LogHelper.d("connect ota device");
            mOtaStatus = CardOtaStatus.OTA_CONNECT;
            BleManager.getInstance().setReConnectCount(1).setConnectOverTime(5000);
        }
        else
        {
            LogHelper.d("connect brand device");
            mOtaStatus = CardOtaStatus.PREOTA_CONNECT;
        }
        LogHelper.d("");
        mConnectedDevice = null;
        BleManager.getInstance().connect(device,mBleGattCallback);
        mConnectingDevice = device;
   }

    /**
     * Device of the latest connectDevice call, reused by checkToReconnectDevice for retries and by
     * dealConnectSuccess for MTU and service handling.
     */
    private BleDevice mConnectingDevice = null;

    /**
     * Scan rule with a timeout of 0, unlike the 10000 ms rule scanBle uses while in SCAN_OTA.
     */
    private void setRulesBle()
    {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * True from startUpgradeInternal until taskFailed, taskSuccess or stopTask; it switches the
     * GATT callbacks between plain connection handling and upgrade handling.
     */
    boolean mTaskState = false;

    private int mStatus = 0;
    private ScanSettings mScanSettings = null;
    /**
     * Last six MAC characters, without colons, of each device the scan in scanBle should connect
     * to.
     */
    private ArrayList<String> mMacLikes = new ArrayList<>();

    /**
     * Bound to the main looper, so every step it dispatches, and every runnable posted by
     * runOnMainThread, runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == TIMEOUT)
            {
                taskFailed();
            }
            else if(msg.what == CHANEBTOA)
            {
                changeBtoA();
            }
            else if(msg.what == RECONNECT)
            {
                // Clears any other pending RECONNECT so a single reconnect follows.
                mHandler.removeMessages(RECONNECT);
                checkToReconnectDevice();
            }
            else if(msg.what == SCAN_OTA)
            {
                // The phase is set before scanBle so the scan uses the 10 s rule and
                // onScanFinished can fail the task.
                mOtaStatus = CardOtaStatus.SCAN_OTA;
                scanBle();
            }
            else if(msg.what == CONNECT_FAIL)
            {
                dealConnectFail();
            }
            else if(msg.what == CONNECT_SUCCESS)
            {
                dealConnectSuccess();
            }

        }
    };

    /**
     * A null mConnectingDevice means nothing is left to reconnect, so the task ends.
     */
    private void checkToReconnectDevice()
    {
        LogHelper.d("");
        if(mConnectingDevice!= null)
        {
            connectDevice(mConnectingDevice);
        }
        else
        {
            LogHelper.d("disconnet when resend");
            taskFailed();
        }
    }

    /**
     * The MTU is negotiated before the device is marked connected. On MTU failure taskFailed runs,
     * which acts only during a task.
     */
    private void dealConnectSuccess()
    {
        LogHelper.d("mConnectingDevice:"+mConnectingDevice);
        setmtu(mConnectingDevice, new CommonCallBack()
        {
            @Override
            public void callback(Object obj)
            {
                mHandler.removeMessages(CONNECT_SUCCESS);
                // Split size is the MTU minus 13; with the 183 request this gives 170.
                BleManager.getInstance().setSplitWriteNum(gMtu - 13);
                dealGetServices(mConnectingDevice, mGatt, mStatus);
            }
        });
    }

    /**
     * Parses the first two dot-separated parts of mUpgradeversion into one byte each: "1.12"
     * becomes {1, 12}, "3" returns false, and "a.1" returns false through NumberFormatException.
     * Values wrap on the byte cast, so 300 becomes 44. The phase is set to PREOTA_ENTER_OTA before
     * the write so the band's disconnect starts the OTA scan. The device's MAC suffix becomes the
     * scan filter, and a SCAN_OTA message after 6 s starts the scan if no disconnect arrives
     * first.
     */
    public boolean changeBtoA()
    {
        String[] splits = mUpgradeversion.split("\\.");
        LogHelper.d("mUpgradeversion:"+mUpgradeversion);
        if(splits.length < 2)
        {
            LogHelper.d("splits:"+splits.length);
            return false;
        }
        else
        {
            byte[] versionStr = null;
            try {
                int firstNumber = Integer.parseInt(splits[0]);
                int secondNumber = Integer.parseInt(splits[1]);
                versionStr = new byte[2];
                versionStr[0] = (byte)firstNumber;
                versionStr[1] = (byte)secondNumber;
                mOtaStatus = CardOtaStatus.PREOTA_ENTER_OTA;
                // command 10 asks the band to switch into OTA mode
                writeToServerByQueue((byte) 10,versionStr,true);
                if(mConnectedDevice != null)
                {
                    setMac(mConnectedDevice.getMac());
                }
                mHandler.sendEmptyMessageDelayed(SCAN_OTA,6000);
                return true;
           } catch (NumberFormatException e) {
                LogHelper.d("e:"+e.getLocalizedMessage());
                return false;
            }
        }

    }

    /**
     * Starts at 20 until onMtuChanged stores the negotiated value. Chunks are gMtu - 3 bytes, the
     * split-write size is gMtu - 13, and the delay between chunks in doWriteByReadyData is gMtu -
     * 1 ms.
     */
    public int gMtu = 20;

    /**
     * Replaces the filter with one MAC suffix; the first matching advertiser is connected.
     */
    public void scanAndConnectDevice(String mac)
    {
        setMac(mac);
        scanBle();
    }

    public void scanAndConnectNormalAndOtaDevices(ArrayList<String> macs)
    {
        setOtaAndNormalMacs(macs);
        scanBle();
    }


    /**
     * Built once, on API 21 and above only, and then reused; all PHYs are added on API 26 and
     * above. Below API 21 the field stays null.
     */
    private void createScanSetting()
    {
        if(Build.VERSION.SDK_INT >= 21 && mScanSettings == null)
        {
            ScanSettings.Builder builder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                builder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
            }
            mScanSettings = builder.build();
        }
    }

    /**
     * "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and then "DDEEFF". Entries of six characters or
     * fewer are skipped, and a null or empty list leaves the filter empty, so no device matches.
     */
    private void setOtaAndNormalMacs(ArrayList<String> macs)
    {
        mMacLikes.clear();
        LogHelper.d("clear maclike");
        if(macs!= null && macs.size() > 0)
        {
            for(String mac:macs)
            {
                mac = mac.replace(":","");
                if(mac.length() > 6)
                {
                    String maclike = mac.substring(mac.length()-6);
                    LogHelper.d("maclike:"+maclike);
                    mMacLikes.add(maclike);
                }
            }
        }
    }

    /**
     * Same suffix rule as setOtaAndNormalMacs, applied to one address.
     */
    private void setMac(String mac)
    {
        mMacLikes.clear();
        LogHelper.d("clear maclike");
        mac = mac.replace(":","");
        if(mac.length() > 6)
        {
            String maclike = mac.substring(mac.length()-6);
            LogHelper.d("maclike:"+maclike);
            mMacLikes.add(maclike);
        }

    }


    private synchronized void downSetCmdAndData(byte cmd,byte[] data)
    {
        writeToServerByQueue(cmd,data,true);
    }

    private BluetoothGatt mGatt = null;


    /**
     * On a failed write this treats the band as having left for OTA mode: it sets the phase,
     * disconnects and schedules the OTA scan after 100 ms.
     */
    BleWriteCallback mBleWriteCallback = new BleWriteCallback()
    {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite)
        {
            if(mConnectedDevice == null)
            {
                return;
            }
        }

        @Override
        public void onWriteFailure(BleException exception)
        {
            LogHelper.d("msg:"+exception.getDescription());
            mOtaStatus = CardOtaStatus.PREOTA_ENTER_OTA;
            LogHelper.d("");
            if(mConnectedDevice != null)
            {
                BleManager.getInstance().disconnect(mConnectedDevice);
            }
            mHandler.removeMessages(SCAN_OTA);
            mHandler.sendEmptyMessageDelayed(SCAN_OTA,100);

        }
    };

    /**
     * Set by startUpgradeInternal; changeBtoA parses the version, and upgrade and initWriteManager
     * read the path.
     */
    String mUpgradeversion = "";
    String mOadPath = "";

    private WriteManager mWriteManager = null;

    /****scan ble dealData ****/
    private BleUnPackCallBack bleUnPackCallBack = new BleUnPackCallBack()
    {
        @Override
        public void unpackFinish(boolean isSuccess, byte[] cmd, byte[] data, String msg)
        {

            // Only frames whose command has more than one byte are handled; decode failures reach
            // the listener as a toast message.
            if (isSuccess)
            {
                if (cmd.length > 1)
                {
                    switch (cmd[0])
                    {
                        // For this command byte the link is dropped and the OTA scan starts 1 s
                        // later; any other command is passed on to onAckProc.
                        case -118:
                            disconnect(mConnectedDevice);
                            mHandler.removeMessages(SCAN_OTA);
                            mHandler.sendEmptyMessageDelayed(SCAN_OTA,1000);
                            break;
                        default:
                            if(mListener != null)
                            {
                                mListener.onAckProc( isSuccess, cmd, data, msg);
                            }
                            break;
                    }
                }
            }
            else
            {
                if(mListener != null)
                {
                    mListener.showToast(msg);
                }
            }
        }
    };

    /**
     * Null until service handling succeeds, and null again after any task end or
     * disconnectAllDevices.
     */
    public BleDevice getConnectedDevice()
    {
        return  mConnectedDevice;
    }
    private BleDevice mConnectedDevice = null;
    public String getConnectedMac()
    {
        if(mConnectedDevice == null){
            return null;
        }
        return mConnectedDevice.getMac().toLowerCase();
    }

    /**
     * Subscribes to notifications on the same characteristic used for writes. Each non-empty
     * packet goes to BleDataUtils.unPackData, which reports decoded frames to bleUnPackCallBack.
     */
    private void resistCallBack(BleDevice device)
    {
        BleManager.getInstance().notify(device,
                UUID_SERVER,
                UUID_CHARWRITE,
                new BleNotifyCallback()
                {
                    @Override
                    public void onNotifySuccess()
                    {

                    }
                    @Override
                    public void onNotifyFailure(BleException exception)
                    {
                        LogHelper.d("resistCallBack 回调exception = " + exception.getDescription());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data)
                    {
                        LogHelper.d("data:"+ HexUtil.formatHexString(data));
                        if (data != null && data.length > 0)
                        {
                            BleDataUtils.getInstance().unPackData(data, true, bleUnPackCallBack);
                        }
                    }
                });
    }


     /**
      * Returns false when no device is connected or framing yields no chunks. True means only that
      * the first chunk write was issued. Chunks are gMtu - 3 bytes: 180 after a 183 MTU, 17 at the
      * default. The lock covers framing and the first write; later chunks are sent from Timer
      * threads.
      */
     public synchronized boolean  writeToServerByQueue(final byte CMD,final byte[] data,boolean isNeedRespone)
    {
        if (mConnectedDevice == null)
            return false;

        Log.d("bletrace","writeToServerByQueue发送originData 长度"+data.length);
        Log.d("bletrace","writeToServerByQueue发送 mtu 长度"+(gMtu-3));
        ArrayList<byte[]> datas = BleDataUtils.getInstance().BuildBleData(CMD,
                data,
                gMtu-3,
                isNeedRespone);
        if (datas != null && datas.size() >0)
        {
            doWriteByReadyData(datas,0);
            return  true;
        }
        return  false;

    }

    /**
     * Sends one chunk per call, and each success schedules the next index after gMtu - 1 ms (182
     * ms at MTU 183). With three chunks, indexes 0 to 2 are sent, and index 3 fails the size check
     * since 2 < 3. A write failure is only logged, so no later chunk is sent.
     */
    private void doWriteByReadyData(final ArrayList<byte[]> currentWannerSendData,final Integer wannerSendIndex)
    {
        if(currentWannerSendData!= null && (currentWannerSendData.size()-1) >=  wannerSendIndex)
        {

            byte[] unSendData = currentWannerSendData.get(wannerSendIndex);
            Log.d("bletrace","doWriteByReadyData 分割的每一条长度"+unSendData.length);

            BleManager.getInstance().write(
                    mConnectedDevice,
                    UUID_SERVER,
                    UUID_CHARWRITE,
                    unSendData,
                    false,
                    new BleWriteCallback()
                    {
                        @Override
                        public void onWriteFailure(BleException exception)
                        {
                            LogHelper.d("发送到ble设备的时候 xxxxxx异常 ： " + exception.getDescription());

                        }
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite)
                        {
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    doWriteByReadyData(currentWannerSendData,new Integer(wannerSendIndex+1));
                                }
                            }, gMtu-1);
                            LogHelper.d("发送到ble设备的时候 ----正常 ： " + current + "  " + total + "  " + justWrite.length);

                        }
                    });
        }
    }



    /**
     * Same framing as writeToServerByQueue, but progress and failure go to the caller's callback.
     */
    public synchronized boolean  writeToServerByQueueWithCallBackListener(final byte CMD,final byte[] data,boolean isNeedRespone,final BleWriteCallback callBack)
    {
        if (mConnectedDevice == null)
            return false;


        ArrayList<byte[]> datas = BleDataUtils.getInstance().BuildBleData(CMD,
                data,
                gMtu-3,
                isNeedRespone);
        if (datas != null && datas.size() >0)
        {
            doWriteByReadyDataWithCallBackListener(datas,0,callBack);
            return  true;
        }
        return  false;

    }

    /**
     * Chunks are spaced 5 ms apart. After each chunk the next write is requested first, and then
     * callBack.onWriteSuccess(0, 0, null) fires. This gives one success call per chunk, including
     * the last, and none of them says which chunk it was.
     */
    private void doWriteByReadyDataWithCallBackListener(
            final ArrayList<byte[]> currentWannerSendData,
            final Integer wannerSendIndex,
            final BleWriteCallback callBack)
    {
        if(currentWannerSendData!= null && (currentWannerSendData.size()-1) >=  wannerSendIndex)
        {
            byte[] unSendData = currentWannerSendData.get(wannerSendIndex);
            BleManager.getInstance().write(
                    mConnectedDevice,
                    UUID_SERVER,
                    UUID_CHARWRITE,
                    unSendData,
                    false,
                    new BleWriteCallback()
                    {
                        @Override
                        public void onWriteFailure(BleException exception)
                        {
                            callBack.onWriteFailure(exception);
                        }
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite)
                        {
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    doWriteByReadyDataWithCallBackListener(currentWannerSendData,new Integer(wannerSendIndex+1),callBack);
                                    callBack.onWriteSuccess(0,0,null);

                                }
                            }, 5);


                        }
                    });
        }
    }

    /**
     * Needs mGatt from a prior onConnectSuccess. The UUIDs are compared ignoring case, and every
     * matching characteristic in the matching service gets the write type.
     */
    private void change(int writeType)
    {
        if(mGatt.getServices()!= null)
        {
            if( mGatt.getServices().size() > 0)
            {
                for(int s = 0;s <mGatt.getServices().size();s++)
                {
                    BluetoothGattService service = mGatt.getServices().get(s);
                    if (service != null && service.getUuid().toString().equalsIgnoreCase(UUID_SERVER))
                    {
                        List<BluetoothGattCharacteristic> characteristics = BleManager.getInstance().getBluetoothGattCharacteristics(mGatt.getServices().get(s));
                        if(characteristics != null )
                        {
                            if(characteristics.size() > 0)
                            {
                                for (int c = 0; c < characteristics.size(); c++)
                                {
                                    if (characteristics.get(c) != null &&characteristics.get(c).getUuid() != null && characteristics.get(c).getUuid().toString().equalsIgnoreCase(UUID_CHARWRITE))
                                    {
                                        characteristics.get(c).setWriteType(writeType);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Scans with the caller's callback and no MAC filtering. The installed scan rule is replaced,
     * so scanBle or setRulesBle must set their own rule again.
     */
    public void scanBleDevice(BleScanCallback callback)
    {
        createScanSetting();
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)
                .setScanSettings(mScanSettings)
                .setAutoConnect(false)

                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(callback);
    }
    /**
     * Clears the pending SCAN_OTA and disconnects all devices before scanning. The scan rule
     * depends on the phase: 10 s in SCAN_OTA, so its end can fail the task, and 0 otherwise.
     */
    private void scanBle()
    {
        isMyBreak = false;
        mHandler.removeMessages(SCAN_OTA);
        BleManager.getInstance().disconnectAllDevice();

        createScanSetting();
        if(mOtaStatus == CardOtaStatus.SCAN_OTA)
        {
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(10000)
                    .setScanSettings(mScanSettings)
                    .setAutoConnect(false)
                    .build();
            BleManager.getInstance().initScanRule(scanRuleConfig);
            LogHelper.d("");
        }
        else
        {
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(0)
                    .setScanSettings(mScanSettings)
                    .setAutoConnect(false)
                    .build();
            BleManager.getInstance().initScanRule(scanRuleConfig);
            LogHelper.d("");
        }
        BleManager.getInstance().scan(new BleScanCallback()
        {
            @Override
            public void onLeScan(BleDevice bleDevice) {
                boolean contain = false;
                // A device matches when its MAC, without colons and ignoring case, contains any
                // stored suffix; the first match stops the scan and is connected.
                for(String maclike:mMacLikes)
                {
                    if(bleDevice.getMac().replace(":","").toLowerCase().contains(maclike.toLowerCase()))
                    {
                        contain = true;
                        break;
                    }
                }
                if(contain == false)
                {
                    return;
                }
                LogHelper.d("有效设备 device name:"+bleDevice.getDevice().getName()+",name:"+bleDevice.getDevice().getAddress());
                BleManager.getInstance().cancelScan();
                connectDevice(bleDevice);
            }

            @Override
            public void onScanStarted(boolean success) {
                LogHelper.d("success:"+success);
            }

            @Override
            public void onScanning(BleDevice result) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                LogHelper.d("mOtaStatus:"+mOtaStatus);
                // Only the OTA scan treats running out of time without a match as a failed task.
                if( mOtaStatus == CardOtaStatus.SCAN_OTA)
                {
                   taskFailed();
                }
            }
        });
    }

    public void cancleBleScan()
    {
        LogHelper.d("");
        BleManager.getInstance().cancelScan();
    }

    private boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs inline when already on the main thread; otherwise the runnable is posted to mHandler,
     * which runs it later on the main looper.
     */
    private void runOnMainThread(Runnable runnable)
    {
        if(isMainThread())
        {
            runnable.run();
        }
        else
        {
            if(mHandler != null)
            {
                mHandler.post(runnable);
            }
        }
    }
}
