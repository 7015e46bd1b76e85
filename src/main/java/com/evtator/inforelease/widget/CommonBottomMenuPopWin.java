/*
 * Shows a caller-supplied view as a full-width popup. The constructor stores the context and view,
 * then init inflates a container layout, places the view inside its pop_rl RelativeLayout, and
 * configures the window. The window is focusable, has a transparent background, wrap-content
 * height and a custom animation style. A touch interceptor consumes touches that fall outside the
 * touched view's visible area.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evtator.inforelease.R;

public class CommonBottomMenuPopWin extends PopupWindow{

    /**
     * Inflated container that becomes the content view; mView is the caller's view nested inside
     * it.
     */
    private View view;
    private final Context mContext;

    private View mView;

    public CommonBottomMenuPopWin(Context mContext, View view) {
        this.mContext = mContext;
        this.mView = view;
        init();
    }

    private void init() {
        this.view = LayoutInflater.from(mContext).inflate(R.layout.common_bottom_menu_layout, null);
        RelativeLayout cancel_tv = (RelativeLayout) view.findViewById(R.id.pop_rl);
        // mView must not already have a parent, otherwise addView throws IllegalStateException.
        cancel_tv.addView(mView);
        setOutsideTouchable(false);
        // 设置PopupWindow的View
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        super.setAnimationStyle(R.style.take_photo_anim);
        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect r = new Rect();
                v.getLocalVisibleRect(r);
                // Returning true consumes the event so it is not dispatched further; touches
                // inside the visible rect return false and are handled normally.
                if (!r.contains((int) event.getX(), (int) event.getY())) {// 如果触摸位置在控件的可视区域之外
                    return true;
                }
                return false;
            }
        });
    }

}
