/*
 * Lists a student's visitor invitations for the last 30 days and runs a sign-in flow for one of
 * them. getData fills the shared beans list, which the adapter also reads, with type-0 entries
 * first and then type-1 entries. Pressing an entry's button takes the first 11 non-space
 * characters of its contact as myPhone. It then starts an AttendanceBleCheckIn, a one-second timer
 * that closes the popup after about ten seconds, and a loop in getResult that polls once per
 * second. Polling ends when the entry's status becomes "1" or the popup is dismissed. A separate
 * BLE part (startBle, the scan callback, addNearDevice and sendOpenDoor) scans for lock devices
 * and advertises an encrypted open command when one is close enough.
 */
package com.evtator.smartcampus.visitor.family;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.ble.BleBroadcastManager;
import com.evtator.smartcampus.ble.BleDevice;
import com.evtator.smartcampus.ble.BleLog;
import com.evtator.smartcampus.ble.BleScanCallback;
import com.evtator.smartcampus.ble.BleScanRuleConfig;
import com.evtator.smartcampus.ble.BluetoothUUID;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.newAttendance.AttendanceBleCheckIn;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;
import com.evtator.smartcampus.visitor.BleNearDevice;
import com.evtator.smartcampus.visitor.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorSignInListActivity extends CustomTitleActivity {

    private RecyclerView signinDataRv;
    private VisitorSigninAdapter mAdapter;
    private List<VisitorSigninBean> beans = new ArrayList<>();
    private WindowManager.LayoutParams params;
    private VisitorSigninWin signinWin;
    private String myPhone = "";
    /**
     * Cleared when the popup is dismissed. getResult checks it first, so a poll that was already
     * queued does nothing after dismissal.
     */
    boolean isQuery = true;
    private Timer myTimer;
    /**
     * Marks that a timer-driven check-in is running. Only cancelWin resets it, and only when the
     * popup is showing at that moment.
     */
    private boolean isStartTime = false;
    /**
     * Counts the check-ins started so far. Once it is above zero, each new start stops the
     * previous check-in first.
     */
    private int tagCode = 0;
    /**
     * Number of seconds counted by the timer task in startBleCheckIn.
     */
    private int timeout;
    private AttendanceBleCheckIn bleCheckIn;
    private StudentBean studentBean;

    /**
     * This handler is created on the UI thread, so messages from the Timer thread and the delayed
     * polls are handled there. Message 0 closes the popup; message 1 runs one poll for the id
     * carried in arg1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 自动结束
                    cancelWin();
                    break;
                case 1: // 轮训查询签到结果
                    getResult(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_signin_list_layout);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("访客签到");

        signinDataRv = (RecyclerView) findViewById(R.id.signin_data_rv);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        signinDataRv.setLayoutManager(linearLayoutManager);
    }

    private void initData() {
        if(getIntent().getExtras() != null){
            studentBean = (StudentBean) getIntent().getExtras().getSerializable("STUDENT_BEAN");
        }
        getData();
    }

    /**
     * The query uses the passed-in student if there is one, otherwise the global student. The
     * range runs from the start of the day 30 days before today to the end of today.
     */
    private void getData() {
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getParentVisitorQueryUrl((studentBean == null
                ? GlobalMessageData.instance().getStudentBean() : studentBean).sid,
                TimeUtils.getDayAfterDate(TimeUtils.getCurrentDate(), -30, "yyyy-MM-dd") + " 00:00:00",
                TimeUtils.getCurrentDate() + " 23:59:59");
        LogHelper.d("urlString="+ urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response="+ response);
                if (null != response) {
                    JSONArray jsonArray = response.optJSONArray("datas");
                    if (null != jsonArray) {
                        // The list is cleared and refilled in place because the adapter holds this
                        // same list object. If it were replaced with a new list, the adapter would
                        // go on showing the old one.
                        beans.clear();
                        List<VisitorSigninBean> lists1 = new ArrayList<>();
                        List<VisitorSigninBean> lists2 = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.optJSONObject(i) != null) {
                                VisitorSigninBean bean = new VisitorSigninBean(jsonArray.optJSONObject(i));

                                // Entries with a type other than 0 or 1 are dropped. The adapter
                                // uses the type as the view type, where 0 selects the row with a
                                // sign-in button.
                                if (bean.type == 0) {
                                    lists1.add(bean);
                                } else if (bean.type == 1) {
                                    lists2.add(bean);
                                }
                            }
                        }

                        beans.addAll(lists1);
                        beans.addAll(lists2);

                        // The adapter is created on the first successful response. Later refreshes
                        // only notify it, because the list object is the same.
                        if (mAdapter == null) {
                            mAdapter = new VisitorSigninAdapter(VisitorSignInListActivity.this, beans, screenWidth());
                            mAdapter.setOnItemClickListener(new VisitorSigninAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int postion) {
                                    if (beans.size() == 0) return;
                                    // For example, a contact "1 2345 6789 012" becomes
                                    // "1234567890123" once the spaces are removed, and myPhone
                                    // becomes "12345678901". A contact with fewer than 11
                                    // non-space characters only shows the missing-phone toast.
                                    if (beans.get(postion).contact != null && beans.get(postion).contact.replace(" ", "").length() >= 11) {
                                        myPhone = beans.get(postion).contact.replace(" ", "").substring(0, 11);
                                        if (myPhone == null || myPhone.isEmpty()) {
                                            return;
                                        } else {
                                            showVisitorSigninWin(postion);
                                        }
                                    } else {
                                        ToastUtils.showLongToast("访客邀请信息中缺失手机号数据");
                                    }
                                }
                            });

                            signinDataRv.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showLongToast("数据异常！");
                        beans.clear();
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showLongToast("数据异常！");
                    beans.clear();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                // The list is emptied on error so the rows from an earlier load are not left on
                // screen.
                beans.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });
    }

    private void showVisitorSigninWin(final int position) {
        // The BLE check-in starts before the popup is shown. It uses the myPhone value set by the
        // item click just before this call.
        startBleCheckIn(beans.get(position).id);

        signinWin = new VisitorSigninWin(this, position);
        signinWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the activity to 0.7 alpha while the popup is open; the dismiss listener sets it
        // back to 1.0.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        signinWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                stopBleCheckIn();

                // Stops the polling loop and cancels the timer so that no late message 0 or 1 acts
                // on a window that is already gone. The list is then reloaded, which also refills
                // beans after getResult has cleared it.
                isQuery = false;
                if (null != myTimer) {
                    myTimer.cancel();
                    myTimer.purge();
                }
                // 刷新列表
                getData();
            }
        });

        // The cancel action goes through cancelWin rather than calling dismiss directly, so that
        // isStartTime is reset as well.
        signinWin.setOnItemClickListener(new VisitorSigninWin.OnItemClickListener() {
            @Override
            public void onCancelListener(int position) {
                cancelWin();
            }
        });
    }

    private void startBleCheckIn(int id) {
        if (tagCode > 0)
            stopBleCheckIn();

        // A new check-in object is created for every start, using the current myPhone. The
        // listener below has an empty body.
        bleCheckIn = new AttendanceBleCheckIn(VisitorSignInListActivity.this, myPhone);
        tagCode++;
        bleCheckIn.setOnScanToListener(new AttendanceBleCheckIn.OnScanToListener() {
            @Override
            public void OnScanTo() {
            }
        });
        LogHelper.e("ScanTo");

        // If a timed check-in is still marked as started, the method returns here. In that case
        // the new check-in object exists but no scan is started, no timer is set and no polling
        // begins.
        if (isStartTime)
            return;
        isStartTime = true;
        myTimer = new Timer();
        timeout = 0;
        // The task ticks once per second starting right away. The counter goes 0 to 10 on the
        // first eleven ticks, and the tick at about ten seconds finds it at 10, posts message 0 to
        // close the popup and stops the timer.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timeout >= 10) {
                    handler.sendEmptyMessage(0);
                    myTimer.cancel();
                    myTimer.purge();
                } else {
                    timeout++;
                }
            }
        }, 0, 1000);

        bleCheckIn.startBleScan();
        // isQuery must be set back to true before the first poll, because an earlier dismissal
        // left it false and getResult would otherwise return at once.
        isQuery = true;
        getResult(id);
    }

    private void cancelWin() {
        if (null != signinWin && signinWin.isShowing()) {
            signinWin.dismiss();
            isStartTime = false;
        }
    }

    private void stopBleCheckIn() {
        if (bleCheckIn != null) {
            bleCheckIn.stopBle();
            bleCheckIn = null;
        }
    }

    /**
     * Fetches the same 30-day list again and looks for the entry whose id matches. Polling stops
     * only when that entry's status is "1" and TimeUtils.getGapTime accepts its checkTime. In
     * every other case, including a null response, missing data or a network error, it queues
     * itself again one second later through message 1.
     */
    private void getResult(final int id) {
        if (isQuery == false) return;  // 关闭弹框  取消查询
        LogHelper.d("查询结果");
        String urlstring = SmartCampusUrlUtils.getParentVisitorQueryUrl((studentBean == null
                ? GlobalMessageData.instance().getStudentBean() : studentBean).sid,
                TimeUtils.getDayAfterDate(TimeUtils.getCurrentDate(), -30, "yyyy-MM-dd") + " 00:00:00",
                TimeUtils.getCurrentDate() + " 23:59:59");
        LogHelper.d("urlString="+ urlstring);
        Net.instance().getJson(urlstring, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response="+ response);
                if (null != response) {
                    JSONArray jsonArray = response.optJSONArray("datas");
                    if (null != jsonArray) {
                        // The shared list is cleared here and is not refilled; getData in the
                        // dismiss listener refills it and notifies the adapter.
                        beans.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.optJSONObject(i) != null) {
                                VisitorSigninBean bean = new VisitorSigninBean(jsonArray.optJSONObject(i));

                                if (id == bean.id) {
                                    if (bean.status.equals("1")) { // 签到成功
                                        if (TimeUtils.getGapTime(bean.checkTime)) {
                                            LogHelper.e(bean.checkTime+"====="+ TimeUtils.getCurrentCustom("yyyy-MM-dd HH:mm:ss"));
                                            LogHelper.d("签到成功");
                                            signinWin.showResult(); // 显示签到结果
                                            // The popup is closed two seconds after the result is
                                            // shown, so the user can see it first.
                                            handler.sendEmptyMessageDelayed(0, 2000);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                Message message = new Message();
                message.what = 1;
                // The id travels in arg1 so that the handler can pass it back into the next poll.
                message.arg1 = id;
                handler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onError(String error) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = id;
                handler.sendMessageDelayed(message, 1000);
            }
        });
    }

    /**
     * Only scanned devices with an RSSI above -70, that is closer ones, go on to the near-device
     * logic.
     */
    public static int NearRssi = -70;

    private boolean isBleStart;
    private MyBleScanCallback myBleScanCallback;

    /**
     * Starts advertising with the server UUID, applies the scan rule and scans, reusing a single
     * callback instance across calls.
     */
    public void startBle() { // 启动服务端广播
        BleBroadcastManager.getInstance().setUUID(BluetoothUUID.bleServerUUID);
        BleBroadcastManager.getInstance().init(this, 999);
        BleBroadcastManager.getInstance().startAdvertising();
        setScanRule();
        if (null == myBleScanCallback) {
            myBleScanCallback = new MyBleScanCallback();
        }

        BleBroadcastManager.getInstance().scan(myBleScanCallback, false);
        isBleStart = true;
    }

    //设置扫描规则，如扫描多长时间，name
    private void setScanRule() {
        BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(null)      // 只扫描指定的服务的设备
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(1200000)    // 扫描超时时间
                .build();
        BleBroadcastManager.getInstance().initScanRule(bleScanRuleConfig);
    }

    /**
     * Groups signals by RSSI. For example, -55 shows a "come closer" hint once per MAC, -45 sends
     * an open command, and -65 passes the scan filter but does nothing here. A hinted MAC is also
     * skipped by onLeScan until macList is cleared.
     */
    private void addNearDevice(BleNearDevice bleNearDevice)  // 蓝牙广播发送开门命令
    {
        String mac = bleNearDevice.mac;
        int rssi = bleNearDevice.rssi;
        // When the list is empty at the time of a call, a clear is scheduled ten seconds later.
        // This lets hinted devices be handled again after that.
        if (macList.size() == 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    macList.clear();
                }
            }, 10000);
        }

        if (rssi > -60 && rssi < -50) { // 提示将手手机靠近门禁设备
            if (macList.contains(mac)) return;
            macList.add(mac);
            Log.e("run", "macs==" + mac + "     name==" + bleNearDevice.bleDevice.getName() + "     rssi=" + String.valueOf(rssi));
            ToastUtils.showShortToast("请靠近");
        } else if (rssi >= -50 && rssi < 0) { // 发送开门指令
            // While a MAC is held as the device being recorded (for five seconds, set in
            // sendOpenDoor), repeat open commands to it are ignored.
            if (uploadingOpenRecordMac.equals(mac)) { //上传正在开门的设备的开门记录,防止上传过程中过多的开门广播
                BleLog.d("same door wait...");
                return;
            }
            String lockSecpwd = "";
            DeviceUtils.LOCK_TYPE deviceType = DeviceUtils.getDeviceType(bleNearDevice.bleDevice);
            // The key is picked by lock type: the S2007C type gets one fixed key, and every other
            // valid type gets the other.
            lockSecpwd = (deviceType == DeviceUtils.LOCK_TYPE.S2007C) ? "LOCK_KEY_PLACEHOLDER_A" : "LOCK_KEY_PLACEHOLDER_B"; // 每个门禁设备都公用一个开门密钥
            sendOpenDoor(mac, lockSecpwd);
            ToastUtils.showShortToast("已发送开门指令");
        }
    }

    private String uploadingOpenRecordMac = "";

    private void sendOpenDoor(String mac, String lockSecpwd) {
        BleLog.e("sendOpenDoor...");
        String code = "0";
        String userId = "13000000000";
        String tempCode = code + userId;

        // Only the last three octets of a six-part MAC are sent; for example, "AA:BB:CC:DD:EE:FF"
        // becomes "DDEEFF". A MAC that does not split into exactly six parts sends nothing, but
        // the record step below still runs.
        String[] macs = mac.split(":");
        StringBuilder macTmp = new StringBuilder();
        if (macs.length == 6) {
            macTmp.append(macs[3]).append(macs[4]).append(macs[5]);
            startEncryptBleBroadcast(macTmp.toString(), tempCode, lockSecpwd, 2);
        }

        //上传开门记录
        if (uploadingOpenRecordMac.isEmpty() || !uploadingOpenRecordMac.equals(mac)) {
            BleLog.d("uploadingOpenRecordMac upload");
            uploadingOpenRecordMac = mac;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    BleLog.d("uploadingOpenRecordMac clear");
                    uploadingOpenRecordMac = "";
                }
            }, 5000);  // 5秒后再次发开门指令
        }
    }

    private List<String> macList = new ArrayList<>();

    private class MyBleScanCallback implements BleScanCallback {

        @Override
        public void onScanStarted(boolean success) {
        }

        @Override
        public void onLeScan(BleDevice bleDevice) { // 扫描到的门禁设备进入发送开门的逻辑
            int rssi = bleDevice.getRssi();
            if (rssi > NearRssi && rssi < 0) {
                HexUtil.formatHexString(bleDevice.getScanRecord());
                String mac = bleDevice.getMac();
                String name = bleDevice.getName();

                if (name == null || name.isEmpty()) return;
                DeviceUtils.LOCK_TYPE deviceType = DeviceUtils.getDeviceType(bleDevice);
                if (deviceType == DeviceUtils.LOCK_TYPE.INVALID) return;

                if (rssi > NearRssi) { // RSSI满足NearRssi条件
                    if (macList.contains(mac)) return;
                    BleNearDevice bleNearDevice = new BleNearDevice();
                    bleNearDevice.mac = mac;
                    bleNearDevice.rssi = rssi;
                    bleNearDevice.tickCount = 0;
                    bleNearDevice.bleDevice = bleDevice;
                    addNearDevice(bleNearDevice);
                }
            }
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
        }
    }

    /**
     * 广播advertise方式发送
     */
    public void startEncryptBleBroadcast(String mac, String phone, String pwd, int expire) {
        BleBroadcastManager.getInstance().startAdvertisingEncrpt(mac, pwd);
    }

    /**
     * Stops both the scan and the advertising that startBle began, and clears the started flag.
     */
    public void stopBle() {
        BleBroadcastManager.getInstance().cancelScan();
        BleBroadcastManager.getInstance().stopAdvertising();
        isBleStart = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
