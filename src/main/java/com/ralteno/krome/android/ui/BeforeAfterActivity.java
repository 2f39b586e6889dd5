/*
 * Shows the before-and-after layout with an up arrow and logs a screen view and an event on every
 * resume. The up arrow goes through onBackPressed, so it returns to the previous screen instead of
 * the parent navigation in BaseActivity.
 */
package com.ralteno.krome.android.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;

public class BeforeAfterActivity extends BaseActivity{
    /**
     * Extra key for an order id. This class only declares it.
     */
    public static final String ORDER_ID = "ORDER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_after);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        AnalyticsHelper.trackScreenview("View and Share");
        MixpanelHelper.trackEvent("View and Share Screen");
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Overrides the base up handling, which would navigate to the declared parent with
                // a slide animation.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
