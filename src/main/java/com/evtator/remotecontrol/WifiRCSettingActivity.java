/*
 * Activity that lists network remote-control devices and connects to one. It initialises the
 * NetChatServer singleton with myHandler, and both the service's messages and the messages this
 * activity posts itself pass through that handler. The handler updates the shared mTouchObject and
 * redraws the list held by AdapterManager. The refresh button clears the list and starts a scan
 * behind a progress dialog. The scan button opens a dialog for adding an IP by hand, and tapping a
 * row stops the service and connects to that row's address.
 */
package com.evtator.remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;
import com.evtator.remotecontrol.adapter.util.TouchObject;
import com.evtator.remotecontrol.netUtils.NetChatServer;
import com.evtator.remotecontrol.netUtils.NetServerDevice;
import com.evtator.widgets.Toast;

public class WifiRCSettingActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
    ListView mDeviceListView;
    Button mSearchDeviceBtn;
	ImageButton mScanBtn;
    Button mSetVisibleBtn;
    Button mReturnBtn;
    ChatServiceIface mChatService;
    
    public String TAG = "WifiRCSettingActivity";
    private ProgressDialog mProgressDialog;
    /**
     * Shared state between the click handler and myHandler: the clicked position, the clicked
     * device, the address being updated, its status and the last connected address. Each status
     * message overwrites this object before it is passed to setDeviceStatus.
     */
    private TouchObject mTouchObject = new TouchObject();
    public static final int REQUEST_ENABLE = 10000;
    
    /**
     * Last valid IP typed into the add dialog. It is set just before addUserIP reads it.
     */
    private String mUserAddIP = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buletooth_settings);
        
        // The service is given myHandler so it reports scan and connection events back through it.
        // This must happen before findBonedDevice below asks the service for its connected
        // address.
        mChatService = NetChatServer.getInstance();
        mChatService.init(getApplicationContext(), myHandler);
        
        mDeviceListView =(ListView)findViewById(R.id.deviceListView);
        mSearchDeviceBtn = (Button) findViewById(R.id.btn_refresh);
        mReturnBtn = (Button) findViewById(R.id.back_btn);
        mScanBtn = (ImageButton)findViewById(R.id.btn_scan);
		// The mAdapterManager field is declared further down, but it has to be assigned here
		// before setAdapter reads its list adapter.
		mAdapterManager = new AdapterManager(this);

        mDeviceListView.setAdapter(mAdapterManager.getDeviceListAdapter());

        mDeviceListView.setOnItemClickListener(this);
		mSearchDeviceBtn.setOnClickListener(this);
        mReturnBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
        
        mScanBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            	showAlertDialog();
            }});


        // Restores the row for a device that is already connected, so reopening the screen does
        // not show an empty list while a connection is live.
        findBonedDevice();
    }
    
    private AdapterManager mAdapterManager;
	private BluetoothAdapter mBluetoothAdapter;
    /**
     * Posts the change through myHandler instead of applying it directly, so it follows the same
     * path as service messages and obeys mFilterMsg. connectStatus is used as msg.what, so it must
     * be one of the ChatServiceIface codes handled in the switch.
     */
    void updateDeviceConnectStatus (String address, int connectStatus)
    {
        Message msg = myHandler.obtainMessage(connectStatus);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", address);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }
    
    private boolean mFilterMsg = false;
    @Override
    protected void onResume() {
        Log.v(TAG,"onResume");
        super.onResume();
        mFilterMsg = false;
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // While paused, messages are dropped, not held back, so scan results or status changes
        // that arrive in that time never reach the list.
        mFilterMsg = true;
    }
    
    //获取配对列表
    public void findBonedDevice()
    {
        
        // MESSAGE_DEVICE_SCAN_OK must come before MESSAGE_DEVICE_CONNECT_OK, so the row exists
        // before its status is set to connected.
        if(mChatService != null && mChatService.getConnectedAddress() != null){
			Message msg = myHandler.obtainMessage(ChatServiceIface.MESSAGE_DEVICE_SCAN_OK);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", mChatService.getConnectedAddress());
            msg.setData(bundle);
            myHandler.sendMessage(msg);
            
            msg = myHandler.obtainMessage(ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK);
            bundle = new Bundle();
            bundle.putString("device_name", mChatService.getConnectedAddress());
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index of the clicked row is used to fetch the device shown at that position from the
        // adapter.
        mTouchObject.clickDeviceItemId = position;
        mTouchObject.bluetoothDevice = (BluetoothDeviceNew)mAdapterManager.getDeviceListAdapter().getItem(position);
        Log.i(TAG, mTouchObject.bluetoothDevice.getName() + mTouchObject.bluetoothDevice + " position="+position);
		BluetoothDeviceNew device = mTouchObject.bluetoothDevice;
		if(mChatService != null){
			mChatService.stop();
        }
		// This must run before mConnectDevice is overwritten: it resets the previous target's row
		// to the unconnected state. On the first click the address sent is whatever mConnectDevice
		// held before, which may be null.
		updateDeviceConnectStatus(mTouchObject.mConnectDevice, ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);
		mTouchObject.mConnectDevice = device.getAddress();    
		
		mChatService.connectRemoteAddress(mTouchObject.mConnectDevice);
		// The row shows connecting until the service sends a connected or failed message through
		// myHandler.
		updateDeviceConnectStatus(mTouchObject.mConnectDevice, ChatServiceIface.MESSAGE_DEVICE_CONNECTTING);
    }
    
    private void addUserIP()
    {
        if(mUserAddIP != null)
        {
            Message msg = myHandler.obtainMessage(ChatServiceIface.MESSAGE_DEVICE_SCAN_OK);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", mUserAddIP);
            msg.setData(bundle);
            myHandler.sendMessage(msg);
            
            String connected = null;
            if(mChatService != null)
            {
                connected = mChatService.getConnectedAddress();
            }
            if(connected != null && mUserAddIP.equals(connected))
            {
                msg = myHandler.obtainMessage(ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK);
                bundle = new Bundle();
                bundle.putString("device_name", mChatService.getConnectedAddress());
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * This is created with the no-argument Handler constructor during construction, so it is bound
     * to the looper of the thread that creates the activity, and every list update runs there.
     */
    private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
		    if(mFilterMsg)
		    {
		        Log.v(TAG,"devicename handleMessage  mFilterMsg ");
		        return;
		    }
			// CONNECT_OK, CONNECTTING and CONNECT_FAIL set the row status to connected, connecting
			// and failed. SCAN_OK adds a device row, CONNECT_LOST only logs, and SCAN_FINISH closes
			// the search dialog.
			switch (msg.what) {
			case ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK:
				{
					String value = msg.getData().getString("device_name");
					Log.v(TAG,"devicename connected "+value);
					mTouchObject.mConnectDevice = value;
					mTouchObject.mConnectStatus = TouchObject.CONNECT_OK;
					mAdapterManager.setDeviceStatus(mTouchObject);
	                mAdapterManager.updateDeviceAdapter();
	                // Records the most recent successful connection, separately from
	                // mConnectDevice, which later messages overwrite.
	                mTouchObject.mLstConnctedDevice = value;
				}
                break;
			case ChatServiceIface.MESSAGE_DEVICE_CONNECTTING:	
				{
					String value = msg.getData().getString("device_name");
					Log.v(TAG,"devicename connecting "+value);
					mTouchObject.mConnectDevice = value;
					mTouchObject.mConnectStatus = TouchObject.CONNECT_ING;
	                mAdapterManager.setDeviceStatus(mTouchObject);
	                mAdapterManager.updateDeviceAdapter();
				}
	             break;
			case ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL:
				{
					String value = msg.getData().getString("device_name");
					Log.v(TAG,"devicename fail "+value);
					mTouchObject.mConnectDevice = value;
					// A failed connection puts the row back in the unconnected CONNECT_PAIR state;
					// no separate error state is used.
					mTouchObject.mConnectStatus = TouchObject.CONNECT_PAIR;
	                mAdapterManager.setDeviceStatus(mTouchObject);
	                mAdapterManager.updateDeviceAdapter();
				}
                break;	
			case ChatServiceIface.MESSAGE_DEVICE_CONNECT_LOST:
				{
					String value = msg.getData().getString("device_name");
					Log.v(TAG,"devicename lost "+value);
				}
				break;
			case ChatServiceIface.MESSAGE_DEVICE_SCAN_OK:
				{
					String value = msg.getData().getString("device_name");
					Log.v(TAG,"devicename MESSAGE_DEVICE_SCAN_OK "+value);
					// Builds a fresh row for each SCAN_OK, with the fixed name "p200". Its status
					// is CONNECT_OK only when the address matches the service's current
					// connection, and CONNECT_PAIR otherwise.
					NetServerDevice device = new NetServerDevice();
					TouchObject bluetoothObject = new TouchObject();
					bluetoothObject.mConnectDevice = value;
					if(mChatService != null && mChatService.getConnectedAddress()!=null){
						if(mChatService.getConnectedAddress().equals(value)){
							bluetoothObject.mConnectStatus = TouchObject.CONNECT_OK;
						}else{
							bluetoothObject.mConnectStatus = TouchObject.CONNECT_PAIR;
						}
					}else{
						bluetoothObject.mConnectStatus = TouchObject.CONNECT_PAIR;
					}
					device.mTObj = bluetoothObject;
					device.address = value;
					device.name = "p200";
                    mAdapterManager.addBonedDevice(device);
                    mAdapterManager.updateDeviceAdapter();
				}
				break;
	        case ChatServiceIface.MESSAGE_DEVICE_SCAN_FINISH:
	           // The dialog is null if no search was ever started, as happens when SCAN_FINISH
	           // follows a scan that showShearchDialog did not open.
	           if(mProgressDialog != null)
	           {
	               mProgressDialog.dismiss();
	           }
	           break;
			default:
                Log.v(TAG,"case "+msg.what);
				break;
			}
		    super.handleMessage(msg);
		};
	};
	   /**
	    * The layout is inflated as the view and then set again as the window content after show().
	    * The findViewById calls below look up buttons in that window content, so they depend on
	    * this order.
	    */
	   private void showAlertDialog() {
		   	final AlertDialog dialog = new AlertDialog.Builder(this).create();
	        dialog.setView(LayoutInflater.from(this).inflate(R.layout.alert_dialog, null));

	        dialog.show();

	        dialog.getWindow().setContentView(R.layout.alert_dialog);
	        Button btAdd = (Button) dialog.findViewById(R.id.btn_add);
	        Button btCancel = (Button) dialog.findViewById(R.id.btn_cancel);
	        final EditText etContent = (EditText)dialog.findViewById(R.id.et_content);
	       
	        btAdd.setOnClickListener(new View.OnClickListener() {	

	            @Override
	            public void onClick(View v) {
	               
	                // Blank input only shows an error on the field and leaves the dialog open for
	                // another try.
	                if (isNullEmptyBlank(etContent.getText().toString())) {
	                    etContent.setError(getResources().getString(R.string.input_no_empty));
	                } else {
	                        dialog.dismiss();//关闭Dialog
	                        String address = etContent.getText().toString();
	                        //检测ip地址是否合法
	                        boolean isIP = NetChatServer.isIP(address);
	                        Log.v(TAG,"ip: "+etContent.getText().toString()+"isIP: "+isIP);
	                        if(isIP)
	                        {
	                            mUserAddIP = address;
	                            addUserIP();
	                        }
	                        else
	                        {
	                            // Toast here comes from com.evtator.widgets and is given a duration
	                            // of 3000.
	                            Toast.makeText(WifiRCSettingActivity.this, R.string.illegal_IP, 3000).show();                           
	                        }
	                }
	            }
	        });
	        btCancel.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	 dialog.dismiss();
	            }
	        });
	    }
	    /**
	     * Whitespace-only input counts as blank: "   " trims to "", so it returns true.
	     */
	    private static boolean isNullEmptyBlank(String str) {

	        if (str == null || "".equals(str) || "".equals(str.trim())) {
	            return true;
	        }
	        return false;
	    }
	   /**
	    * A single ProgressDialog is created on first use and reused for every later refresh.
	    */
	   private void showSearchDialog(){
		    
	        if(mProgressDialog == null ){
	        	mProgressDialog = new ProgressDialog(this);
	        	mProgressDialog.setMessage(getResources().getString(R.string.searching_devices));
		        }
		   mProgressDialog.show();
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_refresh:
			{
				// Scanning is only possible with a NetChatServer. The search dialog stays up until
				// MESSAGE_DEVICE_SCAN_FINISH arrives.
				if(mChatService != null && mChatService instanceof NetChatServer)
				{
				    showSearchDialog();
				    if(mAdapterManager != null){
				    	// Old rows are cleared before the scan so the list shows only devices that
				    	// answer the new scan.
				    	mAdapterManager.clearDevice();
				    }
				    mAdapterManager.updateDeviceAdapter();
					NetChatServer chatServer = (NetChatServer)mChatService;
					chatServer.scan();	
	
				}
				 break;
		    }
		}
	}

}
