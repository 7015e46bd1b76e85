/*
 * Finds a student band over Bluetooth LE, links it to a student and writes data to it. A scan
 * keeps only strong-signal devices whose name contains "S2006". The first match stops the scan,
 * starts an animation and connects after 100 ms. In parallel, the server is asked which student
 * the band's MAC already has, and a dialog offers to bind it. The chosen student is passed to a
 * web bind page. When a BindFinishEvent arrives, the student's info is written to the band and the
 * band is disconnected. All follow-up steps go through mHandler on the main thread, sharing
 * mFindDevice, mConnectedDevice, mFindStu and mStudentBean.
 */
package com.evtator.smartcampus.studentcard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartband.BleDataBuild.BleDataUtils;
import com.evtator.smartband.BleDataBuild.ObjectChangeToByte;
import com.evtator.smartband.Event.BindFinishEvent;
import com.evtator.smartband.Fragments.BandFragment;
import com.evtator.smartband.webViewWrapper.AESUtils;
import com.evtator.smartband.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.student.StudentListActivity;
import com.evtator.smartcampus.utils.MyBundleName;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the UI and the single band in play. scanBle resets all per-band state, so only one band is
 * handled at a time.
 */
public class BandManageFragment extends Fragment {

    private EvtatorTitleBar mTitleBar = null;
    private ImageView mPhoneIv = null;
    private ImageView mBandIv = null;
    private AnimationDrawable mClickDrawable = null;
    private Button mStopButton = null;
    private Button mBindButton = null;
    private TextView mTipView = null;

    private StudentBean mStudentBean = null;
    private int mInitBandCenterX = 0, mInitPhoneCenterX = 0, mCenterX = 0;

    /**
     * Delay in milliseconds between keep-alive writes; doKeepConnect reposts itself with this
     * delay while a band stays connected.
     */
    private static final int KEEP_ALIVE_TIME = 30 *1000;
    /**
     * Message codes for mHandler; they only need to be distinct from each other.
     */
    private static final int MSG_CONNECT = 1002;
    private static final int CONNECT_SUCCESS = 1003;
    private static final int MSG_KEEP_ALIVE = 1004;
    private static final int DISCONNECT = 1005;

    /**
     * Main-looper handler, so steps posted from BLE callbacks (connect, MTU setup, keep-alive,
     * disconnect) run one at a time on the UI thread; onDestroyView drops all pending messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogHelper.d("what:" + msg.what);
            if (msg.what == MSG_CONNECT) {
                // Uses whatever mFindDevice holds when the message is delivered; if scanBle has
                // reset it to null meanwhile, connectDevice returns without connecting.
                connectDevice(mFindDevice);
            }else if (msg.what == CONNECT_SUCCESS) {
                dealConnectSuccess();
            }else if (msg.what == MSG_KEEP_ALIVE) {
                doKeepConnect();
            }else if (msg.what == DISCONNECT) {
                BleManager.getInstance().disconnectAllDevice();
            }
        }
    };

    /**
     * First student the server reports for the found band's MAC, or null if it reports none;
     * decides the dialog text and what the keep-alive writes.
     */
    private StudentBean mFindStu = null;
    /**
     * Set when the dialog is requested while the fragment is not visible, so onResume can show it
     * later.
     */
    private boolean shouldShowSearchStudentDialog = false;

    private ScanSettings mScanSettings = null;

    /**
     * Service and write-characteristic UUIDs that writedata targets.
     */
    public final String UUID_SERVER= "00000000-000F-000E-000E-000000000000";
    public final String UUID_CHARWRITE = "00000000-000E-000E-000E-000000000000";

    /**
     * Negotiated MTU. It starts at 17 until onMtuChanged overwrites it, and writedata builds
     * packets of gMtu - 3 bytes, so 14 bytes before negotiation.
     */
    private int gMtu = 17;
    /**
     * Non-null only from dealConnectSuccess until a connect failure or disconnect; doKeepConnect
     * stops its loop once it is null.
     */
    private BleDevice mConnectedDevice = null;

    /**
     * First band accepted by findBlemac in the current scan; also the device that writedata writes
     * to.
     */
    private BleDevice mFindDevice = null;
    /**
     * Request code that onActivityResult matches for the student picker.
     */
    static final int SELECT_STUDENT_BIND_CARD_REQUEST_CODE = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_band_manager, container, false);
        EvtatorTitleBar titleBar = rootView.findViewById(com.evtator.smartband.R.id.titlebar);
        titleBar.setCenterTitle("学生手环管理");
        titleBar.hideSpinnerView();
        titleBar.hideBackTitleView();

        // If the adapter is off, this only turns it on and does not scan; a second tap is needed
        // once it is enabled.
        titleBar.setRightTitleView("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始蓝牙扫描;
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }else{
                    BandManageFragment.this.scanBle();
                }
            }
        });

        mTitleBar = titleBar;
        initView(rootView);
        // Paired with the unregister in onDestroyView, so onEvent only receives BindFinishEvent
        // while the view exists.
        EventBus.getDefault().register(this);

        // Turns Bluetooth on when the page opens; onActivityCreated still calls scanBle whether or
        // not the adapter is ready yet.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the BLE manager first, then drops queued handler messages so a delayed connect,
        // keep-alive or disconnect cannot run after the view is gone.
        denitBle();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void initView(View rootView) {
        mPhoneIv = rootView.findViewById(R.id.phone_iv);
        mBandIv = rootView.findViewById(R.id.card_iv);
        mStopButton = rootView.findViewById(R.id.stop_btn);
        mBindButton = rootView.findViewById(R.id.bind_btn);
        // Hidden until the band animation finishes; startCardAni's end listener shows it.
        mBindButton.setVisibility(View.INVISIBLE);
        mTipView = rootView.findViewById(R.id.tipTv);

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the scan also shows the refresh button again, so the user can start a
                // new scan.
                cancleBleScan();
                mTitleBar.setRightTitleView(View.VISIBLE);
                mTipView.setText("没有搜索到手环");
                mStopButton.setVisibility(View.INVISIBLE);
            }
        });
        mBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A band must have been found in this scan before a student can be chosen.
                if (mFindDevice == null) {
                    ToastUtils.showLongToast("没有找到手环，无法关联学生");
                    return;
                }

                startSelStudent();
            }
        });

        // Looping click animation shown while waiting for a band; startCardAni stops it and
        // resetCardPhone restarts it.
        mClickDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.band_click_image);
        mBandIv.setBackground(mClickDrawable);
        mClickDrawable.start();
    }

    /**
     * Opens the student picker; the chosen student comes back to onActivityResult under
     * SELECT_STUDENT_BIND_CARD_REQUEST_CODE.
     */
    private void startSelStudent() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), StudentListActivity.class);
        intent.putExtra(MyBundleName.TIP_MSG, "请选择学生后关联手环");
        intent.putExtra("student_app_type", 4);
        startActivityForResult(intent,
                SELECT_STUDENT_BIND_CARD_REQUEST_CODE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.d("");

        // Prompts for location service and location permission, request code 200, which Android
        // needs before BLE scans return results.
        PermissionUtils permissionUtils = new PermissionUtils(getActivity());
        String tip = "检测到您的位置信息权限未开启，会影响此模块某些功能的使用，请开启位置信息权限。";
        permissionUtils.checkToOpenLocationService(tip);
        permissionUtils.requestLocationPermissions(200);

        // initBle must run before scanBle, because scanBle sets the scan rule and scans through
        // the same BleManager.
        initBle();
        scanBle();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.d("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the picker is handled; a cancel leaves mStudentBean unchanged.
        if(SELECT_STUDENT_BIND_CARD_REQUEST_CODE == requestCode){
            if (Activity.RESULT_OK == resultCode) {
                // Kept so that onEvent can later write this student's info to the band once the
                // bind page finishes.
                mStudentBean = (StudentBean) data.getSerializableExtra(MyBundleName.STUDENT_BEAN);
                //关联手环
                if (mFindDevice != null) {
                    bindDevice(mStudentBean, mFindDevice);
                } else {
                    // The band was lost before a student was picked, for example after a refresh,
                    // so a failed bind is reported instead.
                    CardHelper.bindCardResult(getActivity(), mStudentBean, false, false, null, "手环", null);
                }
            }
        }
    }

    /**
     * Builds the bind page address from the account and the band/student data, then opens it in
     * CommonWebViewActivity. Returns silently without a device, a student or a MAC.
     */
    private void bindDevice(StudentBean studentBean, BleDevice mFindDevice) {
        if (mFindDevice == null || studentBean == null || TextUtils.isEmpty(mFindDevice.getMac())) {
            return;
        }

        try
        {
            // Stores the target MAC in BandFragment's static fields before the page opens.
            BandFragment.currentEnterBindId = 0;
            BandFragment.currentWantConnectMac = mFindDevice.getMac();
            String bindOldUrl = ""; // 手环的url
            String versionBaseUrl = ""; // 手环的版本更新url
            // Picks the page and version addresses from whether the server address starts with
            // "testad".
            if (UrlUtils.server_address.startsWith("testad")) {
                bindOldUrl = "https://testad.bracelet-host.example/test111/smartbracelet/UserInfo?";
                versionBaseUrl = "http://testad.bracelet-host.example/test111/smartbracelet/version.json";
            } else {
                bindOldUrl = "https://m.bracelet-host.example/app/h5/smartbracelet/UserInfo?";
                versionBaseUrl = "https://m.bracelet-host.example/app/h5/smartbracelet/version.json";
            }

            // 打开手环页面
            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
            final String n = SmartCampusApplication.authenobjData.phoneNum; // 电话号码
            String p = InfoReleaseApplication.getLoginPwd(); // 密码

            // The query is built as key=value& pairs. Each value is AES-encrypted, then
            // URL-encoded so characters in the encrypted text cannot break the query.
            StringBuilder strbulider = new StringBuilder(bindOldUrl);

            // Empty values are left out entirely. With only a phone number and sid 12, the query
            // becomes n=<enc>&sid=<enc>&isParent=0.
            if (!TextUtils.isEmpty(n)) {
                String encryptN = AESUtils.encrypt(n);
                String encoderN = URLEncoder.encode(encryptN, "UTF-8");
                strbulider.append("n=").append(encoderN).append("&");
            }
            if (!TextUtils.isEmpty(p)) {
                String encryptP = AESUtils.encrypt(p);
                String encoderP = URLEncoder.encode(encryptP, "UTF-8");
                strbulider.append("p=").append(encoderP).append("&");
            }
            // The MAC is lowercased before encryption, so the page always receives the same form
            // of it.
            String mac = mFindDevice.getMac().toLowerCase();
            if (!TextUtils.isEmpty(mac)) {
                String encryptMac = AESUtils.encrypt(mac);
                String cod = URLEncoder.encode(encryptMac, "UTF-8");
                strbulider.append("mac=").append(cod).append("&");
            }
            // sid is sent only when positive, while sex is sent whenever it is non-negative, so a
            // value of 0 is included.
            if (studentBean.sid > 0) {
                String encryptSid = AESUtils.encrypt(String.valueOf(studentBean.sid));
                String cod = URLEncoder.encode(encryptSid, "UTF-8");
                strbulider.append("sid=").append(cod).append("&");
            }
            if (studentBean.sex >= 0) {
                String gend = studentBean.sex + "";
                String encryptSex = AESUtils.encrypt(gend);
                String codeSex = URLEncoder.encode(encryptSex, "UTF-8");
                strbulider.append("sex=").append(codeSex).append("&");
            }
            if (!TextUtils.isEmpty(studentBean.birthday)) {
                String bir = studentBean.birthday;
                String encryptBir = AESUtils.encrypt(bir);
                String codeBir = URLEncoder.encode(encryptBir, "UTF-8");
                strbulider.append("b=").append(codeBir).append("&");
            }

            // Added last and without a trailing '&', so the query never ends with a dangling
            // separator.
            strbulider.append("isParent=0");

            // 只记录基础地址，不记录带凭据的参数
            LogHelper.d("访问地址:" + bindOldUrl);
            LogHelper.d("缓存地址:" + versionBaseUrl);

            intent.putExtra("CommonWebViewActivity.URL", strbulider.toString());
            intent.putExtra("CommonWebViewActivity.TYPE", "smartbracelet");
            intent.putExtra("CommonWebViewActivity.UseCache", true);
            intent.putExtra("CommonWebViewActivity.VERSION_BASE_URL", versionBaseUrl);
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.d(e.getMessage());
        }
    }

    /**
     * Switches the band to its static image and slides both images to the screen's horizontal
     * center over 500 ms.
     */
    private void startCardAni(){
        mBandIv.setBackgroundResource(R.drawable.band_image);
        mClickDrawable.stop();

        // Centers are measured only on the first run, while translations are still 0, and reused
        // after that. Example: on a 1080 px screen mCenterX is 540; a band at x=100 with width 200
        // has center 200 and moves 340 px.
        if (mCenterX == 0) {
            mCenterX = DensityUtil.getScreenW(getActivity()) / 2;
            mInitBandCenterX = (int)(mBandIv.getX() + mBandIv.getWidth() / 2);
            mInitPhoneCenterX = (int)(mPhoneIv.getX() + mPhoneIv.getWidth() / 2);
        }

        ObjectAnimator translationX = ObjectAnimator.ofFloat(mBandIv, "translationX", 0, mCenterX - mInitBandCenterX);
        translationX.setDuration(500).start();
        // Added after start(), but the animation runs asynchronously, so the end callback still
        // fires and then shows the bind button.
        translationX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPhoneIv.setVisibility(View.INVISIBLE);
                mBindButton.setVisibility(View.VISIBLE);
                mStopButton.setVisibility(View.INVISIBLE);
                mTipView.setVisibility(View.INVISIBLE);
            }
        });
        ObjectAnimator translationX2 = ObjectAnimator.ofFloat(mPhoneIv, "translationX", 0, mCenterX - mInitPhoneCenterX);
        translationX2.setDuration(500).start();
    }

    /**
     * After destroy(), BleManager needs initBle again before it can be used.
     */
    public void denitBle(){
        BleManager.getInstance().disconnectAllDevice();
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().destroy();
    }

    /**
     * Sets a 15 s connect timeout and a 3 s operation timeout; connectDevice later raises the
     * connect timeout to 20 s.
     */
    public void initBle(){
        BleManager.getInstance().init(getActivity().getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setConnectOverTime(15000)       //连接超时
                .setOperateTimeout(3000);       //操作超时时间
        BleScanRuleConfig config = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)          // 扫描超时时间，小于等于0表示不限制扫描时间
                .build();
        BleManager.getInstance().initScanRule(config);
    }

    /**
     * Returns both images to their starting positions, restarts the click animation and shows the
     * stop button and the tip for a new search.
     */
    private void resetCardPhone(){
        mBandIv.setBackground(mClickDrawable);
        mClickDrawable.start();

        mBindButton.setVisibility(View.INVISIBLE);
        mStopButton.setVisibility(View.VISIBLE);

        mPhoneIv.setVisibility(View.VISIBLE);
        mBandIv.setTranslationX(0);
        mPhoneIv.setTranslationX(0);

        mBandIv.setBackground(mClickDrawable);
        mClickDrawable.start();
        mTipView.setVisibility(View.VISIBLE);
        mTipView.setText("请点击手环的版本号界面，靠近手机");
    }

    /**
     * Built once and cached. Below Lollipop mScanSettings stays null, and that null is what goes
     * into the scan rule.
     */
    private void createScanSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScanSettings == null) {
                ScanSettings.Builder bob = (new ScanSettings.Builder())
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    bob.setPhy(0xFF);
                }

                mScanSettings = bob.build();
            }
        }
    }

    public void cancleBleScan(){
        LogHelper.d("");
        BleManager.getInstance().cancelScan();
    }

    /**
     * Starts a fresh search. Clearing mFindDevice lets findBlemac accept a new band, and the
     * refresh button stays hidden until a band is found or the user presses stop.
     */
    public void scanBle(){
        //重置UI
        resetCardPhone();
        BleManager.getInstance().disconnectAllDevice();
        mTitleBar.setRightTitleView(View.INVISIBLE);

        mConnectedDevice = null;
        mFindStu = null;
        mFindDevice = null;
        mStudentBean = null;
        createScanSetting();

        // No scan timeout, so the scan only ends when findBlemac or the stop button cancels it.
        BleScanRuleConfig config = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)              //scan timeout
                .setScanSettings(mScanSettings)
                .setAutoConnect(true)
                .build();

        BleManager.getInstance().initScanRule(config);
        LogHelper.d("");

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                LogHelper.d("");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                if (bleDevice == null)return;
                // Keeps only readings of -50 dBm or stronger, meaning a band held next to the
                // phone as the tip asks, and discards readings of 127. Example: -45 passes, -60 is
                // dropped.
                if (bleDevice.getRssi() < -50 || bleDevice.getRssi() == 127){
                    return;
                }

                String name = bleDevice.getName();
                if (name == null) return ;

                // Only devices whose advertised name contains "S2006" are accepted.
                if(!name.contains("S2006"))
                {
                    return;
                }

                findBlemac(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                LogHelper.d("");
            }
        });
    }

    // 绑定手环成功后，会发消息到这里，然后下发学生的信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindFinishEvent event) {

        // Acts only when the event carries band data and a student was picked in this fragment.
        LogHelper.d("111");
        if(event == null){
            return;
        }

        if(TextUtils.isEmpty(event.getWannerSetBandData())){
            return;
        }

        if (mStudentBean == null) {
            return;
        }

        // Writes the student to the band, disconnects after 1 s to leave time for the write, and
        // reports success. Clearing mStudentBean makes any repeat event do nothing, and the
        // keep-alive is cancelled.
        sendBindStudentInfo(mStudentBean);
        // 一秒后断开
        mHandler.sendEmptyMessageDelayed(DISCONNECT, 1000);
        CardHelper.bindCardResult(getActivity(), mStudentBean, true, true, null, "手环", null);
        mStudentBean = null;
        mHandler.removeMessages(MSG_KEEP_ALIVE);
    }

    /**
     * Keep-alive loop. It writes a time sync (command 2) if the band has no student, or rewrites
     * the known student (command 9), then reposts itself every 30 s until mConnectedDevice is
     * null.
     */
    private void doKeepConnect() {
        if (mConnectedDevice == null) {
            return;
        }

        LogHelper.d("");
        // 下发设置
        if (mFindStu == null) {
            // 手环上没有绑定学生，下发时间同步
            sendSetTime();
        }else {
            // 把手环绑定学生
            sendBindStudentInfo(mFindStu);
        }

        mHandler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, KEEP_ALIVE_TIME);
    }

    /**
     * Raises the connect timeout to 20 s, allows 2 reconnects, and stops scanning before
     * connecting.
     */
    private void connectDevice(BleDevice bleDevice) {
        if (bleDevice == null) return;
        BleManager.getInstance().setConnectOverTime(20000);
        BleManager.getInstance().setReConnectCount(2);
        BleManager.getInstance().cancelScan();
        LogHelper.d("");

        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                LogHelper.d("");
                // Clearing this ends the keep-alive loop at its next tick.
                mConnectedDevice = null;
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogHelper.d("");
                // Posted to the handler so dealConnectSuccess runs on the main thread, 20 ms
                // later.
                mHandler.sendEmptyMessageDelayed(CONNECT_SUCCESS, 20);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogHelper.d("");
                // Also ends the keep-alive loop, and lets later connects start from a clean state.
                mConnectedDevice = null;
            }
        });
    }

    /**
     * 获取学生信息，只获取第一个
     */
    void getStudent() {
        // Asks the server which students the band's MAC has. It keeps the first one and always
        // shows the dialog afterwards, with the unbound text if the list is empty. On error only a
        // toast is shown.
        if (mFindDevice == null) return;

        String url = SmartCampusUrlUtils.getNewCtrlStudentDataUrl(mFindDevice.getMac());
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                List<StudentBean> students = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("datas");
                if (jsonArray != null) {
                    final int length = jsonArray.length();
                    for (int i = 0; i < length; ++i) {
                        JSONObject o = (JSONObject)jsonArray.opt(i);
                        if (o != null) {
                            StudentBean cr = new StudentBean(o);
                            students.add(cr);
                        }
                    }
                }

                if(students.size() > 0){
                    mFindStu = students.get(0);
                }

                showSearchStudentDialog();
            }

            @Override
            public void onError(String error) {
                ToastUtils.showLongToast("获取学生数据失败:" + error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a dialog that was deferred while the fragment was hidden, for example while the
        // picker or web page was on top.
        if (shouldShowSearchStudentDialog) {
            showSearchStudentDialog();
        }
    }

    /**
     * 弹框提示扫描到学生，是否绑定学生
     */
    private void showSearchStudentDialog(){
        // Sets the flag instead of showing the dialog, so onResume can show it later.
        if (!isVisible()) {
            shouldShowSearchStudentDialog = true;
            return;
        }

        shouldShowSearchStudentDialog = false;

        String title;
        String positive;
        // The dialog offers "bind" for a band without a student and "rebind" with the student's
        // name otherwise.
        if (mFindStu == null) {
            positive = "绑定";
            title = "搜索到手环未绑定，是否绑定手环?";
        }else{
            positive = "重新绑定";
            title = "搜索到" + mFindStu.empName + "的手环，是否重新绑定手环?";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(title);
        dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //开始选择学生
                startSelStudent();
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    /**
     * Marks the band connected and asks for MTU 183. On success the split size becomes mtu - 13
     * and the keep-alive starts after 30 s. On failure nothing happens, so gMtu stays 17 and no
     * keep-alive is scheduled.
     */
    private void dealConnectSuccess() {
        if (mFindDevice == null) {
            return;
        }

        mConnectedDevice = mFindDevice;
        BleManager.getInstance().setMtu(mFindDevice, 183, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {

            }

            @Override
            public void onMtuChanged(int mtu) {
                LogHelper.d("mtu:" + mtu);
                gMtu = mtu;
                // Example: a granted MTU of 183 gives a split size of 170, and writedata then
                // builds packets of 180 bytes.
                BleManager.getInstance().setSplitWriteNum(gMtu - 13);
                mHandler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, KEEP_ALIVE_TIME);
            }
        });
    }

    /**
     * Builds packets from command byte b and data, with a maximum size of gMtu - 3, and returns
     * false if none are built. It writes the first packet to mFindDevice with splitting enabled;
     * true only means the write was queued, since the result callbacks are empty.
     */
    public synchronized boolean writedata(byte b, byte[] data){
        ArrayList<byte[]> msgs = BleDataUtils.getInstance().BuildBleData(b, data, gMtu - 3, true);

        if (msgs.size() == 0){
            return false;
        }

        BleManager.getInstance().write(mFindDevice,
                UUID_SERVER,
                UUID_CHARWRITE,
                msgs.get(0),
                true,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                });
        return true;
    }

    private void sendSetTime() {
        LogHelper.d("");
        // Command 2 carries the current time, encoded under the "YYMDHMSW" format.
        writedata((byte) 2, ObjectChangeToByte.AccurateTimeCmdToByteArray("YYMDHMSW", System.currentTimeMillis()));
    }

    private void sendBindStudentInfo(StudentBean studentBean){
        LogHelper.d("bind student:" + studentBean.empName);
        // Command 9 carries the school, class name and student name.
        writedata((byte) 9, ObjectChangeToByte.changeStudentSchoolClassNameDataToByteArr(studentBean.school, studentBean.getGroupClassName(), studentBean.empName));
    }

    /**
     * Accepts only the first band per scan and returns false for any later one until scanBle
     * clears mFindDevice.
     */
    public Boolean findBlemac(BleDevice device){
        if (mFindDevice != null) {
            return false;
        }

        mFindDevice = device;
        //拉起动画
        startCardAni();
        //震动
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 1 s so the user knows a band was found.
        vibrator.vibrate(1000);
        //搜索到蓝牙了，停止扫描
        cancleBleScan();

        mTitleBar.setRightTitleView(View.VISIBLE);

        //连接手环
        mHandler.sendEmptyMessageDelayed(MSG_CONNECT, 100);

        //搜索学生数据
        getStudent();
        return true;
       }
}
