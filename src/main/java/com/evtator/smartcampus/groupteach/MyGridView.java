/*
 * A GridView that asks for an effectively unbounded height so that it lays out all of its rows at
 * once. After setReCountHeightFlag(true), onMeasure also sums the row heights itself, assuming two
 * columns and reading AbsListView's list padding and GridView's column width by reflection.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

/**
 * 解决GridView高度显示不全的问题
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean recountheight=false;
	
	public void setReCountHeightFlag(boolean isReCountHeight)
	{
		recountheight = isReCountHeight;
	}
	
	/** 
     * 重写 
     * 作用：重新设置GridView的高度 
     */  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
    	
    	// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
    	// bits carry the mode, so AT_MOST lets the grid take its full content height.
    	super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    	
    	if(!recountheight)
    	{
    		return;
    	}
    	
        ListAdapter adapter = getAdapter();  
        // This resolves to AbsListView, where mListPadding is declared. A failed reflective read
        // only prints the exception, which leaves that padding out or leaves columnWidth at 0.
        Class<? super GridView> superCls = GridView.class.getSuperclass();  
        
        int measuredheight = this.getMeasuredHeight();
        if(adapter != null){  
            Log.v("test","00   here:");
            int itemCount = adapter.getCount();  
            //视为必须含有2列，先累加上下边距
            int height = this.getPaddingTop() + this.getPaddingBottom();
            int columnWidth = 0;  
            
            //获取上下边距的高度  
            try {  
                Field field = superCls.getDeclaredField("mListPadding");  
                field.setAccessible(true);  
                Rect rect = (Rect)field.get(this);  
                height += (rect.top + rect.bottom);  
                  
                if(rect.top == 0)  
                {  
                    height += 10;  
                }
                
                if(rect.bottom == 0)
                {  
                	height += 10;  
                }
                  
            }  
            catch (Exception e) {  
                e.printStackTrace();  
            }
            
            //获得mColumnWidth的private变量以获得列宽  
            try {  
                Field field = GridView.class.getDeclaredField("mColumnWidth");  
                field.setAccessible(true);  
                columnWidth = Integer.parseInt(field.get(this).toString());  
            }  
            catch (Exception e) {  
                e.printStackTrace();  
            }
              
            Log.v("test","   childCount:"+itemCount);
            
            // Each outer pass measures up to two item views, obtained with no view to reuse, and
            // adds the taller one plus the vertical spacing. With all padding 0 (each zero
            // list-padding side adds 10, so 20), heights 40 and 60, then 50 alone, and spacing 5,
            // the total is 20 + 65 + 55 = 140.
            int i = 0;
            while (i < itemCount) {
            	int rowHeight = 0;
            	//每行2列，取该行中最高的一项作为行高
            	for (int col = 0; col < 2 && i < itemCount; col++, i++) {
            		Log.v("test","   i :"+i);
            		View view = adapter.getView(i, null, MyGridView.this); 
            		AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams(); 
            		if (p == null) { 
            			view.setLayoutParams((AbsListView.LayoutParams) generateDefaultLayoutParams()); 
            		} 
            		if(columnWidth!=0)
            		{
            			measureChild(view, MeasureSpec.makeMeasureSpec(columnWidth,MeasureSpec.EXACTLY), heightMeasureSpec); 
            		}else{
            			// Without a column width, a cell gets half the width left after one
            			// horizontal spacing, e.g. (300 - 10) / 2 = 145.
            			measureChild(view, MeasureSpec.makeMeasureSpec(((MeasureSpec.getSize(widthMeasureSpec) - (this.getHorizontalSpacing() * (2-1))) / 2), MeasureSpec.EXACTLY), heightMeasureSpec); 
            		}
            		rowHeight =Math.max(rowHeight, view.getMeasuredHeight()); 
            	}
            	height += rowHeight + this.getVerticalSpacing();
            }  
            
            // The summed height only replaces the measured height when it is larger.
            if(height>measuredheight)
            	measuredheight = height;
              
            setMeasuredDimension(getMeasuredWidth(),measuredheight);
        } 
    }  
}
