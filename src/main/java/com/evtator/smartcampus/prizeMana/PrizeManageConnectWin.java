/*
 * Shows a full-width popup for connecting to the prize locker, with wrap-content height, focus, a
 * transparent background and an enter/exit animation. Its cancel button forwards taps to an
 * OnItemClickListener, and showResult reveals the status picture.
 */
package com.evtator.smartcampus.prizeMana;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evtator.edurelease.R;

public class PrizeManageConnectWin extends PopupWindow{

	private Context mContext;

	private View view;
	
	private ImageView statusPic;
	
	/**
	 * Until a listener is set, taps on the cancel button do nothing.
	 */
	private OnItemClickListener onItemClickListener=null;
	
	public PrizeManageConnectWin(Context context) {

		mContext = context;

		init();
	}
	
	private void init() {
		 
		view = LayoutInflater.from(mContext).inflate(
				R.layout.prize_mana_pop_layout, null);
		setOutsideTouchable(false);
		setContentView(view);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setFocusable(true); // 设置PopupWindow可获得焦点
		// A fully transparent drawable lets the layout's own background show through.
		setBackgroundDrawable(new ColorDrawable(0x00000000));// 透明背景
		setAnimationStyle(com.evtator.smartband.R.style.take_photo_anim);//稍微带了动画效果的

		ImageView cancleBtn = (ImageView) view.findViewById(com.evtator.smartband.R.id.cancel_btn);

		cancleBtn.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				if(onItemClickListener!=null)
					onItemClickListener.onCancelListener();
			}
		});

		// Kept as a field so showResult can reveal it later.
		statusPic = (ImageView) view.findViewById(R.id.status_pic);
		
		view.findViewById(R.id.dot_iv1);
		view.findViewById(R.id.dot_iv2);
		view.findViewById(R.id.dot_iv3);
		view.findViewById(R.id.dot_iv4);
		view.findViewById(R.id.dot_iv5);
		view.findViewById(R.id.dot_iv6);

	}
	
	public interface OnItemClickListener {

		void onCancelListener();
		
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

		this.onItemClickListener = onItemClickListener;

	}

	/**
	 * Only makes the status picture visible; it does not change the image.
	 */
	public void showResult(){
		
		statusPic.setVisibility(View.VISIBLE);
		
	}

}
