/*
 * Lists the gates loaded from the platform and keeps each gate's two modes up to date from
 * Bluetooth replies. From the list it sends mode and open commands and starts the whitelist,
 * person-certificate and upgrade screens. Once the list arrives, OfflineReleaseTool is set up with
 * mReceiveHandler. Its open-Bluetooth message calls afterInitBle, which starts the search loop and
 * asks for scan permission. permissionGranted then starts scanning and registers the mode
 * listener. Every search broadcasts a state check, repeats after 30 s and marks gates that did not
 * answer within 10 s as unable. Before each child screen starts, stopBle halts this;
 * onActivityResult restarts it.
 */
package com.evtator.gatecontrollerlib.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.evtator.common.CustomTitleActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.ctrl.BlueToothUtils;
import com.evtator.gatecontrollerlib.data.CardHolderRecord;
import com.evtator.gatecontrollerlib.personcert.PersonCertActivity;
import com.evtator.gatecontrollerlib.whitelist.OfflineReleaseTool;
import com.evtator.gatecontrollerlib.whitelist.WhiteListVH;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends CustomTitleActivity {
    public final static int REQUEST_CODE_OPENBLE = 1;
    public final static int REQUEST_CODE_WHITELIST = 200;
    public final static int REQUEST_CODE_PERSONCERT = 201;
    public final static int REQUEST_CODE_GATEUPGRADE = 202;
    /**
     * Interval between state-check broadcasts (30000 ms); startSearch reposts itself with this
     * delay.
     */
    private final static int SERACH_TIME = 30*1000;
    /**
     * How long gates have to answer a broadcast (10000 ms) before mGateStateResetRunnable marks
     * them unable.
     */
    private final static int GATE_RESET_TIME = 10*1000;

    /**
     * Runs the search and reset timers; stopBle and onDestroy clear both callbacks from it.
     */
    Handler mHandler = new Handler();
    Handler     mReceiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogHelper.d("msg:"+msg.what);
            if ( msg.what == OfflineReleaseTool.MSG_GET_PERSONCERT_SUCCESS ) {
                // Wi-Fi is restored and the Bluetooth link dropped, with its pending messages
                // cleared, before the certificate screen opens; msg.obj carries the file path.
                mOfflineTool.restoreWifiConnect();
                mOfflineTool.getBleTool().disConnection();
                mOfflineTool.getBleTool().removeAllHandlerMsg();
                String path = msg.obj.toString();
                LogHelper.d("path:"+path);
                if ( path != null ) {
                    startPersonCertActivity(path);
                }
            }
            else if ( msg.what == OfflineReleaseTool.MSG_GET_PERSONCERT_FAILED) {
                mOfflineTool.restoreWifiConnect();
                mOfflineTool.getBleTool().disConnection();
                mOfflineTool.getBleTool().removeAllHandlerMsg();
                // After a failed fetch scanning resumes, because getPersonCertData had stopped it.
                restartBle();
            }
            else if ( msg.what == OfflineReleaseTool.MSG_OPEN_BLE_SUCCESS) {
                // startBleFlag makes sure the automatic start runs only once, even if the tool
                // reports Bluetooth open again.
                if ( !startBleFlag) {
                    afterInitBle();
                }
            }
        }
    };
    private OfflineReleaseTool mOfflineTool = null;
    Runnable mSearchGateRunnable = new Runnable() {
        @Override
        public void run() {
            startSearch();
        }
    };

    /**
     * Any listed gate that has not answered since the last startSearch gets both modes set to
     * GATE_MODE_UNABLE, and the list is redrawn.
     */
    Runnable mGateStateResetRunnable = new Runnable() {
        @Override
        public void run() {
            for ( DeviceData deviceData:mDatas) {
                if ( !mSearchedDevices.contains(deviceData)) {
                    deviceData.mDeviceState[0] = DeviceData.GATE_MODE_UNABLE;
                    deviceData.mDeviceState[1] = DeviceData.GATE_MODE_UNABLE;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Cleared by every startSearch and filled by the mode listener; the reset task only tests
     * membership, so duplicate adds do no harm.
     */
    private ArrayList<DeviceData>   mSearchedDevices = new ArrayList<>();
    private boolean     startBleFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_main);
        initTitleBar("智慧闸机");
        initView();
        initData();

    }

    /**
     * Starts with no device; getPersonCertData sets one later through setData. Called again after
     * child screens that re-initialise the shared tool.
     */
    private void initOfflineReleaseTool() {
        mOfflineTool = OfflineReleaseTool.instance;
        mOfflineTool.setUIHandler(mReceiveHandler);
        mOfflineTool.init(null, this);
    }

    private void initData() {
        showProgressDialog();
        String url = Urls.getGateListUrl("S1909");
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                hideProgressDialog();
                // Each entry becomes a DeviceData. A param9002 of "101" gives two gates and any
                // other value gives one. Both modes start as unable until a Bluetooth reply
                // arrives.
                JSONArray jsonArray = result.optJSONArray("datas");
                if ( jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DeviceData deviceData = new DeviceData();
                        JSONObject jo = jsonArray.optJSONObject(i);
                        deviceData.mDeviceName = jo.optString("installplace");
                        deviceData.terminalId = jo.optString("terminalId");
                        String param_9002 = jo.optString("param9002");
                        if ( param_9002.equals("101")) {
                            deviceData.mGateCount = 2;
                        }
                        else {
                            deviceData.mGateCount = 1;
                        }
                        deviceData.mDeviceState[0] = DeviceData.GATE_MODE_UNABLE;
                        deviceData.mDeviceState[1] = DeviceData.GATE_MODE_UNABLE;
                        deviceData.mDeviceMac = jo.optString("mac");
                        mDatas.add(deviceData);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The tool and the refresh button are set up only after a list with "datas"
                    // arrives, so Bluetooth replies always have devices to match.
                    initOfflineReleaseTool();
                    setTitleNextImageBtnClickListener(R.mipmap.ic_refresh, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refresh only rebroadcasts the state check; the 30 s and 10 s timers
                            // are not rescheduled.
                            mOfflineTool.getBleTool().broadcastCheckGateState();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorString) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();


    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reschedules itself first so the loop keeps going. The searched set is cleared before the
     * reset is scheduled, so the reset judges only replies to this broadcast.
     */
    private void startSearch() {
        LogHelper.d("");
        mHandler.removeCallbacks(mSearchGateRunnable);
        mHandler.postDelayed(mSearchGateRunnable, SERACH_TIME);
        mSearchedDevices.clear();
        mHandler.removeCallbacks(mGateStateResetRunnable);
        mHandler.postDelayed(mGateStateResetRunnable, GATE_RESET_TIME);
        mOfflineTool.getBleTool().broadcastCheckGateState();
    }

    /**
     * Stored MACs are normalised by removing colons and lowercasing, then tested with contains.
     * "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff" and matches an incoming "ddeeff", so the incoming
     * value must already be lowercase without colons. Null or empty returns null.
     */
    private DeviceData findDevice(String mac) {
        if ( mac != null && !mac.isEmpty()) {
            for (DeviceData data:mDatas) {
                if ( data.mDeviceMac != null && data.mDeviceMac.replace(":","").toLowerCase().contains(mac)) {
                    return data;
                }
            }
        }
        return null;
    }

    @Override
    public void permissionGranted(int requestCode) {
        // The listener is registered only once scan permission is granted, so replies are handled
        // only after afterInitBle has asked for permission.
        if ( requestCode == REQUEST_CODE_BLE_SCAN) {
            mOfflineTool.getBleTool().startScan();
            mOfflineTool.getBleTool().setModeChangeListener(new BlueToothUtils.ModeChangeListener() {
                @Override
                public boolean getModeFromGateDevice(int mode,int mode2, String deviceMac) {
                    DeviceData deviceData = findDevice(deviceMac);
                    LogHelper.d("mac:"+deviceMac+",mode:"+mode+",mode2:"+mode2);
                    if ( deviceData != null ) {
                        mSearchedDevices.add(deviceData);
                        if ( mode != deviceData.mDeviceState[0] || mode2 != deviceData.mDeviceState[1]) {
                            if ( mode < 5) {
                                deviceData.mDeviceState[0] = mode;
                            }
                            if ( mode2 < 5) {
                                deviceData.mDeviceState[1] = mode2;
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            mOfflineTool.getBleTool().stopAdvertising();
                        }
                        return true;
                    }

                    return false;
                }
            });
        }

    }

    private void afterInitBle() {
        // Set before the search starts so a later open-Bluetooth message does not start a second
        // loop.
        startBleFlag = true;
        LogHelper.d("afterInitBle");
        startSearch();
        requestBleScanPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( requestCode == REQUEST_CODE_OPENBLE ) {
            // Waits 2 ms after the Bluetooth enable screen returns before starting the search.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterInitBle();
                }
            },2);
        }
        else if ( requestCode == REQUEST_CODE_WHITELIST) {
            // The upgrade screen re-initialises the shared tool with its own device and handler.
            // After the whitelist and upgrade screens the tool is quit and set up again so this
            // activity's handler gets messages, then scanning restarts.
            OfflineReleaseTool.instance.quit();
            initOfflineReleaseTool();
            restartBle();
        }
        else if ( requestCode == REQUEST_CODE_PERSONCERT) {
            // Only scanning and the search loop need restarting, because stopBle halted them.
            restartBle();
        }
        else if ( requestCode == REQUEST_CODE_GATEUPGRADE) {
            OfflineReleaseTool.instance.quit();
            initOfflineReleaseTool();
            restartBle();
        }
    }

    RecyclerView    mRecycleView = null;
    private ArrayList<DeviceData> mDatas = new ArrayList<>();
    private DeviceAdapter mAdapter = null;

    private void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceAdapter(this, mDatas);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new DeviceCellViewListener() {
            @Override
            public void onModeClick(View v, int listId, int openId, DeviceData data) {
                mAdapter.notifyDataSetChanged();
                mOfflineTool.getBleTool().broadcastSetGateState(openId,data.mDeviceState[openId],data.mDeviceMac.replace(":","").toLowerCase());
            }

            @Override
            public void openClick(int listId,int openId, DeviceData data) {
                LogHelper.d("index:"+listId+",openIndex:"+openId);
                // Index 1 sends a one-time open outward; anything else sends a one-time open
                // inward.
                int state = openId == 1 ? DeviceData.GATE_OPENOUT_ONCE : DeviceData.GATE_OPENIN_ONCE;
                mOfflineTool.getBleTool().broadcastSetGateState(listId,state, data.mDeviceMac.replace(":","").toLowerCase());
            }

            @Override
            public void rightButtonClick(View v, int index, DeviceData data) {
                // The menu is offered only when the device's first gate has reported a usable
                // mode.
                if ( data.mDeviceState[0] != DeviceData.GATE_MODE_UNABLE) {
                    showPopupMenu(v, data);
                }
            }
        });
    }

    void restartBle() {
        // Starts the scan and immediately reschedules the search and reset timers.
        mOfflineTool.getBleTool().startScan();
        startSearch();
    }
    void stopBle() {
        // Both timers are removed so no broadcast or reset fires while a child screen is in front.
        mHandler.removeCallbacks(mSearchGateRunnable);
        mHandler.removeCallbacks(mGateStateResetRunnable);
        mOfflineTool.getBleTool().stopScan();
    }
    void startWhitelistMainActivity(DeviceData devicedata) {
        stopBle();
        Intent intent = new Intent();
        intent.putExtra("devicedata", devicedata);
        intent.setClass(this, WhiteListMainActivity.class);
        startActivityForResult(intent, REQUEST_CODE_WHITELIST);
    }

    void startPersonCertActivity(String path) {
        stopBle();
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.setClass(this, PersonCertActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PERSONCERT);
    }
     void startUpgradeActivity(DeviceData devicedata ) {
         stopBle();
         Intent intent = new Intent();
         intent.setClass(this, GateUpgradeActivity.class);
         intent.putExtra("devicedata", devicedata);
         startActivityForResult(intent, REQUEST_CODE_GATEUPGRADE);
    }

    void getPersonCertData(DeviceData devicedata) {
        stopBle();
        // The result comes back as MSG_GET_PERSONCERT_SUCCESS or MSG_GET_PERSONCERT_FAILED on
        // mReceiveHandler.
        mOfflineTool.setData(devicedata);
        mOfflineTool.startGetPersonCertTask();
    }

    /**
     * Loads the platform whitelist first; the screen opens only from didGetAllCustomDatas. A null
     * device is ignored.
     */
    void getPlatformCustomDatas(final DeviceData devicedata) {
        if (devicedata != null) {
            WhiteListVH.instance.init(this);
            WhiteListVH.instance.setCallBack(new WhiteListVH.WhiteListVHCallback() {
                @Override
                public void didGetAllCustomDatas(List<CardHolderRecord> list) {
                    startWhitelistMainActivity(devicedata);
                }
                @Override
                public void didGetAllImages() {
                }
            });

            WhiteListVH.instance.getPlatformData(devicedata.terminalId);
        }
    }

    private void showPopupMenu(View view, final DeviceData data) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(this, view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.gatecontroller_item_list_menu, popupMenu.getMenu());
        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if ( item.getItemId() == R.id.list_manager) {
                    getPlatformCustomDatas(data);
                }
                else if ( item.getItemId() == R.id.authen_record) {
                   getPersonCertData(data);
                }
                else if ( item.getItemId() == R.id.softver_update) {
                    startUpgradeActivity(data);
                }
                // Returning false reports the click as not consumed, whichever item was chosen.
                return false;
            }
        });
        popupMenu.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOfflineTool!= null ) {
            // Releases the shared tool only if the list loaded far enough to set it up; the timers
            // are always removed.
            mOfflineTool.deinit();
        }
        mHandler.removeCallbacks(mSearchGateRunnable);
        mHandler.removeCallbacks(mGateStateResetRunnable);
    }
}
