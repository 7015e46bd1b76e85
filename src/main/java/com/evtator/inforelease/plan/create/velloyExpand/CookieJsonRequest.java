/*
 * A Volley request for JSON replies. Params are sent as a url-encoded form body, a cookie can be
 * added as a header, and the reply text, decoded in its charset, becomes a JSONObject for the
 * listener. With saveCookie set, the reply's Set-Cookie is stored as HttpClientDownloader's cookie
 * before parsing, so later requests can send it.
 */
package com.evtator.inforelease.plan.create.velloyExpand;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtator.inforelease.HttpClientDownloader;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带Cookie的json请求：参数按表单提交，返回体解析为JSONObject；saveCookie时把返回的Set-Cookie存为会话。
 */
public class CookieJsonRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> mListener;
	private final List<? extends NameValuePair> mParams;
	private final boolean mSaveCookie;
	private final Map<String, String> mHeaders = new HashMap<String, String>();

	public CookieJsonRequest(int method, String url, List<? extends NameValuePair> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Plain form: no cookie saving, and Volley's default retry policy.
		this(method, url, params, listener, errorListener, false);
	}

	public CookieJsonRequest(int method, String url, List<? extends NameValuePair> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int timeoutMs) {
		this(method, url, params, listener, errorListener, false);
		// A single try, with timeoutMs as its timeout; the backoff multiplier has no effect
		// without retries.
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public CookieJsonRequest(int method, String url, List<? extends NameValuePair> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean saveCookie) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
		mSaveCookie = saveCookie;
	}

	public CookieJsonRequest(int method, String url, List<? extends NameValuePair> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean saveCookie,
			int retryCount) {
		this(method, url, params, listener, errorListener, saveCookie);
		// Default timeout with retryCount retries, so one request can reach the server up to
		// retryCount + 1 times: retryCount 2 gives 3 tries.
		setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, retryCount,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public void setCookie(String cookie) {
		if (cookie != null) {
			mHeaders.put("Cookie", cookie);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	@Override
	public String getBodyContentType() {
		// Names the charset used in getBody; getParamsEncoding is UTF-8 unless a subclass
		// overrides it.
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	@Override
	public byte[] getBody() {
		// No params means no body, so no content is written for the request.
		if (mParams == null || mParams.isEmpty()) {
			return null;
		}
		try {
			// Names and values are percent-encoded and joined with "&": a=1 and b="x y" give
			// "a=1&b=x+y".
			return URLEncodedUtils.format(mParams, getParamsEncoding()).getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			if (mSaveCookie) {
				// Runs before the body is parsed, so the cookie is stored even when the reply is
				// not valid JSON; a reply with no Set-Cookie header passes null.
				HttpClientDownloader.getInstance().setCookie(response.headers.get("Set-Cookie"));
			}
			// The charset comes from the Content-Type header, or utf-8 when the header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// The cache entry built from the reply headers goes with the result.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset or text that is not JSON reaches the error listener as a
			// ParseError.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// A null listener drops the reply without any error.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
