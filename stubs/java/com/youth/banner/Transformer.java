/*
 * Stand-in for Banner's com.youth.banner.Transformer (no registry serves the library): the page
 * animations a Banner can use.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Tablet is an object here; Banner's Transformer fields are classes that setBannerAnimation
 * instantiates.
 */
public final class Transformer {

    /** Pages turn about their outer edge, like the faces of a box seen from the front. */
    public static final ViewPager.PageTransformer Tablet = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            float clamped = Math.max(-1f, Math.min(1f, position));
            page.setPivotX(clamped < 0 ? page.getWidth() : 0);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(clamped * 30f);
        }
    };

    private Transformer() {
    }
}
