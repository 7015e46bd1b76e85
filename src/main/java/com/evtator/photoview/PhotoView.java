/*
 * Zooms and pans an ImageView by changing the view's own scale, pivot and translation, leaving the
 * drawable and its matrix alone. Touches go to a ScaleGestureDetector for pinches and a
 * GestureDetector for double taps, drags and single taps. Both detectors feed zoomTo, which clamps
 * the scale and moves the pivot, and moveTo, which clamps the translation so the scaled view still
 * covers its own frame. This class always sets scale X and Y together, so getScaleX stands for
 * both.
 */
package com.evtator.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that can be zoomed by pinching or a double tap, and moved about while zoomed.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply. At scale 1.5, a pinch factor of 1.4 asks for 2.1, and
                // zoomTo caps any request above 3.
                zoomTo(getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: any scale above 1 returns to 1, otherwise the picture jumps to
                // 2 about the tapped point.
                zoomTo(getScaleX() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScaleX() <= 1f) {
                    return false;
                }
                // Event coordinates arrive in the view's own scaled space, so the drag distance is
                // multiplied by the scale to move the picture as far as the finger moved on
                // screen.
                moveTo(getTranslationX() - distanceX * getScaleX(), getTranslationY() - distanceY * getScaleY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap window passes, so the click
                // listener does not fire on the first tap of a double tap.
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed the picture keeps the touches, so a pager around it does not turn the page.
        if (getParent() != null) {
            // The parent is also held off during any multi-finger touch, so a pinch that starts at
            // scale 1 is not taken by the parent.
            getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f || event.getPointerCount() > 1);
        }
        // The event is always consumed; without that, the later moves and a pinch's second finger
        // would not arrive.
        return true;
    }

    /**
     * Zooms about the point (x, y) of the view, between 1 and MAX_SCALE.
     */
    private void zoomTo(float scale, float x, float y) {
        // Clamps the scale to the range 1 to MAX_SCALE: 0.8 becomes 1 and 3.5 becomes 3.
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        // Making the gesture point the pivot centres the zoom on it.
        setPivotX(x);
        setPivotY(y);
        setScaleX(scale);
        setScaleY(scale);
        // At scale 1 there is nothing to pan, so the offset is reset; otherwise the current offset
        // is clamped again to the new scale's bounds.
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        } else {
            moveTo(getTranslationX(), getTranslationY());
        }
    }

    /**
     * Moves the zoomed picture, keeping it over the view's place.
     */
    private void moveTo(float dx, float dy) {
        // The scaled left edge sits at p(1-s)+t, so keeping it at or left of 0 and the right edge
        // at or past the width allows t from (p-w)(s-1) to p(s-1). For example, width 100, pivot
        // 50 and scale 2 give a translation between -50 and 50.
        float maxX = getPivotX() * (getScaleX() - 1f);
        float maxY = getPivotY() * (getScaleY() - 1f);
        float minX = (getPivotX() - getWidth()) * (getScaleX() - 1f);
        float minY = (getPivotY() - getHeight()) * (getScaleY() - 1f);
        setTranslationX(Math.max(minX, Math.min(dx, maxX)));
        setTranslationY(Math.max(minY, Math.min(dy, maxY)));
    }
}
