/*
 * Carries one string, wannerSetBandData, through a getter and setter, in the same shape as
 * BindFinishEvent; it is null until set.
 */
package com.evtator.smartband.Event;

//绑定非绑定过程修改过手环相应的配置信息
public class SettingDataChangeEvent{
    private String wannerSetBandData;

    public String getWannerSetBandData() {
        return wannerSetBandData;
    }

    public void setWannerSetBandData(String wannerSetBandData) {
        this.wannerSetBandData = wannerSetBandData;
    }
}
