/*
 * Builds a shared title bar for activities: onCreate sets a base layout, then inflates the bar
 * layout from addTitleBarLayout() and appends it to the content LinearLayout, keeping references
 * to its text, image and container views. Subclasses then call an initTitleBarView overload to
 * fill the title and reveal back or next controls. By default, both back views call
 * onTitleBarClickLeft, which finishes the activity, and both next views call onTitleBarClickRight,
 * which does nothing. initTitleBtnOnClickListener replaces those handlers and also decides what
 * the system back action does.
 */
package com.evtator.smartcampus.communicine.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartcampus.mainui.Ext;

public class BaseTitleBarActivity extends NewBaseActivity {
    private TextView titleText;
    private TextView backBtn;
    private TextView nextBtn;
    private ImageView backImgBtn;
    private ImageView nextImgBtn;
    private RelativeLayout nextRlBtn;

    private View mViewTitleBar;
    private LinearLayout mLayoutContent;
    /**
     * Left listener from the last initTitleBtnOnClickListener call; when non-null, onBackPressed
     * runs it instead of the platform back behavior.
     */
    private View.OnClickListener onClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so NewBaseActivity's requestWindowFeature happens before
        // setContentView, as the platform requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_titlebar);
        // The base layout must be set before ll_content_view can be found, and mLayoutContent must
        // be assigned before addTitleBarView, which adds the bar to it.
        mLayoutContent = (LinearLayout) findViewById(R.id.ll_content_view);
        addTitleBarView();
        Ext.fullScreen(BaseTitleBarActivity.this, false);
    }

    protected void addTitleBarView() {
        // Any layout returned by addTitleBarLayout must contain all six ids looked up next,
        // because each found view is used directly.
        mViewTitleBar = View.inflate(this, addTitleBarLayout(), null);
        titleText = (TextView) mViewTitleBar.findViewById(com.evtator.edurelease.R.id.common_title_text);
        backBtn = (TextView) mViewTitleBar.findViewById(com.evtator.edurelease.R.id.common_title_back_btn);
        nextBtn = (TextView) mViewTitleBar.findViewById(com.evtator.edurelease.R.id.common_title_next_btn);
        backImgBtn = (ImageView) mViewTitleBar.findViewById(com.evtator.edurelease.R.id.common_title_back_img_btn);
        nextImgBtn = (ImageView) mViewTitleBar.findViewById(com.evtator.edurelease.R.id.common_title_next_img_btn);
        nextRlBtn = (RelativeLayout) mViewTitleBar.findViewById(com.evtator.edurelease.R.id.common_title_next_rl_btn);
        // The default handlers send both back views to onTitleBarClickLeft and both next views to
        // onTitleBarClickRight, so subclasses can override those methods instead of setting
        // listeners; nextRlBtn gets no default handler.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarClickLeft(v);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarClickRight(v);
            }
        });
        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarClickLeft(v);
            }
        });
        nextImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarClickRight(v);
            }
        });
        // Added after whatever children the base layout already places in ll_content_view.
        mLayoutContent.addView(mViewTitleBar);
    }

    /**
     * 添加头部重写
     */
    protected int addTitleBarLayout() {
        return com.evtator.edurelease.R.layout.common_title_layout;
    }

    /**
     * 子类需要重写 可以改变按钮的显示
     * @param titleText
     * @param backBtn
     * @param nextBtn
     */
    protected void onChangedTitleBar(TextView titleText, TextView backBtn,
                                     TextView nextBtn) {

    }

    /**
     * 只显示title, 标题只能为string, int资源
     *
     * @param title String或int资源
     * @param backIsImage back按键是否是图片
     */
    public void initTitleBarView(Object title, boolean backIsImage) {
        // A String is shown as-is and an Integer is treated as a string resource id; null or any
        // other type leaves the current title text untouched.
        if(null != title) {
            if(title instanceof String) {
                titleText.setText((String) title);
            } else if (title instanceof Integer) {
                titleText.setText(getResources().getString((Integer)title));
            } else {
                //title是其他类型不操作
            }
        }
        // Only reveals the back image and sets no image resource here; false leaves its visibility
        // as it was.
        if(backIsImage) {
            backImgBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示头，文字类型为String或者int资源
     * @param back back按键，只能是图片或者String
     * @param title String或int资源
     * @param next next按键，只能是图片或者String
     * @param backIsImage back按键是否是图片
     * @param nextIsImage next按键是否是图片
     */
    public void initTitleBarView(Object back,Object title,Object next,boolean backIsImage, boolean nextIsImage){
        if(null != title) {
            if(title instanceof String) {
                titleText.setText((String) title);
            } else if (title instanceof Integer) {
                titleText.setText(getResources().getString((Integer)title));
            } else {
                //title是其他类型不操作
            }
        }
        // For back and next, a String always uses the text button, while an Integer is an image
        // resource when the matching flag is true and a string resource otherwise. Example: a
        // drawable id with backIsImage true shows backImgBtn with that image, while "Back" shows
        // backBtn with that text even if backIsImage is true.
        if(null != back) {
            if(back instanceof String) {
                backBtn.setVisibility(View.VISIBLE);
                backBtn.setText((String) back);
            } else if (back instanceof Integer) {
                if(backIsImage) {
                    backImgBtn.setVisibility(View.VISIBLE);
                    backImgBtn.setImageResource((Integer)back);
                } else {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtn.setText(getResources().getString((Integer)back));
                }
            } else {
                //back是其他类型不操作
            }
        }
        // Same rules as for back, with nextIsImage choosing between nextImgBtn and nextBtn.
        if(null != next) {
            if(next instanceof String) {
                nextBtn.setVisibility(View.VISIBLE);
                nextBtn.setText((String) next);
            } else if (next instanceof Integer) {
                if(nextIsImage) {
                    nextImgBtn.setVisibility(View.VISIBLE);
                    nextImgBtn.setImageResource((Integer)next);
                } else {
                    nextBtn.setVisibility(View.VISIBLE);
                    nextBtn.setText(getResources().getString((Integer)next));
                }
            } else {
                //next是其他类型不操作
            }
        }
    }

    /**
     * Replaces the default handlers set in addTitleBarView; a null listener keeps the existing
     * handler for that side.
     */
    public void initTitleBtnOnClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Stored even when null, so passing a null left listener makes onBackPressed fall back to
        // the platform behavior again.
        onClickListener = leftListener;
        if(leftListener != null) {
            backBtn.setOnClickListener(leftListener);
            backImgBtn.setOnClickListener(leftListener);
        }
        if(rightListener != null) {
            nextBtn.setOnClickListener(rightListener);
            nextImgBtn.setOnClickListener(rightListener);
        }
    }

    /**
     * Default left action; it only runs while the listeners set in addTitleBarView have not been
     * replaced.
     */
    protected void onTitleBarClickLeft(View view) {
        finish();
    }

    protected void onTitleBarClickRight(View view) {
    }

    @Override
    public void onBackPressed() {
        if (onClickListener != null) {
            // The listener receives a null view here, so a listener shared with the title bar must
            // not rely on its argument.
            onClickListener.onClick(null);
        } else {
            super.onBackPressed();
        }
    }

    public void setTitleNextBtnViewAndClickListener(View rightView,
                                                    View.OnClickListener onClickListener) {
        // Both built-in next buttons are hidden before the null check, so a null rightView just
        // removes them from view.
        nextBtn.setVisibility(View.GONE);
        nextImgBtn.setVisibility(View.GONE);
        if (rightView == null) {
            return;
        }
        // Clears any view from an earlier call so only the newest custom view remains.
        nextRlBtn.removeAllViews();
        nextRlBtn.addView(rightView);
        nextRlBtn.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            nextRlBtn.setOnClickListener(onClickListener);
        }
    }
}
