/*
 * Every constructor inflates setting_item into this layout and keeps six of its child views in
 * fields. The setters then only change those views' text, image, visibility or layout params, so
 * they can be called at any time after construction.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.inforelease.R;

/**
 * Setting row: a name on the left, an info text (or a round picture) on the right, and a "more"
 * arrow when the row opens something.
 */
public class SettingItem extends RelativeLayout {

    private ImageView mNameImg = null;
    private TextView mTvName = null;
    private TextView mTvInfo = null;
    private ImageView mMoreIv = null;
    private CircleImageView mInfoImage2 = null;
    private View mBottomLine = null;

    public SettingItem(Context context) {
        super(context);
        initView(context);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated views as children of this RelativeLayout,
        // where findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.setting_item, this);
        mNameImg = (ImageView) findViewById(R.id.nameImg);
        mTvName = (TextView) findViewById(R.id.name);
        mTvInfo = (TextView) findViewById(R.id.info);
        mMoreIv = (ImageView) findViewById(R.id.more);
        // The layout must declare infoImage2 as this package's CircleImageView, or this cast
        // throws ClassCastException.
        mInfoImage2 = (CircleImageView) findViewById(R.id.infoImage2);
        mBottomLine = findViewById(R.id.bottom_line);
    }

    public void setName(String name) {
        mTvName.setText(name);
    }

    /**
     * Shows the icon before the name.
     */
    public void setNameImg(int resId) {
        mNameImg.setImageResource(resId);
        mNameImg.setVisibility(VISIBLE);
    }

    /**
     * Sizes the icon before the name, in pixels.
     */
    public void resizeNameImage(int width, int height) {
        // The cast needs the icon's parent in setting_item to be a RelativeLayout. setLayoutParams
        // is called again so the new size takes effect in layout.
        LayoutParams params = (LayoutParams) mNameImg.getLayoutParams();
        params.width = width;
        params.height = height;
        mNameImg.setLayoutParams(params);
    }

    public void setInfo(String info) {
        mTvInfo.setText(info);
    }

    public String getInfo() {
        return mTvInfo.getText().toString();
    }

    /**
     * Caps the info text at maxWidth pixels on one line, cut off with "..." at the end.
     */
    public void setInfoMaxWidth(int maxWidth) {
        mTvInfo.setMaxWidth(maxWidth);
        // One line is needed for END ellipsizing: a text longer than maxWidth shows its start and
        // ends in an ellipsis.
        mTvInfo.setSingleLine(true);
        mTvInfo.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Shows the arrow of a row that opens something, or hides it.
     */
    public void setMoreClicked(boolean clicked) {
        // GONE takes the arrow out of layout as well as out of sight.
        mMoreIv.setVisibility(clicked ? VISIBLE : GONE);
    }

    /**
     * The round picture beside the info, hidden until shown.
     */
    public CircleImageView getInfoImage2() {
        return mInfoImage2;
    }

    /**
     * Indents the line under the row by margin pixels on the left.
     */
    public void setLineMargin(int margin) {
        LayoutParams params = (LayoutParams) mBottomLine.getLayoutParams();
        // Uses the same RelativeLayout cast as resizeNameImage, this time for the bottom line's
        // parent.
        params.leftMargin = margin;
        mBottomLine.setLayoutParams(params);
    }
}
