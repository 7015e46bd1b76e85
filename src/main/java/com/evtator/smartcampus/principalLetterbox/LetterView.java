/*
 * Compound view that inflates letter_layout and shows one LetterboxBean: category icon and name,
 * title, content, time, a sender/anonymity line, an audio list and a picture grid. It does no
 * playback or navigation itself. Audio and picture taps are passed by position to the
 * OnItemClickListener the host registers, and taps do nothing until one is set. Because setData
 * reads userType to choose the sender text, userType has to be set before setData is called.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxBean;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

public class LetterView extends RelativeLayout {

	/**
	 * "User" selects the sender's own wording. Any other value, including the empty default, shows
	 * the creator's name.
	 */
	public String userType = "";

	private ImageView letterTypeImg;
	private TextView letterTypeText;
	private TextView letterTitleText;
	private TextView letterContentText;
	private RecyclerView audioRv;
	private NoScrollGridView picGv;
	private TextView letterTimeText;
	private TextView hideText;

	private RepairDeviceAudioAdapter audioAdapter;
	private LMediaPlayerManger mediaPlayer;//播放实例

	/**
	 * Null until setOnItemClickListener is called. Both the picture and audio handlers check it,
	 * so taps made before then are dropped.
	 */
	private OnItemClickListener onItemClickListener = null;//item点击事件

	private Context mContext;

	public LetterView(Context context) {
		super(context);
		init(context);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LetterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * All three constructors end here. Inflating with attachToRoot true makes the layout's views
	 * children of this RelativeLayout, which is why findViewById on this works.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.letter_layout, this, true);
		letterTypeImg = (ImageView) findViewById(R.id.letter_type_img);
		letterTypeText = (TextView) findViewById(R.id.letter_type_text);
		letterTitleText = (TextView) findViewById(R.id.title_text);
		letterContentText = (TextView) findViewById(R.id.content_text);
		audioRv = (RecyclerView) findViewById(R.id.audio_rv);
		picGv = (NoScrollGridView) findViewById(R.id.pic_gv);
		letterTimeText = (TextView) findViewById(R.id.letter_time);
		hideText = (TextView) findViewById(R.id.letter_anonymity_text);

		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		audioRv.setLayoutManager(layoutManager);

		// The listener field is read at tap time, so a listener set after init still receives
		// picture taps.
		picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onPicItemClickListener(position);
				}
			}
		});
	}

	/**
	 * A null bean leaves every view as it was.
	 */
	public void setData(LetterboxBean letterboxBean) {
		if (letterboxBean != null) {

			// Only categoryId 1, 2 and 3 set an icon. Any other value leaves the current image
			// unchanged.
			if (letterboxBean.categoryId == 1) {
				letterTypeImg.setImageResource(R.drawable.letterbox_advise);
			} else if (letterboxBean.categoryId == 2) {
				letterTypeImg.setImageResource(R.drawable.letterbox_complain);
			} else if (letterboxBean.categoryId == 3) {
				letterTypeImg.setImageResource(R.drawable.letterbox_thank);
			}

			if (userType.equals("User")) {
				if (letterboxBean.hide==1){
					hideText.setText("匿名发送");
				}else{
					hideText.setText("");
				}
			} else {
				// For a non-"User" viewer an anonymous letter still shows the creator's name, with
				// "(匿名)" appended.
				if (letterboxBean.hide==1){
					hideText.setText("来自"+letterboxBean.createName+"(匿名)");
				}else{
					hideText.setText("来自"+letterboxBean.createName);
				}
			}

			letterTypeText.setText(letterboxBean.categoryName);
			letterTitleText.setText("标题：" + letterboxBean.title);
			letterContentText.setText("内容：" + letterboxBean.content);
			letterTimeText.setText("时间：" + TimeUtils.sToM(letterboxBean.modifyTime));
			// Each call builds new audio and picture adapters, which replace those from any
			// earlier setData.
			audioAdapter = new RepairDeviceAudioAdapter(mContext, letterboxBean.fileBeans);
			audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position, ImageView imageView) {
					// Forwards the row's image view along with the position, so the host can
					// animate that row while it plays audio.
					if (onItemClickListener != null) {
						onItemClickListener.onAudioItemClickListener(position, imageView);
					}
				}

				@Override
				public void onDel(int position) {

				}
			});
			audioRv.setAdapter(audioAdapter);
			RepairDevicePicAdapter picAdapter = new RepairDevicePicAdapter(mContext, letterboxBean.filePicBeans);
			picGv.setAdapter(picAdapter);
		}
	}

	//监听接口
	public interface OnItemClickListener {
		/**
		 * 声音的item
		 * @param position
		 * @param audioImg
		 */
		void onAudioItemClickListener(int position, ImageView audioImg);

		/**
		 * 图片的item
		 * @param position
		 */
		void onPicItemClickListener(int position);
	}

	//监听事件
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		// Passing null stops forwarding for both audio and picture taps.
		this.onItemClickListener = onItemClickListener;
	}
}
