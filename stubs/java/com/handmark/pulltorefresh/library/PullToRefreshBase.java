/*
 * Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase (no
 * registry serves the library): a LinearLayout around a scrolling view; dragging the view past its
 * top (or bottom) edge and letting go shows a "loading" row and calls the refresh listener, until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        /**
         * The library's Mode also has PULL_FROM_END and MANUAL_REFRESH_ONLY, so pulling only from
         * the bottom cannot be set in this stub.
         */
        DISABLED, PULL_FROM_START, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL
    }

    /** How the loading row animates; this stand-in shows its text only. */
    public enum AnimationStyle {
        ROTATE
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float RELEASE_DISTANCE_DP = 48;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final TextView mHeaderLabel;
    private final TextView mFooterLabel;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullingFromStart;
    private float mDownY;
    private final int mTouchSlop;
    private final float mReleaseDistance;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // attrs are not read for a mode here, where the library takes its starting mode from the
        // ptrMode attribute when the layout sets one.
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        // animStyle is dropped here, where the library chooses a rotating or flipping loading row
        // from it.
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseDistance = RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density;

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mHeaderLabel = createLabel(context);
        mFooterLabel = createLabel(context);
        addLoadingRows(mRefreshableView, wrap(mHeaderLabel), wrap(mFooterLabel));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the loading rows above and below the refreshable view. */
    protected void addLoadingRows(T refreshableView, View header, View footer) {
        addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        if (mode == Mode.DISABLED && !mRefreshing) {
            showLabel(null, 0);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Hides the loading row once the data asked for has come. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        showLabel(null, 0);
    }

    protected boolean isReadyForPullStart() {
        // Overridable here with a canScrollVertically default, where the library's
        // PullToRefreshBase declares isReadyForPullStart and isReadyForPullEnd abstract for each
        // subclass to define.
        return !mRefreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    mBeingDragged = true;
                    mPullingFromStart = true;
                } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    mBeingDragged = true;
                    mPullingFromStart = false;
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged) {
                    float pulled = Math.abs(event.getY() - mDownY);
                    // The raw finger travel is compared with a fixed 48 dp here, where the library
                    // divides the travel by a friction of 2 before moving the view.
                    boolean release = pulled >= mReleaseDistance;
                    showLabel(mPullingFromStart ? mHeaderLabel : mFooterLabel, release
                            ? R.string.pull_to_refresh_release_label
                            : mPullingFromStart ? R.string.pull_to_refresh_pull_label
                            : R.string.pull_to_refresh_from_bottom_pull_label);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getY() - mDownY) >= mReleaseDistance;
                    if (release) {
                        startRefresh(mPullingFromStart);
                    } else {
                        showLabel(null, 0);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        showLabel(fromStart ? mHeaderLabel : mFooterLabel, R.string.pull_to_refresh_refreshing_label);
        if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void showLabel(TextView label, int text) {
        mHeaderLabel.setVisibility(label == mHeaderLabel ? VISIBLE : GONE);
        mFooterLabel.setVisibility(label == mFooterLabel ? VISIBLE : GONE);
        if (label != null) {
            label.setText(text);
        }
    }

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setVisibility(GONE);
        return label;
    }

    private static FrameLayout wrap(TextView label) {
        FrameLayout row = new FrameLayout(label.getContext());
        row.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
