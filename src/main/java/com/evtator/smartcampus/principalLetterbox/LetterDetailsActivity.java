/*
 * Shows one letter that is fetched from the server by the id in the launching Intent: getBoxDetail
 * fills the text views, the anonymity checkbox, an audio list and a picture grid. Audio clips play
 * one at a time through LMediaPlayerManger, with isPlaying, animDrawable, mHandler and mediaPlayer
 * as shared state. playEndOrFail resets all of that state, so opening a picture preview, opening
 * the popup and onDestroy each call it first. The title-bar button opens a popup that either
 * starts LetterEditActivity (request code 1) or withdraws the letter. A successful edit or
 * withdrawal ends this screen with RESULT_OK.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.deviceRepair.MorePopWin;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxBean;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LetterDetailsActivity extends CustomTitleActivity {

	private final String TAG = "LetterDetailsActivity";

	private TextView letterType;
	private TextView letterTitle;
	private TextView letterContent;
	private RecyclerView audioRv;
	private NoScrollGridView picGv;
	private CheckBox anonymityCheckbox;

	private MorePopWin morePopWin;

	private LetterboxBean mLetterboxBean;
	private int mLetterboxId;

	private RepairDeviceAudioAdapter audioAdapter;
	/**
	 * Replaced in initData by the Intent extra, which is null when the extra is absent.
	 */
	private String userType = "User";

	private AnimationDrawable animDrawable;
	/**
	 * True from startPlayRecord until playEndOrFail, and guards the stopMediaPlayer call so that
	 * it runs once per playback.
	 */
	private boolean isPlaying;
	private WindowManager.LayoutParams params;
	private Handler mHandler;
	private LMediaPlayerManger mediaPlayer;//播放实例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letter_details_layout);
		mHandler = new Handler();
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("详情");
		setTitleNextImageBtnClickListener(R.drawable.device_repair_gray_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorePopWin(-1);
			}
		});

		letterType = (TextView) findViewById(R.id.letter_type);
		letterTitle = (TextView) findViewById(R.id.letter_title);
		letterContent = (TextView) findViewById(R.id.letter_content);
		audioRv = (RecyclerView) findViewById(R.id.audio_rv);
		picGv = (NoScrollGridView) findViewById(R.id.pic_gv);
		anonymityCheckbox = (CheckBox) findViewById(R.id.anonymity_checkbox);

		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(LetterDetailsActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		audioRv.setLayoutManager(layoutManager);

		picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops any clip before leaving for the preview, so audio does not keep playing
				// behind it.
				if (isPlaying) {
					playEndOrFail();
				}

				// The list is rebuilt from filePicBeans, the same list that feeds the grid
				// adapter, so the tapped position indexes the same picture. For example, tapping
				// the third thumbnail gives position 2, and the preview opens there.
				ArrayList<CommonFileBean> commonFileBeans = new ArrayList<>();
				for (int i = 0; i < mLetterboxBean.filePicBeans.size(); i++) {
					CommonFileBean fileBean = new CommonFileBean();
					fileBean.fType = 1;
					fileBean.fileUrl = mLetterboxBean.filePicBeans.get(i).url;
					commonFileBeans.add(fileBean);
				}
				Intent intent = new Intent(LetterDetailsActivity.this, VideoAndPicPreviewActivity.class);
				intent.putExtra("CommonFileBeans", commonFileBeans);
				intent.putExtra("mPosition", position);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		userType = intent.getStringExtra(BundleKeyName.USER_TYPE);
		// Defaults to 0 when the extra is absent, and that value is then sent in the detail and
		// withdrawal URLs.
		mLetterboxId = intent.getIntExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 0);
		getBoxDetail();
	}

	private void getBoxDetail() {
		showProgressDialog();
		String urlString = SmartCampusUrlUtils.getBoxSendDetailUrl(mLetterboxId);
		LogHelper.d("urlString=" + urlString);
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				LogHelper.d("response=" + response);

				if (response != null) {
					// Only the first element of "datas" is used. For an empty array,
					// optJSONObject(0) returns null, and that null is what the LetterboxBean
					// constructor receives.
					JSONArray dataJsonArray = response.optJSONArray("datas");
					if (dataJsonArray != null) {
						mLetterboxBean = new LetterboxBean(dataJsonArray.optJSONObject(0));

						if (mLetterboxBean != null) {
							letterType.setText(mLetterboxBean.categoryName);
							letterTitle.setText(mLetterboxBean.title);
							letterContent.setText(mLetterboxBean.content);
							if (mLetterboxBean.hide==1){
								anonymityCheckbox.setChecked(true);
							}else{
								anonymityCheckbox.setChecked(false);
							}
						}

						audioAdapter = new RepairDeviceAudioAdapter(LetterDetailsActivity.this, mLetterboxBean.fileBeans);
						audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, final int position, ImageView imageView) {
								// A tap while any clip plays only stops it and does not start the
								// tapped clip, so a second tap is needed to play a different one.
								if (isPlaying) {
									playEndOrFail();

								} else {
									// The row's image background must be an AnimationDrawable for
									// the cast to succeed, and its frames act as the playing
									// indicator.
									animDrawable = (AnimationDrawable) imageView.getBackground();
									if (animDrawable != null) {
										animDrawable.start();
										Log.e(TAG, mLetterboxBean.fileBeans.get(position).fileIdparams + "");
										// Posts a fallback stop after (fileIdparams + 1) seconds.
										// For example, 5 gives 6000 ms, after which playEndOrFail
										// stops the animation and the player even if no completion
										// callback has arrived.
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												playEndOrFail();
											}
										}, ((mLetterboxBean.fileBeans.get(position).fileIdparams) + 1) * 1000);
									}
									// Playback starts even when the row has no animation. In that
									// case no timer is posted, and only the completion callback
									// ends it.
									startPlayRecord(mLetterboxBean.fileBeans.get(position).url);
								}
							}

							@Override
							public void onDel(int position) {

							}
						});
						audioRv.setAdapter(audioAdapter);

						RepairDevicePicAdapter picAdapter = new RepairDevicePicAdapter(LetterDetailsActivity.this, mLetterboxBean.filePicBeans);
						picGv.setAdapter(picAdapter);
					} else {
						ToastUtils.showLongToast("数据异常！");
					}
				} else {
					ToastUtils.showLongToast("数据异常！");
				}
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				ToastUtils.showLongToast(error);
			}
		});
	}

	//音频播放功能
	private void startPlayRecord(String filePath) {
		// A null path returns before isPlaying is set, so the player state stays idle.
		if (filePath == null) return;
		Log.e(TAG, "StartPlay   path==" + filePath);
		// A fresh manager is created for each clip. Any earlier one has already been stopped,
		// because a tap during playback only stops.
		mediaPlayer = new LMediaPlayerManger();
		mediaPlayer.playMusic(1, filePath, new LMediaPlayerManger.PlayMusicCompleteListener() {
			@Override
			public void playMusicStart(int id) {
			}

			@Override
			public void playMusicComplete(int id) {
				playEndOrFail();
			}
		});
		isPlaying = true;
	}

	/**
	 * Resets the animation to its first frame and clears every pending handler callback, which
	 * includes the fallback timer. Because the isPlaying check guards the player, the timer and
	 * the completion callback can both call this without stopping the player twice.
	 */
	public void playEndOrFail() {
		Log.e(TAG, "EndPlay");
		if (animDrawable != null) {
			animDrawable.selectDrawable(0);
			animDrawable.stop();
			mHandler.removeCallbacksAndMessages(null);
		}
		if (isPlaying) {
			isPlaying = false;
			mediaPlayer.stopMediaPlayer();
		}
	}

	private void showMorePopWin(int status) {
		if (isPlaying) {
			playEndOrFail();
		}

		morePopWin = new MorePopWin(LetterDetailsActivity.this, status);
		morePopWin.setMuneText("修改信件", "撤回信件");
		morePopWin.setOnItemClickListener(new MorePopWin.OnItemClickListener() {
			@Override
			public void onModifyListener(int status) {
				if (morePopWin != null) {
					morePopWin.dismiss();
				}

				// Modify is ignored until the detail request has filled mLetterboxBean.
				if (mLetterboxBean == null) {
					return;
				}
				Intent intent = new Intent(LetterDetailsActivity.this, LetterEditActivity.class);
				// Sends the loaded bean's id, while revocation uses mLetterboxId from the Intent.
				intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, mLetterboxBean.id);
				intent.putExtra(BundleKeyName.LETTER_TYPE, "Modify");
				// Request code 1 is the one that onActivityResult checks.
				startActivityForResult(intent, 1);
			}

			@Override
			public void onRevocationListener(int status) {
				if (morePopWin != null) {
					morePopWin.dismiss();
				}

				revocation();
			}

			@Override
			public void onCancelListener(int status) {
				if (morePopWin != null) {
					morePopWin.dismiss();
				}
			}
		});

		morePopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Dims the window to 0.7 alpha while the popup shows. The dismiss listener below restores
		// it to 1.
		params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
		morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}

	private void revocation() {
		showProgressDialog();
		String urlString = SmartCampusUrlUtils.getCancelBoxSendUrl(mLetterboxId);
		LogHelper.d("urlString=" + urlString);

		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				LogHelper.d("response=" + response);
				hideProgressDialog();
				// On any successful response this screen closes with RESULT_OK.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful edit closes this screen. If the edit screen is cancelled, the user
		// returns here.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending fallback timer even when animDrawable is null, which playEndOrFail would
		// skip.
		mHandler.removeCallbacksAndMessages(null);
		if (isPlaying) {
			playEndOrFail();
		}
		super.onDestroy();
	}
}
