/*
 * Draws a ring chart of health report results in the largest square that fits at the view's
 * top-left corner. The background is a full grey circle. A blue arc starts at twelve o'clock and
 * covers the share of reports with checkType 1 or 2. A red arc then covers the checkType 2 share
 * at the end of the blue arc. setData turns a report list into sweep angles in degrees and
 * invalidates the view, and onDraw paints from those stored angles.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evtator.smartcampus.diseaseReport.ReportHealthBean;

import java.util.List;

public class ReportCircleProgressView extends View{
	
	/**
	 * The stroke width is in pixels. The arc rectangle is inset by half of it so the full stroke
	 * stays inside the square.
	 */
	private final int mCircleLineStrokeWidth = 30;

	private RectF mRectF;
	//圆弧默认颜色
	private Paint bgPaint;
	
	//圆弧画笔
	private Paint dataPaint;
	private Paint errorPaint;
	
	/**
	 * The blue sweep angle; 0 means nothing but the grey background is drawn.
	 */
	private float mData;
	/**
	 * The angle, measured from twelve o'clock, where the red arc starts; it equals the sweep for
	 * type 1 reports alone.
	 */
	private float mErrorStartData;
	private float mErrorEndData;
	private Context mContext;
	
	public ReportCircleProgressView(Context context) {
        super(context);
        mContext = context;
        init();
   }
	
	public ReportCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
	
	private void init() {
		mRectF = new RectF();
		bgPaint = new Paint();
		bgPaint.setColor(Color.parseColor("#DCDCDC"));
		bgPaint.setStrokeWidth(mCircleLineStrokeWidth);
		// 设置抗锯齿
		bgPaint.setAntiAlias(true);
		// 设置画笔的样式为空心
		bgPaint.setStyle(Paint.Style.STROKE);
		
		dataPaint = new Paint();
		dataPaint.setColor(Color.parseColor("#0091FF"));
		dataPaint.setStrokeWidth(mCircleLineStrokeWidth);
		dataPaint.setAntiAlias(true);
		dataPaint.setStyle(Paint.Style.STROKE);
		
		errorPaint = new Paint();
		errorPaint.setColor(Color.parseColor("#FF0000"));
		errorPaint.setStrokeWidth(mCircleLineStrokeWidth);
		errorPaint.setAntiAlias(true);
		errorPaint.setStyle(Paint.Style.STROKE);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
         
        int width = this.getWidth();
        int height = this.getHeight();
         
        // Using the smaller side keeps the arc a circle rather than an oval.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
         
         mRectF.left = mCircleLineStrokeWidth / 2; // 左上角x
         mRectF.top = mCircleLineStrokeWidth / 2; // 左上角y
         mRectF.right = width - mCircleLineStrokeWidth / 2; // 右下角x
         mRectF.bottom = height - mCircleLineStrokeWidth / 2; // 右下角y
          
         
        // 绘制圆圈，进度条背景
        canvas.drawArc(mRectF, -90, 360, false, bgPaint);
        // With 10 reports (6 of type 1 and 2 of type 2), mData is 288, the red arc starts at
        // 216-90=126 canvas degrees and sweeps 73, ending 1 degree past the blue arc's end.
        if(mData != 0){
        	canvas.drawArc(mRectF, -90, mData, false, dataPaint);
        	if(mErrorEndData != 0)
        		canvas.drawArc(mRectF, mErrorStartData-90, mErrorEndData +1, false, errorPaint);
        }
    }
    
    /**
     * The list must not be null. Its size counts every entry, so reports of any other checkType
     * shrink both arcs without adding to them.
     */
    public void setData(List<ReportHealthBean> reportBeanList) {
    	int size = reportBeanList.size();
    	int normalNum = 0;
    	int errorNum = 0;
    	
    	for(int i=0; i<reportBeanList.size(); i++){
			ReportHealthBean reportBean = reportBeanList.get(i);
			if(reportBean.checkType == 1){
				normalNum = normalNum +1;
			}
			if(reportBean.checkType == 2){
				normalNum = normalNum +1;
				errorNum = errorNum +1;
			}
		}
    	
    	// When no report is type 1 or 2, the arcs are cleared, which also avoids dividing by an
    	// empty list's size.
    	if(normalNum != 0){
    		mData = (float)(normalNum/(double)size * 360);
			mErrorStartData = (float)((normalNum-errorNum)/(double)size*360);
			// This uses integer arithmetic, so it truncates: 1 error in 7 reports gives 51, not
			// 51.43.
			mErrorEndData = errorNum * 360 / size;
    	}else{
    		mData = 0;
    		mErrorEndData = 0;
    	}
    	
    	Log.d("run", size+"----------" + normalNum +"-------" + errorNum +"----" + mData+"----" + mErrorEndData);
    	// Requests a redraw so that onDraw picks up the new angles.
    	invalidate();
	}
}
