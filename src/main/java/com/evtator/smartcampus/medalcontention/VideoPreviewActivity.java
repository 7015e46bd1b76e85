/*
 * Plays one video taken from the intent extras, resizing the VideoView to the screen when the
 * video's metadata allows. onCreate records the screen's pixel size and sets up the views. After a
 * short delay, initData picks the first of three possible beans that is present and starts its URL
 * playing. On a worker thread it also reads the video's width and height, and the view is resized
 * on the main thread from those values. Playback begins when the player reports it is prepared,
 * which also hides the loading bar.
 */
package com.evtator.smartcampus.medalcontention;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evtator.common.BaseActivity;
import com.evtator.smartband.R;
import com.evtator.smartcampus.homework.FeedbackHomeworkFileBean;
import com.evtator.smartcampus.homework.FeedbackWorkBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPreviewActivity extends BaseActivity {

	private VideoView videoView;
	private ProgressBar videoLoading;
	
	/**
	 * Screen size in pixels, read once in onCreate and used as the VideoView's target size.
	 */
	private int widthPixels;
	private int heightPixels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_layout);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		initView();
	}
	
	private void initView(){
		videoView = (VideoView)findViewById(R.id.videoView);
		videoLoading = (ProgressBar)findViewById(R.id.video_loading);
		// The bar stays visible until onPrepared; if no bean is present it is never hidden.
		videoLoading.setVisibility(View.VISIBLE);
		ImageView backBtn = (ImageView)findViewById(com.evtator.edurelease.R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoPreviewActivity.this.finish();
			}
		});
		
		// initData runs after the delay, not inside onCreate. The data source is set up on the main
		// thread; the metadata, which for a remote video waits on the network, is read on a worker
		// thread, and the view is sized on the main thread once it is known.
		Handler handler = new Handler();
		//延时200毫秒后加载视频数据
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData();
			}
		}, 200);
	}
	
	/**
	 * Returns [width, height], starting from [1, 1], and any exception while reading leaves the
	 * values not yet set. If the width metadata is missing, Integer.valueOf throws and the list
	 * stays [1, 1]; if only the height fails, it becomes [width, 1]. Reading an http URL can block
	 * on the network, so callers run this off the main thread.
	 */
	private List<Integer> getPlayTime(String videoUrl) {
		List<Integer> list = new ArrayList<Integer>();
		list.add(1);
		list.add(1);
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if(videoUrl!=null){
				HashMap<String, String> headers;
				headers = new HashMap<String, String>();
				headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				// Only URLs starting with http get the header map with the User-Agent above; other
				// strings, such as local paths, are opened directly.
				if(videoUrl.startsWith("http")){
					mmr.setDataSource(videoUrl,headers);
				}else{
					mmr.setDataSource(videoUrl);
				}
				
			}
			// The duration result is discarded; only width and height are kept.
			mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
			String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // 视频宽度
			String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高度
			Log.e("run", width+"====="+height);
			list.set(0, Integer.valueOf(width));
			list.set(1, Integer.valueOf(height));
		} catch (Exception e) {
			Log.e("TAG", "MediaMetadataRetriever exception " + e);
		} finally {
			// release is attempted on every path, and its own exception is swallowed so the list
			// is still returned.
			try {
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	private void initData(){
		//homework_answer_video
		AnswerItemBean answerItemBean = (AnswerItemBean)getIntent().getSerializableExtra("answer_item_bean");
		//homework_video
		FeedbackWorkBean feedbackWorkBean = (FeedbackWorkBean)getIntent().getParcelableExtra("homework_video_bean");
		//feedback_video
		FeedbackHomeworkFileBean feedbackHomeworkFileBean = (FeedbackHomeworkFileBean)getIntent().getSerializableExtra("feedback_video_bean");
		
		// Only the first non-null bean in this order is played: answer item, then homework video,
		// then feedback file.
		if(answerItemBean != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Integer> videoWH = getPlayTime(answerItemBean.url);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//视频高度在100到1080之间时按屏幕尺寸设置宽高
							if(videoWH.get(1) > 100 && videoWH.get(1) < 1080){
								int actualW = videoWH.get(0) * widthPixels / videoWH.get(0);
								int actualH = videoWH.get(1) * heightPixels / videoWH.get(1);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualW, actualH);
								videoView.setLayoutParams(params);
							}else{
								// Multiplying then dividing by the same value gives the screen size.
								int actualW = widthPixels * 1080 / 1080;
								int actualH = heightPixels * 1920 / 1920;
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualW, actualH);
								videoView.setLayoutParams(params);
							}
						}
					});
				}
			}).start();
			// The URI is set on the main thread right away; the resize posted by the worker can
			// land before or after playback starts.
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(Uri.parse(answerItemBean.url));
		}else if(feedbackWorkBean != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Integer> videoWH = getPlayTime(feedbackWorkBean.fileUrl);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Unlike the answer-item case, a height outside the range leaves the
							// view's layout unchanged.
							if(videoWH.get(1) > 100 && videoWH.get(1) < 1080){
								// Multiplying then dividing by the same value gives the screen size.
								int actualW = widthPixels * videoWH.get(0) / videoWH.get(0);
								int actualH = heightPixels * videoWH.get(1) / videoWH.get(1);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualW, actualH);
								videoView.setLayoutParams(params);
							}
						}
					});
				}
			}).start();
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(Uri.parse(feedbackWorkBean.fileUrl));
		}else if(feedbackHomeworkFileBean != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Integer> videoWH = getPlayTime(feedbackHomeworkFileBean.fileUrl);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(videoWH.get(1) > 100 && videoWH.get(1) < 1080){
								int actualW = widthPixels * videoWH.get(0) / videoWH.get(0);
								int actualH = heightPixels * videoWH.get(1) / videoWH.get(1);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualW, actualH);
								videoView.setLayoutParams(params);
							}
						}
					});
				}
			}).start();
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(Uri.parse(feedbackHomeworkFileBean.fileUrl));
		}
		
		// Preparation finishes asynchronously and is reported on the main thread, so a listener
		// set after setVideoURI still receives onPrepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoLoading.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false does not consume the error, leaving it to VideoView's own
				// handling.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(videoView != null){
			// suspend releases the VideoView's player when the activity is destroyed.
			videoView.suspend();
		}
	}
	
}
