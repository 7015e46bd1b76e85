/*
 * Shows a picked image with the student's name as a preview and reports the user's choice. Confirm
 * and cancel both finish with RESULT_OK and a boolean under CONFIRM_BOOL_EXTRA, true or false. The
 * title back button finishes without setting a result, so the caller gets the platform default
 * RESULT_CANCELED.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;

public class StuPicPreviewActivity extends CustomTitleActivity {

	/**
	 * Extra keys matching ProfileImageViewModel, which sends the path and name and reads the
	 * confirm flag.
	 */
	public static final String IMAGE_PATH_STRING_EXTRA = "image_path";
	public static final String STUDENT_NAME = "student_name";
	public static final String CONFIRM_BOOL_EXTRA = "confirm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stupic_preview);
		String imagePath = getIntent().getStringExtra(IMAGE_PATH_STRING_EXTRA);
		String studentName = getIntent().getStringExtra(STUDENT_NAME);

		ImageView picIv = (ImageView) findViewById(R.id.picIv);
		// Without a path, the image view keeps whatever the layout gives it.
		if (imagePath != null) {
			Bitmap bmp = ImageUtils.loadBitmap(imagePath, picIv.getWidth(), picIv.getHeight());
			picIv.setImageBitmap(bmp);
		}

		TextView nameTv = (TextView) findViewById(com.evtator.smartband.R.id.nameTv);
		// A missing or empty name shows a placeholder label instead.
		if (studentName == null || studentName.isEmpty()) {
			nameTv.setText("姓 名");
		}
		else {
			nameTv.setText(studentName);
		}
		
		initTitleBar("预览效果");

		setTitleBackBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StuPicPreviewActivity.this.finish();
			}
		});

		Button btn = (Button) this.findViewById(R.id.confirmBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishWithResult(true);
			}
		});
		btn = (Button) this.findViewById(R.id.cancelBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishWithResult(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.d("");
	}

	/**
	 * Used by both buttons, so the caller tells confirm from cancel by the extra, not by the
	 * result code.
	 */
	private void finishWithResult(boolean isConfirm) {
		Intent intent = new Intent();
		intent.putExtra(CONFIRM_BOOL_EXTRA, isConfirm);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
