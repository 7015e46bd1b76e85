/*
 * Lets the user pick a Wi-Fi network from a scan list and sends that network's settings over
 * Bluetooth to a terminal device. onCreate connects Bluetooth to the terminal MAC held by
 * RegisterTools and starts a 40-second timer. It then registers a Wi-Fi broadcast receiver and
 * builds the views. Bluetooth replies reach mBTHandler, which performs the registration handshake
 * and can also fetch terminal info. Wi-Fi broadcasts go through handleEvent, which drives the
 * Scanner and refreshes the deduplicated AP list. Tapping an AP opens IpSettingSelectActivity, its
 * result is turned into settingString, and the OK button sends that string as a cfg_net_req
 * request.
 */
package com.evtator.smartcampus.networkconfig;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.edurelease.R;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.remotecontrol.ChatServiceIface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ApListActivity extends CommonNetworkActivity {
	private String TAG = "ApListActivity";
	private WifiManager mWifiManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Scanner mScanner;
	/**
	 * Set from the "network_mode" extra in onCreate. It becomes "type=wan" or "type=lan" in the
	 * config request and is also passed on to IpSettingSelectActivity.
	 */
	private int networkSelectMode = -1; //0-wan, 其他-lan
	private ListView apListView;
	private ApListAdapter apListAdapter;
	private String selectSSID, settingString;
	/**
	 * Request code for IpSettingSelectActivity, which onActivityResult checks before it builds
	 * settingString.
	 */
	private int IPSETTING_REQUEST_CODE = 0;
	/**
	 * Delay between scans that the Scanner schedules while scanning is resumed.
	 */
	private static final int WIFI_RESCAN_INTERVAL_MS = 10 * 1000;
	private Context mContext;
	/**
	 * These values index securityString, so 0..3 map to "none", "wep", "psk" and "eap".
	 * getSecurity only returns one of them, so securityString[encode_mode] always stays in range.
	 */
	static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;
    private String[] securityString = {"none", "wep", "psk", "eap"};

    //蓝牙连接持续的时长
    private int bluetoothConnectDuration = 40000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aplist);
		mContext = this;
		
		// getExtras() must not be null here. If the key is absent, getInt returns 0, which selects
		// wan.
		networkSelectMode = getIntent().getExtras().getInt("network_mode");
		
		// wifiInit must run before initView, because initView calls mWifiManager.isWifiEnabled()
		// and the manager is only assigned in wifiInit.
		startConnectBluetooth();
		startBuletoothTimer();
		wifiInit();
		initView();
	}
	
	//启动蓝牙连接计时器
	private boolean isBluetoothTimerStarting = false;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * isBluetoothTimerStarting stays true until the 40 s elapse or stopBuletoothTimer runs. While
	 * it is true, the OK button only asks the user to wait. The TimerTask runs on the Timer's own
	 * thread, so the stop then happens off the main thread.
	 */
	private void startBuletoothTimer(){
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				//计时结束，停止计时
				stopBuletoothTimer();
			}
		};
		timer.schedule(timerTask, bluetoothConnectDuration);
		isBluetoothTimerStarting = true;
	}
	
	/**
	 * Clears the flag even when no timer exists. Nulling both references means a second call only
	 * resets the flag.
	 */
	private void stopBuletoothTimer(){
		isBluetoothTimerStarting = false;
		 if(timer != null&&timerTask != null ){
		     timerTask.cancel();
		     timer.purge();
		     timer.cancel();
		     timerTask = null;
		     timer = null;
		 }
	}
	
	protected boolean isBtConnect = false, isGetingTerminalInfo = false;
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity. BluetoothChatService reports connect results and incoming data here after
	 * startConnectBluetooth calls init.
	 */
	private Handler mBTHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				//蓝牙连接成功
				if( msg.what== ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK)
				{
					Log.i(TAG, "蓝牙连接成功!");
					
					// A socket connection alone does not set isBtConnect. The flag only becomes
					// true once the terminal answers terminal_reg_start with result=success.
					BluetoothChatService btService = BluetoothChatService.getInstance();
					Bundle requestData = new Bundle();
					requestData.putString("action", "terminal_reg_start");
					btService.terminal_reg_start(requestData);
					
				}
				
				//蓝牙连接失败
				if(msg.what== ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL) {
					// Stopping the timer on failure makes the OK button show the failure toast
					// instead of the wait message.
					isBtConnect = false;
					stopBuletoothTimer();
					Log.i(TAG, "蓝牙连接失败!");
					
					Toast.makeText(ApListActivity.this, R.string.bt_connect_info_2, Toast.LENGTH_SHORT).show();
				}
				
				/**
	             * 接收蓝牙数据响应回调
	             * */
				if (msg.what== ChatServiceIface.MESSAGE_READ) {
					Bundle resultBundle = msg.getData();
					String action = resultBundle.getString("action");
	            	if(action.equals("terminal_reg_start_ack")) {
	            		String result = resultBundle.getString("data");
	            		// The reply data is parsed by DataParser into key/value pairs. A reply
	            		// without a "result" key is ignored and leaves the flags unchanged.
	            		Map<String, String> resultMap = DataParser.parseData2Map(result);
	            		String optStatus = resultMap.get("result");
	            		if(optStatus == null)
	            			return;
	            		
	            		Log.i(TAG, optStatus);
	            		if("success".equals(optStatus)) {
	            			isBtConnect = true;
	            			Log.i(TAG, "terminal_reg_start_ack success!");
	            			Toast.makeText(ApListActivity.this, R.string.bt_connect_info_1, Toast.LENGTH_SHORT).show();
	            			
	            			int appType = RegisterTools.getInstance().getInstallAppType();
	            			// For app types 1 and 4 the timer keeps running until
	            			// terminal_info_ack arrives, so OK stays blocked while the info is
	            			// fetched. Other types unblock OK immediately.
	            			if(appType == 1 || appType == 4) {
	            				isGetingTerminalInfo = true;
		    					getTerminalInfo();
	            			}else {
	            				stopBuletoothTimer();
	            			}
	            		}else {
	            			isBtConnect = false;
	            		}
	            	}
	            	
	            	// Handles the reply to getTerminalInfo and stops the timer, which ends the
	            	// wait gate on the OK button.
	            	if(action.equals("terminal_info_ack")) {
	            		//获取到终端信息
	            		isGetingTerminalInfo = false;
	            		stopBuletoothTimer();
	            		Log.i(TAG, "terminal_info_ack");
	            		String result = resultBundle.getString("data");
	            		Map<String, String> resultMap = DataParser.parseData2Map(result);
	            		Log.i(TAG, resultMap.toString());
	            		
	            		TerminalDeviceInfo tdInfo = new TerminalDeviceInfo();
	            		tdInfo.type = resultMap.get("type");
	            		tdInfo.id = resultMap.get("id");
	            		tdInfo.lan_mac = resultMap.get("lan_mac");
	            		tdInfo.wifi_mac = resultMap.get("wifi_mac");
	            		tdInfo.bt_mac = resultMap.get("bt_mac");
	            		tdInfo.ap_name = resultMap.get("ap_name");
	            		tdInfo.ap_key = resultMap.get("ap_key");
	            		tdInfo.ap_ip = resultMap.get("ap_ip");
	            		tdInfo.ip = resultMap.get("ip");
	            		tdInfo.line = resultMap.get("line");
	            		tdInfo.wifi_ap = resultMap.get("wifi_ap");
	            		tdInfo.s1701_data_state = resultMap.get("s1701_data_state");
	            		tdInfo.iotCardnumber = resultMap.get("iccid");
	            		// Falls back to the MAC this activity connected to when the terminal
	            		// leaves bt_mac absent or empty.
	            		if(tdInfo.bt_mac == null || tdInfo.bt_mac.length() == 0) {
	            			tdInfo.bt_mac = RegisterTools.getInstance().getTerminalBtMac();
	            		}
	            		
	            		// The info is stored in RegisterTools before the id checks below, so even
	            		// an unusable id is kept there.
	            		RegisterTools.getInstance().terminalInfo = tdInfo;
	            		
	            		if(tdInfo.id == null) {
	            			return;
	            		}
	            		// An id made only of zeros, such as "0000", becomes empty after removing
	            		// '0', so no summary is built. An empty id ends here too.
	            		if(tdInfo.id.replace("0", "").length() == 0) {
	            			return;
	            		}
	            		// Builds a summary in which each field appears only when the terminal sent
	            		// it. Labels and values are joined with newlines or two spaces.
	            		String id = "设备ID:" + tdInfo.id;
	            		if(tdInfo.type != null) {
	            			id = id + "  型号:" + tdInfo.type;
	            		}
	            		if(tdInfo.lan_mac != null) {
	            			id = id + "\nLAN MAC:" + tdInfo.lan_mac;
	            		}
	            		if(tdInfo.wifi_mac != null) {
	            			id = id + "\nWIFI MAC:" + tdInfo.wifi_mac;
	            		}
	            		if(tdInfo.bt_mac != null) {
	            			id = id + "\n蓝牙MAC:" + tdInfo.bt_mac;
	            		}
	            		if(tdInfo.ap_name != null) {
	            			id = id + "\nHostAP:" + tdInfo.ap_name;
	            		}
	            		if(tdInfo.ap_ip != null) {
	            			id = id + "  IP:" + tdInfo.ap_ip;
	            		}
	            		if(tdInfo.ap_key != null) {
	            			id = id + "  Key:" + tdInfo.ap_key;
	            		}
	            		if(tdInfo.ip != null) {
	            			id = id + "\nIP:" + tdInfo.ip;
	            		}
	            		
	            		if(tdInfo.line != null) {
	            			id = id + "\n连网方式:";
	            			// Line types are matched case-insensitively. An unrecognised value
	            			// leaves the label with nothing after it.
	            			if(tdInfo.line.equalsIgnoreCase("cable")) {
	            				id = id + "有线网络连接";
	            			}
		            		if(tdInfo.line.equalsIgnoreCase("wifi")) {
		            			id = id + "无线网络连接";
		            			if(tdInfo.wifi_ap != null) {
			            			id = id + "  wifi_ap:" + tdInfo.wifi_ap;
			            		}
	        				}
		            		if(tdInfo.line.equalsIgnoreCase("4G")){
		            			id = id + "4G";
		            		}
		            		if(tdInfo.line.equalsIgnoreCase("gprs")){
		            			id = id + "gprs";
		            		}
	            		}
			        	if(tdInfo.iotCardnumber != null) {
	        				id = id + "\n物联网卡号:" + tdInfo.iotCardnumber;
	        			}
		        		if(tdInfo.s1701_data_state != null) {
		        			id = id + "\n数据状态:";
		        			// Character positions 0 to 3 stand for student list, timetable,
		        			// teacher list and schedule. '0' renders as red 无 and any other
		        			// character as green 有, while characters past index 3 are skipped. For
		        			// example, "1010" yields 有, 无, 有, 无.
		        			char[] chars = tdInfo.s1701_data_state.toCharArray();
		        			for(int i=0; i<chars.length; i++) {
		        				char ch = chars[i];
		        				String color = "#00FF00", showValue = "有";
		        				if(ch == '0') {
		        					color = "#FF0000";
		        					showValue = "无";
		        				}
		        				switch (i) {
								case 0:
									id = id + String.format("学生列表(<font color='%s'>%s</font>),", color, showValue);
									break;
								case 1:
									id = id + String.format("课表(<font color='%s'>%s</font>),", color, showValue);
									break;
								case 2:
									id = id + String.format("老师列表(<font color='%s'>%s</font>),", color, showValue);
									break;
								case 3:
									id = id + String.format("作息时间(<font color='%s'>%s</font>),", color, showValue);
									break;
								}
		        			}
		        		}
		        		// Newlines become <br> because HTML rendering collapses plain newlines, so
		        		// the <font> colours and line breaks survive fromHtml. The result is only
		        		// written to the log.
		        		Spanned value = Html.fromHtml(id.replace("\n", "<br>"));
		        		Log.v(TAG, value.toString());
	            	}
						
	            }
			}
	};
	
	/**
	 * Binds the shared service to this activity and mBTHandler before connecting, so connect
	 * results are delivered to mBTHandler.
	 */
	private void startConnectBluetooth(){
		BluetoothChatService btService = BluetoothChatService.getInstance();
		btService.init(ApListActivity.this, mBTHandler);
		btService.connectBlueMACDevice(RegisterTools.getInstance().getTerminalBtMac());
		Log.e(TAG, "mac:"+RegisterTools.getInstance().getTerminalBtMac());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "------------------keyCode:"+keyCode);
		switch(keyCode){
		// Back first closes a visible progress dialog. Otherwise it finishes with RESULT_CANCELED.
		case KeyEvent.KEYCODE_BACK:
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				return true;
			}
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
				
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * The terminal's answer arrives in mBTHandler as action terminal_info_ack.
	 */
	private void getTerminalInfo() {
		BluetoothChatService btService = BluetoothChatService.getInstance();
		Bundle requestData = new Bundle();
		requestData.putString("action", "terminal_info_req");
		btService.terminal_info_req(requestData);
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		TextView titleTv = (TextView)findViewById(R.id.title);
		titleTv.setText(R.string.wifi_setting);
		ImageButton backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ImageButton nextBtn = (ImageButton)findViewById(R.id.next_step);
		nextBtn.setImageResource(R.drawable.ok);
		// Checks run in a fixed order: the Bluetooth timer is still running, Bluetooth is not
		// connected, a config was already sent, and finally whether settings exist. Each failing
		// check shows a toast and returns.
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				RegisterTools registerTools = RegisterTools.getInstance();
				if(isBluetoothTimerStarting){
					Toast.makeText(mContext, "正在连接蓝牙，请稍等……", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!isBtConnect){
					Toast.makeText(mContext, "蓝牙连接失败,请退出程序并再次装维，如果多次失败，可尝试关掉手机蓝牙并重试！", Toast.LENGTH_SHORT).show();
					 // On failure, the bond with the terminal's MAC is removed so a later attempt
					 // pairs again. Devices are matched case-insensitively against RegisterTools'
					 // MAC.
					 Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
					 for(BluetoothDevice device : bondedDevices){
						 Log.e(TAG, "bonded device address:"+device.getAddress());
						 if(device.getAddress().equalsIgnoreCase(registerTools.getTerminalBtMac())){
							 try {
								Log.e(TAG, "remove bond device "+device.getAddress());
								 // removeBond is not public BluetoothDevice API, so it is looked
								 // up by reflection. Every failure is only printed.
								 Method m = BluetoothDevice.class.getMethod("removeBond");
								 Boolean returnValue = (Boolean) m.invoke(device);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						 }
					 }
					 
					 
					return;     //如果蓝牙没有连接成功就不允许配置网络
				}
				if(beenSendNetConfig){
					Toast.makeText(ApListActivity.this, R.string.bt_connect_info_6, Toast.LENGTH_LONG).show();
					return;
				}
				if(settingString!=null && !settingString.isEmpty()) {
					
					// Set before sending so later taps hit the beenSendNetConfig toast instead of
					// sending twice.
					beenSendNetConfig = true;
					String cfgRequestString = "";
					// Example request:
					// "type=lan&line=wifi&wifi_ap=Lab&wifi_security=psk&wifi_pw=pw&connect=dhcp",
					// where everything after line=wifi comes from settingString.
					if(networkSelectMode == 0) {
						cfgRequestString += "type=wan" + "&";
					}else {
						cfgRequestString += "type=lan" + "&";
					}
					cfgRequestString += "line=wifi" + "&";
					cfgRequestString += settingString;

					Log.i(TAG, "cfgRequestString length-------"+cfgRequestString.length());
					
					Bundle requestData = new Bundle();
					requestData.putString("action", "cfg_net_req");
					requestData.putString("data", cfgRequestString);
				
				    BluetoothChatService btService = BluetoothChatService.getInstance();
				    btService.cfg_net_req(requestData);
				    // After the request is sent, the service reports to mHandler, so later
				    // Bluetooth messages no longer reach mBTHandler.
				    btService.init(ApListActivity.this, mHandler);
				    
				    progressDialog = ProgressDialog.show(ApListActivity.this, "", ApListActivity.this.getResources().getString(R.string.bt_connect_info_3));
		            
					
	            	//设置对话框的按键监听  
	            	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	            		              
	            		@Override  
	            		public boolean onKey(DialogInterface arg0, int arg1,  
	            				KeyEvent arg2) {  
	            			if(arg1==KeyEvent.KEYCODE_BACK)//只拦截BACK键  
	            				return true;   
	            			return false;  
	            		}  
	            	});  
	            	// runnable fires after 120000 ms (2 minutes). onDestroy removes it if the
	            	// activity goes away first.
	            	mHandler.postDelayed(runnable, 120000L);
				}else {
					Toast.makeText(ApListActivity.this, R.string.wifi_setting_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Shows the switch in the state Wi-Fi is in when the screen opens.
		updateWifiToggle(mWifiManager.isWifiEnabled());
		
		apListView = (ListView)findViewById(R.id.listview2);
		
	}
	
	/**
	 * Rebuilds the one-row Wi-Fi switch list, with a new adapter and listener, on every call. The
	 * tap handler reads the live WifiManager state rather than the icon.
	 */
	private void updateWifiToggle(boolean on)
	{
		ListView wifiListView = (ListView) findViewById(R.id.listview1);
		
		Resources resources = getResources();
		List<Map<String, Object>> wifiData = new ArrayList<Map<String, Object>>();
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("title", resources.getString(R.string.wifi_setting_1)); //WIFI
		map.put("content", ""); 
		if(on)
		{
			map.put("more", R.drawable.switch_on);
		}
		else
		{
			map.put("more", R.drawable.switch_off);
		}
		wifiData.add(map);
		SimpleAdapter wifiDataAdapter = new SimpleAdapter(this, 
    			wifiData, R.layout.list_normal_item, 
    			new String[]{"title", "content", "more"}, 
    			new int[]{R.id.title, R.id.content, R.id.image_view});
		wifiListView.setAdapter(wifiDataAdapter);
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				  switch(mWifiManager.getWifiState()) {
					  // Disabled or unknown turns Wi-Fi on and enabled turns it off. Taps during
					  // the enabling or disabling states do nothing. The icon is updated right
					  // away, without waiting for the state broadcast.
					  case WifiManager.WIFI_STATE_DISABLED:
					  case WifiManager.WIFI_STATE_UNKNOWN:
						  mWifiManager.setWifiEnabled(true);
						  updateWifiToggle(true);
						  break;
					  case WifiManager.WIFI_STATE_ENABLED:
						  mWifiManager.setWifiEnabled(false);
						  updateWifiToggle(false);
						  break;
					  default:
						  break;
				  };
			  }
			  });
	}
	
	/**
	 * Every listed broadcast is routed to handleEvent. The Scanner is created here, on the main
	 * thread, so its messages run there too.
	 */
	public void wifiInit(){
	    mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION); 
        mReceiver = new BroadcastReceiver() {
            @Override
        	public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, mFilter);
        mScanner = new Scanner();
	}
	
	/**
	 * Clears the encode type stored in RegisterTools at onItemClick, and stops the receiver,
	 * scanning, timer and pending runnable so none of them outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RegisterTools.getInstance().setEncode_type("");
		unregisterReceiver(mReceiver);
		mScanner.pause();
		stopBuletoothTimer();
		mHandler.removeCallbacks(runnable);
	}
	
	/**
	 * Whatever the action, including ones without their own branch such as scan results or network
	 * id changes, the method ends by refreshing the AP list.
	 */
	private void handleEvent(Intent intent) {
        String action = intent.getAction();
        Log.v(TAG, "action:"+intent.getAction());
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) 
        {
        }
        else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The detailed state decides whether scanning continues or pauses.
            updateConnectionState(networkInfo.getDetailedState());
        }
        else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
        	//信号强度变化时恢复扫描
        	updateConnectionState(null);
        }
        updateAccessPoints();
    }
	
	/**
	 * Only the enabled state turns the switch on and resumes scanning. Every other state pauses
	 * scanning and leaves the switch icon alone.
	 */
	private void updateWifiState(int state) {
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLED:
            	updateWifiToggle(true);
                mScanner.resume();
                return;
            default:
            	mScanner.pause();
        }
    }
	
	/**
	 * A null state, as passed on an RSSI change, counts as "not obtaining an IP" and resumes
	 * scanning if Wi-Fi is on.
	 */
	private void updateConnectionState(NetworkInfo.DetailedState state) {
        if (!mWifiManager.isWifiEnabled()) {
        	mScanner.pause();
            return;
        }
        
        // Scanning is paused while an IP address is being obtained and resumed in any other state.
        if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            mScanner.pause();
        } else {
            mScanner.resume();
        }
    }
	
	/**
	 * When enabled, the list shows the latest scan results. While disabling, it is emptied. In any
	 * other state the current list is kept.
	 */
	private void updateAccessPoints()
	{
		final int wifiState = mWifiManager.getWifiState();
		switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
            	List scanResults;
                    scanResults = mWifiManager.getScanResults();
                updateApListView((ArrayList)scanResults);
                break;
            case WifiManager.WIFI_STATE_DISABLING:
            	updateApListView(new ArrayList());
            	return;
            default:
            	break;
		}
	}
	
	/**
	 * Keeps one entry per SSID, the one with the highest level, and drops entries with an empty
	 * SSID. For example, "Lab" at -70 followed by "Lab" at -50 keeps the -50 entry, because -70 <
	 * -50. The replacing entry moves to the end of the list.
	 */
	private void updateApListView(ArrayList scanList) {
		final ArrayList filterResults = new ArrayList<ScanResult>();
		for(Object obj : scanList)
		{
			ScanResult config = (ScanResult)obj;
			if(config.SSID == null || config.SSID.length() == 0)
			{
				continue;
			}
			
			ScanResult sameSSIDScanResult = getSameSSIDInScanList(config, (ArrayList<ScanResult>)filterResults);
			if(sameSSIDScanResult != null)
			{
				if(sameSSIDScanResult.level < config.level)
				{
					filterResults.remove(sameSSIDScanResult);
					filterResults.add(config);
				}
			}
			else
			{
				filterResults.add(config);
			}
		}
		
		if(apListAdapter == null)
		{
			apListAdapter = new ApListAdapter(this);
		}
		// The adapter is created once and reused. Its data and the click listener are replaced on
		// each refresh, so the listener indexes this refresh's filterResults.
		apListAdapter.setDatas((ArrayList<ScanResult>)filterResults);
		apListView.setAdapter(apListAdapter);
		apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
				  // Records the chosen SSID and stores its security name in RegisterTools.
				  // onActivityResult later reads both back to build settingString.
				  selectSSID = ((ScanResult)filterResults.get(position)).SSID;
				  Intent intent = new Intent(ApListActivity.this, IpSettingSelectActivity.class);
	        	  intent.putExtra("start_by", "wifi");
	        	  intent.putExtra("wifi_ssid", selectSSID);
	        	  intent.putExtra("ip_mode", 1);
	        	  intent.putExtra("network_mode", networkSelectMode);
	        	  int encode_mode = getSecurity((ScanResult)filterResults.get(position));
	        	  intent.putExtra("encode_mode", encode_mode);
	        	  RegisterTools.getInstance().setEncode_type(securityString[encode_mode]);
		          ApListActivity.this.startActivityForResult(intent, IPSETTING_REQUEST_CODE);
		          // Refreshes rows so the select mark moves to the chosen SSID.
		          apListAdapter.notifyDataSetChanged();
			  }
			  });
	}
	
	/**
	 * On RESULT_OK, settingString is rebuilt from scratch, so only the latest choice is sent. For
	 * example: "wifi_ap=Lab&wifi_security=psk&wifi_pw=pw&connect=static&ip=A&mask=M&gw=G&dns1=D".
	 * On cancel, the selection mark is cleared.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == IPSETTING_REQUEST_CODE) {
        	if(resultCode == RESULT_OK){
        		Bundle info = data.getExtras();
              
        		if (info == null) 
        		{
        			return;
        		}
        		//返回配置信息
        		settingString = new String();
        		String temp = new String();
        		if(networkSelectMode != 0) {
        			int mode = networkSelectMode;
        		}
        		temp = "wifi_ap=" + selectSSID + "&" ;
        		settingString += temp;
        		temp = "wifi_security=" + RegisterTools.getInstance().getEncode_type() + "&" ;
        		settingString += temp;
        		
        		// The password is added only when the returned encode_mode is not SECURITY_NONE.
        		// That value is read from the result extras, not from the one sent out.
        		if(info.getInt("encode_mode") != SECURITY_NONE) {
        			temp = "wifi_pw=" + info.getString("passWord") + "&" ;
        			settingString += temp;
        		}
        		
        		// With an ip_setting other than 0 or 1, no connect field is added, and the string
        		// ends with the trailing "&".
        		switch (info.getInt("ip_setting")) {
    			case 0:
    				settingString += "connect=dhcp";
    				break;
    			case 1:
    				temp = "connect=static&" ;
    				settingString += temp;
                  
    				temp = "ip=" + info.getString("static_ip") + "&" ;
    				settingString += temp;
                  
    				temp = "mask=" + info.getString("netmask") + "&" ;
    				settingString += temp;
				
    				temp = "gw=" + info.getString("getway")+ "&" ;
    				settingString += temp;
				
    				temp = "dns1=" + info.getString("dns") ;
    				settingString += temp;
    				break;
        		}
             
        	}else if(resultCode == RESULT_CANCELED) {
        		selectSSID = null;
        		apListAdapter.notifyDataSetChanged();
        	}
        }
	}
	/**
	 * Linear search that returns the first entry with an equal SSID, or null. Entries in
	 * filterResults never have a null SSID, because empty ones are skipped earlier.
	 */
	private ScanResult getSameSSIDInScanList(ScanResult sr, ArrayList<ScanResult> scanList)
	{
		for(ScanResult temp : scanList)
		{
			if(temp.SSID.equals(sr.SSID))
			{
				return temp;
			}
		}
		
		return null;
	}
	
	/**
	 * Substring checks run in the order WEP, PSK, EAP, and the first match wins. For example,
	 * "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK and "[ESS]" gives SECURITY_NONE.
	 */
	private static int getSecurity(ScanResult result)
	{
        if (result.capabilities.contains("WEP")) 
        {
            return SECURITY_WEP;
        }
        else if (result.capabilities.contains("PSK")) 
        {
            return SECURITY_PSK;
        } 
        else if (result.capabilities.contains("EAP")) 
        {
            return SECURITY_EAP;
        }
        
        return SECURITY_NONE;
	}
	 
	
		/**
		 * Maps RSSI into 4 buckets, 0..3, via calculateSignalLevel. Integer.MAX_VALUE maps to -1.
		 */
		private int getLevel(ScanResult config) {
		int level = config.level;
		int connectionSignalLevel = 0;
			if (level == Integer.MAX_VALUE) {
	            connectionSignalLevel = -1;
	        } else {
	            connectionSignalLevel = WifiManager.calculateSignalLevel(level, 4);
	        }
	        return connectionSignalLevel;
	    }
	
		/**
		 * The row of image is chosen by whether the network is secured (lock icons) and the column
		 * by the signal bucket from getLevel.
		 */
		private int getWifiIcon(ScanResult wifiResult)
		{
			if (wifiResult.level == -1)
				return -1;
			else
			{
				int[][] image = {
					{ R.drawable.ic_wifi_signal_1, R.drawable.ic_wifi_signal_2,
						R.drawable.ic_wifi_signal_3, R.drawable.ic_wifi_signal_4 },
					{ R.drawable.ic_wifi_lock_signal_1, R.drawable.ic_wifi_lock_signal_2,
						R.drawable.ic_wifi_lock_signal_3, R.drawable.ic_wifi_lock_signal_4 } 
				};
				
				boolean secured = getSecurity(wifiResult) != SECURITY_NONE;
				int level = getLevel(wifiResult);
				return (secured ? image[1][level] : image[0][level]);
			}
		}
	
	/**
	 * Supplies the AP rows from datas, which setDatas replaces wholesale. A null list reads as
	 * empty, and the item id is simply the position.
	 */
	public class ApListAdapter extends BaseAdapter {
		private Context mContext;
		private final String TAG = "TextSelAdapter";
		private LayoutInflater mInflater;
		private ArrayList<ScanResult> datas = null;
		
		public ApListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void setDatas(ArrayList<ScanResult>  list) {
			datas = list;
		}

		@Override
		public int getCount() {
			if (datas == null) {
				return 0;
			}
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			if (datas == null) {
				return null;
			}
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a row's child views in the view tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			TextView textView;
			ImageView signalImageView;
			ImageView selectImageView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
            
            if(convertView == null){
            	viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.ap_list_item, null);
                viewHolder.textView = (TextView) view.findViewById(R.id.title);
                viewHolder.signalImageView = (ImageView) view.findViewById(R.id.signal_image);
                viewHolder.selectImageView = (ImageView) view.findViewById(R.id.select_btn);
                view.setTag(viewHolder);
            }else{
            	view = convertView;
            	viewHolder = (ViewHolder) view.getTag();
            }
			ScanResult config = datas.get(position);
            
            viewHolder.textView.setText(config.SSID);
            viewHolder.signalImageView.setImageResource(getWifiIcon(config));
            // Marks the row whose SSID equals the outer activity's selectSSID. Every other row
            // gets the unselected icon, which matters because recycled views carry the old image.
            if(selectSSID != null&&selectSSID.equals(config.SSID)){
            	viewHolder.selectImageView.setImageResource(R.drawable.btn_select);
            }else{
            	viewHolder.selectImageView.setImageResource(R.drawable.btn_unselect);
            }
			return view;
		}
	}
	
	/**
	 * Scan loop driven by message 0. Each handled message starts a scan and schedules the next one
	 * WIFI_RESCAN_INTERVAL_MS later, and resume only queues a message when none is pending, so a
	 * single loop runs.
	 */
	private class Scanner extends Handler {
        private int mRetry = 0;

        void resume() {
            if (!hasMessages(0)) {
            	this.sendEmptyMessage(0);
            }
        }

        /**
         * Drops any pending message and scans immediately.
         */
        void forceScan() {
            removeMessages(0);
            this.sendEmptyMessage(0);
        }

        /**
         * Resetting mRetry gives the next resume a fresh set of retries.
         */
        void pause() {
            mRetry = 0;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message message) 
        {
            if (mWifiManager.startScan()) {
                mRetry = 0;
            } else if (++mRetry >= 3) {
                mRetry = 0;
                return;
            }
            sendEmptyMessageDelayed(0, WIFI_RESCAN_INTERVAL_MS);
        }
	}
}
