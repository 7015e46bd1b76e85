/*
 * Lays out its children as wrapping rows and tracks which single child is selected. onMeasure and
 * onLayout apply the same wrap rule, so the size that is measured matches where children are
 * placed. Only one child at a time has setSelected(true), and setSelectIndex keeps this in step
 * with mSelIndex. Clicks on children added through addChild or initItems update the selection
 * first and then call the listener.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class EvtatorAutoGroup extends LinearLayout {

	/**
	 * Index of the selected child, or -1 when none is selected.
	 */
	private int mSelIndex=-1;
	private OnItemClickListener mOnItemClickListener=null;
	
	public EvtatorAutoGroup(Context context) {
		super(context);
	}

	public EvtatorAutoGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize=MeasureSpec.getSize(widthMeasureSpec);
		int widthMode=MeasureSpec.getMode(widthMeasureSpec);
		int heightSize=MeasureSpec.getSize(heightMeasureSpec);
		int heightMode=MeasureSpec.getMode(heightMeasureSpec);
		//父容器的内边距和所有子控件的间距
		int width=0;
		int height=0;
		int lineWidth=0;
		int lineHeight=0;
		// Children are measured first, so the measured sizes read in the loop are valid; each
		// child gets this view's own specs, with padding not subtracted.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int childCount=getChildCount();
		for(int i=0;i<childCount;++i){
			View child=getChildAt(i);// 获得当前的子控件
			// This cast needs MarginLayoutParams; LinearLayout's params and the RadioGroup params
			// built in initItems both extend it.
			ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)child.getLayoutParams();
			//检测当前控件加入后是否超过最大宽度
			int childWidth=child.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
			// A child wraps when the current row plus the child plus horizontal padding would
			// exceed widthSize. For example, with widthSize 300, padding 10 per side and 100 px
			// children, two fit (220) and the third would reach 320, so it starts a new row.
			if(lineWidth+childWidth+getPaddingLeft()+getPaddingRight()>widthSize){
				// Closes the finished row: its width counts toward the widest row, its height is
				// added, and the wrapping child opens the next row.
				width=Math.max(lineWidth, width);
				height+=lineHeight;
				lineWidth=childWidth;
				lineHeight=child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
			}
			else{
				lineWidth+=childWidth;
				lineHeight=Math.max(lineHeight, child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin);
			}
			// The last child closes the final row. With no children the loop never runs, and only
			// the padding remains.
			if(i==childCount-1){
				width=Math.max(lineWidth, width);
				height+=lineHeight;
			}
		}
		width+=getPaddingLeft()+getPaddingRight();
		height+=getPaddingTop()+getPaddingBottom();
		// An EXACTLY spec uses the given size; otherwise the content size is reported, even if it
		// is larger than an AT_MOST limit.
		setMeasuredDimension(widthMode==MeasureSpec.EXACTLY?widthSize:width, heightMode==MeasureSpec.EXACTLY?heightSize:height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount=getChildCount();
		int u=getPaddingLeft();
		int v=getPaddingTop();
		int lineHeight=0;
		for(int i=0;i<childCount;++i){
			View child=getChildAt(i);
			ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)child.getLayoutParams();
			//检测当前控件自身宽度加上其他控件是否超过父控件的宽度
			if(u+lp.leftMargin+child.getMeasuredWidth()+lp.rightMargin+getPaddingRight()>r-l){
				u=getPaddingLeft();
				v+=lineHeight;
				// A new row's height starts from the wrapping child alone.
				lineHeight=getChildAt(i).getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
			}
			else{
				lineHeight=Math.max(lineHeight, child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin);
			}
			// Margins offset the child inside its slot, and children are top-aligned within their
			// row.
			child.layout(u+lp.leftMargin, v+lp.topMargin, u+lp.leftMargin+child.getMeasuredWidth(), v+lp.topMargin+child.getMeasuredHeight());
			u+=lp.leftMargin+child.getMeasuredWidth()+lp.rightMargin;
		}
	}
	
	public void setSelectIndex(int index){
		int count=getChildCount();
		// The old index is checked against the current count, because it can be stale after the
		// children are rebuilt.
		if(mSelIndex>=0 && mSelIndex<count)
		{
			View v=getChildAt(mSelIndex);
			v.setSelected(false);
		}
		
		// An out-of-range index, including -1, leaves nothing selected.
		mSelIndex=-1;
		if(index>=0 && index<count){
			mSelIndex=index;
			View v=getChildAt(mSelIndex);
			v.setSelected(true);
		}
	}  
	
	public int getSelIndex(){
		return mSelIndex;
	}
	
	/**
	 * Compares by identity and returns -1 for a view that is not a direct child.
	 */
	public int findChild(View v){
		int count=getChildCount();
		for(int i=0;i!=count;++i){
			if(v==getChildAt(i))
				return i;
		}
		return -1;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.mOnItemClickListener=listener;
	}
	
	// 动态添加子控件
	public void addChild(View v){
		addView(v);
		v.setClickable(true);
		v.setSelected(false);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is looked up at click time, so it stays correct after earlier children
				// are removed.
				int index=findChild(v);
				setSelectIndex(index);
				// The listener runs after the selection has changed, so getSelIndex already
				// returns the clicked position.
				if(mOnItemClickListener!=null)
					mOnItemClickListener.onItemClick(v, index);
			}
		});
	}

	public void initItems(ArrayList<String> items,int paddingLeftAndRight,int viewHeight,int rightMargins,int bottomMargins,int bgResId,ColorStateList textColorList,int textSize,int checkPosition){
		// Every earlier child is dropped. The listener is kept, and the selection is reset by the
		// setSelectIndex call at the end.
		removeAllViews();
		Context ctx=getContext();
		for(int i=0;i<items.size();i++){
			String name=items.get(i);
			Button itm=new Button(ctx);
			itm.setText(name);
			itm.setTextColor(textColorList);
			// setTextSize(float) takes sp units, while the padding, height and margins are in
			// pixels.
			itm.setTextSize(textSize);
			itm.setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
			RadioGroup.LayoutParams lp=new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, viewHeight);
			lp.setMargins(0, 0, rightMargins, bottomMargins);
			itm.setLayoutParams(lp);
			itm.setBackgroundResource(bgResId);
			addChild(itm);
		}
		setSelectIndex(checkPosition);
	}

	public interface OnItemClickListener{
		void onItemClick(View v,int position);
	}
}
