/*
 * Shows a full-width, non-cancelable dialog that animates a phone image moving toward a terminal
 * image while in the approaching state, and fades in a check mark once attached. showDialog builds
 * the views and, 50 ms later, measures them to compute the move offsets. approaching and attached
 * switch between two flags that the owner reads to avoid restarting an animation. hideDialog
 * resets both flags, and the close button reports through onHideListener.
 */
package com.evtator.smartcampus.newAttendance;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartband.R;

public class AttendancePopDialog {

    private android.app.Dialog mWaitDialog = null;
    private android.app.Activity mActicvity;

    /**
     * Offsets in pixels for the phone's move; both stay 0 until fetchPosisiton runs after layout.
     */
    private int phoneMoveX = 0;
    private int phoneMoveY = 0;

    /**
     * approaching and attached each set one flag and clear the other; hideDialog clears both.
     */
    public boolean isApproaching = false;
    public boolean attaching = false;

    ObjectAnimator lockMovAni;
    private View base_constriait;
    private ImageView phoneView;
    private ImageView terminal;
    private TextView mTextView;

    private final LayoutInflater mInflater;

    private Context context;
    private ImageView checkedView;

    /**
     * The context must be an Activity, because it is cast and later checked with isDestroyed.
     */
    public AttendancePopDialog(Context context) {
        mActicvity = (Activity) context;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Rounds half up. Example: 10 dp at density 2.0 gives 20.5, which becomes 20.
     */
    private  int dp2px(double dp) {
        final double scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * Skipped when no dialog exists or the activity is destroyed, so the flags are then left as
     * they were.
     */
    public void hideDialog() {
        if (mWaitDialog != null && !mActicvity.isDestroyed()) {
            phoneView.clearAnimation();
            terminal.clearAnimation();
            mWaitDialog.dismiss();
            mWaitDialog = null;
            isApproaching = false;
            attaching = false;
        }
    }

    /**
     * Builds and shows the dialog only when none exists, so repeated calls leave the open dialog
     * alone.
     */
    public synchronized void showDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new android.app.Dialog(context, R.style.new_circle_progress);
            mWaitDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            android.view.Window w = mWaitDialog.getWindow();
            w.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            View v = mInflater.inflate(com.evtator.edurelease.R.layout.activity_pop_animation_door,null);
            mWaitDialog.setContentView(v);
            base_constriait = v.findViewById(com.evtator.edurelease.R.id.base_constriait);
            checkedView = (ImageView) v.findViewById(com.example.tpns.R.id.checked);
            phoneView = (ImageView) v.findViewById(com.evtator.edurelease.R.id.phone);
            terminal = (ImageView) v.findViewById(com.evtator.edurelease.R.id.terminal);
            mTextView = (TextView) v.findViewById(com.evtator.edurelease.R.id.textViewHintOpen);
            ImageButton closeBtn = (ImageButton)v.findViewById(com.evtator.edurelease.R.id.closeButton);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    if (onHideListener != null) {
                        onHideListener.onHide();
                    }
                }
            });
            // The back key can't close it; only the close button or hideDialog can.
            mWaitDialog.setCancelable(false);

            mWaitDialog.show();

            checkedView.setVisibility(View.INVISIBLE);

            // Sizes are read 50 ms later, once the shown views have been laid out, since before
            // that they measure 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchPosisiton();

                }
            }, 50);

        }
    }

    public void approaching() {
        mTextView.setText("将手机贴近终端机签到!");
        isApproaching = true;
        attaching = false;
        checkedView.setVisibility(View.INVISIBLE);
        setPhoneAlphaAnimation();
        startMovPhone(phoneMoveX, phoneMoveY);
    }

    /**
     * Clearing isApproaching stops the phone move loop at the end of its current pass.
     */
    public void attached() {
        isApproaching = false;
        attaching = true;
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        checkedView.startAnimation(alphaAnimation);
        checkedView.setVisibility(View.VISIBLE);
    }

    private void fetchPosisiton() {
        int lockLeftMargin = base_constriait.getWidth() - terminal.getWidth();
        Log.d("1111", "lockLeftMargin: " + lockLeftMargin);
        // Moves the phone left by half the free width. Example: a 1080 px container with a 300 px
        // terminal gives -390. The vertical offset is the gap between the terminal's and the
        // phone's tops.
        phoneMoveX = -(lockLeftMargin/2);
        phoneMoveY = (int) (terminal.getY() - phoneView.getY() );
    }

    private void startMovLock() {
        int centerX = base_constriait.getWidth()/2;
        int halfTerminal = terminal.getWidth()/2;
        int move = phoneMoveX;
    }

    /**
     * Slides the phone by (x, y) over 1500 ms. Because fill-after is off, the view snaps back when
     * the animation ends.
     */
    private void startMovPhone(int x, int y) {
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, x, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, y);
        mAnimation.setDuration(1500);
        mAnimation.setFillEnabled(true);
        mAnimation.setFillAfter(false);
        phoneView.startAnimation(mAnimation);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While approaching, each pass hides the phone, fades it back in, and starts the
                // next move 1050 ms later. That repeats until attached or hideDialog clears the
                // flag.
                if (isApproaching) {
                    phoneView.setAlpha(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            phoneView.setAlpha(1f);
                            setPhoneAlphaAnimation();
                        }
                    },1);
                    // The flag is checked again inside, because attached can run between the end
                    // of a pass and this point.
                    if (isApproaching) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startMovPhone(phoneMoveX, phoneMoveY);
                            }
                        }, 1050);
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Clears any running move before the fade, so a fade started from approaching replaces a move
     * already in progress.
     */
    private void setPhoneAlphaAnimation() {
        phoneView.clearAnimation();
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) phoneView.getLayoutParams();
        layoutParam.addRule(RelativeLayout.ALIGN_BOTTOM);
        layoutParam.addRule(RelativeLayout.ALIGN_END);
        phoneView.setLayoutParams(layoutParam);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        phoneView.startAnimation(alphaAnimation);
    }

    public interface OnHideListener{
        public void onHide();
    }
    /**
     * Called only from the close button, after hideDialog has run.
     */
    public  OnHideListener onHideListener;
}
