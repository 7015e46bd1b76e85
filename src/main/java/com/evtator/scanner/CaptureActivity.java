/*
 * Runs a QR scanner. The camera opens only once the activity is resumed and its preview surface
 * exists. Frames are then requested and decoded one at a time, and the loop re-arms itself until a
 * code is found. onPause releases the camera, so scanning starts over on the next resume.
 */
package com.evtator.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫码界面：摄像机预览帧交给 zxing 解码，解出的二维码文本交给 CaptureResultListener。
 * 子类设置标题、提示文字和监听。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";

	private Camera camera;
	/**
	 * The surface can outlive a pause, and then no surfaceCreated arrives; this flag lets onResume
	 * open the camera directly.
	 */
	private boolean hasSurface = false;
	private final QRCodeReader reader = new QRCodeReader();
	private CaptureResultListener captureResultListener;
	private TextView titleView;
	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		titleView = (TextView) findViewById(R.id.title);
		statusView = (TextView) findViewById(R.id.status_view);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Works only after onCreate, which looks up both views.
	 */
	public void setCaptureTitleAndText(String title, String text) {
		titleView.setText(title);
		statusView.setText(text);
	}

	public void setCaptureResultListener(CaptureResultListener listener) {
		captureResultListener = listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// 等 surfaceCreated 再打开摄像机
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so no frame reaches a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Without a surface the holder callback is unregistered, so a surface created while paused
		// does not open the camera.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			// Camera.open gives null when there is no back camera; the resulting
			// NullPointerException is caught as a RuntimeException and leads to the error dialog.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Rotates the on-screen preview only; frames passed to onPreviewFrame keep the sensor
			// orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "initCamera: " + e);
			displayFrameworkBugMessageAndExit();
		}
	}

	// 每次取一帧解码，没有解出二维码就再取下一帧
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		Result result = decode(data, size.width, size.height);
		// A frame without a code asks for the next one; after a hit nothing re-arms, so scanning
		// stops even if no listener is set.
		if (result == null) {
			cam.setOneShotPreviewCallback(this);
		} else if (captureResultListener != null) {
			captureResultListener.onCapture(result.getText());
		}
	}

	/**
	 * 解码一帧 YUV 预览数据（亮度在前 width*height 个字节），没有二维码时返回 null。
	 */
	Result decode(byte[] data, int width, int height) {
		// The crop covers the whole frame, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Resetting after every frame, hit or miss, keeps no reader state from one frame to
			// the next.
			reader.reset();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
