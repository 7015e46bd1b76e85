/*
 * Settings screen for a student's smart phone features: a master switch, switches for dialing
 * non-family numbers and for video calls, and entries for family numbers, the account and
 * permission help. The config loads asynchronously into mConfig, and the screen only reflects it
 * once the callback calls updateConfig. Each switch change edits mConfig, redraws through
 * updateConfig, then pushes all three flags with updateSmartPhoneConfig. Turning the master switch
 * on first requires a service agreement dialog. If the config carries a trial URL, a second
 * agreement dialog follows, and its confirmation only enables the feature after a network request
 * succeeds. The student id comes from the inherited mStudentId.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.inforelease.widget.SwitchSettingItem;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.CallAlertDialog;

import org.json.JSONObject;

public class CallSettingActivity extends FamilyBaseActivity implements View.OnClickListener {

    private SwitchSettingItem mPhoneSwitchItem = null;
    private View mBelowGroup = null;
    private SettingItem mFamilyPhoneItem = null;
    private SwitchSettingItem mCallOtherSwichItem = null;
    private SwitchSettingItem mVideoSwitchItem = null;
    /**
     * Null until the first load callback; updateConfig does nothing while it is null, and the
     * master switch shows a toast instead of acting.
     */
    private SmartPhoneConfig mConfig = null;
    private SettingItem      mAccountItem    = null;
    private SettingItem mHelpItem = null;
    /**
     * The agreement dialog currently on screen; its dismiss listener clears it so a later
     * agreement can be shown.
     */
    private Dialog mDelegateDialog = null;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callsetting);
        initTitleBar("智慧电话");

        initView();

    }

    private void initView() {
        setTouchUnDealView(findViewById(com.evtator.smartband.R.id.content));
        mPhoneSwitchItem = (SwitchSettingItem) findViewById(R.id.phoneSwitchItem);
        mPhoneSwitchItem.updateName("智慧电话");
        mPhoneSwitchItem.hideBottomLine();
        mPhoneSwitchItem.setOnSwitchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mConfig == null)
                {
                    reportToast("没有获取到智慧电话配置数据");
                    return;
                }
                
                //如果当前为打开状态则关闭，否则确认协议后打开
                if(mConfig.enable_smartphone == 1)
                {
                    // Turning off needs no agreement; the sub-flags keep their values.
                    setSmartPhoneEnable(0);
                }
                else
                {
                    // The agreement title is passed along with a fixed terms page; confirming
                    // decides the next step from mConfig.url.
                    showDelegateDialog("服务协议", 
                            "https://service.example/edu/easyad/cmd/slas.htm",
                            new CallAlertDialog.CallAlertDialogListener() {
                                
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    if(mConfig.url.isEmpty())
                                    {   //没有试用协议地址，直接进行下一步操作
                                        // An empty trial URL means no second agreement, so the
                                        // feature is enabled at once.
                                        setSmartPhoneEnable(1);
                                    }
                                    else
                                    {   //使用新的Handler延迟显示，避免dialog的重叠干扰
                                        // Runs showTestDelegateDialog on the UI thread 100 ms
                                        // later. This gives the first dialog's dismissal,
                                        // including its listener that clears mDelegateDialog, time
                                        // to finish before the next dialog is stored there.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTestDelegateDialog();
                                            }
                                        }, 100);
                                    }
                                }
                                
                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
                
            }
            
        });
        
        mBelowGroup = findViewById(R.id.belowLL);
        // Hidden until updateConfig sees the feature enabled; INVISIBLE keeps its space in the
        // layout.
        mBelowGroup.setVisibility(View.INVISIBLE);
        
        mFamilyPhoneItem = (SettingItem) findViewById(R.id.familyPhoneItem);
        mFamilyPhoneItem.setVisibility(View.GONE);
        mFamilyPhoneItem.setName("亲情号管理");
        mFamilyPhoneItem.setMoreClicked(true);
        mFamilyPhoneItem.setOnClickListener(this);
        
        mCallOtherSwichItem = (SwitchSettingItem) findViewById(R.id.callOtherSwichItem);
        mCallOtherSwichItem.updateName("允许拨非亲情号");
        // updateConfig sets this switch's state but never changes its visibility, so it stays
        // hidden from here on.
        mCallOtherSwichItem.setVisibility(View.GONE);
        mCallOtherSwichItem.setOnSwitchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag: 0 becomes 1, and any other value becomes 0.
                if(mConfig.enable_dialphone == 0)
                {
                    mConfig.enable_dialphone = 1;
                }
                else
                {
                    mConfig.enable_dialphone = 0;
                }
                updateConfig();
                SmartPhoneConfig.updateSmartPhoneConfig(CallSettingActivity.this, 
                        mConfig.enable_smartphone, 
                        mConfig.enable_dialphone, 
                        mConfig.enable_videocall);
            }
            
        });
        
        mVideoSwitchItem = (SwitchSettingItem) findViewById(R.id.videoSwitchItem);
        mVideoSwitchItem.updateName("允许视频通话");
        // onClick has no branch for this item, so a click on the row does nothing; only its switch
        // listener changes the setting.
        mVideoSwitchItem.setOnClickListener(this);
        mVideoSwitchItem.setOnSwitchClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mConfig.enable_videocall == 0)
                {
                    mConfig.enable_videocall = 1;
                }
                else
                {
                    mConfig.enable_videocall = 0;
                }
                updateConfig();
                SmartPhoneConfig.updateSmartPhoneConfig(CallSettingActivity.this, 
                        mConfig.enable_smartphone, 
                        mConfig.enable_dialphone, 
                        mConfig.enable_videocall);
            }
        });
        
        // The callback stores the result and redraws every switch from it.
        SmartPhoneConfig.getSmartPhoneConfig(CallSettingActivity.this, mStudentId, true, new SmartPhoneConfig.Callback() {
            
            @Override
            public void callback(SmartPhoneConfig config) {
                mConfig = config;
                updateConfig();
            }
        });

        mAccountItem = (SettingItem) findViewById(R.id.accountItem);
        mAccountItem.setName("智慧电话账户");
        mAccountItem.setMoreClicked(true);
        mAccountItem.setOnClickListener(this);

        mHelpItem = (SettingItem) findViewById(R.id.helpItem);
        mHelpItem.setName("智慧电话权限配置");
        mHelpItem.setMoreClicked(true);
        mHelpItem.setOnClickListener(this);
    }

    /**
     * Sets the master flag, redraws, and sends all three flags. Example: enabling from smartphone
     * 0, dial 1, video 0 results in 1, 0, 1; disabling leaves dial and video as they were.
     */
    private void setSmartPhoneEnable(int enable) 
	{
		mConfig.enable_smartphone = enable;
		//开启智慧电话时，默认打开视频通话，关闭拨非亲情号
		if(mConfig.enable_smartphone == 1)
		{
			mConfig.enable_videocall = 1;
			mConfig.enable_dialphone = 0;
		}
		updateConfig();
		SmartPhoneConfig.updateSmartPhoneConfig(CallSettingActivity.this, 
		        mConfig.enable_smartphone, 
		        mConfig.enable_dialphone, 
		        mConfig.enable_videocall);
	}

    /**
     * Replaces mConfig with freshly loaded data without redrawing, so the switches keep showing
     * the local values until the next updateConfig.
     */
    private void refreshConfig()
    {
        SmartPhoneConfig.getSmartPhoneConfig(CallSettingActivity.this, true, mStudentId, true, new SmartPhoneConfig.Callback() {
            
            @Override
            public void callback(SmartPhoneConfig config) {
                mConfig = config;
            }
        });
    }
    
    /**
     * Sends the trial confirmation for the current student. On success it enables the feature,
     * closes the trial dialog and reloads the config. On error it only hides the progress dialog,
     * leaving the trial dialog open so it can be confirmed again.
     */
    private void getTestRequest() {
        String url = SmartCampusUrlUtils.getTryUseConfirmUrl(String.valueOf(mStudentId));
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                setSmartPhoneEnable(1);
                
                if(mDelegateDialog != null)
                    mDelegateDialog.dismiss();
                
                refreshConfig();
            }
            
            @Override
            public void onError(String error) {
                hideProgressDialog();
            }
        }, true);
    }
    
    private void showTestDelegateDialog(){
        showDelegateDialog("试用协议", mConfig.url, new CallAlertDialog.CallAlertDialogListener() {
            
            @Override
            public void onConfirm(Dialog dialog) {
                getTestRequest();
            }
            
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
    private void showDelegateDialog(String title,String url,CallAlertDialog.CallAlertDialogListener listener){
        // Ignores a request while an agreement dialog is showing, so repeated taps cannot stack
        // dialogs.
        if(mDelegateDialog != null && mDelegateDialog.isShowing())
            return;
        
        mDelegateDialog = CallAlertDialog.showDelegateDialog(CallSettingActivity.this, title, 60, url, listener);
        
        mDelegateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDelegateDialog = null;
            }
        });
    }

    public void startFamilyAffectionActivity() {
        Intent intent = new Intent();
        intent.putExtra("student_id", mStudentId);
        intent.setClass(this, FamilyAffectionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mFamilyPhoneItem) {
            startFamilyAffectionActivity();
        }
        else if (v == mAccountItem) {
            startPhoneAccountActivity();
        }else if(v == mHelpItem){
            startHelpActivity();
        }
    }

    private void startPhoneAccountActivity() {
        Intent intent = new Intent();
        intent.putExtra("student_id", mStudentId);
        // Forwards the student object this screen was launched with, unchanged.
        intent.putExtra("student_bean", getIntent().getSerializableExtra("student_bean"));
        intent.setClass(this, PhoneAccountActivity.class);
        startActivity(intent);
    }

    private void startHelpActivity() {
        // Opens the permission help page in whatever app handles ACTION_VIEW for that URI.
        Uri uri = Uri.parse(SmartCampusUrlUtils.getPermissionSetUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }
    
    /**
     * When the feature is off, only the master switch and the lower group change, and the
     * sub-switch states are left as they were; when it is on, each sub-switch mirrors its flag,
     * with 1 meaning on.
     */
    private void updateConfig()
    {
        if(mConfig != null)
        {
            if(mConfig.enable_smartphone == 1)
            {
                mPhoneSwitchItem.setSwitchState(true);
                mBelowGroup.setVisibility(View.VISIBLE);
                if(mConfig.enable_dialphone == 1)
                    mCallOtherSwichItem.setSwitchState(true);
                else
                    mCallOtherSwichItem.setSwitchState(false);
                
                if(mConfig.enable_videocall == 1)
                    mVideoSwitchItem.setSwitchState(true);
                else
                    mVideoSwitchItem.setSwitchState(false);
                
            }
            else
            {
                mPhoneSwitchItem.setSwitchState(false);
                mBelowGroup.setVisibility(View.INVISIBLE);
            }
        }
    }
}
