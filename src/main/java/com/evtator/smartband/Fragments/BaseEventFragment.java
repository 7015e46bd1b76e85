/*
 * Ties each fragment to the default EventBus from onCreate to onDestroy.
 */
package com.evtator.smartband.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment that receives the band's events (its @Subscribe methods) while it exists.
 */
public class BaseEventFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when an object registers twice, and also when its class has no
        // @Subscribe method, so every subclass needs one.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
