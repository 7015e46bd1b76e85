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
     * Looked up when the row is inflated under the adapter's type 1, otherwise when a connected
     * row of type 1 first needs it; until then it is null.
     */
    public TextView connectStatus;
}
