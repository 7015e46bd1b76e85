/*
 * Draws its text with a baseline chosen so the glyphs' vertical center sits at the middle of the
 * line, instead of on the line's shared baseline. getSize reports the plain text width and leaves
 * the font metrics alone, so the line height still comes from the surrounding text.
 */
package com.evtator.smartcampus.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * 让较小的文字在整行里垂直居中，而不是与大字共用基线
 */
public class CenterVerticalSpan extends ReplacementSpan {

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		return (int) paint.measureText(text, start, end);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The baseline is (top + bottom - ascent - descent) / 2, with ascent negative. For top 0,
		// bottom 60, ascent -20 and descent 5 this gives 37, so the glyphs span 17 to 42 around
		// the line's middle of 30.
		int baseline = (top + bottom - fm.ascent - fm.descent) / 2;
		canvas.drawText(text, start, end, x, baseline, paint);
	}
}
