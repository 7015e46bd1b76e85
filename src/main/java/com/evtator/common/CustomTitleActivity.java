/*
 * Adds a lazily built title bar to BaseActivity screens. The window feature is requested in
 * onCreate before super, and ensureTitleBar inflates the bar and looks up its views once, on
 * whichever title method is called first. Every setter then only changes the text, listeners or
 * visibility of those cached views, so the bar can be changed at any point after onCreate.
 */
package com.evtator.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.widget.EvtatorSpinner;

/**
 * Screen with the app's title bar in the window's custom title: back on the left, the title in
 * the middle, and the buttons the screen asks for on the right. The bar is set up by the first
 * title call (initTitleBar or any setTitle... method); back runs mBackListener if the screen set
 * one, else finishes the screen.
 */
public class CustomTitleActivity extends BaseActivity {
    /**
     * The class choosers of the bar: beside the title, and at its right end. Both are hidden
     * until setTitleClassSpinnerVisible / setTitleClassSpinnerRightVisible.
     */
    protected EvtatorSpinner evtatorSpinner;
    protected EvtatorSpinner rightEvtatorSpinner;
    /**
     * Null until ensureTitleBar runs, so it also marks whether the bar is built.
     */
    private View mTitleBar = null;
    private TextView mTitleText;
    private TextView mBackBtn;
    private TextView mNextBtn;
    private TextView mNextBtn2;
    private TextView mQueryBtn;
    private ImageView mNextImageBtn;
    private ImageView mRightImageBtn1;
    private FrameLayout mNextRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, because requesting a window feature after content
        // exists throws; so it runs before super.onCreate and before any subclass code.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
    }

    private void ensureTitleBar() {
        if (mTitleBar != null) {
            return;
        }
        // The custom title goes into the window's decor; getDecorView() makes it if the screen
        // has not set its content yet.
        getWindow().getDecorView();
        // Inflates custom_title_bar into the title area. The lookups below work through the
        // activity because the bar is part of the same window.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        mTitleBar = findViewById(R.id.custom_title_bar);
        mTitleText = (TextView) findViewById(R.id.custom_title_text);
        mBackBtn = (TextView) findViewById(R.id.custom_title_back_btn);
        mNextBtn = (TextView) findViewById(R.id.custom_title_next_btn);
        mNextBtn2 = (TextView) findViewById(R.id.custom_title_next_btn2);
        mQueryBtn = (TextView) findViewById(R.id.custom_title_query_btn);
        mNextImageBtn = (ImageView) findViewById(R.id.custom_title_next_img_btn);
        mRightImageBtn1 = (ImageView) findViewById(R.id.custom_title_right_img_btn1);
        mNextRl = (FrameLayout) findViewById(R.id.custom_title_next_rl);
        evtatorSpinner = (EvtatorSpinner) findViewById(R.id.custom_title_spinner);
        rightEvtatorSpinner = (EvtatorSpinner) findViewById(R.id.custom_title_right_spinner);
        // Default back action. It reads mBackListener at click time, so a screen can set it after
        // the bar is built.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) {
                    mBackListener.onClick(v);
                } else {
                    finish();
                }
            }
        });
    }

    public void initTitleBar(String title) {
        ensureTitleBar();
        // A second call only replaces the text; the bar is built once.
        mTitleText.setText(title);
    }

    public void initTitleBar(int titleResId) {
        initTitleBar(getString(titleResId));
    }

    /**
     * Title that may be long: a smaller size, so more of it fits before it is cut.
     */
    public void initTitleLengthBar(String title) {
        initTitleBar(title);
        // Set after initTitleBar so the 15sp size replaces the layout's size. It stays for later
        // initTitleBar calls, which do not reset the size.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    public void setTitleBackground(Drawable drawable) {
        ensureTitleBar();
        mTitleBar.setBackgroundDrawable(drawable);
    }

    public void setTitleBackBtnClickListener(View.OnClickListener listener) {
        ensureTitleBar();
        // Replaces the default handler, so mBackListener and finish no longer run from this
        // button; swipe-back still uses mBackListener.
        mBackBtn.setOnClickListener(listener);
    }

    public void setTitleBackBtnHide() {
        ensureTitleBar();
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        mBackBtn.setVisibility(View.INVISIBLE);
    }

    public void setTitleNextBtnClickListener(String text, View.OnClickListener listener) {
        ensureTitleBar();
        mNextBtn.setText(text);
        mNextBtn.setOnClickListener(listener);
        mNextBtn.setVisibility(View.VISIBLE);
    }

    public void setTitleNextBtnClickListener(String text, View.OnClickListener listener, boolean show) {
        setTitleNextBtnClickListener(text, listener);
        // The base overload always shows the button first; this line then hides it as GONE when
        // show is false.
        mNextBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Two text buttons on the right: text1 is the outer one.
     */
    public void setTitleNextBtnClickListener(String text1, String text2,
                                             View.OnClickListener listener1, View.OnClickListener listener2) {
        // Reuses the single-button setup for the outer button, then fills in and shows the inner
        // one.
        setTitleNextBtnClickListener(text1, listener1);
        mNextBtn2.setText(text2);
        mNextBtn2.setOnClickListener(listener2);
        mNextBtn2.setVisibility(View.VISIBLE);
    }

    public void setTitleNextBtnText(String text) {
        ensureTitleBar();
        mNextBtn.setText(text);
    }

    public void setTitleNextBtnShow() {
        ensureTitleBar();
        mNextBtn.setVisibility(View.VISIBLE);
    }

    public void setTitleNextBtnHide() {
        ensureTitleBar();
        // GONE frees the button's space, unlike the INVISIBLE used for the back button.
        mNextBtn.setVisibility(View.GONE);
    }

    public void setTitleNextImageBtnClickListener(int imageResId, View.OnClickListener listener) {
        ensureTitleBar();
        mNextImageBtn.setImageResource(imageResId);
        mNextImageBtn.setOnClickListener(listener);
        mNextImageBtn.setVisibility(View.VISIBLE);
    }

    /**
     * A second image button, left of the next image button.
     */
    public void setTitleRightImageBtn1(int imageResId, View.OnClickListener listener) {
        ensureTitleBar();
        mRightImageBtn1.setImageResource(imageResId);
        mRightImageBtn1.setOnClickListener(listener);
        mRightImageBtn1.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the screen's own view at the right end of the bar, in place of the one set before.
     */
    public void setTitleNextImageRlLayout(View view) {
        ensureTitleBar();
        mNextRl.removeAllViews();
        // A view can have only one parent, and addView throws if it still has one, so it is
        // detached from any earlier parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mNextRl.addView(view);
        mNextRl.setVisibility(View.VISIBLE);
    }

    public void setTitleRightQueryBtnVisible(View.OnClickListener listener) {
        ensureTitleBar();
        mQueryBtn.setOnClickListener(listener);
        mQueryBtn.setVisibility(View.VISIBLE);
    }

    public void setTitleClassSpinnerVisible(String title) {
        initTitleBar(title);
        // Goes through initTitleBar so the bar exists before evtatorSpinner is used; the field is
        // null until then.
        evtatorSpinner.setVisibility(View.VISIBLE);
    }

    public void setTitleClassSpinnerRightVisible(String title) {
        initTitleBar(title);
        // Works like the chooser beside the title, for rightEvtatorSpinner; nothing here stops
        // both from showing together.
        rightEvtatorSpinner.setVisibility(View.VISIBLE);
    }
}
