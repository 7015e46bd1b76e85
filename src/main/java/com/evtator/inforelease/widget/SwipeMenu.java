/*
 * SwipeMenuListView makes one menu per row, lets its SwipeMenuCreator add items, then builds one
 * button per item in the order added. getMenuItems returns the live list, not a copy.
 */
package com.evtator.inforelease.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a swiped row shows, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {

    private final Context mContext;
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
