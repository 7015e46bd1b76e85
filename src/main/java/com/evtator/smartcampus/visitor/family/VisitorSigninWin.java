/*
 * A full-width popup built from visitor_signin_win_layout. The cancel button reports the position
 * given at construction, and showResult only makes the status picture visible.
 */
package com.evtator.smartcampus.visitor.family;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evtator.edurelease.R;

/**
 * 访客签到提示框：签到进行中，签到成功后显示结果图
 */
public class VisitorSigninWin extends PopupWindow {

    private ImageView statusPic;
    private OnItemClickListener onItemClickListener = null;

    /**
     * position is kept only for the cancel callback, so the caller can tell which list item the
     * popup belongs to.
     */
    public VisitorSigninWin(Activity activity, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.visitor_signin_win_layout, null);
        setOutsideTouchable(false);
        setContentView(view);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A transparent background keeps the layout's own look around the content.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.take_photo_anim);

        statusPic = (ImageView) view.findViewById(R.id.status_pic);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss the popup itself and does nothing without a listener;
                // the listener has to close it.
                if (onItemClickListener != null)
                    onItemClickListener.onCancelListener(position);
            }
        });
    }

    public void showResult() {
        statusPic.setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onCancelListener(int position);
    }
}
