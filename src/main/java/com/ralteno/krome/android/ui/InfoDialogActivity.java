/*
 * Shows a configurable dialog whose layout, titles, body and button labels come from intent
 * extras, then tells the caller which button was pressed. Resource ids take precedence over text.
 * The dialog title uses its id before the text extra, and the body uses its id, then HTML, then
 * plain text. The right button returns RESULT_RIGHT_BTN, except that when its label is the "more"
 * string and a target class was resolved, it opens that class and the dialog stays open. The left
 * button returns RESULT_LEFT_BTN, or just finishes without setting a result when its label is the
 * "close" string.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralteno.krome.android.R;

/**
 * Dialog activity that allows user to click right or left buttons.
 * the right button can have actions.
 */
public class InfoDialogActivity extends BaseActivity {
    public static final String LEFT_BUTTON_RES_ID = "leftResId";
    public static final String RIGHT_BUTTON_RES_ID = "rightResId";
    public static final String DIALOG_TITLE_RES_ID = "dialogTitleResId";
    public static final String TITLE_RES_ID = "titleResId";
    public static final String BODY_RES_ID = "bodyResId";
    public static final String BODY_TEXT = "bodyText";
    public static final String DIALOG_TITLE_TEXT = "dialogTitleText";
    public static final String CUSTOM_LAYOUT_ID = "CUSTOM_LAYOUT_ID";
    public static final String TARGET_CLASS = "targetClass";
    /**
     * Not read here. Both results hand back the launching intent, so the caller can read this id
     * from the result data to tell dialogs apart.
     */
    public static final String DIALOG_ID = "id";
    public static final String LEFT_ALIGN = "leftAlign";
    public static final String BODY_HTML = "BODY_HTML";
    /**
     * Result codes passed to setResult, which the caller compares against when the result arrives.
     */
    public static final int RESULT_LEFT_BTN = 15;
    public static final int RESULT_RIGHT_BTN = 16;

    private Button btnRight;
    private Button btnLeft;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // A missing or zero extra falls back to the default layout. A custom layout must provide
        // dialog_title, text_body and btn_right. text_title and btn_left may be absent because
        // they are null-checked.
        int customLayout = getIntent().getIntExtra(CUSTOM_LAYOUT_ID, 0);

        if (customLayout > 0) {
            setContentView(customLayout);
        } else {
            setContentView(R.layout.activity_info_dialog);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later, touching outside the dialog window does not dismiss it.
            setFinishOnTouchOutside(false);
        }

        // Missing id extras default to -1, and each id is used only when it is above zero, so an
        // absent extra leaves the layout's own text in place.
        int leftResId = getIntent().getIntExtra(LEFT_BUTTON_RES_ID, -1);
        int rightResId = getIntent().getIntExtra(RIGHT_BUTTON_RES_ID, -1);
        int dialogTitleResId = getIntent().getIntExtra(DIALOG_TITLE_RES_ID, -1);
        int titleResId = getIntent().getIntExtra(TITLE_RES_ID, -1);
        int bodyResId = getIntent().getIntExtra(BODY_RES_ID, -1);
        String bodyText = getIntent().getStringExtra(BODY_TEXT);
        Spanned bodyHtmlText = null;

        if (getIntent().getStringExtra(BODY_HTML) != null) {
            bodyHtmlText = Html.fromHtml(getIntent().getStringExtra(BODY_HTML));
        }

        String dialogText = getIntent().getStringExtra(DIALOG_TITLE_TEXT);
        String targetClassName = getIntent().getStringExtra(TARGET_CLASS);
        boolean leftAlign = getIntent().getBooleanExtra(LEFT_ALIGN, false);

        TextView dialogTitleView = (TextView) findViewById(R.id.dialog_title);
        TextView title = (TextView) findViewById(R.id.text_title);
        TextView body = (TextView) findViewById(R.id.text_body);
        btnRight = (Button) findViewById(R.id.btn_right);
        btnLeft = (Button) findViewById(R.id.btn_left);

        // the right button opens this class when it reads "more"
        if (targetClassName != null) {
            try {
                // If the name cannot be resolved, the exception is only printed and the tag stays
                // unset. A "more" click then falls back to returning RESULT_RIGHT_BTN.
                Class<?> clazz = Class.forName(targetClassName);
                btnRight.setTag(clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (dialogTitleResId > 0) {
            dialogTitleView.setText(dialogTitleResId);
        } else {
            if (dialogText != null && !dialogText.isEmpty()) {
                dialogTitleView.setText(dialogText);
            }
        }

        // Without a title id, the optional title view is hidden entirely rather than left showing
        // layout text.
        if (title != null) {
            if (titleResId > 0) {
                title.setText(titleResId);
            } else {
                title.setVisibility(View.GONE);
            }
        }

        if (bodyResId > 0) {
            body.setText(bodyResId);
        } else {
            if (bodyHtmlText != null) {
                body.setText(bodyHtmlText);
            } else {
                // An empty plain-text body is ignored, so the body keeps whatever the layout
                // shows.
                if (bodyText != null && !bodyText.isEmpty()) {
                    body.setText(bodyText);
                }
            }
        }

        if (rightResId > 0) {
            btnRight.setText(rightResId);
        }

        // The left label is applied only when the layout has a left button.
        if (leftResId > 0 && btnLeft != null) {
            btnLeft.setText(leftResId);
        }

        // Without the flag, the body keeps the gravity set in the layout.
        if (leftAlign) {
            body.setGravity(Gravity.LEFT);
        }

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared with the localized "more" string at click time, so passing
                // that string as rightResId is what turns on navigation. Example: rightResId set
                // to R.string.more plus a resolvable TARGET_CLASS opens that activity and leaves
                // the dialog open. Any other label sets the result and finishes.
                if (btnRight.getText().equals(getString(R.string.more))) {
                    if (btnRight.getTag() != null && btnRight.getTag() instanceof java.lang.Class) {
                        Intent intent = new Intent(InfoDialogActivity.this, (Class<?>) btnRight.getTag());
                        startActivity(intent);
                    } else {
                        // The launching intent is handed back as the result data, so the caller
                        // sees its own extras again.
                        setResult(RESULT_RIGHT_BTN, getIntent());
                        finish();
                    }
                } else {
                    setResult(RESULT_RIGHT_BTN, getIntent());
                    finish();
                }
            }
        });

        View leftBtn = findViewById(R.id.btn_left);
        if (leftBtn != null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button leftBtn = (Button) v;
                    // A "close" label finishes without setting a result here, so the caller does
                    // not receive RESULT_LEFT_BTN.
                    if (leftBtn.getText().equals(getString(R.string.close))) {
                        finish();
                    } else {
                        setResult(RESULT_LEFT_BTN, getIntent());
                        finish();
                    }
                }
            });
        }
    }
}
