/*
 * Connects over TCP to one remote host at a time on port 5888, sends key codes to it, and scans
 * the local Wi-Fi subnet for hosts that answer on that port. connectServer tears down earlier
 * state and starts a ConnectThread. On success that thread stores mConnectedSocket and starts a
 * ConnectedThread, which reads until the peer closes, while send_key writes encoded keys to the
 * same socket. scan derives the subnet prefix from the Wi-Fi address and queues one PingThread per
 * host on a thread pool; each task pings its host, then probes the port with a TCP connect. Worker
 * threads post MSG_* messages to the private handler, which forwards results to the UI handler set
 * by init; init must come before scan, because the address lookup needs its Context.
 */
package com.evtator.remotecontrol.netUtils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtator.remotecontrol.BluetoothSendRecv;
import com.evtator.remotecontrol.ChatServiceIface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetChatServer implements ChatServiceIface {
	
	public static final String SERVER_IP = "serverip";
	/**
	 * Created at class load, so the private handler below binds to the Looper of the thread that
	 * first loads this class, and that thread must have a Looper.
	 */
	private static NetChatServer instance = new NetChatServer();
    public static final int MSG_CONNECT_FAIL = 1;
    public static final int MSG_CONNECT_OK = 2;
    public static final int MSG_SCAN_SERVER_OK = 3;
    public static final int MSG_SCAN_SERVER_FAIL = 4;
    public static final int MSG_SCAN_FINISH = 5;
    
    /**
     * Used both for the control connection and for the TCP probe during scans.
     */
    private int SERVERPORT = 5888;
    
    private String ping = "ping -c 1 -w 1 ";  

    /**
     * Set by ConnectThread under the instance lock and cleared by connectServer and stop; send_key
     * returns -1 while it is null.
     */
    Socket mConnectedSocket = null;
    private Context ctx;
    /**
     * Address of the latest connect request; connectionLost reports this value, not its own
     * argument.
     */
    private String mConnectIP = null;
    private ConnectedThread mConnectedThread = null;
    private ConnectThread mConnectThread = null;
    private String Tag = "NetTool";
    private Handler mUIhandler = null;
    
    // 多线程扫描
    private int mCurPingThreadCount = 0;
    /**
     * Created lazily by scan; stop shuts it down and sets it to null, so the next scan builds a
     * new pool.
     */
    ExecutorService executorService = null;
    // 用于递增生成 ping IP 地址最后1段。
    private int pingIndex ;
    /**
     * Subnet prefix ending in a dot, e.g. "192.168.1.", written by scan before any task is queued
     * and read by every PingThread.
     */
    private String locAddress ;

    
    /**
     * Runs on the thread that created this instance; worker threads post here so UI-handler calls
     * happen in one place. The codes forwarded to mUIhandler are the MESSAGE_* codes of
     * ChatServiceIface, distinct from the MSG_* constants.
     */
    private Handler handler = new Handler()
    {
    	@Override
		public void dispatchMessage (Message msg)
    	{
    		// msg.obj holds an address string for every code. Each forwarding case locks
    		// NetChatServer.this because SetUIHandler replaces mUIhandler under the same monitor,
    		// and the event is dropped when no UI handler is set.
    		switch( msg.what)
    		{
    		case MSG_CONNECT_FAIL:
    			Log.e(Tag, "MSG_CONNECT_FAIL " + (String)msg.obj);
    			String fail_deviceName = (String) msg.obj;
    			synchronized(NetChatServer.this)
    	     	{
    				if ( mUIhandler != null)
    				{
    					Message msg2 = mUIhandler.obtainMessage(MESSAGE_DEVICE_CONNECT_FAIL);
    					Bundle bundle = new Bundle();
    				    bundle.putString("device_name", fail_deviceName);
    				    msg2.setData(bundle);
    				    mUIhandler.sendMessage(msg2);
    				}
    	     	}
    			
    			break;
    		case MSG_CONNECT_OK:
    			Log.e(Tag, "MSG_CONNECT_OK " + (String)msg.obj);
    			String deviceName = (String) msg.obj;
    			synchronized(NetChatServer.this)
    	     	{
    				if ( mUIhandler != null)
    				{
    					Message msg2 = mUIhandler.obtainMessage(MESSAGE_DEVICE_CONNECT_OK);
    					Bundle bundle = new Bundle();
    				    bundle.putString("device_name", deviceName);
    				    msg2.setData(bundle);
    				    mUIhandler.sendMessage(msg2);
    				}
    	     	}
    			
    			break;
    		case MSG_SCAN_SERVER_OK:
    			Log.e(Tag, "\u626b\u63cf\u5230\u4e3b\u673a\uff1a" + (String)msg.obj);
    			String sdeviceName = (String) msg.obj;
    			synchronized(NetChatServer.this)
    	     	{
    				if ( mUIhandler != null)
    				{
    					Message msg2 = mUIhandler.obtainMessage(MESSAGE_DEVICE_SCAN_OK);
    					Bundle bundle = new Bundle();
    				    bundle.putString("device_name", sdeviceName);
    				    msg2.setData(bundle);
    				    mUIhandler.sendMessage(msg2);
    				}
    	     	}
    			break;
    		// Failed probes are only logged, never forwarded to the UI.
    		case MSG_SCAN_SERVER_FAIL:
    			Log.e(Tag, "\u4e3b\u673a\u5931\u8d25\uff1a" + (String)msg.obj);
    			break;
    		case MSG_SCAN_FINISH:	
    		{
    			Log.e(Tag, "scan all over!!!");
    			
    			synchronized(NetChatServer.this)
    	     	{
    				if ( mUIhandler != null)
    				{
    					Message msg2 = mUIhandler.obtainMessage(MESSAGE_DEVICE_SCAN_FINISH);
    					mUIhandler.sendMessage(msg2);
    				}
    	     	}
    		}
    		break;
    		default:
    			break;	
    		}
    	}
    };
    
    /**
     * Returns 0 when the key bytes are written and -1 when there is no socket or the write throws;
     * a failed write also posts MSG_CONNECT_FAIL for the connected address.
     */
    public int send_key(int code) {
    	int ret = -1;
        
        if ( mConnectedSocket == null)
        	return -1;
        
        try {
             ret = send_keys(code, mConnectedSocket.getOutputStream());
        } catch(Exception e)
        {
        	e.printStackTrace();	
        	Message.obtain(handler, MSG_CONNECT_FAIL, getConnectedAddress()).sendToTarget(); 
        }
        
        return ret;
    }

    /**
     * Encodes the key with BluetoothSendRecv.combineData and writes it in a single call; errors
     * are logged and rethrown so send_key can report the failure.
     */
    private int send_keys(int key, OutputStream w)	throws IOException {
    	
    	 byte[] sdata = BluetoothSendRecv.combineData(key);
         
         try
         {
        	 w.write(sdata);
         } 
         catch(IOException e)
         {       	
        	 e.printStackTrace();
        	 throw e;
         }
         
         return 0;
    }
    
    
    /**
     * Called by ConnectThread while it already holds the instance lock, which is allowed because
     * the lock is reentrant. It starts the reader for the new socket and announces the connection,
     * and returns silently if the socket was cleared.
     */
    public synchronized void connected(String ip) {

		if (mConnectedSocket == null)
			return;

		mConnectedThread = new ConnectedThread(mConnectedSocket, ip);
		mConnectedThread.start();
		Message.obtain(handler, MSG_CONNECT_OK, ip).sendToTarget();
	}

    /**
     * Posts MSG_CONNECT_FAIL with mConnectIP rather than the ip argument.
     */
    private void connectionLost(String ip) {
        if( handler != null)
        {
        	Message.obtain(handler, MSG_CONNECT_FAIL, mConnectIP).sendToTarget();
        }
    }

    
    public static boolean isIP(String addr)
    {
		if(addr.length() < 7 || addr.length() > 15 || "".equals(addr))
		{
			return false;
		}
		
		/** 
		0-9的数字, 
		1.任意一位数字
		10-99的数字, 
		2.（1-9开头）+（0-9）
		100-199的数字,
		3.1+（0-9开头）+（0-9）
		200-249的数字, 
		4.2+（[0-4]开头）+（0-9）
		250-255的数字。
		5.25+（0-5开头）
		 **/
		
		String num = "(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])"; 
		
		// 第一段不能为0
		String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])" +
				"(\\." + num + "){3}";
		
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(addr);
		if (m.find())
		{
			return true;
		} else  
        {  
			return false;  
        }  
    }

    
	/**
	 * A null address is ignored. Otherwise the old socket, pending attempt and reader are closed
	 * first, so a late result from the old attempt no longer matches mConnectThread and is
	 * discarded.
	 */
	public void connectServer(String address) 
	{
		if (address == null)
			return;

		if (mConnectedSocket != null) {
			try {
				mConnectedSocket.close();
			} catch(IOException e)
            {
				e.printStackTrace();
            }
			mConnectedSocket = null;
		}

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// Start the thread to connect with the given device
		mConnectIP = address;
		mConnectThread = new ConnectThread(mConnectIP);
		mConnectThread.start();
	}
    
	/**
	 * One connection attempt. socket is volatile so that cancel, called on another thread, sees
	 * the socket being connected.
	 */
	class ConnectThread extends Thread {
		private String mServerIP = null;
		volatile Socket socket = null;

		public ConnectThread(String serverIP) {
			this.mServerIP = serverIP;
		}

		public void run() {
			
			try {
				
				socket = new Socket();
				// Uses no explicit timeout. If cancel closes the socket meanwhile, connect throws
				// and run takes the catch path.
				socket.connect(new InetSocketAddress(mServerIP, SERVERPORT));
				synchronized(NetChatServer.this)
				{
					// A newer connectServer or stop has replaced or cleared mConnectThread, so
					// this late socket is closed instead of overwriting the current one.
					if (mConnectThread != this) {
						socket.close();
						return;
					}
					mConnectedSocket = socket;
					connected(mServerIP);
				}
				
			} catch (Exception e) {
				System.out.println("You are trying to connect to an unknown host!");
				
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
				// Only the current attempt reports failure; a cancelled or replaced attempt fails
				// silently.
				if (mConnectThread == this)
					connectionLost(mServerIP);
			} 
			finally
            {
            	 Log.e(Tag, "Socket over!!!");
            	 synchronized(NetChatServer.this)
            	 {
            		 // Clears the field only if no newer attempt has taken it.
            		 if (mConnectThread == this)
            			 mConnectThread = null;
            	 }
            }
		}
		
		public void cancel() {
		 	
			if( socket == null) return;		
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(Tag, "close() of connect socket failed", e);
			}
		}
	}
	
	
	class ConnectedThread extends Thread {
		private final Socket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private String mIp;
		/**
		 * Guarded by this thread object's monitor through user_cancel and is_canceled.
		 */
		private boolean cancel = false;
		
		public ConnectedThread(Socket socket, String ip) {
			mmSocket = socket;
			mIp = ip;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(Tag, "temp sockets not created", e);
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}
		
		synchronized void user_cancel()
		{
			this.cancel = true;
		}
		
		synchronized boolean is_canceled()
		{
			return this.cancel;
		}
		
		public void run() {
			Log.i(Tag, "BEGIN mConnectedThread");
			
			
			byte[] buffer = new byte[1024];
			int bytes;

			// Keep listening to the InputStream while connected
			while (true) {
				try {
					// Read from the InputStream
					bytes = mmInStream.read(buffer);
					// 对端关闭连接
					if (bytes < 0) {
						// read returns -1 when the peer closed the connection; that is reported as
						// a loss unless cancel closed the socket on purpose.
						if( is_canceled() == false)
						   connectionLost(mIp);
						
						Log.e(Tag, "ConnectedThread over!!!");
						break;
					}
					synchronized (this) {
						if ((bytes > 0) && (bytes <= 1024)) {
							byte[] data = new byte[bytes];
							System.arraycopy(buffer, 0, data, 0, bytes);
							
						}
					}
				} catch (IOException e) {
					Log.e(Tag, "disconnected", e);
					if( is_canceled() == false)
					   connectionLost(mIp);
					
					Log.e(Tag, "ConnectedThread over!!!");
					break;
				}
			}
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				synchronized (this) {
				}
			} catch (IOException e) {
				Log.e(Tag, "Exception during write", e);
			}
		}
		
		/**
		 * Sets the flag before closing, because the close makes the blocked read throw, and the
		 * flag keeps that from being reported as a lost connection.
		 */
		public void cancel() {
			user_cancel();
			if( mmSocket == null) return;		
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(Tag, "close() of connect socket failed", e);
			}
		}
	}


  /**
   * Probes address:SERVERPORT with a plain TCP connect and closes the socket at once. On a
   * successful connect it posts MSG_SCAN_SERVER_OK and returns 0; if the connect throws it returns
   * -1.
   */
  private int sendMsg(String address, String msg)
  {
	 	
       int ret = 0;
       Socket s = null;
       
       try{
    	   s = new Socket(address, SERVERPORT);	
         Log.e(Tag, "1 "+ s. isConnected());
         try {
        	   Log.e(Tag, "2222");
               Message.obtain(handler, MSG_SCAN_SERVER_OK, address).sendToTarget();
			
         } catch(Exception e1)
         {
         	Log.e(Tag, "You are trying to connect to an unknown host!");
         	ret = -1;
         }  
     } catch (Exception e) {
         Log.e(Tag, "You are trying to connect to an unknown host!");
         ret = -1;
     }finally{
         // 关闭资源
         if(s != null)
         {
        	 try {
        		 s.close();
        	 } catch(IOException e1)
        	 {
        		 e1.printStackTrace();	 
        	 }
         }
     }
     
     return ret;
  }
  

  /**
   * Reads stdout to its end, then stderr, into one string under "stdout:" and "stderr:" headings,
   * and closes the process streams; PingThread calls it before waitFor so the command's output is
   * consumed.
   */
  private String do_exec(Process p)
  {
	  BufferedReader input = null;
	  BufferedReader inputError = null;
	  String outStr = "\n";
	  try
	  {
		  input = new BufferedReader(new InputStreamReader(p.getInputStream()));
          
		  outStr += "stdout:\n";
          String line = "";
          while ((line = input.readLine()) != null) {
		    outStr += (line+"\n");
          }
          
          inputError = new BufferedReader(new InputStreamReader(p.getErrorStream())); 
          outStr += "stderr:\n" ;
          while ((line = inputError.readLine()) != null)
             outStr += (line+"\n");
         
	  } catch(IOException e)
	  {
		  e.printStackTrace();
	  } finally{
		  try{
			  if( input != null)
			     input.close();
			  if( inputError != null)
			     inputError.close();
			  
			  p.getOutputStream().close();
		  } catch(IOException e1)
		  {
			  e1.printStackTrace();
		  }
	  }
	  return outStr;
  }
  
  
  /**
   * The count accessors are synchronized because pool threads change the count concurrently.
   */
  private synchronized void IncThreadCount()
  {
	  mCurPingThreadCount++;
	  Log.e(Tag, "IncThreadCount " + mCurPingThreadCount);
  }
  
  private synchronized void DecThreadCount()
  {
	  mCurPingThreadCount--;
	  Log.e(Tag, "DecThreadCount " + mCurPingThreadCount);
  }
	  
  private synchronized int getThreadCount()
  {
	  return mCurPingThreadCount;
  }
	  
  // ping线程，pingIndex 为待ping IP 地址的最后一段
  class PingThread extends Thread
  {
	  /**
	   * Last octet to probe (1-254), set by scan before the task is queued.
	   */
	  public int pingIndex;
	  
	  private Runtime run = Runtime.getRuntime();
	  private Process proc = null;
	  
	  /**
	   * Executed on a pool thread, because scan hands this object to the executor and never starts
	   * it as a thread of its own. It pings locAddress plus pingIndex, probes the port if the ping
	   * succeeds, and posts OK or FAIL for that address.
	   */
	  public void run()
	  {
		 IncThreadCount();
		  
		 String cmd = ping + locAddress + pingIndex;
		 String toIp = locAddress + pingIndex;
		 
		 try
		 {
			 Log.e(Tag, "p " + cmd);
		
			 proc = run.exec(cmd);
			 do_exec(proc);
			  
			 int result = -1;
			 try{
				result = proc.waitFor();
			 }catch(InterruptedException e1)
			 {
				 Log.e(Tag, "InterruptedException:" + cmd);
			 	    e1.printStackTrace();
		 		   
			 }
			 // ping exits with 0 only when a reply arrived, and only then is the port probed; an
			 // interrupted wait leaves result at -1 and counts as a failure.
			 if (result == 0) 
			 {  
				 Log.e(Tag, "\u8fde\u63a5\u6210\u529f" + toIp);
				
				 int conRet = sendMsg(toIp, "scan" + getLocAddress() + " ( " + Build.MODEL + " ) ");
				 
				 if( conRet == 0)
				 {
					 Message.obtain(handler, MSG_SCAN_SERVER_OK, toIp).sendToTarget();
				 }
				 else
				 {
					 Message.obtain(handler, MSG_SCAN_SERVER_FAIL, toIp).sendToTarget();	 
				 }
				
			 }  
			 else
			 {
				 Message.obtain(handler, MSG_SCAN_SERVER_FAIL, toIp).sendToTarget();  
			 }  
		 }catch(IOException e)
		 {
			 e.printStackTrace();
			 Log.e(Tag, "IOException:" + cmd);
		 }
		 finally
		 {
			 if( proc != null)
				 proc.destroy();
			 
			 DecThreadCount();
			 
			 // Whichever task brings the running count to zero posts MSG_SCAN_FINISH.
			 if( getThreadCount() == 0)
				  Message.obtain(handler, MSG_SCAN_FINISH, toIp).sendToTarget();
		 }
		  
	  }
  }
  
  		
  /**
   * Two-phase shutdown: accept no new tasks and wait 1 s, then interrupt the running tasks and
   * wait 1 s more.
   */
  private void shutdownAndAwaitTermination(ExecutorService pool) {
	   pool.shutdown(); // 禁止提交新任务，让任务执行完
	   try {
	    // 等到类似于超时，因为你可能不知道任务执行完最终需要的时间，在这里指定超时后退出
	     if (!pool.awaitTermination(1, TimeUnit.SECONDS)) {
	     pool.shutdownNow(); // 执行强行取消所有正在执行的任务和队列里的任务
	     if (!pool.awaitTermination(1, TimeUnit.SECONDS))
	      System.err.println("Pool did not terminate");
	     }
	   } catch (InterruptedException ie) {
	    // (Re-)Cancel if current thread also interrupted
	    pool.shutdownNow();
	    // Preserve interrupt status
	    Thread.currentThread().interrupt();
	   }
	}
  
  /**
   * Returns early while a ping task is running or when there is no Wi-Fi prefix. Otherwise it
   * queues 254 tasks on the 30-thread pool, so at most 30 pings run at once.
   */
  @Override
  public synchronized void scan() {
	  
	  Log.e(Tag, "scan");
	  
	  if( getThreadCount() != 0)
	  {
		  Log.e(Tag, "scan is already running !!!" + getThreadCount());
		  return;
	  }
	 
	  if( executorService == null)
	  {
		  Log.e(Tag, "newFixedThreadPool");
		  executorService = Executors.newFixedThreadPool(30);
	  }
	  
	
	 
	  Log.e(Tag, "getLocAddrIndex");
	  // 获取本机IP地址的前缀，未连接wifi时直接返回
	  locAddress = getLocAddrIndex();
	  if (locAddress == null || locAddress.equals("")) {
		  return;
	  }
	  
	  Log.e(Tag, "locAddress " + locAddress);
	 
	  for (int i = 1; i < 255; i++) {
		  pingIndex = i;
		  PingThread pingTask = new PingThread();
		  pingTask.pingIndex = pingIndex;
		  executorService.execute(pingTask);
	  }
  }
  

   private String intToIp(int i) {
	   return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)	  + "." + (i >> 24 & 0xFF);
   }
   
  

   /**
    * Returns "" when Wi-Fi is off. Needs ctx from init; before init, ctx is null and this call
    * throws.
    */
   public String getLocAddress() 
   {   
   	// 获取wifi服务   
   	WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
   	// 判断wifi是否开启   
   	if (!wifiManager.isWifiEnabled()) {   	
   		return "";
   	}
   	
   	WifiInfo wifiInfo = wifiManager.getConnectionInfo();   
   	int ipAddress = wifiInfo.getIpAddress();  
   	
   	String ip = intToIp(ipAddress);   
   	System.out.println("\u672c\u673aIP:" + ip);  
   	return ip;
   }

 
    public String getLocAddrIndex() 
    {  
      //  获取本地的IP地址  
      String locAddr = getLocAddress();
		
      if(  !locAddr.equals("") )
      {
    	  return locAddr.substring(0,locAddr.lastIndexOf(".") + 1 );
      }
    
    	  return null;
      
    }
    
    public String getLocDeviceName()
    {
    	return Build.MODEL; // 手机型号  
    }
    
    
	/**
	 * Address held by the live reader thread, or null when nothing is connected.
	 */
	@Override
	public String getConnectedAddress() {
		return mConnectedThread == null ? null : mConnectedThread.mIp;
	}


	@Override
	public int send_keys(int key) {
		return this.send_key(key);
	}



	@Override
	public void init(Context ctx, Handler UIhandler) {
		
		setContext(ctx);
		SetUIHandler(UIhandler);
	}


	/**
	 * Closes the connection, cancels any pending attempt and the reader, and shuts down the scan
	 * pool, waiting up to about 2 s for ping tasks. Resetting the count lets a later scan start.
	 */
	@Override
	public void stop() {
		Log.e(Tag, "stop");
		
		if (mConnectedSocket != null) {
			try {
				mConnectedSocket.close();
			} catch(IOException e)
            {
				e.printStackTrace();
            }
			mConnectedSocket = null;
		}

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		
		if( executorService != null)
		{
			shutdownAndAwaitTermination(executorService);
			executorService = null;
			mCurPingThreadCount = 0;
		}

	}


	@Override
	public void connectRemoteAddress(String address) {
		connectServer(address);
	}


	@Override
	public void write(byte[] out) {		
	}

	public synchronized void SetUIHandler(Handler mhandler)
	{
		this.mUIhandler = mhandler;
	}
	
	
	public synchronized void setContext(Context ctx) {
		
		this.ctx = ctx;

	}
	
	public static NetChatServer getInstance()
	{
		return instance;
	}

}
