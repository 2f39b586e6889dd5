/*
 * Defines what a navigation screen exposes: a title flag, a title, a name and an icon resource.
 */
package com.ralteno.krome.android.ui.fragments;

import android.content.Context;

public interface NavigationFragment {
    public boolean isTitle();
    public String getTitle(Context context);
    public String getName(Context context);
    public int getIconResId();
}
