/*
 * Callback that receives one result string, unlike CaptureCompleteListener, which also passes
 * prefix and uuid12.
 */
package com.evtator.scanner;

public interface CaptureResultListener {

	void onCapture(String result);
}
