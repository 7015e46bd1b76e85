/*
 * Mutable record of one saved network's settings, keyed by ssid, null where unset.
 */
package com.evtator.smartcampus.networkconfig;

public class SavedNetInfo {
    public String ssid;
    public String ip;
    public String netmask;
    public String route;
    public String dns;
    public String passWD;
    public String pppoeUser;
    public String pppoePW;
}
