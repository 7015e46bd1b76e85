/*
 * Generic result callback: a list with a message on success, or one item with error text on
 * failure.
 */
package com.evtator.smartcampus.flower;

import java.util.ArrayList;

/**
 * 小红花、行为记录请求的结果回调
 */
public interface OnBadgeDataListener<T> {
	public void onRequestSuccess(ArrayList<T> results, String msg);

	public void onRequestError(T util, String errorMessage);
}
