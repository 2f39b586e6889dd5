/*
 * Records the last scroll position in onScrollChanged. onTouchEvent marks when a gesture starts
 * and ends. On the down event it notes the scroll position, and on up or cancel it compares that
 * with the latest position to report a direction. Touch state is tracked only while callbacks are
 * set, but the scroll position is always kept.
 */
package com.ralteno.krome.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scrolling and touch gestures to ObservableScrollViewCallbacks.
 */
public class ObservableWebView extends WebView {
    private ObservableScrollViewCallbacks mCallbacks;
    private int mPrevScrollY;
    /**
     * Scroll position when the current gesture started.
     */
    private int mDownScrollY;
    private boolean mDragging;
    private boolean mFirstScroll;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
            // firstScroll is passed as true only once per gesture, on the first scroll after the
            // finger goes down.
            mFirstScroll = false;
        }
        mPrevScrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = true;
                    mFirstScroll = true;
                    // Recording the position here lets the up event measure how far the content
                    // moved during this gesture.
                    mDownScrollY = mPrevScrollY;
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    mFirstScroll = false;
                    ScrollState state = ScrollState.STOP;
                    // For example, a gesture that goes down at 100 and ends at 250 reports UP. One
                    // going from 100 to 40 reports DOWN, and an unchanged position reports STOP.
                    if (mPrevScrollY > mDownScrollY) {
                        state = ScrollState.UP;
                    } else if (mPrevScrollY < mDownScrollY) {
                        state = ScrollState.DOWN;
                    }
                    mCallbacks.onUpOrCancelMotionEvent(state);
                    break;
                default:
                    break;
            }
        }
        // Every event still reaches WebView, so its own scrolling and link handling keep working.
        return super.onTouchEvent(ev);
    }
}
