/*
 * Loads a rating's classes with their subproject scores and groups them by grade for
 * ClassMarkAdapter. On submit it posts only the subprojects flagged as changed. classList and
 * gradeList hold the same bean objects, so scores and remarks edited through the adapter and the
 * remark popup are exactly what submit reads from classList. The open popup is kept in
 * remarkPopWin so that the picture-picker result, which arrives in onActivityResult, can be
 * uploaded and added to that same popup.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.flower.NewPopOnClickListener;
import com.evtator.smartcampus.flower.RemarkImagePreviewActivity;
import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.NewUploadImgListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个评比项目的打分：各年级的班级和子项目，分数直接填，备注(文字、标签、图片)在弹窗里写，
 * 提交后把改过的子项目发给服务器。评比结束后只能查看。
 */
public class ClassMarkActivity extends CustomTitleActivity {
	private CompareClassTypeBean mTypeBean;
	private String dateParam;
	private String groupId;
	/**
	 * Group id of the only class that may be scored when the screen is entered from one class. The
	 * default of 0 leaves every class editable in ClassSubGradeAdapter.
	 */
	private int selectId;
	/**
	 * Set from the server's "finish" flag. When true, the submit button is hidden and remark
	 * content opens as a preview.
	 */
	private boolean isCompareFinish;
	private ListView markList;
	/**
	 * Every class in server order, as one flat list; submit walks this list.
	 */
	private final List<ClassCompareBean> classList = new ArrayList<ClassCompareBean>();
	/**
	 * The same bean objects split by grade, with one inner list per grade.
	 */
	private final List<List<ClassCompareBean>> gradeList = new ArrayList<List<ClassCompareBean>>();
	private ClassMarkAdapter mAdapter;
	/**
	 * The popup currently open. Every showRemarkPopWin call replaces it.
	 */
	private RemarkPopWin remarkPopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_mark_layout);
		Intent intent = getIntent();
		mTypeBean = (CompareClassTypeBean) intent.getSerializableExtra("classTypeBean");
		dateParam = intent.getStringExtra("dateParam");
		groupId = intent.getStringExtra("group_id");
		// 从一个班进来时只给这个班打分
		if (intent.getBooleanExtra("isSingleClass", false) && groupId != null) {
			selectId = Integer.parseInt(groupId);
		}
		initTitleBar(mTypeBean.name);
		setTitleNextBtnClickListener("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		markList = findViewById(R.id.mark_listview);
		getClassMarks();
	}

	/**
	 * Requests the rating's classes for the given class and date, then rebuilds both lists and
	 * creates a new adapter. Both lists are cleared first, so they only ever hold the latest
	 * response.
	 */
	private void getClassMarks() {
		showProgressDialog();
		String urlString = SmartCampusUrlUtils.getClassMarkListUrl(mTypeBean.id, groupId, dateParam);
		LogHelper.d("urlString=" + urlString);
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				isCompareFinish = response.optInt("finish") == 1;
				if (isCompareFinish) {
					setTitleNextBtnHide();
				}
				classList.clear();
				gradeList.clear();
				List<Integer> gradeIds = new ArrayList<Integer>();
				JSONArray datas = response.optJSONArray("datas");
				for (int i = 0; datas != null && i < datas.length(); i++) {
					if (datas.optJSONObject(i) == null) {
						continue;
					}
					ClassCompareBean bean = new ClassCompareBean(datas.optJSONObject(i));
					classList.add(bean);
					// 按年级分组，年级按第一次出现的顺序
					int index = gradeIds.indexOf(bean.gradeId);
					if (index < 0) {
						gradeIds.add(bean.gradeId);
						gradeList.add(new ArrayList<ClassCompareBean>());
						index = gradeList.size() - 1;
					}
					gradeList.get(index).add(bean);
				}
				mAdapter = new ClassMarkAdapter(ClassMarkActivity.this, mTypeBean.ratingMode, selectId, classList, gradeList,
						isCompareFinish);
				// onRemarkClick always opens the popup for editing. onRemarkContentBtnClick opens
				// it as a preview once the rating has finished. onRemarkScoreClick does nothing,
				// because submit reads scores from the beans.
				mAdapter.setRemarkListener(new ClassMarkAdapter.OnRemarkListener() {
					@Override
					public void onRemarkClick(int position, SubprojectBean remarkBean) {
						showRemarkPopWin(remarkBean, false);
					}

					@Override
					public void onRemarkContentBtnClick(int position, SubprojectBean remarkBean) {
						showRemarkPopWin(remarkBean, isCompareFinish);
					}

					@Override
					public void onRemarkScoreClick(int position, String markScore) {
					}
				});
				markList.setAdapter(mAdapter);
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				ToastUtils.showLongToast(error);
			}
		});
	}

	/**
	 * Opens a remark popup for one subproject at the bottom of the screen. Tapping a picture
	 * previews the popup's imgList at that position. The last cell starts PictureAddActivity with
	 * request code 1 and the current picture count.
	 */
	private void showRemarkPopWin(SubprojectBean bean, boolean isPreview) {
		remarkPopWin = new RemarkPopWin(this, bean, new NewPopOnClickListener() {
			@Override
			public void itemClick(int position) {
				Intent intent = new Intent(ClassMarkActivity.this, RemarkImagePreviewActivity.class);
				intent.putStringArrayListExtra("badge_remark_pic_list", remarkPopWin.imgList);
				intent.putExtra("badge_remark_pic_position", position);
				startActivity(intent);
			}

			@Override
			public void lastItemtemClick() {
				Intent intent = new Intent(ClassMarkActivity.this, PictureAddActivity.class);
				intent.putExtra("img_count", remarkPopWin.imgList.size());
				intent.putExtra("fileType", 17);
				startActivityForResult(intent, 1);
			}

			@Override
			public void playVideo(int position) {
			}

			@Override
			public void addImgClick(int type) {
			}

			@Override
			public void addVideo(int type) {
			}

			@Override
			public void saveRemark(View remarkView) {
			}

			// Closing through this button redraws the list, so each row shows its current remark.
			@Override
			public void awardClick(boolean save) {
				remarkPopWin.dismiss();
				mAdapter.notifyDataSetChanged();
			}
		}, isPreview);
		remarkPopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles the picker result started from a popup; a result that arrives with no popup
		// is dropped.
		if (requestCode != 1 || resultCode != RESULT_OK || remarkPopWin == null) {
			return;
		}
		ArrayList<String> paths = data.getStringArrayListExtra("img_data");
		if (paths == null || paths.isEmpty()) {
			return;
		}
		// 备注图片选好就上传，弹窗里记下上传后的地址
		showProgressDialog();
		ImgUploadUtil.uploadImg(this, paths, new NewUploadImgListener() {
			@Override
			public void uploadImgSuccessListener(List<Integer> imgIds, List<String> imgePaths) {
				hideProgressDialog();
				ArrayList<UploadFileBean> files = new ArrayList<UploadFileBean>();
				// Ids and paths come back as parallel lists. Entry i of each list forms one file
				// of type 1 for the popup.
				for (int i = 0; i < imgIds.size(); i++) {
					UploadFileBean file = new UploadFileBean();
					file.fileId = String.valueOf(imgIds.get(i));
					file.fileUrl = imgePaths.get(i);
					file.fileType = 1;
					files.add(file);
				}
				remarkPopWin.addFineList(files);
			}

			@Override
			public void uploadImgErrorListener(String errorMsg) {
				hideProgressDialog();
				ToastUtils.showLongToast(errorMsg);
			}
		}, null, 300);
	}

	/**
	 * 只发本次改过的子项目：[{"groupId","itemId","score","remark","urls":[...]}]
	 */
	private void submit() {
		// Collects, across all classes, every subproject flagged isMark; the score field's watcher
		// sets this flag when its text changes. A subproject that is not flagged is left out, even
		// if it has a score from the server. A JSONException ends the submit without sending a
		// request.
		JSONArray marks = new JSONArray();
		try {
			for (ClassCompareBean classBean : classList) {
				for (SubprojectBean bean : classBean.subprojects) {
					if (!bean.isMark) {
						continue;
					}
					JSONArray urls = new JSONArray();
					for (SubprojectRemarkBean img : bean.fileImgs) {
						urls.put(img.url);
					}
					marks.put(new JSONObject().put("groupId", classBean.groupId).put("itemId", bean.id)
							.put("score", bean.score).put("remark", bean.remarkStr).put("urls", urls));
				}
			}
		} catch (JSONException e) {
			return;
		}
		// If nothing was changed there is nothing to send, so the user is asked to mark first.
		if (marks.length() == 0) {
			ToastUtils.showShortToast("请先打分");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("marks", marks.toString()));
		showProgressDialog();
		// All marks go as one form field, "marks", holding the JSON text. Success returns
		// RESULT_OK to the caller and closes the screen.
		Net.instance().getJson(SmartCampusUrlUtils.getClassMarkSubmitUrl(mTypeBean.id, dateParam), params, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				ToastUtils.showLongToast("提交成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				ToastUtils.showLongToast(error);
			}
		});
	}
}
