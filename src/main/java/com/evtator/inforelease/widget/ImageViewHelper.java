/*
 * Sizes an ImageView from a bitmap's shape and the screen width. setSpecialBitmap shows the
 * bitmap, then gives portrait and near-square images a full-width layout whose height comes from
 * the image proportions. Wider images and a null bitmap keep the layout params the caller passed
 * in.
 */
package com.evtator.inforelease.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

public class ImageViewHelper {
	public static void setSpecialBitmap(ImageView imageView, Bitmap bmp, LayoutParams layoutParams) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) imageView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        //设置ImageView的params属性
        if (bmp != null) {
	        imageView.setImageBitmap(bmp);
	        float ration = (float) bmp.getWidth() / bmp.getHeight();
	        if (bmp.getHeight() > bmp.getWidth()) { //竖直图片
	        	// For portrait images the height is the screen width scaled by height/width, so a
	        	// 1080-pixel screen and a 600x900 bitmap give 1080*900/600 = 1620. Multiplying
	        	// before dividing keeps integer precision.
	        	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth*bmp.getHeight()/bmp.getWidth());
	        	imageView.setLayoutParams(params);
	        	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        } else if (ration < 1.2) {
	        	// This branch takes width/height ratios from 1.0 up to 1.2, so a 900x800 bitmap on
	        	// a 1080-pixel screen gives 1080*900/800 = 1215.
	        	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth*bmp.getWidth()/bmp.getHeight());
	        	imageView.setLayoutParams(params);
	        	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        } else { //横屏图片
	        	imageView.setLayoutParams(layoutParams);
	        }
        } else {
        	imageView.setLayoutParams(layoutParams);
        }
	}

}
