/*
 * Reports which of four usage levels an image is large enough for. onCreate takes the image Uri
 * from the intent extras. onResume binds the views, decodes the image once and calls
 * setupImageUsage. That method prints the pixel size and marks each level pass or fail by checking
 * both sides against a fixed threshold. The next button only finishes the activity.
 */
package com.ralteno.krome.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ImageUsageActivity extends BaseActivity {
    public static final String IMAGE_URI = "IMAGE_URI";

    /**
     * Pixel thresholds for the four checks, applied in order to usage1_check through usage4_check.
     */
    private static final int IMAGE_USAGE_MARK1 = 400;
    private static final int IMAGE_USAGE_MARK2 = 700;
    private static final int IMAGE_USAGE_MARK3 = 1200;
    private static final int IMAGE_USAGE_MARK4 = 1800;

    TextView imageDimensions;
    ImageView imageUse1;
    ImageView imageUse2;
    ImageView imageUse3;
    ImageView imageUse4;
    Button buttonNext;

    Uri imageUri = null;
    Bitmap bitmap=null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_image_usage);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Only the Uri is kept here, and the bitmap is decoded later in onResume.
        imageUri = extras.getParcelable(IMAGE_URI);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The views and the click listener are looked up again on every resume.
        imageUse1 = (ImageView) findViewById(R.id.usage1_check);
        imageUse2 = (ImageView) findViewById(R.id.usage2_check);
        imageUse3 = (ImageView) findViewById(R.id.usage3_check);
        imageUse4 = (ImageView) findViewById(R.id.usage4_check);
        imageDimensions = (TextView) findViewById(R.id.usage_res_value);
        buttonNext = (Button) findViewById(R.id.usage_button_next);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carryOn();
            }});

        // The bitmap is decoded only while it is still null, so later resumes reuse it. If the
        // stream cannot be opened or cannot be decoded, bitmap stays null, setupImageUsage draws
        // nothing, and the next resume tries again.
        if(bitmap==null){
            InputStream is =null;
            try {
                is= this.getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setupImageUsage();
    }

    private void carryOn(){
        finish();
    }

    private void setupImageUsage(){
        // Without a bitmap, the dimension text and the check icons keep their layout defaults.
        if(bitmap!=null){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            imageDimensions.setText(String.format(Locale.getDefault(), "%d x %d", width, height));
            setImageFlag(imageUse1, calcCheck(width, height, IMAGE_USAGE_MARK1));
            setImageFlag(imageUse2, calcCheck(width, height, IMAGE_USAGE_MARK2));
            setImageFlag(imageUse3, calcCheck(width, height, IMAGE_USAGE_MARK3));
            setImageFlag(imageUse4, calcCheck(width, height, IMAGE_USAGE_MARK4));
        }
    }

    /**
     * Both sides must be strictly greater than the mark. Example: a 1920 x 1080 image passes 400
     * and 700 but fails 1200, since 1080 is not above 1200, and it also fails 1800. A 1200 x 1600
     * image fails 1200 as well, because equal to the mark does not pass.
     */
    private boolean calcCheck(int width, int height, int check){
        if( width > check && height > check ){
            return true;
        }
        else{
            return false;
        }
    }

    private void setImageFlag(ImageView view , boolean pass){
        if(pass){
            view.setImageResource(R.drawable.usage_pass);
        }
        else{
            view.setImageResource(R.drawable.usage_fail);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        // Returns true for every item, so all menu events count as handled.
        return true;
    }
}
