/*
 * Settings row that inflates its layout into itself and exposes a name label and an image. Each
 * constructor calls initView first, so the views are found before any update method runs. The
 * three image updates load through Glide with memory and disk caching turned off, so a replaced
 * image at the same address is fetched again, and they show the given default resource while
 * loading and on failure.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evtator.inforelease.R;

/**
 * 带图标的设置
 *
 */
public class ProfileSettingItem extends RelativeLayout {

    private TextView mTvName = null;

    public ImageView mProfileIv = null;

    public ProfileSettingItem(Context context) {
        super(context);
        initView(context);
    }

    public ProfileSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfileSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Requires the inflated layout to contain a bottom_line view.
     */
    public void hideBottomLine(){
        findViewById(R.id.bottom_line).setVisibility(GONE);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.profile_setting_item, this);
        mTvName = (TextView) findViewById(R.id.name);
        mProfileIv = (ImageView) findViewById(R.id.profileIv);
    }

    public void updateName(String name){
        mTvName.setText(name);
    }

    public void updateLocalProfile(Uri newHeaderUri, int defaultProfileResId) {
        Glide.with(getContext()).
                load(newHeaderUri).
                placeholder(defaultProfileResId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(defaultProfileResId)
                .into(mProfileIv);
    }

    /**
     * Same as updateLocalProfile but takes a string source and crops the image to a circle.
     */
    public void updateProfile(String profile, int defaultProfileResId) {
        Glide.with(getContext()).
                load(profile).
                placeholder(defaultProfileResId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .skipMemoryCache(true)
                .error(defaultProfileResId)
                .into(mProfileIv);
    }

    /**
     * Glide.with(this) ties the request to this view rather than the context; no circle crop is
     * applied here.
     */
    public void updateFace(String face, int defaultFaceResId) {
        Glide.with(this).
                load(face).
                placeholder(defaultFaceResId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(defaultFaceResId)
                .into(mProfileIv);
    }
}
