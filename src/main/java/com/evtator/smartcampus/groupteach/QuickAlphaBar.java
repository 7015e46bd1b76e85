/*
 * Draws a vertical column of letters over an image and turns touches on it into ListView jumps.
 * onDraw splits the view height evenly among the letters and stores that row height; onTouchEvent
 * divides the touch Y by it to pick a letter, looks the letter up in the letter-to-position map
 * and scrolls the list there, skipping any header rows. The letter list, the map and the ListView
 * come from the setters and must be set before the first touch, and a draw must come first so the
 * row height is known.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickAlphaBar extends ImageView {
	
	private ListView mListView;
	private ArrayList<String> letterslist;
	private HashMap<String,Integer> alphaIndexer;
	private Paint mPaint = new Paint();
	private TextView mAlphsTextView;
	/**
	 * Index of the highlighted letter; onDraw colors only the row whose index equals it, so -1
	 * matches no row.
	 */
	private int select = 0;
	private float singleHeight;
	private Handler mHandler = new Handler();

    public QuickAlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setLetters(ArrayList slets){
    	letterslist = slets;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int oldSelect = select;
        // With a row height of 20, a touch at y = 65 gives 3, the fourth letter.
        final int c = (int) (event.getY() / singleHeight); // 点击y坐标除以单个字母的高度，得到所点字母的位置
		if (c >= 0 && c < letterslist.size()) {
			String key = letterslist.get(c);
			// A letter with no entry in the map does not scroll the list, but it can still be
			// highlighted below.
			if (alphaIndexer.containsKey(key)) {

				int position = alphaIndexer.get(key);
				Log.v("TEST", "POSITION:" + position);

				if (mListView.getHeaderViewsCount() > 0) {
					// For example, position 5 with one header row selects list row 6.
					mListView.setSelectionFromTop(position + mListView.getHeaderViewsCount(), 0); // 有头部时用HeaderViewsCount
																									// offset
				} else {
					mListView.setSelectionFromTop(position, 0);
				}
			}
			Log.v("TEST", "POSITION end");
		}
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_UP:
            // After the finger lifts no letter matches; the change shows on the next redraw, since
            // invalidate is not called here.
            select = -1;
            break;
        case MotionEvent.ACTION_MOVE:
    	case MotionEvent.ACTION_DOWN:
    		if (oldSelect != c) {//所点不同时重绘选中字
    			if (c >= 0 && c < letterslist.size()) {
    				select = c;
    				invalidate();
    			}
    		}
			break;
    	default:
    		break;
    	}
    	return super.onTouchEvent(event);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(letterslist.size() <= 0){
        	return;
        }
        // This is integer division: a height of 520 with 26 letters gives 20 per row, and any
        // remainder is left unused at the bottom.
        singleHeight = getHeight() / letterslist.size();//总高度与背景图大小不同，要根据字母个数，计算每一个字母的高度
        for(int i=0;i<letterslist.size();i++){
        	mPaint.setTextSize(20);
        	mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        	mPaint.setAntiAlias(true);
        	mPaint.setColor(Color.GRAY);
        	if (i == select) {
        		mPaint.setColor(Color.parseColor("#00BFFF"));//选中颜色
        		mPaint.setFakeBoldText(true);
			}
        	float xPos = getWidth()/2 - mPaint.measureText(letterslist.get(i))/2;
        	// Each baseline sits 40 pixels below the top of its row.
        	float yPos = singleHeight * i + 40;
        	canvas.drawText(letterslist.get(i), xPos, yPos, mPaint);
        	// The reset clears the highlight color and fake bold so they do not carry over to the
        	// next letter, which is why every paint setting is applied again at the start of each
        	// loop.
        	mPaint.reset();
        }
    }
    
    public void setListView(ListView listView){
    	mListView = listView;
    }
    
    public void setAlphaIndexer(HashMap<String,Integer> indexer){
    	alphaIndexer = indexer;
    }
    
    public void setTextView(TextView myTextview){
    	mAlphsTextView = myTextview;
    }
    
}
