/*
 * Loads a URL or local path into an ImageView through Glide, optionally with rounded corners and
 * one image used as both placeholder and error fallback.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageUtils {

	/**
	 * 加载图片(网址或本地路径)
	 * @param radius 圆角，像素；0为不加圆角
	 * @param defaultResId 加载中与加载失败时显示的图，0为不显示
	 */
	public static void loadRoundImage(Context context, int radius, String url, int defaultResId, ImageView imageView) {
		// A radius of zero or less skips the corner transform entirely.
		RequestOptions options = radius > 0 ? RequestOptions.bitmapTransform(new RoundedCorners(radius)) : new RequestOptions();
		if (defaultResId != 0) {
			options = options.placeholder(defaultResId).error(defaultResId);
		}
		Glide.with(context).load(url).apply(options).into(imageView);
	}
}
