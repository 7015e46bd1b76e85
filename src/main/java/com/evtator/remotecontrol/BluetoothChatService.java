/*
 * A single shared client that talks to BluetoothService two ways: commands go through the bound
 * IBtService interface and results come back as broadcasts. init must run first. It stores the
 * context and UI handler, registers a receiver for frombtService.action, and starts and binds the
 * service. Command methods encode a Bundle or key code with BluetoothSendRecv.combineData and pass
 * the bytes to write, which drops them until the binder arrives. The receiver turns each result
 * broadcast into a handler message with the broadcast's data_what code, and a connect request made
 * during binding is held in mToConnectDev until onServiceConnected.
 */
package com.evtator.remotecontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtator.remotecontrol.service.BluetoothService;
import com.evtator.remotecontrol.service.IBtService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side proxy that forwards commands through a bound IBtService and relays results to a UI
 * handler. It is one shared instance.
 */
public class BluetoothChatService implements ChatServiceIface {

	/**
	 * Uses the int overload of combineData for a key code. It returns 0 whatever becomes of the
	 * write, since write reports no outcome.
	 */
	public int send_keys(int combined_key) {
		write(BluetoothSendRecv.combineData(combined_key));
		return 0;
	}

	/**
	 * Writes are silently dropped while the service is not bound.
	 */
	public void write(byte[] out) {
		if(iService!=null)
		{
			// A RemoteException, such as one from a dead service process, is only logged, and
			// those bytes are lost.
			try {
				iService.write(out);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * This method and the request methods below differ only in name: each serialises its Bundle
	 * with combineData and writes it. Nothing added here tells the requests apart.
	 */
	public int terminal_info_req(Bundle info) {
		write(BluetoothSendRecv.combineData(info));
		return 0;
	}

	public int terminal_id_req(Bundle id) {
		write(BluetoothSendRecv.combineData(id));
		return 0;
	}

	public int terminal_reg_start(Bundle reg) {
		write(BluetoothSendRecv.combineData(reg));
		return 0;
	}

	public int terminal_reg(Bundle reg) {
		write(BluetoothSendRecv.combineData(reg));
		return 0;
	}
	
	public int cfg_net_req(Bundle cfg) {
		write(BluetoothSendRecv.combineData(cfg));
		return 0;
	}
	
	public int release_offline_prog_req(Bundle req) {
		write(BluetoothSendRecv.combineData(req));
		return 0;
	}
	
	public int param_req(Bundle param) {
		write(BluetoothSendRecv.combineData(param));		
		return 0;
	}
	
	/**
	 * Package-private unlike the other request methods, so only classes in
	 * com.evtator.remotecontrol can call it.
	 */
	int param_cfg_req(Bundle param) {
		write(BluetoothSendRecv.combineData(param));		
		return 0;
	}
	
	
    private void proc_read_bytes(byte[] buffer)
    {
    	List<Bundle> bundleList  = BluetoothSendRecv.recv_parse(buffer);
    	if ( (mHandler != null) && (bundleList != null) )
    	{
    		for(Bundle bundle : bundleList){
	    		String action = bundle.getString("action"); 
	    		if (action != null){
	        		// A "hello" packet is echoed back as the whole raw buffer, and any later
	        		// bundles in the same buffer are not delivered.
	        		if ("hello".equals(action)) {
	        			write(buffer);
	        			return;
	        		}			
	    		}

	        	// Send the obtained bytes to the UI Activity
	        	Message msg = null;
	    		// Every other parsed bundle reaches the UI as MESSAGE_READ.
	    		msg = mHandler.obtainMessage(MESSAGE_READ);
	        	msg.setData(bundle);	        	
	        	mHandler.sendMessage(msg);    	        	
    		}
    	}        
    }
    
    /**
     * Needs the stored context and returns false without one. A true result means only that the
     * bind was accepted; iService stays null until onServiceConnected runs later on the main
     * thread.
     */
    private boolean bindMyService()
    {
    	if(mContext == null)
    	{
    		Log.d(TAG, "mContext == null");
    		return false;
    	}
    	Log.d(TAG, "bindMyService");
    	boolean ret;    	
    	Intent serviceIntent =new Intent(mContext, BluetoothService.class);
    	// The service is started before binding, so it keeps running after this client unbinds.
    	mContext.startService(serviceIntent);
    	
    	ret = mContext.bindService(serviceIntent, servupdateServiceConnection,Context.BIND_AUTO_CREATE);
    	Log.d(TAG, "bindMyService " + ret);
    	// isBinding marks a pending bind. It is cleared in onServiceConnected, so connect requests
    	// made meanwhile are queued.
    	if(ret)
    		isBinding = true;
    	return ret;
    }
    private static final boolean D = true;
    /**
     * This is the name for insecure connection
     */
    private static final String NAME_INSECURE = "BluetoothChatInsecure";
    /**
     * This is the name for secure connection
     */
    private static final String NAME_SECURE = "BluetoothChatSecure";
    
    private static final UUID MY_UUID_SECURE =
        UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private static final UUID MY_UUID_INSECURE =
        UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one handler, context and binding.
     */
    private static BluetoothChatService instance = new BluetoothChatService();
    

    // Member fields
    private BluetoothAdapter mBluetoothAdapter;
    private final BluetoothAdapter mAdapter;
    /**
     * The one UI handler that receives every result. Each init call replaces it, so only the
     * screen that called init most recently gets messages.
     */
    private Handler mHandler = null;
    private int mState;
    private String mConnectedAddress;
    private Map<BluetoothDevice, Boolean> connectMap = new HashMap<BluetoothDevice,Boolean>();

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every remote call outside
     * the connection callback checks it for null first.
     */
    private IBtService iService = null;
    /**
     * Cleared once it has been sent, so the saved address goes out only once.
     */
    private String	mToConnectDev;
    
    final ServiceConnection servupdateServiceConnection = new ServiceConnection() {

        // Only the binder is cleared here and isBinding stays false, so a connect request made
        // before the next bind fails at once.
        public void onServiceDisconnected(ComponentName name) {
        	Log.d(TAG, "onServiceDisConnected");
        	iService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
        	Log.d(TAG, "onServiceConnected");
        	// asInterface wraps the raw binder so that IBtService methods become cross-process
        	// calls, or direct calls when the service runs in the same process.
        	iService = IBtService.Stub.asInterface(service);
        	isBinding = false;
        	// Sends the one connect request saved while the bind was pending; only the latest
        	// address is kept.
        	if(mToConnectDev != null)
        	{
            	try {
            		Log.v(TAG, "connectRemoteAddress ");
            		iService.connectBlueMACDevice(mToConnectDev);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            	mToConnectDev = null;
        	}
        }
    };
    private boolean isBinding = false;
    /**
     * Static although the object is a singleton. It holds whatever Context the last init passed,
     * and every bind, registration and broadcast uses it.
     */
    private static Context mContext;
    
    private boolean mIsRegister =false;
    ServBtReceiver hostAPkgReceiver = new ServBtReceiver();
    /**
     * Turns each result broadcast into a Message for the UI handler, using the data_bundle extra
     * as the message data and data_what as the message code.
     */
    public class ServBtReceiver extends BroadcastReceiver{
 
        @Override
        public void onReceive(Context context, Intent intent)
        {
                if (intent.getAction().equals("frombtService.action"))
                {
                        Log.e(TAG, "ACTION_FROM_BT_SERVICE");                      
                        Bundle fromBundle = intent.getBundleExtra("data_bundle");
                		if(mHandler!=null)
                		{
                			// A bare Message works here because sendMessage sets the handler as
                			// its target.
                			Message message = new Message();
                			message.setData(fromBundle);
                			int what = intent.getIntExtra("data_what", -1);
                			// Broadcasts without a data_what extra are dropped instead of being
                			// sent with a default code.
                			if(what == -1)
                			{
                				Log.e(TAG, "what == --1 ,put what value");
                				return;
                			}
                			message.what = what;
                			mHandler.sendMessage(message);
                		}
                }              
        }
    }    
    
    /**
     * Does nothing without a context; otherwise it registers the receiver on mContext for results
     * from the service.
     */
    private void servBtRegisterReceiver()
    {
    	if(mContext==null)
    		return;
    	IntentFilter filter = new IntentFilter();
        filter.addAction("frombtService.action");
        // Android 13 and later require an export flag. The receiver is not exported, so only this
        // app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(hostAPkgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(hostAPkgReceiver, filter);
        }
        mIsRegister = true;

    }
    
    private void servBtUnRegisterReceiver()
    {
    	// Guards against unregistering twice, which would throw IllegalArgumentException.
    	if(mIsRegister&&mContext!=null)
    	{
        	mContext.unregisterReceiver(hostAPkgReceiver);
        	mIsRegister = false;
    	}
    }
    private void sendMsgToService(Intent intent)
    {
        Intent in= new Intent("tobtService.action");
        // The given Intent is nested as the data_bundle extra, not merged into the outgoing
        // intent.
        in.putExtra("data_bundle", intent);
        mContext.sendBroadcast(in);
    }
    
    
    /**
     * Constructor. Prepares a new BluetoothChat session.
     */
    private BluetoothChatService() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
    }

    
    /**
     * Return the shared client instance. */
    public static BluetoothChatService getInstance() {
        return instance;
    }

    /**
     * Set the context and the UI handler; registers the receiver and binds the service. */
    public synchronized void init(Context context,Handler handler) {
    	// setContext registers the receiver, and binds the service when no binder is held; each
    	// init call repeats this with the new context.
    	setContext(context);
    	SetUIHandler(handler);
    	
    }
    
    /**
     * Replaces the handler outright; passing null stops all result delivery.
     */
    private void SetUIHandler(Handler handler){
    	mHandler = handler;
    }
    
    public synchronized void start() {
    }

    /**
     * Connect to a remote device.
     * @param mac  The address of the device to connect
     */
    public synchronized void connectBlueMACDevice(String mac) {
    	connectRemoteAddress(mac);
    }
   
    /**
     * Has three outcomes. When bound, the address goes straight to the service. When a bind is
     * pending, the address is saved for onServiceConnected. Otherwise the UI gets
     * MESSAGE_DEVICE_CONNECT_FAIL carrying the address. For example, a call made right after init,
     * before the binder arrives, finds isBinding true, so the address waits in mToConnectDev.
     */
    public synchronized void connectRemoteAddress(String mac){
    	Log.v(TAG,"connectRemoteAddress");
    	if(iService == null)
    	{
    		if(isBinding)
    		{
        		Log.v(TAG,"connectRemoteAddress isBinding");
    			// If no bind is in progress, the attempt fails at once with MESSAGE_DEVICE_CONNECT_FAIL.
    			mToConnectDev = mac;
    		}
    		else
    			connectionFailed(mac);
    		return;
    	}
    	try {
    		// Only hands the address over; a RemoteException is logged and nothing is reported to
    		// the UI.
    		iService.connectBlueMACDevice(mac);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    /**
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    private void connectionFailed(String blueMac) {
    	Log.v(TAG,"connectionFailed");
        // Send a failure message back to the Activity
    	synchronized (this) {
            // Locking on this matches the synchronized methods, so init cannot swap mHandler
            // between this null check and the send.
            if (mHandler != null) {
            	// MESSAGE_DEVICE_CONNECT_FAIL carries the device address under DEVICE_ADDRESS and is
            	// shared by failed and lost connections.
            	Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_CONNECT_FAIL);
            	Bundle bundle = new Bundle();
            	bundle.putString(BluetoothChatService.DEVICE_ADDRESS, blueMac);
            	msg.setData(bundle);
            	mHandler.sendMessage(msg);
    		}
        }
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    private void connectionLost(String blueMac) {
        // Send a failure message back to the Activity
    	synchronized (this) {
            if (mHandler != null) {
            	Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_CONNECT_FAIL);
            	Bundle bundle = new Bundle();
            	bundle.putString(BluetoothChatService.DEVICE_ADDRESS, blueMac);
            	msg.setData(bundle);
            	mHandler.sendMessage(msg);
    		}
    	}
    }
    
    /**
     * A blocking cross-process call made on the caller's thread; it is not synchronized with the
     * connect methods.
     */
    public String getConnectedAddress() {
    	if(iService != null )
		{			
			try {
				// Returns null when unbound or when the remote call throws.
				return iService.getConnectedAddress();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    	return null;
    }
    
    public synchronized void stop() {
    	
    	Log.d(TAG, "stop");
    }
    public void scan()
    {


    }
    private void setContext(Context ctx){
    	Context oldCtx = 	mContext;
    	// The new context is used by the registration and bind that follow, and by every later
    	// broadcast and bind.
    	mContext = ctx;
    	// Each call registers the receiver again without unregistering the old one, and it rebinds
    	// only while no service is bound.
    	servBtRegisterReceiver();
    	if(iService==null)
    		bindMyService();    	
    }
    
    private static final String TAG = "BluetoothChatService";
    
    /**
     * The key name says "device_name" but the value stored under it is a MAC address.
     */
    public static final String DEVICE_ADDRESS = "device_name";
    public static final String TOAST = "toast";

	
	// Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device 
	
	
	
}
