/*
 * Collects the views to highlight and pairs each one by index with the CenterBottomStyle that
 * places its explanation. It also holds a highlight shape and a dismiss listener, and builds a
 * GuideView from all of these when show is called. Configure everything first: show reads the
 * fields only once, when it constructs the GuideView, so later calls do not reach an overlay that
 * is already shown.
 */
package com.evtator.smartcampus.prizeMana.guideview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evtator.smartcampus.prizeMana.guideview.style.CenterBottomStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搭起一个引导层：要高亮的view和说明的摆法、高亮形状、关闭时的回调，show后盖在activity上
 */
public class GuideViewHelper {

    private final Activity mActivity;
    private final List<View> mLightViews = new ArrayList<>();
    private final List<CenterBottomStyle> mStyles = new ArrayList<>();
    private LightType mLightType = LightType.Rectangle;
    private GuideView.OnDismissListener mOnDismissListener;
    private GuideView mGuideView;

    public GuideViewHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Both lists always grow together, so the view and the style at the same index belong to one
     * step.
     */
    public GuideViewHelper addView(View view, CenterBottomStyle style) {
        mLightViews.add(view);
        mStyles.add(style);
        return this;
    }

    public GuideViewHelper type(LightType lightType) {
        mLightType = lightType;
        return this;
    }

    public GuideViewHelper onDismiss(GuideView.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    /**
     * Each call builds a new GuideView that fills the whole decor view and then starts the
     * highlight. getGuideView returns null until the first call.
     */
    public void show() {
        mGuideView = new GuideView(mActivity, mLightViews, mStyles, mLightType, mOnDismissListener);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mGuideView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGuideView.showHighLight();
    }

    public GuideView getGuideView() {
        return mGuideView;
    }
}
