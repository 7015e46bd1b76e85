/*
 * Holds one string, wannerSetBandData, behind a getter and setter; it stays null until the setter
 * is called.
 */
package com.evtator.smartband.Event;

//绑定成功之后，绑定信息确输入
public class BindFinishEvent{
    private String wannerSetBandData;

    public String getWannerSetBandData() {
        return wannerSetBandData;
    }

    public void setWannerSetBandData(String wannerSetBandData) {
        this.wannerSetBandData = wannerSetBandData;
    }
}
