/*
 * A bottom pick panel that shows BaseTypeBean items in a vertical RecyclerView and treats the
 * first visible row as the current choice. Each scroll event stores that row's index and marks it
 * checked in the adapter. When scrolling stops, a smooth scroll snaps that row to the top. The
 * confirm button hides the panel and passes the index to the listener; cancel also hides it and
 * notifies the listener. setData must run before the list can scroll, because the scroll callback
 * uses the adapter it creates.
 */
package com.evtator.smartcampus.evaluation;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtator.edurelease.R;

import java.util.ArrayList;
import java.util.List;

public class CommonBottomSelectView extends RelativeLayout {
	private static String TAG = "CommonBottomSelectView";

	/**
	 * Index of the chosen row. setData sets it first, each scroll replaces it, and confirm reports
	 * it.
	 */
	private int centerPosition_school;
	private Context mContext;
	private RecyclerView stringRv;
	private RvStringAdapter mAdapter;
	private List<BaseTypeBean> dataList = new ArrayList<BaseTypeBean>();
	/**
	 * Assigned only in getSchoolPosition, so the idle snap depends on onScrolled having run first.
	 */
	private LinearLayoutManager layoutManager_school;
	
	private OnViewClickListener mListener = null;

	public CommonBottomSelectView(Context context) {
		super(context);
		init(context);
	}

	public CommonBottomSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonBottomSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}


	private void init(Context mContext) {
		this.mContext = mContext;
		inflate(mContext, R.layout.view_bottom_select_layout, this);
		stringRv = (RecyclerView) findViewById(R.id.string_rv);
		stringRv.setLayoutManager(new LinearLayoutManager(mContext));
		setSchoolRecycleView();

		Button mCancle = (Button) findViewById(R.id.b_cancel);
		Button mConfirm = (Button) findViewById(R.id.b_submit);
		RelativeLayout rl_shadow = (RelativeLayout) findViewById(R.id.rl_shadow);

		// Tapping the shadow hides the panel without calling the listener, unlike the cancel
		// button.
		rl_shadow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		mCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				if(mListener != null){
					mListener.onCancelListener();
				}
			}
		});
		mConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				if(mListener != null){
					mListener.onConfirmListener(centerPosition_school);
				}
			}
		});
	}

	class MySmoothScroller extends LinearSmoothScroller {

		public MySmoothScroller(Context context) {
			super(context);
		}

		/**
		 * SNAP_TO_START lines the target's top up with the list's top, so after the snap the
		 * chosen row is the one findFirstVisibleItemPosition returns.
		 */
		@Override
		protected int getVerticalSnapPreference() {
			return SNAP_TO_START;
		}

		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			return null;
		}
	}

	private int getSchoolPosition() {
		layoutManager_school = (LinearLayoutManager) stringRv.getLayoutManager();
		return layoutManager_school.findFirstVisibleItemPosition();
	}

	private void setSchoolRecycleView() {

		final RecyclerView.SmoothScroller smoothScroller = new MySmoothScroller(mContext);

		// 监听滚动事件，滚动范围小于1个item大小，需要根据手指离开屏幕那一刻位置滚动至终点
		stringRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// With 40px rows scrolled by 100px, rows 0 and 1 are gone and row 2 is partly
				// shown, so the index becomes 2.
				centerPosition_school = getSchoolPosition();
				mAdapter.set_checked(centerPosition_school);
				Log.e(TAG, "position----" + centerPosition_school);
			}


			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Settles a partly scrolled row flush with the top, so the highlighted row and
					// the reported index agree.
					smoothScroller.setTargetPosition(centerPosition_school);
					layoutManager_school.startSmoothScroll(smoothScroller);
				}
			}
		});
	}

	/**
	 * Each call builds a new adapter. scrollToPosition brings the preset choice into view.
	 */
	public void setData(int mCenterPosition, ArrayList<BaseTypeBean> strings) {
		this.centerPosition_school = mCenterPosition;
		this.dataList = strings;

		mAdapter = new RvStringAdapter(mContext, dataList);
		stringRv.setAdapter(mAdapter);
		stringRv.scrollToPosition(centerPosition_school);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		this.mListener = listener;
	}

	public interface OnViewClickListener {
		public void onCancelListener();

		public void onConfirmListener(int position);
	}
}
