/*
 * Adds a 10dp gap to the right of each item and draws a light gray 2dp line, 20dp from the top,
 * between each pair of neighbouring items.
 */
package com.evtator.gatecontrollerlib.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtator.inforelease.util.DensityUtil;

public class DeviceItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    private int dividerSpace;
    private Paint mPaint;

    public DeviceItemDecoration(Context context){
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(DensityUtil.dip2px(mContext,2));
        mPaint.setColor(Color.LTGRAY);
        dividerSpace = DensityUtil.dip2px(mContext,10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = dividerSpace;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        // Joins only children currently laid out; the last child draws nothing.
        for(int i=0;i<childCount;i++){
            if(i < childCount-1) {
                View childView = parent.getChildAt(i);
                View nextView = parent.getChildAt(i + 1);
                //在当前View的右侧画线
                float startX = (float) (childView.getRight() - childView.getWidth()*0.5 + DensityUtil.dip2px(mContext,8));
                float stopX = (float) (nextView.getLeft() + (nextView.getWidth()*0.5- DensityUtil.dip2px(mContext,8)));
                float startY = DensityUtil.dip2px(mContext,20);
                float stopY = DensityUtil.dip2px(mContext,20);
                c.drawLine(startX, startY, stopX, stopY, mPaint);
            }
        }
    }
}
