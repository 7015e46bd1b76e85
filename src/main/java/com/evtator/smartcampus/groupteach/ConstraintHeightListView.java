/*
 * A ListView that limits its measured height to a maximum read from the ConstraintHeightListView
 * styleable, defaulting to 100 pixels. The shorter constructors chain to the three-argument one,
 * which reads the attribute, and onMeasure applies the cap.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.evtator.edurelease.R;

public class ConstraintHeightListView extends ListView {
	
	private float mMaxHeight = 100;

	public ConstraintHeightListView(Context context) {
		this(context, null);
	}

	public ConstraintHeightListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConstraintHeightListView, 0, defStyle);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; i++)
		{
		    int attr = a.getIndex(i);
		    switch (attr)
		    {
		    // first attribute of the styleable: the maximum height
		    case 0:
		        // getDimension converts the value to pixels, so dp values given in XML arrive
		        // already scaled for the screen.
		        mMaxHeight = a.getDimension(attr, -1);
		        break;
		    }
		}
		a.recycle();
		
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int oldHeightMeasureSpec) {
		
		int maxHeight = MeasureSpec.getSize(oldHeightMeasureSpec);
		int heightMeasureSpec = 0;
		
		// cap the height at mMaxHeight when it fits within the offered size
		if (mMaxHeight <= maxHeight && mMaxHeight > -1) {
			// AT_MOST lets the list be shorter than the cap: offered 800 with a cap of 300, it
			// measures at most 300; offered 200, the parent's spec passes through unchanged.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Float.valueOf(
					mMaxHeight).intValue(), MeasureSpec.AT_MOST);
		} else {
			heightMeasureSpec = oldHeightMeasureSpec;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
