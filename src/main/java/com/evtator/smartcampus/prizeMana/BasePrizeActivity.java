/*
 * Connects the prize screens to a Bluetooth prize terminal whose MAC comes from a
 * PrizeTerminalBean, and builds cell-list URLs for the cabinet. initTerminalSearch starts a device
 * scan. The AddDeviceListener matches each found device against the bean's MAC and calls
 * autoConnect, which either starts bonding or, for a bonded device, connects through
 * onClickConnectDevice. Service events arrive in myHandler: a successful connection requests the
 * terminal id, and the id reply is rebroadcast as "prize_device_connected", which
 * mPairStateChangeReceiver turns into ConnectStateListener.onSucceed. The chat service, adapter
 * manager and touch object are static, so every instance of this activity shares them.
 */
package com.evtator.smartcampus.prizeMana;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.remotecontrol.BluetoothApplication;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.remotecontrol.ChatServiceIface;
import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;
import com.evtator.remotecontrol.adapter.util.TouchObject;
import com.evtator.remotecontrol.listener.SearchDeviceBtnClickListener;
import com.evtator.smartband.R;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.prizeMana.bean.PrizeTerminalBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BasePrizeActivity extends BaseActivity {
    private String TAG = "BasePrizeActivity";

    public boolean isStop = false;
    /**
     * Set once the success broadcast is handled; the ten-second retry scheduled in
     * initTerminalSearch stops restarting the search after it is true.
     */
    private boolean isConnection = false;

    /**
     * Static, so these three outlive a single activity instance; startTemperatureService reassigns
     * all of them.
     */
    protected static ChatServiceIface mChatService = null;

    protected static AdapterManager mAdapterManager = null;

    protected static TouchObject mTouchObject = null;

    private BluetoothApplication mApplication;

    private TextView mSearchDeviceBtn;

    public SearchDeviceBtnClickListener mSearchDeviceBtnClickListener;

    /**
     * Target terminal set by initTerminalSearch: its mac selects which discovered device is
     * auto-connected, and its terminalid and installplace are what onSucceed reports.
     */
    private PrizeTerminalBean mTerminalBean;

    private ConnectStateListener mConnectStateListener;

    /**
     * Connection prompt; a new one is built by each showPrizeManageConnectWin call that finds none
     * showing.
     */
    private PrizeManageConnectWin connectWin;

    private WindowManager.LayoutParams params;

    //展示智慧奖的第几列
    public static String[] myBoxColumn = new String[]{"A", "B", "C", "D"};

    //柜子名称
    public static String[] myBoxName = new String[]{"A0"};

    /**
     * Created on the thread that constructs the activity, so chat-service callbacks and the
     * messages posted by updateDeviceConnectStatus are handled there, one at a time and in order.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ChatServiceIface.MESSAGE_READ: {
                    String action = msg.getData().getString("action");
                    String data = msg.getData().getString("data");

                    if (action != null) {
                        if (action.equals("terminal_id_ack")) {
                            Log.e(TAG, "终端id响应-------action: " + action + " data: " + data);
                            // The first four characters of the ack data are dropped and the rest
                            // is taken as the terminal id: data "abcd1234" gives "1234", and data
                            // of exactly four characters gives an empty id.
                            if (data != null && data.length() > 3) {
                                String s = data.substring(4, data.length());
                                updateConnectStatus(true, s);
                            }
                        } else if (action.equals("terminal_info_ack")) {
                            Log.e(TAG, "终端info响应-------action: " + action + " data: " + data);
                        } else if (action.equals("set_485_ack")) {
                            Log.e(TAG, "终端开门响应-------action: " + action + " data: " + data);
                            // Only a reply containing "&result=0" is reported. The first
                            // "&"-separated part containing "no=" gives the door number, so
                            // "x=1&no=7&result=0" broadcasts open_door_failure with position 7. A
                            // non-numeric value after "=" makes Integer.valueOf throw
                            // NumberFormatException.
                            if (data.contains("&result=0")) {
                                String[] aData = data.split("&");
                                if (aData != null) {
                                    for (int i = 0; i < aData.length; i++) {
                                        if (aData[i].contains("no=")) {
                                            int openNo = Integer.valueOf(aData[i].substring(aData[i].indexOf("=") + 1, aData[i].length()));
                                            Log.e("run", openNo + "");
                                            Intent mIntent = new  Intent("open_door_failure");
                                            mIntent.putExtra("position", openNo);
                                            sendBroadcast(mIntent); //发送广播信号
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case ChatServiceIface.MESSAGE_DEVICE_CONNECTTING: {
                    String deviceName = msg.getData().getString("device_name");
                    Log.v(TAG, "devicename connecting " + deviceName);

                    // CONNECT_ING marks the device as connecting in the shared touch object before
                    // the list adapter refreshes.
                    mTouchObject.mConnectDevice = deviceName;
                    mTouchObject.mConnectStatus = TouchObject.CONNECT_ING;
                    mAdapterManager.setDeviceStatus(mTouchObject);
                    mAdapterManager.updateDeviceAdapter();
                    break;
                }
                case ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK: {
                    String deviceName = msg.getData().getString("device_name");
                    Log.e(TAG, "devicename connected " + deviceName);
                    // After the list shows the device as connected, the terminal id is requested;
                    // its ack, not this message, is what finally reports success.
                    mTouchObject.mConnectDevice = deviceName;
                    mTouchObject.mConnectStatus = TouchObject.CONNECT_OK;
                    mAdapterManager.setDeviceStatus(mTouchObject);

                    mAdapterManager.updateDeviceAdapter();
                    mTouchObject.mLstConnctedDevice = deviceName;

                    getTerminalId();
                    break;
                }
                case ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL: {
                    String deviceName = msg.getData().getString("device_name");
                    Log.e(TAG, "devicename fail " + deviceName);
                    // The failure is sent through the same "prize_device_connected" broadcast; the
                    // receiver below acts only when isConnectOK is true.
                    updateConnectStatus(false, null);

                    // The list shows the device as CONNECT_PAIR rather than connected.
                    mTouchObject.mConnectDevice = deviceName;
                    mTouchObject.mConnectStatus = TouchObject.CONNECT_PAIR;
                    mAdapterManager.setDeviceStatus(mTouchObject);

                    mAdapterManager.updateDeviceAdapter();
                    break;
                }
                case ChatServiceIface.MESSAGE_DEVICE_CONNECT_LOST: {
                    String deviceName = msg.getData().getString("device_name");
                    Log.v(TAG, "devicename lost " + deviceName);
                    break;
                }
                default:
                    Log.v(TAG, "case " + msg.what);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSearchDeviceBtnClickListener is an instance field, so it is null in every new instance.
        // Each onCreate therefore runs startTemperatureService, which rebinds the static service
        // to this instance's myHandler.
        if (mChatService == null || mAdapterManager == null || mSearchDeviceBtnClickListener == null) {
            startTemperatureService();
        }
    }

    /**
     * Bond-state changes refresh the device list, and "prize_device_connected" reports success.
     * The other actions in the filter from initPairFilter2 reach this receiver but match neither
     * branch.
     */
    public BroadcastReceiver mPairStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent paramIntent) {
            if (paramIntent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice bluetoothDevice = paramIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.v(TAG, "device mPairStateChangeReceiver ");
                mAdapterManager.updateDeviceAdapter();
                if (bluetoothDevice == null) {
                    return;
                }
                switch (bluetoothDevice.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "完成配对");
                        break;
                    default:
                        break;
                }
            } else if (paramIntent.getAction().equals("prize_device_connected")) {
                if (mConnectStateListener != null && paramIntent.getBooleanExtra("isConnectOK", false)) {
                    // Reports the bean's terminalid, not the id parsed from the ack. It relies on
                    // initTerminalSearch having set both the listener and the bean.
                    mConnectStateListener.onSucceed(mTerminalBean.terminalid, mTerminalBean.installplace);
                    isConnection = true;
                    mSearchDeviceBtnClickListener.cancelSearch();
                    cancelWin("11");
                }
            }
        }

    };

    /**
     * The chat service gets myHandler before any connect call. The adapter manager is created
     * before the receiver and the AddDeviceListener that use it are set up.
     */
    private void startTemperatureService() {
        mChatService = BluetoothChatService.getInstance();
        mChatService.init(getApplicationContext(), myHandler);
        mApplication = BluetoothApplication.getInstance();
        mTouchObject = mApplication.getTouchObject();
        mAdapterManager = new AdapterManager(this);

        mAdapterManager.filterType = AdapterManager.FILTER_TYPE_2113;
        mApplication.setAdapterManager(mAdapterManager);

        // These views are not added to any shown layout; they are only handed to
        // SearchDeviceBtnClickListener and the adapter.
        ProgressBar progressBar = new ProgressBar(this);
        mSearchDeviceBtn = new TextView(this);
        ListView mListView = new ListView(this);
        if (mAdapterManager != null) {
            mListView.setAdapter(mAdapterManager.getDeviceListAdapter(true));
        }

        initPairFilter2();

        mSearchDeviceBtnClickListener = new SearchDeviceBtnClickListener(this, progressBar, mSearchDeviceBtn, 0);

        //发现设备后，若为目标终端则自动连接
        mAdapterManager.setAddDeviceListener(new AdapterManager.AddDeviceListener() {
            @Override
            public void onAddDevice(final int index) {
                List<BluetoothDeviceNew> mAllDeviceList = mAdapterManager.getDeviceList();
                // An index outside the current device list is ignored.
                if (mAllDeviceList == null || index < 0 || mAllDeviceList.size() - 1 < index) {
                    return;
                }
                Log.e("run", "mac=" + mAllDeviceList.get(index).mDevice.getAddress()
                        + "  name=" + mAllDeviceList.get(index).mDevice.getName());

                // Addresses are compared lower-cased, so "AA:BB" and "aa:bb" match.
                if (mTerminalBean != null && mTerminalBean.mac.toLowerCase().equals(mAllDeviceList.get(index).mDevice.getAddress().toLowerCase())) {
                    // If a prompt exists but is hidden, it is shown again and the connect waits
                    // one second. If there is no prompt yet, or it is already showing, the connect
                    // happens at once and no prompt is shown.
                    if (connectWin != null && !connectWin.isShowing()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPrizeManageConnectWin();
                                autoConnect(index);
                            }
                        }, 1000);
                    } else {
                        autoConnect(index);
                    }
                }
            }
        });
    }

    /**
     * The result goes out as a broadcast that this activity's own receiver picks up; a false value
     * is ignored there.
     */
    private void updateConnectStatus(boolean success, String terminalId) {
        Intent intent = new Intent("prize_device_connected");
        intent.putExtra("isConnectOK", success);
        intent.putExtra("terminalId", terminalId);
        sendBroadcast(intent);
    }

    //for 读取终端ID
    public void getTerminalId() {
        Log.e(TAG, "get_terminal_id");
        // Called on MESSAGE_DEVICE_CONNECT_OK. The reply comes back to myHandler as a MESSAGE_READ
        // with action terminal_id_ack.
        BluetoothChatService mService = BluetoothChatService.getInstance();
        Bundle data = new Bundle();
        data.putString("action", "terminal_id_req");
        mService.terminal_id_req(data);
    }

    //for 读取终端信息
    public void getTerminalInfo() {
        Log.e(TAG, "get_terminal_info");
        BluetoothChatService mService = BluetoothChatService.getInstance();
        Bundle data = new Bundle();
        data.putString("action", "terminal_info_req");
        // The info request goes through the same terminal_id_req call, and only the action string
        // differs. Its ack is only logged.
        mService.terminal_id_req(data);
    }

    /**
     * 获取奖品展示柜货道全部柜格的地址
     */
    public String getPrizeCellUrl(String terminalId) {
        return getPrizeCellUrl(terminalId, false);
    }

    /*
    countKitNumberSingle 为 true 时不附加 cell 参数
     */
    public String getPrizeCellUrl(String terminalId, boolean countKitNumberSingle) {
        // With countKitNumberSingle false, one "&cell=" pair is appended per entry of
        // initAllCellList, 36 in all, giving base + "&cell=A0A1&cell=A0A2...&cell=A0D9".
        String url = SmartCampusUrlUtils.getAwardCellUrl(terminalId);
        //获取列表
        if (!countKitNumberSingle) {
            String[] allCellList = initAllCellList();
            for (int i = 0; i < allCellList.length; i++) {
                url += "&cell=" + allCellList[i];
            }
        }
        Log.e(TAG, url);
        return url;
    }

    //行数都是一样的，列数不一样
    public static String[] initAllCellList() {
        // Names are built column by column: myBoxName[0], then the column letter, then row 1 to 9.
        // This gives A0A1 to A0A9, then A0B1 and so on up to A0D9, for 4 × 9 = 36 entries.
        List<String> cellList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {//列
            for (int j = 1; j <= 9; j++) {//行
                cellList.add(BasePrizeActivity.myBoxName[0] + BasePrizeActivity.myBoxColumn[i] + j + "");
            }
        }
        if (cellList.size() == 0) {
            return null;
        } else {
            return cellList.toArray(new String[cellList.size()]);
        }
    }

    /**
     * Registers mPairStateChangeReceiver for the Bluetooth actions and for the app's own
     * "prize_device_connected" action.
     */
    public void initPairFilter2() {
        IntentFilter mIntentFilter = new IntentFilter();

        mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //定义广播的启动动作
        mIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction("prize_device_connected");

        registerReceiver(mPairStateChangeReceiver, mIntentFilter);
    }

    /**
     * @param isShowWin            是否显示蓝牙连接的dialog
     */
    public void initTerminalSearch(ConnectStateListener connectStateListener, PrizeTerminalBean terminalBean, boolean isShowWin) {
        // Starts a scan by calling the listener's onClick with the search text view that is not on
        // screen.
        if(mSearchDeviceBtnClickListener != null){
            mSearchDeviceBtnClickListener.onClick(mSearchDeviceBtn);
        }
        this.mConnectStateListener = connectStateListener;
        this.mTerminalBean = terminalBean;

        if (isShowWin) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrizeManageConnectWin();
                }
            }, 1000);
        }

        //十秒后仍未连接，重新搜索
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("run", "isConnection=" + isConnection + "   isDestroyed()  " + isDestroyed());
                // Each call schedules one such check. As long as no connection succeeds and the
                // activity is alive, the search therefore restarts every ten seconds, and each
                // restart queues another one-second prompt when isShowWin is true.
                if (!isConnection && mSearchDeviceBtnClickListener != null && !isDestroyed()) {
                    initTerminalSearch(connectStateListener, terminalBean, isShowWin);
                }
            }
        }, 10000);
    }

    private void autoConnect(int position) {
        String mConnectedDevice = mAdapterManager.getConnectedDevice();
        List<BluetoothDeviceNew> mAllDeviceList = mAdapterManager.getDeviceList();
        if (mAllDeviceList == null || position < 0 || mAllDeviceList.size() - 1 < position) {
            return;
        }
        // Auto-connects only when nothing is connected and the device name contains "2116" or
        // "2516". A device whose name is not yet known is skipped.
        String deviceName = mAllDeviceList.get(position).mDevice.getName();
        if (mConnectedDevice == null && deviceName != null && (deviceName.contains("2116")
                || deviceName.contains("2516"))) {
            Log.e(TAG, "自动连接");
            mTouchObject.clickDeviceItemId = position;
            mTouchObject.bluetoothDevice = (BluetoothDeviceNew) mAdapterManager.getDeviceListAdapter().getItem(position);
            BluetoothDevice device = mTouchObject.bluetoothDevice.mDevice;

            // An unbonded device is only bonded here, by calling createBond through reflection; no
            // connect starts in this call, and the resulting bond change just refreshes the list
            // in the receiver. A device that is still bonding is left alone.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                //没配对
                Method createBondMethod = null;

                try {
                    createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    Log.e(TAG, "开始配对");
                    try {
                        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                //已经配对
                onClickConnectDevice(device);
            }
        }
    }

    /**
     * 连接所点击的设备
     *
     * @params BluetoothDevice device   所要连接的蓝牙设备
     */
    public void onClickConnectDevice(BluetoothDevice device) {
        // The previous device is marked failed before the new one is marked connecting. Both go
        // through myHandler and are handled after this method returns, in that order. The failure
        // also sends a false "prize_device_connected" broadcast, which the receiver ignores.
        if (mChatService != null)
            mChatService.stop();

        updateDeviceConnectStatus(mTouchObject.mConnectDevice, ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);

        //connection status
        mTouchObject.mConnectDevice = device.getAddress();
        mChatService.connectRemoteAddress(mTouchObject.mConnectDevice);
        updateDeviceConnectStatus(mTouchObject.mConnectDevice, ChatServiceIface.MESSAGE_DEVICE_CONNECTTING);
    }

    /**
     * Posts to myHandler, so these status updates are handled on the handler's thread, the same
     * way as real service events.
     */
    void updateDeviceConnectStatus(String deviceName, int state) {
        Message msg = myHandler.obtainMessage(state);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", deviceName);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    /**
     * Its argument is not used. It dismisses the prompt only if one is showing, and dismissing
     * fires the dismiss listener set in showPrizeManageConnectWin.
     */
    public void cancelWin(String orderInfoId) {
        if (connectWin != null && connectWin.isShowing()) {
            connectWin.dismiss();
        }
    }

    /**
     * 连接 智慧奖 提示框
     */
    private void showPrizeManageConnectWin() {
        // Returns early while a prompt is showing; otherwise a fresh prompt replaces connectWin.
        if (connectWin != null && connectWin.isShowing()) {
            return;
        }
        connectWin = new PrizeManageConnectWin(BasePrizeActivity.this);
        if (isDestroyed()) {
            return;
        }
        // Needs a view with id main in the activity's layout to anchor the prompt.
        connectWin.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        params = getWindow().getAttributes();
        // The window is dimmed to 0.7 alpha while the prompt shows. The dismiss listener restores
        // 1 and stops the scan.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        //添加pop窗口关闭事件
        connectWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSearchDeviceBtnClickListener.cancelSearch();
                params = getWindow().getAttributes();//修改透明值
                params.alpha = 1f;//0.0-1.0
                getWindow().setAttributes(params);
            }
        });
        connectWin.setOnItemClickListener(new PrizeManageConnectWin.OnItemClickListener() {
            @Override
            public void onCancelListener() {
                //取消
                cancelWin("555555");
            }

        });
    }
}
