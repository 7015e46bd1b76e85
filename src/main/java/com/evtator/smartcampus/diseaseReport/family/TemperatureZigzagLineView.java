/*
 * Draws a temperature chart of two series, studentDatas and schoolDatas, as polylines over dashed
 * horizontal grid rows labelled in whole degrees, with date labels along the bottom. setData
 * stores the three arrays and loads the normal range from GlobalData into min and max. It also
 * adds rows above 38 when readings exceed 38, then calls invalidate. onDraw derives the row
 * spacing from the label count and maps each reading to pixels. Zero readings are skipped,
 * readings outside min..max get a larger red dot, and onDraw draws nothing until setData has
 * supplied dateList.
 */
package com.evtator.smartcampus.diseaseReport.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.evtator.smartcampus.user.GlobalData;

public class TemperatureZigzagLineView extends View {

	private int windowW;
	private int windowH;

	private Paint hLinePaint;
	private Paint gradePaint;
	private Paint xLinePaint;
	private Paint coursesPaint;

	private Rect mRect;
	private double[] studentDatas;
	private double[] schoolDatas;
	private String[] dateList;
	/**
	 * Axis labels from top to bottom; the last entry is the value mapped to the bottom grid row,
	 * and the array length sets the row count.
	 */
	private String[] ySteps = { "38", "37", "36", "35", "34" };
	/**
	 * Normal range used to pick the dot style; setData replaces it only when GlobalData gives
	 * exactly two values, otherwise the earlier values stay.
	 */
	private double min = 34;
	private double max = 42;

	private Context mContext;
	/**
	 * Pixel position of the previously plotted studentDatas point; 0 means no point yet, so no
	 * connecting segment is drawn.
	 */
	private double lastX = 0;
	private double lastY = 0;

	/**
	 * Same role as lastX/lastY, for the schoolDatas series.
	 */
	private double lastX2 = 0;
	private double lastY2 = 0;

	private Paint dotPaint;
	private Paint studentPaint;
	private Paint schoolPaint;

	private double[] mNormalRanges;

	public TemperatureZigzagLineView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TemperatureZigzagLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		windowW = outMetrics.widthPixels;
		windowH = outMetrics.heightPixels;
		hLinePaint = new Paint();
		hLinePaint.setTextAlign(Paint.Align.CENTER);
		hLinePaint.setColor(Color.LTGRAY);

		xLinePaint = new Paint();
		DashPathEffect effects = new DashPathEffect(new float[] { 8, 8 }, 0);
		xLinePaint.setTextAlign(Paint.Align.CENTER);
		xLinePaint.setStyle(Paint.Style.STROKE);
		xLinePaint.setAntiAlias(true);
		xLinePaint.setStrokeWidth(0);
		xLinePaint.setPathEffect(effects);
		xLinePaint.setColor(Color.LTGRAY);

		gradePaint = new Paint();
		gradePaint.setTextAlign(Paint.Align.RIGHT);
		gradePaint.setTextSize(sp2px(14));
		gradePaint.setAntiAlias(true);
		gradePaint.setStyle(Paint.Style.FILL);
		gradePaint.setColor(Color.GRAY);

		coursesPaint = new Paint();
		coursesPaint.setTextAlign(Paint.Align.RIGHT);
		coursesPaint.setTextSize(sp2px(14));
		coursesPaint.setAntiAlias(true);
		coursesPaint.setStyle(Paint.Style.FILL);
		coursesPaint.setColor(Color.GRAY);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(Color.parseColor("#FF0000"));

		studentPaint = new Paint();
		studentPaint.setAntiAlias(true);
		studentPaint.setStrokeWidth(6);
		studentPaint.setColor(Color.parseColor("#0091FF"));

		schoolPaint = new Paint();
		schoolPaint.setAntiAlias(true);
		schoolPaint.setStrokeWidth(6);
		schoolPaint.setColor(Color.parseColor("#4CBF18"));
		mRect = new Rect();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(MeasureSpec.UNSPECIFIED);
		// Under AT_MOST the view takes the size the parent offers.
		int widthSize = widthMode == MeasureSpec.AT_MOST ? MeasureSpec
				.getSize(widthMeasureSpec) : 0;
		widthSize = widthMode == MeasureSpec.EXACTLY ? widthMeasureSpec
				: widthSize;
		// With no width constraint the view takes the full screen width read in init.
		widthSize = widthMode == MeasureSpec.UNSPECIFIED ? windowW : widthSize;
		int heightSize = heightMode == MeasureSpec.AT_MOST ? MeasureSpec
				.getSize(heightMeasureSpec) : 0;
		heightSize = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
				: heightSize;
		heightSize = heightMode == MeasureSpec.UNSPECIFIED ? dp2px(350)
				: heightSize;
		setMeasuredDimension(widthSize, heightSize);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		if (dateList == null)
			return;
		int vWidth = width - dp2px(100);
		if (ySteps.length == 0)
			return;
		// Row spacing shrinks as labels are added so the grid stays about 200-224dp tall: 5 × 40dp
		// = 200dp, 7 × 32dp = 224dp, 9 × 24dp = 216dp.
		int y = 0;
		if (ySteps.length == 5) {
			y = dp2px(40);
		} else if (ySteps.length == 6) {
			y = dp2px(36);
		} else if (ySteps.length == 7) {
			y = dp2px(32);
		} else if (ySteps.length == 8) {
			y = dp2px(28);
		} else if (ySteps.length == 9) {
			y = dp2px(24);
		} else {
			y = dp2px(24);
		}
		// vHeight is the y of the bottom row before the 5dp offset, the position the last label
		// maps to.
		int vHeight = y * ySteps.length;
		// 画横线
		for (int i = 0; i < ySteps.length; i++) {
			// Row i is drawn at y*(i+1)+5dp, so each grid line lines up with label i.
			if (i == ySteps.length - 1) {
				canvas.drawLine(dp2px(45), y * (i + 1) + dp2px(5), width
						- dp2px(20), y * (i + 1) + dp2px(5), xLinePaint);
			} else {
				Path xPath = new Path();
				xPath.moveTo(dp2px(45), y * (i + 1) + dp2px(5));
				xPath.lineTo(width - dp2px(20), y * (i + 1) + dp2px(5));
				canvas.drawPath(xPath, xLinePaint);
			}
		}
		// 画y轴坐标value
		for (int i = 0; i < ySteps.length; i++) {
			// Labels are right-aligned at 30dp with a baseline 4dp below their grid line, so the
			// text sits across the line.
			canvas.drawText(ySteps[i], dp2px(30), dp2px(9) + y * (i + 1),
					gradePaint);
		}
		// 画x轴坐标value
		int stepWidth = 0;
		int count = 0;
		// With n dates the width is split into n-1 gaps so the first and last points land at both
		// ends; one date (or none) falls back to seventh-width steps.
		count = dateList.length - 1;
		if (count > 0) {
			stepWidth = vWidth / count;
		} else {
			stepWidth = vWidth / 7;
		}
		for (int i = 0; i < dateList.length; i++) {
			coursesPaint.getTextBounds(dateList[i], 0, dateList[i].length(),
					mRect);
			// Right alignment plus half the text width centres each date under its point at 55dp +
			// stepWidth*i.
			canvas.drawText(dateList[i], dp2px(55) + stepWidth * i
					+ mRect.width() / 2, y * ySteps.length + dp2px(30),
					coursesPaint);
		}
		// 画折线图

		double pernp = 0;
		double dValSy = 0;

		// student
		lastX = 0;
		lastY = 0;
		for (int i = 0; i < studentDatas.length; i++) {
			// A zero reading is a gap, but lastX is not reset, so the next nonzero point joins the
			// last drawn one.
			if (studentDatas[i] != 0) {
				pernp = studentDatas[i];
				// Example with 5 rows (y = 40dp, vHeight = 200dp, bottom label 34): 36.5 maps to
				// 200 - 40*2.5 = 100dp, plus 5dp = 105dp, midway between the 37 and 36 lines.
				dValSy = vHeight - y
						* (pernp - Integer.valueOf(ySteps[ySteps.length - 1]));

				if (i > 0 && lastX != 0 && lastY != 0) {
					canvas.drawLine((float) lastX, (float) lastY, dp2px(55)
							+ stepWidth * i, (float) dValSy + dp2px(5),
							studentPaint);
				}
				// Readings inside min..max get a 2dp dot in the series colour; others get a 3dp
				// red dot.
				if (studentDatas[i] >= min && studentDatas[i] <= max) {
					canvas.drawCircle(dp2px(55) + stepWidth * i, (float) dValSy
							+ dp2px(5), dp2px(2), studentPaint);
				} else {
					canvas.drawCircle(dp2px(55) + stepWidth * i, (float) dValSy
							+ dp2px(5), dp2px(3), dotPaint);
				}
				lastX = dp2px(55) + stepWidth * i;
				lastY = (float) dValSy + dp2px(5);
			}
		}
		// school
		lastX2 = 0;
		lastY2 = 0;
		// The school series uses a 4.5dp offset instead of 5dp, so its points sit half a dp above
		// student points of equal value.
		for (int i = 0; i < schoolDatas.length; i++) {
			if (schoolDatas[i] != 0) {
				pernp = schoolDatas[i];
				dValSy = vHeight - y
						* (pernp - Integer.valueOf(ySteps[ySteps.length - 1]));

				if (i > 0 && lastX2 != 0 && lastY2 != 0) {
					canvas.drawLine((float) lastX2, (float) lastY2, dp2px(55)
							+ stepWidth * i, (float) dValSy + dp2px((float) 4.5),
							schoolPaint);
				}
				if (schoolDatas[i] >= min && schoolDatas[i] <= max) {
					canvas.drawCircle(dp2px(55) + stepWidth * i, (float) dValSy
							+ dp2px((float) 4.5), dp2px(2), schoolPaint);
				} else {
					canvas.drawCircle(dp2px(55) + stepWidth * i, (float) dValSy
							+ dp2px((float) 4.5), dp2px(3), dotPaint);
				}
				lastX2 = dp2px(55) + stepWidth * i;
				lastY2 = (float) dValSy + dp2px((float) 4.5);
			}
		}
	}

	/**
	 * Rounds to the nearest pixel; at density 2.0, 45dp gives (int)(90 + 0.5) = 90px.
	 */
	private int dp2px(double dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		int px = (int) (dp * density + 0.5);
		return px;
	}

	private int sp2px(int sp) {
		final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	public void setData(double[] studentDatas, double[] schoolDatas,
			String[] dateList) {

		// min and max change only when GlobalData returns a two-element range.
		mNormalRanges = GlobalData.instance().getNormalRanges();

		if (mNormalRanges != null && mNormalRanges.length == 2) {
			min = mNormalRanges[0];
			max = mNormalRanges[1];
		}

		this.studentDatas = studentDatas;
		this.schoolDatas = schoolDatas;
		this.dateList = dateList;

		// The labels are reset on every call so that added top rows do not stack across calls.
		ySteps = new String[] { "38", "37", "36", "35", "34" };
		// Example: a highest reading of 39.5 fails the >41 and >40 checks and passes >39, giving
		// labels 40, 39, 38 … 34.
		if (getMaxData() > 41) {
			String[] temp = new String[9];
			for (int i = 0; i < temp.length; ++i) {
				if (i == 0) {
					temp[i] = "42";
				} else if (i == 1) {
					temp[i] = "41";
				} else if (i == 2) {
					temp[i] = "40";
				} else if (i == 3) {
					temp[i] = "39";
				} else {
					// The slots after the new top labels copy the base labels 38 to 34 in order.
					temp[i] = ySteps[i - 4];
				}
			}
			ySteps = temp;
		} else if (getMaxData() > 40) {
			String[] temp = new String[8];
			for (int i = 0; i < temp.length; ++i) {
				if (i == 0) {
					temp[i] = "41";
				} else if (i == 1) {
					temp[i] = "40";
				} else if (i == 2) {
					temp[i] = "39";
				} else {
					temp[i] = ySteps[i - 3];
				}
			}
			ySteps = temp;
		} else if (getMaxData() > 39) {
			String[] temp = new String[7];
			for (int i = 0; i < temp.length; ++i) {
				if (i == 0) {
					temp[i] = "40";
				} else if (i == 1) {
					temp[i] = "39";
				} else {
					temp[i] = ySteps[i - 2];
				}
			}
			ySteps = temp;
		} else if (getMaxData() > 38) {
			String[] temp = new String[6];
			for (int i = 0; i < temp.length; ++i) {
				if (i == 0) {
					temp[i] = "39";
				} else {
					temp[i] = ySteps[i - 1];
				}

			}
			ySteps = temp;
		}
		// Requests a redraw so that onDraw uses the new arrays and labels.
		invalidate();
	}

	// 拿出最大值
	private double getMaxData() {
		// Both maxima start at 0, so empty arrays or arrays with no positive values yield 0 and
		// keep the base five labels; both arrays must be non-null.
		double maxStudent = 0;
		double maxSchool = 0;
		for (int i = 0; i < studentDatas.length; i++) {
			if (studentDatas[i] > maxStudent) {
				maxStudent = studentDatas[i];
			}
		}
		for (int i = 0; i < schoolDatas.length; i++) {
			if (schoolDatas[i] > maxSchool) {
				maxSchool = schoolDatas[i];
			}
		}
		return maxStudent > maxSchool ? maxStudent : maxSchool;
	}

}
