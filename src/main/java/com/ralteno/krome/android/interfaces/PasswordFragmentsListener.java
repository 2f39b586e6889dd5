/*
 * Callbacks through which a fragment asks its host to show another fragment, change the title or
 * close.
 */
package com.ralteno.krome.android.interfaces;

import android.support.v4.app.Fragment;

public interface PasswordFragmentsListener {
    void navigateToFragment(Fragment fragment);
    void onTitleChange(String title);
    void onCloseClicked();
}
