package com.ralteno.krome.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * LinearLayout panel that animates its own showing and hiding: becoming visible plays the in
 * animation, and hiding plays the out animation. Setting the visibility it already has plays
 * nothing.
 */
public class AnimatedLayout extends LinearLayout {
    private Animation mInAnimation;
    private Animation mOutAnimation;

    public AnimatedLayout(Context context) {
        super(context);
    }

    public AnimatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInAnimation(Animation inAnimation) {
        mInAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        mOutAnimation = outAnimation;
    }

    @Override
    public void setVisibility(int visibility) {
        int current = getVisibility();
        if (visibility != current) {
            if (visibility == VISIBLE) {
                super.setVisibility(visibility);
                if (mInAnimation != null) {
                    startAnimation(mInAnimation);
                }
                return;
            } else if (current == VISIBLE && mOutAnimation != null) {
                // The parent keeps drawing a hidden child while it has an animation, so the out
                // animation is still seen after the visibility change.
                startAnimation(mOutAnimation);
            }
        }
        super.setVisibility(visibility);
    }
}
