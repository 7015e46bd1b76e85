/*
 * setAdapter wraps the given adapter in MenuAdapter, which puts each row inside a MenuRow holding
 * the adapter's view and a button strip built from the creator's SwipeMenu. onInterceptTouchEvent
 * records the touch, finds the row under it and claims a mostly horizontal drag. onTouchEvent then
 * slides that row and snaps it open or closed on release. mOpenRow is the one row left open; a
 * touch elsewhere, a button click, or reuse of the row for another position closes or forgets it.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows slide aside on a horizontal swipe to show a menu of buttons (made by the
 * SwipeMenuCreator); a tap on a button reaches the OnMenuItemClickListener with the row's
 * position in the adapter.
 */
public class SwipeMenuListView extends ListView {

    /** Swiping to the left opens the menu on the right. */
    public static final int DIRECTION_LEFT = 1;
    /** Swiping to the right opens the menu on the left. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /**
         * Return false to close the menu after the click.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Multiplies finger distances and translations, so one set of formulas serves both sides.
     * buildMenu reads it when a row is built, so set it before the adapter.
     */
    private int mDirection = DIRECTION_LEFT;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The least finger travel, in pixels, before a move can count as a swipe.
     */
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    /**
     * True from the moment a drag is claimed until its up or cancel event.
     */
    private boolean mSwiping;
    private MenuRow mTouchRow;
    /**
     * The row whose menu is showing, or null; at most one row at a time.
     */
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows only get menus through the wrapper, so getAdapter returns the MenuAdapter. The
        // given adapter is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void smoothCloseMenu() {
        if (mOpenRow != null) {
            // Sets the row's offset straight to 0, then forgets the row.
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is still passed on below, so taps and list scrolling work as
                // usual until a swipe is claimed.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mTouchRow = findRow(ev.getX(), ev.getY());
                // A touch on any other row, or outside all rows, closes the open menu. A touch on
                // the open row itself leaves it open so it can be dragged back.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    smoothCloseMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag is claimed only when the row can swipe and the drag is past the slop and
                // more horizontal than vertical. With a slop of 16, dx 20 with dy 5 is claimed,
                // while dx 20 with dy 30 is left to list scrolling.
                if (mTouchRow != null && mTouchRow.canSwipe() && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Returning true sends the rest of the gesture to onTouchEvent, and the child
                    // under the finger gets a cancel.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events before a claim, and all events when no row is under the touch, keep the list's
        // normal handling.
        if (!mSwiping || mTouchRow == null) {
            return super.onTouchEvent(ev);
        }
        // An open row starts from its full menu width, so dragging it back reduces the offset from
        // there.
        int start = mTouchRow == mOpenRow ? mTouchRow.getMenuWidth() : 0;
        // Swiping left with a 200-pixel menu, down at x 300 and now at x 180, gives 0 + 120 * 1 =
        // 120. DIRECTION_RIGHT flips the sign, so drags to the right count instead.
        int offset = start + (int) ((mDownX - ev.getX()) * mDirection);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mTouchRow.setOffset(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps at half the menu: with a 200-pixel menu, 120 passes 100 and opens the row
                // to 200, while 80 closes it to 0.
                if (offset > mTouchRow.getMenuWidth() / 2) {
                    mTouchRow.setOffset(mTouchRow.getMenuWidth());
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.setOffset(0);
                    if (mOpenRow == mTouchRow) {
                        // Closing the open row by dragging clears mOpenRow. Opening a different
                        // row needs no clearing here, because its down event already closed the
                        // old one.
                        mOpenRow = null;
                    }
                }
                mSwiping = false;
                break;
            default:
                break;
        }
        // A claimed gesture is always consumed, so the list neither scrolls nor clicks during it.
        return true;
    }

    /**
     * x and y are in the list's coordinates, as are the children's edges. Headers, footers and
     * empty space give null.
     */
    private MenuRow findRow(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && y >= child.getTop() && y < child.getBottom()
                    && x >= child.getLeft() && x < child.getRight()) {
                return (MenuRow) child;
            }
        }
        return null;
    }

    /**
     * One row: the adapter's view with the menu beside it, out of sight until swiped.
     */
    private class MenuRow extends FrameLayout {
        /**
         * The button strip, drawn over the content because it is added after it.
         */
        private final LinearLayout mMenuView;
        private View mContentView;
        private SwipeMenu mMenu;
        /**
         * The adapter position of the last bind, read by the button listeners at click time, so a
         * reused row reports its current position.
         */
        private int mPosition;
        private int mMenuWidth;
        private boolean mSwipeEnabled;

        MenuRow(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        }

        void bind(View contentView, int position, boolean swipeEnabled) {
            // A recycled open row now showing another position is forgotten, and the setOffset
            // below closes it.
            if (this == mOpenRow && position != mPosition) {
                mOpenRow = null;
            }
            mPosition = position;
            mSwipeEnabled = swipeEnabled;
            // The menu is rebuilt only for new content. When the adapter hands back the same view,
            // the buttons built earlier are kept.
            if (contentView != mContentView) {
                // removeAllViews drops both the old content and the button strip; buildMenu adds
                // the strip back after the new content.
                removeAllViews();
                mContentView = contentView;
                addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                buildMenu();
            }
            setOffset(this == mOpenRow ? mMenuWidth : 0);
        }

        private void buildMenu() {
            mMenu = new SwipeMenu(getContext());
            // With no creator the menu stays empty, its width is 0 and canSwipe returns false.
            if (mMenuCreator != null) {
                mMenuCreator.create(mMenu);
            }
            mMenuView.removeAllViews();
            mMenuWidth = 0;
            for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = mMenu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                // A size of 0 or less keeps the TextView's default text size.
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            smoothCloseMenu();
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // Item widths add up: two items of 180 make a 360-pixel menu and a 360-pixel
                // swipe.
                mMenuWidth += item.getWidth();
            }
            LayoutParams params = new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT,
                    mDirection == DIRECTION_LEFT ? Gravity.RIGHT : Gravity.LEFT);
            addView(mMenuView, params);
        }

        boolean canSwipe() {
            return mSwipeEnabled && mMenuWidth > 0;
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        /**
         * Slides the content aside by offset pixels (0 closed, the menu's width open).
         */
        void setOffset(int offset) {
            // Clamped to the range 0 to the menu width: -30 becomes 0, and 500 with a 360-pixel
            // menu becomes 360.
            offset = Math.max(0, Math.min(offset, mMenuWidth));
            // Swiping left at offset 120 of 360 moves the content 120 left and the strip to 240
            // right of its edge position, so the strip follows the content. At offset 0 the strip
            // lies fully outside the row.
            mContentView.setTranslationX(-offset * mDirection);
            mMenuView.setTranslationX((mMenuWidth - offset) * mDirection);
        }
    }

    /**
     * Hands the rows of the given adapter on, each inside a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView from this adapter is a MenuRow and is reused; anything else gets a new
            // row.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            // The row's old content is offered as convertView, so the wrapped adapter recycles its
            // own view. A new row offers null.
            View content = mAdapter.getView(position, row.mContentView, parent);
            // A BaseSwipListAdapter decides for each position; any other adapter lets every row
            // swipe.
            boolean swipe = !(mAdapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
            row.bind(content, position, swipe);
            return row;
        }

        /**
         * This method and the ones below pass straight to the wrapped adapter, so counts, ids,
         * view types and enabled rows are its own. Matching view types mean a recycled row's
         * content fits the wrapped adapter's convertView.
         */
        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the wrapped adapter, so its notifyDataSetChanged refreshes
            // this list directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
