/*
 * Starts a Bluetooth device search when a view is clicked. The click rebuilds the shared device
 * list, checks the location permissions, and then calls beginDiscovery. beginDiscovery registers a
 * ScanBluetoothReceiver for device and adapter events, shows a progress bar or a progress dialog,
 * and hides an optional text view. If a scan is already running, it is cancelled first. A
 * ScanBluetoothReceiverInternal and a 300 ms timeout on the handler then wait for the finish
 * event, after which finishDiscover starts a new search. The public onPermissionGrantedAll and
 * onBlePermissionOpenResult resume this flow after the permission and settings requests return.
 */
package com.evtator.remotecontrol.listener;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtator.remotecontrol.BluetoothApplication;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.remotecontrol.BluetoothSettingsActivity;
import com.evtator.remotecontrol.R;
import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;
import com.evtator.remotecontrol.receiver.ScanBluetoothReceiver;
import com.evtator.remotecontrol.receiver.ScanBluetoothReceiverInternal;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps its receivers and adapter reference across clicks, so the same listener has
 * to be used for cancelSearch to unregister what its searches registered.
 */
public class SearchDeviceBtnClickListener implements View.OnClickListener{

    /**
     * The device list manager is shared through the BluetoothApplication singleton, so clearing it
     * on click also clears what other screens show from it.
     */
    private AdapterManager mAdapterManager;
    /**
     * Every constructor sets mActivity and mContext to the same activity. mActivity is used for
     * receivers and the instanceof check; mContext is used for permissions, dialogs and strings.
     */
    private Activity mActivity = null;
    /**
     * Stays null until the first onClick. beginDiscovery and finishDiscover dereference it, so
     * they rely on a click having happened first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Used only when no progress bar was supplied; a new dialog is created on every search start.
     */
    private ProgressDialog mProgressDialog ;
    private TextView mTextView;
    /**
     * -1 means no prize type was given, which selects the ScanBluetoothReceiver constructor
     * without the extra argument.
     */
    private int mPrizeType = -1;
	/**
	 * Both receiver fields are non-null only while registered and are set back to null on
	 * unregister, so no receiver is unregistered twice.
	 */
	private ScanBluetoothReceiver mScanBluetoothReceiver = null;
	private ScanBluetoothReceiverInternal mScanBluetoothReceiverInternal = null;
	private ProgressBar mProgressBar;
    private AlertDialog mAlertDialog;
    private BluetoothChatService mChatService;
    
    private String Tag = "SearchDeviceBtnClickListener";
    
    
    private  Activity mContext;

    /**
     * With this constructor there is no text view to hide and the prize type stays -1.
     */
    public SearchDeviceBtnClickListener(Activity context,ProgressBar progress){
        mActivity = context;
        
        mAdapterManager = BluetoothApplication.getInstance().getAdapterManager();
        mProgressBar = progress;
        mContext = context;
    }
    
    public SearchDeviceBtnClickListener(Activity context,ProgressBar progress,TextView textView){
        mActivity = context;
        
        mAdapterManager = BluetoothApplication.getInstance().getAdapterManager();
        mProgressBar = progress;
        mContext = context;
        mTextView = textView;
    }
    
    /**
     * prize is passed on to ScanBluetoothReceiver unless it equals -1, in which case it is treated
     * as absent.
     */
    public SearchDeviceBtnClickListener(Activity context,ProgressBar progress,TextView textView,int prize){
        mActivity = context;
        
        mAdapterManager = BluetoothApplication.getInstance().getAdapterManager();
        mProgressBar = progress;
        mContext = context;
        mTextView = textView;
        mPrizeType = prize;
    }
    
    /**
     * Uses its own default adapter reference rather than mBluetoothAdapter, so turning Bluetooth
     * on does not depend on onClick having set the field.
     */
    public void checkPermissions(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(!bluetoothAdapter.isEnabled()){
            // enable() returns before the adapter is on, so beginDiscovery may find it in a
            // turning-on state; the 2000 ms retry there covers that.
            bluetoothAdapter.enable();
        }
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(
                    mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] array = permissionList.toArray(new String[permissionList.size()]);
            // Records how many permissions were asked for. For example, if only
            // ACCESS_FINE_LOCATION is missing, the count is 1 and the request uses
            // REQUEST_CODE_PERMISSION_LOCATION.
            mRequestPermissionCount = permissionList.size();
            ActivityCompat.requestPermissions(mContext,array, BluetoothSettingsActivity.REQUEST_CODE_PERMISSION_LOCATION);
        }else{
            onPermissionGrantedAll();
            mRequestPermissionCount = 0;
        }
    }
    /**
     * Returns 0 when the last check found every permission granted, otherwise the number requested
     * in that check.
     */
    public int getRequestPermissionCount(){
        return mRequestPermissionCount;
    }
    public void onPermissionGrantedAll(){
        // On Android M and later, a closed location service blocks the search. Cancel closes the
        // activity, and Settings returns through REQUEST_CODE_OPEN_GPS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                 new AlertDialog.Builder(mContext)
                 .setTitle(R.string.notifyTitle)
                 .setMessage(R.string.gpsNotifyMsg)
                 .setNegativeButton(R.string.cancel,
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which){
                     	mContext.finish();
                   }
                 })
                 .setPositiveButton(R.string.setting,
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         Intent intent = new Intent(
                         Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // result handled in onBlePermissionOpenResult
                        mContext.startActivityForResult(intent,BluetoothSettingsActivity.REQUEST_CODE_OPEN_GPS);
                    }
                 })
                 .setCancelable(false)
                 .show();
        } else {
            Log.e(Tag,"onPermissionGranted ...");
            onPermissioned();
        }
    }
    /**
     * Only logs which permission was already granted; it does not start anything.
     */
    private void onPermissionGranted(String permissionName) {
        if(permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            Log.e(Tag,"ACCESS_COARSE_LOCATION ...");
        }else if(permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e(Tag,"ACCESS_FINE_LOCATION ...");
        }
    }
    public boolean onBlePermissionOpenResult(int requestCode, int resultCode, Intent data){
        Log.e(Tag,"onBlePermissionOpenResult "+requestCode+"result "+resultCode);
        boolean isBlePermiComplete = false;
        // The result returns true for REQUEST_CODE_OPEN_GPS whether or not location is on, meaning
        // this listener consumed that result. Discovery starts only when location is reported open.
        if(BluetoothSettingsActivity.REQUEST_CODE_OPEN_GPS == requestCode){
            boolean gpsOpen = checkGPSIsOpen();
            if(!gpsOpen){
                Toast.makeText(mContext, mContext.getString(R.string.gpsNotifyMsg), 3000).show();
            }else{
                onPermissioned();
            }
            isBlePermiComplete = true;
        }
        return isBlePermiComplete;
    }
    // GPS state is not checked; always treated as enabled
    private boolean checkGPSIsOpen() {
        return true;
    }
    /**
     * Written only by checkPermissions and read through getRequestPermissionCount.
     */
    private int mRequestPermissionCount = 0;
    private void onPermissioned() {
        Log.e(Tag,"onPermissioned");
        beginDiscovery();
	}
    
    
    @Override
    public void onClick(View v) {
    	// The connected device is read before the clear, so after the clear it is the first entry
    	// in the list.
    	BluetoothDeviceNew devicePlay = mAdapterManager.getConnectedDeviceNew();
		mAdapterManager.clearDevice();
    	
    	if(devicePlay!=null){
    		mAdapterManager.addDevice(devicePlay);
    	}
    	
    	// Pushes the cleared list to the adapter right away, so stale results disappear before the
    	// new scan reports any.
    	mAdapterManager.updateDeviceAdapter();
    	
    	// Only the settings activity also re-adds connected and bonded devices; any other activity
    	// starts from the cleared list.
    	if(mActivity instanceof BluetoothSettingsActivity){
    		BluetoothSettingsActivity act = (BluetoothSettingsActivity)mActivity;
            act.addConnectedDevice();
        	act.findBonedDevice();
    	}
    	
        // Fetched once and then reused, so later searches use the same adapter object.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        
        checkPermissions();
    }
    
    
    /**
     * Runs after the restart wait ends. It drops the internal receiver, shows progress, registers
     * the scan receiver and starts discovery.
     */
    private void finishDiscover(){
        if(mActivity!=null&&mScanBluetoothReceiverInternal!=null){
        	mActivity.unregisterReceiver(mScanBluetoothReceiverInternal);
        	mScanBluetoothReceiverInternal = null;
        }
        if(mProgressBar == null){
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mContext.getString(R.string.searching_devices));
            mProgressDialog.show();
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if(mTextView!=null){
        	mTextView.setVisibility(View.GONE);
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);

        // A receiver left from an earlier search is reused; only cancelSearch clears it so that a
        // fresh one is built here.
        if(mScanBluetoothReceiver == null){
        	if(mPrizeType == -1){
                mScanBluetoothReceiver = new ScanBluetoothReceiver(mActivity,mAdapterManager,mProgressBar,mTextView);
        	}else{
        		mScanBluetoothReceiver = new ScanBluetoothReceiver(mActivity,mAdapterManager,mProgressBar,mTextView,mPrizeType);
        	}
        }
               
        mActivity.registerReceiver(mScanBluetoothReceiver, filter);
         
        // Unlike beginDiscovery, this path has no delayed retry for an adapter that is not yet on.
        mBluetoothAdapter.startDiscovery();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds this listener, so
     * messages are handled on that thread.
     */
    private final Handler mHander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// SCAN_FINISH is the scan-finished event from the internal receiver, and
			// SCAN_FINISH_TIMEROUT is the delayed timeout posted by beginDiscovery.
			Log.e(Tag,"mHander "+msg.what);
			switch(msg.what){
			    // scan finished
			    case ScanBluetoothReceiverInternal.SCAN_FINISH:{
			    	// Removing the pending timeout stops finishDiscover from running a second time
			    	// when the timeout would fire after the finish event.
			    	mHander.removeMessages(ScanBluetoothReceiverInternal.SCAN_FINISH_TIMEROUT);
			    	Log.e(Tag,"ScanBluetoothReceiverInternal.SCAN_FINISH");
			    	finishDiscover();
			    }
    		    break;
			    // scan finish timeout
			    case ScanBluetoothReceiverInternal.SCAN_FINISH_TIMEROUT:{
			    	Log.e(Tag,"ScanBluetoothReceiverInternal.SCAN_FINISH_TIMEROUT");
			    	// Reached when no SCAN_FINISH arrives within 300 ms, so the search restarts
			    	// anyway.
			    	finishDiscover();
			    }
		    break;
			    default:
			    	Log.e(Tag,"ScanBluetoothReceiverInternal default");
			    break;
			}
		}
    };
    
    /**
     * Expects mBluetoothAdapter to be set by onClick. It takes one of two paths: a restart, or a
     * direct start.
     */
    public void beginDiscovery(){
    	int state = mBluetoothAdapter.getState();
    	Log.e(Tag,"beginDiscovery "+state);
    	
    	if(mBluetoothAdapter.isDiscovering()){
    		Log.e(Tag,"mBluetoothAdapter.isDiscovering");
            // cancelSearch unregisters both receivers and stops the current scan, so the internal
            // receiver below is always created fresh.
            cancelSearch();
            IntentFilter filter = new IntentFilter();
            
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            // Listens only for finish and state events, not ACTION_FOUND, so no devices are added
            // while waiting for the old scan to end.
            if(mScanBluetoothReceiverInternal == null){
                mScanBluetoothReceiverInternal = new ScanBluetoothReceiverInternal(mActivity,mHander);
                   mActivity.registerReceiver(mScanBluetoothReceiverInternal, filter);
            }       
            Log.e(Tag,"sendEmptyMessageDelayed ScanBluetoothReceiverInternal.SCAN_FINISH_TIMEROUT");
            // fall back to restarting discovery if no finish event arrives in time
            mHander.sendEmptyMessageDelayed(ScanBluetoothReceiverInternal.SCAN_FINISH_TIMEROUT,300);
        	return;
    	}
    	    	Log.e(Tag,"mBluetoothAdapter beging startDiscover");
    	
	    
		if(mProgressBar == null){
	        mProgressDialog = new ProgressDialog(mActivity);
	        mProgressDialog.setMessage(mContext.getString(R.string.searching_devices));
	        mProgressDialog.show();
		}else{
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if(mTextView!=null){
			mTextView.setVisibility(View.GONE);
		}
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);

        // Removes an internal receiver left by a restart that did not reach finishDiscover, so it
        // cannot post SCAN_FINISH during the new scan.
        if(mActivity!=null&&mScanBluetoothReceiverInternal!=null){
        	mActivity.unregisterReceiver(mScanBluetoothReceiverInternal);
        	mScanBluetoothReceiverInternal = null;
        }
        if(mScanBluetoothReceiver == null){
        	if(mPrizeType == -1){
                mScanBluetoothReceiver = new ScanBluetoothReceiver(mActivity,mAdapterManager,mProgressBar,mTextView);
        	}else{
        		mScanBluetoothReceiver = new ScanBluetoothReceiver(mActivity,mAdapterManager,mProgressBar,mTextView,mPrizeType);       	
        	}

        }
               
        mActivity.registerReceiver(mScanBluetoothReceiver, filter);
        // If the adapter is not yet on (for example right after enable() in checkPermissions),
        // discovery is tried again after 2000 ms. The immediate call below may not start a scan
        // until the adapter is on.
        if(mBluetoothAdapter.getState()!=BluetoothAdapter.STATE_ON){
        	mHander.postDelayed(new Runnable(){

				@Override
				public void run() {
			        mBluetoothAdapter.startDiscovery();

				}
        		
        	}, 2000);
        }
        
        // Runs even when the adapter is not on. In that case the delayed call above is what
        // actually starts the scan.
        mBluetoothAdapter.startDiscovery();
    }
    
    /**
     * Safe to call when nothing is running: each step checks for null before it acts. A later
     * beginDiscovery then builds new receivers.
     */
    public void cancelSearch(){
    	if(mActivity!=null&&mScanBluetoothReceiver!=null){
    		mActivity.unregisterReceiver(mScanBluetoothReceiver);
    		mScanBluetoothReceiver = null;
    	}
    	if(mActivity!=null&&mScanBluetoothReceiverInternal!=null){
    		mActivity.unregisterReceiver(mScanBluetoothReceiverInternal);
    		mScanBluetoothReceiverInternal = null;
    	}
    	
    	if(mBluetoothAdapter!=null){
    		mBluetoothAdapter.cancelDiscovery();
    	}
    	
    }
}
