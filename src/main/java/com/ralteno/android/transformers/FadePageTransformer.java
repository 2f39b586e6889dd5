package com.ralteno.android.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cross-fades pages instead of sliding them: every page stays in place and its alpha follows how
 * far it is from the centre, so the leaving page fades out while the next one fades in.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // Off screen on either side.
            page.setAlpha(0);
            page.setTranslationX(0);
        } else {
            // Cancel the pager's own slide so the page stays where it is.
            page.setTranslationX(-position * page.getWidth());
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
