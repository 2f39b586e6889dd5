package com.ralteno.krome.android.ui.widgets;

/**
 * Direction of a finished scroll gesture. UP means the content moved up (the finger went up, the
 * scroll position grew), DOWN the opposite, STOP that it did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
