/*
 * Application subclass that stores itself in a static field in onCreate, so getInstance returns
 * null until the platform has created the application. It holds remote-control objects that
 * screens share. The touch object is fixed for the life of the process, while the adapter manager
 * and the remote list are replaced through their setters.
 */
package com.evtator.remotecontrol;

import android.app.Application;

import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.adapter.util.TouchObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote-control state shared by its screens: the device being touched, the device list of the
 * settings screen, and the remote models the platform knows. The app's application object
 * (SmartCampusApplication) is this one too.
 */
public class BluetoothApplication extends Application {
    private static BluetoothApplication mInstance = null;

    private final TouchObject mTouchObject = new TouchObject();
    private AdapterManager mAdapterManager = null;
    /**
     * Starts as an empty list, and the getter returns the stored list itself, so changes made by
     * one caller are seen by all.
     */
    private List<String> mBrcRemoteList = new ArrayList<String>();

    public static BluetoothApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public TouchObject getTouchObject() {
        return mTouchObject;
    }

    public AdapterManager getAdapterManager() {
        return mAdapterManager;
    }

    public void setAdapterManager(AdapterManager adapterManager) {
        mAdapterManager = adapterManager;
    }

    public List<String> getmBrcRemoteList() {
        return mBrcRemoteList;
    }

    public void setmBrcRemoteList(List<String> brcRemoteList) {
        mBrcRemoteList = brcRemoteList;
    }
}
