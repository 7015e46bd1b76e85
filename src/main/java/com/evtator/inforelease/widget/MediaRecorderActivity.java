/*
 * Records one video, of about a minute at most, from the camera into the app's files directory.
 * The button's text serves as the state: the first tap opens and configures the camera and
 * MediaRecorder and starts a one-second Timer. The second tap, or the Timer after about sixty
 * seconds, stops and releases both. Timer ticks post messages to the Handler, which formats the
 * elapsed time and changes the button text on the main thread. onDestroy releases whatever is
 * still held.
 */
package com.evtator.inforelease.widget;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.inforelease.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecorderActivity extends BaseActivity {
	private SurfaceView surfaceView;
	private TextView button;
	private TextView taskTimeTv;

	private MediaRecorder mediaRecorder;
	private Camera camera;
	private static final int UPDATETIME = 4;
	private static final int UPDATEBUTTON = 5;
	/**
	 * The Handler is created with the activity on the main thread, so it handles messages there,
	 * while the timer thread only posts to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATETIME:
				// arg1 is the elapsed seconds, padded to mm:ss; 65 gives m=1 and s=5, shown as
				// 01:05.
				int time = msg.arg1;
				int m = time / 60;
				int s = time % 60;
				if (m < 10 && s < 10) {
					taskTimeTv.setText("0" + m + ":0" + s);
				} else if (m < 10 && s >= 10) {
					taskTimeTv.setText("0" + m + ":" + s);
				} else if (m >= 10 && s < 10) {
					taskTimeTv.setText("" + m + ":0" + s);
				} else {
					taskTimeTv.setText("" + m + ":" + s);
				}
				break;
			case UPDATEBUTTON:
				// This text matches neither label checked in onClick, so later taps do nothing.
				button.setText("录制完成");
				break;
			default:
				break;
			}
		}
	};

	private Timer mTaskTimer;
	/**
	 * Seconds elapsed in the current recording, written by the timer thread.
	 */
	private int taskTimeTad = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recorder);

		surfaceView = (SurfaceView) findViewById(R.id.surface);
		button = (TextView) findViewById(R.id.btn_opt);
		taskTimeTv = (TextView) findViewById(R.id.time_tv);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Chooses the action by the displayed text, so these labels must match the ones
				// startRecord, endRecord and the failure path set.
				if (button.getText().toString().equals("开始录制")) {
					startRecord();
					
				} else if (button.getText().toString().equals("结束录制")) {
					closeTaskTimer();
					endRecord();
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled before release, so no later tick reaches endRecord.
		closeTaskTimer();
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Returns true only for an exact width and height match among the preview sizes; a null list
	 * gives false.
	 */
	private static boolean isSupportedPreviewSize(Camera.Parameters parameter, int width, int height) {
		List<Camera.Size> previewSizes = parameter.getSupportedPreviewSizes();
		if (previewSizes != null) {
			for (Camera.Size size : previewSizes) {
				if (size.width == width && size.height == height) {
					return true;
				}
			}
		}
		return false;
	}

	private void startRecord() {
		button.setText("结束录制");
		mediaRecorder = new MediaRecorder(); // 创建mediarecorder对象
		camera = Camera.open();
		camera.setDisplayOrientation(90);

		Camera.Parameters parameter = camera.getParameters();
		parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

		// 选取第一个高度不超过1080的可用视频分辨率，没有则用1920x1080
		List<Camera.Size> sizeList = camera.getParameters().getSupportedVideoSizes();
		// Used when no listed video size qualifies.
		int height = 1080;
		int width = 1920;
		// The first listed size of height 1080 or less is taken, whatever its order in the list.
		// A camera whose video frames are its preview frames lists none (null).
		if (sizeList != null && sizeList.size() > 0) {
			for (int i = 0; i < sizeList.size(); i++) {
				if (sizeList.get(i).height <= 1080) {
					height = sizeList.get(i).height;
					width = sizeList.get(i).width;
					break;
				}
			}
		}
		// The chosen size is applied to the preview only when the camera lists it as a preview
		// size; otherwise the default preview size stays.
		if (isSupportedPreviewSize(parameter, width, height)) {
			parameter.setPreviewSize(width, height);
		}
		camera.setParameters(parameter);
		// MediaRecorder.setCamera needs the camera unlocked, so this must come before it.
		camera.unlock();

		// 设置Camera参数
		mediaRecorder.setCamera(camera);
		// 设置音频采集方式
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置视频的采集方式
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 设置文件的输出格式
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// 设置输出文件的音频编码为AAC
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 设置输出文件的视频编码为H264
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 设置视频录制的方向
		mediaRecorder.setOrientationHint(90);
		// 设置视频文件输出的路径
		File videoFile = new File(getFilesDir() + "/video/" + System.currentTimeMillis() + ".mp4");
		// Creates the video directory under the app files directory; the file is named by the
		// current time in milliseconds.
		videoFile.getParentFile().mkdirs();
		mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
		// The recorded size is 640x480 whatever size was picked for the preview; the bitrate set
		// below is 1*1024*1024 = 1048576 bits per second.
		mediaRecorder.setVideoSize(640, 480);
		// 设置帧频率
		mediaRecorder.setVideoFrameRate(30);
		// 设置视频编码比特率
		mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);

		mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		try {
			// 准备、开始
			mediaRecorder.prepare();

		} catch (IOException e) {
			// When prepare fails, both objects are released and the button text reverts, so a
			// later tap starts again from the beginning.
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			camera.release();
			camera = null;
			button.setText("开始录制");
			return;
		}
		// Reached only when prepare succeeded.
		mediaRecorder.start();

		startTaskTimer();

	}

	private void endRecord() {
		// This can run on the timer thread, so the button text is changed through the handler
		// rather than directly.
		closeTaskTimer();
		Message msg = new Message();
		msg.what = UPDATEBUTTON;
		handler.sendMessage(msg);

		// stop comes before release; nulling both fields makes onDestroy skip them.
		mediaRecorder.stop();
		mediaRecorder.release();
		camera.stopPreview();
		camera.release();
		mediaRecorder = null;
		camera = null;
	}
	
	public void startTaskTimer() {
		taskTimeTad = 0;

		mTaskTimer = new Timer();
		// With delay 0 and period 1000, the first tick runs at once and shows 00:01. The tick
		// after the count reaches 60 ends the recording, about 60 seconds after the start.
		mTaskTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (taskTimeTad >= 60) {//到达时间一分钟自动停止录制
					endRecord();
					return;
				} 
				taskTimeTad++;
				Message msg = new Message();
				msg.what = UPDATETIME;
				msg.arg1 = taskTimeTad;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	public void closeTaskTimer() {
		if (mTaskTimer != null) {
			// purge drops cancelled tasks. Cancelling an already-cancelled Timer has no further
			// effect, so the stop button's double call changes nothing.
			mTaskTimer.cancel();
			mTaskTimer.purge();
		}
	}
}
