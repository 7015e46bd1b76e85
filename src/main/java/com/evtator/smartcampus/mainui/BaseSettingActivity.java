/*
 * Builds a settings screen whose rows come from a list of menu codes that a subclass passes to
 * initView. The subclass fills in each row through updateSettingItem and handles taps in
 * onItemClick, both of which do nothing here. The screen also has a logout flow behind a
 * confirmation dialog and an account-deletion flow that calls the server before returning to
 * login. It also provides an about dialog, a privacy-policy page and a complaint screen. onCreate
 * must run before initView, because it sets the container that initView fills.
 */
package com.evtator.smartcampus.mainui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.UserInfoData;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class BaseSettingActivity extends CustomTitleActivity {
    
	/**
	 * Menu codes for the list passed to initView. MENU_SEP draws a grey gap. Every other code
	 * becomes a clickable row, and that row's code is handed to the subclass hooks.
	 */
	public static final int MENU_SEP = 0;
	public static final int MENU_USERINFO = 1;
    public static final int MENU_TEAM = 2;
    public static final int MENU_BLUETOOTH = 3;
    public static final int MENU_SWITCHCLASS = 4;
    public static final int MENU_NETWORK = 5;
    public static final int MENU_CLEARCACHE = 6;
    public static final int MENU_SHOWPRIVACY = 7;
    public static final int MENU_CONTENT = 8;
    public static final int MENU_ABOUNT = 9;
    public static final int MENU_COMPLAINT_T = 10;

    // 扩展特殊角色设置菜单，特殊业务
    public static final int MENU_CHILD_MANAGE = 31;//特殊角色管理孩子
    public static final int MENU_RELATION_SHIP = 32;//孩子社交关系
    public static final int MENU_MODIFY_PWD = 33;
    public static final int MENU_ROLE_SELECT = 34;
    public static final int MENU_SMART_PHONE = 35;
    public static final int MENU_CANTEEN_REG = 36;
    public static final int MENU_MODIFY_PHONE = 37;
    public static final int MENU_SHARE_APP = 38;
    public static final int MENU_COMPLAINT = 39;
	
    /**
     * initView appends rows to this container. It is set only at the end of onCreate, so initView
     * called earlier would hit a null container.
     */
    private LinearLayout mMainLL = null;
    
    /**
     * Looks up this activity's own package through getPackageName(), not the package of the
     * context passed in. It returns null if the package manager cannot find it, and
     * showAboutDialog appends that result as it is.
     */
    public String getVersionName(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager()
					.getPackageInfo(getPackageName(),
							0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo == null ? null : packageInfo.versionName;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_settings);
        initTitleBar("设置");
        // Logout and account deletion each go through a confirmation dialog before anything
        // happens.
        Button button = (Button)findViewById(R.id.login_out);
        button.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
			public void onClick(View v) {
				showQuitDialog();				
			}
		});

        TextView account_delete_btn = (TextView)findViewById(R.id.delete_account_btn);
        account_delete_btn.setClickable(true);
        account_delete_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteAccountDialog();
            }
        });
        
        mMainLL = (LinearLayout)findViewById(R.id.mainLL);
    }

    /**
     * Only the positive button starts deletion; the cancel button just closes the dialog.
     */
    public void showDeleteAccountDialog() {

        new AlertDialog.Builder(this)
                .setMessage("确认删除用户并退出，删除用户后无法使用此账户登录?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccountAndExit();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Shows a progress dialog and calls the self-delete URL. On success it shows a toast, sends a
     * logout request, runs the subclass cleanup hook and returns to login.
     */
    public void deleteAccountAndExit() {
        showProgressDialog();
        Net.instance().getJson(SmartCampusUrlUtils.getUserSelfDeleteUrl(),
                new Net.JsonListener() {

                    @Override
                    public void onSuccess(JSONObject arg0) {
                        hideProgressDialog();
                        ToastUtils.showLongToast("删除用户成功");
                        String URL = UrlUtils.getLogoutUrl();
                        // The logout request has no listener, and the return to login below does
                        // not wait for it.
                        Net.instance().getJson(URL, null, false);

                        // Subclass cleanup runs before the return to login, while this activity is
                        // still current.
                        deleteBeforeQuit();
                        InfoReleaseApplication.returnToLogin(BaseSettingActivity.this, false);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure the progress dialog closes and the user stays on this screen
                        // with no message.
                        hideProgressDialog();
                    }

                });
    }

    /**
     * Cleanup hook that runs only after a successful account deletion; it is empty unless a
     * subclass overrides it.
     */
    public void deleteBeforeQuit() {};
    
    /**
     * Receives the menu code of the tapped row from initView and does nothing unless overridden.
     */
    public void onItemClick(int code) {}
    
    /**
     * Called for each non-separator row before the row is added, so a subclass can set the label
     * or icon from the code.
     */
    public void updateSettingItem(SettingItem item,int code) {}
    
    /**
     * Appends one view per list entry, in order, after whatever mMainLL already holds, so calling
     * it twice duplicates the rows. For example, [1, 0, 6] gives a user-info row, a 10dp grey gap
     * and a clear-cache row.
     */
    void initView(ArrayList<Integer> arrays) {
    	LinearLayout.LayoutParams ll_params;
    	int itemCount = arrays.size();
    	for(int i = 0;i < itemCount;i++) {
    		// The code is copied into a final local so each click listener captures its own menu
    		// code rather than the loop index.
    		final int menu = arrays.get(i);
    		if(menu != MENU_SEP) {
    			SettingItem settingItem = new SettingItem(BaseSettingActivity.this);
    			// updateSettingItem gets the menu code, not the index.
    			updateSettingItem(settingItem, menu);
    			settingItem.setMoreClicked(true);
    			settingItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(menu);
					}
				});
    			mMainLL.addView(settingItem);
    		}else {
    			View sepView = new View(BaseSettingActivity.this);
    			sepView.setBackgroundColor(Color.parseColor("#f2f2f2"));
    			ll_params =  new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,  DensityUtil.dip2px(this, 10.0f));
				sepView.setLayoutParams(ll_params);
				mMainLL.addView(sepView);
    		}
    	}
    }
    
    protected void showQuitDialog(){
        new AlertDialog.Builder(this)
        .setMessage("退出到登录界面，是否继续？")
        .setPositiveButton("退出登录",
                new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the stored auto-check flag is switched off before returning to
                        // login. Unlike account deletion, no logout request is sent and
                        // deleteBeforeQuit is not called.
                        new UserInfoData(BaseSettingActivity.this).setAutoCheck(false);
                        InfoReleaseApplication.returnToLogin(BaseSettingActivity.this, false);
                    }
                })
        .setNegativeButton("取消", null).show();
    }

    /**
     * Opens a fixed privacy-policy page in WebViewActivity, passing the page address and title as
     * the "url" and "title" extras.
     */
    public void startPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://m.privacy-site.example/app/privacy/android_privacy_policy.html");
        intent.putExtra("title", "隐私政策");
        startActivity(intent);
    }

    /**
     * Builds the dialog layout in code: the icon is centred vertically on the left and a centred
     * text block is aligned to the right edge.
     */
    protected void showAboutDialog(){
    	RelativeLayout rl = new RelativeLayout(this);
    	int padding = (int) getResources().getDimension(R.dimen.abount_dialog_padding);
    	rl.setPadding(padding, padding, padding, padding);
    	ImageView imageView = new ImageView(this);
    	imageView.setImageResource(R.drawable.ic_company);
    	RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	rl_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    	imageView.setLayoutParams(rl_params);
    	rl.addView(imageView);
    	TextView textView = new TextView(this);
    	textView.setPadding((int) getResources().getDimension(R.dimen.abount_dialog_text_padding), 0, 0, 0);
    	String versionStr = getVersionName(this);
    	StringBuilder sb = new StringBuilder();
    	// The text block has four lines: the app name, "V" plus the version name, a second string
    	// resource, and "@" plus the current year read from the device clock when the dialog
    	// opens.
    	sb.append(getString(R.string.app_name))
    	.append("\n").append("V").append(versionStr)
    	.append("\n").append(getString(R.string.abount_text_2))
    	.append("\n").append("@").append(Calendar.getInstance().get(Calendar.YEAR)).append(" Acme,Inc.");
    	textView.setText(sb.toString());
    	textView.setTextColor(Color.BLACK);
    	textView.setGravity(Gravity.CENTER);
    	textView.setTextSize(18);
    	RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	tv_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    	textView.setLayoutParams(tv_params);
    	rl.addView(textView);
    	new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
        .setView(rl)
        .setPositiveButton("确定",null)
        .show();
    }

	/**
	 * Opens ComplaintActivity directly; no dialog is shown.
	 */
	protected void showComplaintDialog() {
		Intent i = new Intent(this, ComplaintActivity.class);
		startActivity(i);
		
	}
}
