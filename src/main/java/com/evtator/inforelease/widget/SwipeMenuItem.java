/*
 * A plain holder, filled by a SwipeMenuCreator and read when a row builds its buttons. Its width
 * is added to the menu's total width. A title size of 0, the default, keeps the button's own text
 * size. An unset colour of 0 is transparent, and a null background leaves the button without one.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its title, colours and width.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private String mTitle;
    private int mTitleColor;
    private int mTitleSize;
    private Drawable mBackground;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    /** In pixels. */
    public void setWidth(int width) {
        // An item of width 0 takes no room and adds nothing to the swipe distance.
        mWidth = width;
    }
}
