/*
 * Presents a network host as a BluetoothDeviceNew whose name and address come from public fields;
 * the bond state is always 0.
 */
package com.evtator.remotecontrol.netUtils;

import com.evtator.remotecontrol.adapter.util.BluetoothDeviceNew;

public class NetServerDevice extends BluetoothDeviceNew {
    
    public String name = null;
    public String address = null;
    
    @Override
    public String getName()
    {
    	return this.name;
    }

    @Override
    public String getAddress()
    {
    	return this.address;
    }

    @Override
    public int getBondState()
    {
    	return 0;
    }


    
}
