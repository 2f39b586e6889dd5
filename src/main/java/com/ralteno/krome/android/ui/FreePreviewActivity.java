package com.ralteno.krome.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.squareup.picasso.Picasso;

/**
 * Shows the free-trial offer to a first-time user, then opens the photo picker. BaseActivity
 * takes the picked photo on to the tag screen; this screen stays below it, so Back from there
 * offers the pick again.
 */
public class FreePreviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_free_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView image = (ImageView) findViewById(R.id.image_free_preview);
        Picasso.with(this).load(Session.getInstance().getFirstTimeUserUrl()).placeholder(R.drawable.placeholder).into(image);

        findViewById(R.id.btn_free_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryHelper.openGalleryWithCamera(FreePreviewActivity.this, R.string.title_chooser);
            }
        });
    }
}
