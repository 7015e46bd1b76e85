/*
 * setData throws away the old tags and builds one TextView per score item. A tap writes the choice
 * into the isSel flags of the caller's own list objects, then repaints and calls back. Tag colors
 * are always repainted from those flags, so child i must stay item i of the list. onMeasure and
 * onLayout share one wrapping rule, so the rows that are measured are the rows that are laid out.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.classInspection.InspectClassSchemeScore;
import com.evtator.smartcampus.classInspection.MediaItemOnClickListener;

import java.util.List;

/**
 * The options of a choice item of the class-inspection scheme, one tag each, laid out in rows that
 * wrap. Exactly one option is selected: a tap selects it, tells the listener (onSel with the
 * item's position and the option's index) and the caller (onChecked). The selected tag is blue,
 * or orange when it is not the item's default option.
 */
public class TourClassEvaluateWordWrapView extends ViewGroup {
    /**
     * The gap between tags in both directions, and the base of their padding, in dp; it is turned
     * into pixels once in the constructor.
     */
    private static final int SPACING_DP = 8;

    public interface OnCheckedListener {
        void onChecked(int checkPosition);
    }

    private List<InspectClassSchemeScore> mScores;
    private MediaItemOnClickListener mMediaItemOnClickListener;
    private OnCheckedListener mOnCheckedListener;
    private int mPosition;
    /**
     * Index of the item's default option. Below zero means there is none, and then any selected
     * tag gets the default color.
     */
    private int mDefultPosition = -1;
    private final int mSpacing;

    public TourClassEvaluateWordWrapView(Context context) {
        this(context, null);
    }

    public TourClassEvaluateWordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 this gives 16 px, so tags get 32 px side padding and 8 px top and bottom
        // padding, and rows are 16 px apart.
        mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setData(List<InspectClassSchemeScore> scores, MediaItemOnClickListener listener, int position,
                        OnCheckedListener checkedListener, int defultPosition) {
        mScores = scores;
        mMediaItemOnClickListener = listener;
        mPosition = position;
        mOnCheckedListener = checkedListener;
        mDefultPosition = defultPosition;
        // Old tags are removed before the null check, so a null list leaves the view empty.
        removeAllViews();
        if (scores == null) {
            return;
        }
        for (int i = 0; i < scores.size(); i++) {
            final int index = i;
            TextView tag = new TextView(getContext());
            tag.setText(scores.get(i).name + "(" + scores.get(i).score + "´)");
            tag.setPadding(mSpacing * 2, mSpacing / 2, mSpacing * 2, mSpacing / 2);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(tag);
        }
        // The first paint follows the isSel flags already in the list; setData itself selects
        // nothing.
        showSelection();
    }

    private void select(int index) {
        for (int i = 0; i < mScores.size(); i++) {
            // Every item is written, so exactly the tapped one ends up selected even if the list
            // came with several flags set.
            mScores.get(i).isSel = i == index;
        }
        showSelection();
        if (mMediaItemOnClickListener != null) {
            mMediaItemOnClickListener.onSel(mPosition, index);
        }
        if (mOnCheckedListener != null) {
            mOnCheckedListener.onChecked(index);
        }
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tag = (TextView) getChildAt(i);
            if (mScores.get(i).isSel) {
                // With default 0, tapping option 2 gives tag 2 the inspector_tag background, while
                // tapping option 0 gives it blue1.
                boolean isDefault = mDefultPosition < 0 || mDefultPosition == i;
                tag.setBackgroundResource(isDefault ? R.color.blue1 : R.color.inspector_tag);
                tag.setTextColor(0xFFFFFFFF);
            } else {
                tag.setBackgroundColor(0xFFEEEEEE);
                tag.setTextColor(getResources().getColor(R.color.text2));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Tags are measured without limits, so a tag wider than the row keeps its width rather
            // than being squeezed.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test keeps the first tag of a row on that row however wide it is, so a
            // single too-wide tag never leaves an empty row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            // Each step adds a trailing gap, which is taken off here. With width 300, gap 16 and
            // three tags of 120, the first row is 120 + 16 + 120 = 256 wide, the third tag wraps,
            // and usedWidth stays 256.
            usedWidth = Math.max(usedWidth, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the last row's top plus that row's height; resolveSize then fits both
        // sizes to the parent's limits.
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
