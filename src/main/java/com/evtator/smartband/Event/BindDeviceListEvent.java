/*
 * Holds the bound band records that BandFragment's subscriber stores as its list and redraws; the
 * list is null until set.
 */
package com.evtator.smartband.Event;

import com.evtator.smartband.beens.BandDeviceData;

import java.util.List;

//获取服务器绑定的手环列表数据
public class BindDeviceListEvent{
    private List<BandDeviceData> list;

    public List<BandDeviceData> getList() {
        return list;
    }

    public void setList(List<BandDeviceData> list) {
        this.list = list;
    }
}
