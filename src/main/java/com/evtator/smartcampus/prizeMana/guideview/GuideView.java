/*
 * Draws a dimmed overlay with a transparent hole over one target view at a time and places that
 * step's description view next to it. Each showHighLight call advances mIndex, computes the
 * target's rectangle relative to this view, swaps in the step's view from the matching style and
 * redraws. Past the last target it removes itself and calls the dismiss listener. lightViews and
 * styles are read by the same index.
 */
package com.evtator.smartcampus.prizeMana.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtator.smartcampus.prizeMana.guideview.style.CenterBottomStyle;

import java.util.List;

/**
 * 引导层：盖住整个界面并变暗，挖出高亮的view，把说明view摆在它旁边；
 * 每次showHighLight显示下一个高亮，没有下一个时关闭引导层
 */
public class GuideView extends FrameLayout {

    public interface OnDismissListener {
        void dismiss();
    }

    private final List<View> mLightViews;
    private final List<CenterBottomStyle> mStyles;
    private final LightType mLightType;
    private final OnDismissListener mOnDismissListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLightRect = new RectF();
    private View mDecoView;
    /**
     * Starts at -1 so the first showHighLight shows index 0; until then the rectangle is empty and
     * the whole view is dim.
     */
    private int mIndex = -1;

    GuideView(Context context, List<View> lightViews, List<CenterBottomStyle> styles, LightType lightType,
              OnDismissListener onDismissListener) {
        super(context);
        mLightViews = lightViews;
        mStyles = styles;
        mLightType = lightType;
        mOnDismissListener = onDismissListener;
        // CLEAR erases what this view drew; the software layer keeps the erase inside the view's
        // own bitmap, so the screen below shows through the hole.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // FrameLayout skips onDraw unless this is turned off.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 引导层接住所有点击，下面的界面点不到
        setClickable(true);
    }

    public void showHighLight() {
        if (mDecoView != null) {
            removeView(mDecoView);
            mDecoView = null;
        }
        mIndex++;
        if (mIndex >= mLightViews.size()) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            if (mOnDismissListener != null) {
                mOnDismissListener.dismiss();
            }
            return;
        }
        ViewInfo info = getViewInfo(mLightViews.get(mIndex));
        mLightRect.set(info.offsetX, info.offsetY, info.offsetX + info.width, info.offsetY + info.height);
        // styles must hold at least as many entries as lightViews.
        CenterBottomStyle style = mStyles.get(mIndex);
        mDecoView = style.getView();
        addView(mDecoView, style.getLayoutParams(info));
        invalidate();
    }

    private ViewInfo getViewInfo(View view) {
        int[] viewLocation = new int[2];
        int[] myLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(myLocation);
        ViewInfo info = new ViewInfo();
        // Both locations are in window coordinates, so the difference is relative to this view: a
        // target at (100, 300) with the guide at (0, 75) gives (100, 225). A view not yet laid out
        // has size 0 and leaves no hole.
        info.offsetX = viewLocation[0] - myLocation[0];
        info.offsetY = viewLocation[1] - myLocation[1];
        info.width = view.getWidth();
        info.height = view.getHeight();
        return info;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB2000000);
        if (mLightType == LightType.Circle) {
            // The diameter equals the longer side: an 80 by 40 target gives a radius of 40.
            canvas.drawCircle(mLightRect.centerX(), mLightRect.centerY(),
                    Math.max(mLightRect.width(), mLightRect.height()) / 2, mPaint);
        } else if (mLightType == LightType.Oval) {
            canvas.drawOval(mLightRect, mPaint);
        } else {
            // Any other type, null included, gets a rectangle.
            canvas.drawRect(mLightRect, mPaint);
        }
    }
}
