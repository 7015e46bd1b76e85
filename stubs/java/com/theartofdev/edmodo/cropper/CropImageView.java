/*
 * Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (no registry
 * serves the library): shows a bitmap with a crop window drawn on a Canvas; dragging inside the
 * window moves it, dragging a corner resizes it (keeping the aspect ratio when it is fixed), and
 * getCroppedImage cuts that part of the bitmap out.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum CropShape {
        /**
         * This stub has only RECTANGLE; the library also offers OVAL.
         */
        RECTANGLE
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;
    private Bitmap mBitmap;
    private int mAspectX = 1;
    private int mAspectY = 1;
    private boolean mFixAspect;
    /** The crop window in bitmap pixels. */
    private final RectF mCrop = new RectF();
    private final Matrix mToView = new Matrix();
    private float mScale = 1;
    private int mCorner = -1;
    private boolean mMoving;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchRadius = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCrop();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // This stub only stores the ratio and leaves mFixAspect as it is, unlike the library's
        // CropImageView, whose setAspectRatio also turns the fixed aspect ratio on.
        mAspectX = Math.max(1, aspectRatioX);
        mAspectY = Math.max(1, aspectRatioY);
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspect = fixAspectRatio;
        resetCrop();
    }

    /** The largest window of the aspect ratio (or the whole image), centred. */
    private void resetCrop() {
        // The first window here covers the whole image, or the largest centred part of the fixed
        // ratio. The library's first window leaves a margin of a tenth of the image on each side.
        if (mBitmap == null) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mFixAspect) {
            if (w * mAspectY > h * mAspectX) {
                w = h * mAspectX / mAspectY;
            } else {
                h = w * mAspectY / mAspectX;
            }
        }
        float left = (mBitmap.getWidth() - w) / 2;
        float top = (mBitmap.getHeight() - h) / 2;
        mCrop.set(left, top, left + w, top + h);
    }

    /** The part of the bitmap inside the crop window, scaled down to fit reqWidth x reqHeight if given. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (mBitmap == null) {
            return null;
        }
        Rect r = new Rect();
        mCrop.round(r);
        r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        if (reqWidth > 0 && reqHeight > 0 && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
            float scale = Math.min((float) reqWidth / cropped.getWidth(), (float) reqHeight / cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mToView.setScale(mScale, mScale);
        mToView.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2,
                (getHeight() - mBitmap.getHeight() * mScale) / 2);
        canvas.drawBitmap(mBitmap, mToView, mPaint);
        RectF window = new RectF();
        mToView.mapRect(window, mCrop);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), window.top, mPaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, mPaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mTouchRadius / 12);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(window, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mScale <= 0) {
            return false;
        }
        RectF window = new RectF();
        mToView.mapRect(window, mCrop);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCorner = corner(window, x, y);
                mMoving = mCorner < 0 && window.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - mLastX) / mScale;
                float dy = (y - mLastY) / mScale;
                if (mMoving) {
                    dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, dx));
                    dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, dy));
                    mCrop.offset(dx, dy);
                } else if (mCorner >= 0) {
                    resize(dx, dy);
                }
                invalidate();
                break;
            default:
                mCorner = -1;
                mMoving = false;
                break;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1. */
    private int corner(RectF window, float x, float y) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= mTouchRadius) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float dx, float dy) {
        boolean left = mCorner == 0 || mCorner == 3;
        boolean top = mCorner == 0 || mCorner == 1;
        float min = mTouchRadius * 2 / mScale;
        float width = Math.max(min, mCrop.width() + (left ? -dx : dx));
        float height = Math.max(min, mCrop.height() + (top ? -dy : dy));
        if (mFixAspect) {
            height = width * mAspectY / mAspectX;
        }
        float newLeft = left ? mCrop.right - width : mCrop.left;
        float newTop = top ? mCrop.bottom - height : mCrop.top;
        RectF next = new RectF(newLeft, newTop, newLeft + width, newTop + height);
        if (next.left >= 0 && next.top >= 0 && next.right <= mBitmap.getWidth() && next.bottom <= mBitmap.getHeight()) {
            mCrop.set(next);
        }
    }
}
