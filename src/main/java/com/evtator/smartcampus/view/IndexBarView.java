/*
 * Keeps the first letter, upper-cased, of each section's first entry, divides its own height
 * evenly among those letters, and turns the height of a touch into a section index that it passes
 * to the list's setSelection. The letters change only when setData is called.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The column of initials beside a list sorted by initial: one letter a section, drawn top to
 * bottom; touching a letter moves the list to the first item of its section. The list lays out
 * and draws it (InitialIndexGridView.setIndexBarView).
 */
public class IndexBarView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbsListView mList;
    private final List<String> mLetters = new ArrayList<>();
    /**
     * Holds the caller's list itself, not a copy.
     */
    private List<Integer> mSectionPositions = new ArrayList<>();

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2F7CF6);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * items are the sorted entries, each starting with its initial; sectionPositions the index of
     * each section's first entry.
     */
    public void setData(AbsListView list, List<String> items, List<Integer> sectionPositions) {
        mList = list;
        mSectionPositions = sectionPositions;
        mLetters.clear();
        for (int position : sectionPositions) {
            // Needs every section position to be valid in items and each of those entries to be
            // non-empty, or substring throws. Repeated letters each get their own slot.
            mLetters.add(items.get(position).substring(0, 1).toUpperCase());
        }
        invalidate();
    }

    private float letterHeight() {
        // Zero when there are no letters, which keeps onDraw from dividing by zero.
        return mLetters.isEmpty() ? 0 : (float) getHeight() / mLetters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = letterHeight();
        for (int i = 0; i < mLetters.size(); i++) {
            // Each letter sits in the middle of its slot; adding a third of the text size roughly
            // centers the baseline.
            canvas.drawText(mLetters.get(i), getWidth() / 2f, h * i + h / 2 + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) {
            return false;
        }
        // Clamped to the valid sections, so a touch above or below the bar picks the first or last
        // one. For example, a height of 260 with 26 letters gives 10 px slots, and y 35 picks
        // section 3.
        int section = Math.max(0, Math.min(mLetters.size() - 1, (int) (event.getY() / letterHeight())));
        // mList comes from setData, the only place that fills mLetters, so the early return above
        // keeps this line from running without a list.
        mList.setSelection(mSectionPositions.get(section));
        return true;
    }
}
