/*
 * Compound gate widget: a centre image showing the gate state, flanked by two open buttons that
 * report index 0 (in) or 1 (out) to one listener. The closed state shows the buttons and the open
 * state hides them. startOpen plays the open frame animation and shows the buttons again once all
 * frames have had time to run. The drawable ids are plain fields, so changing them affects only
 * later state calls.
 */
package com.evtator.gatecontrollerlib.main;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtator.gatecontrollerlib.R;

public class GateView extends RelativeLayout  {
    public interface OpenClickListener {
        void onClick(int openIndex);
    }
    /**
     * Gets the closed/open images as its background, or the animation during startOpen.
     */
    public View  mCenterView;

    public ImageView    mOpenInView;
    public ImageView    mOpenOutInView;
    /**
     * Must name an animation-list, because startOpen casts the loaded drawable to
     * AnimationDrawable.
     */
    public int mOpenDrawableListRes = R.drawable.gate_open_animation_list;
    public int mCloseResId = R.mipmap.gate_closed;
    public int mOpenResId = R.mipmap.gate_opened;

    public GateView(Context context) {
        super(context);
        initView();
    }

    public GateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    //布局
    private void initView() {
        // 加载视图
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_gateview, this, true);

        // 查找子视图
        mOpenInView = (ImageView) view.findViewById(R.id.openInIv);
        // Inflated with attachToRoot true, so these children live directly inside this layout.
        mOpenOutInView = (ImageView) view.findViewById(R.id.openOutIv);
        mCenterView = view.findViewById(R.id.centerIv);
    }

    /**
     * Replaces any earlier listeners; the in view always reports 0 and the out view always reports
     * 1.
     */
    public void setOpenViewClickListener(final OpenClickListener listener) {
        mOpenInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(0);
            }
        });

        mOpenOutInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(1);
            }
        });
    }

    /**
     * Changes clickability only; visibility is left to the state methods.
     */
    public void setOpenViewClickable(boolean enable) {
        mOpenOutInView.setClickable(enable);
        mOpenInView.setClickable(enable);
    }

    public void setGateClosed() {
        mCenterView.setBackgroundResource(mCloseResId);
        mOpenInView.setVisibility(View.VISIBLE);
        mOpenOutInView.setVisibility(View.VISIBLE);
    }

    public void setGateOpen() {
        mCenterView.setBackgroundResource(mOpenResId);
        mOpenInView.setVisibility(View.INVISIBLE);
        mOpenOutInView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only stores the id; it takes effect on the next startOpen.
     */
    public void setOpenDrawableList(int resId) {
        mOpenDrawableListRes = resId;
    }

    /**
     * Only stores the ids; the current background changes on the next setGateClosed or
     * setGateOpen.
     */
    public void setGateDrawable(int closeResId, int openResId) {
        mCloseResId = closeResId;
        mOpenResId = openResId;
    }

    public void startOpen() {
        mOpenInView.setVisibility(View.INVISIBLE);
        mOpenOutInView.setVisibility(View.INVISIBLE);

        AnimationDrawable animationDrawable = (AnimationDrawable)getContext().getResources().getDrawable(mOpenDrawableListRes);
        mCenterView.setBackground(animationDrawable);
        animationDrawable.start();

        // Sums every frame's duration, e.g. 4 frames of 150 ms give 600 ms, the delay before the
        // buttons reappear.
        int duration = 0;
        int frames = animationDrawable.getNumberOfFrames();
        for (int i = 0; i < frames; i++) {
            duration += animationDrawable.getDuration(i);
        }

        // Posts to the looper of the calling thread, so startOpen must run on the UI thread for
        // the visibility changes to be allowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpenInView.setVisibility(View.VISIBLE);
                mOpenOutInView.setVisibility(View.VISIBLE);
            }
        },duration);
    }
}
