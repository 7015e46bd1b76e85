/*
 * Shows a photo whose path arrives in the "Path" extra. Back deletes that file and closes the
 * screen. Confirm returns the same path to the caller under the "filePath" key with RESULT_OK.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evtator.common.BaseActivity;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.smartband.R;

import java.io.File;

public class CameraPreviewActivity extends BaseActivity {
	private String filePath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_camera_preview);
		initView();
	}

	private void initView(){
		if(getIntent() != null) {
			// filePath stays null when no "Path" extra is given; the back handler checks for that
			// before deleting.
			filePath = getIntent().getStringExtra("Path");
		}
		ImageView picIv = (ImageView) findViewById(R.id.pic_iv);
		Bitmap map = ImageUtils.loadBitmap(filePath, picIv.getWidth(), picIv.getHeight());
		picIv.setImageBitmap(map);
		ImageView backBtn = (ImageView) findViewById(com.evtator.edurelease.R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (filePath != null) {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
				finish();
			}
		});
		ImageView okBtn = (ImageView) findViewById(R.id.confirm_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent();
				// The reply key is "filePath", not the "Path" key this screen read its input from.
				it.putExtra("filePath", filePath);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
	}
}
