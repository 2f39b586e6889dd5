package com.ralteno.krome.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.interfaces.PasswordFragmentsListener;
import com.ralteno.krome.android.ui.fragments.ForgotPassEmailFragment;

/**
 * Hosts the password reset steps, starting with the email step. The steps keep the typed email
 * on this activity's intent, so the intent is never replaced.
 */
public class ForgotPasswordActivity extends BaseActivity implements PasswordFragmentsListener {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_single_fragment_holder);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ForgotPassEmailFragment()).commit();
    }

    /**
     * Each step goes onto the back stack, so Back returns to the previous step.
     */
    @Override
    public void navigateToFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                        android.R.anim.slide_out_right).replace(R.id.content_frame, fragment).addToBackStack(null)
                .commit();
    }

    @Override
    public void onTitleChange(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onCloseClicked() {
        finish();
    }
}
