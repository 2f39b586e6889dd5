package com.ralteno.android.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth effect: the page moving to the left slides out as usual, while the page coming from the
 * right stays in place, fading in and growing from 75% to full size, as if it came up from
 * behind.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0);
        } else if (position <= 0) {
            // The current page, or the one moving out to the left: default slide.
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // The page coming in from the right: fade in and grow while held in place.
            page.setAlpha(1 - position);
            page.setTranslationX(-position * page.getWidth());

            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
