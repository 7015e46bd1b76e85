/*
 * Encodes and decodes frames exchanged with a terminal over Bluetooth, each starting with a type
 * byte. CMD_KEY frames carry one key code. CMD_FE frames carry UTF-8 text of '#'-separated
 * segments shaped like action:<name>;data:<value>. combineData builds outgoing frames from a
 * Bundle or a key code, and recv_parse turns an incoming CMD_FE frame into one Bundle per segment.
 * terminalSendToUI rebroadcasts a Bundle as the same text without the type byte.
 */
package com.evtator.remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BluetoothSendRecv {

	public static final String SERV_APP_SEND_TO_CLIENT_BY_BLUETOOTH = "com.evtator.piatconst.action.SERV_APP_SEND_TO_CLIENT_BY_BLUETOOTH";
	public static final String KEY_ACTION = "action";
	public static final String KEY_DATA = "data";
	public static final String KEY_APPINFO = "line";
	public static final String KEY_TER_APP = "bt_link";
	public static final String ACITON_HELLO = "hello"; 
	public static final byte CMD_KEY = 0;
	public static final byte CMD_FE = (byte)0xfe;
	
	//重启终端，清空数据
	public static final String terminal_reg_start = "terminal_reg_start"; //终端注册开始，注册过后才能注册新节目
	public static final String terminal_reg_end = "terminal_reg_end";  //终端注册结束，注册过后才能播放新节目
	
	//查询终端信息 --> 终端ID和激活码
	public static final String terminal_info_req = "terminal_info_req";  //获取平台产生的 终端ID（英文名）和激活码（id_code）
	public static final String terminal_info_req_ack = "terminal_info_ack";  //返回：终端ID（英文名）和激活码（id_code）
	
	//注册终端ID应答
	//1. 扫描ID应答
	public static final String terminal_reg_req = "terminal_reg_req";   //扫描编号包，收取终端ID等信息，查看是否有效
	public static final String terminal_reg_ack = "terminal_reg_ack";   //扫描编号包应答，已经收到编号，验证通过

	//2. 下发终端ID信息
	public static final String terminal_id_req = "terminal_id_req";   //下发终端ID，username，passwd，serverip
	public static final String terminal_id_ack = "terminal_id_ack";   //下发终端ID应答，已经收到，操作结果
	
	//下载离线节目
	public static final String release_offline_prog_req = "release_offline_prog_req";  //下载离线节目
	public static final String release_offline_prog_ack = "release_offline_prog_ack";  //下载离线节目完成情况
	
	//配置终端IP参数--》 server相关 与 网络连接方式
	public static final String param_cfg_req = "cfg_net_req";  //设置参数
	public static final String param_cfg_ack = "param_cfg_ack";  //终端收到应答
	
	//查询IP参数
	public static final String param_get_req = "param_get_req";  //查询参数 注册服务器、WiFi有线模式、如果是wifi有WiFi名字
	public static final String param_get_ack = "param_get_ack";  //查询返回参数
	
	//查询wifi热点信息
	public static final String cfg_net_req_req = "cfg_net_req";  //请求热点
	public static final String hostap_info_ack = "hostap_info_ack";  //返回热点信息

	public static final String cfg_net_ack = "cfg_net_ack";  //手机配置终端网络参数，手机连接wifi，终端返回应答

	public static final String prize_mana_open_ack = "set_485_ack";  //开启485通道确认
	public static final String prize_mana_start = "prize_mana_start";  //开始中奖管理
	public static final String prize_mana_finish = "prize_mana_finish";  //结束中奖管理，停止中奖管理

	public static List<Bundle> recv_parse(byte[] buff)  //收到数据 - 解析
	{		
		// Shorter input returns null. CMD_KEY frames and unknown type bytes also fall through to
		// the final null.
		if (buff.length < 2) {
			return null;
		}
		
		if(buff[0] == CMD_KEY)
		{
			//按键，暂时的处理
		}
		else if(buff[0] == CMD_FE)
		{
			try {
				byte[] payload = new byte[buff.length - 1];
				System.arraycopy(buff, 1, payload, 0, buff.length-1);
				String text = new String(payload, "UTF-8");
				
				List<Bundle> bundles = new ArrayList<Bundle>();
				// If the text is only '#' characters, split returns no elements, so null comes
				// back rather than an empty list.
				String[] value_str = text.split("#"); 
				
		        if(value_str.length > 0){  
		        	// action/data 在各段之间保留上一次的值
		        	String action = null;
		        	String data = null;
	
		            for(String str : value_str){  
		            	// The value starts one character past the word action, skipping its
		            	// separator, so action:hello gives hello.
		            	int split = str.indexOf("action", 0);
		            	if(split >= 0)
		            	{
		            		int nextSplit = str.indexOf(";", split+"action".length()+1);
		            		if(nextSplit == -1)
		            		{
		            			action = str.substring(split+"action".length()+1);
		            		}
		            		else
		            		{
		            			action = str.substring(split+"action".length()+1,nextSplit);
		            			
		            			// data is searched for only after the ';' that ends the action. A
		            			// segment with no action updates neither value.
		            			split = str.indexOf("data:", nextSplit);
		            			if(split > 0)
		            			{
		            				data = str.substring(split+"data:".length());
		            			}
		            		}
		            	}
		            		
		            	// A Bundle is added for every segment, even an empty one. For
		            	// action:a;data:1#action:b the result is {a,1} then {b,1}, because data
		            	// carries over.
		            	Bundle b = new Bundle();
		            	if(action != null)
		            	{
		            		b.putString(KEY_ACTION, action);
		            	}
		            	if(data != null)
		            	{
		            		b.putString(KEY_DATA, data);
		            	}
		            	bundles.add(b);
		            }  
		            return bundles;
		        }  
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}
		
		return null;
	}
	
	//终端发送数据到UI
	public static void terminalSendToUI(Context ctx, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.setAction(SERV_APP_SEND_TO_CLIENT_BY_BLUETOOTH);
		
		// With a null action but non-null data the text starts with ;data:. With both null, an
		// empty byte array is sent.
		String string_send = "";
		String action = bundle.getString(KEY_ACTION);
		String data = bundle.getString(KEY_DATA);
		String ter = bundle.getString(KEY_TER_APP);
		
		if(action != null)
		{
			string_send = KEY_ACTION + ":" + action;
		}
		if(data != null)
		{
			string_send += ";";
			string_send += KEY_DATA + ":";
			string_send += data;
		}
		
		if(ter != null)
		{
			intent.putExtra(KEY_TER_APP, ter);
		}
		// The bytes use the platform default charset and lack the CMD_FE byte that combineData
		// adds.
		intent.putExtra("data", string_send.getBytes());
		ctx.sendBroadcast(intent);
	}

	public static byte[] combineData(Bundle bundle)
	{
		String action = bundle.getString(KEY_ACTION);
		String data = bundle.getString(KEY_DATA);
		String line = bundle.getString(KEY_APPINFO);
		
		String string_send = "";
		if(action != null)
		{
			string_send = KEY_ACTION + ":" + action;
		}
		if(line != null)
		{
			string_send += ";";
			string_send += (KEY_TER_APP+":");
			string_send += line;
		}		

		// Unlike the action, an empty data string is left out entirely.
		if (data != null && data.length() > 0) {
			string_send += ";";
			string_send += KEY_DATA+":";
			string_send += data;
		}
		
		if(data != null)
		{
			Log.v("send", data);
		}
		if(string_send != null)
		{
			Log.v("send", string_send);
		}
		byte[] string_send_byte = string_send.getBytes();
		
		byte[] send_byte = new byte[1+string_send_byte.length];
		send_byte[0] = CMD_FE;
		System.arraycopy(string_send_byte, 0, send_byte, 1, string_send_byte.length);
		
		return send_byte; 
	}
	
	public static byte[] combineData(int key_val)
	{
		byte[] back = new byte[2];
		back[0] = CMD_KEY;
		// Only the low eight bits survive the cast, so 300 is sent as 44.
		back[1] = (byte)key_val;
		
		return back;
	}	
	
}
