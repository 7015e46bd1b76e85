/*
 * Groups three callback interfaces: a typed success response, a Volley error, and an invalid
 * session.
 */
package com.evtator.inforelease.util;

import com.android.volley.VolleyError;

/**
 * 数据响应接口
 */
public class DataResponse<T> {
	/** 成功响应 */
	public interface Listener<T> {
		void onResponse(T response);
	}

	/** 错误响应 */
	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
	
	/** session无效响应 */
	public interface SessionInvalidListener {
		void onSessionInvalidResponse();
	}
}
