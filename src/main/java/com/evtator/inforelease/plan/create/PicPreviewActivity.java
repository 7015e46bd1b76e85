/*
 * Shows a full-screen preview of one image or video passed in the launching intent. onCreate reads
 * three extras in priority order: a plain path, then a MediaItem, then a MaterialItem. It sends
 * each to either the Glide image loader, which may rotate landscape network images, or the shared
 * VideoView routine, which plays a path or URL with playback controls. Both views start invisible
 * in initView, so only the one the chosen branch shows appears. onPause pauses the video view
 * whichever branch ran.
 */
package com.evtator.inforelease.plan.create;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaItem;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaVideoItem;
import com.evtator.photoview.PhotoView;

public class PicPreviewActivity extends CustomTitleActivity {
    private PhotoView localImageView;
    private VideoView videoView;
    
    private String imagePath;
    private MediaItem mediaItem;
    private MaterialItem materialItem;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picutre_preview_layout);
		
		setMoveBackEnable(false);
		
		initView();
		
		Bundle bundle = getIntent().getExtras();
		imagePath = bundle.getString("path");
		mediaItem = (MediaItem) bundle.getParcelable("media_item");
		materialItem = (MaterialItem) bundle.getParcelable("material_item");
		// A non-null path wins even when other extras are present. Otherwise the item's own type
		// picks image or video, and an unknown type leaves both views invisible.
		if(imagePath != null){
			updateViewWithImagePath();
		}
		else if(mediaItem != null){
			if (mediaItem.type == MediaItem.TYPE_IMAGE) {
				imagePath = mediaItem.path;
				updateViewWithImagePath();
			}
			if (mediaItem.type == MediaItem.TYPE_VIDEO) { 
			     updateViewWithVideo(mediaItem.videoItem);
			} 
		}

		else if (materialItem != null) {
			if (materialItem.type == MaterialItem.MATERIAL_TYPE_IMAGE) {
				imagePath = materialItem.getContent();
				updateViewWithImagePath();
			}
			if (materialItem.type == MaterialItem.MATERIAL_TYPE_VIDEO) {
				updateVideoViewByUrl(materialItem.getContent());
			}
		}
	}
	
	/**
	 * This must run before the extras are handled, because the update methods use the view fields
	 * it assigns.
	 */
	private void initView(){
		initTitleBar(R.string.preview_pics_title);
		setTitleBackBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		localImageView = (PhotoView) findViewById(R.id.local_image);
		videoView = (VideoView) findViewById(R.id.video_view);
		
		
		localImageView.setVisibility(View.INVISIBLE);
		videoView.setVisibility(View.INVISIBLE);
		

	}
	
	private void updateViewWithImagePath(){
		localImageView.setVisibility(View.VISIBLE);
		localImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		final int screenH = dm.heightPixels;
		final int screenW = dm.widthPixels;
		
		LogHelper.d("imagePath:"+imagePath);
		// Any path containing "http" is treated as remote and loaded as a bitmap, so its width and
		// height can be checked before display.
		if(imagePath.contains("http")){
			((RequestBuilder) Glide.with(this).asBitmap().load(imagePath).placeholder(R.drawable.default_pic)).into(new BitmapImageViewTarget(localImageView) {
	            @Override
	            protected void setResource(Bitmap resource) {
	                if (resource != null) {
	                	// For example, on a 1080x1920 portrait screen the container is sized 1920
	                	// wide by 1080 tall and rotated 90 degrees about (540, 540). That moves
	                	// its corners to (1080, 0) and (0, 1920), so it fills the portrait screen.
	                	if(resource.getWidth()>resource.getHeight())
	                	{
	                		//宽大于高时旋转90度显示
	                		RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.ll_pic);
	                		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenH, screenW);
	                		linearLayout.setLayoutParams(params);
	                		linearLayout.setPivotX(screenW / 2);
	                		linearLayout.setPivotY(screenW / 2);
	                		linearLayout.setRotation(90);
	                	}
	                    localImageView.setImageBitmap(resource);
	                }
	            }
	        });
		}
		else
		{
			String file_path = imagePath.replaceFirst("file://", "");
			((RequestBuilder) Glide.with(this).load(file_path).placeholder(R.drawable.default_pic)).into(localImageView);
		}
	}

	private void updateViewWithVideo(MediaVideoItem mediaVideoItem){
		
		updateVideoViewByUrl(mediaVideoItem.path);
		
	}

	/**
	 * Uses GONE rather than INVISIBLE so the image view takes no layout space. Linking the
	 * controller and the VideoView both ways lets the play, pause and seek buttons drive playback,
	 * which starts as soon as the path is set.
	 */
	private void updateVideoViewByUrl(String url)
	{
		localImageView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		
		videoView.setVideoPath(url);
		videoView.start();
	} 

	@Override
	protected void onPause() { 
		super.onPause();
		
		// initView always assigns videoView, so this pause also runs when an image was previewed.
		videoView.pause();
	} 
}
