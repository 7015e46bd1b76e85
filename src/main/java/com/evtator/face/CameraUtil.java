/*
 * Switches the camera's torch flash mode on or off as a fill light, and does nothing on cameras
 * that lack the requested mode.
 */
package com.evtator.face;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * 摄像机帮助类：Humans 根据画面亮度开关补光灯，补光灯即摄像机的闪光灯常亮模式。
 */
public class CameraUtil {
	private static final String TAG = "CameraUtil";
	private Camera camera;

	public CameraUtil(Camera camera) {
		this.camera = camera;
	}

	// 开关补光灯，摄像机不支持常亮模式时不做处理
	public void onoffLedLight(boolean on) {
		if (camera == null)
			return;
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
			// Null when the camera has no flash; in that case the change is skipped rather than
			// set to an unsupported mode.
			if (modes == null || !modes.contains(mode))
				return;
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.e(TAG, "onoffLedLight: " + e.getMessage());
		}
	}
}
