/*
 * Turns a one-finger drag into a horizontal or vertical offset, given as a fraction of the view's
 * size, and reports it to a listener, along with the end of each gesture. onTouch feeds events to
 * a GestureDetector that is created on first use. Its onScroll callback picks an axis from the
 * first scroll step and keeps it for the rest of the gesture. When a target view is set, the start
 * point must lie inside it, and scroll points outside it are not reported.
 */
package com.evtator.remotecontrol;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class Gesture extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener{
	private float mStartX;
	private float mStartY;
	/**
	 * X of the down event of the gesture in progress. Every scroll step carries the same down
	 * event, so a different value marks a new gesture.
	 */
	private float mLastOriginalX = -1 ;
	private int windowWidth ;
	private int windowHeight ;
	
	private String Tag = "Gesture";
	private GestureDetector mGestureDetector = null;
	private onFullWinScrollListener mOnScrollListener;
	/**
	 * -1 while no axis has been chosen; otherwise SLIDE_X_FUNC or SLIDE_Y_FUNC.
	 */
	private int mSlideFunc = -1;
	private View mView;

	public interface onFullWinScrollListener{
		final int SLIDE_Y_FUNC = 2;
		final int SLIDE_X_FUNC = 1;
		void onSlideXPercent(float x_off);
		void onSlideYPercent(float y_off);
		void onEndGesture();
	}
	
	/**
	 * Width and height are used as divisors for the offsets. onTouchEvent calls this only when it
	 * creates the detector, so a later change in the view's size is not picked up there.
	 */
	void setWH(int width,int height){
		windowWidth = width;
		windowHeight = height;
	}

	public Gesture setOnFullWinScrollListener(onFullWinScrollListener onFullWinScroll){
		mOnScrollListener = onFullWinScroll;
		return this;
	}
	
	public Gesture setTouchView(View view){
		mView = view;
		return  this;
	}
	public  boolean onScroll(MotionEvent d , MotionEvent e2, float v, float v1) {

		float mOldX = d.getX();
		float mOldY = d.getY();

		int endY = (int) e2.getY();
		int endX = (int) e2.getX();
		float x_off = 0;
		float y_off = 0;

		// a new gesture starts: reset the slide direction and start point
		if(mLastOriginalX!= mOldX){
			mSlideFunc = -1;
			mLastOriginalX = mOldX;
			 mStartY = -1 ;
			 mStartX = -1 ;
		}

		if(mView!= null){
			int [] location = new int[2];
			mView.getLocationInWindow(location);
			Log.v(Tag, "view "+ location[0] + " "+ location[1] + " " + mView.getWidth() + " " + mView.getHeight());

			int left = location[0];
			int right = left + mView.getWidth();
			int top = location[1];
			int bottom = top + mView.getHeight();
			// A start value of zero or below counts as unset. The down point is used if it lies
			// inside the view, otherwise the first scroll point inside it.
			if(mStartX<=0 || mStartY<=0){
				if(!(mOldX<left || mOldX>right || mOldY<top || mOldY>bottom)){
					mStartX = mOldX ;
					mStartY = mOldY ;
				}else if(!(endX<left || endX>right || endY<top || endY>bottom)){
					mStartX = endX ;
					mStartY = endY ;
				}
			}

			// If no point has fallen inside the view yet, the start is still -1 and nothing is
			// reported.
			if(mStartX<0 || mStartY<0 ){
				return super.onScroll(d, e2, v, v1);
			}else if(	
					(endX<left || endX>right || endY<top || endY>bottom)
				){
				return super.onScroll(d, e2, v, v1);
			}
		}

		float x_abs = Math.abs(endX - mOldX);
		float y_abs = Math.abs(endY - mOldY);
		Log.v(Tag, "y_abs " + y_abs + "x_abs " + x_abs);
		Log.v(Tag, "x " + endX + "y " + endY + "mOldX " + mOldX + "mOldY " + mOldY);
		Log.v(Tag, "mStartX " + mStartX + "mStartY " + mStartY);
		Log.v(Tag, "windowHeight " + windowHeight + "windowWidth " + windowWidth + "distace y " + (mStartY-endY) / windowHeight + "distance x " + (mStartX-endX) / windowWidth);

		// The axis is chosen once per gesture. For example, a first step moving 30 px across and
		// 10 px down picks X, and X stays in use even if the finger later moves mostly vertically.
		if(mSlideFunc<0){
			if (x_abs > y_abs	){ 
				Log.v(Tag, "SLIDE_PROGRESS_FUNC func");
				mSlideFunc = onFullWinScrollListener.SLIDE_X_FUNC ;
			}else{
				mSlideFunc =  onFullWinScrollListener.SLIDE_Y_FUNC;
			}
		}
		switch(mSlideFunc){
		case onFullWinScrollListener.SLIDE_X_FUNC :
			if (mOnScrollListener!=null) {
				// Measured from the start point, so a positive value means the finger moved left.
				// For example, start 300, current 100 and width 1000 give 0.2.
				x_off = (mStartX - endX) / windowWidth;
				Log.v(Tag, "x_off " + x_off);
				mOnScrollListener.onSlideXPercent(x_off);
			}
			break;
		case onFullWinScrollListener.SLIDE_Y_FUNC:
			if (mOnScrollListener!=null) {
				// Positive when the finger moved up. For example, start 800, current 600 and
				// height 1000 give 0.2.
				y_off = (mStartY - endY) / windowHeight;
				Log.v(Tag, "y_off " + y_off);
				mOnScrollListener.onSlideYPercent(y_off);
			}
			break;
		default:break;

		}

		return super.onScroll(d, e2, v, v1);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(Tag, "onSingleTapUp"+e.toString());

		return true;
	}
	
	public  void onShowPress(MotionEvent e){
		Log.d(Tag, "onShowPress"+e.toString());
	}
	
	public  void onLongPress(MotionEvent e){
		Log.d(Tag, "onLongPress"+e.toString());
	}

	@Override
	public boolean onFling(MotionEvent d, MotionEvent e2, float v, float v1) {
		Log.d(Tag, "d"+d.toString());
		Log.d(Tag, "e2"+e2.toString());

		// A fling ends the axis choice, so a later scroll picks its axis again.
		mSlideFunc = -1;
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if(mView != null){
			return onTouchEvent(e,mView.getWidth(),mView.getHeight());
		}else{
			return onTouchEvent(e,v.getWidth(),v.getHeight());
		}
	}

	/**
	 * Always returns true so the view keeps receiving the rest of the touch sequence.
	 */
	public boolean onTouchEvent(MotionEvent event,int viewWidth,int viewHeight){
		Log.v(Tag,"onTouchEvent "+ viewWidth + " " + viewHeight);
		if(mGestureDetector==null){
			mGestureDetector = new GestureDetector(this); 
			setWH(viewWidth,viewHeight);
		}
		mGestureDetector.onTouchEvent(event);
		// The end of the gesture is reported on every finger lift, whether or not any scroll was
		// reported.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			Log.v(Tag, "ACTION_UP");
            if (mOnScrollListener != null) {
                mOnScrollListener.onEndGesture();
            }
        }
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}
}
