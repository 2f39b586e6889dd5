package com.ralteno.krome.android.ui.widgets;

/**
 * Scroll events reported by a scrollable view such as ObservableWebView.
 */
public interface ObservableScrollViewCallbacks {
    /**
     * The vertical scroll position changed. firstScroll is true for the first change of a drag,
     * dragging whether a finger is down.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * A finger went down on the view.
     */
    void onDownMotionEvent();

    /**
     * The finger was lifted (or the gesture cancelled); scrollState tells which way the content
     * moved during the gesture.
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
