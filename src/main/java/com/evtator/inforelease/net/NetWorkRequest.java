/*
 * Sends multipart form uploads of files and text fields through one shared Volley queue.
 * getRequestQueue builds the queue on first use, on a MultiPartStack with the application context.
 * UploadFiles wraps the caller's two maps in a MultiPartStringRequest, sets its timeout, session
 * cookie and tag, and queues it. The listener then gets the server's reply as a string.
 */
package com.evtator.inforelease.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.plan.create.velloyExpand.MultiPartStack;
import com.evtator.inforelease.plan.create.velloyExpand.MultiPartStringRequest;

import java.io.File;
import java.util.Map;

/**
 * 表单上传文件。
 */
public class NetWorkRequest {
	private static RequestQueue sRequestQueue;

	/**
	 * Synchronized so that two first callers cannot each build a queue; the static queue is built
	 * from the application context, so it holds no activity.
	 */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new MultiPartStack());
		}
		return sRequestQueue;
	}

	public static void UploadFiles(Context context, String url, final Map<String, File> files,
			final Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Object tag) {
		// A missing url or listener drops the upload silently, without calling errorListener.
		if (url == null || listener == null) {
			return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url, listener,
				errorListener) {
			@Override
			public Map<String, File> getFileUploads() {
				return files;
			}

			@Override
			public Map<String, String> getStringUploads() {
				return params;
			}
		};
		// The timeout comes from NetWorkConfig for these files, and there are zero retries, so
		// Volley never resends a slow upload.
		request.setRetryPolicy(new DefaultRetryPolicy((int) NetWorkConfig.getTimeOut(files), 0, 1f));
		request.setCookie(HttpClientDownloader.getInstance().getCookie());
		if (tag != null) {
			// The tag lets a caller cancel this upload later with the queue's cancelAll(tag).
			request.setTag(tag);
		}
		requestQueue.add(request);
	}
}
