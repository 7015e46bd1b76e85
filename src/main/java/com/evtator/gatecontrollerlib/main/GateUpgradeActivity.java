/*
 * Works out whether a gate needs a software upgrade by comparing the zip name the platform offers
 * for this terminal with the file name the gate reports as its last update, and shows the upgrade
 * button only when they differ. The platform query starts in onCreate. The gate query follows the
 * Bluetooth connection that OfflineReleaseTool reports through mUIHandler. The button downloads
 * the zip, or reuses one already cached, stores its path in mZipPath and starts the tool's upgrade
 * task. The tool then asks through the handler for the file to be uploaded. The handler and the
 * Volley callbacks share mZipUrl, mPlatformZipName, mZipPath and mGateFileName.
 */
package com.evtator.gatecontrollerlib.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtator.common.CustomTitleActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.whitelist.OfflineReleaseTool;
import com.evtator.gatecontrollerlib.whitelist.OfflineUtils;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.FileRequest;
import com.evtator.inforelease.util.LogHelper;

import java.io.File;
import java.io.IOException;

public class GateUpgradeActivity extends CustomTitleActivity {
    /**
     * Taken from the "devicedata" intent extra; its terminalId picks the platform update URL, and
     * it is handed to OfflineReleaseTool.
     */
    protected DeviceData mDeviceData = null;
    private Button  mUpgradeBtn = null;
    private TextView mUpgradeLbl = null;
    /**
     * Stays null until the gate answers, so no upgrade is offered before then; becomes "" when the
     * gate's reply carries no object.
     */
    private String mGateFileName = null;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, here the main
     * thread, so label and dialog updates in it run on the UI thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogHelper.d("msg:"+msg.what);
            if ( msg.what == OfflineReleaseTool.MSG_PREPARE_TO_RELEASE) {
                // Depends on downloadUpgradeFile having set mZipPath before it called
                // startUpgradeTask, which leads the tool to post this message.
                OfflineReleaseTool.instance.uploadUpgradeFile(mZipPath, mPlatformZipName);
            }
            else if (msg.what == OfflineReleaseTool.MSG_CONNECT_BLE_SUCCESS) {
                showProgressDialog();
                OfflineReleaseTool.instance.reqLastUpdateFileName();
            }
            else if (msg.what == OfflineReleaseTool.MSG_GET_LASTUPDATE_FILENAME_SUCCESS) {
                // Reset first so that a reply with no object counts as "gate has no known file"
                // rather than keeping a stale name.
                mGateFileName = "";
                if ( msg.obj != null ) {
                    mGateFileName = msg.obj.toString();
                }

                // Re-queries the platform so that the comparison in updateGradeLabels, reached
                // from that response, uses the current zip name.
                getPlatformVersion();
            }
            else if (msg.what == OfflineReleaseTool.MSG_GET_LASTUPDATE_FILENAME_FAILED) {
                hideProgressDialog();
                // With mGateFileName still null this always hides the button.
                updateGradeLabels();
            }
            else if ( msg.what == OfflineReleaseTool.MSG_UPGEADE_SUCCESS) {
                // After a finished upgrade the gate counts as being on the platform version, so
                // the label switches back to "latest" and the button hides.
                mGateFileName = mPlatformZipName;
                updateGradeLabels();
            }
        }
    };
    /**
     * Download URL parsed from the platform reply; mPlatformZipName is derived from it and names
     * both the cached file and the upload.
     */
    String mZipUrl = null;
    String mPlatformZipName = null;
    String mZipPath = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateupgrade);
        initTitleBar("终端软件升级");
        mDeviceData = (DeviceData)getIntent().getSerializableExtra("devicedata");
        // Issued before the Bluetooth connection, so the first label update sees mGateFileName as
        // null and keeps the button hidden.
        getPlatformVersion();
        OfflineReleaseTool.instance.init(mDeviceData, this);
        OfflineReleaseTool.instance.startConnectTask();
        OfflineReleaseTool.instance.setUIHandler(mUIHandler);
        mUpgradeLbl = (TextView)findViewById(R.id.updateTipTv);
        mUpgradeBtn = (Button)findViewById(R.id.upgradeBtn);
        // The button stays enabled; setUpgradeEnable toggles only its visibility.
        mUpgradeBtn.setEnabled(true);
        mUpgradeBtn.setVisibility(View.INVISIBLE);
        mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadUpgradeFile();
            }
        });

        setUpgradeEnable(false);
    }

    private void setUpgradeEnable(boolean enable) {
       if ( enable) {
           mUpgradeLbl.setText("检测到可升级版本");
           mUpgradeBtn.setVisibility(View.VISIBLE);
       }
       else {
           mUpgradeLbl.setText("当前已经是最新版本");
           mUpgradeBtn.setVisibility(View.INVISIBLE);
       }
    }

    /**
     * Offers an upgrade only when both names are known and differ, ignoring case: platform "a.zip"
     * with gate "A.ZIP" hides the button, while gate "" against "a.zip" shows it.
     */
    private void updateGradeLabels() {
        if ( mPlatformZipName == null || mPlatformZipName.isEmpty() ) {
            setUpgradeEnable(false);
            return;
        }

        if ( mGateFileName == null  ) {
            setUpgradeEnable(false);
            return;
        }

        if ( mGateFileName.equalsIgnoreCase(mPlatformZipName)){
            setUpgradeEnable(false);
        }
        else {
            setUpgradeEnable(true);
        }
    }

    /**
     * The zip is cached in the upgrade directory under the platform file name, so a second click
     * for the same version skips the download.
     */
    private void downloadUpgradeFile() {
        File upgradeDir = OfflineUtils.getUpgradeFileDir(this);
        final File upgradeFile = new File(upgradeDir, mPlatformZipName);
        // Refuses names that resolve outside the upgrade directory, such as one containing "../".
        if ( !isInsideDir(upgradeDir, upgradeFile)) {
            LogHelper.d("invalid upgrade file name:"+mPlatformZipName);
            return;
        }
        if ( upgradeFile.exists()) {
            mZipPath = upgradeFile.getAbsolutePath();
            OfflineReleaseTool.instance.startUpgradeTask();
            return;
        }
        showProgressDialog();
        // FileRequest writes the response to the given absolute path; mZipPath is set only after
        // that write succeeds.
        FileRequest fileRequest = new FileRequest(mZipUrl, upgradeFile.getAbsolutePath(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideProgressDialog();
                LogHelper.d("s:"+s);
                mZipPath = upgradeFile.getAbsolutePath();
                OfflineReleaseTool.instance.startUpgradeTask();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                LogHelper.d("message:"+volleyError.getLocalizedMessage()+",");
                // Only schedules removal for when the VM exits; the file is not deleted
                // immediately.
                upgradeFile.deleteOnExit();
            }
        });

        // Timeout of 120000 ms, one retry, and backoff multiplier 1.0, so the retry keeps the same
        // two-minute timeout.
        fileRequest.setRetryPolicy(new DefaultRetryPolicy(1000*60*2,1,1.0f));
        InfoReleaseApplication.requestQueue.add(fileRequest);
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The trailing separator stops a
     * sibling such as "/x/upgrade2/f" matching base "/x/upgrade". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if ( !base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void getPlatformVersion() {
        showProgressDialog();
        // Requires mDeviceData to be set, so onCreate reads the intent extra before calling this.
        String url = Urls.getTerminalUpdateUrl(mDeviceData.terminalId);
        LogHelper.d("url:"+url);
        StringRequest strRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideProgressDialog();
                // Both fields are overwritten on every successful reply and feed straight into the
                // label comparison.
                mZipUrl = UpgradeTool.parseUpgradeXml(s);
                mPlatformZipName = UpgradeTool.getZipFileName(mZipUrl);
                LogHelper.d("mZipUrl:"+mZipUrl+",mPlatformZipName:"+mPlatformZipName);
                updateGradeLabels();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previous zip URL and name are kept and the labels are not
                // refreshed.
                hideProgressDialog();
            }
        });

        InfoReleaseApplication.requestQueue.add(strRequest);
    }

}
