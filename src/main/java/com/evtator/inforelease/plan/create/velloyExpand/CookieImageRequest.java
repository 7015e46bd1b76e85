/*
 * An image request that sends the session cookie given to setCookie as a header; with no cookie
 * set, it sends no headers.
 */
package com.evtator.inforelease.plan.create.velloyExpand;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 带会话Cookie的图片请求（需要登录才能取的头像等）。
 */
public class CookieImageRequest extends ImageRequest {
	private final Map<String, String> mHeaders = new HashMap<String, String>();

	public CookieImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
	}

	/**
	 * A null cookie is ignored and leaves any earlier cookie in place; a later call replaces the
	 * earlier one.
	 */
	public void setCookie(String cookie) {
		if (cookie != null) {
			mHeaders.put("Cookie", cookie);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		return mHeaders;
	}
}
