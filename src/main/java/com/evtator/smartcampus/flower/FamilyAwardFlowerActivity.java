/*
 * Lists the badge remark entries for a group and lets the user award one to a student through an
 * editing popup. initData fetches the badges and flattens their remark lists into allBenas, and
 * tapping a row stores that entry in mBadgeInfo and opens the popup. The popup's callbacks start
 * picker and preview screens, and their results come back through onActivityResult into the same
 * popup. On award, local attachments are sorted by type, videos are compressed and files uploaded,
 * and then modifyRemark posts the issue request with the ids it got back. Closing the popup
 * restores the entry's remark and bonus point and clears its attachment ids.
 */
package com.evtator.smartcampus.flower;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.CompressVideoUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.NewMediaSelectActivity;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.FileUtils;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.SpeechRecognizerTool;
import com.evtator.smartcampus.view.BadgeIssueWarningDialog;
import com.evtator.smartcampus.view.SoftKeyBoardListener;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;
import com.evtator.widgets.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SpeechRecognizerTool.ResultsCallback so that recognized speech lands in the popup's
 * text field through onResults.
 */
public class FamilyAwardFlowerActivity extends CustomTitleActivity implements SpeechRecognizerTool.ResultsCallback{

	private ListView flowerLv;
	/**
	 * Every remark entry of every fetched badge, in adapter order, so a clicked row position
	 * indexes this list directly.
	 */
	private List<BadgeRemarkBean> allBenas = new ArrayList<>();
	private String studentId;
	/**
	 * Attachments taken from the popup when the award is pressed; kept in a field because the
	 * upload callbacks read it later.
	 */
	private ArrayList<UploadFileBean> itemBeans;
	/**
	 * Rebuilt on each row click; the popup callbacks and onActivityResult assume it is non-null
	 * once showPopWin has run.
	 */
	private NewBadgeEditPopWin takePhotoPopWin;
	/**
	 * The entry being awarded; awardClick and the upload callbacks write into it, and the popup's
	 * dismiss listener restores part of it.
	 */
	private BadgeRemarkBean mBadgeInfo;
	private ArrayList<String> imgDatas = new ArrayList<>();
	private static String TAG = FamilyAwardFlowerActivity.class.getSimpleName();
	private BadgeIssueWarningDialog badgeIssueWarningDialog;
	/**
	 * Holds the window attributes used to dim the activity while the popup is open and to undim it
	 * afterwards.
	 */
	private WindowManager.LayoutParams popLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window so the focused field stays visible; initSoftKeyBoard also resizes the
		// popup itself.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_family_award_flower);
		// initView must run before initData, because the fetch callback sets the adapter on
		// flowerLv.
		initView();
		initData();
		initSoftKeyBoard();
	}

	private void initView() {
		initTitleBar("颁发" + MenuType.MENU_FLOWER_TITLE);

		setTitleBackground(getResources().getDrawable(R.color.blue1));
		setTitleBackBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		flowerLv = (ListView) findViewById(R.id.flower_lv);
		flowerLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mBadgeInfo= allBenas.get(position);
				showPopWin();
			}
		});
	}

	private void initData(){
		// studentId is kept in a field because modifyRemark sends it as studentIds.
		String groupId = getIntent().getStringExtra("group_id");
		studentId = getIntent().getStringExtra("student_id");

		// Declared final so the anonymous listener below can fill it.
		final List<Badge> badges = new ArrayList<>();
		showProgressDialog();
		// Requests only page 1 of the badge list for this group.
		String url = SmartCampusUrlUtils.getFamilyBadgeListUrl(groupId, 1);
		LogHelper.d("urlString="+url);
		Net.instance().getJson(url,new Net.JsonListener(){
			@Override
			public void onSuccess(JSONObject response) {
				LogHelper.d("response="+response);

				JSONArray jsonArray = response.optJSONArray("datas");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						Badge badge = new Badge(jsonObject);
						// Names are trimmed, and a badge is kept even when its name is null.
						if (badge.name != null){
							badge.name = badge.name.trim();
						}
							badges.add(badge);
					}
				}

				// Cleared before refilling so a repeated load does not duplicate rows. For
				// example, two badges with 3 and 2 remarks give 5 rows, and a badge whose remark
				// list is null adds none.
				allBenas.clear();
				if (badges.size() > 0){
					for (int i = 0 ; i < badges.size(); i++){
						if (badges.get(i).badgeRemarkList != null){
							allBenas.addAll(badges.get(i).badgeRemarkList);
						}
					}
				}
				FamilyAwardFlowerAdapter adapter = new FamilyAwardFlowerAdapter(FamilyAwardFlowerActivity.this,allBenas);
				flowerLv.setAdapter(adapter);

				hideProgressDialog();
			}

			@Override
			public void onError(String errorMsg) {
				// On failure the list stays empty and only the message is shown.
				hideProgressDialog();
				ToastUtils.showLongToast(errorMsg);
			}
		});
	}

	/**
	 * 编辑弹窗
	 */
	private void showPopWin() {
		// Snapshot of the values awardClick overwrites from the popup, so the dismiss listener can
		// put them back whether the award succeeded, failed or was cancelled.
		final String tagBadgeRemark = mBadgeInfo.badgeRemark;
		final int tagBonuspoint = mBadgeInfo.bonuspoint;

		takePhotoPopWin = new NewBadgeEditPopWin(this, mBadgeInfo, popOnClickListener, "颁发",null,mBadgeInfo.badgeRemark,true);
		// Anchored at the bottom centre of the view with id main, which is looked up through a
		// different R class.
		takePhotoPopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popLayoutParams = getWindow().getAttributes();
		// Dims the activity to 0.7 alpha while the popup is showing; the dismiss listener sets it
		// back to 1.
		popLayoutParams.alpha = 0.7f;
		getWindow().setAttributes(popLayoutParams);
		takePhotoPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popLayoutParams = getWindow().getAttributes();
				popLayoutParams.alpha = 1f;
				getWindow().setAttributes(popLayoutParams);
				mBadgeInfo.badgeRemark = tagBadgeRemark;
				mBadgeInfo.bonuspoint = tagBonuspoint;
				// Drops the attachment ids and params from any upload, so the next award of this
				// entry starts with none.
				mBadgeInfo.imgIdList.clear();
				mBadgeInfo.fileParamsList.clear();
				FileUtils.clearVideoFile();
			}
		});
	}

	/**
	 * Receives the popup's callbacks, each of which reads or changes takePhotoPopWin and
	 * mBadgeInfo.
	 */
	private NewPopOnClickListener popOnClickListener = new NewPopOnClickListener() {
		@Override
		public void itemClick(int position) {
			// Compares the current activity's class name with the preview screen, so a second tap
			// does not stack another preview on top of it.
			if ("com.evtator.smartcampus.view.VideoAndPicPreviewActivity".equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
				return;
			}
			// Each attachment is wrapped for the preview screen, which can return the removed
			// paths under request code 14.
			ArrayList<CommonFileBean> list = new ArrayList<>();
			for (int i = 0; i<takePhotoPopWin.getRemarkImages().size(); i++){
				list.add(new CommonFileBean(takePhotoPopWin.getRemarkImages().get(i)));
			}
			Intent intent = new Intent(FamilyAwardFlowerActivity.this,VideoAndPicPreviewActivity.class);
			intent.putExtra("CommonFileBeans",list);
			intent.putExtra("mPosition",position);
			intent.putExtra("is_edit","edit");
			startActivityForResult(intent,14);
		}

		@Override
		public void lastItemtemClick() {
			// Opens the picture picker under request code 11 while fewer than 9 attachments exist;
			// at 9 it only shows a toast.
			if (takePhotoPopWin.getRemarkImages().size()<9){
				Intent intent = new Intent(FamilyAwardFlowerActivity.this, PictureAddActivity.class);
				intent.putExtra("img_count", takePhotoPopWin.getRemarkImages().size() + 2);
				intent.putExtra("fileType", 14);
				startActivityForResult(intent,11);
			}else {
				ToastUtils.showShortToast("最多只能上传9个文件");
			}
		}

		@Override
		public void addVideo(int position) {
			if (takePhotoPopWin.getRemarkImages().size() < 9) {
				Intent intent = new Intent(FamilyAwardFlowerActivity.this, NewMediaSelectActivity.class);
				// The picker limit is the remaining room, for example 6 attachments allow up to 3
				// more videos; results return under request code 13.
				intent.putExtra("max_count",9-takePhotoPopWin.getRemarkImages().size());
				intent.putExtra("select_file_type", 2);
				startActivityForResult(intent, 13);
			} else {
				ToastUtils.showShortToast("最多只能上传9个文件");
			}
		}

		// Opens the same preview as itemClick, under the same request code.
		@Override
		public void playVideo(int position) {
			if ("com.evtator.smartcampus.view.VideoAndPicPreviewActivity".equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
				return;
			}
			ArrayList<CommonFileBean> list = new ArrayList<>();
			for (int i = 0; i<takePhotoPopWin.getRemarkImages().size(); i++){
				list.add(new CommonFileBean(takePhotoPopWin.getRemarkImages().get(i)));
			}
			Intent intent = new Intent(FamilyAwardFlowerActivity.this, VideoAndPicPreviewActivity.class);
			intent.putExtra("CommonFileBeans", list);
			intent.putExtra("mPosition", position);
			intent.putExtra("is_edit", "edit");
			startActivityForResult(intent, 14);

		}

		// The popup requires these callbacks, but this screen does nothing with them.
		@Override
		public void addImgClick(int type) {
		}

		@Override
		public void saveRemark(View view) {
		}

		@Override
		public void awardClick(final boolean isCheck) {
			// Copies the popup's edited remark and bonus point into the entry first, because
			// modifyRemark builds its request from mBadgeInfo.
			mBadgeInfo.badgeRemark = takePhotoPopWin.getRemarkData().badgeRemark;
			mBadgeInfo.bonuspoint = takePhotoPopWin.getRemarkData().bonuspoint;

			// An empty title stops the award before any progress dialog is shown or any upload
			// starts.
			if (mBadgeInfo.badgeTitle == null || mBadgeInfo.badgeTitle.trim().isEmpty()){
				Toast.makeText(FamilyAwardFlowerActivity.this, "评语标题不能为空", 1500).show();
				return;
			}
			if (takePhotoPopWin.getRemarkImages() != null && takePhotoPopWin.getRemarkImages().size() > 0) {

				final List<String> addPicList = new ArrayList<>();
				final List<String> addAudioList = new ArrayList<>();
				final List<String> addVideo = new ArrayList<>();
				final List<String> addVideoImgList = new ArrayList<>();

				itemBeans = takePhotoPopWin.getRemarkImages();

				if (itemBeans != null) {
					showProgressDialog();
					// Only local files are sorted: fileType 1, 2 and 3 go to the picture, audio
					// and video lists. Each video also adds its thumbnail path, so both video
					// lists share the same indexes. Remote items stay in itemBeans, which is
					// passed whole to the uploader.
					for (int i = 0; i < itemBeans.size(); i++) {
						if (itemBeans.get(i).isLocal) {
							if (itemBeans.get(i).fileType == 1) {
								addPicList.add(itemBeans.get(i).fileUrl);
							} else if (itemBeans.get(i).fileType == 2) {
								addAudioList.add(itemBeans.get(i).fileUrl);
							} else if (itemBeans.get(i).fileType == 3) {
								addVideo.add(itemBeans.get(i).fileUrl);
								addVideoImgList.add(itemBeans.get(i).videoImgUrl);
							}
						}
					}
					// When there is any local video, it is compressed first, and the compressed
					// paths then replace the original video paths in the upload. The callbacks
					// switch to the UI thread before touching dialogs or views.
					if (addVideo.size() > 0) {
						CompressVideoUtils.compressVideo(FamilyAwardFlowerActivity.this, addVideo, new CompressVideoUtils.CallBack() {
							@Override
							public void onResult(final List<String> videoCompressPathList) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										UploadIssueFileUtil.uploadAnswerFile(FamilyAwardFlowerActivity.this, itemBeans, takePhotoPopWin.getRemarkData(), takePhotoPopWin.getCount(), addPicList, addAudioList,
												videoCompressPathList, addVideoImgList, new UploadIssueFileUtil.OnUploadListener() {
													@Override
													public void OnUploadSucceed(BadgeInfo badgeInfo, int count) {
														// The returned ids and params are written into the
														// entry before modifyRemark, which joins them into
														// the fileIds and fileIdparams fields.
														mBadgeInfo.imgIdList = badgeInfo.imgIdList;
														mBadgeInfo.fileParamsList = badgeInfo.fileParamsList;
														modifyRemark();
													}

													@Override
													public void OnUploadFail() {
														// On upload failure only the progress dialog hides;
														// the popup stays open, so the user can try again.
														hideProgressDialog();
														Log.e(TAG, "OnUploadFail");
													}
												});
									}
								});
							}

							@Override
							public void onError() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideProgressDialog();
										ToastUtils.showShortToast("视频文件压缩失败");
									}
								});
							}
						});
					} else {
						// In this branch there is no local video, so when there are also no local
						// pictures or audio the upload is skipped entirely.
						if (addPicList.size() == 0 && addAudioList.size() == 0 && addVideo.size() == 0) {
							modifyRemark();
						} else {
							showProgressDialog();
							UploadIssueFileUtil.uploadAnswerFile(FamilyAwardFlowerActivity.this, itemBeans, takePhotoPopWin.getRemarkData(), takePhotoPopWin.getCount(), addPicList, addAudioList,
									addVideo, addVideoImgList, new UploadIssueFileUtil.OnUploadListener() {
										@Override
										public void OnUploadSucceed(BadgeInfo badgeInfo, int count) {
											mBadgeInfo.imgIdList = badgeInfo.imgIdList;
											mBadgeInfo.fileParamsList = badgeInfo.fileParamsList;
											modifyRemark();
										}

										@Override
										public void OnUploadFail() {
											hideProgressDialog();
											Log.e(TAG, "OnUploadFail");
										}
									});
						}
					}
				} else {
					modifyRemark();
				}

			} else {
				// With no attachments at all, the request is posted straight away.
				modifyRemark();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<UploadFileBean> list = new ArrayList<>();
		if (resultCode == RESULT_OK){
			if (requestCode == 11) {
				// 来自相册
				imgDatas = data.getStringArrayListExtra("img_data");

				for (int i = 0; i < imgDatas.size(); i++) {
					UploadFileBean uploadFileBean = new UploadFileBean();
					uploadFileBean.fileUrl = imgDatas.get(i);
					uploadFileBean.fileType = 1;
					uploadFileBean.type =  UploadFileBean.TYPE_PICTURE;
					uploadFileBean.isLocal = true;
					list.add(uploadFileBean);
				}

				if (takePhotoPopWin != null ) {
					takePhotoPopWin.addImgList(list);
				}
			} else if (requestCode == 13){
				if (resultCode == RESULT_OK) {
					ArrayList<String>sel_video = data.getStringArrayListExtra("sel_video");
					if (sel_video != null) {
						for (int i = 0; i < sel_video.size(); i++) {
							// A mini thumbnail is made from each video and saved to a file; its
							// path becomes videoImgUrl, which awardClick sends with the video.
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(sel_video.get(i), MediaStore.Video.Thumbnails.MINI_KIND);
							File videoImgFile = FileUtils.saveBitmapFile(bitmap);
							UploadFileBean uploadFileBean = new UploadFileBean();
							uploadFileBean.type = UploadFileBean.TYPE_VIDEO;
							uploadFileBean.fileType = 3;
							uploadFileBean.fileUrl = sel_video.get(i);
							uploadFileBean.isLocal = true;
							uploadFileBean.videoImgUrl = videoImgFile.getPath();
							list.add(uploadFileBean);
						}
						takePhotoPopWin.addImgList(list);
					}
				}
			} else if (requestCode == 14){
				if (resultCode == RESULT_OK) {
					ArrayList<String> removeList = data.getStringArrayListExtra("remove_list");
					if (removeList != null) {
						for (int i = 0; i < removeList.size(); i++) {
							// Every attachment whose fileUrl matches a removed path is removed
							// from the popup, and the popup is redrawn after all matches are
							// handled.
							for (int j = 0; j < takePhotoPopWin.getRemarkImages().size(); j++) {
								if (removeList.get(i).equals(takePhotoPopWin.getRemarkImages().get(j).fileUrl)) {
									takePhotoPopWin.removeData(j);
								}
							}
						}
						takePhotoPopWin.updateView();
					}
				}
			}
		}
	}

	private void modifyRemark() {
		// Reset so the delayed auto-dismiss below only acts on a dialog this call creates.
		badgeIssueWarningDialog = null;
		if (mBadgeInfo == null) {
			hideProgressDialog();
			return;
		}



		String badugeIssueURl = SmartCampusUrlUtils.getBadugeIssueURl(3);
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("studentIds", studentId));
		// The badge id, remark and resource id are sent only when set (positive or non-null);
		// title, bonus point and issueRole are always sent.
		if (mBadgeInfo.badgeId > 0) {
			params.add(new BasicNameValuePair("badgeId", String.valueOf(mBadgeInfo.badgeId)));
		}
		params.add(new BasicNameValuePair("title", mBadgeInfo.badgeTitle));
		if (mBadgeInfo.badgeRemark != null) {
			params.add(new BasicNameValuePair("remark", mBadgeInfo.badgeRemark));
		}
		params.add(new BasicNameValuePair("bonuspoint", mBadgeInfo.bonuspoint + ""));
		params.add(new BasicNameValuePair("issueRole", "1"));
		if (mBadgeInfo.badgeTitleId > 0){
			params.add(new BasicNameValuePair("resId", String.valueOf(mBadgeInfo.badgeTitleId)));
		}
		// Joins the ids and their params into two comma lists, for example ids [5,7,9] with params
		// [a,b,c] give "5,7,9" and "a,b,c". A non-last id without params gets the id followed by
		// "_167" in the params list instead.
		if (mBadgeInfo.imgIdList != null && mBadgeInfo.imgIdList.size() > 0) {
			String fileIdSrc = "";
			String fileIdparams = "";
			for (int i = 0; i < mBadgeInfo.imgIdList.size(); i++) {
				if (i == (mBadgeInfo.imgIdList.size() - 1)) {
					if (mBadgeInfo.fileParamsList.size() > i) {
						fileIdSrc += (String.valueOf(mBadgeInfo.imgIdList.get(i)));
						fileIdparams += mBadgeInfo.fileParamsList.get(i);
					}
				} else {
					fileIdSrc += (String.valueOf(mBadgeInfo.imgIdList.get(i)) + ",");
					if (mBadgeInfo.fileParamsList.size() > i) {
						fileIdparams += (mBadgeInfo.fileParamsList.get(i) + ",");
					} else {
						fileIdparams += mBadgeInfo.imgIdList.get(i) + "_167" + ",";
					}
				}
			}
			params.add(new BasicNameValuePair("fileIds", fileIdSrc));
			params.add(new BasicNameValuePair("fileIdparams", fileIdparams));
			Log.e(TAG, "fileIdSrc==    " + fileIdSrc);
			Log.e(TAG, "fileIdparams==    " + fileIdparams);
		}

		showProgressDialog();
		// Posts the form fields along with the cookie from HttpClientDownloader, and queues the
		// request on the application's shared request queue.
		CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST, badugeIssueURl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogHelper.d("response=" + response);
				hideProgressDialog();

				try {
					// Code 0 closes the popup, which restores the entry's snapshot. If the server
					// sends alertInfo, its first message is shown and the result is set on
					// dismiss; otherwise the screen returns RESULT_OK at once.
					if (response.getInt("code") == 0) {
						takePhotoPopWin.dismiss();
						JSONArray jsonArray = null;
						String alertMsg = null;
						JSONObject infoJson = response.optJSONObject("datas");
						if (infoJson != null) {
							jsonArray = infoJson.optJSONArray("alertInfo");
						}
						if (jsonArray != null && jsonArray.length() > 0) {
							alertMsg = "颁发成功，" + jsonArray.getJSONObject(0).optString("msg");
							badgeIssueWarningDialog = new BadgeIssueWarningDialog(FamilyAwardFlowerActivity.this, alertMsg);
							badgeIssueWarningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									setResult(Activity.RESULT_OK);
									finish();
								}
							});
							badgeIssueWarningDialog.show();

						} else {
							setResult(Activity.RESULT_OK);
							finish();
						}
					} else if (response.getInt("code") == -2) {
						badgeIssueWarningDialog = new BadgeIssueWarningDialog(FamilyAwardFlowerActivity.this, "颁发失败，" + response.getString("msg"));
						badgeIssueWarningDialog.show();
						InfoReleaseApplication.returnToLogin(FamilyAwardFlowerActivity.this);
					} else {
						Log.e(TAG, response.getString("msg"));
						badgeIssueWarningDialog = new BadgeIssueWarningDialog(FamilyAwardFlowerActivity.this, "颁发失败，" + response.getString("msg"));
						badgeIssueWarningDialog.show();
					}

					// Any dialog created above closes itself after 5000 ms. On success, that
					// dismissal also finishes the screen. Exceptions from a dialog whose window is
					// gone are ignored.
					if (badgeIssueWarningDialog != null) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									if (badgeIssueWarningDialog != null && badgeIssueWarningDialog.isShowing()) {
										badgeIssueWarningDialog.dismiss();
									}
								} catch (Exception e) {

								}
							}
						}, 5000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "sorry,Error");
				Toast.makeText(FamilyAwardFlowerActivity.this, "网络连接失败!", 3000).show();
				hideProgressDialog();
			}
		});
		request.setCookie(HttpClientDownloader.getInstance().getCookie());
		InfoReleaseApplication.requestQueue.add(request);
	}

	@Override
	public void onResults(String text) {
		if (takePhotoPopWin != null){
			takePhotoPopWin.setEditText(text);
		}
	}

	private void initSoftKeyBoard(){
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				// While the keyboard is shown, the popup grows by the keyboard height minus 80dp.
				// For example, a 500px view with a 700px keyboard and 80dp equal to 240px becomes
				// 960px tall.
				if (takePhotoPopWin != null && takePhotoPopWin.view != null){
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, takePhotoPopWin.view.getHeight()+(height- SizeUtils.dp2px(80)));
					takePhotoPopWin.view.setLayoutParams(params);
				}

			}

			@Override
			public void keyBoardHide(int height) {
				// Hiding the keyboard sets the popup back to wrap content in both directions.
				if (takePhotoPopWin != null && takePhotoPopWin.view != null){
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					takePhotoPopWin.view.setLayoutParams(params);
				}
			}
		});
	}
}
