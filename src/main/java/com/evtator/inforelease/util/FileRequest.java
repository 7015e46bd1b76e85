package com.evtator.inforelease.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件：把返回的内容写到savePath，成功时监听器收到savePath。
 * viaTempFile为true时先写到savePath.tmp，写完再改名，这样savePath上不会留下只写了一半的文件。
 */
public class FileRequest extends Request<String> {
	private final Response.Listener<String> mListener;
	private final String mSavePath;
	private final boolean mViaTempFile;
	private final Map<String, String> mHeaders = new HashMap<String, String>();

	public FileRequest(String url, String savePath, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		this(url, savePath, listener, errorListener, false);
	}

	public FileRequest(String url, String savePath, Response.Listener<String> listener,
			Response.ErrorListener errorListener, boolean viaTempFile) {
		super(Method.GET, url, errorListener);
		mListener = listener;
		mSavePath = savePath;
		mViaTempFile = viaTempFile;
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
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		File target = new File(mSavePath);
		File out = mViaTempFile ? new File(mSavePath + ".tmp") : target;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			fos.write(response.data);
			fos.close();
			fos = null;
			if (mViaTempFile && !(out.renameTo(target) || (target.delete() && out.renameTo(target)))) {
				throw new IOException("rename failed: " + mSavePath);
			}
			return Response.success(mSavePath, HttpHeaderParser.parseCacheHeaders(response));
		} catch (IOException e) {
			if (mViaTempFile) {
				out.delete();
			}
			return Response.error(new ParseError(e));
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
