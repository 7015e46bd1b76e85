/*
 * Plain holder of public string fields describing one terminal; RegisterTools keeps one in
 * terminalInfo and clear() drops it.
 */
package com.evtator.smartcampus.networkconfig;

public class TerminalDeviceInfo {
	public String id;
	public String line;
	public String ip;
	public String wifi_mac;
	public String wifi_ap;
	public String bt_mac;
	public String lan_mac;
	public String ap_name;
	public String ap_ip;
	public String ap_key;
	public String type;
	public String iotCardnumber;
	public String s1701_data_state;
}
