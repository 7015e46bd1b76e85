/*
 * Sends every request through one shared Volley queue, created on first use from the application
 * object. Java callers either fill a Config through Builder or use the getJson and getRequest
 * overloads, which all pass their arguments unchanged to NetKtx. downloadFile and uploadFile build
 * their requests here, attach the cookie held by HttpClientDownloader and add them to the same
 * queue. An upload answer with code -2 starts backgroundLoginIn, which repeats the sign-in with
 * the stored account so that the session cookie can be renewed.
 */
package com.evtator.inforelease.net;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CachedStringRequest;
import com.evtator.inforelease.plan.create.velloyExpand.MultiPartStringRequest;
import com.evtator.inforelease.util.AES;
import com.evtator.inforelease.util.FileRequest;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求入口：请求都进同一个Volley队列，带上登录会话的Cookie，按返回的code分发给监听器。
 * 请求的处理在NetKtx中，这里给Java代码提供同样的调用。
 */
public class Net {
	private static Net sInstance;
	private RequestQueue mRequestQueue;

	/**
	 * Returns the same singleton as getInstance; both names lead to one instance.
	 */
	public static Net instance() {
		return getInstance();
	}

	public static synchronized Net getInstance() {
		if (sInstance == null) {
			sInstance = new Net();
		}
		return sInstance;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Created on first use while holding this object's lock, so concurrent callers share
			// one queue.
			mRequestQueue = Volley.newRequestQueue(Utils.getApp());
		}
		return mRequestQueue;
	}

	/** 请求成功和失败的监听 */
	public interface JsonListener {
		void onSuccess(JSONObject response);

		void onError(String error);
	}

	public interface JSONObjectListener {
		void onSuccess(JSONObject response);
	}

	public interface StringListener {
		void onSuccess(String response);
	}

	public interface ErrorListener {
		void onError(String error);
	}

	/**
	 * 一个请求的全部设置。pair保留调用者给的地址和参数（缓存按它算摘要），
	 * url和params是实际发出的，缓存版本号会加到它们上面。
	 */
	public static class Config {
		public String url;
		public Pair<String, List<NameValuePair>> pair;
		public List<NameValuePair> params;
		/**
		 * Defaults are no retries, POST, normal priority, no caching, no error toast and 0 as the
		 * success code; Builder can change only the listeners, caching and the toast flag.
		 */
		public int retryCount = 0;
		public int method = Request.Method.POST;
		public Priority priority = Priority.NORMAL;
		public boolean shouldCache = false;
		public boolean showErrorToast = false;
		public int successCode = 0;
		public JSONObjectListener jsonObjectListener;
		public StringListener stringListener;
		public ErrorListener errorListener;
		/**
		 * Builder has no setter for updateListener and updateErrorListener, so they are set only
		 * by code that fills Config directly.
		 */
		public StringListener updateListener;
		public ErrorListener updateErrorListener;

		@SuppressWarnings("unchecked")
		public Config(String url, List<? extends NameValuePair> params) {
			// The cast only relabels the list's element type; the list is read through pair.second
			// and is never written.
			this(new Pair<String, List<NameValuePair>>(url, (List<NameValuePair>) params));
		}

		/**
		 * Same as the two-argument form, then replaces the default of no retries.
		 */
		public Config(String url, List<? extends NameValuePair> params, int retryCount) {
			this(url, params);
			this.retryCount = retryCount;
		}

		public Config(Pair<String, List<NameValuePair>> pair) {
			this.pair = pair;
			this.url = pair.first;
			// params is a new list copied from the caller's, so anything added to it leaves
			// pair.second and the caller's list unchanged; null params give an empty list.
			this.params = pair.second == null ? new ArrayList<NameValuePair>()
					: new ArrayList<NameValuePair>(pair.second);
		}
	}

	/**
	 * Starts a Builder on a new Config; nothing is handed to NetKtx until run is called.
	 */
	public static Builder builder(String url, List<? extends NameValuePair> params) {
		return new Builder(new Config(url, params));
	}

	public static class Builder {
		private final Config config;

		Builder(Config config) {
			this.config = config;
		}

		public Builder setJsonListener(JSONObjectListener listener) {
			config.jsonObjectListener = listener;
			return this;
		}

		public Builder setStringListener(StringListener listener) {
			config.stringListener = listener;
			return this;
		}

		public Builder setErrorListener(ErrorListener listener) {
			config.errorListener = listener;
			return this;
		}

		public Builder setShouldCache(boolean shouldCache) {
			config.shouldCache = shouldCache;
			return this;
		}

		public Builder setShowErrorToast(boolean showErrorToast) {
			config.showErrorToast = showErrorToast;
			return this;
		}

		/**
		 * Hands the filled Config to NetKtx and returns the request it builds; calling run twice
		 * passes the same Config again.
		 */
		public CachedStringRequest run() {
			return NetKtx.INSTANCE.getRequest(config);
		}
	}

	public CachedStringRequest getRequest(String url, List<? extends NameValuePair> params, Boolean showErrorToast,
			Integer successCode, Integer method, Priority priority, Boolean shouldCache, JsonListener listener) {
		return NetKtx.INSTANCE.getRequest(url, params, showErrorToast, successCode, method, priority,
				shouldCache, listener);
	}

	public CachedStringRequest getJson(String url, JsonListener listener) {
		return NetKtx.INSTANCE.getJson(url, listener);
	}

	public CachedStringRequest getJson(String url, JsonListener listener, boolean showErrorToast) {
		return NetKtx.INSTANCE.getJson(url, listener, showErrorToast);
	}

	public CachedStringRequest getJson(String url, JsonListener listener, int method) {
		return NetKtx.INSTANCE.getJson(url, listener, method);
	}

	public CachedStringRequest getJson(String url, List<? extends NameValuePair> params, JsonListener listener) {
		return NetKtx.INSTANCE.getJson(url, params, listener);
	}

	public CachedStringRequest getJson(String url, List<? extends NameValuePair> params, JsonListener listener,
			boolean showErrorToast) {
		return NetKtx.INSTANCE.getJson(url, params, listener, showErrorToast);
	}

	public CachedStringRequest getJson(String url, List<? extends NameValuePair> params, JsonListener listener,
			boolean showErrorToast, int successCode) {
		return NetKtx.INSTANCE.getJson(url, params, listener, showErrorToast, successCode);
	}

	public CachedStringRequest getJson(Context context, String url, List<? extends NameValuePair> params,
			JsonListener listener, boolean showErrorToast) {
		return NetKtx.INSTANCE.getJson(context, url, params, listener, showErrorToast);
	}

	public CachedStringRequest getJson(Context context, String url, List<? extends NameValuePair> params,
			JsonListener listener, boolean showErrorToast, int successCode) {
		return NetKtx.INSTANCE.getJson(context, url, params, listener, showErrorToast, successCode);
	}

	public void getJsonWithoutSession(String url, JsonListener listener, boolean showErrorToast,
			boolean saveCookie) {
		NetKtx.INSTANCE.getJsonWithoutSession(url, listener, showErrorToast, saveCookie);
	}

	public String getErrorMessage(VolleyError error) {
		return NetKtx.INSTANCE.getErrorMessage(error);
	}

	public void reloadCookie() {
		NetKtx.INSTANCE.reloadCookie();
	}

	public void cancelAll() {
		// The filter accepts every request, so every request still in the queue is cancelled,
		// whoever added it.
		getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	/**
	 * 会话过期后用保存的账号密码在后台重新登录，登录返回的Cookie替换旧的会话。
	 */
	public void backgroundLoginIn() {
		String username = InfoReleaseApplication.getLoginName();
		String password = InfoReleaseApplication.getLoginPwd();
		Log.v("Net", "backgroundLoginIn: " + username);
		// Without a stored name and password nothing is sent, so an expired session stays expired.
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			return;
		}
		String url;
		// The family version signs in through the parent login address and every other build
		// through the auth address; both encrypt the account with AES before putting it in the
		// URL.
		if (InfoReleaseApplication.mFamilyVersion) {
			url = UrlUtils.getParentLoginUrl(AES.toJsonEncrypt_aes(username, password, 0), 2);
		} else {
			url = UrlUtils.getAuthUrl(AES.toJsonEncrypt_aes(username, password, 1), 1, 2);
		}
		// There is no listener and no toast, so nothing reports the outcome; saveCookie is true so
		// that the answer's cookie can replace the stored one.
		getJsonWithoutSession(url, null, false, true);
	}

	/**
	 * 下载文件到savePath，成功时监听器收到{"path": savePath}。
	 */
	public FileRequest downloadFile(String url, final String savePath, final JsonListener listener) {
		FileRequest request = new FileRequest(url, savePath, new Response.Listener<String>() {
			@Override
			public void onResponse(String path) {
				if (listener != null) {
					try {
						// The saved path is wrapped in a JSON object, so download results reach
						// the same listener type as other requests.
						listener.onSuccess(new JSONObject().put("path", path));
					} catch (JSONException e) {
						listener.onError(e.getMessage());
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley errors are turned into text by getErrorMessage before they reach the
				// listener.
				if (listener != null) {
					listener.onError(getErrorMessage(error));
				}
			}
		}, true);
		// The cookie is read when the request is built, so a later login does not change it for
		// this request.
		request.setCookie(HttpClientDownloader.getInstance().getCookie());
		getRequestQueue().add(request);
		return request;
	}

	/**
	 * 表单上传文件和参数，返回的json按code分发：0成功，其他给出msg。
	 */
	public MultiPartStringRequest uploadFile(Context context, String url, final Map<String, File> files,
			final Map<String, String> params, final JsonListener listener, int retryCount, int timeOut) {
		MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// With no listener the answer is dropped unread, though the upload itself
						// still runs.
						if (listener == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(response);
							// Code 0 is the only success. Any other code, or text that is not
							// JSON, goes to onError; for example, code -2 first starts a
							// background login and then sends the msg to onError.
							if (json.optInt("code") == 0) {
								listener.onSuccess(json);
							} else {
								if (json.optInt("code") == -2) {
									backgroundLoginIn();
								}
								listener.onError(json.optString("msg"));
							}
						} catch (JSONException e) {
							listener.onError(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(getErrorMessage(error));
						}
					}
				}) {
			@Override
			public Map<String, File> getFileUploads() {
				// The maps passed in are returned as they are, so Volley reads their contents when
				// it writes the request body.
				return files;
			}

			@Override
			public Map<String, String> getStringUploads() {
				return params;
			}
		};
		// timeOut is the initial timeout in milliseconds and retryCount the number of retries;
		// with a backoff multiplier of 1, Volley doubles the timeout on each retry, for example
		// from 20000 to 40000.
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeOut, retryCount, 1f));
		request.setCookie(HttpClientDownloader.getInstance().getCookie());
		getRequestQueue().add(request);
		return request;
	}
}
