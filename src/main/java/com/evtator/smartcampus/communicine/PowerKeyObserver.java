/*
 * Registers a receiver for screen-off on startListen and removes it on stopListen; every
 * screen-off, whatever caused it, calls the listener if one is set.
 */
package com.evtator.smartcampus.communicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听电源键：屏幕被按灭时回调
 */
public class PowerKeyObserver {

    public interface OnPowerKeyListener {
        void onPowerKeyPressed();
    }

    private final Context mContext;
    private OnPowerKeyListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && mListener != null) {
                mListener.onPowerKeyPressed();
            }
        }
    };

    public PowerKeyObserver(Context context) {
        mContext = context;
    }

    /**
     * The listener can be set or replaced at any time, also while listening.
     */
    public void setHomeKeyListener(OnPowerKeyListener listener) {
        mListener = listener;
    }

    public void startListen() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void stopListen() {
        // Must follow startListen on the same observer, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
    }
}
