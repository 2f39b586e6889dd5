/*
 * Callback that receives the clicked view together with the URLSpan that was tapped.
 */
package com.ralteno.krome.android.interfaces;

import android.text.style.URLSpan;
import android.view.View;

public interface SpanClickListener {
    void onSpanClicked(View v, URLSpan span);
}
