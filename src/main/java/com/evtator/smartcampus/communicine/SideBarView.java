/*
 * Draws LETTERS in equal slots down the view and maps a touch's y to a slot. The listener hears a
 * letter only when the touched slot changes, and hears GONE on release or cancel, which also
 * clears the highlight.
 */
package com.evtator.smartcampus.communicine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：按下、拖动时告诉监听者当前字母，并显示字母提示，抬起后隐藏
 */
public class SideBarView extends View {

	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public interface LetterTouchListener {
		void setLetter(String letter);

		void setLetterVisibility(int visibility);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LetterTouchListener mListener;
	/**
	 * -1 means no slot is highlighted.
	 */
	private int mChoose = -1;

	public SideBarView(Context context) {
		this(context, null);
	}

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetterTouchListener(LetterTouchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#2F8CF7") : Color.parseColor("#666666"));
			// The baseline sits half the spare slot space above the slot's bottom: a 20-pixel slot
			// with 16-pixel text puts the first letter's baseline at 18.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y is scaled to 0..27 and clamped, so drags past either end pick A or #: y 275 on a
		// 540-pixel bar gives 13.75, which is index 13, "N".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mChoose = -1;
				if (mListener != null) {
					mListener.setLetterVisibility(View.GONE);
				}
				break;
			default:
				if (index != mChoose) {
					mChoose = index;
					if (mListener != null) {
						mListener.setLetterVisibility(View.VISIBLE);
						mListener.setLetter(LETTERS[index]);
					}
				}
				break;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
