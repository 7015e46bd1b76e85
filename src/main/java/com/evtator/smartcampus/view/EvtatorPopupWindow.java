/*
 * Popup whose content view is given a fixed taller height while the soft keyboard is showing and
 * goes back to wrap-content when it hides. The view field must be assigned before keyboard events
 * arrive; while it is null, both callbacks do nothing.
 */
package com.evtator.smartcampus.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 带软键盘弹框
 */

public class EvtatorPopupWindow extends PopupWindow {
    public View view;
    public Context mContext;


    /**
     * Registers the keyboard callbacks for the given activity through SoftKeyBoardListener.
     */
    public void setSoftKeyBoardListener(final Activity activity, final int increaseHeight){
        // 软键盘的弹出和收起监听事件
        SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                // 软键盘弹出时界面上移
                if (view != null) {
                    // The height is the larger of the view's current height and the keyboard
                    // height, plus increaseHeight. For example, a 400 px view, a 600 px keyboard
                    // and an increase of 50 give 650; an 800 px view gives 850.
                    int setHeight = view.getHeight() + increaseHeight;
                    if (view.getHeight() < height) {
                        setHeight = height + increaseHeight;
                    }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, setHeight);
                    view.setLayoutParams(layoutParams);
                }

            }

            @Override
            public void keyBoardHide(int height) {
                // 软键盘收起时界面还原
                if (view != null) {
                    // Both dimensions go back to wrap-content, dropping the fixed height set on
                    // show.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
