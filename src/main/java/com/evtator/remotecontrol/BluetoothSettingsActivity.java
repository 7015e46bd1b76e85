/*
 * Lists Bluetooth devices and lets the user connect to one, pairing it first when needed. onCreate
 * gives myHandler to the shared chat service through init, installs an AdapterManager as the list
 * adapter, adds any device the service is already connected to, and posts a simulated tap on the
 * refresh button to start a search. Status changes, including those raised here through
 * updateDeviceConnectStatus, arrive as messages on myHandler. myHandler copies the address and
 * status into the shared TouchObject and pushes that object into the AdapterManager. A bond-state
 * broadcast that reports bonding complete starts a connect, and a MAC address returned by the
 * scanner screen is added to the list and connected.
 */
package com.evtator.remotecontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;
import com.evtator.remotecontrol.adapter.util.TouchObject;
import com.evtator.remotecontrol.listener.SearchDeviceBtnClickListener;
import com.evtator.widgets.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothSettingsActivity extends Activity implements
        AdapterView.OnItemClickListener {
	public String TAG = "BluetoothSettingsActivity";
	/**
	 * onActivityResult treats this code as the enable-Bluetooth result: RESULT_OK starts
	 * discovery, and anything else shows a failure toast.
	 */
	public final static int REQUEST_ENABLE = 10000;
	/**
	 * Used to launch ScannerActivity; its result carries the target MAC address in the "btmac"
	 * extra.
	 */
	public final static int REQUEST_SCAN = 1;
	public final static int REQUEST_CODE_OPEN_GPS = 2;
	/**
	 * Matched in onRequestPermissionsResult, which reports the outcome back to the search
	 * listener.
	 */
	public final static int REQUEST_CODE_PERMISSION_LOCATION = 3;
    /**
     * Set to the current instance in onCreate; since it is static, it refers to whichever instance
     * was created last.
     */
    private static Activity context;
    public Button mSearchDeviceBtn;
    public ImageButton mScanBtn;
    public Button mReturnBtn;
    public ProgressBar mProgressBar;
    public LinearLayout layout_2;
    public ListView mDeviceListView;
    public Button mSetVisibleBtn;
    protected AdapterManager mAdapterManager;
    ChatServiceIface mChatService;
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Shared through the application object. myHandler overwrites its address and status before
     * every setDeviceStatus call, so it serves as a reusable scratch record rather than per-device
     * state.
     */
    protected TouchObject mTouchObject;
    private BluetoothApplication mApplication;
    private SearchDeviceBtnClickListener mSearchDeviceBtnClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.buletooth_settings);
        this.context = this;
        // The application context, not the activity, is passed along with myHandler.
        mChatService = BluetoothChatService.getInstance();
        mChatService.init(getApplicationContext(), myHandler);
        layout_2 = (LinearLayout) this.findViewById(R.id.layout);

        mDeviceListView = (ListView) this.findViewById(R.id.deviceListView);
        mSearchDeviceBtn = (Button)this.findViewById(R.id.btn_refresh);
		mReturnBtn = (Button)this.findViewById(R.id.back_btn);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar01_id);

        mScanBtn = (ImageButton)this.findViewById(R.id.btn_scan);

        mApplication = BluetoothApplication.getInstance();
        mTouchObject = mApplication.getTouchObject();

        mAdapterManager = new AdapterManager(this);

        // Stores the manager on the application object so it can be reached outside this activity.
        mApplication.setAdapterManager(mAdapterManager);

        mDeviceListView.setAdapter(mAdapterManager.getDeviceListAdapter());

        mSearchDeviceBtnClickListener = new SearchDeviceBtnClickListener(this, mProgressBar);
        mDeviceListView.setOnItemClickListener(this);
        mSearchDeviceBtn.setOnClickListener(mSearchDeviceBtnClickListener);
	    mReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothSettingsActivity.this.finish();
			}
		});
	   mScanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BluetoothSettingsActivity.this,
						ScannerActivity.class);
				startActivityForResult(intent, REQUEST_SCAN);
				
			}
		});

        // The bond receiver is registered here, unregistered in onStop and registered again in
        // onStart.
        initPairFilter();
        initAddDevices();
        Log.d(TAG,"onCreate");
    }

    /**
     * The search is posted rather than called directly, so it runs on the main looper after
     * onCreate has returned.
     */
    private void initAddDevices(){

        addConnectedDevice();

        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs the refresh button's listener as if the button were tapped, reusing its
                // search logic.
                mSearchDeviceBtnClickListener.onClick(mSearchDeviceBtn);
            }
        });

    }

    /**
     * Stops any current link, then switches to the given device. The previously selected address
     * is marked failed, the new address is stored and connected, and its row is marked connecting.
     * The old address is copied into its message before the field is overwritten, and all status
     * changes are applied later by myHandler, in the order they were sent.
     */
    public void onClickConnectDevice(BluetoothDevice device){
	    if(mChatService != null){
	        mChatService.stop();
        }
        updateDeviceConnectStatus(mTouchObject.mConnectDevice,ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);
        mTouchObject.mConnectDevice = device.getAddress();
        mChatService.connectRemoteAddress(mTouchObject.mConnectDevice);
        updateDeviceConnectStatus(mTouchObject.mConnectDevice,ChatServiceIface.MESSAGE_DEVICE_CONNECTTING);
    }

    /**
     * Adds the service's current connection to the list as CONNECT_OK. Nothing happens when there
     * is no connected address or manager, or when getDefaultAdapter returns null because the
     * device has no Bluetooth.
     */
    public void addConnectedDevice(){
	    String deviceAddress = mChatService.getConnectedAddress();
        if(mBluetoothAdapter == null){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(deviceAddress != null && mBluetoothAdapter != null && mAdapterManager != null) {
            BluetoothDeviceNew deviceNew = new BluetoothDeviceNew();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
            TouchObject tobj = new TouchObject();
            tobj.mConnectDevice = deviceAddress;
            tobj.mConnectStatus = TouchObject.CONNECT_OK;
            deviceNew.mDevice = device;
            deviceNew.mTObj = tobj;
            Log.v(TAG, "add addConnectedDevice :" + tobj.mConnectDevice + "name:"+ device.getName());
            mAdapterManager.addBonedDevice(deviceNew);
            mAdapterManager.updateDeviceAdapter();
        }
    }

    //把正连接的设备加到连接列表里
    //连接设备
    public void addConnectingDevice(String deviceAdress){
        // deviceAddress is the service's current connection, while the parameter deviceAdress is
        // the target. When they are equal, the device is already connected and nothing is added.
        String deviceAddress =  mChatService.getConnectedAddress();
        if(mBluetoothAdapter == null){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(deviceAdress != null){
            if(deviceAddress != null && deviceAddress.equals(deviceAdress)) {
                Log.v(TAG, "deviceAdress already exist!!!");
                return;
       	    }

           if(deviceAdress != null && mBluetoothAdapter != null && mAdapterManager != null) {
               // The target row is reset to paired before the new entry is added and marked
               // connecting.
               updateDeviceConnectStatus(deviceAdress,ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);
               BluetoothDeviceNew deviceNew = new BluetoothDeviceNew();
               BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAdress);

                // An unbonded device starts pairing here, but the entry is still added and a
                // connect is still requested below, whether or not bonding has finished.
                if(device != null && device.getBondState() == BluetoothDevice.BOND_NONE){
                    try {
                        Boolean returnValue = false;
                        Class btDeviceInstance = BluetoothDevice.class;
                        // createBond is looked up and invoked by reflection. Any failure is only
                        // printed, and the method goes on to add and connect the device.
                        Method createBondMethod = btDeviceInstance.getMethod("createBond");
                        Log.d("BlueToothTestActivity", "开始配对");
                        try {
                            returnValue = (Boolean) createBondMethod.invoke(device);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }

                TouchObject tobj = new TouchObject();
               tobj.mConnectDevice = deviceAdress;
               tobj.mConnectStatus = TouchObject.CONNECT_ING;
               deviceNew.mDevice = device;
               deviceNew.mTObj = tobj;
               Log.v(TAG, "add paired :" + tobj.mConnectDevice + "name:"+ device.getName());
               mAdapterManager.addBonedDevice(deviceNew);
               mAdapterManager.updateDeviceAdapter();

               // The current connection is shown as paired, then the target as connecting. Both
               // changes go through the handler queue in this order.
               updateDeviceConnectStatus( mChatService.getConnectedAddress(),ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);
               updateDeviceConnectStatus(deviceAdress,ChatServiceIface.MESSAGE_DEVICE_CONNECTTING);

               if(mChatService != null){
                   mChatService.connectRemoteAddress(deviceAdress);
               }}
        	}
    }

    /**
     * Sends a status change through myHandler instead of updating the list directly, so local and
     * service-raised changes follow one path on the main thread, in queue order. The address is
     * stored under DEVICE_ADDRESS, the key handleMessage reads. If mFilterMsg is true when the
     * message is handled, the change is discarded.
     */
    void updateDeviceConnectStatus(String address,int what){

        Message msg = myHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(ChatServiceIface.DEVICE_ADDRESS, address);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    /**
     * Resyncs the list with the service. The address the manager shows as connected is first
     * marked failed, then the service's connected address, if there is one, is marked OK. Because
     * FAIL is queued before OK, when both are the same address the row ends as OK.
     */
    void checkConnectStatus(){
        if(mChatService != null) {
            if (mChatService.getConnectedAddress() != null) {
                if (mAdapterManager != null && mAdapterManager.getConnectedDevice() != null) {
                    updateDeviceConnectStatus(mAdapterManager.getConnectedDevice(), ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);
                }
                updateDeviceConnectStatus(mChatService.getConnectedAddress(), ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK);
            } else {
                 if (mAdapterManager != null && mAdapterManager.getConnectedDevice() != null) {
                     updateDeviceConnectStatus(mAdapterManager.getConnectedDevice(), ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);
                 }
            }
        }
    }

    /**
     * Each status case writes the message's address and a status into mTouchObject and hands it to
     * the manager. CONNECT_FAIL maps to CONNECT_PAIR, CONNECT_OK to CONNECT_OK, and CONNECTTING to
     * CONNECT_ING.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            Log.d(TAG, "msg:" + msg.what);
            // mFilterMsg is set in onPause and cleared in onResume, so messages handled while the
            // screen is paused are dropped, not deferred.
            if(mFilterMsg){
                Log.v(TAG, "devicename handleMessage " +" mFilterMsg ");
                return;
            }

            switch (msg.what) {
            case ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL:
            	String mDeviceAddress = msg.getData().getString(ChatServiceIface.DEVICE_ADDRESS);
            	Log.v(TAG, "devicename fail " + mDeviceAddress);
            	mTouchObject.mConnectDevice = mDeviceAddress;
                mTouchObject.mConnectStatus = TouchObject.CONNECT_PAIR;
                mAdapterManager.setDeviceStatus(mTouchObject);
                mAdapterManager.updateDeviceAdapter();
                break;
            case ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK:
            	String mDeviceName = msg.getData().getString(ChatServiceIface.DEVICE_ADDRESS);
            	Log.v(TAG, "devicename connected " + mDeviceName);
            	mTouchObject.mConnectDevice = mDeviceName;
                mTouchObject.mConnectStatus = TouchObject.CONNECT_OK;
                mAdapterManager.setDeviceStatus(mTouchObject);
                mAdapterManager.updateDeviceAdapter();
                // Also remembers the address as the last device that connected.
                mTouchObject.mLstConnctedDevice = mDeviceName;
                break;
                
            // A lost connection is only logged and the row's status is left as it was.
            case ChatServiceIface.MESSAGE_DEVICE_CONNECT_LOST:
            	String mDeviceName2 = msg.getData().getString(ChatServiceIface.DEVICE_ADDRESS);
            	Log.v(TAG, "devicename lost " + mDeviceName2);
                break;
            case ChatServiceIface.MESSAGE_DEVICE_CONNECTTING:
                String mDeviceAddtong = msg.getData().getString(ChatServiceIface.DEVICE_ADDRESS);
                Log.v(TAG, "devicename connecting " + mDeviceAddtong);
                mTouchObject.mConnectDevice = mDeviceAddtong;
                mTouchObject.mConnectStatus = TouchObject.CONNECT_ING;
                mAdapterManager.setDeviceStatus(mTouchObject);
                mAdapterManager.updateDeviceAdapter();
                break;
            default:
                Log.v(TAG, "case " + msg.what);
                break;
            }
            super.handleMessage(msg);
        }
    };

	/**
	 * Of the actions registered in initPairFilter, only ACTION_BOND_STATE_CHANGED is acted on
	 * here.
	 */
	private BroadcastReceiver mPairStateChangeReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	                String action = intent.getAction();

	                if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
	                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                        Log.v(TAG, "device mPairStateChangeReceiver ");
	                        // The list is redrawn before the null check, so it refreshes even when
	                        // the broadcast carries no device.
	                        mAdapterManager.updateDeviceAdapter();
	                        if (device == null) return;
	                        switch(device.getBondState()){
	                                default:
	                                        break;

	                                case BluetoothDevice.BOND_NONE:
	                                        Log.d(TAG, "取消配对");
	                                        break;
	                                case BluetoothDevice.BOND_BONDING:
	                                        Log.d(TAG, "正在配对......");
	                                        break;
	                                case BluetoothDevice.BOND_BONDED:
	                                        Log.d(TAG, "完成配对");
	                                        // Once bonding completes, the row is reset to paired
	                                        // and a connect starts immediately, so pairing begun
	                                        // from onItemClick continues into a connection without
	                                        // a second tap.
	                                        updateDeviceConnectStatus( device.getAddress() ,ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL);
                                            onClickConnectDevice(device);
	                                        break;
	                        }
	                }
	        }
	};

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
    	super.onResume();
        mFilterMsg = false;
    }

    private boolean mFilterMsg = false;
    /**
     * onCreate registers the receiver and sets this flag, so the onStart that follows skips a
     * second registration. After onStop clears the flag, the next onStart registers again.
     */
    private boolean mPairFilterRegistered = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (!mPairFilterRegistered) {
            initPairFilter();
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
	
	@Override
	protected void onStop() {
		super.onStop();
        Log.d(TAG, "onStop");
        // A flag records whether the receiver is registered, so a second onStop does not
        // unregister it twice.
        unregisterFilter();
        if (mSearchDeviceBtnClickListener != null) {
            mSearchDeviceBtnClickListener.cancelSearch();
        }
        // Drops queued status messages, and the posted search if it has not yet run, so none of
        // them run after the activity stops.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mFilterMsg = true;
    }

    private void unregisterFilter(){
        if(mPairFilterRegistered){
            unregisterReceiver(mPairStateChangeReceiver);
            mPairFilterRegistered = false;
        }
    }
    private void initPairFilter(){
        IntentFilter filter = new IntentFilter();
        //设置广播信息过滤
        filter.addAction(BluetoothDevice.ACTION_FOUND);//每搜索到一个设备就会发送一个该广播
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//当绑定状态改变时就会发送该广播
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);//当扫描模式改变时就会发送该广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//当本地蓝牙适配器状态改变时，该隐式意图被执行
        registerReceiver(mPairStateChangeReceiver, filter);
        mPairFilterRegistered = true;
    }
    
    /**
     * The listener is notified only when the number of results equals the number of permissions it
     * requested and every result is granted. A count mismatch, including a zero request count,
     * shows a failure toast. A matching count with any denial, such as two results of granted and
     * denied, does neither.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
    		String[] permissions, int[] grantResults) {
    	switch (requestCode) {
    		case REQUEST_CODE_PERMISSION_LOCATION: {
    			Log.e(TAG, "onRequestPermissionsResult" + permissions + "grantResults.length " + grantResults.length);
    			int requestPermissionCount = mSearchDeviceBtnClickListener.getRequestPermissionCount();
    			if (requestPermissionCount > 0 && grantResults.length == requestPermissionCount) {
    				boolean permission_granted = true;
    				for (int i = 0; i < requestPermissionCount; i++) {
    					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
    						permission_granted = false;
    						break;
    					}
    				}
    				if (permission_granted) {
					Log.d(TAG, "REQUEST_CODE_PERMISSION_LOCATION OK");
					mSearchDeviceBtnClickListener.onPermissionGrantedAll();
    				}
    			} else {
    				Toast.makeText(this, R.string.fail_authorized, 3000).show();
    			}
    		}
    		break;
    		default:
    		break;
    	}
    	
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "requestCode " + requestCode + " resultCode " + resultCode);
		// The search listener sees every result first; when it claims the result, nothing else
		// runs.
		if(mSearchDeviceBtnClickListener.onBlePermissionOpenResult(requestCode, resultCode, data)){
			return;
		}else if(requestCode == REQUEST_ENABLE){
            if (resultCode == RESULT_OK) {
                findBonedDevice();
                mSearchDeviceBtnClickListener.beginDiscovery();
            } else {
                Toast.makeText(this, R.string.fail_open_bluetooth, 3000).show();
            }
        }else if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
                findBonedDevice();
			}
		} else if (REQUEST_SCAN == requestCode) {
            if (Activity.RESULT_OK == resultCode){
                if (data != null) {
                    // A null extra is passed through unchanged, and addConnectingDevice ignores
                    // it.
                    String btmac = data.getStringExtra("btmac");
                    Log.v(TAG, "scan ok" + btmac);
                    addConnectingDevice(btmac);
                }
            }
		}
	}
    public void findBonedDevice(){

    }
    public void changeSearchBtnText() {
        mSearchDeviceBtn.setText(getResources().getString(R.string.search_again));
    }
    /**
     * An unbonded row starts pairing, and the bond receiver connects once pairing completes. A
     * bonded row connects directly. A row that is still bonding does neither.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mTouchObject.clickDeviceItemId = position;
        mTouchObject.bluetoothDevice = (BluetoothDeviceNew)mAdapterManager.getDeviceListAdapter().getItem(position);
        Log.i(TAG, mTouchObject.bluetoothDevice.getName() + mTouchObject.bluetoothDevice
                + " position=" + position);
        BluetoothDevice device = mTouchObject.bluetoothDevice.mDevice;
        if(device.getBondState()==BluetoothDevice.BOND_NONE){
            try {
                Boolean returnValue = false;
                Class btDeviceInstance = BluetoothDevice.class;
                Method createBondMethod = btDeviceInstance.getMethod("createBond");
                Log.d("BlueToothTestActivity", "开始配对");
                try {
                    returnValue = (Boolean) createBondMethod.invoke(device);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }else if(device.getBondState()==BluetoothDevice.BOND_BONDED){
            onClickConnectDevice(device);
        }
    }
}
