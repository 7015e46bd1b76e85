/*
 * Runs bind and firmware-upgrade jobs for student cards over BLE through the FastBle BleManager
 * singleton. startBind or startUpgrade records the job in mTask and mTaskState and then connects.
 * GATT callbacks post CONNECT_SUCCESS or CONNECT_FAIL to a main-looper Handler, and onConnected
 * then runs bind or upgrade. A card on image B is first told to switch images; it disconnects, is
 * found again by scanning for its image-A advertisement, and is reconnected so a write manager can
 * send the file. mOtaStatus, mResendTimes and the two device fields carry the state between
 * callbacks, and taskSuccess or taskFailed end a task only while mTaskState is set.
 */
package com.evtator.smartcampus.studentcard;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.evtator.common.CommonCallBack;
import com.evtator.inforelease.ble.CardBleDevice;
import com.evtator.inforelease.ble.CardImageState;
import com.evtator.inforelease.ble.CardOtaStatus;
import com.evtator.inforelease.ble.DataUtil;
import com.evtator.inforelease.ble.WriteManager;
import com.evtator.inforelease.ble.WriteManagerListener;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CardBleClient {
	/**
	 * Message codes for mHandler. handleMessage maps each to one step, and delayed sends of these
	 * codes give the timeouts, retries and deferred callbacks of the flow.
	 */
	private static final int TIMEOUT = 101;
	private static final int CHANEBTOA = 102;
	private static final int RECONNECT = 103;
	private static final int SCAN_OTA = 104;
	private static final int CONNECT_FAIL = 105;
	private static final int CONNECT_SUCCESS = 106;
	/**
	 * Job that onConnected starts once a connection is ready; startBind, startUpgrade and setTask
	 * write it.
	 */
	private int mTask = CardTask.TASK_NONE;
    
    public int getTask() {
		return mTask;
	}

	/**
	 * Phase of the connection state machine. onDisConnected, dealConnectFail and the scan
	 * callbacks branch on it, so each step sets it before it triggers the next callback.
	 */
	private int	mOtaStatus = CardOtaStatus.IDLE;
    
	/**
	 * Bound to the main looper, so every delayed step and deferred BLE callback runs on the main
	 * thread, and runOnMainThread posts through it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMEOUT) {
            	taskFailed();
            }
            else if (msg.what == CHANEBTOA) {
            	sendChangeData();
            }
            else if (msg.what == RECONNECT){
            	checkToReconnectDevice();
			}else if(msg.what == SCAN_OTA) {
				mOtaStatus = CardOtaStatus.SCAN_OTA;
				scanBle();
			}else if(msg.what == CONNECT_FAIL) {
				dealConnectFail();
			}else if(msg.what == CONNECT_SUCCESS) {
				dealConnectSuccess();
			}
        }
	};
	
	private CardBleClientListener mListener = null;
	
	/**
	 * Framed bind payload built by startBind and written by bind once notifications are enabled.
	 */
	public byte[] mBindDatas = null;
	String 	mUpgradeversion = ""; 
	String 	mOadPath = "";
	
	/**
	 * Shared by the "up" write in changeBtoA and by sendChangeData. A failed write takes the same
	 * path as a finished one on S1705/S2005A: mark PREOTA_ENTER_OTA, disconnect, and scan for the
	 * image-A card 100 ms later.
	 */
	BleWriteCallback mBleWriteCallback = new BleWriteCallback() {

		@Override
		public void onWriteFailure(BleException exception) {
			LogHelper.d("msg:"+exception.getDescription());
			mOtaStatus = CardOtaStatus.PREOTA_ENTER_OTA;
        	LogHelper.d("");
        	if(mConnectedDevice != null && mConnectedDevice.mDevice != null) {
        		BleManager.getInstance().disconnect(mConnectedDevice.mDevice); 
        	}
			mHandler.removeMessages(SCAN_OTA);
			mHandler.sendEmptyMessageDelayed(SCAN_OTA, 100);
		}

		@Override
		public void onWriteSuccess(int current, int total, byte[] justWrite) {
			if (mConnectedDevice == null)
				return;
			// The write is split into packets, so this acts only once the last packet has gone
			// out.
			if (current == total) {
				// S2005 is left out here because its switch result comes back as a notification in
				// changeBtoA.
				if(mConnectedDevice.mDevicetype.equalsIgnoreCase("S1705") || 
						mConnectedDevice.mDevicetype.equalsIgnoreCase("S2005A")) {
					mOtaStatus = CardOtaStatus.PREOTA_ENTER_OTA;
					LogHelper.d("");
					BleManager.getInstance().disconnect(mConnectedDevice.mDevice); 
					// Removing first keeps at most one pending scan request.
					mHandler.removeMessages(SCAN_OTA);
					mHandler.sendEmptyMessageDelayed(SCAN_OTA, 100);
				}
			}
		}
	};
	
	private  S1705WriteManager 	mS1705WriteManager = null;
	private  WriteManager 	mWriteManager = null;
	/**
	 * Cap on reconnect attempts shared by checkToResend, onDisConnected and dealConnectFail;
	 * mResendTimes is reset only by startUpgrade, so the cap holds for a whole upgrade.
	 */
	private int mMaxResendTimes = 3;
	private int mResendTimes = 0;
	
	/**
	 * Given to both write managers; progress is forwarded on the main thread, and a failure tries
	 * a reconnect before it ends the task.
	 */
	private WriteManagerListener mWriteManagerListener = new WriteManagerListener() {
		@Override
		public void upgradeProgress(final int progress) {
			runOnMainThread(new Runnable() { 
				@Override
				public void run() {
					if(mListener != null) {
						mListener.updateProgress(progress);
					}
				} 
			});
		}
		
		@Override
		public void success() {
			LogHelper.d("");
			taskSuccess();
		}
		
		@Override
		public void failed(String msg) {
			LogHelper.d("msg:"+msg+",mTaskState:"+mTaskState);
			// Failures that arrive after the task has ended are ignored.
			if(mTaskState == false)
				return;
			
			// When checkToResend has scheduled a reconnect, the task stays open.
			if(true == checkToResend()) {
				return;
			}
			
			taskFailed();
		}
	};
    
    private CardBleDevice mConnectedDevice = null;
    /**
     * Negotiated MTU; dealConnectSuccess derives the split write size from it.
     */
    private int gMtu = 20;
    /**
     * mGatt and mStatus keep the onConnectSuccess arguments for the deferred CONNECT_SUCCESS
     * handler.
     */
    private BluetoothGatt 		mGatt 	= null;
    private int 				mStatus = 0;
	private BleGattCallback mBleGattCallback = new BleGattCallback() {
		@Override
		public void onStartConnect() {
		}

		@Override
		public void onConnectFail(BleDevice bleDevice, final BleException exception) {
			LogHelper.d("mOtaStatus:"+mOtaStatus + ",mConnectingDevice:" + 
					mConnectingDevice + "，mTaskState："+mTaskState+"，mResendTimes："+mResendTimes 
					+",exception:" + exception.getDescription());
			
			// Without an active task a failed connect is not reported; only the pending device is
			// dropped.
			if(false == mTaskState) {
				mConnectingDevice = null;
				return;
			}
			
			// Handled 20 ms later on the main thread; removing first merges repeated failures into
			// one.
			mHandler.removeMessages(CONNECT_FAIL);
			mHandler.sendEmptyMessageDelayed(CONNECT_FAIL, 20); 
		}

		@Override
		public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
			LogHelper.d("");
			if(bleDevice == null) 
				return;
			
			// A connection that completes while a scan is running is dropped and the BleManager
			// torn down.
			if(BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
				BleManager.getInstance().disconnect(bleDevice); 
				BleManager.getInstance().destroy();
				return;
			}
			
			mGatt = gatt;
			mStatus = status;
			mHandler.removeMessages(CONNECT_SUCCESS);
			mHandler.sendEmptyMessageDelayed(CONNECT_SUCCESS, 20); 
		}

		@Override
		public void onDisConnected(boolean isActiveDisConnected, BleDevice device,
				BluetoothGatt gatt, int status) {
			LogHelper.d("mOtaStatus:"+mOtaStatus);
			
			// Within a task, SCAN_OTA ignores the drop because the scan already runs,
			// PREOTA_ENTER_OTA starts that scan, RESEND reconnects, a drop during an image-A OTA
			// connect uses one retry while retries remain, and anything else fails the task.
			if(mTaskState) {
				//We are already in a scanning state
				if(mOtaStatus == CardOtaStatus.SCAN_OTA) {
					return;
				}
				else if(mOtaStatus == CardOtaStatus.PREOTA_ENTER_OTA) {
					mOtaStatus = CardOtaStatus.SCAN_OTA;
					scanBle();
				}
				else if(mOtaStatus == CardOtaStatus.RESEND) {
					LogHelper.d(" disconnet when resend,connect again mResendTimes:"+mResendTimes);
					reconnectLater();
				}
				else if(mOtaStatus ==  CardOtaStatus.OTA_CONNECT && mConnectingDevice != null && 
						mConnectingDevice.mImageState == CardImageState.IMAGEA && mResendTimes < mMaxResendTimes) {
					
					LogHelper.d("");
					mResendTimes++;
					mOtaStatus = CardOtaStatus.RESEND;
					reconnectLater();
				}
				else {
					taskFailed();
				}
			}
			else {
				// Without a task, both device references are cleared.
				mConnectingDevice = null;
				mConnectedDevice = null;
			}
		}
	};
    
	private CardBleDevice mConnectingDevice = null;
	/**
	 * True while a bind or upgrade task is in progress; each end path checks and clears it.
	 */
	boolean		 mTaskState = false;
	
	/**
	 * RECONNECT handler: reconnects the remembered device, or fails the task when none is
	 * recorded.
	 */
	private void checkToReconnectDevice() {
		LogHelper.d("");
		if(mConnectingDevice != null && mConnectingDevice.mDevice != null) {
			connectDevice(mConnectingDevice);
		}
		else {
			LogHelper.d("disconnet when resend");
			taskFailed();
		}
	}
	
	/**
	 * Runs from CHANEBTOA after notifications on an S2005 are enabled, so mConnectedDevice must be
	 * set. PREOTA_ENTER_OTA makes the coming disconnect start the scan, and the 6 s SCAN_OTA
	 * covers a missing reply.
	 */
	public void sendChangeData() {
    	byte[] bytes = mConnectedDevice.S2005ChangeBtoA(mUpgradeversion);
    	mOtaStatus = CardOtaStatus.PREOTA_ENTER_OTA;
    	LogHelper.d("bytes:"+HexUtil.formatHexString(bytes)+",mUpgradeversion:"+mUpgradeversion);
    	BleManager.getInstance().write(mConnectedDevice.mDevice, 
		              "00000b0b-0000-1000-8000-00805f9b34fb", 
		              "00000b0c-0000-1000-8000-00805f9b34fb", 
		              bytes, mBleWriteCallback);
        
    	mHandler.sendEmptyMessageDelayed(SCAN_OTA, 6000); 
	}
    
	public static CardBleClient bleClient 	 = null;
	/**
	 * Lazily created on the first call; the public field holds the shared instance.
	 */
	public static CardBleClient getInstence() {
		if(bleClient == null)
			bleClient = new CardBleClient();
		return bleClient;
	}
	
	/**
	 * Built once by createScanSetting and reused for every scan.
	 */
	private ScanSettings mScanSettings = null;
	
	public void setTask(int task) {
		mTask = task;
	}
	
	/**
	 * Stops scanning, disconnects, destroys the manager, drops the listener and clears every
	 * pending message, so no delayed step runs after teardown.
	 */
	public void denit() {
		LogHelper.d("");
    	if(BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
    		BleManager.getInstance().cancelScan();
    	}
    	BleManager.getInstance().disconnectAllDevice();
    	BleManager.getInstance().destroy();
    	mListener = null;
    	mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Uses the application context, a 15 s connect timeout and a 3 s operation timeout, then
	 * installs the default scan rule.
	 */
	public void initBle(Activity con, CardBleClientListener listener){
        BleManager.getInstance().init(con.getApplication());
        BleManager.getInstance().enableLog(true)
        .setConnectOverTime(15000)
        .setOperateTimeout(3000); 
        mListener = listener;
        setRulesBle();
	}
	
	/**
	 * Returns true when both the card and its device handle are present; checkToResend relies on
	 * that result to schedule a reconnect.
	 */
	public boolean disconnect(CardBleDevice device) {
		LogHelper.d("device:"+device);
		if(device != null && device.mDevice != null) 
		{   
			LogHelper.d("");
			return true;
		}
		return false;
	}
	
	/**
	 * Encodes in GBK and truncates to totalLength when it is positive; -1 means no limit. For
	 * example, 10 encoded bytes with totalLength 4 keep the first 4. Returns null if GBK is
	 * unsupported.
	 */
	private byte[] getFormatGbkBytes(String str, int totalLength) 
	{
		try {
			byte[] nameByte     = str.getBytes("gbk");
			int fileNameLength  = nameByte.length;
			if(totalLength > 0 && fileNameLength > totalLength) 
				fileNameLength = totalLength;
			
			byte[] treatedNameArray = new byte[fileNameLength];
			System.arraycopy(nameByte, 0, treatedNameArray, 0, fileNameLength);
			return treatedNameArray;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * Defaults small_g2_android to true, so the bind runs as a tracked task.
	 */
	public boolean startBind(CardBleDevice device, String classId, String worker, String month){
		return startBind(device, classId, worker, month, true);
	}
	
	public boolean startBind(CardBleDevice device, String classId, String worker, String month,boolean small_g2_android){
		// Binding is only offered for S2005 cards.
		if(!device.mDevicetype.equalsIgnoreCase("S2005")) {
			return false;
		}
		
		// Payload text is "classId;worker;month".
		String info= new StringBuilder().append(classId).append(';').append(worker).append(';').append(month).toString();
		byte[] sendInfo = getFormatGbkBytes(info, -1);
		
		// Body is a big-endian two-byte length, the byte 0x02, then the text. For 5 text bytes the
		// first three bytes are 00 05 02 and the body is 8 bytes long.
		byte[] validbytes = new byte[sendInfo.length + 3];
		byte len2 = (byte)((sendInfo.length >> 8) & 0xFF);
		byte len1 = (byte)(sendInfo.length & 0xFF);
		validbytes[0] = len2;
		validbytes[1] = len1;
		validbytes[2] = 0x02; 
		System.arraycopy(sendInfo, 0, validbytes, 3, sendInfo.length);
		
		LogHelper.d("validbytes:"+HexUtil.formatHexString(validbytes));
		// The CRC covers only the body. The final frame adds 5A A5 in front and the CRC at the
		// end, so an 8-byte body gives 11 bytes with the CRC at index 10.
		byte mbyteT = DataUtil.CRC_Table(validbytes);
		mBindDatas = new byte[validbytes.length+3];
		mBindDatas[0] = (byte)0x5A;
		mBindDatas[1] = (byte)0xA5;
		mBindDatas[mBindDatas.length-1] = mbyteT;
		
		System.arraycopy(validbytes, 0, mBindDatas, 2, validbytes.length);
		LogHelper.d("m2005CardByte:"+HexUtil.formatHexString(mBindDatas));
        
        // When false, the frame is built but no task is set, so a later connect only reports
        // connectSuccess.
        if(small_g2_android) {
        	mTaskState = true;
        	mTask = CardTask.TASK_BINDCRAD;
        }
        else {
        	mTaskState = false;
        }
        
        int state = BleManager.getInstance().getConnectState(device.mDevice);
        LogHelper.d("state:"+state+",mConnectedDevice:"+mConnectedDevice);
        // If the card is already connected and registered, binding starts now; if mConnectedDevice
        // is still null, it returns true without writing.
        if(BluetoothProfile.STATE_CONNECTED == state) {
        	if(mConnectedDevice == null) {
        		return true;
        	}
        	return bind(device);
        }
        
        // While a connect is in progress nothing new is started; otherwise a connect is issued.
        if(BluetoothProfile.STATE_CONNECTING != state) {
        	LogHelper.d("");
        	connectDevice(device);
        }
        return true;
	}
	
	public boolean startUpgrade(CardBleDevice device, String oadPath, String upgradeVersion) {
		
		if(device == null || device.mDevice == null)
			return false;
		
		mTaskState = true;
		mTask = CardTask.TASK_UPGRADE;
		
		mUpgradeversion = upgradeVersion;
		mOadPath = oadPath;
		
		// Each upgrade starts with a fresh retry budget.
		mResendTimes = 0;
		
		int state = BleManager.getInstance().getConnectState(device.mDevice);
		LogHelper.d("upgradeVersion:"+upgradeVersion+",state:"+state+",oadPath:"+oadPath+",mConnectedDevice:"+mConnectedDevice+
				",mConnectingDevice:"+mConnectingDevice);
        
        if(BluetoothProfile.STATE_CONNECTED == state) {
        	if(mConnectedDevice == null) {
        		return true;
        	}
        	return upgrade(device);
        }
        
        if(BluetoothProfile.STATE_CONNECTING != state) {
        	
        	// With a device recorded as connecting but none connected, it returns true without
        	// issuing another connect.
        	if(mConnectedDevice == null && mConnectingDevice != null) {
        		return true;
        	}
        	LogHelper.d("");
        	connectDevice(device);
        }
        
		return true;
	}
	
	/**
	 * Applies only to image-B cards. S1705/S2005A write "up", and the write callback then
	 * disconnects and scans. S2005 needs a version: it enables notifications, sends the switch
	 * frame through CHANEBTOA and checks the reply. Returns false for any other case.
	 */
	private boolean changeBtoA(CardBleDevice device) {
		if(device.mImageState == CardImageState.IMAGEB) {
			if(device.mDevicetype.equalsIgnoreCase("S1705") || 
					device.mDevicetype.equalsIgnoreCase("S2005A")) {
				
				String Data = "up";
				byte[] bytes = Data.getBytes();
				
				// Sets the split size to 20 bytes for this command, overriding any size set from
				// the MTU.
				BleManager.getInstance().setSplitWriteNum(20);
				BleManager.getInstance().write(device.mDevice, 
			              "f000ffd0-0451-4000-b000-000000000000", 
			              "f000ffd1-0451-4000-b000-000000000000", 
			              bytes, mBleWriteCallback);
				
				return true;
			}
			else if(device.mDevicetype.equalsIgnoreCase("S2005") && !TextUtils.isEmpty(mUpgradeversion)) {
				BleManager.getInstance().notify(
			            device.mDevice, 
			            "00000b0b-0000-1000-8000-00805f9b34fb", 
			            "00000b0c-0000-1000-8000-00805f9b34fb", 
			            new BleNotifyCallback() {
	
			                @Override
			                public void onNotifySuccess() {
			                	LogHelper.d("");
			                	mHandler.sendEmptyMessageDelayed(CHANEBTOA,20); 
			                }
	
			                @Override
			                public void onNotifyFailure(BleException exception) {
			                	LogHelper.d("");
								taskFailed();
			                }
	
			                @Override
			                public void onCharacteristicChanged(byte[] data) {
			                	LogHelper.d("data:"+HexUtil.formatHexString(data));
			                	// Any notification cancels a pending TIMEOUT.
			                	mHandler.removeMessages(TIMEOUT);
			                	
				    			// Length must be at least 6 before bytes 4 and 5 are read; only
				    			// this exact reply counts as success.
				    			if(data.length >= 6 &&  data[0] == 0x5A && data[1] == (byte)0xA5
			                			&& data[4] ==0x11 && data[5] == 0x01) {
			                		//send succ
			                		LogHelper.d("");
			                		BleManager.getInstance().disconnect(device.mDevice); 
									// SCAN_OTA is set before scanBle so the scan uses the 30 s
									// timeout and onLeScan picks up the image-A card.
									mOtaStatus = CardOtaStatus.SCAN_OTA;
									scanBle();
								} else {
									taskFailed();
								}
			                }
			            });
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * For image-B cards it enables notifications, writes mBindDatas and allows 4 s for the reply
	 * before TIMEOUT fails the task. Returns false for other images.
	 */
	private boolean bind(CardBleDevice device) {
		if(device.mImageState == CardImageState.IMAGEB) {
			// A successful write does nothing itself; the result arrives as a notification.
			BleWriteCallback writeCallback = new BleWriteCallback() {
	
				@Override
				public void onWriteFailure(BleException exception) {
					LogHelper.d("msg:"+exception.getDescription());
					taskFailed();
				}
	
				@Override
				public void onWriteSuccess(int current, int total, byte[] justWrite) {
				}
			};
			
			BleManager.getInstance().notify(
		            device.mDevice, 
		            "00000b0b-0000-1000-8000-00805f9b34fb", 
		            "00000b0c-0000-1000-8000-00805f9b34fb", 
		            new BleNotifyCallback() {
	
		                @Override
		                public void onNotifySuccess() {
		                	LogHelper.d("");
		                	BleManager.getInstance().write(
		    	            		device.mDevice, 
		    	          		  "00000b0b-0000-1000-8000-00805f9b34fb", 
		    	          		  "00000b0c-0000-1000-8000-00805f9b34fb", mBindDatas, writeCallback);
		                	
		                	mHandler.sendEmptyMessageDelayed(TIMEOUT,4000); 
		                }
	
		                @Override
		                public void onNotifyFailure(BleException exception) {
		                	LogHelper.d("");
		                	taskFailed();
		                }
	
		                @Override
		                public void onCharacteristicChanged(byte[] data) {
		                	LogHelper.d("data:"+HexUtil.formatHexString(data));
		                	mHandler.removeMessages(TIMEOUT);
		                	
		    	    		// Same reply check as the image switch, except byte 5 must match 0x12
		    	    		// here.
		    	    		if(data.length >= 6 && data[0] == 0x5A && data[1] == (byte)0xA5
		                			&& data[4] ==0x12 && data[5] == 0x01) {
		                		//send succ
		                		taskSuccess();
							} else {
								taskFailed();
							}
		                }
		            });
			return true;
		}
		return false;
	}
	
	/**
	 * An image-B card is switched to image A first; an image-A card gets high connection priority
	 * and the file sending starts.
	 */
	private boolean upgrade(CardBleDevice device) {	
		
		if(device.mImageState == CardImageState.IMAGEB) {
			boolean success =  changeBtoA(device);
			LogHelper.d("success:"+success);
			return success;
		}
		if(device != null && device.mDevice != null) {
			BleManager.getInstance().requestConnectionPriority(device.mDevice, BluetoothGatt.CONNECTION_PRIORITY_HIGH); 
		}
		
		boolean success = startSendBin(device);
		LogHelper.d("success:"+success);
		return success;
	}
	
	private void initS1705WriteManager(CardBleDevice device) {
		mS1705WriteManager = new S1705WriteManager(mOadPath, device.mDevice, mWriteManagerListener);
	}
	
	private void initWriteManager(CardBleDevice device){
		mWriteManager = new WriteManager(mOadPath, device.mDevice, mWriteManagerListener);
	}
	
	/**
	 * Runs after a write-manager failure. It retries only for a connected image-A card inside a
	 * task with retries left, counts the attempt, marks RESEND and schedules the reconnect.
	 */
	private boolean checkToResend() {
		LogHelper.d("mConnectedDevice:"+mConnectedDevice+",mResendTimes:"+mResendTimes+",mMaxResendTimes:"+mMaxResendTimes);
		//自动回传失败,尝试重发吧,需要连接的设备是A分区^_^
		if(mConnectedDevice != null && mConnectedDevice.mImageState == CardImageState.IMAGEA && 
				mTaskState && mResendTimes < mMaxResendTimes) {
			mResendTimes++;
			LogHelper.d("mResendTimes:"+mResendTimes);
			//First disconnect, then connect again
			mOtaStatus = CardOtaStatus.RESEND;
			boolean success = disconnect(mConnectedDevice);
			if(true == success) {
				reconnectLater();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Picks the write manager by device type. S1705/S2005A also start notifications right away,
	 * and the method returns true for every type.
	 */
	private boolean startSendBin(CardBleDevice device){
		if (device.mDevicetype.equalsIgnoreCase("S1705") || 
				device.mDevicetype.equalsIgnoreCase("S2005A")) {
			
			initS1705WriteManager(device);
			mS1705WriteManager.startSendImageNotify();
		}
		else if(device.mDevicetype.equalsIgnoreCase("S2005")){
			initWriteManager(device);
		}
		return true;
	}
	
	/**
	 * Without a task it only reports the connection; with a task it starts the job in mTask and
	 * fails the task if that job returns false.
	 */
	private void onConnected(CardBleDevice device) {
		LogHelper.d("mTaskState:"+mTaskState+",mTask:"+mTask);
		
		if(mTaskState == false) {
			runOnMainThread(new Runnable() { 
				@Override
				public void run() {
					if(mListener != null) 
						mListener.connectSuccess();
				} 
			});
		} else {
			boolean started = true;
			if(mTask == CardTask.TASK_UPGRADE) 
				started = upgrade(device); 
			else if(mTask == CardTask.TASK_BINDCRAD)
				started = bind(device); 
			if(!started)
				taskFailed();
		} 
	}
	
	/**
	 * Only a successful status with a usable device registers it as connected and moves on to
	 * onConnected.
	 */
	private void dealGetServices(CardBleDevice device, BluetoothGatt gatt, int status) {
    	LogHelper.d("status:"+status);
    	
    	if(status == BluetoothGatt.GATT_SUCCESS && device != null && device.mDevice != null) {
		    mConnectedDevice = device;
		    LogHelper.d("Service discovery complete device:" + device.mDevice.getName());
		    onConnected(device);
		}
		else{
			taskFailed();
		}
    }
    
	/**
	 * Does nothing unless a task is running. mTaskState is cleared first, so any disconnect
	 * callback that follows takes the no-task branch in onDisConnected. Then it tears down BLE and
	 * the managers and reports the failure on the main thread.
	 */
	public void taskFailed() {
		if(mTaskState) {
			LogHelper.d("");
			mTaskState = false;
			mOtaStatus = CardOtaStatus.IDLE;
			mHandler.removeMessages(SCAN_OTA);
			mHandler.removeMessages(TIMEOUT);
			
			mConnectingDevice = null;
			BleManager.getInstance().disconnectAllDevice();
			BleManager.getInstance().destroy();
			if(mS1705WriteManager != null)
				mS1705WriteManager.deinit();
			
			if(mWriteManager != null)
				mWriteManager.deinit();
			
			runOnMainThread(new Runnable() { 
				@Override
				public void run() {
					if(mListener != null) 
						mListener.taskFailed();
				} 
			});
			
			mConnectedDevice = null;
			mS1705WriteManager = null;
		}
	}
	
	/**
	 * Mirrors taskFailed for success and also clears both device references.
	 */
	public void taskSuccess() {
		if(mTaskState == false)
			return;
		LogHelper.d("");
		mTaskState = false;
		mOtaStatus = CardOtaStatus.IDLE;
		if(mS1705WriteManager != null)
			mS1705WriteManager.deinit();
		if(mWriteManager != null)
			mWriteManager.deinit();
		BleManager.getInstance().disconnectAllDevice();
		BleManager.getInstance().destroy();
		runOnMainThread(new Runnable() { 
			@Override
			public void run() {
				if(mListener != null) 
					mListener.taskSuccess();
			} 
		});
		
		mConnectingDevice = null;
		mConnectedDevice = null;
		mS1705WriteManager = null;
	}
	
	/**
	 * Requests an MTU of 183. On failure, cb is not called and the task fails.
	 */
	public void setmtu(CardBleDevice device, CommonCallBack cb) {
		// gMtu is stored before cb runs because the callback sizes writes from it.
		BleManager.getInstance().setMtu(device.mDevice, 183, new BleMtuChangedCallback() {

            @Override
            public void onSetMTUFailure(BleException exception) {
            	LogHelper.d("msg:"+exception.getDescription());
            	taskFailed();
            }

            @Override
            public void onMtuChanged(int mtu) {
            	LogHelper.d("mtu:"+mtu);
            	gMtu = mtu;
            	cb.callback(null);
            }
        });
	}
	
	/**
	 * Destroys the manager and schedules RECONNECT, waiting 1 s after the first retry and 6 s
	 * after later ones.
	 */
	public void reconnectLater() {
		//Give the system time to release resources
		BleManager.getInstance().destroy();
		if(mResendTimes == 1){
			mHandler.sendEmptyMessageDelayed(RECONNECT, 1000);
		}
		else {
			mHandler.sendEmptyMessageDelayed(RECONNECT, 6000);
		}
	}
	
	private void dealConnectFail() {
		LogHelper.d("");
		
		// Only an image-A OTA connect inside a task with retries left is retried; any other
		// failure ends the task.
		if(mOtaStatus == CardOtaStatus.OTA_CONNECT && mTaskState && mConnectingDevice != null
                && mConnectingDevice != null && mConnectingDevice.mImageState == CardImageState.IMAGEA 
                && mResendTimes < mMaxResendTimes) {
			
			LogHelper.d("");
			mResendTimes++;
			mOtaStatus = CardOtaStatus.RESEND;
            reconnectLater();
            return;
        }
		
		taskFailed();
	}
	
	/**
	 * S1705/S2005A go straight to service handling. Other types first negotiate the MTU and set
	 * the split size to gMtu - 13; for example an MTU of 183 gives 170-byte packets.
	 */
	private void dealConnectSuccess() {
		LogHelper.d("mConnectingDevice:"+mConnectingDevice);
		
		if(mConnectingDevice == null || mConnectingDevice.mDevicetype == null) {
			taskFailed();
			return;
		}
		
		if (mConnectingDevice.mDevicetype.equalsIgnoreCase("S1705") || 
				mConnectingDevice.mDevicetype.equalsIgnoreCase("S2005A")) {
			dealGetServices(mConnectingDevice, mGatt, mStatus);
		}
		else {
			setmtu(mConnectingDevice, new CommonCallBack()
			{
				@Override
				public void callback(Object obj)
				{
					mHandler.removeMessages(CONNECT_SUCCESS);
					BleManager.getInstance().setSplitWriteNum(gMtu - 13); 
					dealGetServices(mConnectingDevice, mGatt, mStatus);
				}	
			});
		}
	}
	
	/**
	 * An image-B card gets a 20 s timeout and PREOTA_CONNECT. An image-A card gets OTA_CONNECT, no
	 * library reconnects and a 10 s timeout. The scan is cancelled and the old connected device
	 * cleared before connecting.
	 */
	public void connectDevice(CardBleDevice device) {
		if(device == null || device.mDevice == null)
			return;
		
		if(device.mImageState == CardImageState.IMAGEB) {
			mOtaStatus = CardOtaStatus.PREOTA_CONNECT;
			BleManager.getInstance().setConnectOverTime(20000);
		}
		else{
			mOtaStatus = CardOtaStatus.OTA_CONNECT;
			BleManager.getInstance().setReConnectCount(0).setConnectOverTime(10000);
		}
		
		BleManager.getInstance().cancelScan();
		LogHelper.d("");
		mConnectedDevice = null;
        BleManager.getInstance().connect(device.mDevice, mBleGattCallback);
		mConnectingDevice = device; 
	}
	
	/**
	 * Installs the default scan rule with setScanTimeOut(0); scanBle replaces it before each scan.
	 */
	public void setRulesBle() {
		BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
				.setScanTimeOut(0)
				.build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
	}
	
	/**
	 * Needs API 21 for ScanSettings; uses low latency, adds all PHYs on API 26 and up, and builds
	 * the settings only once.
	 */
	private void createScanSetting() {
		if(Build.VERSION.SDK_INT >= 21) {
			if(mScanSettings == null) {
				ScanSettings.Builder mSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
				if(Build.VERSION.SDK_INT >= 26) {
					mSettings = mSettings.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
				}
				
				mScanSettings = mSettings.build();
			}
		}
	}
	
	/**
	 * Drops any pending SCAN_OTA so a fallback cannot start a second scan. In SCAN_OTA the scan is
	 * limited to 30 s, and onScanFinished then fails the task.
	 */
	public void scanBle() {
		mHandler.removeMessages(SCAN_OTA);
		BleManager.getInstance().disconnectAllDevice();
		createScanSetting();
		
		if(mOtaStatus == CardOtaStatus.SCAN_OTA) {
			BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
					.setScanTimeOut(30*1000)
					.setScanSettings(mScanSettings)
					.setAutoConnect(true)
					.build();
			BleManager.getInstance().initScanRule(scanRuleConfig);
			LogHelper.d("");
		}
		else {
			BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
					.setScanTimeOut(0)
					.setScanSettings(mScanSettings)
					.setAutoConnect(true)
					.build();
	        BleManager.getInstance().initScanRule(scanRuleConfig);
	        LogHelper.d("");
		}
		
		BleManager.getInstance().scan(new BleScanCallback() {

			@Override
			public void onScanStarted(boolean success) {
			}

			@Override
			public void onScanning(final BleDevice bleDevice) {
				
			}

			@Override
			public void onScanFinished(List<BleDevice> scanResultList) {
				LogHelper.d("mOtaStatus:"+mOtaStatus);
				if(mOtaStatus == CardOtaStatus.SCAN_OTA) {
					taskFailed();
				}
			}

			@Override
			public void onLeScan(BleDevice bleDevice) {
				// Ignores weak signals below -50 dBm and the value 127; for example -60 is skipped
				// and -40 is kept.
				if(bleDevice.getRssi() < -50 || bleDevice.getRssi() == 127) 
					return ;
				LogHelper.d("name:"+bleDevice.getName()+",record:"+
								HexUtil.formatHexString(bleDevice.getScanRecord()));
				
				// Records of 3 bytes or fewer are skipped before CardBleDevice reads them.
				if(bleDevice.getScanRecord().length <=3)
					return ;
				
				final CardBleDevice cardBleDevice = new CardBleDevice(bleDevice); 
				LogHelper.d("cardBleDevice.mImageState:"+cardBleDevice.mImageState);
				if(cardBleDevice.mImageState == CardImageState.IMAGE_NONE) {
					return ;
				}
				
				LogHelper.d("cardBleDevice.mDevicetype:"+cardBleDevice.mDevicetype);
				// Only the three supported types pass; others are dropped.
				if(cardBleDevice.mDevicetype.equalsIgnoreCase("S1705") || 
					cardBleDevice.mDevicetype.equalsIgnoreCase("S2005") ||
					cardBleDevice.mDevicetype.equalsIgnoreCase("S2005A")) {
				}
				else {
					return ;
				}
				
				// During an upgrade scan, the first image-A card ends the scan, becomes the
				// connecting device and is connected 200 ms later. Any other card is reported to
				// the listener.
				if(mTaskState && mOtaStatus == CardOtaStatus.SCAN_OTA && 
					cardBleDevice.mImageState == CardImageState.IMAGEA) {
					LogHelper.d("");
					BleManager.getInstance().cancelScan();
					mConnectingDevice = cardBleDevice;
					mOtaStatus = CardOtaStatus.PREOTA_CONNECT;
					mHandler.sendEmptyMessageDelayed(RECONNECT, 200);
					return ;
				}
				runOnMainThread(new Runnable() { 
					@Override
					public void run() {
						if(mListener != null)
							mListener.findBlemac(cardBleDevice);
					} 
				});
			}
		});
	}
	
	public void cancleBleScan(){
		LogHelper.d("");
		BleManager.getInstance().cancelScan();
	}
	
	private boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	/**
	 * Runs the task directly on the main thread; from another thread it is posted to mHandler.
	 */
	private void runOnMainThread(Runnable runnable) {
		if (isMainThread()) {
			runnable.run();
		} else if (mHandler != null) {
			mHandler.post(runnable);
		}
	}
}
