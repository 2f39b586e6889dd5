/*
 * Shows the add-on categories in an expandable list and ends with one of two result codes. A tap
 * on a child stores that option in the EditOptionsManager singleton, then finishes with
 * RESULT_ADD. The left button finishes with RESULT_SKIP. A fragment is placed in the content frame
 * alongside the list.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.EditOptionsAdapter;
import com.ralteno.krome.android.entities.EditCategory;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.ui.fragments.ExpressAddonFragment;

import java.util.ArrayList;

/**
 * Dialog-style screen offered after the express request: it lists the add-on categories. A
 * chosen add-on is stored in EditOptionsManager and returns RESULT_ADD; "no thanks" returns
 * RESULT_SKIP.
 */
public class ExpressAddonActivity extends BaseActivity {

    /**
     * Result codes read by ImageTagFragment for its EXPRESS_ADDON_REQUEST_CODE.
     */
    public static final int RESULT_ADD = 1;
    public static final int RESULT_SKIP = 2;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_express_addon);

        // setFinishOnTouchOutside only exists from Honeycomb on. Blocking outside taps stops the
        // screen closing without setting either result code, which would hand the caller
        // RESULT_CANCELED.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ExpressAddonFragment()).commit();

        // The listener indexes this same list by group and child position, so it must be the list
        // given to the adapter.
        final ArrayList<EditCategory> categories = EditOptionsManager.getInstance().getAddonEditCategories();
        ExpandableListView list = (ExpandableListView) findViewById(R.id.list_addons);
        list.setAdapter(new EditOptionsAdapter(this, categories));
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The choice is stored before finishing, so the caller can find it in the manager
                // as soon as it gets RESULT_ADD.
                EditOptionsManager.getInstance().setSelectedAddonItem(
                        categories.get(groupPosition).getRequestOptions().get(childPosition));
                setResult(RESULT_ADD);
                finish();
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_SKIP);
                finish();
            }
        });
    }
}
