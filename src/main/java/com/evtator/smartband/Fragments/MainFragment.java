/*
 * Drives a smart-band home screen. It loads the user's bound bands from the server, picks one,
 * scans for it over BLE and connects, then shows steps, calories, heart rate, temperature and
 * today's training plans. Server data and device queries become CmdArrayModel entries in
 * CmdArrayModelList. The main-thread handler drains that list one head entry at a time on its
 * down_set_check message. Band responses arrive through bandBleManagerListener into onBleAckProc,
 * which removes the matching entry, uploads any readings and reschedules the queue. A 30-second
 * keep_alive timer adds time-sync entries, version data from CardUpgradeManager decides whether a
 * resource pack or firmware upgrade is offered, and EventBus events from other screens ask for
 * reconnection, setting pushes, unbinding or version lookups.
 */
package com.evtator.smartband.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.gyf.immersionbar.ImmersionBar;
import com.evtator.inforelease.ble.CardBleDevice;
import com.evtator.inforelease.ble.CardUpgradeManager;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartband.BleDataBuild.BandBleManager;
import com.evtator.smartband.BleDataBuild.BandBleManagerListener;
import com.evtator.smartband.BleDataBuild.BleDataUtils;
import com.evtator.smartband.BleDataBuild.ByteChangeToObject;
import com.evtator.smartband.BleDataBuild.ByteUtil;
import com.evtator.smartband.BleDataBuild.ObjectChangeToByte;
import com.evtator.smartband.Event.AnswerVersionEvent;
import com.evtator.smartband.Event.BindDeviceListDataChangeEvent;
import com.evtator.smartband.Event.BindDeviceListEvent;
import com.evtator.smartband.Event.BindFinishEvent;
import com.evtator.smartband.Event.ConnetEvent;
import com.evtator.smartband.Event.GetVersionEvent;
import com.evtator.smartband.Event.SettingDataChangeEvent;
import com.evtator.smartband.Event.UnBindEvent;
import com.evtator.smartband.R;
import com.evtator.smartband.beens.BandClassInfoData;
import com.evtator.smartband.beens.BandCommonData;
import com.evtator.smartband.beens.BandDeviceData;
import com.evtator.smartband.beens.BandFestvaldayData;
import com.evtator.smartband.beens.BandFlowerData;
import com.evtator.smartband.beens.BandHeartData;
import com.evtator.smartband.beens.BandPlanData;
import com.evtator.smartband.beens.BandSchoolWorkAndRestInfo;
import com.evtator.smartband.beens.BandSettingData;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartband.beens.CmdArrayModel;
import com.evtator.smartband.beens.N_BandHistoryHeartData;
import com.evtator.smartband.beens.N_BandHistoryTemptureData;
import com.evtator.smartband.beens.N_BandRealTimeData;
import com.evtator.smartband.beens.N_BandSavedPlanData;
import com.evtator.smartband.beens.N_BandVersion;
import com.evtator.smartband.constant.GlobalData;
import com.evtator.smartband.interfaces.ActivityInterface;
import com.evtator.smartband.pop.PopupItem;
import com.evtator.smartband.pop.PopupMenuExtendAdapter;
import com.evtator.smartband.utils.JsonUtils;
import com.evtator.smartband.utils.MainUiUtil;
import com.evtator.smartband.utils.ResourceUpgradeUtils;
import com.evtator.smartband.utils.commonUtils;
import com.evtator.smartband.webViewWrapper.AESUtils;
import com.evtator.smartband.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartband.widgets.CircularProgressView;
import com.evtator.smartband.widgets.PlanItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns both the BLE send queue and the home UI. The handler, the BLE callbacks and the network
 * callbacks all share the same fields. Switching bands goes through releaseWhenChangeUser, which
 * clears the queue and every handler message before new commands are queued.
 */
public class MainFragment extends BaseEventFragment {
    /**
     * Builder for the resource-upgrade confirmation dialog; it is rebuilt on every call to
     * getResourceDataAndReadyToDownSet.
     */
    private AlertDialog.Builder resBuildber;
    private View activityview;
    private TextView test_desc;
    private RelativeLayout title_bar;
    private ImageView title_left_img;
    private TextView title_bar_title;
    private ImageView title_bar_iv_down;
    private LinearLayout main_container;
    private TextView top_status_desc;
    private ImageView top_status_img;

    /**
     * Handler message codes that animate the step and calorie rings. Their values differ from
     * keep_alive, down_set_check and show_upgrade, so one handler can switch on all of them.
     */
    public final static int STEP_PROGRESS = 0x0001;
    public final static int CLL_PROGRESS = 0x0002;
    private TextView top_status_detail;
    /**
     * Bundle keys for STEP_PROGRESS and CLL_PROGRESS messages: TARGET carries the goal and CURRENT
     * the value reached so far.
     */
    public final static String TARGET = "TARGET";
    public final static String CURRENT = "CURRENT";
    private ImmersionBar immersionBar;
    /**
     * Set to true at the end of initCommon. setTheme checks it so views are not touched before
     * findViewById has bound them.
     */
    private boolean isViewFilesHasDefind = false;
    private boolean isDarkTheme = true;
    private CircularProgressView step_progress;
    private TextView today_step;
    private TextView today_step_desc;
    private TextView target_step_desc;
    private CircularProgressView cll_progress;
    private TextView today_cll;
    private TextView today_cll_desc;
    private TextView target_cll_desc;
    private List<BandDeviceData> serverBandList = new ArrayList<>(); //服务器获取的手环列表
    private RelativeLayout heart_container;
    private TextView heart;
    private TextView heart_desc;
    private RelativeLayout tem_container;
    private TextView tem;
    private TextView tem_desc;
    private LinearLayout plan_container;
    private LinearLayout plan_list;
    private TextView plan_top_desc;

    //pop部分相关
    private List<PopupItem> items = new ArrayList<PopupItem>();
    /**
     * The band currently shown and served by the queue. It is null before the bind list loads and
     * after the chosen band is unbound. The ack worker threads for 0x83–0x86 and 0x91 dereference
     * it directly, so it is expected to be set while a band is syncing.
     */
    private BandDeviceData currentChooseData = null;
    private PopupWindow popWindow;
    private PopupMenuExtendAdapter adapter;
    private View rootView;
    private LinearLayout target_container;
    /**
     * Cleared on each new connection and on each connection failure.
     */
    public boolean isAllCmdSetDownSuccess = false;
    private String mCityName = "";
    private boolean mAlertLocation = false;
    /**
     * Last real-time reading from the band (ack 0x84). refreshUiByBandCommonData lays its heart,
     * temperature, step and calorie values over the server's daily summary.
     */
    private N_BandRealTimeData n_bandRealTimeData;
    /**
     * Today's summary from the server. The 0x84 handler overwrites its live fields, and
     * releaseWhenChangeUser sets it to null so the panels fall back to zeros.
     */
    private BandCommonData bandCommonData;
    /**
     * Student id set through setDefaultShowSid. When no MAC is requested, the bind list picks the
     * first band whose bind sid matches it, ignoring case, and otherwise takes index 0.
     */
    public String mDefaultSid = "";

    /**
     * Asks PermissionUtils to have location switched on, with a prompt saying the band cannot be
     * found without it. initBle calls this before every BLE init.
     */
    private void openGps() {
        String message = "打开定位权限才可以找到手环";
        mPermissionUtils.checkToOpenLocationService(message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Today's plans from the server, kept so refreshUiByPlanData can rebuild the list after a
     * theme change.
     */
    private List<BandPlanData> planDataList;
    /**
     * Settings parsed by requestSetting for the chosen band; cleared when the band changes.
     */
    private List<BandSettingData> settingDataList;
    /**
     * Result of ObjectChangeToByte.buildSchoolSportTimeInfo, which is fed into the work-and-rest
     * command. Both class-info requests set it before they call requestSchoolWorkAndRest.
     */
    private HashMap<Integer, byte[]> sportResult;

    /**
     * Appends at the tail. down_set_check only ever sends the head, so a tail entry waits behind
     * every entry already queued.
     */
    private void addCmdAndValueModelIntoQenen(CmdArrayModel cmdArrayModel) {
        CmdArrayModelList.add(cmdArrayModel);
    }

    /**
     * Inserts at a given position. Index 0 puts the command in front, so the next down_set_check
     * pass sends it first; the setting-change event uses this.
     */
    private void addCmdAndValueModelIntoQenen(CmdArrayModel cmdArrayModel, int index) {
        CmdArrayModelList.add(index, cmdArrayModel);
    }

    /**
     * Returns true when the queue is empty or holds no Action_Download_Get entry. Keep-alive,
     * delete and resource entries do not count as unfinished.
     */
    private boolean isCmdQenenDownSetHasSetFinish() {
        boolean isFinish = true;
        if (CmdArrayModelList != null && CmdArrayModelList.size() > 0) {
            for (int i = 0; i < CmdArrayModelList.size(); i++) {
                CmdArrayModel temp = CmdArrayModelList.get(i);
                if (temp.getAction().equalsIgnoreCase(CmdArrayModel.Action_Download_Get)) {
                    isFinish = false;
                    break;
                }
            }
        }
        return isFinish;
    }

    /**
     * Queues the device queries that need no server data, in this fixed order: 0x01
     * version/battery, 0x02 time sync, 0x03 plan data, 0x04 real-time data, 0x05 and 0x06 history,
     * then 0x11 heart curve. Each entry is Action_Download_Get and stays queued until its ack
     * removes it. The ack code is the command with the high bit set, so 0x81 answers 0x01.
     */
    private void buildAndAddCmdDateWithoutServer() {
        //版本+电量
        byte[] versionArr = new byte[]{0x01};
        addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x01, versionArr, CmdArrayModel.Action_Download_Get));

        //对时
        byte[] adjustTimeArr = ObjectChangeToByte.AccurateTimeCmdToByteArray("YYMDHMSW", System.currentTimeMillis());
        // The time payload comes from the current wall-clock time, laid out in the "YYMDHMSW"
        // format handled by ObjectChangeToByte.
        addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x02, adjustTimeArr, CmdArrayModel.Action_Download_Get));

        //训练计划数据
        byte[] realTimeArr = new byte[]{0x01};
        addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x03, realTimeArr, CmdArrayModel.Action_Download_Get));

        //实时数据
        byte[] history_tem = new byte[]{0x01};
        addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x04, history_tem, CmdArrayModel.Action_Download_Get));
        //异常历史温度
        byte[] history_heart = new byte[]{0x01};
        addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x05, history_heart, CmdArrayModel.Action_Download_Get));

        //异常历史心率
        byte[] heartArr = new byte[]{0x01};
        addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x06, heartArr, CmdArrayModel.Action_Download_Get));

        //同步心率曲线
        byte[] heartLineArr = new byte[]{0x01};
        addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x11, heartLineArr, CmdArrayModel.Action_Download_Get));
    }

    //向发送队列里面添加学生信息
    private void addStudentInfoIntoQueue() {
        // Needs both a chosen band and the cached student list; without either one, no 0x09
        // command is queued.
        if (currentChooseData != null && GlobalData.studentBeanArrayList != null && GlobalData.studentBeanArrayList.size() > 0) {
            //寻找学生
            BandStudentBean retStu = null;
            for (int i = 0; i < GlobalData.studentBeanArrayList.size(); i++) {
                BandStudentBean studentBean = GlobalData.studentBeanArrayList.get(i);
                // The student sid is a String, and the bind sid is appended to "" so that both are
                // compared as text.
                if (TextUtils.equals(studentBean.getSid(), currentChooseData.getBindSid() + "")) {
                    retStu = studentBean;
                    break;
                }
            }
            if (retStu != null) {
                //最后构造对应的命令
                byte[] bytes = ObjectChangeToByte.changeStudentSchoolClassNameDataToByteArr(retStu.getSchoolName(),
                        retStu.getClassName(), retStu.getName());
                // A null payload from the converter is skipped rather than queued.
                if (bytes != null) {
                    addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x09, bytes, CmdArrayModel.Action_Download_Get));
                }
            }
        }
    }

    //构建心跳包到队列中
    private void addHeartCmdIntoCueue() {
        // Nothing is queued here. The method restarts the 30-second keep_alive timer, and the
        // handler adds a time-sync entry each time it fires. Removing first keeps only one timer
        // pending.
        handler.removeMessages(keep_alive);
        handler.sendEmptyMessageDelayed(keep_alive, 1000 * 30);
    }

    /**
     * Removes the first queued entry whose command byte and action both match. Acks pass
     * Action_Download_Get, so a pending keep-alive or delete entry with the same command byte is
     * left in place.
     */
    private void removeCmdFromQenen(String action, byte Cmd) {
        // Ack handlers call this from worker threads. Reposting to the handler's looper keeps
        // every removal on the thread that also walks the queue in down_set_check.
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeCmdFromQenen(action, Cmd);
                }
            });
            return;
        }
        if (CmdArrayModelList != null && CmdArrayModelList.size() > 0) {
            for (int i = 0; i < CmdArrayModelList.size(); i++) {
                CmdArrayModel temp = CmdArrayModelList.get(i);
                if (temp != null && temp.getCmd() == Cmd && TextUtils.equals(action, temp.getAction())) {
                    CmdArrayModelList.remove(temp);
                    break;
                }
            }
        }
    }

    /**
     * Writes one command straight through BandBleManager, bypassing CmdArrayModelList. The boolean
     * result of writeToServerByQueue only decides whether the log line is written.
     */
    private synchronized void downSetCmdAndData(byte Cmd, byte[] arr) {
        if (true == BandBleManager.getInstence().writeToServerByQueue(Cmd, arr, true)) {
            LogHelper.d("downSetCmdAndData ---- cmd = " + Cmd);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; initCommon binds the child views later, in onActivityCreated.
        activityview = inflater.inflate(R.layout.main_fragment, container, false);
        return activityview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before initBle runs, because openGps uses it.
        mPermissionUtils = new PermissionUtils(getActivity());
        // Views are bound first because changeUiByTheme and the BLE callbacks write to them.
        initCommon();
        initBle();
        registBleReceiver();
        changeUiByTheme(isDarkTheme);
        // Registers mUpgradeCallback. getVersionTxtUrl later reports through getVersionSuccess,
        // which fills mPlatformVersion, mDownloadUrl, resVersion and resDownloadUrl.
        mCardUpgradeManager = CardUpgradeManager.getInstance(getActivity(), mUpgradeCallback);
        mCardUpgradeManager.mCardName = "手环";
        mCardUpgradeManager.getVersionTxtUrl();

        //拿到用户设备列表以及对应的首个设备的commondata
        refreshBindListDataAndCommondataAndPlanAndSetting("", true);

        //向发送队列中加入必要数据
        buildAndAddCmdDateWithoutServer();
    }

    /**
     * Listens only for adapter state changes; the receiver rescans when Bluetooth comes back on.
     */
    private void registBleReceiver() {
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Called from onDestroy, and skipped when the fragment is no longer attached to an activity.
     */
    private void disRegistBleReceiver() {
        if (getActivity() != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    //服务蓝牙返回信息对应加工相关
    private void onBleAckProc(boolean isSuccess, byte[] unpackedData, byte[] originData, String errorInfo) {
        // Handles every BLE response. unpackedData[0] is the ack code, and
        // ByteUtil.byte2Int(originData) == 0 is taken as the band's success result. On success the
        // matching Action_Download_Get entry is removed and down_set_check is rescheduled 100 ms
        // later, so the next command goes out quickly. A non-zero result leaves the entry queued,
        // and the loop rotates it and retries it later.
        if (isSuccess) {
            // Responses of a single byte are ignored entirely.
            if (unpackedData.length > 1) {
                LogHelper.d(unpackedData[0] + "");
                if (unpackedData[0] == (byte) 0x81) { //版本+电量
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("版本，电量下发成功");
                        //更新本地缓存相关并向服务器同步信息
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing and uploads run on a new thread. Battery is cached in
                                // GlobalData by connected MAC. Firmware version, picture-resource
                                // version, map-resource version and left/right hand are cached by
                                // bind id, where checkToUpgrade and isResourceNeedUpload read
                                // them.
                                N_BandVersion retV = ByteChangeToObject.changeByteArrayToVersionModel(BleDataUtils.getInstance().getOriginDataFromWrapperData(unpackedData));
                                if (retV != null) {
                                    String deviceAddress = BandBleManager.getInstence().getConnectedMac();
                                    if (!TextUtils.isEmpty(deviceAddress)) {
                                        GlobalData.band_elec.put(deviceAddress, retV.getBattery());
                                    }
                                    if (currentChooseData != null) {
                                        GlobalData.band_bandid_versions.put(currentChooseData.getBindId() + "", retV.getVersion());
                                        GlobalData.res_versions.put(currentChooseData.getBindId() + "", retV.getPic_resource_Version());
                                        GlobalData.res_map_versions.put(currentChooseData.getBindId() + "", retV.getPic_map_Version());
                                        GlobalData.hands_left_right.put(currentChooseData.getBindId() + "", retV.getLeftRight());
                                    }

                                    // A resource pack takes priority. checkResUpgrade shows its
                                    // dialog, and the firmware check runs only if that dialog is
                                    // cancelled or after the resource transfer completes.
                                    if (isResourceNeedUpload()) {
                                        checkResUpgrade();
                                    } else {
                                        checkToUpgrade();
                                    }

                                    // Tells the bind list screen that battery or version data has
                                    // changed.
                                    postData2BindFragmentNotifyUiChange();

                                    removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x01);

                                    handler.removeMessages(down_set_check);
                                    handler.sendEmptyMessageDelayed(down_set_check, 100);

                                    // Read once into a local, so an unbind that nulls
                                    // currentChooseData cannot take effect between the check and
                                    // the call.
                                    BandDeviceData chosen = currentChooseData;
                                    if (chosen != null) {
                                        // The battery upload is given the bracelet id, not the
                                        // bind id, although the parameter is named bindId.
                                        uploadElec(chosen.getBraceletId(), retV.getBattery(), retV.getVersion());
                                    }
                                }
                            }
                        }).start();
                    }
                } else if (unpackedData[0] == (byte) 0x82) { //对时
                    // The time-sync ack carries no payload to parse; only the queue entry is
                    // removed.
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int checkRet = (ByteUtil.byte2Int(originData));
                                if (checkRet == 0) {
                                    removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x02);

                                    handler.removeMessages(down_set_check);
                                    handler.sendEmptyMessageDelayed(down_set_check, 100);
                                }
                            }
                        }).start();
                    }
                } else if (unpackedData[0] == (byte) 0x83) {//训练计划数据
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("同步数据成功");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Plan records leave the queue before the upload starts. A
                                // successful upload then queues a 0x03 delete with payload 0x02 as
                                // Action_Del.
                                ArrayList<N_BandSavedPlanData> retList = ByteChangeToObject.changeByteArrayToPlanData(BleDataUtils.getInstance().getOriginDataFromWrapperData(unpackedData));
                                if (retList != null) {
                                    removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x03);

                                    handler.removeMessages(down_set_check);
                                    handler.sendEmptyMessageDelayed(down_set_check, 100);

                                    // Assumes currentChooseData is set while this worker thread
                                    // runs.
                                    uploadPlanData(currentChooseData.getBindId(), retList);
                                }
                            }
                        }).start();
                    }
                } else if (unpackedData[0] == (byte) 0x84) {//实时数据
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("实时数据获取成功");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A parsed reading is uploaded three ways: steps and calories,
                                // temperature, and heart. uploadTemputure and uploadHeart skip
                                // values that are not positive.
                                N_BandRealTimeData retData = ByteChangeToObject.changeByteArrayToRealTimeData(BleDataUtils.getInstance().getOriginDataFromWrapperData(unpackedData));
                                if (retData != null) {
                                    n_bandRealTimeData = retData;
                                    uploadStepAndCal(currentChooseData.getBindId(), retData);
                                    uploadTemputure(currentChooseData.getBindId(), retData);
                                    uploadHeart(currentChooseData.getBindId(), retData);

                                    // With no server summary yet, the reading is only stored;
                                    // refreshUiByBandCommonData applies it once the summary
                                    // arrives.
                                    if (bandCommonData != null) { //更新手环界面
                                        if (n_bandRealTimeData != null) {
                                            bandCommonData.setHeart(n_bandRealTimeData.getHeart() + "");
                                            bandCommonData.setTemperature(n_bandRealTimeData.getTempture() + "");
                                            bandCommonData.setAccStep(n_bandRealTimeData.getStep());
                                            bandCommonData.setAccCalorie(n_bandRealTimeData.getCal());
                                        }
                                        refreshCenterCommonByData(bandCommonData);
                                    }

                                    removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x04);

                                    handler.removeMessages(down_set_check);
                                    handler.sendEmptyMessageDelayed(down_set_check, 100);
                                }
                            }
                        }).start();
                    }
                } else if (unpackedData[0] == (byte) 0x85) {//异常历史温度
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("异常历史温度 获取成功");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null parse keeps the 0x05 entry queued, so the loop asks again
                                // later.
                                ArrayList<N_BandHistoryTemptureData> retList = ByteChangeToObject.changeByteArrayToHistoryTemputureListData(BleDataUtils.getInstance().getOriginDataFromWrapperData(unpackedData));
                                if (retList != null) {
                                    uploadHistoryTemputure(currentChooseData.getBindId(), retList);
                                    removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x05);

                                    handler.removeMessages(down_set_check);
                                    handler.sendEmptyMessageDelayed(down_set_check, 100);
                                }
                            }
                        }).start();
                    }
                } else if (unpackedData[0] == (byte) 0x86) {//异常历史心率
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("异常历史心率 获取成功");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same handling as the temperature history, with command 0x06.
                                ArrayList<N_BandHistoryHeartData> retList = ByteChangeToObject.changeByteArrayToHistoryHeartListData(BleDataUtils.getInstance().getOriginDataFromWrapperData(unpackedData));
                                if (retList != null) {
                                    uploadHistoryHeart(currentChooseData.getBindId(), retList);

                                    removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x06);

                                    handler.removeMessages(down_set_check);
                                    handler.sendEmptyMessageDelayed(down_set_check, 100);
                                }
                            }
                        }).start();
                    }
                } else if (unpackedData[0] == (byte) 0x87) {//下发训练计划
                    // The acks for commands sent to the band (0x87 to 0x90) carry no data to
                    // parse, so they run directly on the callback thread.
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("下发训练计划成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x07);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x88) {//下发配置项
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("下发设置成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x08);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x89) {//下发学校，班级，姓名
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("下发学校，班级，姓名 成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x09);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x8b) {//下发天气预报
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("下发天气预报成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x0B);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x8c) {//下发资源文件
                    // Ack for one resource packet. The scan below has no break, so the last
                    // Action_RESOURCE_DOWNSET entry in the queue is the one used.
                    int checkRet = (ByteUtil.byte2Int(originData));
                    Log.d("bandlog0x8c", "bandlog0x8c");
                    Log.d("bandlog0x8c", "result = " + checkRet);
                    if (checkRet == 0) {
                        Log.d("bandlog0x8c", "111");
                        updateDetailText("分包资源下发中");
                        CmdArrayModel resourceModel = null;
                        for (int i = 0; i < CmdArrayModelList.size(); i++) {
                            CmdArrayModel temp = CmdArrayModelList.get(i);
                            if (temp != null && temp.getAction().equalsIgnoreCase(CmdArrayModel.Action_RESOURCE_DOWNSET)) {
                                resourceModel = temp;
                            }
                        }
                        if (resourceModel != null) {
                            Log.d("bandlog0x8c", "2222");
                            // The packet index was already advanced when the packet was sent, so
                            // index < size means packets remain. In that case the entry is
                            // re-enabled and the next packet is sent 30 ms later; otherwise the
                            // entry is dropped. Example: with 3 packets the index is 3 after the
                            // third send, so the third ack removes the entry.
                            if (resourceModel.getResourceOriginArray() != null && resourceModel.getResourceOriginArray().size() > resourceModel.getResourceOriginIndex()) {
                                Log.d("bandlog0x8c", "3333");
                                resourceModel.setAvalable(true);

                                handler.removeMessages(down_set_check);
                                handler.sendEmptyMessageDelayed(down_set_check, 30);
                            } else {
                                CmdArrayModelList.remove(resourceModel);
                                ResourceUpgradeUtils.dismissUpgradeProgressDialog();
                            }
                        }
                    }
                } else if (unpackedData[0] == (byte) 0x8d) {//下发课表
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("课表下发成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x0D);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x8e) {//下发小红花
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("小红花下发成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x0E);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x8f) {//下发节假日
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("节假日下发成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x0F);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x90) {//下发作息时间表
                    int checkRet = (ByteUtil.byte2Int(originData));
                    if (checkRet == 0) {
                        updateDetailText("作息时间表下发成功");
                        removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x10);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                    }
                } else if (unpackedData[0] == (byte) 0x91) {//同步心率曲线数据
                    // The heart-curve ack is handled without checking the result code. The 0x11
                    // entry is removed even when parsing returns null.
                    updateDetailText("获取同步心率曲线数据成功");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<BandHeartData> retDatas = ByteChangeToObject.getSportHeartDatas(BleDataUtils.getInstance().getOriginDataFromWrapperData(unpackedData));
                            if (retDatas != null) {
                                uploadSportHeart(currentChooseData.getBindId(), retDatas);
                            }

                            removeCmdFromQenen(CmdArrayModel.Action_Download_Get, (byte) 0x11);

                            handler.removeMessages(down_set_check);
                            handler.sendEmptyMessageDelayed(down_set_check, 100);
                        }
                    }).start();
                }
            }
        } else {
            // On a CRC or other failure the error text goes to the activity as a toast and nothing
            // is removed, so the command stays queued.
            if (unpackedData.length > 1) {
                LogHelper.d("crc error unpackedData[0]:" + unpackedData[0]);
            }
            activityNotice(errorInfo);
        }
    }

    /**
     * Counter behind the dot animation in updateDetailText; the fixed messages reset it.
     */
    int mStepCount = 0;
    /**
     * Fixed messages recognised by updateDetailText. They are compared by reference, so only these
     * exact constants reset the animation.
     */
    static String PrepareText1 = "手环已升级到最新版本，请重新连接手环并下发数据";
    static String PrepareText2 = "手环升级失败，请退出当前界面后重试";
    private static String PrepareText = "请摇晃手环，准备连接";
    private static String CompleteText = "数据同步完成";

    /**
     * Fixed messages are shown as they are and reset mStepCount. Any other text is only logged and
     * moves a four-step "syncing" animation forward. Example: from 0, three progress calls show
     * one, two and three dots, and the fourth shows none because 4 % 4 == 0.
     */
    private void updateDetailText(String text) {
        LogHelper.d("text:" + text);
        if (text == PrepareText
                || text == CompleteText
                || text == PrepareText1
                || text == PrepareText2) {
            top_status_detail.setText(text);
            mStepCount = 0;
        } else {
            mStepCount++;
            if ((mStepCount % 4) == 0) {
                top_status_detail.setText("数据同步中");
            } else if ((mStepCount % 4) == 1) {
                top_status_detail.setText("数据同步中.");
            } else if ((mStepCount % 4) == 2) {
                top_status_detail.setText("数据同步中..");
            } else if ((mStepCount % 4) == 3) {
                top_status_detail.setText("数据同步中...");
            }
        }
    }

    /**
     * The one listener handed to BandBleManager in initBle. Its callbacks drive connection state,
     * firmware upgrade progress and ack handling.
     */
    private BandBleManagerListener bandBleManagerListener = new BandBleManagerListener() {
        @Override
        public void updateProgress(int percent) {
            // Replaces any prompt or spinner with the firmware progress dialog at the given
            // percent.
            mCardUpgradeManager.hideAlertDialog();
            activityInterface.hideLoading();
            mCardUpgradeManager.showUpgradeProgressDialog(getActivity(), percent);
        }

        @Override
        public void willBeginUpgrade() {
            LogHelper.d("");
            activityInterface.showLoding();
        }

        @Override
        public void upgradeSuccess() {
            LogHelper.d("");
            top_status_img.setImageResource(R.drawable.pop_connect_red);
            mCardUpgradeManager.hideUpgradeProgressDialog();
            activityInterface.hideLoading();
            updateDetailText(PrepareText1);
            mCardUpgradeManager.showAlertDialog(getActivity(), "升级成功", "手环已经升级到最新版本，请摇一摇连接手环", false, null, null);
            // After an upgrade, success or failure, the band is scanned for again using the same
            // candidate MAC list.
            connectBand(current_need_connect_mac);
        }

        @Override
        public void upgradeFailed() {
            LogHelper.d("");
            LogHelper.d("");
            top_status_img.setImageResource(R.drawable.pop_connect_red);
            activityInterface.hideLoading();
            mCardUpgradeManager.hideUpgradeProgressDialog();
            updateDetailText(PrepareText2);
            mCardUpgradeManager.showAlertDialog(getActivity(), "", "升级失败", false, null, null);
            connectBand(current_need_connect_mac);
        }

        @Override
        public void connectBandSuccess(BleDevice bluetoothGatt) {
            // A 2006A device is only checked for a firmware upgrade here; the normal sync in
            // onConnectSuccess is not run for it.
            if (bluetoothGatt == null) return;
            //2006A设备先检查是否需要升级
            if (CardBleDevice.is2006A(bluetoothGatt)) {
                top_status_img.setImageResource(R.drawable.pop_connect_red);
                checkToUpgrade();
            } else {
                onConnectSuccess(bluetoothGatt);
            }
        }

        @Override
        public void onAckProc(boolean isSuccess, byte[] unpackedData, byte[] originData, String errorInfo) {
            onBleAckProc(isSuccess, unpackedData, originData, errorInfo);
        }

        @Override
        public void showToast(String message) {

        }

        // Cancels every handler timer, including the queue loop and keep-alive, turns the status
        // red, updates the pop menu marks and rescans for the candidate MACs. A failed connection
        // therefore loops into a new scan.
        @Override
        public void connectFailed() {
            LogHelper.d("");
            top_status_img.setImageResource(R.drawable.pop_connect_red);
            activityInterface.hideLoading();
            isAllCmdSetDownSuccess = false;
            handler.removeCallbacksAndMessages(null);
            noticeConnectDeviceChanged(null);
            if (null != activityInterface) {
                if (activityInterface.isActivitOnForeground()) {
                    ToastUtils.showLongToast(PrepareText);
                }
            }
            updateDetailText(PrepareText);
            BandBleManager.getInstence().cancleBleScan();
            connectBand(current_need_connect_mac);
        }
    };

    /**
     * Runs after a normal connection, and the order of steps matters. First the selection is
     * switched to the connected band. Then releaseWhenChangeUser wipes the queue and all handler
     * messages. Only after that are student info, the base queries and keep-alive re-added and the
     * server data requested.
     */
    private void onConnectSuccess(BleDevice bleDevice) {
        isAllCmdSetDownSuccess = false;
        // Cancels queue checks and upgrade prompts left over from a previous connection.
        handler.removeMessages(down_set_check);
        handler.removeMessages(show_upgrade);
        top_status_img.setImageResource(R.drawable.pop_connect_green);
        updateDetailText("手环连接成功！即将同步数据...");

        //告诉BindFragment现在连着的设备
        noticeConnectDeviceChanged(bleDevice);
        //连接的设备不是当前选择的设备时，切换选择到对应设备
        if (currentChooseData != null) {
            // MACs are compared lower-cased. If the connected band appears in the server list, it
            // becomes the chosen band.
            String choosemac = currentChooseData.getMac().toLowerCase();
            String connectMac = bleDevice.getMac().toLowerCase();
            if (!TextUtils.equals(choosemac, connectMac)) {
                LogHelper.d("change choose item:" + bleDevice.getMac());
                if (serverBandList.size() > 0) {
                    for (int i = 0; i < serverBandList.size(); i++) {
                        String mac = serverBandList.get(i).getMac().toLowerCase();
                        if (TextUtils.equals(mac, connectMac)) {
                            currentChooseData = serverBandList.get(i);
                            break;
                        }
                    }
                }
            }
        }

        //清除老数据可能遗留的命令
        releaseWhenChangeUser();


        // When the connected band is not one of the user's bands, only keep-alive runs and nothing
        // is synced.
        if (currentChooseData != null) {
            String choosemac = currentChooseData.getMac().toLowerCase();
            String connectMac = bleDevice.getMac().toLowerCase();
            if (TextUtils.equals(choosemac, connectMac)) {
                //向发送队列添加学生信息
                addStudentInfoIntoQueue();

                //向发送队列中加入必要数据
                buildAndAddCmdDateWithoutServer();
                //向发送队列中加入心跳包数据
                addHeartCmdIntoCueue();
                refreshNewUserData(false);
            } else {
                addHeartCmdIntoCueue();
            }
        } else {
            addHeartCmdIntoCueue();
        }

        // Sending starts 1 s after the connection.
        handler.removeMessages(down_set_check);
        handler.sendEmptyMessageDelayed(down_set_check, 1000);
    }

    /**
     * Loads the title and all server-side data for currentChooseData. Each request queues its own
     * command when its response arrives: 0x07 plans, 0x08 settings, 0x0D timetable, 0x0E flowers,
     * 0x0F holidays, 0x10 work-and-rest.
     */
    private void refreshNewUserData(boolean isShowLoding) {
        initTitleBar(currentChooseData != null ? (currentChooseData.getName() + "的手环") : "", true);
        refreshUiByBandCommonData(isShowLoding);
        requestPlanList(isShowLoding); //拿到训练计划列表
        requestSetting(isShowLoding);
        requestClassInfo();
        requestRedFlowerInfo();
        requestFestvalday();
    }

    /**
     * Fetches the bind list and chooses a band. A non-empty wannerConnectMac becomes the only scan
     * candidate and its matching entry is chosen; if no entry matches, nothing is chosen. Without
     * a MAC, the first entry whose bind sid equals mDefaultSid is chosen, else the first entry. An
     * empty list passes -1, which clears the title.
     */
    private void refreshBindListDataAndCommondataAndPlanAndSetting(String wannerConnectMac, boolean isShowLoding) {
        if (activityInterface == null) {
            return;
        }
        // A user id that is not positive means no request is made and the previous selection
        // stays.
        int userId = GlobalData.userid;
        String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/bindlist.htm";
        if (userId > 0) {
            if (isShowLoding) {
                activityInterface.showLoding();
            }
            // Selection and list are cleared before the request, so a failed request leaves no
            // band chosen.
            currentChooseData = null;
            serverBandList.clear();
            List<NameValuePair> parmas = new ArrayList<>();
            parmas.add(new BasicNameValuePair("userId", Integer.toString(userId)));
            Net.instance().getJson(getContext(), url, parmas, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (isShowLoding) {
                            activityInterface.hideLoading();
                        }
                        LogHelper.d("wannerConnectMac = " + wannerConnectMac);
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null) {
                            String jsonStr = jsonArray.toString();
                            List<BandDeviceData> parseArray = JSON.parseArray(jsonStr, BandDeviceData.class);
                            for (int i = 0; i < parseArray.size(); i++) {
                                BandDeviceData data = parseArray.get(i);
                                // Entries without a usable MAC are dropped, so the indices below
                                // refer to the filtered list.
                                if (data.getMac() != null && !data.getMac().isEmpty() && data.getMac() != "null") {
                                    serverBandList.add(data);
                                }
                            }
                            postData2BindFragment(serverBandList);
                            if (serverBandList != null && serverBandList.size() > 0) {
                                if (!TextUtils.isEmpty(wannerConnectMac)) {
                                    current_need_connect_mac.clear();
                                    current_need_connect_mac.add(wannerConnectMac);
                                    for (int i = 0; i < serverBandList.size(); i++) {
                                        String mac = serverBandList.get(i).getMac();
                                        // Server MACs may be stored in either case, so both the
                                        // given MAC and its lower-cased form are tried.
                                        if (TextUtils.equals(mac, wannerConnectMac) || TextUtils.equals(mac, wannerConnectMac.toLowerCase())) {
                                            updateCurrentChooseItem(i, isShowLoding);
                                            return;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < serverBandList.size(); i++) {
                                        LogHelper.d("item sid:" + serverBandList.get(i).getBindSid() + ",mDefaultSid:" + mDefaultSid);
                                        if (String.valueOf(serverBandList.get(i).getBindSid()).equalsIgnoreCase(mDefaultSid)) {
                                            updateCurrentChooseItem(i, isShowLoding);
                                            return;
                                        }
                                    }
                                    updateCurrentChooseItem(0, isShowLoding);
                                }
                            } else {
                                updateCurrentChooseItem(-1, isShowLoding);
                            }
                        } else {
                            postData2BindFragment(serverBandList);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    if (isShowLoding) {
                        activityInterface.hideLoading();
                    }
                    initTitleBar("", false);
                    postData2BindFragment(serverBandList);
                }
            }, false);
        }
    }

    /**
     * Switches to serverBandList[which]; choosing the object that is already chosen does nothing.
     * Otherwise the queue and all handler messages are cleared and scanning stops. The existing
     * connection is then kept, or a new scan is started for the candidate MACs. Device commands
     * and server requests are queued next, and the loop starts 300 ms later. An index outside the
     * list clears the title and switches the bottom tab to 1.
     */
    private void updateCurrentChooseItem(int which, boolean isShowLoding) {
        if (which >= 0 && which < serverBandList.size()) {
            if (currentChooseData != serverBandList.get(which)) {
                top_status_img.setImageResource(R.drawable.pop_connect_red);
                currentChooseData = serverBandList.get(which);
                // Must come before the re-queue below, because it clears CmdArrayModelList and
                // every handler message.
                releaseWhenChangeUser();
                handler.removeCallbacksAndMessages(null);
                BandBleManager.getInstence().cancleBleScan();
                //已连接的手环即为当前选择的手环
                if (BandBleManager.getInstence().getConnectedDevice() != null && BandBleManager.getInstence().getConnectedDevice().getMac().equalsIgnoreCase(currentChooseData.getMac())) {
                    // The chosen band is already connected, so no scan starts; the queue loop
                    // below talks to it directly.
                    top_status_img.setImageResource(R.drawable.pop_connect_green);
                } else {
                    BandBleManager.getInstence().stopTask();

                    // With no explicit candidate, every bound band's MAC is tried, lower-cased.
                    if ((current_need_connect_mac.size() == 0)
                            && (serverBandList != null)
                            && (serverBandList.size() > 0)) {
                        for (int i = 0; i < serverBandList.size(); i++) {
                            current_need_connect_mac.add(serverBandList.get(i).getMac().toLowerCase());
                        }
                    }
                    // Scanning needs both Bluetooth and location. When either is off, connectLater
                    // lets onResume start the scan later.
                    if (!isScanEnable()) {
                        connectLater = true;  //蓝牙或定位未开启，稍后再连接
                    } else {
                        connectBand();
                    }
                }
                //向发送队列添加学生信息
                addStudentInfoIntoQueue();
                //向发送队列中加入必要数据
                buildAndAddCmdDateWithoutServer();
                //向发送队列中加入心跳包数据
                addHeartCmdIntoCueue();
                refreshNewUserData(isShowLoding);
                handler.removeMessages(down_set_check);
                handler.sendEmptyMessageDelayed(down_set_check, 300);
            }
        } else {
            //界面展示无数据
            initTitleBar("", false);
            activityInterface.changeBottomTag(1);
        }
    }

    /**
     * Starts a scan for current_need_connect_mac, shows the "shake the band" prompt and clears the
     * deferred-connect flag.
     */
    private void connectBand() {
        LogHelper.d("connectBand");
        connectLater = false;
        connectBand(current_need_connect_mac);
        updateDetailText(PrepareText);
    }

    /**
     * Binds every view and wires the clickable panels. The target panel opens the statistics page,
     * and the heart and temperature panels each open their own page.
     */
    private void initCommon() {
        // The pop-menu view is inflated first, separately from the main layout.
        initPopRootView();
        test_desc = (TextView) activityview.findViewById(R.id.test_desc);
        title_bar = (RelativeLayout) activityview.findViewById(R.id.title_bar);
        title_left_img = (ImageView) activityview.findViewById(R.id.title_left_img);
        title_bar_title = (TextView) activityview.findViewById(R.id.title_bar_title);
        title_bar_iv_down = (ImageView) activityview.findViewById(R.id.title_bar_iv_down);
        main_container = (LinearLayout) activityview.findViewById(R.id.main_container);
        top_status_desc = (TextView) activityview.findViewById(R.id.top_status_desc);
        top_status_img = (ImageView) activityview.findViewById(R.id.top_status_img);
        top_status_img.setImageResource(R.drawable.pop_connect_red);

        top_status_detail = (TextView) activityview.findViewById(R.id.top_status_detail);
        target_container = (LinearLayout) activityview.findViewById(R.id.target_container);
        target_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转统计页面
                jumpToH5Antvstatistics(null);
            }
        });
        step_progress = (CircularProgressView) activityview.findViewById(R.id.step_progress);
        today_step = (TextView) activityview.findViewById(R.id.today_step);
        today_step_desc = (TextView) activityview.findViewById(R.id.today_step_desc);
        target_step_desc = (TextView) activityview.findViewById(R.id.target_step_desc);
        cll_progress = (CircularProgressView) activityview.findViewById(R.id.cll_progress);
        today_cll = (TextView) activityview.findViewById(R.id.today_cll);
        today_cll_desc = (TextView) activityview.findViewById(R.id.today_cll_desc);
        target_cll_desc = (TextView) activityview.findViewById(R.id.target_cll_desc);
        heart_container = (RelativeLayout) activityview.findViewById(R.id.heart_container);
        // Opens the heart page in CommonWebViewActivity. The username, password, bind id and theme
        // flag ("0" dark, "1" light) are each encrypted with AESUtils and URL-encoded, then
        // appended as query parameters. Nothing happens without a chosen band and stored
        // credentials.
        heart_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentChooseData != null) {
                    if (!TextUtils.isEmpty(GlobalData.username) && !TextUtils.isEmpty(GlobalData.password)) {
                        try {
                            String cgi_address = "https://m.band-portal.example/app/h5/smartbracelet/heart?";
                            String h5_version_address = "https://m.band-portal.example/app/h5/smartbracelet/version.json";
                            // A server address starting with "testad" switches both the page and
                            // its version file to the test host.
                            if (UrlUtils.server_address.startsWith("testad")) {
                                cgi_address = "https://test.band-portal.example/test111/smartbracelet/heart?";
                                h5_version_address = "https://test.band-portal.example/test111/smartbracelet/version.json";
                            }
                            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                            String n = GlobalData.username;
                            String p = GlobalData.password;
                            int bindId = currentChooseData.getBindId();
                            String aesN = AESUtils.encrypt(n);
                            String aesP = AESUtils.encrypt(p);
                            String aesBindId = AESUtils.encrypt(bindId + "");
                            String theme = AESUtils.encrypt(isDarkTheme ? "0" : "1");

                            String urlEncodeN = URLEncoder.encode(aesN, "UTF-8");
                            String urlEncodeP = URLEncoder.encode(aesP, "UTF-8");
                            String urlEncodeBindId = URLEncoder.encode(aesBindId, "UTF-8");
                            String urlEncodeTheme = URLEncoder.encode(theme, "UTF-8");
                            Log.d("bandlog", "访问地址:" + cgi_address);
                            Log.d("bandlog", "缓存地址:" + h5_version_address);
                            intent.putExtra("CommonWebViewActivity.URL", cgi_address + "n=" + urlEncodeN + "&p=" + urlEncodeP + "&bindId=" + urlEncodeBindId + "&theme=" + urlEncodeTheme);
                            intent.putExtra("CommonWebViewActivity.TYPE", "smartbracelet");
                            intent.putExtra("CommonWebViewActivity.UseCache", true);
                            intent.putExtra("CommonWebViewActivity.VERSION_BASE_URL", h5_version_address);
                            intent.putExtra("CommonWebViewActivity.DARK_THEME", isDarkTheme);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d("bandlog_e", e.getMessage());
                        }
                    }
                }
            }
        });
        heart = (TextView) activityview.findViewById(R.id.heart);
        heart_desc = (TextView) activityview.findViewById(R.id.heart_desc);
        tem_container = (RelativeLayout) activityview.findViewById(R.id.tem_container);
        // Same flow as the heart panel, but it opens the temperature page.
        tem_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentChooseData != null) {
                    if (!TextUtils.isEmpty(GlobalData.username) && !TextUtils.isEmpty(GlobalData.password)) {
                        try {
                            String h5_version_address = "https://m.band-portal.example/app/h5/smartbracelet/version.json";
                            String cgi_address = "https://m.band-portal.example/app/h5/smartbracelet/temperature?";
                            if (UrlUtils.server_address.startsWith("testad")) {
                                cgi_address = "https://test.band-portal.example/test111/smartbracelet/temperature?";
                                h5_version_address = "https://test.band-portal.example/test111/smartbracelet/version.json";
                            }
                            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                            String n = GlobalData.username;
                            String p = GlobalData.password;
                            int bindId = currentChooseData.getBindId();
                            String aesN = AESUtils.encrypt(n);
                            String aesP = AESUtils.encrypt(p);
                            String aesBindId = AESUtils.encrypt(bindId + "");
                            String theme = AESUtils.encrypt(isDarkTheme ? "0" : "1");

                            String urlEncodeN = URLEncoder.encode(aesN, "UTF-8");
                            String urlEncodeP = URLEncoder.encode(aesP, "UTF-8");
                            String urlEncodeBindId = URLEncoder.encode(aesBindId, "UTF-8");
                            String urlEncodeTheme = URLEncoder.encode(theme, "UTF-8");
                            Log.d("bandlog", "访问地址:" + cgi_address);
                            Log.d("bandlog", "缓存地址:" + h5_version_address);
                            intent.putExtra("CommonWebViewActivity.URL", cgi_address + "n=" + urlEncodeN + "&p=" + urlEncodeP + "&bindId=" + urlEncodeBindId + "&theme=" + urlEncodeTheme);
                            intent.putExtra("CommonWebViewActivity.TYPE", "smartbracelet");
                            intent.putExtra("CommonWebViewActivity.UseCache", true);
                            intent.putExtra("CommonWebViewActivity.VERSION_BASE_URL", h5_version_address);
                            intent.putExtra("CommonWebViewActivity.DARK_THEME", isDarkTheme);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d("bandlog_e", e.getMessage());
                        }
                    }
                }
            }
        });
        tem = (TextView) activityview.findViewById(R.id.tem);
        tem_desc = (TextView) activityview.findViewById(R.id.tem_desc);
        plan_container = (LinearLayout) activityview.findViewById(R.id.plan_container);
        plan_top_desc = (TextView) activityview.findViewById(R.id.plan_top_desc);
        plan_list = (LinearLayout) activityview.findViewById(R.id.plan_list);

        isViewFilesHasDefind = true;
    }

    /**
     * Returns null for a null or empty list rather than an empty one; null entries are skipped.
     */
    private ArrayList<PopupItem> buildPopSource(List<BandDeviceData> deviceList) {
        ArrayList<PopupItem> source = null;
        if (deviceList != null && deviceList.size() > 0) {
            source = new ArrayList<>();
            for (int i = 0; i < deviceList.size(); i++) {
                BandDeviceData data = deviceList.get(i);
                if (data != null) {
                    Log.d("bandlog", data.getName());
                    PopupItem item = new PopupItem();
                    item.setData(data);
                    item.setName(data.getName());
                    item.setMac(data.getMac());
                    source.add(item);
                }
            }
        }
        return source;
    }

    /**
     * Sets up the theme toggle and the title. A non-empty title also opens the band chooser when
     * tapped, and canUseChooseMode shows or hides the drop-down arrow.
     */
    private void initTitleBar(String title, boolean canUseChooseMode) {
        if (isDarkTheme) {
            title_left_img.setImageDrawable(getResources().getDrawable(R.drawable.band_dark_choose));
        } else {
            title_left_img.setImageDrawable(getResources().getDrawable(R.drawable.band_nodark_choose));
        }
        title_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != activityInterface) {
                    // Tapping flips isDarkTheme and tells the activity. MainUiUtil.saveTheme
                    // receives the value from before the flip: true when switching to light, false
                    // when switching to dark.
                    if (isDarkTheme) {
                        isDarkTheme = false;
                        MainUiUtil.saveTheme(getContext(), true);
                        activityInterface.ThemeChange(isDarkTheme);
                        title_left_img.setImageDrawable(getResources().getDrawable(R.drawable.band_nodark_choose));
                    } else {
                        isDarkTheme = true;
                        MainUiUtil.saveTheme(getContext(), false);
                        activityInterface.ThemeChange(isDarkTheme);
                        title_left_img.setImageDrawable(getResources().getDrawable(R.drawable.band_dark_choose));
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(title)) {
            title_bar_title.setText(title);
            title_bar_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPop();
                }
            });
        } else {
            title_bar_title.setText("");
        }
        if (canUseChooseMode) {
            title_bar_iv_down.setVisibility(View.VISIBLE);
        } else {
            title_bar_iv_down.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a new PopupWindow around the shared rootView each time, refreshes each item's connect
     * mark from the connected device and shows it under the title bar. It does nothing while the
     * band list is empty.
     */
    private void initPop() {
        if (serverBandList == null || serverBandList.size() == 0) {
            return;
        }
        popWindow = new PopupWindow(getActivity().getApplicationContext());
        popWindow.setContentView(rootView);
        popWindow.setTouchable(true);
        Resources resources = getActivity().getApplicationContext().getResources();
        Drawable drawable = resources.getDrawable(R.color.transparent);
        popWindow.setBackgroundDrawable(drawable);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Replaces items with a new list; adapter.setSource must follow so the adapter sees the
        // new list.
        items = buildPopSource(serverBandList);
        initPopMenuItemsConnectStatus(BandBleManager.getInstence().getConnectedDevice());
        adapter.setSource(items);
        adapter.notifyDataSetChanged();
        popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 85: 底部靠右对齐
        popWindow.showAsDropDown(title_bar, commonUtils.dip2px(getActivity().getApplicationContext(), 15.0F), -commonUtils.dip2px(getActivity().getApplicationContext(), 7.0F), 85);
        // Replaces the empty listener set above and clears popWindow, which isPopWindowIsShowing
        // and noticeConnectDeviceChanged both test.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindow = null;
            }
        });
    }


    /**
     * Inflates the menu view once. The item click listener and the adapter are set only on that
     * first call, while the key listener is set again on every call.
     */
    private void initPopRootView() {
        if (rootView == null && getActivity() != null) {
            rootView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.nim_popup_all, null);
            ListView listView = (ListView) rootView.findViewById(R.id.listview);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null == serverBandList || serverBandList.size() <= position) {
                        return;
                    }
                    // Choosing an item limits scanning to that band's MAC before switching to it.
                    current_need_connect_mac.clear();
                    current_need_connect_mac.add(serverBandList.get(position).getMac());
                    updateCurrentChooseItem(position, false);
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                }
            });
            adapter = new PopupMenuExtendAdapter(getActivity().getApplicationContext(), items);
            listView.setAdapter(adapter);
        }
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the menu key press so it does not reach the activity while the list has
                // focus.
                return keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });
    }

    //检查手环是否需要固件升级，需要则延时弹出升级提示
    private void checkToUpgrade() {
        // Needs a connected device and a platform version from getVersionSuccess. A 2006A device
        // always gets the prompt. Other devices get it only when a cached version exists for the
        // chosen bind id and CardBleDevice.compareVersion(mPlatformVersion, deviceversion) returns
        // a negative value. The prompt is posted as show_upgrade, 1 s later.
        BleDevice bleDevice = BandBleManager.getInstence().getConnectedDevice();
        LogHelper.d("111");
        if ((bleDevice != null)
                && (mPlatformVersion != null)
                && !mPlatformVersion.isEmpty()
        ) {
            if (CardBleDevice.is2006A(bleDevice)) {
                handler.sendEmptyMessageDelayed(show_upgrade, 1000);
            } else {
                BandDeviceData chosen = currentChooseData;
                String deviceversion = chosen != null ? GlobalData.band_bandid_versions.get(chosen.getBindId() + "") : null;
                LogHelper.d("mPlatformVersion:" + mPlatformVersion + ",deviceversion:" + deviceversion);
                if ((mPlatformVersion != null)
                        && (!TextUtils.isEmpty(deviceversion))
                        && (CardBleDevice.compareVersion(mPlatformVersion, deviceversion) < 0)) {
                    LogHelper.d("mPlatformVersion = " + mPlatformVersion);
                    LogHelper.d("deviceversion = " + deviceversion);
                    handler.removeMessages(show_upgrade);
                    handler.sendEmptyMessageDelayed(show_upgrade, 1000);
                }
            }
        }
    }

    /**
     * Needs server data and both cached resource versions for the chosen bind id. resVersion is
     * set only by getVersionSuccess, and its initial -99999 fails the check. An upload is wanted
     * when the device's picture and map versions differ, or the picture version is older than the
     * server's. Examples: device 3/3 with server 5 gives true, device 5/4 gives true, 5/5 with
     * server 5 gives false, and a negative device version gives false.
     */
    private boolean isResourceNeedUpload() {
        boolean isNeedUpload = false;
        if (resVersion >= 0
                && !TextUtils.isEmpty(resDownloadUrl)
                && currentChooseData != null
                && GlobalData.res_versions.containsKey(currentChooseData.getBindId() + "")
                && GlobalData.res_map_versions.containsKey(currentChooseData.getBindId() + "")
        ) {
            int device_res_version = GlobalData.res_versions.get(currentChooseData.getBindId() + "");
            int device_res_map_version = GlobalData.res_map_versions.get(currentChooseData.getBindId() + "");
            if (device_res_version >= 0) {
                if ((device_res_version != device_res_map_version)
                        || (device_res_version < resVersion)) {
                    isNeedUpload = true;
                }
            }
        }
        return isNeedUpload;
    }

    /**
     * Offers the resource pack only while a band is connected.
     */
    private void checkResUpgrade() {
        BleDevice bleDevice = BandBleManager.getInstence().getConnectedDevice();
        if ((bleDevice != null)
                && isResourceNeedUpload()
        ) {
            getResourceDataAndReadyToDownSet(resDownloadUrl,
                    "资源升级",
                    "是否允许升级最新的资源文件?");
        }
    }

    /**
     * Called from the 0x81 worker thread, so all dialog work is posted to the UI thread.
     * Confirming queues the resource transfer, from the local file if it already exists or else
     * after downloading it; cancelling moves on to the firmware check. Only one dialog is kept in
     * mAlertDialog, and while it exists it is shown again instead of being rebuilt.
     */
    private void getResourceDataAndReadyToDownSet(String downLoadUrl,
                                                  String title, String msg) {
        if (!TextUtils.isEmpty(downLoadUrl)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ResourceUpgradeUtils.getSavePath maps the URL to a local path; an empty path
                    // means no dialog is shown.
                    String savePath = ResourceUpgradeUtils.getSavePath(getContext(), downLoadUrl);
                    if (!TextUtils.isEmpty(savePath)) {
                        File file = new File(savePath);
                        resBuildber = new AlertDialog.Builder(getActivity());
                        resBuildber.setTitle(title);
                        resBuildber.setMessage(msg);
                        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 点击“确认”后的操作
                                arg0.dismiss();
                                if (file.exists()) {
                                    // 1996 is the payload size per packet; with the 4-byte header
                                    // each packet is 2000 bytes.
                                    CmdArrayModel downSetModel = buildDownSetResouce(file, 1996);
                                    if (downSetModel != null) {
                                        addCmdAndValueModelIntoQenen(downSetModel);
                                    }
                                } else {
                                    // The download result arrives in the callback below, and only
                                    // a success with a non-empty path queues the transfer.
                                    activityInterface.showLoding();
                                    ResourceUpgradeUtils.getStudentCardupgradeFile(getContext(), downLoadUrl, new ResourceUpgradeUtils.ResourceUpgradeCallBack() {

                                        @Override
                                        public void getUpgradeFileSuccess(String path) {
                                            activityInterface.hideLoading();
                                            if (!TextUtils.isEmpty(path)) {
                                                File zipfile = new File(path);
                                                CmdArrayModel downSetModel = buildDownSetResouce(zipfile, 1996);
                                                if (downSetModel != null) {
                                                    addCmdAndValueModelIntoQenen(downSetModel);
                                                }
                                            }
                                        }

                                        @Override
                                        public void getUpgradeFileFailed(String path) {
                                            activityInterface.hideLoading();
                                        }
                                    });
                                }
                            }
                        };
                        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 点击“取消”后的操作
                                arg0.dismiss();
                                checkToUpgrade();
                            }
                        };
                        resBuildber.setPositiveButton("确定", positiveClickListener);
                        resBuildber.setNegativeButton("取消", negativeClickListener);
                        resBuildber.setCancelable(false);
                        if (mAlertDialog == null) {
                            mAlertDialog = resBuildber.create();
                            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mAlertDialog = null;
                                }
                            });
                            mAlertDialog.show();
                        } else {
                            if (!mAlertDialog.isShowing()) {
                                mAlertDialog.show();
                            }
                        }
                    }
                }
            });
        }
    }

    //将资源文件拆分成小包，每包前4字节为总包数与包序号
    private CmdArrayModel buildDownSetResouce(File file, int splite) {
        // Splits the file into packets for command 0x0C. The packet count is length / splite
        // rounded up, and the last packet holds the remainder. Example with splite 1996: a
        // 4000-byte file gives two full packets and one of 4000 - 2*1996 = 8 bytes, each with 4
        // header bytes in front. A file that cannot be read, or an empty one, returns null.
        CmdArrayModel retData = null;
        if ((file != null)
                && file.exists()) {
            byte[] fileBuf = null;
            try {
                // available() is taken as the file length, and the whole file is read in one call.
                InputStream f = new FileInputStream(file);
                int length = f.available();
                fileBuf = new byte[length];
                f.read(fileBuf, 0, length);
                f.close();
            } catch (Exception e) {
            }
            if (fileBuf != null) {
                int length = fileBuf.length;
                // Rounds up without floating point: the number of whole packets, plus one if
                // anything is left over.
                int smallPackNumes = length / splite + (length % splite == 0 ? 0 : 1);
                // When the length divides exactly, the last packet is a full splite bytes.
                int lastPackageLength = smallPackNumes == 1 ? length : (length - (smallPackNumes - 1) * splite);
                ArrayList<byte[]> resourceOriginArray = new ArrayList<>();
                for (int i = 0; i < smallPackNumes; i++) {
                    byte[] smallPackNumesBytes = ByteUtil.int2Byte(smallPackNumes);
                    byte[] smallPackIndexBytes = ByteUtil.int2Byte(i);
                    byte[] smallPackData;
                    if (i == (smallPackNumes - 1)) {
                        smallPackData = new byte[lastPackageLength + 4];
                    } else {
                        smallPackData = new byte[splite + 4];
                    }
                    // Header bytes 0 and 1 are elements 2 and 3 of ByteUtil.int2Byte(packet
                    // count); bytes 2 and 3 are the same elements of int2Byte(packet index).
                    smallPackData[0] = smallPackNumesBytes[2];
                    smallPackData[1] = smallPackNumesBytes[3];

                    smallPackData[2] = smallPackIndexBytes[2];
                    smallPackData[3] = smallPackIndexBytes[3];
                    // Payload byte j comes from file offset i * splite + (j - 4).
                    for (int j = 4; j < smallPackData.length; j++) {
                        smallPackData[j] = fileBuf[i * splite + j - 4];
                    }
                    resourceOriginArray.add(smallPackData);
                }
                if (resourceOriginArray.size() > 0) {
                    retData = new CmdArrayModel();
                    retData.setCmd((byte) 0x0C);
                    // The entry starts at packet 0 and is enabled, so the next down_set_check pass
                    // sends the first packet without waiting for an ack.
                    retData.setResourceOriginIndex(0);

                    retData.setResourceOriginArray(resourceOriginArray);
                    retData.setAvalable(true);
                    retData.setAction(CmdArrayModel.Action_RESOURCE_DOWNSET);
                }
            }
        }

        return retData;
    }

    //发送绑定列表到bindfragment
    private void postData2BindFragment(List<BandDeviceData> serverBandList) {
        // Broadcasts the current list, which may be empty, to the bind list screen.
        BindDeviceListEvent bindDeviceListEvent = new BindDeviceListEvent();
        bindDeviceListEvent.setList(serverBandList);
        EventBus.getDefault().post(bindDeviceListEvent);
    }

    private void postData2BindFragmentNotifyUiChange() {
        BindDeviceListDataChangeEvent bindDeviceListEvent = new BindDeviceListDataChangeEvent();
        EventBus.getDefault().post(bindDeviceListEvent);
    }

    /**
     * Handles a connect request from another screen. The BLE manager is torn down and set up again
     * with this fragment's listener before connecting to the given device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnetEvent connetEvent) {
        BandBleManager.getInstence().denit();
        initBle();
        if (connetEvent.getDevice() != null) {
            BandBleManager.getInstence().connectDevice(connetEvent.getDevice());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Handles settings changed on the band detail screen, but only when that screen's bind id is
     * the chosen band. If a band is connected, the encoded setting string is queued at the head as
     * command 0x08 and sent 300 ms later. The displayed targets are updated either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingDataChangeEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.getWannerSetBandData())) {
                if (currentChooseData != null && BandFragment.currentEnterBindId == currentChooseData.getBindId()) {
                    if (BandBleManager.getInstence().getConnectedDevice() != null) {
                        byte[] settingArr = ObjectChangeToByte.changeStringToGbkByteArrays(event.getWannerSetBandData());
                        if (settingArr != null) {
                            addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x08, settingArr, CmdArrayModel.Action_Download_Get), 0);
                            handler.removeMessages(down_set_check);
                            handler.sendEmptyMessageDelayed(down_set_check, 300);
                        }
                    }
                    refreshCommonDataAfterSettingChange(event.getWannerSetBandData());
                }
            }
        }
    }

    /**
     * After a bind from the home flow (bind id 0), switches to tab 0 and reloads the list,
     * preferring the MAC that was just bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindFinishEvent event) {
        if (event != null) {
            //处理首页手环绑定之后的一系列逻辑，切换成首页
            if (!TextUtils.isEmpty(event.getWannerSetBandData()) && (BandFragment.currentEnterBindId == 0)) {
                //处理首页手环绑定之后的一系列逻辑
                if (activityInterface != null) {
                    activityInterface.changeBottomTag(0);
                }
                refreshBindListDataAndCommondataAndPlanAndSetting(!TextUtils.isEmpty(BandFragment.currentWantConnectMac) ? BandFragment.currentWantConnectMac : "", false);
            }

        }
    }

    /**
     * Asks the server to unbind the band open on the detail screen. On code 0 it disconnects if
     * that band is the chosen one and removes it from the list. When nothing is chosen afterwards
     * it selects index 0; with an empty list that clears the title. It then republishes the list.
     * Errors are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnBindEvent event) {
        if (event != null) {
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/unbind.htm";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("bindId", BandFragment.currentEnterBindId + ""));
            //请求解绑
            Net.instance().getJson(url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (json != null && json.optInt("code") == 0) {
                        ToastUtils.showLongToast(BandFragment.currentEnterBindName + "手环解绑成功");
                        if (currentChooseData != null && BandFragment.currentEnterBindId == currentChooseData.getBindId()) {
                            BandBleManager.getInstence().disconnect(BandBleManager.getInstence().getConnectedDevice());
                            currentChooseData = null;
                        }
                        if (serverBandList != null && serverBandList.size() > 0) {
                            for (int i = 0; i < serverBandList.size(); i++) {
                                BandDeviceData data = serverBandList.get(i);
                                if (data.getBindId() == BandFragment.currentEnterBindId) {
                                    serverBandList.remove(i);
                                    break;
                                }
                            }
                        }

                        if (currentChooseData == null) {
                            updateCurrentChooseItem(0, false);
                        }

                        postData2BindFragment(serverBandList);
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetVersionEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.getUnbindId())) {
                //BindFragment需要查询对应手环的版本，按bindId查找
                String answerVerison = "";
                // Answers first with the version cached from the band's own 0x81 ack, then falls
                // back to the server list's version. The loop has no break, so the last matching
                // entry wins, and an unknown id answers "".
                if (GlobalData.band_bandid_versions.containsKey(event.getUnbindId())) {
                    answerVerison = GlobalData.band_bandid_versions.get(event.getUnbindId());
                }
                if ((TextUtils.isEmpty(answerVerison))
                        && (serverBandList != null)
                        && (serverBandList.size() > 0)
                ) {
                    for (int i = 0; i < serverBandList.size(); i++) {
                        String bandId = serverBandList.get(i).getBindId() + "";
                        if (TextUtils.equals(bandId, event.getUnbindId())) {
                            answerVerison = serverBandList.get(i).getVersion();
                        }
                    }
                }
                AnswerVersionEvent answerVersionEvent = new AnswerVersionEvent();
                answerVersionEvent.setAnswerVerison(answerVerison);
                EventBus.getDefault().post(answerVersionEvent);
            }
        }
    }

    /**
     * Handler message codes for the 30-second time-sync timer, the queue loop and the upgrade
     * prompt.
     */
    public final static int keep_alive = 0x0018;
    public final static int down_set_check = 0x0004;
    public final static int show_upgrade = 0x0017;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; removeCmdFromQenen compares against that looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Step ring rules: negative values are ignored. Target 0 with progress 0 shows
                // empty, and target 0 with any progress shows full (max 100, progress 100).
                // Otherwise max is the target and progress the current value, with 1500 passed as
                // the second argument. Example: target 8000 and current 2000 fill a quarter.
                case STEP_PROGRESS:
                    if (msg.getData() != null) {
                        Bundle bundle = msg.getData();
                        if (bundle.getLong(TARGET, 0) >= 0
                                && bundle.getLong(CURRENT, 0) >= 0) {
                            if (bundle.getLong(TARGET, 0) == 0) {
                                if (bundle.getLong(CURRENT, 0) == 0) {
                                    step_progress.setProgress(0, 1500);
                                } else {
                                    step_progress.setMax(100);
                                    step_progress.setProgress(100, 1500);
                                }
                            } else {
                                step_progress.setMax(bundle.getLong(TARGET));
                                step_progress.setProgress(bundle.getLong(CURRENT), 1500);
                            }
                        }
                    }
                    break;
                // Calorie ring, following the same rules as the step ring.
                case CLL_PROGRESS:
                    if (msg.getData() != null) {
                        Bundle bundle = msg.getData();
                        if (bundle.getLong(TARGET, 0) >= 0
                                && bundle.getLong(CURRENT, 0) >= 0) {
                            if (bundle.getLong(TARGET) == 0) {
                                if (bundle.getLong(CURRENT, 0) == 0) {
                                    cll_progress.setProgress(0, 1500);
                                } else {
                                    cll_progress.setMax(100);
                                    cll_progress.setProgress(100, 1500);
                                }
                            } else {
                                cll_progress.setMax(bundle.getLong(TARGET));
                                cll_progress.setProgress(bundle.getLong(CURRENT), 1500);
                            }
                        }
                    }
                    break;
                // Queues a time-sync entry as Action_KEEP_ALIVE, which down_set_check sends and
                // drops without waiting for an ack, then re-arms itself for 30 s.
                case keep_alive:
                    byte[] keepAliveArr = ObjectChangeToByte.AccurateTimeCmdToByteArray("YYMDHMSW", System.currentTimeMillis());
                    addCmdAndValueModelIntoQenen(new CmdArrayModel((byte) 0x02, keepAliveArr, CmdArrayModel.Action_KEEP_ALIVE));
                    handler.removeMessages(keep_alive);
                    handler.sendEmptyMessageDelayed(keep_alive, 1000 * 30);
                    break;
                // The queue loop; it acts only while a band is connected and only on the head
                // entry. A Download_Get head whose time tag matches the last one sent has had no
                // ack yet, so it is replaced by a rebuilt copy at the tail to let other entries go
                // first. Otherwise it is written and its tag remembered. A resource head sends its
                // next packet only when enabled, and delete or keep-alive heads are written and
                // removed at once.
                case down_set_check:
                    if (BandBleManager.getInstence().getConnectedDevice() != null) {
                        if ((CmdArrayModelList != null) && (CmdArrayModelList.size() > 0)) {
                            // Shows "sync complete" once no Download_Get entries remain, even
                            // while resource, delete or keep-alive entries are still queued.
                            boolean isDownSetComplete = true;
                            for (int i = 0; i < CmdArrayModelList.size(); i++) {
                                if (CmdArrayModelList.get(i).getAction().equals(CmdArrayModel.Action_Download_Get)) {
                                    isDownSetComplete = false;
                                    break;
                                }
                            }
                            if (isDownSetComplete) {
                                updateDetailText(CompleteText);
                            }

                            CmdArrayModel temp = CmdArrayModelList.get(0);
                            if (temp != null) {
                                byte Cmd = temp.getCmd();
                                byte[] arr = temp.getArr();
                                String action = temp.getAction();
                                if (action.equals(CmdArrayModel.Action_Download_Get)) {
                                    // Example: head 0x04 is sent and no ack arrives before the
                                    // next pass. The tags then match, so 0x04 moves to the tail
                                    // behind 0x05, 0x06 and the rest.
                                    if (TextUtils.equals(temp.getTimeTag(), LastCmdArrayModelTimeTag)) {
                                        CmdArrayModel ret = new CmdArrayModel(Cmd, arr, action);
                                        CmdArrayModelList.remove(temp);
                                        CmdArrayModelList.add(ret);
                                        handler.removeMessages(down_set_check);
                                        handler.sendEmptyMessageDelayed(down_set_check, 100);
                                    } else {
                                        Log.d("bandlog", "下面命令" + temp.getCmd());
                                        // Remembered so the next pass can tell that this command
                                        // is still waiting for its ack.
                                        LastCmdArrayModelTimeTag = temp.getTimeTag();
                                        BandBleManager.getInstence().writeToServerByQueue(temp.getCmd(), temp.getArr(), true);
                                    }
                                } else if (temp.isAvalable && action.equals(CmdArrayModel.Action_RESOURCE_DOWNSET)) {
                                    if (temp.getResourceOriginArray() != null && temp.getResourceOriginArray().size() > temp.getResourceOriginIndex()) {
                                        byte[] currentArr = temp.getResourceOriginArray().get(temp.getResourceOriginIndex());
                                        // The write callback counts written packets for the
                                        // progress dialog. When the count reaches
                                        // getResourceAfterSpliteIndex, the dialog closes and the
                                        // firmware check runs.
                                        BandBleManager.getInstence().writeToServerByQueueWithCallBackListener(temp.getCmd(), currentArr, true, new BleWriteCallback() {
                                            @Override
                                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                                Log.d("bandlog", "onWriteSuccessonWriteSuccessonWriteSuccessonWriteSuccess");
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.d("bandlog", "小包 +1");
                                                        Log.d("bandlog", temp.getCurrentResourceAfterSpliteIndex() + "");
                                                        temp.setCurrentResourceAfterSpliteIndex(temp.getCurrentResourceAfterSpliteIndex() + 1);
                                                        ResourceUpgradeUtils.showUpgradeProgressDialog(getActivity(), temp.getResourceAfterSpliteIndex(), temp.getCurrentResourceAfterSpliteIndex());
                                                        if (temp.getResourceAfterSpliteIndex() == temp.getCurrentResourceAfterSpliteIndex()) {
                                                            if (getActivity() != null) {
                                                                ResourceUpgradeUtils.dismissUpgradeProgressDialog();
                                                                checkToUpgrade();
                                                            }
                                                        }
                                                    }
                                                });
                                            }

                                            // A failed packet write drops the whole transfer.
                                            @Override
                                            public void onWriteFailure(BleException exception) {
                                                CmdArrayModelList.remove(temp);
                                                ResourceUpgradeUtils.dismissUpgradeProgressDialog();
                                            }
                                        });
                                        // The index advances and the entry is disabled before the
                                        // ack arrives. The 0x8C ack then re-enables it, or removes
                                        // it once the index has passed the last packet.
                                        temp.setResourceOriginIndex(temp.getResourceOriginIndex()+1);
                                        temp.setAvalable(false);
                                    }
                                } else if (action.equals(CmdArrayModel.Action_Del) || action.equals(CmdArrayModel.Action_KEEP_ALIVE)) {
                                    // Fire-and-forget entries are removed right after writing,
                                    // because no ack handler removes them.
                                    BandBleManager.getInstence().writeToServerByQueue(temp.getCmd(), temp.getArr(), true);
                                    CmdArrayModelList.remove(temp);
                                }
                            }
                        } else {
                            updateDetailText(CompleteText);
                        }
                    }

                    //做循环保护
                    handler.removeMessages(down_set_check);
                    // Replaces any shorter delay scheduled earlier in this pass, so the loop runs
                    // every 3 s until the handler is cleared.
                    handler.sendEmptyMessageDelayed(down_set_check, 3000);

                    break;
                // Upgrade prompt. For a 2006A device the queue is emptied and the loop stopped
                // first, so no commands go out while the prompt is up. Accepting leads to
                // confirmUpgrade.
                case show_upgrade:
                    if (BandBleManager.getInstence().getConnectedDevice() != null) {
                        if (CardBleDevice.is2006A(BandBleManager.getInstence().getConnectedDevice())) {
                            //清空所有已有数据的发送
                            CmdArrayModelList.clear();

                            handler.removeMessages(down_set_check);
                            //并询问是否升级
                            mCardUpgradeManager.showDownloadUpgradeDialog(getActivity(), mDownloadUrl);
                        } else {
                            mCardUpgradeManager.showDownloadUpgradeDialog(getActivity(), mDownloadUrl);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * MACs to scan for. They come from an explicit choice, or from every bound band's MAC when the
     * list is empty.
     */
    private ArrayList<String> current_need_connect_mac = new ArrayList<>();
    /**
     * Time tag of the last Download_Get entry written; down_set_check compares against it to
     * detect a command still waiting for its ack.
     */
    private String LastCmdArrayModelTimeTag = null;
    /**
     * The send queue; each down_set_check pass looks only at its head.
     */
    private ArrayList<CmdArrayModel> CmdArrayModelList = new ArrayList<>();
    private CardUpgradeManager mCardUpgradeManager = null;
    private PermissionUtils mPermissionUtils = null;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    private BleChangeReceiver receiver = new BleChangeReceiver();

    /**
     * When the phone's Bluetooth turns on, BLE is initialised again if needed and a new scan
     * starts; other states are only logged.
     */
    private class BleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE stands for a missing extra and matches no case.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("BroadcastReceiver", "STATE_OFF 手机蓝牙关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("BroadcastReceiver", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("BroadcastReceiver", "STATE_ON 手机蓝牙开启");
                        // If BandBleManager has lost its init state, for example after denit, it
                        // is initialised again; otherwise the running scan is cancelled so
                        // connectBand starts a new one.
                        if (!BandBleManager.getInstence().isInitState()) {
                            LogHelper.d("initBle on resume");
                            initBle();
                            connectBand();
                        }else{
                            BandBleManager.getInstence().cancleBleScan();
                            connectBand();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("BroadcastReceiver", "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                }
            }
        }
    }

    /**
     * Asks for the location service, then registers bandBleManagerListener with BandBleManager.
     */
    private void initBle() {
        openGps();
        BandBleManager.getInstence().initBle(getActivity(), bandBleManagerListener);
    }

    /**
     * Must be set before onActivityCreated, because
     * refreshBindListDataAndCommondataAndPlanAndSetting returns early without it.
     */
    public void setActivityInterface(ActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    /**
     * Stores the theme, and repaints only once initCommon has bound the views; before that,
     * onActivityCreated applies it.
     */
    public void setTheme(boolean isDarkTheme) {
        this.isDarkTheme = isDarkTheme;
        if (isViewFilesHasDefind) {
            changeUiByTheme(this.isDarkTheme);
        }
    }

    /**
     * Dark mode uses black backgrounds with white text; light mode uses white with a blue title
     * bar and grey captions. The status detail is red in both. Plan items are rebuilt because each
     * PlanItem takes the theme when it is filled.
     */
    private void changeUiByTheme(boolean isDarkTheme) {
        if (isDarkTheme) {
            int white_color = Color.parseColor("#FFFFFF");
            int black_color = Color.parseColor("#000000");
            int black1_color = Color.parseColor("#262626");
            main_container.setBackgroundColor(black_color);
            title_bar.setBackgroundColor(black1_color);
            top_status_desc.setTextColor(white_color);
            test_desc.setTextColor(white_color);

            top_status_detail.setTextColor(Color.parseColor("#FF0000"));
            target_container.setBackground(getResources().getDrawable(R.drawable.target_container_bg_dark));
            today_step.setTextColor(white_color);
            today_step_desc.setTextColor(white_color);
            today_cll.setTextColor(white_color);
            today_cll_desc.setTextColor(white_color);
            heart_container.setBackground(getResources().getDrawable(R.drawable.target_container_bg_dark));
            heart.setTextColor(white_color);
            tem_container.setBackground(getResources().getDrawable(R.drawable.target_container_bg_dark));
            tem.setTextColor(white_color);
            plan_top_desc.setTextColor(white_color);
            refreshUiByPlanData();
        } else {
            int black_color = Color.parseColor("#333333");
            int gray_color = Color.parseColor("#999999");
            test_desc.setTextColor(gray_color);
            top_status_detail.setTextColor(Color.parseColor("#FF0000"));
            int black1_color = Color.parseColor("#FFFFFF");
            int black2_color = Color.parseColor("#18B1ED");
            main_container.setBackgroundColor(black1_color);
            title_bar.setBackgroundColor(black2_color);
            top_status_desc.setTextColor(black_color);
            target_container.setBackground(getResources().getDrawable(R.drawable.target_container_bg_notdark));
            today_step.setTextColor(black_color);
            today_step_desc.setTextColor(gray_color);
            today_cll.setTextColor(black_color);
            today_cll_desc.setTextColor(gray_color);
            heart_container.setBackground(getResources().getDrawable(R.drawable.target_container_bg_notdark));
            heart.setTextColor(black_color);
            tem_container.setBackground(getResources().getDrawable(R.drawable.target_container_bg_notdark));
            tem.setTextColor(black_color);
            plan_top_desc.setTextColor(black_color);
            refreshUiByPlanData();
        }
    }

    /**
     * Read by the bind-list selection when no MAC is requested.
     */
    public void setDefaultShowSid(String sid) {
        mDefaultSid = sid;
    }

    public void dissMissPop() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    public boolean isPopWindowIsShowing() {
        return popWindow != null && popWindow.isShowing();
    }

    /**
     * Refreshes the connect marks only while the pop is showing; a null device marks every item
     * disconnected.
     */
    public void noticeConnectDeviceChanged(BleDevice dev) {
        if ((popWindow == null) || !popWindow.isShowing()) return;
        initPopMenuItemsConnectStatus(dev);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An item is marked connected (1) when its MAC equals the device MAC ignoring case; every
     * other item gets 0.
     */
    private void initPopMenuItemsConnectStatus(BleDevice dev) {
        if ((items != null) && (items.size() > 0)) {
            for (int i = 0; i < items.size(); i++) {
                PopupItem item = items.get(i);
                if ((item.getData() != null) && (dev != null)) {
                    String curConnectMac = item.getData().getMac();
                    String connectDevMac = dev.getMac();
                    if (TextUtils.equals(curConnectMac.toLowerCase(), connectDevMac.toLowerCase())) {
                        item.setConnectStatus(1);
                    } else {
                        item.setConnectStatus(0);
                    }
                } else {
                    item.setConnectStatus(0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        relaseWhenFinish();
        disRegistBleReceiver();
    }

    /**
     * Full teardown: handler timers, the BLE manager's running work, the BLE manager itself and
     * the GlobalData caches are all released.
     */
    public void relaseWhenFinish() {
        LogHelper.d("");
        releaseAll();
        BandBleManager.getInstence().denit();
        GlobalData.cleanAll();
        ResourceUpgradeUtils.dismissUpgradeProgressDialog();
    }

    /**
     * Clears the per-band data, the queue and every handler message, then resets the panels to
     * zeros. Callers must re-add keep-alive and restart down_set_check afterwards, as
     * onConnectSuccess and updateCurrentChooseItem do.
     */
    private void releaseWhenChangeUser() {
        n_bandRealTimeData = null;
        bandCommonData = null;
        planDataList = null;
        settingDataList = null;
        sportResult = null;
        if (CmdArrayModelList != null) {
            CmdArrayModelList.clear();
        }
        refreshCenterCommonByData(bandCommonData);
        refreshUiByPlanData();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the queue loop so no commands are written during a firmware transfer. Keep-alive
     * entries may still be added, but nothing sends them.
     */
    private void stopSetCmdDatas() {
        handler.removeMessages(down_set_check);
    }

    private void releaseAll() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        BandBleManager.getInstence().stopTask();
    }

    /**
     * Set when a scan was wanted while Bluetooth or location was off; onResume then performs the
     * deferred connect.
     */
    private boolean connectLater = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * True only when the Bluetooth adapter is enabled and location is on.
     */
    public boolean isScanEnable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled() == false) {
            return false;
        }
        if (mPermissionUtils.isOpenLocation() == false) {
            return false;
        }
        return true;
    }

    /**
     * On returning to the screen, initialises BLE again if BandBleManager was reset and runs any
     * deferred connect. Does nothing while scanning is unavailable.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isScanEnable()) {
            return;
        }
        if (!BandBleManager.getInstence().isInitState()) {
            LogHelper.d("initBle on resume");
            initBle();
        }
        if (connectLater) {
            LogHelper.d("connect band");
            connectBand();
        }
    }

    /**
     * Starts a scan for the given MACs, covering both normal and OTA-mode bands; a null or empty
     * list does nothing.
     */
    public void connectBand(ArrayList<String> available_mac_list_to_connect) {
        if (available_mac_list_to_connect != null && available_mac_list_to_connect.size() > 0) {
            for (String s : available_mac_list_to_connect) {
                LogHelper.d("mac:" + s);
            }
            BandBleManager.getInstence().scanAndConnectNormalAndOtaDevices(available_mac_list_to_connect);
        }
    }

    /**
     * Firmware download URL and version, from the "S2006url" and "S2006version" fields; both stay
     * null until getVersionSuccess.
     */
    private String mDownloadUrl = null;
    private String mPlatformVersion = null;
    private ActivityInterface activityInterface;
    private Dialog mAlertDialog = null;
    /**
     * Resource pack URL and version. The initial -99999 means nothing has been received yet, which
     * keeps isResourceNeedUpload false.
     */
    private String resDownloadUrl = null;
    private int resVersion = -99999;

    private void activityNotice(String text) {
        if (activityInterface != null) {
            activityInterface.showToast(text);
        }
    }

    /**
     * Receives the version file and the firmware download results. getVersionSuccess stores the
     * values and starts either the resource check or the firmware check. confirmUpgrade downloads
     * the firmware, and getUpgradeFileSuccess hands it to BandBleManager.
     */
    private CardUpgradeManager.CallBackWrapper mUpgradeCallback = new CardUpgradeManager.CallBackWrapper() {

        @Override
        public void getVersionFailed(String errString) {
            if ((errString != null) && !errString.isEmpty()) {
                LogHelper.d("校园卡升级下载地址获取失败:" + errString);
            } else {
                LogHelper.d("校园卡升级下载地址获取失败");
            }
        }

        @Override
        public void getVersionSuccess(JSONObject json) {
            if (json.has("S2006url")) {
                mDownloadUrl = json.optString("S2006url");
            }

            if (json.has("S2006version")) {
                mPlatformVersion = json.optString("S2006version");
            }

            if (json.has("S2006resversion")) {
                // A non-numeric resource version makes Integer.parseInt throw here.
                resVersion = Integer.parseInt(json.optString("S2006resversion"));
            }

            if (json.has("S2006resurl")) {
                resDownloadUrl = json.optString("S2006resurl");
            }

            if (isResourceNeedUpload()) {
                checkResUpgrade();
            } else {
                //升级检测
                checkToUpgrade();
            }
        }

        @Override
        public void willGetVersion() {
        }

        // Stops the queue loop before startUpgrade so normal commands do not interleave with the
        // transfer; a false result shows a failure toast.
        @Override
        public void getUpgradeFileSuccess(String path) {
            activityInterface.hideLoading();
            BleDevice dev = BandBleManager.getInstence().getConnectedDevice();
            if (null != dev) {
                LogHelper.d("path:" + path);
                stopSetCmdDatas();
                boolean ret = BandBleManager.getInstence().startUpgrade(dev, path, mPlatformVersion);
                if ((!ret)) {
                    ToastUtils.showShortToast("升级失败");
                }
            } else {
                ToastUtils.showShortToast("手环连接断开，无法升级,请摇动手环");
            }
        }

        @Override
        public void getUpgradeFileFailed(String errString) {
            LogHelper.d("");
            activityInterface.hideLoading();
            ToastUtils.showShortToast("下载升级文件失败");
        }

        // Called when the user accepts the prompt; a false return means the download did not
        // start.
        @Override
        public void confirmUpgrade() {
            //去下载升级包
            boolean ret = mCardUpgradeManager.getStudentCardupgradeFile(mDownloadUrl);
            LogHelper.d("ret:" + ret);
            if (ret) {
                activityInterface.showLoding();
            } else {
                ToastUtils.showShortToast("下载升级文件失败");
            }
        }
    };

    /**
     * Reports today's totals as one whole-day record: planId 0, start 00:00:00 and end 23:59:59 of
     * today's date. The response is ignored.
     */
    private void uploadStepAndCal(int bindId, N_BandRealTimeData data) {
        if (data != null) {
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/sport.htm";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("planId", 0 + ""));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = format.format(new Date());
            params.add(new BasicNameValuePair("bindId", bindId + ""));
            params.add(new BasicNameValuePair("startTime", dateStr + " " + "00" + ":" + "00" + ":" + "00"));
            params.add(new BasicNameValuePair("endTime", dateStr + " " + "23" + ":" + "59" + ":" + "59"));
            params.add(new BasicNameValuePair("step", data.getStep() + ""));
            params.add(new BasicNameValuePair("sports", 0 + ""));
            params.add(new BasicNameValuePair("calorie", data.getCal() + ""));
            params.add(new BasicNameValuePair("origin", "android"));
            Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {

                }

                @Override
                public void onError(String error) {
                }
            }, true);
        }
    }

    /**
     * Sends all plan records in one request, repeating the planId-through-duration parameters for
     * each record in order. On code 0 a 0x03 delete with payload 0x02 is queued as Action_Del, and
     * the loop is re-armed for 3 s.
     */
    private void uploadPlanData(int bindId, List<N_BandSavedPlanData> dataList) {
        if (dataList != null && dataList.size() > 0) {
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/sport.htm";
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("bindId", bindId + ""));
            for (int p = 0; p < dataList.size(); p++) {
                N_BandSavedPlanData data = dataList.get(p);
                if (data != null) {
                    params.add(new BasicNameValuePair("planId", data.getPlanId() + ""));
                    params.add(new BasicNameValuePair("startTime", data.getStartData() + " " + "00" + ":" + "00" + ":" + "00"));
                    params.add(new BasicNameValuePair("endTime", data.getStartData() + " " + "23" + ":" + "59" + ":" + "59"));
                    params.add(new BasicNameValuePair("step", data.getStep() + ""));
                    params.add(new BasicNameValuePair("sports", 0 + ""));
                    params.add(new BasicNameValuePair("calorie", data.getCalorise() + ""));
                    params.add(new BasicNameValuePair("temperatureMax", data.getTemperatureMax() + ""));
                    params.add(new BasicNameValuePair("temperatureMin", data.getTemperatureMin() + ""));
                    params.add(new BasicNameValuePair("heartMax", data.getHeartMax() + ""));
                    params.add(new BasicNameValuePair("heartMin", data.getHeartMin() + ""));
                    params.add(new BasicNameValuePair("heartAvg", data.getHeartAvg() + ""));
                    params.add(new BasicNameValuePair("heartSilent", data.getHeartSilent() + ""));
                    params.add(new BasicNameValuePair("duration", data.getTime() + ""));
                }
            }
            params.add(new BasicNameValuePair("origin", "android"));
            Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    Object code = JsonUtils.getJsonValue(json, "code");
                    if (code != null && ((Integer) code).intValue() == 0) {
                        //删除
                        byte[] deArr = new byte[]{0x02};
                        CmdArrayModel model = new CmdArrayModel((byte) 0x03, deArr, CmdArrayModel.Action_Del);
                        addCmdAndValueModelIntoQenen(model);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 3000);
                    }
                }

                @Override
                public void onError(String error) {
                }
            }, true);
        }
    }

    /**
     * Sends each history reading as a repeated checkTime/temperature pair. On code 0 a 0x05 delete
     * is queued and goes out within about 300 ms.
     */
    private void uploadHistoryTemputure(int bindId, List<N_BandHistoryTemptureData> dataList) {
        if (dataList != null && dataList.size() > 0) {
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/temperature.htm";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("bindId", bindId + ""));
            params.add(new BasicNameValuePair("origin", "android"));
            for (int p = 0; p < dataList.size(); p++) {
                N_BandHistoryTemptureData data = dataList.get(p);
                if (data != null) {
                    params.add(new BasicNameValuePair("checkTime", data.getCheckTime()));
                    params.add(new BasicNameValuePair("temperature", data.getTemputre() + ""));
                }
            }
            Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    Object code = JsonUtils.getJsonValue(json, "code");
                    if (code != null && ((Integer) code).intValue() == 0) {
                        //删除
                        byte[] deArr = new byte[]{0x02};
                        CmdArrayModel model = new CmdArrayModel((byte) 0x05, deArr, CmdArrayModel.Action_Del);
                        addCmdAndValueModelIntoQenen(model);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 300);
                    }
                }

                @Override
                public void onError(String error) {
                }
            }, true);
        }
    }

    /**
     * A temperature of zero or below is not reported.
     */
    private void uploadTemputure(int bindId, N_BandRealTimeData data) {
        if (data != null) {
            if (data.getTempture() > 0) {
                String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/temperature.htm";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("bindId", bindId + ""));
                params.add(new BasicNameValuePair("checkTime", data.getTemptureCheckTime()));
                params.add(new BasicNameValuePair("temperature", data.getTempture() + ""));
                params.add(new BasicNameValuePair("origin", "android"));

                Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Object code = JsonUtils.getJsonValue(json, "code");
                        if (code != null && ((Integer) code).intValue() == 0) {

                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                }, true);
            }
        }
    }

    /**
     * Same pattern as the temperature history, but for heart readings and command 0x06.
     */
    private void uploadHistoryHeart(int bindId, List<N_BandHistoryHeartData> dataList) {
        if (dataList != null && dataList.size() > 0) {
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/heart.htm";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("bindId", bindId + ""));
            params.add(new BasicNameValuePair("origin", "android"));
            for (int p = 0; p < dataList.size(); p++) {
                N_BandHistoryHeartData data = dataList.get(p);
                if (data != null) {
                    params.add(new BasicNameValuePair("checkTime", data.getCheckTime()));
                    params.add(new BasicNameValuePair("heart", data.getHeart() + ""));
                }
            }
            Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    Object code = JsonUtils.getJsonValue(json, "code");
                    if (code != null && ((Integer) code).intValue() == 0) {
                        //删除
                        byte[] deArr = new byte[]{0x02};
                        CmdArrayModel model = new CmdArrayModel((byte) 0x06, deArr, CmdArrayModel.Action_Del);
                        addCmdAndValueModelIntoQenen(model);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 3000);
                    }
                }

                @Override
                public void onError(String error) {
                }
            }, true);
        }
    }

    /**
     * Flattens the per-lesson curves: every inner point becomes a lesson/checkTime/heart triple,
     * repeating the lesson number. An empty list sends nothing; on code 0 a 0x11 delete is queued.
     */
    private void uploadSportHeart(int bindId, List<BandHeartData> list) {
        if (list != null && list.size() > 0) {
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/heart.htm";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("bindId", bindId + ""));
            params.add(new BasicNameValuePair("origin", "android"));
            for (int p = 0; p < list.size(); p++) {
                BandHeartData data = list.get(p);
                if (data != null && data.getInnerDataList() != null && data.getInnerDataList().size() > 0) {
                    for (int j = 0; j < data.getInnerDataList().size(); j++) {
                        params.add(new BasicNameValuePair("lesson", data.getLession() + ""));
                        params.add(new BasicNameValuePair("checkTime", data.getInnerDataList().get(j).getTime()));
                        params.add(new BasicNameValuePair("heart", data.getInnerDataList().get(j).getHeart() + ""));
                    }
                }
            }
            Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    Object code = JsonUtils.getJsonValue(json, "code");
                    if (code != null && ((Integer) code).intValue() == 0) {
                        //删除
                        byte[] deArr = new byte[]{0x02};
                        CmdArrayModel model = new CmdArrayModel((byte) 0x11, deArr, CmdArrayModel.Action_Del);
                        addCmdAndValueModelIntoQenen(model);

                        handler.removeMessages(down_set_check);
                        handler.sendEmptyMessageDelayed(down_set_check, 300);
                    }
                }

                @Override
                public void onError(String error) {
                }
            }, true);
        }
    }

    /**
     * Only a positive heart rate is reported.
     */
    private void uploadHeart(int bindId, N_BandRealTimeData data) {
        if (data != null) {
            if (data.getHeart() > 0) {
                String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/heart.htm";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("bindId", bindId + ""));
                params.add(new BasicNameValuePair("checkTime", data.getHeartCheckTime()));
                params.add(new BasicNameValuePair("heart", data.getHeart() + ""));
                params.add(new BasicNameValuePair("origin", "android"));

                Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Object code = JsonUtils.getJsonValue(json, "code");
                        if (code != null && ((Integer) code).intValue() == 0) {

                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                }, true);
            }
        }
    }

    /**
     * The server parameter is braceletId; the 0x81 handler passes BandDeviceData.getBraceletId()
     * here.
     */
    private void uploadElec(int bindId, int elec, String version) {
        String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/log/battery.htm";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("braceletId", bindId + ""));
        params.add(new BasicNameValuePair("battery", elec + ""));
        params.add(new BasicNameValuePair("version", version));
        params.add(new BasicNameValuePair("origin", "android"));
        Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Object code = JsonUtils.getJsonValue(json, "code");
                if (code != null && ((Integer) code).intValue() == 0) {
                }
            }

            @Override
            public void onError(String error) {
            }
        }, true);
    }

    /**
     * Sends one paramCode/value pair per setting; an empty list sends nothing.
     */
    private void uploadSetting(int bindId, ArrayList<BandSettingData> settingDataList) {
        if (settingDataList != null && settingDataList.size() > 0) {
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/save/param.htm";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("bindId", bindId + ""));
            for (int p = 0; p < settingDataList.size(); p++) {
                params.add(new BasicNameValuePair("paramCode", settingDataList.get(p).getParamCode() + ""));
                params.add(new BasicNameValuePair("value", settingDataList.get(p).getValue() + ""));
            }
            Net.instance().getJson(getActivity().getApplicationContext(), url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {

                }

                @Override
                public void onError(String error) {
                }
            }, true);
        }
    }

    /**
     * Fetches today's plans for the chosen student, then stores and draws the list. Only plans
     * with status 1 and planPushType 1 are encoded into command 0x07. An empty selection still
     * goes to the encoder, which decides whether it returns a payload.
     */
    private void requestPlanList(boolean ishowLoding) {
        if (currentChooseData != null) {
            if (ishowLoding) {
                activityInterface.showLoding();
            }
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            // The dates parameter is sent twice, both times with today's date.
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/plan.htm?sid=" + currentChooseData.getBindSid() + "&dates=" + today + "&dates=" + today;
            Net.instance().getJson(getContext(), url, null, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (ishowLoding) {
                        activityInterface.hideLoading();
                    }
                    if (json.has("code") && json.optInt("code") == 0 && json.has("data")) {
                        JSONArray arr = json.optJSONArray("data");
                        String jsonStr = arr.toString();
                        planDataList = JSON.parseArray(jsonStr, BandPlanData.class);
                        refreshUiByPlanData();
                        //开始下发
                        List<BandPlanData> serverPlanDataList = new ArrayList<>();
                        if (null != planDataList) {
                            for (BandPlanData value : planDataList) {
                                if ((value.getStatus() == 1) && (value.getPlanPushType() == 1)) {
                                    serverPlanDataList.add(value);
                                }
                            }
                        }
                        byte[] sendPlanArr = ObjectChangeToByte.changeServerPlanDataToByteArr(serverPlanDataList);
                        if (sendPlanArr != null) {
                            CmdArrayModel model = new CmdArrayModel((byte) 0x07, sendPlanArr, CmdArrayModel.Action_Download_Get);
                            addCmdAndValueModelIntoQenen(model);
                            handler.removeMessages(down_set_check);
                            handler.sendEmptyMessageDelayed(down_set_check, 300);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (ishowLoding) {
                        activityInterface.hideLoading();
                    }
                    refreshUiByPlanData();
                }
            }, false);
        }
    }

    private void refreshUiByPlanData() {
        if ((planDataList != null) && (planDataList.size() > 0)
                && (getActivity() != null) && (!getActivity().isFinishing())
        ) {
            plan_list.setVisibility(View.VISIBLE);
            plan_list.removeAllViews();
            for (int i = 0; i < planDataList.size(); i++) {
                BandPlanData planData = planDataList.get(i);
                PlanItem item = new PlanItem(getActivity());
                item.setData(isDarkTheme, planData);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到计划详情
                        jumpToH5Antvstatistics(planData.getId() + "");
                    }
                });
                plan_list.addView(item);
            }
        } else {
            plan_list.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the band's settings and queues them as command 0x08. Parameter 9 is left out, and a
     * parameter 26 named "red_flower" with GlobalData.flowerAliasName is always appended.
     */
    private void requestSetting(boolean isShowLoding) {
        if (currentChooseData != null) {
            if (isShowLoding) {
                activityInterface.showLoding();
            }
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/query/param.htm";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("bindId", Integer.toString(currentChooseData.getBindId())));
            Net.instance().getJson(getContext(), url, params, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (isShowLoding) {
                        activityInterface.hideLoading();
                    }
                    if (json.has("code") && json.optInt("code") == 0 && json.has("params")) {
                        JSONArray arr = json.optJSONArray("params");
                        String jsonStr = arr.toString();
                        settingDataList = JSON.parseArray(jsonStr, BandSettingData.class);
                        //过滤参数9，并追加小红花配置
                        List<BandSettingData> sendList = new ArrayList<>();
                        if ((settingDataList != null) && (settingDataList.size() > 0)) {
                            for (int i = 0; i < settingDataList.size(); i++) {
                                if ((settingDataList.get(i).getParamCode() != 9)) {
                                    sendList.add(settingDataList.get(i));
                                }
                            }
                        }
                        BandSettingData temp = new BandSettingData();
                        temp.setParamCode(26);
                        temp.setParamColumn("red_flower");
                        temp.setValue(GlobalData.flowerAliasName);
                        sendList.add(temp);
                        byte[] sendSettingArr = ObjectChangeToByte.changeServerSettingDataToByteArr(sendList);
                        if (sendSettingArr != null) {
                            CmdArrayModel model = new CmdArrayModel((byte) 0x08, sendSettingArr, CmdArrayModel.Action_Download_Get);
                            addCmdAndValueModelIntoQenen(model);
                            handler.removeMessages(down_set_check);
                            handler.sendEmptyMessageDelayed(down_set_check, 300);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (isShowLoding) {
                        activityInterface.hideLoading();
                    }
                }
            }, false);
        }
    }

    /**
     * Finds the chosen student's class and fetches its timetable. No request is made without the
     * student list, a class id or a chosen band.
     */
    private void requestClassInfo() {
        //拿到学生班级id
        //发起请求
        if (GlobalData.studentBeanArrayList != null
                && GlobalData.studentBeanArrayList.size() > 0
                && currentChooseData != null) {
            //寻找学生所在班级
            String classId = null;
            for (int i = 0; i < GlobalData.studentBeanArrayList.size(); i++) {
                BandStudentBean studentBean = GlobalData.studentBeanArrayList.get(i);
                if (TextUtils.equals(studentBean.getSid(), currentChooseData.getBindSid() + "")) {
                    classId = studentBean.getClassid();
                    break;
                }
            }
            if (!TextUtils.isEmpty(classId)) {
                String url = activityInterface.getBaseHost() + "/easyad/client/timetable/class.htm";
                List<NameValuePair> parmas = new ArrayList<>();
                parmas.add(new BasicNameValuePair("classGroupId", classId));
                Net.instance().getJson(getContext(), url, parmas, new Net.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (json.has("code") && json.optInt("code") == 0 && json.has("datas")) {
                                JSONObject obj = json.optJSONObject("datas");
                                Log.d("bandlog", "requestClassInfo----------------json = " + json.toString());
                                BandClassInfoData retdata = JSON.parseObject(obj.toString(), BandClassInfoData.class);
                                if (retdata != null) {
                                    // isNextTimeDouble is 0 when this week is even and 1 when it
                                    // is odd.
                                    int isNextTimeDouble = retdata.isWeekeven() ? 0 : 1;
                                    // For an alternating timetable the next week is fetched as
                                    // well, so both weeks can be sent together.
                                    if (retdata.isTimetableeven()) { //单双周排课，去请求下周
                                        requestNextWeekClassInfo(isNextTimeDouble, retdata);
                                    } else {


                                        // A fixed timetable fills the slot for this week's parity,
                                        // and the other slot stays null.
                                        if (retdata.getTimetables() != null && retdata.getTimetables().size() > 0) {
                                            if (isNextTimeDouble == 1) {
                                                buildSchoolSportTimeInfo(retdata, null);
                                            } else {
                                                buildSchoolSportTimeInfo(null, retdata);
                                            }
                                            //请求作息时间表去构造所有数据
                                            requestSchoolWorkAndRest();

                                            // Here command 0x0D is built from this week's data
                                            // only.
                                            byte[] classArr = ObjectChangeToByte.changeClassInfoToByteArray(isNextTimeDouble, retdata, null, null);
                                            if (classArr != null) {
                                                CmdArrayModel model = new CmdArrayModel((byte) 0x0d, classArr, CmdArrayModel.Action_Download_Get);
                                                addCmdAndValueModelIntoQenen(model);
                                                handler.removeMessages(down_set_check);
                                                handler.sendEmptyMessageDelayed(down_set_check, 300);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, false);

            }
        }
    }

    /**
     * Stores the result in sportResult. Both callers do this before requestSchoolWorkAndRest,
     * whose response reads it.
     */
    private void buildSchoolSportTimeInfo(BandClassInfoData single, BandClassInfoData doubleData) {
        sportResult = ObjectChangeToByte.buildSchoolSportTimeInfo(single, doubleData);
    }

    /**
     * Fetches the timetable for the date seven days ahead, 7 × 86 400 000 = 604 800 000 ms. The
     * weeks are passed as (odd week, even week): when this week is even (0) the next week comes
     * first, otherwise this week does.
     */
    private void requestNextWeekClassInfo(int isNextTimeDouble, BandClassInfoData retdata) {
        if (GlobalData.studentBeanArrayList != null
                && GlobalData.studentBeanArrayList.size() > 0
                && currentChooseData != null) {
            //寻找学生所在班级
            String classId = null;
            for (int i = 0; i < GlobalData.studentBeanArrayList.size(); i++) {
                BandStudentBean studentBean = GlobalData.studentBeanArrayList.get(i);
                if (TextUtils.equals(studentBean.getSid(), currentChooseData.getBindSid() + "")) {
                    classId = studentBean.getClassid();
                    break;
                }
            }
            if (!TextUtils.isEmpty(classId)) {
                String url = activityInterface.getBaseHost() + "/easyad/client/timetable/class.htm";
                List<NameValuePair> parmas = new ArrayList<>();
                parmas.add(new BasicNameValuePair("classGroupId", classId));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String nextWeekTimeStr = simpleDateFormat.format(System.currentTimeMillis() + 24 * 60 * 60 * 1000 * 7);
                parmas.add(new BasicNameValuePair("date", nextWeekTimeStr));
                Net.instance().getJson(getContext(), url, parmas, new Net.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject json) {

                        if (json.has("code") && json.optInt("code") == 0 && json.has("datas")) {
                            JSONObject obj = json.optJSONObject("datas");
                            Log.d("bandlog", "requestClassInfo----------------json = " + json.toString());
                            BandClassInfoData nextWeekData = JSON.parseObject(obj.toString(), BandClassInfoData.class);
                            byte[] classArr = null;
                            if (isNextTimeDouble == 0) {
                                buildSchoolSportTimeInfo(nextWeekData, retdata);
                                classArr = ObjectChangeToByte.changeClassInfoToByteArray(isNextTimeDouble, null, nextWeekData, retdata);
                            } else if (isNextTimeDouble == 1) {
                                buildSchoolSportTimeInfo(retdata, nextWeekData);
                                classArr = ObjectChangeToByte.changeClassInfoToByteArray(isNextTimeDouble, null, retdata, nextWeekData);
                            }
                            //请求作息时间表去构造所有数据
                            requestSchoolWorkAndRest();
                            if (classArr != null) {
                                CmdArrayModel model = new CmdArrayModel((byte) 0x0d, classArr, CmdArrayModel.Action_Download_Get);
                                addCmdAndValueModelIntoQenen(model);
                                handler.removeMessages(down_set_check);
                                handler.sendEmptyMessageDelayed(down_set_check, 300);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, false);

            }
        }
    }

    /**
     * Takes the first badge entry's semester positive, negative and bonus counts and queues them
     * as command 0x0E.
     */
    private void requestRedFlowerInfo() {
        if (currentChooseData != null) {
            String url = activityInterface.getBaseHost() + "/easyad/client/school/student/badge/list.htm";
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("sid", currentChooseData.getBindSid() + ""));
            Net.instance().getJson(getContext(), url, nameValuePairs, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (json.has("code") && json.optInt("code") == 0 && json.has("datas")) {
                            JSONArray arr = json.optJSONArray("datas");
                            String jsonStr = arr.toString();
                            Log.d("bandlog", "requestRedFlowerInfo----------------json = " + json.toString());
                            List<BandFlowerData> flowerDateList = JSON.parseArray(jsonStr, BandFlowerData.class);
                            if (flowerDateList != null && flowerDateList.size() > 0) {
                                BandFlowerData flowerData = flowerDateList.get(0);
                                if (flowerData != null && flowerData.getBadge() != null) {
                                    byte[] flowerArr = ObjectChangeToByte.changeFlowerToByteArray(flowerData.getBadge().getSemesterPositiveCount(), flowerData.getBadge().getSemesterNegativeCount()
                                            , flowerData.getBadge().getSemesterBonusPoints());
                                    if (flowerArr != null) {
                                        CmdArrayModel model = new CmdArrayModel((byte) 0x0E, flowerArr, CmdArrayModel.Action_Download_Get);
                                        addCmdAndValueModelIntoQenen(model);
                                        handler.removeMessages(down_set_check);
                                        handler.sendEmptyMessageDelayed(down_set_check, 300);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            }, false);
        }
    }

    /**
     * Holidays do not depend on the band, so no selection check is made; the result is queued as
     * 0x0F.
     */
    private void requestFestvalday() {
        String url = activityInterface.getBaseHost() + "/easyad/cmd/client/festivalday.htm";
        Net.instance().getJson(getContext(), url, null, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (json.has("code") && json.optInt("code") == 0 && json.has("obj")) {
                        JSONObject obj = json.optJSONObject("obj");
                        Log.d("bandlog", "requestFestvalday----------------obj = " + obj.toString());
                        BandFestvaldayData festvaldayData = JSON.parseObject(obj.toString(), BandFestvaldayData.class);
                        if (festvaldayData != null) {
                            byte[] festvalArr = ObjectChangeToByte.changeFestvaldayToByteArray(festvaldayData);
                            if (festvalArr != null) {
                                CmdArrayModel model = new CmdArrayModel((byte) 0x0F, festvalArr, CmdArrayModel.Action_Download_Get);
                                addCmdAndValueModelIntoQenen(model);
                                handler.removeMessages(down_set_check);
                                handler.sendEmptyMessageDelayed(down_set_check, 300);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        }, false);
    }

    /**
     * Needs the student's school. If the sid is not found, the request still goes out with
     * schoolId -1. The response is combined with sportResult into command 0x10.
     */
    private void requestSchoolWorkAndRest() {
        if (GlobalData.studentBeanArrayList != null
                && GlobalData.studentBeanArrayList.size() > 0
                && currentChooseData != null) {
            long schoolId = -1;
            for (int i = 0; i < GlobalData.studentBeanArrayList.size(); i++) {
                BandStudentBean studentBean = GlobalData.studentBeanArrayList.get(i);
                if (TextUtils.equals(studentBean.getSid(), currentChooseData.getBindSid() + "")) {
                    schoolId = studentBean.getSchoolId();
                    break;
                }
            }
            String url = activityInterface.getBaseHost() + "/easyad/client/schoolattence/json.htm?schoolId=" + schoolId;
            Net.instance().getJson(getContext(), url, null, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (json.has("code") && json.optInt("code") == 0 && json.has("result")) {
                            JSONObject obj = json.optJSONObject("result");
                            Log.d("bandlog", "requestSchoolWorkAndRest----------------result = " + obj.toString());
                            BandSchoolWorkAndRestInfo schoolWorkAndRestInfo = JSON.parseObject(obj.toString(), BandSchoolWorkAndRestInfo.class);
                            if (schoolWorkAndRestInfo != null) {
                                byte[] modelArr = ObjectChangeToByte.getSchoolWorkAndRestByteArray(schoolWorkAndRestInfo, sportResult);
                                if (modelArr != null) {
                                    CmdArrayModel model = new CmdArrayModel((byte) 0x10, modelArr, CmdArrayModel.Action_Download_Get);
                                    addCmdAndValueModelIntoQenen(model);
                                    handler.removeMessages(down_set_check);
                                    handler.sendEmptyMessageDelayed(down_set_check, 300);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            }, false);

        }
    }

    /**
     * Loads today's server summary for the chosen band. If a real-time reading has already
     * arrived, its heart, temperature, step and calorie values replace the server's before
     * display.
     */
    private void refreshUiByBandCommonData(boolean isShowLoding) {
        Log.d("bandlog", "refreshUiByBandCommonData----------------");
        if (currentChooseData != null) {
            if (null != activityInterface && (isShowLoding)) {
                activityInterface.showLoding();
            }
            String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/querylog/sport/day.htm";
            List<NameValuePair> parmas = new ArrayList<>();
            parmas.add(new BasicNameValuePair("bindId", Integer.toString(currentChooseData.getBindId())));
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String checkDate = format.format(date);
            parmas.add(new BasicNameValuePair("checkDate", checkDate));
            Net.instance().getJson(getContext(), url, parmas, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (isShowLoding) {
                        activityInterface.hideLoading();
                    }
                    JSONObject obj = json.optJSONObject("data");
                    if (obj != null) {
                        bandCommonData = JSON.parseObject(obj.toString(), BandCommonData.class);
                        if (bandCommonData != null) {
                            if (n_bandRealTimeData != null) {
                                bandCommonData.setHeart(n_bandRealTimeData.getHeart() + "");
                                bandCommonData.setTemperature(n_bandRealTimeData.getTempture() + "");
                                bandCommonData.setAccStep(n_bandRealTimeData.getStep());
                                bandCommonData.setAccCalorie(n_bandRealTimeData.getCal());
                            }
                            refreshCenterCommonByData(bandCommonData);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (isShowLoding) {
                        activityInterface.hideLoading();
                    }
                }
            }, false);
        }
    }

    /**
     * Reads targets from a "code:value;code:value" string: code 7 is the step target and code 8
     * the calorie target. A missing target falls back to the current summary. Example:
     * "7:8000;8:300" gives 8000 steps and 300 kcal. Nothing changes without a loaded summary, and
     * a non-numeric value makes Long.parseLong throw.
     */
    private void refreshCommonDataAfterSettingChange(String commonSettingData) {
        if (!TextUtils.isEmpty(commonSettingData)) {
            String targetStep = "";
            String targetCal = "";
            String[] split = commonSettingData.split(";");
            if (split != null && split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    String temp = split[i];
                    if (!TextUtils.isEmpty(temp) && temp.contains(":")) {
                        String[] split1 = temp.split(":");
                        if (split1.length == 2) {
                            if (split1[0].equals("8")) {
                                targetCal = split1[1];
                            } else if (split1[0].equals("7")) {
                                targetStep = split1[1];
                            }
                        }
                    }
                }
            }

            if ((!TextUtils.isEmpty(targetCal) || !TextUtils.isEmpty(targetStep)) && bandCommonData != null) {
                if (TextUtils.isEmpty(targetStep)) {
                    targetStep = bandCommonData.getTargetStep() + "";
                }
                if (TextUtils.isEmpty(targetCal)) {
                    targetCal = bandCommonData.getTargetCalorie() + "";
                }
                //步数相关
                target_step_desc.setText("目标步数:" + targetStep + "步");
                target_cll_desc.setText("目标卡路里:" + targetCal + "千卡");
                //更新步数与卡路里UI信息
                Message msg1 = new Message();
                msg1.what = STEP_PROGRESS;
                Bundle bundle1 = new Bundle();
                long target_step = Long.parseLong(targetStep);
                bundle1.putLong(TARGET, target_step);
                bundle1.putLong(CURRENT, bandCommonData.getAccStep());
                msg1.setData(bundle1);
                handler.sendMessageDelayed(msg1, 200);

                Message msg2 = new Message();
                msg2.what = CLL_PROGRESS;
                Bundle bundle2 = new Bundle();
                long clltarget = Long.parseLong(targetCal);
                bundle2.putLong(TARGET, clltarget);
                bundle2.putLong(CURRENT, bandCommonData.getAccCalorie());
                msg2.setData(bundle2);
                handler.sendMessageDelayed(msg2, 400);
            }
        }
    }

    /**
     * Posts to the UI thread, since the 0x84 worker thread also calls it. With data, the texts are
     * filled and the rings animated 200 and 400 ms later. With null, everything shows 0 and both
     * rings get target 100 and progress 0.
     */
    private void refreshCenterCommonByData(BandCommonData data) {
        if ((data != null) && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //步数相关
                    today_step.setText(data.getAccStep() + "");
                    target_step_desc.setText("目标步数:" + data.getTargetStep() + "步");
                    today_cll.setText(data.getAccCalorie() + "");
                    target_cll_desc.setText("目标卡路里:" + data.getTargetCalorie() + "千卡");
                    //心率
                    heart.setText(data.getHeart());
                    tem.setText(data.getTemperature());
                    //更新步数与卡路里UI信息
                    Message msg1 = new Message();
                    msg1.what = STEP_PROGRESS;
                    Bundle bundle1 = new Bundle();
                    bundle1.putLong(TARGET, data.getTargetStep());
                    bundle1.putLong(CURRENT, data.getAccStep());
                    msg1.setData(bundle1);
                    handler.sendMessageDelayed(msg1, 200);

                    Message msg2 = new Message();
                    msg2.what = CLL_PROGRESS;
                    Bundle bundle2 = new Bundle();
                    bundle2.putLong(TARGET, data.getTargetCalorie());
                    bundle2.putLong(CURRENT, data.getAccCalorie());
                    msg2.setData(bundle2);
                    handler.sendMessageDelayed(msg2, 400);
                }
            });
        } else {
            if (!getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        today_step.setText("0");
                        target_step_desc.setText("目标步数:" + 0 + "步");
                        today_cll.setText("0");
                        target_cll_desc.setText("目标步数:" + 0 + "千卡");
                        heart.setText("");
                        tem.setText("");
                        //更新步数与卡路里UI信息
                        Message msg1 = new Message();
                        msg1.what = STEP_PROGRESS;
                        Bundle bundle1 = new Bundle();
                        bundle1.putLong(TARGET, 100);
                        bundle1.putLong(CURRENT, 0);
                        msg1.setData(bundle1);
                        handler.sendMessageDelayed(msg1, 200);

                        Message msg2 = new Message();
                        msg2.what = CLL_PROGRESS;
                        Bundle bundle2 = new Bundle();
                        bundle2.putLong(TARGET, 100);
                        bundle2.putLong(CURRENT, 0);
                        msg2.setData(bundle2);
                        handler.sendMessageDelayed(msg2, 500);
                    }
                });
            }
        }
    }

    /**
     * Opens the statistics page with the same encrypted, URL-encoded parameters as the heart page.
     * A non-empty plan id is also encrypted, encoded and added as planId. Exceptions are
     * swallowed.
     */
    private void jumpToH5Antvstatistics(String planId) {
        if (currentChooseData != null) {
            if (!TextUtils.isEmpty(GlobalData.username) && !TextUtils.isEmpty(GlobalData.password)) {
                try {
                    String cgi_address = "https://m.band-portal.example/app/h5/smartbracelet/antvstatistics?";
                    String h5_version_address = "https://m.band-portal.example/app/h5/smartbracelet/version.json";
                    if (UrlUtils.server_address.startsWith("testad")) {
                        cgi_address = "https://test.band-portal.example/test111/smartbracelet/antvstatistics?";
                        h5_version_address = "https://test.band-portal.example/test111/smartbracelet/version.json";
                    }
                    Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                    String n = GlobalData.username;
                    String p = GlobalData.password;
                    int bindId = currentChooseData.getBindId();
                    String aesN = AESUtils.encrypt(n);
                    String aesP = AESUtils.encrypt(p);
                    String aesBindId = AESUtils.encrypt(bindId + "");
                    String theme = AESUtils.encrypt(isDarkTheme ? "0" : "1");

                    if (!TextUtils.isEmpty(planId)) {
                        planId = AESUtils.encrypt(planId + "");
                    }

                    String urlEncodeN = URLEncoder.encode(aesN, "UTF-8");
                    String urlEncodeP = URLEncoder.encode(aesP, "UTF-8");
                    String urlEncodeBindId = URLEncoder.encode(aesBindId, "UTF-8");
                    String urlEncodeTheme = URLEncoder.encode(theme, "UTF-8");

                    if (!TextUtils.isEmpty(planId)) {
                        planId = URLEncoder.encode(planId, "UTF-8");
                    }

                    String http_url = "";

                    if (!TextUtils.isEmpty(planId)) {
                        http_url = cgi_address + "n=" + urlEncodeN + "&p=" + urlEncodeP + "&bindId=" + urlEncodeBindId + "&theme=" + urlEncodeTheme + "&planId=" + planId;
                    } else {
                        http_url = cgi_address + "n=" + urlEncodeN + "&p=" + urlEncodeP + "&bindId=" + urlEncodeBindId + "&theme=" + urlEncodeTheme;
                    }

                    Log.d("bandlog", "访问地址:" + cgi_address);
                    Log.d("bandlog", "缓存地址:" + h5_version_address);
                    intent.putExtra("CommonWebViewActivity.URL", http_url);
                    intent.putExtra("CommonWebViewActivity.TYPE", "smartbracelet");
                    intent.putExtra("CommonWebViewActivity.UseCache", true);
                    intent.putExtra("CommonWebViewActivity.VERSION_BASE_URL", h5_version_address);
                    intent.putExtra("CommonWebViewActivity.FULLSCREEN", false);
                    intent.putExtra("CommonWebViewActivity.DARK_THEME", isDarkTheme);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }
}
