/*
 * Builds a multipart form from the text fields of getStringUploads and the files of
 * getFileUploads, which a subclass overrides. It sends the form with an optional cookie header and
 * decodes the reply to a string for the listener. The entity is built once, on first use, and then
 * shared by getBodyContentType and getBody, so the boundary named in the header matches the one in
 * the body.
 */
package com.evtator.inforelease.plan.create.velloyExpand;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单（multipart/form-data）上传：getStringUploads的参数和getFileUploads的文件作为表单各部分提交，返回字符串。
 */
public class MultiPartStringRequest extends Request<String> {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private final Response.Listener<String> mListener;
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * Built on first use, so the overrides are read only once; changes to their maps after that
	 * are not sent.
	 */
	private HttpEntity mEntity;

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/**
	 * Empty by default; a subclass, such as the one NetWorkRequest makes, returns its own files.
	 */
	public Map<String, File> getFileUploads() {
		return Collections.emptyMap();
	}

	public Map<String, String> getStringUploads() {
		return Collections.emptyMap();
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

	private HttpEntity getEntity() {
		if (mEntity == null) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(UTF_8);
			Map<String, String> strings = getStringUploads();
			if (strings != null) {
				for (Map.Entry<String, String> entry : strings.entrySet()) {
					// Entries with null values are left out; text parts are sent as UTF-8 plain
					// text.
					if (entry.getValue() != null) {
						builder.addTextBody(entry.getKey(), entry.getValue(),
								ContentType.create("text/plain", UTF_8));
					}
				}
			}
			Map<String, File> files = getFileUploads();
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					if (entry.getValue() != null) {
						// The map key is the form field name, and the file's own name is sent as
						// its filename, with the default binary content type.
						builder.addBinaryBody(entry.getKey(), entry.getValue(), ContentType.DEFAULT_BINARY,
								entry.getValue().getName());
					}
				}
			}
			mEntity = builder.build();
		}
		return mEntity;
	}

	@Override
	public String getBodyContentType() {
		return getEntity().getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		// The whole form, files included, is held in memory as one byte array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			getEntity().writeTo(bos);
		} catch (IOException e) {
			// If writing the form fails, the request has no body.
			return null;
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The charset comes from the reply's Content-Type, or utf-8 when the header names none.
		String parsed = new String(response.data,
				Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")));
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener drops the reply without any error.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
