/*
 * Wraps an InitialIndexGridView in the pull-to-refresh library's adapter-view base so the grid can
 * be pulled vertically to refresh. The base class calls createRefreshableView to build the inner
 * grid. On API 9 and later the grid reports over-scrolls to OverscrollHelper, and on both paths
 * empty-view handling is routed back through the wrapper.
 */
package com.evtator.smartcampus.student;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.evtator.scanner.R;
import com.evtator.smartcampus.view.InitialIndexGridView;

public class PullToRefreshInitialIndexGridView extends PullToRefreshAdapterViewBase<InitialIndexGridView>{

	public PullToRefreshInitialIndexGridView(Context context) {
		super(context);

	}

	public PullToRefreshInitialIndexGridView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshInitialIndexGridView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PullToRefreshInitialIndexGridView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}
	
	/**
	 * Fixed as vertical and final, so subclasses cannot change the pull direction.
	 */
	@Override
	public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return PullToRefreshBase.Orientation.VERTICAL;
	}

	@Override
	protected final InitialIndexGridView createRefreshableView(Context context, AttributeSet attrs) {
		InitialIndexGridView gridView;
		// overScrollBy exists only from API 9, so older versions get the plain inner grid with no
		// over-scroll reporting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			gridView = new InternalGridViewSDK9(context, attrs);
		} else {
			gridView = new InternalGridView(context, attrs);
		}

		gridView.setId(R.id.gridview);
		return gridView;
	}

	@TargetApi(9)
	final class InternalGridViewSDK9 extends InternalGridView {

		public InternalGridViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
									   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// The grid's own result is returned unchanged; the helper call only adds the
			// pull-to-refresh reaction on top of normal over-scrolling.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Let the helper handle pull-to-refresh when over-scrolling
			OverscrollHelper.overScrollBy(PullToRefreshInitialIndexGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}

	class InternalGridView extends InitialIndexGridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Outside calls go to the wrapper's setEmptyView. setEmptyViewInternal below skips this
		 * redirect and reaches the grid's own implementation directly.
		 */
		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshInitialIndexGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}

}
