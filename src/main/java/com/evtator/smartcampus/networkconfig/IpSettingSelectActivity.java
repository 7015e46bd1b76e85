/*
 * Screen for choosing how a network gets its address: row 0 is DHCP, row 1 is a static IP edited
 * in a dialog, and row 2 is PPPoE, which is only offered for wired setup; a Wi-Fi password row can
 * also be edited. Values saved earlier for the SSID, or for the wired key, are loaded in onCreate
 * to prefill the dialogs. When a Wi-Fi setup confirms, the choice goes back as result extras and
 * is saved. When a wired setup confirms, a key=value request is sent through BluetoothChatService
 * and a progress dialog is shown. The dialogs share selectIndex and lastSelectIndex, so bad input
 * or cancel restores the previous row.
 */
package com.evtator.smartcampus.networkconfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.edurelease.R;
import com.evtator.remotecontrol.BluetoothChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class IpSettingSelectActivity extends CommonNetworkActivity {
	private ListView listView;
	private String TAG="IpSettingSelectActivity";
	private String startBy;
	private String pppoeUserName,pppoePassWd;
	/**
	 * Row titles and the arrow icons below are parallel arrays indexed by list position; row 0
	 * uses a transparent colour, so DHCP shows no arrow.
	 */
	private int titleIds[] = { R.string.network_ip_setting_1,R.string.network_ip_setting_2,R.string.network_ip_setting_3};
	private int morePics[] = { R.color.transparent ,R.drawable.more,R.drawable.more};
	/**
	 * -1 means no row has been picked yet, and the confirm button refuses to proceed until one is.
	 */
	private int selectIndex = -1;
	/**
	 * Holds the row selected before the latest tap, so a cancelled or invalid dialog can put the
	 * selection back.
	 */
	private int lastSelectIndex;
	private LinearLayout passwdLayout;
	private int isEncode;
	private String passwdString;
	private int ipMode;
	public static final  String START_BY_WIFI_SETTING="wifi";
	public static final  String START_BY_WIRED_SETTING="wired";
	/**
	 * Key used to look up and store saved settings; the wired key stays unless a wifi_ssid extra
	 * replaces it.
	 */
	private String startSSid=SavedNetworkHelper.WIRED_SETTING_INFO_SSID;;
	private String mStaticIp;
	private String mGateway;
	/**
	 * Default netmask, kept when the saved record has no netmask of its own.
	 */
	private String mNetmask="255.255.255.0";
	private String mDns;
	int selectMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ipsetting);
		startBy=getIntent().getExtras().getString("start_by");
		selectMode=getIntent().getExtras().getInt("network_mode");
		String ssid=getIntent().getExtras().getString("wifi_ssid");
		if(ssid!=null){
			startSSid=ssid;
		}
		initView();
		// initView runs before the saved values are copied in, so only fields read later, such as
		// the dialog prefills, see them.
		SavedNetInfo netInfo=SavedNetworkHelper.getNetworkInfo(startSSid);
		if(netInfo!=null){
			mStaticIp=netInfo.ip;
			if(netInfo.netmask!=null){
				mNetmask=netInfo.netmask;
			}
			mGateway=netInfo.route;
			mDns=netInfo.dns;
			passwdString=netInfo.passWD;
			pppoeUserName=netInfo.pppoeUser;
			pppoePassWd=netInfo.pppoePW;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * BACK first closes a showing progress dialog (progressDialog is inherited); otherwise it
	 * cancels the screen with RESULT_CANCELED.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "------------------keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}else{
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	private void initView(){
		ipMode=getIntent().getExtras().getInt("ip_mode");
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(R.string.network_ip_setting);
		ImageButton button=(ImageButton) findViewById(R.id.back_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		button=(ImageButton) findViewById(R.id.next_step);
		button.setImageResource(R.drawable.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm flow: require a row, require a password when the network is encrypted,
				// then branch on whether the screen was started for Wi-Fi or for wired setup.
				if(selectIndex==-1){
					Toast.makeText(IpSettingSelectActivity.this, R.string.no_setting_select, Toast.LENGTH_SHORT).show();
					return;
				}
				// isEncode is read from the intent in updateListView2, which initView has already
				// called, so it is set by the time this runs.
				if(isEncode!=WifiConfiguration.KeyMgmt.NONE){
					Log.i(TAG, "isEncode------"+isEncode);
					if(passwdString==null||passwdString.isEmpty()||passwdString.length()==0){
						Toast.makeText(IpSettingSelectActivity.this, R.string.passwd_is_null, Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				// Wi-Fi path: the caller receives encode_mode, an optional password, the row index
				// and, for static only, the four addresses; the same values are also saved under
				// startSSid before the screen finishes.
				if(startBy.equals(START_BY_WIFI_SETTING)){
					Bundle bundle=new Bundle();
					bundle.putInt("encode_mode", isEncode);
					if(isEncode!=WifiConfiguration.KeyMgmt.NONE){
						bundle.putString("passWord", passwdString);
					}
					bundle.putInt("ip_setting",selectIndex);
					if(selectIndex==1){
						bundle.putString("static_ip", mStaticIp);
						bundle.putString("getway", mGateway);
						bundle.putString("netmask", mNetmask);
						bundle.putString("dns", mDns);
					}
					Intent intent=new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					SavedNetInfo netInfo=new SavedNetInfo();
					netInfo.ssid=startSSid;
					netInfo.ip=mStaticIp;
					netInfo.netmask=mNetmask;
					netInfo.route=mGateway;
					netInfo.dns=mDns;
					if(isEncode!=WifiConfiguration.KeyMgmt.NONE){
						netInfo.passWD=passwdString;
					}
					SavedNetworkHelper.saveNetworkInfos(netInfo);
					finish();
				}else if(startBy.equals(START_BY_WIRED_SETTING)){
					// The inherited beenSendNetConfig flag is set before sending, so a second
					// press shows a notice instead of sending the request again.
					if(beenSendNetConfig){
						Toast.makeText(IpSettingSelectActivity.this, R.string.bt_connect_info_6, Toast.LENGTH_LONG).show();
						return;
					}
					beenSendNetConfig=true;
					// selectMode 0 maps to wan and any other value maps to lan. For example, mode
					// 0 with DHCP gives "type=wan&line=cable&connect=dhcp".
					String wireLine="type="+(selectMode==0?"wan":"lan")+"&";
					String cfgInfo="line=cable"+"&";
					// Only the static and PPPoE cases save their values. A static choice yields
					// "...connect=static&ip=..&gw=..&mask=..&dns1=..", and a PPPoE choice yields
					// "...connect=pppoe&dial_user=..&dial_pw=..".
					switch(selectIndex){
					case 0:
						cfgInfo+="connect=dhcp";
						break;
					case 1:
						cfgInfo+="connect=static"+"&";
						cfgInfo+="ip="+mStaticIp+"&";
						cfgInfo+="gw="+mGateway+"&";
						cfgInfo+="mask="+mNetmask+"&";
						cfgInfo+="dns1="+mDns;
						SavedNetInfo netInfo=new SavedNetInfo();
						netInfo.ssid=startSSid;
						netInfo.ip=mStaticIp;
						netInfo.netmask=mNetmask;
						netInfo.route=mGateway;
						netInfo.dns=mDns;
						SavedNetworkHelper.saveNetworkInfos(netInfo);
						break;
					case 2:
						cfgInfo+="connect=pppoe"+"&";
						cfgInfo+="dial_user="+pppoeUserName+"&";
						cfgInfo+="dial_pw="+pppoePassWd;
						SavedNetInfo netInfo1=new SavedNetInfo();
						netInfo1.ssid=startSSid;
						netInfo1.pppoeUser=pppoeUserName;
						netInfo1.pppoePW=pppoePassWd;
						SavedNetworkHelper.saveNetworkInfos(netInfo1);
						break;
					}
					String cfgRequestString=wireLine+cfgInfo;
					// 日志中隐藏拨号密码
					String logString=cfgRequestString.replaceAll("dial_pw=[^&]*", "dial_pw=***");
					Log.i(TAG, "cfgRequestString-------"+logString);
					Bundle bundle=new Bundle();
					bundle.putString("action", "cfg_net_req");
					bundle.putString("data", cfgRequestString);
					// The request is queued with cfg_net_req, and then the service is pointed at
					// this activity's inherited mHandler.
					BluetoothChatService mChatService = BluetoothChatService.getInstance();
					mChatService.cfg_net_req(bundle);
					mChatService.init(IpSettingSelectActivity.this, mHandler);
					progressDialog = ProgressDialog.show(IpSettingSelectActivity.this, "",
							getResources().getString(R.string.bt_connect_info_3));
				    // The key listener consumes BACK, so the user cannot close the progress dialog
				    // with that key.
				    progressDialog.setOnKeyListener(new OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if(arg1==KeyEvent.KEYCODE_BACK){
								return true;
							}
							return false;
						}
					});
					// The inherited runnable is posted 120000 ms later on the same handler the
					// service reports to.
					mHandler.postDelayed(runnable, 120000);// 120秒超时
				}
			}
		});
		listView=(ListView) findViewById(R.id.listview);
		updateListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row 0 takes effect at once. Rows 1 and 2 open dialogs whose confirm or cancel
				// either keeps the new index or restores lastSelectIndex.
				lastSelectIndex=selectIndex;
				selectIndex=arg2;
				switch(arg2){
				case 0:
					updateListView();
					break;
				case 1:
					showStaticIpSettingDialog();
					break;
				case 2:
					showPPPOESettingDialog();
					break;
				}
			}
		});
		updateListView2();
	}
	
	/**
	 * Rebuilds the whole adapter on each call so the select icon follows selectIndex. A Wi-Fi
	 * launch shows only the first two rows, which drops PPPoE.
	 */
	private void updateListView(){
		Resources resource=getResources();
		int showCount=titleIds.length;
		if(startBy.equals(START_BY_WIFI_SETTING)){
			showCount-=1;
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < showCount; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", resource.getString(titleIds[i]));
			// When selectIndex is -1, every row shows the unselected icon.
			if(i==selectIndex){
				item.put("select", R.drawable.btn_select);
			}else{
				item.put("select", R.drawable.btn_unselect);
			}
			item.put("more", morePics[i]);
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.list_select_item, new String[] { "title", "select","more" },
				new int[] { R.id.title, R.id.select_btn,R.id.image_view });
		listView.setAdapter(adapter);
	}
	
	/**
	 * Shows the password row only when ipMode is 1 and the network is encrypted; otherwise the row
	 * is left as the layout defines it. It re-reads encode_mode from the intent on every call and
	 * is called again after each password edit to refresh the displayed text.
	 */
	private void updateListView2(){
		passwdLayout=(LinearLayout) findViewById(R.id.passwd_layout);
		isEncode=getIntent().getExtras().getInt("encode_mode");
		if(ipMode==1&&isEncode!=WifiConfiguration.KeyMgmt.NONE){
			passwdLayout.setVisibility(View.VISIBLE);
			Resources resource=getResources();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", resource.getString(R.string.network_ip_setting_4));
			item.put("content", passwdString);
			data.add(item);
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.list_normal_item, new String[] { "title","content" },
					new int[] { R.id.title,R.id.content });
			ListView listView2=(ListView) findViewById(R.id.listview2);
			listView2.setAdapter(adapter);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					showModifyPasswdDialog(passwdString);
				}
			});
		}
	}
	
	/**
	 * On confirm, an empty entry shows a toast, resets selectIndex to lastSelectIndex and keeps
	 * the old password. Otherwise the new password is stored and both lists are redrawn.
	 */
	private void  showModifyPasswdDialog(String value){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final View vv = getLayoutInflater().inflate(
				R.layout.dialog_modify_data, null);
		final EditText editText = (EditText)vv.findViewById(R.id.edit);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setText(value);
		editText.selectAll();
		builder.setView(vv);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String passWord=editText.getText().toString();
				if(passWord==null||passWord.isEmpty()){
					Toast.makeText(IpSettingSelectActivity.this, R.string.data_is_null, Toast.LENGTH_SHORT).show();
					selectIndex=lastSelectIndex;
					updateListView();
					return;
				}else{
					passwdString=passWord;
					updateListView2();
					dialog.dismiss();
				}
				updateListView();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Prefills the dialog with the current addresses. Confirm saves all four only if every one
	 * passes isIPAddress; a single bad field rejects the whole set and restores the previous row.
	 */
	private void showStaticIpSettingDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final View vv = getLayoutInflater().inflate(
				R.layout.dialog_static_ip, null);
		setEditorText(vv,R.id.edit1, mStaticIp);
		setEditorText(vv,R.id.edit2, mNetmask);
		setEditorText(vv,R.id.edit3, mGateway);
		setEditorText(vv,R.id.edit4, mDns);
		builder.setView(vv);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String ip=getEditorText(vv,R.id.edit1);
				String netmask=getEditorText(vv,R.id.edit2);
				String gateway=getEditorText(vv,R.id.edit3);
				String dns=getEditorText(vv,R.id.edit4);
				if(!isIPAddress(ip)||!isIPAddress(netmask)||!isIPAddress(gateway)||!isIPAddress(dns)){
					Toast.makeText(IpSettingSelectActivity.this, R.string.ip_format_error, Toast.LENGTH_SHORT).show();
					selectIndex=lastSelectIndex;
					updateListView();
					return;
				}else{
					mStaticIp=ip;
					mNetmask=netmask;
					mGateway=gateway;
					mDns=dns;
					dialog.dismiss();
				}
				updateListView();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectIndex=lastSelectIndex;
				updateListView();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Both the user name and the password must be non-empty before either is stored. Cancel, like
	 * a rejected entry, restores the previous row.
	 */
	private void showPPPOESettingDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final View vv = getLayoutInflater().inflate(
				R.layout.dialog_pppoe, null);
		setEditorText(vv,R.id.edit1, pppoeUserName);
		setEditorText(vv,R.id.edit2, pppoePassWd);
		builder.setView(vv);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String userName=getEditorText(vv,R.id.edit1);
				String passwd=getEditorText(vv,R.id.edit2);
				if(userName==null||userName.isEmpty()||passwd==null||passwd.isEmpty()){
					Toast.makeText(IpSettingSelectActivity.this, R.string.data_is_null, Toast.LENGTH_SHORT).show();
					selectIndex=lastSelectIndex;
					updateListView();
					return;
				}else{
					pppoeUserName=userName;
					pppoePassWd=passwd;
					dialog.dismiss();
				}
				updateListView();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectIndex=lastSelectIndex;
				updateListView();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Forces plain text input on each field, which includes the PPPoE password field.
	 */
	private void setEditorText(View view,int resourceId,String value){
		EditText editText = (EditText)view.findViewById(resourceId);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setText(value);
	}
	
	private String getEditorText(View view,int resourceId){
		EditText editText = (EditText)view.findViewById(resourceId);
		return editText.getText().toString();
	}
	
	 /**
	  * Accepts only four dot-separated parts from 0 to 255; null or empty input returns false
	  * before the regex is built.
	  */
	 public static boolean isIPAddress(String str) {
		  if(str==null||str.isEmpty()){
			  return false;
		  }
	      Pattern pattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|" +
		                "1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
		  return pattern.matcher(str).matches();
    }
}
