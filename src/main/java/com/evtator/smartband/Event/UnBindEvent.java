/*
 * Holds one string id, unbindId, with a getter and setter; it is null until set.
 */
package com.evtator.smartband.Event;

//解除绑定的手环id
public class UnBindEvent{
    private String unbindId;

    public String getUnbindId() {
        return unbindId;
    }

    public void setUnbindId(String unbindId) {
        this.unbindId = unbindId;
    }
}
