/*
 * Callbacks a device cell raises for a gate open tap, a mode pick, and the right-hand button.
 */
package com.evtator.gatecontrollerlib.main;

import android.view.View;

public interface DeviceCellViewListener {
    void openClick(int gate_index,int openormode,DeviceData data);

    void onModeClick(View view, int position, int gate_index, DeviceData data);

    void rightButtonClick(View view, int position, DeviceData data);
}
