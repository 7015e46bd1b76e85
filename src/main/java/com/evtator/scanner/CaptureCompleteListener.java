package com.evtator.scanner;

/**
 * Scan callback that, unlike CaptureResultListener, also receives the uuid prefix and its first
 * twelve characters.
 */
public interface CaptureCompleteListener {

	/**
	 * 
	 * @param result
	 *            扫描结果（用户名）
	 * @param prefix
	 *            uuid前缀
	 * @param uuid12
	 *            uuid前12位
	 */
	void onCapture(String result, String prefix, String uuid12);
}
