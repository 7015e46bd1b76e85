/*
 * Screen that compares a platform whitelist with the one stored on a gate device and syncs them,
 * through the shared OfflineReleaseTool and WhiteListVH instances. onCreate fills the platform
 * panel, takes the DeviceData extra, initialises the tool, starts the connect task unless in test
 * mode and installs mUIHandler. Connect success triggers a device-info request, whose reply fills
 * the gate panel. Tapping the gate panel fetches the gate whitelist, which the handler then opens
 * in a list. During a sync task it instead diffs changed pictures off the UI thread, packs a zip,
 * uploads it and refreshes the gate panel with the platform count.
 */
package com.evtator.gatecontrollerlib.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evtator.ad.pkg.BasePkgTools;
import com.evtator.common.CustomTitleActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.data.CardHolderRecord;
import com.evtator.gatecontrollerlib.view.WhiteListPanel;
import com.evtator.gatecontrollerlib.whitelist.OfflineReleaseTool;
import com.evtator.gatecontrollerlib.whitelist.PkgTool;
import com.evtator.gatecontrollerlib.whitelist.WhiteListActivity;
import com.evtator.gatecontrollerlib.whitelist.WhiteListVH;
import com.evtator.inforelease.ble.DataUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class WhiteListMainActivity extends CustomTitleActivity{
    /**
     * Lets onActivityResult tell a return from the gate whitelist screen apart from other results.
     */
    public static final int REQUESTCODE_FROM_OFFLIEWHITELIST = 10;

    private WhiteListPanel mPlatformPanel;
    private WhiteListPanel mGatePanel;

    /* 是否开启测试模式，跳过连接过程，
       直接从本地加载白名单 */
    private boolean testFlag = false;

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the activity. In an activity that is the main thread, so it can update the panels.
     * Messages arrive only after setUIHandler passes it to OfflineReleaseTool.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogHelper.d("msg:"+msg.what);
            // A whitelist file has been fetched from the gate; the current task chooses between
            // opening the gate list and starting a sync.
            if(msg.what == OfflineReleaseTool.MSG_GET_WHITELIST_SUCCESS){
               // The same whitelist-received message serves two flows, told apart by the tool's
               // current task. With any other task value the file is ignored.
               int task = OfflineReleaseTool.instance.getTask();
               if(task == OfflineReleaseTool.TASK_GET_WHITELIST) {
                   String fileName = msg.obj.toString();
                   WhiteListVH.instance.loadOfflineDatas(fileName);
                   startGateWhiteListActivity();
               }else if(task == OfflineReleaseTool.TASK_ASYNC_DATA){
                   String fileName = msg.obj.toString();
                   WhiteListVH.instance.loadOfflineDatas(fileName);
                   startComparePicData();
               }
            }else if(msg.what == OfflineReleaseTool.MSG_GET_DEVICEINFO_SUCCESS){
                String data = msg.obj.toString();
                if(data != null){
                    // The reply is '&'-separated key=value pairs, for example
                    // "number=12&time=<seconds>". The number goes straight to the panel. The time
                    // is in seconds, so it is multiplied by 1000 for Date. A missing, non-numeric,
                    // zero or negative time leaves the time text empty, because
                    // Long.parseLong(null) also throws NumberFormatException.
                    Map<String,String> datas =  DataUtil.parseData2Map(data,"&","=");
                    String time = datas.get("time");
                    String str = "";
                    try {
                        long timeRet = Long.parseLong(time);
                        if(timeRet > 0)
                            str=TimeUtils.getDateStr(new Date(timeRet*1000l),TimeUtils.FORMAT_yyyy_MM_dd_HH_mm);
                    }catch(NumberFormatException e){};
                    String num = datas.get("number");
                    // If the reply has no number key, the concatenation in updateGatePanel shows
                    // the text null.
                    updateGatePanel(num,str);
                }
            }else if(msg.what == OfflineReleaseTool.MSG_CONNECT_BLE_SUCCESS){
                // Connection is only the first step; the gate panel is filled once the device-info
                // reply comes back.
                OfflineReleaseTool.instance.reqDeviceInfo();
            }else if(msg.what == OfflineReleaseTool.MSG_UPLOAD_DATA_SUCCESS){
                //更新闸机白名单面板
                String dateStr = TimeUtils.getDateStr(new Date(),TimeUtils.FORMAT_yyyy_MM_dd_HH_mm);
                // After a successful upload the gate panel shows the platform list size and the
                // current time, without reading anything back from the gate.
                int size = WhiteListVH.instance.getPlatformDatas().size();
                updateGatePanel(String.valueOf(size),dateStr);
            }
        }
    };

    private DeviceData mDeviceData = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist_main);
        initTitleBar("智慧闸机");

        mPlatformPanel = (WhiteListPanel)findViewById(R.id.platform_panel);
        mGatePanel = (WhiteListPanel)findViewById(R.id.gate_panel);

        View syncView = findViewById(R.id.sync_iv);
        syncView.setClickable(true);
        syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync starts by restoring the Wi-Fi connection, showing progress and downloading
                // every image. WhiteListVH reports the end through didGetAllImages, which
                // setWhitelistCb wires to startAsyncTask.
                OfflineReleaseTool.instance.restoreWifiConnect();
                OfflineReleaseTool.instance.showUploadProg();
                WhiteListVH.instance.downloadAllImages();
            }
        });

        mPlatformPanel.setClickable(true);
        mPlatformPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlatformWhiteListActivity();
            }
        });

        mGatePanel.setClickable(true);
        mGatePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(testFlag){
                    WhiteListVH.instance.loadOfflineDatas("/sdcard/white/custom_24399_20200527143134.xml");
                    startGateWhiteListActivity();
                }else{
                    OfflineReleaseTool.instance.startGetWhiteListTask();
                }
            }
        });
        mPlatformPanel.updateImage(R.mipmap.platform_panel,R.mipmap.platform_icon);
        mGatePanel.updateImage(R.mipmap.gate_panel,R.mipmap.gate_icon);
        // The platform time is stored as yyyyMMddHHmmss and shown as yyyy_MM_dd_HH_mm. A null time
        // leaves the label empty.
        String platformDate = WhiteListVH.instance.getPlatformTime();
        String timeStr = "";
        if(platformDate != null) {
            timeStr = TimeUtils.convertDate(platformDate, TimeUtils.FORMAT_yyyyMMddHHmmss, TimeUtils.FORMAT_yyyy_MM_dd_HH_mm);
        }
        mPlatformPanel.updateText("平台白名单人数:"+WhiteListVH.instance.getPlatformCount(),"最近修改时间:"+timeStr);
        // The gate panel starts blank and is filled by the device-info reply or an upload.
        updateGatePanel("","");

        // Can be null when the intent lacks the extra. getPlatformCustomDatas checks for this, but
        // the tool is initialised with it either way.
        mDeviceData = (DeviceData) getIntent().getSerializableExtra("devicedata");

         //初始化离线发布工具
        OfflineReleaseTool.instance.init(mDeviceData,this);
        if(!testFlag)
            OfflineReleaseTool.instance.startConnectTask();
        OfflineReleaseTool.instance.setUIHandler(mUIHandler);
    }

    /**
     * The first argument follows the count label and the second follows the modification-time
     * label, whatever their names suggest.
     */
    private void updateGatePanel(String content,String numformat){
        mGatePanel.updateText("闸机白名单人数:"+content,"最近修改时间:"+numformat);
    }
    // 制作压缩文件包，完成后上传
    private void startAsyncData(List<CardHolderRecord> GatePlatformDatas){
       // Clears the previous release directory and zip so that leftover files are not packed into
       // the new package.
       OfflineReleaseTool.clearReleaseDirAndZipFile(this);
       PkgTool pkgTool = new PkgTool(this);
       final String zipFilePath = OfflineReleaseTool.getZipFilePath(this);
       // Packs the full platform list together with the changed gate records into a fresh release
       // directory and zips it to zipFilePath. A false return skips both the progress display and
       // the upload.
       boolean ret = pkgTool.startMakePkg(WhiteListVH.instance.getPlatformDatas(),GatePlatformDatas, OfflineReleaseTool.getNewReleaseDir(this), zipFilePath);
       if(ret){
            OfflineReleaseTool.instance.showUploadProg();
            pkgTool.setOnPackListener(new BasePkgTools.OnPackListener() {
                @Override
                public void onProgress(int progress) {

                }
                @Override
                public void onFinished(int ret) {
                    LogHelper.d("zipFilePath:"+zipFilePath);
                    // runOnUiThread makes the upload start on the UI thread, whichever thread
                    // calls onFinished.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OfflineReleaseTool.instance.uploadZipFile(zipFilePath);
                        }
                    });
                }
            });
       }
    }
    // 同步platform和闸机数据
    private void startComparePicData(){
        // Computing the changed picture records runs on a worker thread. Its result is handed back
        // to the UI thread, because startAsyncData shows progress and builds the package there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CardHolderRecord> GatePlatformDatas = WhiteListVH.instance.getAsyncChangedPicDatas();
                //手机只有在UI线程才能进行UI操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startAsyncData(GatePlatformDatas);
                    }
                });
            }
        }).start();
    }


    /**
     * Registers this activity's callbacks on the shared WhiteListVH. It runs on every resume and
     * before a platform fetch, so the callbacks always point at this screen.
     */
    void setWhitelistCb(){
        WhiteListVH.instance.setCallBack(new WhiteListVH.WhiteListVHCallback() {
            @Override
            public void didGetAllCustomDatas(List<CardHolderRecord> platformDatas) {
                startPlatformWhiteListActivity();
            }

            @Override
            public void didGetAllImages() {
                OfflineReleaseTool.instance.startAsyncTask();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing without a DeviceData. Otherwise it re-initialises WhiteListVH, registers the
     * callbacks and requests the platform list for the terminal; didGetAllCustomDatas then opens
     * the platform list screen.
     */
    void getPlatformCustomDatas(){
        if(mDeviceData!=null) {
            WhiteListVH.instance.init(this);
            setWhitelistCb();
            WhiteListVH.instance.getPlatformData(mDeviceData.terminalId);
        }
    }

    /**
     * The platform list screen is opened in platform mode with no result expected.
     */
    void startPlatformWhiteListActivity(){
        Intent intent = new Intent();
        intent.setClass(this,WhiteListActivity.class);
        intent.putExtra("is_platform_flag",true);
        intent.putExtra("devicedata",mDeviceData);
        startActivity(intent);
    }

    /**
     * The gate list screen is opened for a result, so that onActivityResult can restore the shared
     * state on return.
     */
    void startGateWhiteListActivity(){
        Intent intent = new Intent();
        intent.setClass(this,WhiteListActivity.class);
        intent.putExtra("is_platform_flag",false);
        intent.putExtra("devicedata",mDeviceData);
        startActivityForResult(intent,REQUESTCODE_FROM_OFFLIEWHITELIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUESTCODE_FROM_OFFLIEWHITELIST){
            // Points the shared tool's handler and activity back at this screen after the gate
            // list returns. The gate panel is updated only when both stored strings are set, and
            // they are cleared afterwards so the same values are not applied on a later return.
            OfflineReleaseTool.instance.setUIHandler(mUIHandler);
            OfflineReleaseTool.instance.resetActivity(this);
            WhiteListVH.instance.restoreOfflineDatas();
            if(WhiteListVH.instance.mNumberStr != null && WhiteListVH.instance.mDateStr != null)
                updateGatePanel(WhiteListVH.instance.mNumberStr,WhiteListVH.instance.mDateStr);
            WhiteListVH.instance.resetNumberAndUpdateStr();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialises WhiteListVH with this activity on every resume, before its callbacks are
        // registered again.
        WhiteListVH.instance.init(WhiteListMainActivity.this);
        setWhitelistCb();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
