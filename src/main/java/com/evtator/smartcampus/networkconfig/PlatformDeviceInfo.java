/*
 * Mutable holder of a device's MAC addresses, terminal identifiers and group id, with no
 * behaviour.
 */
package com.evtator.smartcampus.networkconfig;

public class PlatformDeviceInfo {
	public String lanMac;
    public String termodName;
    public String wifiMac;
    public String btMac;
    public String terminalId;
    public int groupId;
}
