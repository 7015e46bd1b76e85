/*
 * Draws a multi-series line chart of weekly values, with a labelled y axis, date labels along the
 * x axis and a colour legend below. setData must run first. It normalises the date strings, picks
 * a layout from the number of series names, builds the tick labels and sets the scale fields that
 * onDraw reads, then calls invalidate. In the multi-series layout the plot has two stacked bands:
 * the upper one is scaled by mStepsSum for the last series (the last two in badge mode), and the
 * lower one by currentRange for all the others. onDraw reads this shared state and also writes
 * shortened legend names back into courses.
 */
package com.evtator.smartcampus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BadgeZigzagLineView extends View {

	private Paint xLinePaint;// x轴的画笔
	private Paint hLinePaint;// 横向网格画笔
	private Paint gradePaint;
	private Paint coursesPaint;//颜色块及成绩字体画笔

	/**
	 * Screen size in pixels, captured once in init; onMeasure falls back to it when the parent
	 * leaves a dimension unspecified.
	 */
	private int windowW;
	private int windowH;
	
	/**
	 * Tick labels from top to bottom. In the multi-series layout the mStepsSum ticks come first,
	 * then the lower-band ticks. The array's length sets the row height in onDraw.
	 */
	private String []ySteps; // y轴刻度
	private int []colors;
	/**
	 * Pixel position of the previous plotted point of the current series; 0 means there is no
	 * point yet, so no connecting segment is drawn.
	 */
	private double lastX,lastY;
	
	private Paint linePaint; // 用于画线的画笔
	
	private List<double []> achievementList = new ArrayList<double []>();
	private Paint backPaint;
	private String[] yStepsOne;
	private String[] yStepsSum;
	private int mStepsSum = 50; //积分刻度步长，默认为 50
	private int type;//type == 1 表示多门课程，type == 2 表示单门课程
	private final int ALL_COURSE = 1; //多门课程折线
	private final int ONE_COURSE = 2; //单门课程折线
	
	private final int backColor = Color.parseColor("#EAE4D9");
	private String [] dateList; //存放日期集合
	/**
	 * Value units per grid row for the upper-band series; set to mStepsSum in the multi-series
	 * layout.
	 */
	private float yStepsDistance;
	private boolean isBadge = false;//判断当前正在展示“课外表现”或是某门课成绩
	private List<String> courses = new ArrayList<>();//课程集合
	private Paint titlePaint; //标题文字画笔
	/**
	 * Column to highlight with a square, counted from the left after setData reverses the caller's
	 * index.
	 */
	private int selectIndex;
	private String picTitle; //单个图标的名称

	public BadgeZigzagLineView(Context context) {
		super(context);
		init();
	}

	public BadgeZigzagLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		windowW = metrics.widthPixels;
		windowH = metrics.heightPixels;
		
		// One colour per series in list order; series beyond the array reuse the last entry.
		colors = new int[]{Color.parseColor("#0000F8"),	Color.parseColor("#F80098"), Color.parseColor("#A85800"),
				Color.parseColor("#00C800"), Color.parseColor("#6000F8"), Color.parseColor("#0090F8"),
				Color.parseColor("#F80000"), Color.parseColor("#F89800"), Color.parseColor("#009898"),
				Color.parseColor("#C80090"), Color.parseColor("#00F8F8"), Color.parseColor("#F8F800"),
				Color.parseColor("#00f800"), Color.parseColor("#F800F8"), Color.parseColor("#C898F8"),
				Color.parseColor("#666666"), Color.parseColor("#000000")
				};

		xLinePaint = new Paint();
		hLinePaint = new Paint();
		gradePaint = new Paint();
		titlePaint = new Paint();
		coursesPaint = new Paint();
		linePaint = new Paint();
		backPaint = new Paint();
		
		mRect = new Rect();
		mRectBottomText = new Rect();
		linePaint.setAntiAlias(true);
		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		gradePaint.setColor(Color.BLACK);
		titlePaint.setColor(Color.parseColor("#b94645"));
		coursesPaint.setColor(Color.BLACK);
		backPaint.setColor(backColor);
		backPaint.setAntiAlias(true);
		linePaint.setStrokeWidth(SizeUtils.dp2px(1.0F));
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int mWidth = getWidth();
		// Plot height in pixels; the rows, the x axis and the legend rows below are all laid out
		// relative to it.
		int mHeight = dp2px(getResources().getDimension(R.dimen.grade_zigzag_height));
		int xy = dp2px(5);
		int offX = dp2px(30);
		
		canvas.drawLine(offX, xy + mHeight, mWidth - offX, xy + mHeight, xLinePaint);// x轴
		
		int yStepsLength = 0;
		if(ySteps == null)
			return;
		yStepsLength = ySteps.length;
		
		// The plot is divided evenly among the tick labels, so 10 labels on a 500 px plot give 50
		// px rows.
		int y = mHeight/yStepsLength;
		
		hLinePaint.setTextAlign(Paint.Align.CENTER);
		// Shades the upper band (rows 1 to yStepsSum.length) and the lower band from the following
		// row to the x axis, leaving one unshaded row between them.
		if(type == ALL_COURSE){
			Rect targetUp = new Rect(dp2px(30), xy + y, mWidth - dp2px(30), yStepsSum.length*y + xy);
			Rect targetDown = new Rect(dp2px(30), xy + y *(yStepsSum.length + 1), mWidth - dp2px(30), xy + mHeight);
			canvas.drawRect(targetUp, backPaint);
			canvas.drawRect(targetDown, backPaint);
		}
		
		// 画横向网格线
		for (int i = 0; i < yStepsLength -1; i++) {
			canvas.drawLine(dp2px(30), xy + y * (i+1), mWidth - dp2px(30), y*(i+1) + xy , hLinePaint);
		}
		gradePaint.setTextAlign(Paint.Align.RIGHT);
		gradePaint.setTextSize(sp(12));
		gradePaint.setAntiAlias(true);
		gradePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTextSize(sp(14));
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < ySteps.length; i ++) {
				canvas.drawText(ySteps[i], dp2px(25), dp2px(9) + y * (i+1), gradePaint);
				if(i == 0){
					canvas.drawText("(分)", dp2px(25), y * (i+1) - dp2px(8), gradePaint);
					canvas.drawText("每周获得积分/班级每周平均积分", mWidth / 5,  y * (i+1) - dp2px(8), titlePaint);
				}
				// A non-final "0" label marks where a band ends, so the second band's unit and
				// title go in the next row.
				if(i != ySteps.length - 1 && ySteps[i].equals("0")){
					canvas.drawText("(枚)", dp2px(25), y * (i+2) - dp2px(5), gradePaint);
					canvas.drawText("每周各类" + picTitle + "获得数量", mWidth / 4, y * (i+2) - dp2px(3), titlePaint);
				}
			}
			
			// Date columns span the width minus 100 dp, so 780 px and 14 dates put the columns 60
			// px apart. A single date falls back to a fifth of that width, which is also the
			// legend spacing.
			int xText = mWidth - dp2px(100);//除去左右各50
			int legendInterval = xText / 5;//图例之间的间隔
			int intervalX = dateList.length - 1;
			if(intervalX > 0){
				intervalX = xText / intervalX; //日期之间的间隔
			}else{
				intervalX = legendInterval;
			}
			coursesPaint.setTextAlign(Paint.Align.RIGHT);
			coursesPaint.setTextSize(sp(12));
			coursesPaint.setAntiAlias(true);
			coursesPaint.setStyle(Paint.Style.FILL);
			
			for (int i = 0; i < dateList.length; i++) {
				// Only even week numbers are labelled to avoid crowding. Week numbers are parsed
				// only in badge mode; setData turns other dates into "MM.DD" strings, so those
				// are thinned by position instead.
				if(isBadge ? Integer.valueOf(dateList[i]) % 2 == 0 : i % 2 == 0){
					coursesPaint.getTextBounds(dateList[i], 0, dateList[i].length(), mRect);
					// Right-aligned text shifted right by half its width ends up centred on the
					// column's x position.
					canvas.drawText(dateList[i], dp2px(50) + i * intervalX + mRect.width() / 2, dp2px(23) + mHeight, coursesPaint);
				}
				if(i == dateList.length - 1)
					canvas.drawText("(周)", mWidth - dp2px(10), dp2px(23) + mHeight, coursesPaint);
			}
			
			// Each series is drawn in turn. courses is indexed by the same position, so it needs
			// at least as many entries as achievementList.
			for (int i = 0; i < achievementList.size(); i ++) {
				
				if(i < colors.length){
					linePaint.setColor(colors[i]); //一条折线一种颜色
					}else{
						linePaint.setColor(colors[colors.length - 1]);
					}
				// Text size depends on name length. Names of six or more characters are cut to
				// three characters plus an ellipsis and written back into courses, so later draws
				// see a four-character name.
				if(courses.get(i).length() <= 4){
					coursesPaint.setTextSize(sp(16));
				}else if(courses.get(i).length() > 4 && courses.get(i).length() < 6){
					coursesPaint.setTextSize(sp(12));
				}else{
					coursesPaint.setTextSize(sp(14));
					courses.set(i, courses.get(i).substring(0, 3) + "…");
				}
				// Legend entries go in rows of four at 50, 80, 110 and 140 dp below the plot, 1.6
				// legend intervals apart; series past the sixteenth get no entry.
				if(i <= 3 && courses.size() > 0){
					double offsetX = legendInterval*i*1.6;
					canvas.drawCircle((float) (dp2px(20) + offsetX), dp2px(50) + mHeight, SizeUtils.dp2px(3.0F), linePaint);
					coursesPaint.getTextBounds(courses.get(i), 0, courses.get(i).length(), mRectBottomText);
					canvas.drawText(courses.get(i), (float) (dp2px(30) + offsetX + mRectBottomText.width()), dp2px(50) + mHeight + mRectBottomText.height() / 2, coursesPaint);
				}else if(i <= 7 && courses.size() > 0){
					double offsetX = (i - 4)*legendInterval*1.6;
					canvas.drawCircle((float) (dp2px(20) + offsetX), dp2px(80) + mHeight, SizeUtils.dp2px(3.0F), linePaint);
					coursesPaint.getTextBounds(courses.get(i), 0, courses.get(i).length(), mRectBottomText);
					canvas.drawText(courses.get(i), (float) (dp2px(30) + offsetX + mRectBottomText.width()), dp2px(80) + mHeight + mRectBottomText.height() / 2, coursesPaint);
				}else if(i <= 11 && courses.size() > 0){
					double offsetX = (i - 8)*legendInterval*1.6;
					canvas.drawCircle((float) (dp2px(20) + offsetX), dp2px(110) + mHeight, SizeUtils.dp2px(3.0F), linePaint);
					coursesPaint.getTextBounds(courses.get(i), 0, courses.get(i).length(), mRectBottomText);
					canvas.drawText(courses.get(i), (float) (dp2px(30) + offsetX + mRectBottomText.width()), dp2px(110) + mHeight + mRectBottomText.height() / 2, coursesPaint);
				}else if(i <= 15 && courses.size() > 0){
					double offsetX = (i - 12)*legendInterval*1.6;
					canvas.drawCircle((float) (dp2px(20) + offsetX), dp2px(140) + mHeight, SizeUtils.dp2px(3.0F), linePaint);
					coursesPaint.getTextBounds(courses.get(i), 0, courses.get(i).length(), mRectBottomText);
					canvas.drawText(courses.get(i), (float) (dp2px(30) + offsetX + mRectBottomText.width()), dp2px(140) + mHeight + mRectBottomText.height() / 2, coursesPaint);
				}
				
				// Reset for each series so a line never joins the previous series' last point.
				lastX = 0;
				lastY = 0;
				for (int j = 0; j < achievementList.get(i).length; j++) {
					double achievement = achievementList.get(i)[j];
					
					// Zero values are not plotted. Because lastX and lastY keep the previous
					// point, the next non-zero value is joined straight across the gap.
					if(achievement != 0){
						// 按一个yStep的高度来分割
						// y轴截点坐标
						int y0 = 0;
						// Lower-band mapping: height above the lowest tick, one row per
						// currentRange units. With lowest tick 60, currentRange 10 and 50 px rows,
						// a value of 85 lands 125 px above the plot bottom.
						y0 = (int) (mHeight - ((achievement - Integer.valueOf(ySteps[ySteps.length-1])) * y / currentRange));

						// Upper-band series are measured down from the top tick in row 1 instead:
						// with top tick 200, step 50 and 50 px rows, the value 150 sits at 100 px.
						if (isBadge) {
							if (type == ALL_COURSE) {
								if (i == achievementList.size() - 1 || i == achievementList.size() - 2) {
									y0 = (int) (y + (Integer.valueOf(ySteps[0])- achievement)* y / yStepsDistance);
								} 
							}
						} else if (type == ALL_COURSE && i == achievementList.size() - 1) {
							y0 = (int) (y + (Integer.valueOf(ySteps[0]) - achievement) * y / yStepsDistance);
						}

						// In the multi-series layout the selected column gets a 16 px square; all
						// other points get a circle.
						if (type == ALL_COURSE && j == selectIndex) {
							int left = j * intervalX;
							canvas.drawRect(new Rect(dp2px(50) + left - 8,dp2px(2.5) + y0 - 8,
									dp2px(50) + left + 8,dp2px(2.5) + y0 + 8),linePaint);
						} else {
							canvas.drawCircle(dp2px(50) + j * intervalX,dp2px(2.5) + y0,SizeUtils.dp2px(3.0F),linePaint);
						}
						// 折线之间的连线
						if(j > 0 && lastX != 0 && lastY != 0){
							canvas.drawLine((float) lastX, (float) lastY, j * intervalX + dp2px(50), dp2px(2.5) + y0, linePaint);
						}
						lastX = dp2px(50) + j * intervalX;
						lastY = y0 + dp2px(2.5);
						}
					}
			}
	}
	
	private Rect mRect;
	private Rect mRectBottomText;

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; 5 dp at density 3 gives 15 px.
	 */
	private int dp2px(double dpValue) {
	    final float scale = getContext().getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	private int sp(int spValue) {
	    // Uses scaledDensity so text follows the user's font size setting, rounded the same way as
	    // dp2px.
	    final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
	    return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * Rewrites the caller's date array in place and drops anything after the first space. In badge
	 * mode the remaining token is later parsed by onDraw as a week number; otherwise a
	 * dash-separated string such as aa-bb-cc becomes bb.cc.
	 */
	public void setData(List<double[]> achievementList, String[] date, List<String> courses, int selectIndex, boolean isBadge){
		this.isBadge = isBadge;
		this.achievementList = achievementList;
		for(int j = 0; j < date.length ;j++){ //将日期精确到秒改为只显示月和日
			date[j] = date[j].split(" ")[0];
			if(!isBadge)
				date[j] = date[j].split("-")[1] + "." + date[j].split("-")[2];
		}
		this.dateList = date;
		this.courses = courses;
		// The caller's index counts from the right end of the dates; 10 dates with index 0 select
		// column 9.
		this.selectIndex = date.length - 1 - selectIndex;
		// More than one series name selects the two-band layout.
		if(courses.size() > 1){
			yStepsDistance = mStepsSum;
			type = ALL_COURSE;
			//根据所有成绩点值得到各点不同Y轴刻度值----课程部分
			List <Integer> ySteps = new ArrayList<>();
			List <Double> achievementListDouble = new ArrayList<>();
		    // Lower-band ticks come from every distinct value of all series except the upper-band
		    // ones at the end of the list.
		    for (int i = 0; i < achievementList.size() - (isBadge ? 2 : 1); i++) {// 成绩
		    	double[] gradeTmp = achievementList.get(i);
				for (int j = 0; j < gradeTmp.length; j++) {
					if(!achievementListDouble.contains(gradeTmp[j])){
						achievementListDouble.add(gradeTmp[j]);
					}
				}
			}
		    // 根据所有成绩点值得到各点不同Y轴刻度值
		    double[] achievement = new double[achievementListDouble.size()];
		    for (int i = 0; i < achievement.length; i++) {// 成绩
		    	achievement[i] = achievementListDouble.get(i);
			}
		    // This call also sets currentRange, which onDraw uses to scale the lower band.
		    int tmp [] = getYSteps(achievement);
			
			for(int i = 0; i < tmp.length; i++){
				if(!ySteps.contains(tmp[i])){
					ySteps.add(tmp[i]);
				}
			}
			// Sorted in descending order so the labels read from the top row down.
			Collections.sort(ySteps);
			Collections.reverse(ySteps);
			
			yStepsOne = new String[ySteps.size()];//存放课程成绩刻度尺上的刻度
			for(int i = 0; i < ySteps.size(); i++){
				yStepsOne[i] = String.valueOf(ySteps.get(i));
			}
			
			//根据最后的积分折线获取Y轴刻度值
			int [] yStepsTmp = getYSteps(isBadge ? concat(achievementList.get(achievementList.size() - 1), achievementList.get(achievementList.size() - 2)) : achievementList.get(achievementList.size() - 1), mStepsSum);
			yStepsSum = new String[yStepsTmp.length];
			for(int i = 0; i < yStepsTmp.length; i++){
				yStepsSum[i] = String.valueOf(yStepsTmp[i]);
			}
			
			// Upper-band labels come first, then lower-band labels, matching the row order onDraw
			// draws.
			this.ySteps = new String[yStepsOne.length + yStepsSum.length];
			System.arraycopy(yStepsSum,0, this.ySteps,0,yStepsSum.length);
			System.arraycopy(yStepsOne,0, this.ySteps,yStepsSum.length, yStepsOne.length);
		}else if(courses.size() == 1){
			// A single series uses a fixed 0 to 160 scale in steps of 20, with currentRange 20 so
			// each row covers 20 units.
			type = ONE_COURSE;
			yStepsOne = new String[9];
			yStepsOne[0] = "160";
			yStepsOne[1] = "140";
			yStepsOne[2] = "120";
			yStepsOne[3] = "100";
			yStepsOne[4] = "80";
			yStepsOne[5] = "60";
			yStepsOne[6] = "40";
			yStepsOne[7] = "20";
			yStepsOne[8] = "0";
			ySteps = yStepsOne;
			yStepsDistance = 20;
			currentRange = 20;
		}else{
			// With no series names, ySteps takes whatever yStepsOne held from an earlier call; if
			// there was none, onDraw stops after the x axis.
			Toast.makeText(getContext(), "无法绘制图表", 3000).show();
			ySteps = yStepsOne;
			yStepsDistance = 20;
		}
		invalidate();
	}
	
	private float currentRange;//根据当前折线中数据极差设定折线图上刻度展示步长
	/**
	 * step表示刻度之间的距离
	 */
	public int[] getYSteps(double[] income, int step) {
		// max starts at 0 and min skips zeros, so zero entries never set the lower end of the
		// scale.
		double max = 0;
		double min = 0;
		for (int i = 0; i < income.length; i++) {
			double in = income[i];

			if (in > max) {
				max = in;
			}
			if (in != 0 && min == 0) {
				min = in;
			}
			if (in < min && in != 0) {
				min = in;
			}
		}

		// Ticks run from one step above the maximum's step down to the minimum's step: values 30
		// and 120 with step 50 give 150, 100, 50, 0. Empty or all-zero input gives just step and
		// 0.
		double m = max / step;
		int maxStep = (int) m + 1;

		int minStep = (int) (min / step);

		int count = maxStep - minStep + 1;
		int[] ySteps = new int[count];
		for (int i = 0; i < ySteps.length; i++) {
			ySteps[i] = maxStep * step - step * i;//ySteps存放的是所有点的刻度值
		}
		return ySteps;
	}

	public int[] getYSteps(double[] income) {
		double max = 0;
		double min = 0;
		
		for (int i = 0; i < income.length; i++) {
			double in = income[i];

			if (in > max) {
				max = in;
			}
			if (in != 0 && min == 0) {
				min = in;
			}
			if (in < min && in != 0) {
				min = in;
			}
		}
		// The value range picks the units per row: a range of 60 or more gives 20, 30 or more
		// gives 10, otherwise 5.
		if (max - min >= 60) {// 数值比较大，刻度可以大一点
			currentRange = 20;
		} else if (max - min >= 30) {
			currentRange = 10;
		} else {
			currentRange = 5;
		}
		// Values 55 and 92 have a range of 37, so 10 per row, and give ticks from 100 down to 50.
		double m = max / currentRange;
		int maxStep = (int) m + 1;

		int minStep = (int) (min / currentRange);

		int count = maxStep - minStep + 1;
		int[] ySteps = new int[count];
		for (int i = 0; i < ySteps.length; i++) {
			ySteps[i] = (int) (maxStep * currentRange - currentRange * i);//ySteps存放的是所有点的刻度值
		}
		return ySteps;
	}
	
	/**
	 * mStepsSum is read when setData runs, so this has to be called before setData to change the
	 * chart.
	 */
	public void setStepsSum(int stepsSum){
		this.mStepsSum = stepsSum;
	}
	
	private double[] concat(double[] first,double[] second){    
        // Builds a new array holding first's values followed by second's.
        double[] result = Arrays.copyOf(first, first.length + second.length);    
        System.arraycopy(second, 0, result, first.length, second.length);    
        return result;    
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = 0;
		// A width limited by the parent takes the offered size; an unspecified width takes the
		// screen width from init.
		if(widthMode == MeasureSpec.AT_MOST ){
			widthSize = MeasureSpec.getSize(widthMeasureSpec);
		}else if(widthMode == MeasureSpec.EXACTLY){
			widthSize = widthMeasureSpec;
		}
		if(widthMode == MeasureSpec.UNSPECIFIED){
			widthSize = windowW;
		}
		// 高度模式按 0 取得，因此高度总是使用屏幕高度
		int heightMode = MeasureSpec.getMode(0);
		int heightSize = 0;
		if(heightMode == MeasureSpec.AT_MOST ){
			heightSize = MeasureSpec.getSize(heightMeasureSpec);
		}else if(heightMode == MeasureSpec.EXACTLY){
			heightSize = heightMeasureSpec;
		}
		if(heightMode == MeasureSpec.UNSPECIFIED){
			heightSize = windowH;
		}
		setMeasuredDimension(widthSize, heightSize);
		
	}
	
	public void setBadgeTitle(String picTitle){
		// picTitle goes into the lower band's title whenever onDraw draws it, so set it before the
		// view draws.
		this.picTitle = picTitle;
	}
}
