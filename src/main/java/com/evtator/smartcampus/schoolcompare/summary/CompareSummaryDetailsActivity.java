/*
 * Shows the details of one summary evaluation. It reads the rating id and dates from the launching
 * Intent, picks the wording of the date header, then fetches the summary detail. The text, audio
 * clips, pictures and remarks are bound into three lists. Both the success path and the error path
 * finish in setData with a non-null bean, so the adapters are built either way. Audio playback
 * state is shared through isPlaying, animDrawable, mediaPlayer and mHandler, and playEndOrFail is
 * the one stop routine used by taps, the timer, playback completion and onDestroy.
 */
package com.evtator.smartcampus.schoolcompare.summary;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CommonSimpleHintDialog;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompareSummaryDetailsActivity extends CustomTitleActivity {
	
	private static String TAG = "CompareSummaryDetailsActivity";
	
	private Handler mHandler;
	
	private String ratingId;
	private String mDate;
	private String dateParam="";
	private boolean  isExist=false;
	private boolean  isAutoGoto=false;
	private CompareSummaryBean mCompareSummaryBean;
	private TextView showDateView;
	private TextView describe;
	private RecyclerView audioRv;
	private NoScrollGridView picGv;
	private TextView timeTv;

	private RecyclerView remarkRv;
	
	private List<ProjectRemarksBean> selRemarksBeans = new ArrayList<>();
  
	private RepairDeviceAudioAdapter audioAdapter;
	private RepairDevicePicAdapter picAdapter;
	private ProjectRemarksAdapter remarkAdapter;

	private LMediaPlayerManger mediaPlayer;
	private AnimationDrawable animDrawable;
	/**
	 * True only between a successful startPlayRecord and the next playEndOrFail. The tap handlers
	 * check it to decide between stopping and starting.
	 */
	private boolean isPlaying;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare_summary_details_layout);
		mHandler = new Handler();
		// initView must run first because initData writes to showDateView.
		initView();
		initData();
	}
	
	private void initView() {
		setMoveBackEnable(false);
		initTitleBar("总评");
		
	
		describe = (TextView)findViewById(R.id.describe);
		audioRv = (RecyclerView)findViewById(R.id.audio_rv);
		remarkRv = (RecyclerView)findViewById(R.id.remark_rv);
		
		picGv = (NoScrollGridView)findViewById(R.id.pic_gv);
		timeTv = (TextView)findViewById(R.id.time_tv);
		showDateView = (TextView)findViewById(R.id.show_date);
		

		WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		audioRv.setLayoutManager(mLayoutManager);
		
		WrapContentLinearLayoutManager mCatLayoutManager = new WrapContentLinearLayoutManager(this);
		mCatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		remarkRv.setLayoutManager(mCatLayoutManager);
		
		picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Opening a picture always stops any clip that is playing.
				if (isPlaying) {
					playEndOrFail();
				}
				Intent intent = new Intent(CompareSummaryDetailsActivity.this,
						EvtatorPicPreviewActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<String> urlList = new ArrayList<String>();
				for (int i = 0; i < mCompareSummaryBean.filePicBeans
						.size(); i++) {
					urlList.add(mCompareSummaryBean.filePicBeans.get(i).url);
				}
				bundle.putStringArrayList("images", urlList);
				// position indexes filePicBeans, which is both the adapter's data and the source
				// of urlList, so the preview opens on the tapped image.
				bundle.putInt("position", position);
				bundle.putInt("default_image", com.evtator.smartband.R.drawable.default_pic);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});		
		
	}	
	
	private void initData(){
		
		ratingId = getIntent().getStringExtra("ratingId");
		mDate = getIntent().getStringExtra("date");

		// getStringExtra returns null when the extra is absent, which replaces the empty default.
		dateParam=getIntent().getStringExtra("dateParam");
		if(getIntent().hasExtra("isExist")){
			isExist=getIntent().getBooleanExtra("isExist",false);
		}
		
		if(getIntent().hasExtra("isAutoGoto")){
			isAutoGoto=getIntent().getBooleanExtra("isAutoGoto",false);
		}		
		// Auto-navigation chooses the wording from isExist alone. Otherwise an existing record
		// always reads as the most recent one, and a new one reads as this evaluation unless
		// TimeUtils.compareDate returns exactly 1.
		if (isAutoGoto) {
			if (isExist) {
				showDateView.setText("最近一次评比完成时间：" + mDate);
			} else {
				showDateView.setText("本次评比完成时间：" + mDate);
			}
		}else {
			if (!isExist){
				if ((isExist || (TimeUtils.compareDate(dateParam, mDate) != 1))) {
					showDateView.setText("本次评比完成时间：" + mDate);
				} else {
					showDateView.setText("最近一次评比完成时间：" + mDate);
				}

			}else {
				showDateView.setText("最近一次评比完成时间："+mDate);
			}

		}


		
		getCompareSummary();
		
	}
	
	private void getCompareSummary() {
		showProgressDialog();
		String urlString =SmartCampusUrlUtils.getSummaryDetailUrl(ratingId, mDate);

		LogHelper.d("urlString=" + urlString);

		Net.instance().getJson(urlString, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				LogHelper.d("response=" + response);
				JSONObject summaryDetail = null;
				if (response != null) {
					// A missing summaryDetail key gives null, so the bean constructor returns
					// early and an empty bean is shown.
					summaryDetail = response.optJSONObject("summaryDetail");
					mCompareSummaryBean = new CompareSummaryBean(summaryDetail);

				} else {
					mCompareSummaryBean = new CompareSummaryBean();

				}
				setData();

			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				// On error the header is blanked, and the dialog closes the whole screen once
				// confirmed.
				showDateView.setText(" ");
				showScoreHintDialog(error);
				mCompareSummaryBean = new CompareSummaryBean();
				setData();

			}
		});

	}

	private void showScoreHintDialog(String hint) {
		CommonSimpleHintDialog dgHint = new CommonSimpleHintDialog(this, hint, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dgHint.show();
	}
	
	private void setData(){
		// When content is empty, the describe view keeps whatever text the layout gave it.
		if ((mCompareSummaryBean.content != null) && !mCompareSummaryBean.content.isEmpty()) {
			describe.setText(mCompareSummaryBean.content);
		} 
		
		timeTv.setText(mCompareSummaryBean.submitTime);
		
		// The adapters receive the bean's own lists, so removals in the delete callbacks change
		// the bean directly.
		audioAdapter = new RepairDeviceAudioAdapter(this, mCompareSummaryBean.fileBeans);
		audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View itemView, int index, ImageView v) {
				// A tap during playback only stops it, so a second tap is needed to start a clip.
				if (isPlaying) {
					playEndOrFail();
				}else {
					if(v != null){
						animDrawable = (AnimationDrawable) v.getBackground();
						if(animDrawable != null){
							animDrawable.start();
							// Fallback stop in case completion is never reported. For example,
							// fileIdparams 5 gives (5 + 1) * 1000 = 6000 ms before playEndOrFail
							// runs.
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									playEndOrFail();
								}
							},(mCompareSummaryBean.fileBeans.get(index).fileIdparams +1) * 1000);
						}
					}
					// A null url returns without setting isPlaying, but the animation and timer
					// above are already running; the timer still stops them.
					startPlayRecord(mCompareSummaryBean.fileBeans.get(index).url);
				}
				
			}
			@Override
			public void onDel(int index) {
				// Local clips are removed only from fileBeans. Others are also removed from the id
				// and params lists at the same index, which keeps those lists aligned.
				if (mCompareSummaryBean.fileBeans.get(index).isLocal) {
				} else {
					mCompareSummaryBean.audioFileIds.remove(index);
					mCompareSummaryBean.audioFileParams.remove(index);
				}
				mCompareSummaryBean.fileBeans.remove(index);
				audioAdapter.notifyDataSetChanged();
			}
		});
		audioRv.setAdapter(audioAdapter);
		
		picAdapter = new RepairDevicePicAdapter(this, mCompareSummaryBean.filePicBeans);
		picAdapter.setOnDelBtnClickListener(new RepairDevicePicAdapter.OnDelBtnClickListener() {    
			@Override
			public void onDelPic(int index) { 
				if (mCompareSummaryBean.filePicBeans.get(index).isLocal) {

				} else {
					mCompareSummaryBean.picFileIds.remove(index);
					mCompareSummaryBean.picFileParams.remove(index);
				}

				mCompareSummaryBean.filePicBeans.remove(index);
				picAdapter.notifyDataSetChanged();
			}
		});
		picGv.setAdapter(picAdapter);	
		
		// This is the bean's list itself, not a copy, so OnDel also shrinks
		// mCompareSummaryBean.selRemarksBeans.
		selRemarksBeans = mCompareSummaryBean.selRemarksBeans;
		remarkAdapter = new ProjectRemarksAdapter(this,selRemarksBeans,2);
		remarkAdapter.setOnSelListener(new ProjectRemarksAdapter.OnSelListener() {
			@Override
			public void OnSel(int position, boolean isSel) {
				
			}

			@Override
			public void OnItemClick(int position) {
				// As with the other taps, an ongoing playback is only stopped, and the details
				// screen is not opened.
				if(isPlaying) {
					playEndOrFail();
				} else {
					Intent intent = new Intent(CompareSummaryDetailsActivity.this,ProjectRemarksDetailsActivity.class);
					intent.putExtra("RemarksBean",(Serializable)selRemarksBeans.get(position));
					startActivity(intent);
				}
				
			}

			@Override
			public void OnDel(int position) {
				selRemarksBeans.remove(position);
				remarkAdapter.notifyDataSetChanged();
			}
		});
		remarkRv.setAdapter(remarkAdapter);
			
		
		
	}

	/**
	 * Resets the animation to its first frame and clears every pending mHandler callback,
	 * including the fallback timer. The player is stopped only while isPlaying, so later calls
	 * just reset the animation again.
	 */
	public void playEndOrFail(){
		Log.e(TAG, "EndPlay");
		if(animDrawable != null){
			animDrawable.selectDrawable(0);
			animDrawable.stop();
			mHandler.removeCallbacksAndMessages(null);
		}
		if(isPlaying){
			isPlaying = false;
			mediaPlayer.stopMediaPlayer();
		}
	}

	private void startPlayRecord(String filePath) {
		if (filePath == null) {
			return;
		} else {
			Log.e(TAG, "StartPlay   path==" + filePath);
			// A new player is created for each clip. The previous one has already been stopped,
			// because a start only happens while isPlaying is false.
			mediaPlayer = new LMediaPlayerManger();
			mediaPlayer.playMusicMP3(1, filePath,
					new LMediaPlayerManger.PlayMusicCompleteListener() {
						@Override
						public void playMusicStart(int arg0) {
						}
						@Override
						public void playMusicComplete(int arg0) {
							playEndOrFail();
						}}, true);
		}
		isPlaying = true;
	}
	
	@Override
	protected void onDestroy() {
		// Stops playback and cancels pending callbacks before the activity goes away, so the timer
		// does not fire on a destroyed screen.
		if(isPlaying){
			playEndOrFail();
		}
		super.onDestroy();
	}
}
