/*
 * Parent's view of a child's homework, built on HomeworkActivity. It takes the date and an
 * optional homework id from the intent before the base onCreate runs, supplies the list URL for
 * the child, and opens a feedback popup when a row is tapped. The popup collects text and picked
 * files. Picture and video pickers return through onActivityResult into the popup's list, whose
 * last three entries are add buttons. Submitting uploads every real entry as file0, file1 and so
 * on, with the homework id, student id and text, and closes the popup on success.
 */
package com.evtator.smartcampus.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.inforelease.widget.NewMediaSelectActivity;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.flower.PopOnClickListener;
import com.evtator.smartcampus.medalcontention.VideoPreviewActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 家长看孩子的作业：周日历选一天（消息带来的日期或一条作业），点一条作业写反馈，文字、图片、录音、视频一起提交。
 */
public class FamilyHomeworkActivity extends HomeworkActivity {
	private static final int REQUEST_PICTURE = 11;
	private static final int REQUEST_VIDEO = 13;
	/**
	 * The child whose sid goes into both the list URL and the feedback upload.
	 */
	private StudentBean mStudentBean;
	private int mHomeworkId;
	private FamilyHomeworkPopWin mPopWin;
	/**
	 * Id of the homework that the open popup belongs to; it is sent as homeworkId on submit.
	 */
	private String mFeedbackHomeworkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so anything the base setup reads through mDate or
		// getHomeworkListUrl already has them.
		mStudentBean = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
		// MessageUtil.DATE_STR, MessageUtil.HOMEWORK_ID
		if (getIntent().getStringExtra("date_str") != null && !getIntent().getStringExtra("date_str").isEmpty()) {
			mDate = getIntent().getStringExtra("date_str");
		}
		// Defaults to 0 when the extra is absent.
		mHomeworkId = getIntent().getIntExtra("homework_id", 0);
		super.onCreate(savedInstanceState);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are maps, and the "id" entry of the tapped row becomes the feedback target.
				showFeedbackPopWin(mHomeworks.get(position).get("id"));
			}
		});
	}

	@Override
	protected String getHomeworkListUrl() {
		// The id is sent once and then reset, e.g. the first load with 57 asks for that homework
		// and every later load passes 0.
		String url = SmartCampusUrlUtils.getHomeworkListUrl(null, String.valueOf(mStudentBean.sid), mDate, mHomeworkId);
		// 消息带来的那一条只取一次，再选日期就按日期取
		mHomeworkId = 0;
		return url;
	}

	private void showFeedbackPopWin(String homeworkId) {
		mFeedbackHomeworkId = homeworkId;
		// A new popup is built on each tap, so files picked for one homework never carry over to
		// another.
		mPopWin = new FamilyHomeworkPopWin(this, popOnClickListener, null, getString(R.string.homework_feedback_submit), null, null);
		mPopWin.setAddVideoListener(new FamilyHomeworkPopWin.AddVideoListener() {
			@Override
			public void playVideo(int position) {
				Intent intent = new Intent(FamilyHomeworkActivity.this, VideoPreviewActivity.class);
				intent.putExtra("homework_video_bean", mPopWin.getRemarkImages().get(position));
				startActivity(intent);
			}

			@Override
			public void addVideo(int position) {
				Intent intent = new Intent(FamilyHomeworkActivity.this, NewMediaSelectActivity.class);
				// The video picker's limit is 12 minus the current list size with the add buttons
				// included, e.g. 5 entries allow 7 more.
				intent.putExtra(NewMediaSelectActivity.MAX_COUNT_INT_EXTRA, 12 - mPopWin.getRemarkImages().size());
				intent.putExtra("select_file_type", 2);
				startActivityForResult(intent, REQUEST_VIDEO);
			}
		});
		mPopWin.showAtLocation(mListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private final PopOnClickListener popOnClickListener = new PopOnClickListener() {
		@Override
		public void itemClick(int position) {
			ArrayList<String> images = new ArrayList<>();
			// Previews only the tapped file, as a one-item list.
			images.add(mPopWin.getRemarkImages().get(position).fileUrl);
			Intent intent = new Intent(FamilyHomeworkActivity.this, EvtatorPicPreviewActivity.class);
			intent.putStringArrayListExtra(EvtatorPicPreviewActivity.IMAGES_BUNDLE_STRINGARRAY_NAME, images);
			startActivity(intent);
		}

		@Override
		public void lastItemtemClick() {
			Intent intent = new Intent(FamilyHomeworkActivity.this, PictureAddActivity.class);
			// Passes the list size without the three add buttons, e.g. 5 entries give 2.
			intent.putExtra(PictureAddActivity.IMG_COUNT_INT_EXTRA, mPopWin.getRemarkImages().size() - 3);
			startActivityForResult(intent, REQUEST_PICTURE);
		}

		@Override
		public void saveRemark(View remarkView) {
		}

		@Override
		public void awardClick() {
			submitFeedback();
		}
	};

	/**
	 * 反馈文字和附件（去掉最后三个添加按钮）一起上传；没写文字也没加附件时不提交
	 */
	private void submitFeedback() {
		String text = mPopWin.getRemarkText();
		Map<String, File> files = new HashMap<>();
		ArrayList<FeedbackWorkBean> items = mPopWin.getRemarkImages();
		// Stops three short of the end to skip the add buttons, e.g. 5 entries upload file0 and
		// file1; pictures and videos are sent alike.
		for (int i = 0; i < items.size() - 3; i++) {
			files.put("file" + i, new File(items.get(i).fileUrl));
		}
		// Text made only of whitespace counts as empty, so at least some text or one file is
		// required.
		if ((text == null || text.trim().isEmpty()) && files.isEmpty()) {
			reportToast(getString(R.string.homework_feedback_empty));
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("homeworkId", mFeedbackHomeworkId);
		params.put("sid", String.valueOf(mStudentBean.sid));
		// A null text is sent as empty content.
		params.put("content", text == null ? "" : text);
		// Both callbacks hide the dialog, so it never stays up after the request ends.
		showProgressDialog();
		Net.instance().uploadFile(this, SmartCampusUrlUtils.getHomeworkFeedbackUrl(), files, params, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				// The popup closes only on success; on error it stays open with its content, so
				// the parent can submit again.
				mPopWin.dismiss();
				reportToast(getString(R.string.homework_feedback_done));
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				reportToast(error);
			}
		}, 0, 60000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled pickers, results without data, and results that arrive when no popup
		// has been opened.
		if (resultCode != RESULT_OK || data == null || mPopWin == null) {
			return;
		}
		// Any request code other than REQUEST_PICTURE is read as a video result.
		ArrayList<String> paths = data.getStringArrayListExtra(requestCode == REQUEST_PICTURE
				? PictureAddActivity.IMG_DATA_STRING_EXTRA : NewMediaSelectActivity.SEL_VIDEO_STRING_EXTRA);
		if (paths == null) {
			return;
		}
		ArrayList<FeedbackWorkBean> list = new ArrayList<>();
		for (String path : paths) {
			FeedbackWorkBean bean = new FeedbackWorkBean();
			bean.fileUrl = path;
			// Pictures get fileType 1 and videos get 3, the same codes UploadFileBean uses.
			bean.fileType = requestCode == REQUEST_PICTURE ? 1 : 3;
			list.add(bean);
		}
		mPopWin.addImgList(list);
	}
}
