/*
 * Hosts the image tag screen from a layout resource and adds only up navigation. Its public
 * constants name intent extras for image, picture, folder, order and re-edit details.
 */
package com.ralteno.krome.android.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralteno.krome.android.R;

public class ImageTagActivity extends BaseActivity {
    /**
     * This class itself reads none of these extra keys.
     */
    public static final String IMAGE_PATH = "imagePath";
    public static final String IMAGE_URL = "imageUrl";
    public static final String PICTURE_ID = "pictureId";
    public static final String FOLDER_ID = "folderId";
    public static final String IS_REEDIT = "isReEdit";
    public static final String ORDER_ID = "orderId";
    public static final String REMAINING_FREE_REEDITS = "remainingFreeReedits";
    public static final String REEDIT_PRICE = "reeditPrice";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_image_tag);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, and returning false for any other item leaves it to
        // other handlers.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }
}
