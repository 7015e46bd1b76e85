/*
 * A StringRequest that sends a session cookie header once setCookie has been given one; otherwise
 * it sends no headers.
 */
package com.evtator.inforelease.plan.create.velloyExpand;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 带会话Cookie的字符串请求。
 */
public class CookieStringRequest extends StringRequest {
	private final Map<String, String> mHeaders = new HashMap<String, String>();

	public CookieStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public void setCookie(String cookie) {
		// A null cookie is ignored, and a second call replaces the first cookie.
		if (cookie != null) {
			mHeaders.put("Cookie", cookie);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		return mHeaders;
	}
}
