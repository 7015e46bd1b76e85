/*
 * Implements a spinner-like control: it inflates a caller-supplied layout into itself, shows the
 * current choice in a text view, and opens a popup list when the whole view is clicked. `init`
 * must run first, because it sets `myView` and `tv_value`, which `setData`, `setSelIndex` and the
 * click path all use. Each click goes through `startPopWindow` to `creatPopWindow`, which builds a
 * fresh adapter and popup from `mItems` and the tag settings. A pick in the popup updates the text
 * and `mSelIndex` and is then passed on to the listener. Popup show and dismiss are reported to
 * the optional observer.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.inforelease.util.DensityUtil;

import java.util.List;

/**
 * 仿制Spinner类, 通过弹出窗口实现Spinner效果
 */

public class CommonSpinnerView extends LinearLayout {

	private Context mcontext;
	private SpinnerPopWindow mSpinerPopWindow;
	private SpinnerAdapter mAdapter;
	private List<String> mItems;
	private TextView tv_value;
	/**
	 * Stays -1 until `setData` receives a non-empty list; `getSelIndex` returns it as is.
	 */
	private int mSelIndex = -1;
	/**
	 * Registered on this whole view by `init`, so any tap on the row opens the popup.
	 */
	View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startPopWindow();
		}
	};
	OnItemSelectedListener listener;
	private OnPopWindowObserver mObserver = null;
	private int mOffsetY = 0;
	/**
	 * Filled by the `setTab` overloads and handed to the adapter in `creatPopWindow`.
	 */
	private int tag1 = -1;
	private int tag2 = -1;
	private int tag3 = -1;
	/**
	 * Mode flags are only ever set to true, never back; `creatPopWindow` tests `isShowImg`, then
	 * `isShowTypeImg`, then `isShowAgency`, so the first true one decides what the adapter gets.
	 */
	private boolean isShowImg = false;
	private boolean isShowTypeImg = false;
	/**
	 * 0 for height is still passed to the popup; width is applied only when positive.
	 */
	private int mMaxHeight = 0;
	private int mMaxWidth = 0;
	private List<Integer> tagList = null;
	private boolean isShowAgency = false;

	public CommonSpinnerView(Context context) {
		super(context);
		this.mcontext = context;
	}

	public CommonSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
	}

	public int getSelIndex() {
		return mSelIndex;
	}

	View myView;

	/**
	 * Adds a new child on each call, so it is meant to run once, before any data is set or the
	 * view is clicked. The offset set here overwrites an earlier `setOffsetY`.
	 */
	public void init(int viewId, int tvId) {
		myView = LayoutInflater.from(mcontext).inflate(viewId, null);
		addView(myView);
		tv_value = (TextView) myView.findViewById(tvId);
		this.setClickable(true);
		this.setOnClickListener(onClickListener);
		// 默认弹出菜单的垂直偏移
		mOffsetY = DensityUtil.dip2px(getContext(), 10);
	}

	/**
	 * The text is cleared first, so an empty or null list leaves a blank label while `mItems` and
	 * `mSelIndex` keep their old values. With ["A","B"] the label shows "A" and the index becomes
	 * 0.
	 */
	public void setData(List<String> items) {
		tv_value.setText("");
		if (items == null || items.size() == 0)
			return;
		mItems = items;
		tv_value.setText(mItems.get(0));
		mSelIndex = 0;
	}

	public void setSelIndex(int index) {
		if (mItems == null || mItems.size() == 0)
			return;
		// An index equal to or beyond the list size is ignored; the listener is not called on this
		// path.
		if (mItems.size() <= index)
			return;
		tv_value.setText(mItems.get(index));
		mSelIndex = index;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setOnPopWindowObserver(OnPopWindowObserver o) {
		this.mObserver = o;
	}

	/**
	 * Builds a new adapter and popup on every call and replaces `mSpinerPopWindow`. It returns
	 * null, leaving the field unchanged, when there are no items.
	 */
	public SpinnerPopWindow creatPopWindow() {
		if (mItems == null || mItems.size() == 0)
			return null;
		mAdapter = new SpinnerAdapter(mcontext);
		if (isShowImg) {
			Log.e("run", tag1 + "---" + tag2 + "---" + tag3);
			mAdapter.setTag(tag1, tag2, tag3);
		} else if (isShowTypeImg) {
			Log.e("run", tag1 + "---" + tag2 + "---" + tag3);
			mAdapter.setTypeTag(tag1);
		} else if (isShowAgency) {
			Log.e("run", "tagList---" + tagList.size());
			mAdapter.setTagList(tagList);
		}
		// The adapter is given 0 here, not `mSelIndex`.
		mAdapter.refreshData(mItems, 0);
		mSpinerPopWindow = new SpinnerPopWindow(mcontext);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				// Text and index are updated before the outer listener runs, so `getSelIndex`
				// inside that listener already returns the new position.
				tv_value.setText(mItems.get(position));
				mSelIndex = position;
				if (listener != null) {
					listener.onItemSelected(position);
				}
			}
		});
		mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mObserver != null) {
					mObserver.onPopWindowHide();
				}
			}
		});
		mSpinerPopWindow.setMaxHeight(mMaxHeight);
		if (mMaxWidth > 0) {
			mSpinerPopWindow.setSpinnerWidth(mMaxWidth);
		}
		return mSpinerPopWindow;
	}

	/**
	 * 设置Spinner窗口显示时的y方向偏移。
	 * 
	 * @param dy
	 *            y方向的偏移量。
	 */
	public void setOffsetY(int dy) {
		mOffsetY = dy;
	}

	/**
	 * 设置Spinner窗口的最大长度。
	 * 
	 * @param width
	 *            窗口的最大长度。
	 */
	public void setSpinnerWidth(int width) {
		mMaxWidth = width;
	}

	/**
	 * 设置Spinner窗口的最大高度。默认：0。
	 * 
	 * @param height
	 *            窗口的最大高度。
	 */
	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}

	public void startPopWindow() {
		// The return value is not used; the null check reads the field that `creatPopWindow` just
		// assigned.
		creatPopWindow();
		if (mSpinerPopWindow == null)
			return;

		// 下面会以相对于控件左边缘进行反向弹出
		mSpinerPopWindow.showSpinWindow(myView, -1, 0, mOffsetY);
		// Only the show event is sent here; hide comes from the dismiss listener set in
		// `creatPopWindow`.
		if (mObserver != null) {
			mObserver.onPopWindowShow();
		}
	}

	/**
	 * Item被点击后的处理回调接口
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	/**
	 * Item显示，隐藏时的回调接口
	 */
	public interface OnPopWindowObserver {
		void onPopWindowHide();

		void onPopWindowShow();
	}

	/**
	 * Agency mode is used only if neither `setTab` overload was called before, since those flags
	 * are checked first.
	 */
	public void setTabList(List<Integer>  tagList) {
		this.tagList = tagList;
		isShowAgency = true;
	}

	public void setTab(int tag1, int tag2, int tag3) {
		this.tag1 = tag1;
		this.tag2 = tag2;
		this.tag3 = tag3;
		isShowImg = true;
	}

	public void setTab(int tag1, int tag2, int tag3, int type) {
		this.tag1 = tag1;
		this.tag2 = tag2;
		this.tag3 = tag3;
		// Sets the type-image mode, in which `creatPopWindow` passes only `tag1` (through
		// `setTypeTag`), unless the three-argument overload also set `isShowImg`.
		isShowTypeImg = true;
	}
}
