package com.evtator.remotecontrol.adapter.util;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a list row, stored as the view's tag.
 */
public class Device {
    public TextView mDeviceNameTV;
    public ImageView mImageBlutScale;
    /**
     * Stays null unless the adapter's type was 1 when the row was inflated.
     */
    public TextView connectStatus;
}
