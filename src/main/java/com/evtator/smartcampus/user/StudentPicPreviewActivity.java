/*
 * Shows a student photo preview from an image path, the student's name and a prompt with the
 * face-recognition phrase in blue, and lets the user confirm or retake. Confirming with a
 * "start_type" extra hands the path straight back to the caller. Without it, the file is uploaded
 * with the student's sid, and when the server answers with code 0 the image is copied into local
 * profile paths before a success dialog returns "finish_ok". Retaking returns "again". Upload and
 * network errors appear in a hint dialog whose OK button dismisses it.
 */
package com.evtator.smartcampus.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.forward.androids.utils.DateUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.NetWorkRequest;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CommonSimpleHintDialog;
import com.evtator.json.BaseBean;
import com.evtator.json.BaseBeanParser;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.FileUtils;
import com.evtator.smartcampus.view.CommonSimpleDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StudentPicPreviewActivity extends CustomTitleActivity {
	/**
	 * Intent extra keys for this screen; the start type and student bean are read under the
	 * literal keys "start_type" and "StudentBean" instead.
	 */
	public static final String IMAGE_PATH_STRING_EXTRA = "image_path";
	public static final String CONFIRM_BOOL_EXTRA = "confirm";
	public static final String STUDENT_NAME = "student_name";
	private String imagepath;
	/**
	 * Supplies the sid for the upload and the bean whose image time and save path are rewritten
	 * after a successful upload.
	 */
	private StudentBean mStudentBean;
	private CommonSimpleHintDialog errorDialog;
	/**
	 * Only whether this is null matters: non-null makes confirm return the path without uploading.
	 */
	private String startType;

	private TextView hint_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stupic_preview);
		imagepath=getIntent().getStringExtra(IMAGE_PATH_STRING_EXTRA);
		startType = getIntent().getStringExtra("start_type");
		Log.e("run", String.valueOf(imagepath));
		String studentName = getIntent().getStringExtra(STUDENT_NAME);
		mStudentBean = (StudentBean) getIntent().getSerializableExtra("StudentBean");
		ImageView preview=(ImageView)findViewById(R.id.picIv);
		if(imagepath !=null ){
			// Without a path extra the image view keeps its layout default; the bitmap is scaled
			// to the view's current width and height.
			preview.setImageBitmap(ImageUtils.loadBitmap(imagepath, preview.getWidth(), preview.getHeight()));
		}
		// This id comes from a different R class than the rest of the layout lookups.
		TextView nameTv = (TextView) findViewById(com.evtator.smartband.R.id.nameTv);
		if (null != studentName && !studentName.isEmpty()) {
			nameTv.setText(studentName);
		} else {
			// Placeholder label used when the name extra is null or empty.
			nameTv.setText("姓 名");
		}
		initTitleBar("预览效果");
		setTitleBackBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button confirmBtn = (Button)findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithResult(true);
			}
		});
		Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithResult(false);
			}
		});
		hint_text = (TextView) findViewById(R.id.hint_text);
		setHintText();
	}

	/**
	 * Colours the first occurrence of the service name in the prompt string. For example, if it
	 * starts at index 10, the span covers 10 to 14, since the name is four characters long.
	 */
	private void setHintText() {
		String hintstr;  
		int[] selectedIndex;
		hintstr = getResources().getString(R.string.photo_prompt);
		String serviceName = "人脸识别";
		selectedIndex = new int[]{hintstr.indexOf(serviceName)};
		SpannableStringBuilder sb = new SpannableStringBuilder(hintstr);
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1)),selectedIndex[0],selectedIndex[0]+serviceName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		hint_text.setText(sb);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.d("");
	}


	/**
	 * Both "again" and a confirm with a start type finish right away with RESULT_OK. A plain
	 * confirm leaves the screen open until the upload callbacks show a dialog.
	 */
	private void finishWithResult(boolean confirm) {
		if (confirm) {
			if (startType != null) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("type", "finish_ok");
				resultIntent.putExtra("image_path", imagepath);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				// The numeric sid is turned into a string by concatenating it with an empty
				// string.
				sendProfileImage(imagepath, mStudentBean.sid+"");
			}
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("type", "again");
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
	/**
	 * Returns false only when the file does not exist. True means the request was sent, not that
	 * it succeeded, because the outcome arrives through the two listeners below.
	 */
	public boolean sendProfileImage(final String imageFilePath, String studentId) {
		File file = new File(imageFilePath);
		if (!file.exists() ) {
			showErrorDialog( "无效图片，请检查");
			return false;
		}
		showCountProgressDialog();
		String url = UrlUtils.getUpdatePhotoUrl();
		Map<String, File> fileMap = new HashMap<String, File>();
		Map<String, String> stringMap = new HashMap<String, String>();
		// The sid goes as a text field and the image as the "photo" file part of the multipart
		// upload.
		stringMap.put("sid", studentId);
		fileMap.put("photo", file);
		NetWorkRequest.UploadFiles(StudentPicPreviewActivity.this, url, fileMap, stringMap,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The progress dialog is hidden before parsing, so it is gone on every
						// response path.
						hideCountProgressDialog();
						LogHelper.d("");
						BaseBean res = BaseBeanParser
								.parseBaseBean(response);
						if (res == null) {
							showErrorDialog( "上传照片失败!");
						} else {
							// Code 0 means success. Other codes show the server's msg when it is
							// non-empty, and a generic failure otherwise.
							if (res.code == 0) {
								showHintDialog();
							} else {
								if (res.msg != null && !res.msg.isEmpty()) {
									showErrorDialog("上传照片失败:"+res.msg);
								} else {
									showErrorDialog("上传照片失败!");
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if(StudentPicPreviewActivity.this==null){
							return;
						}
						// A network error gets a fixed message; nothing retries the upload.
						hideCountProgressDialog();
						showErrorDialog("网络请求异常，上传照片失败!");
					}
				}, null);

        return true;
	}

	/**
	 * The first listener returns "again" to the caller and the second returns "finish"; both close
	 * this screen with RESULT_OK.
	 */
	private void showIconUpDialog(String msg) {
		new CommonSimpleDialog(this, msg, "取消", "重拍",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("type", "again");
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("type", "finish");
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}).show();
	}

	private void showHintDialog() {
		// Local copies are made before the dialog appears, so they exist even if the user never
		// taps OK.
		sendProfile(imagepath, mStudentBean);
		new CommonSimpleHintDialog(this, "照片上传成功！", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("type", "finish_ok");
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}).show();
	}
	
	/**
	 * The original face file is looked up by mStudentBean's sid while the new path comes from the
	 * bean passed in; the only caller passes mStudentBean for both.
	 */
	private void sendProfile(String imageFilePath, StudentBean nextStudentBean) {
		File orgFace = ImageUtils.getProfilePhoto(this, mStudentBean.sid + "");
		// The timestamp has 14 digits, such as year, month, day, hour, minute and second run
		// together. It is set before the application recomputes imgSavePath, and the path is read
		// only after that.
		nextStudentBean.resetImageLastUpdateTime(DateUtil.getDate("yyyyMMddHHmmss"));
		SmartCampusApplication.resetImageSavePath(nextStudentBean);
		LogHelper.d("studentBean.imgSavePath:" + nextStudentBean.imgSavePath);
		File destFace = new File(nextStudentBean.imgSavePath);
		// The parent folder is created first so the copy below has a directory to write into.
		File destDir = destFace.getParentFile();
		if (destDir != null) {
			FileUtils.createOrExistsDir(destDir);
		}
		if (orgFace != null) {
			destDir = orgFace.getParentFile();
			if (destDir != null) {
				FileUtils.createOrExistsDir(destDir);
			}
		}
		ImageUtils.copyFile(imageFilePath, nextStudentBean.imgSavePath);
		// Like the folder step above, this copy is skipped when orgFace is null.
		if (orgFace != null) {
			ImageUtils.copyFile(imageFilePath, orgFace.getAbsolutePath());
		}

	}

	private void showErrorDialog(String msg) {
		// Kept in a field so the button listener can reach it; each call replaces the previous
		// reference.
		errorDialog = new CommonSimpleHintDialog(this, msg, "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						errorDialog.dismiss();
					}
				});
		errorDialog.show();
	}

}
