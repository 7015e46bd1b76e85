/*
 * A scan screen built on CaptureActivity that routes a decoded code to one of two actions. A code
 * starting with "btmac" is treated as a smart-screen class. The text after its last '=' is
 * returned to the caller as the "tid" extra with RESULT_OK. Any other code is sent to the
 * app-authorization request. Scan results are handled only when the launching intent carries no
 * "type" extra.
 */
package com.evtator.smartcampus.mainui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.PLog;
import com.evtator.scanner.CaptureActivity;
import com.evtator.scanner.CaptureResultListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.RequestHelper;
import com.evtator.widgets.Toast;

import org.json.JSONObject;

public class ScanCodeActivity extends CaptureActivity {
    public static final String INTENT_TID_DATA = "tid";

    private String mType = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to cancelled first, so leaving the screen without a valid class scan
        // reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        setCaptureTitleAndText("扫码","");
        if(this.getIntent()!=null){
            mType = this.getIntent().getStringExtra("type");
        }
        if(mType == null) {
            Toast.makeText(this, "扫码登录管理系统，互动课堂客户端，切换智慧屏班级", 3000).show();
        }
        setCaptureResultListener(new CaptureResultListener() {
            @Override
            public void onCapture(String authen_code) {
                // When a "type" extra is present, this listener ignores captured codes.
                if(mType == null) {
                    onCaptureResult(authen_code);
                }
            }

        });
    }

    boolean isAuthenCode(String code) {
        try {
            // Base64.decode throws IllegalArgumentException on input it cannot parse, and that
            // becomes false here.
            Base64.decode(code, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        return true;
    }

    boolean isSmartScreenClass(String code) {
        if(code.startsWith("btmac")) {
            return true;
        }
        return false;
    }

    /**
     * The request is skipped when there is no login data, because the URL needs the logged-in
     * user's name. The success and failure message strings go to RequestHelper, and the callbacks
     * do nothing, so the screen stays open afterwards.
     */
    void doAppAuthen(String code){
        if(InfoReleaseApplication.authenobjData == null) {
            return;
        }
        RequestHelper.addCookieJsonRequest(
                this,
                SmartCampusUrlUtils.getAppAuthenURl(code, InfoReleaseApplication.authenobjData.userName),
                null,
                "授权登录管理系统成功",
                "授权登录管理系统失败",
                new RequestHelper.RequestCallback() {
                    @Override
                    public void success(JSONObject jresp) {
                    }
                    @Override
                    public void sessionInvalid() {
                    }
                    @Override
                    public void failed(String error) {
                    }
                }
        );
    }

    void doSmartScreenClass(String code){
        // A limit of -1 keeps a trailing empty piece. So "btmac=" gives an empty tid and shows the
        // toast, while a code with no '=', such as "btmac", returns the whole code as tid.
        String []strArr = code.split("=", -1);
        String tid = strArr[strArr.length - 1];
        if(!TextUtils.isEmpty(tid)) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_TID_DATA, tid);
            PLog.d("tid:"+tid);
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else{
            Toast.makeText(this, "请扫描正确的智慧屏二维码", 1500).show();
        }
    }

    /**
     * Only the "btmac" prefix picks the class path; every other code, whether or not isAuthenCode
     * accepts it, ends in doAppAuthen.
     */
    void onCaptureResult(String code){
        PLog.d(code);
        if(isSmartScreenClass(code)) {
            doSmartScreenClass(code);
        }
        else if(isAuthenCode(code)) {
            doAppAuthen(code);
        }
        else {
            doAppAuthen(code);
        }
    }

}
