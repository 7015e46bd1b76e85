/*
 * Adapter base whose rows all allow swiping unless a subclass overrides getSwipEnableByPosition.
 */
package com.evtator.inforelease.widget;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
