/*
 * Reuses CaptureActivity's camera scanning and only supplies the listener, which returns the first
 * decoded text to the caller and closes the screen.
 */
package com.evtator.remotecontrol;

import android.content.Intent;
import android.os.Bundle;

import com.evtator.scanner.CaptureActivity;
import com.evtator.scanner.CaptureResultListener;

/**
 * Scans the QR code of a remote device and hands its Bluetooth address back in the "btmac" extra.
 */
public class ScannerActivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCaptureResultListener(new CaptureResultListener() {
			@Override
			public void onCapture(String result) {
				Intent data = new Intent();
				// The decoded text goes back unchanged; nothing here checks that it is a Bluetooth
				// address.
				data.putExtra("btmac", result);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
