package com.ralteno.krome.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.TagsManager;

/**
 * Photo on which the user pins numbered edit requests. A tap on a pin reports that tag; a tap
 * elsewhere adds a new tag there, numbered and saved in TagsManager, and reports it. The pins of
 * every tag in TagsManager are drawn over the image as small numbered circles.
 */
public class PinableImageView extends ImageView {

    public interface PinableImageViewListener {
        /**
         * A new tag was added at the tapped position and saved in TagsManager.
         */
        void onTagCreated(TagBox tag);

        /**
         * An existing pin was tapped.
         */
        void onTagClicked(TagBox tag);

        /**
         * A tap asked for a new tag while MAX_TAGS already exist.
         */
        void onTagCreationFailed();

        /**
         * A tap asked for a new tag before the edit options were loaded. The event is a copy that
         * can be passed to onTouchEvent again once they are.
         */
        void onEditListUnavailble(MotionEvent event);
    }

    public static final int MAX_TAGS = 10;
    private static final int PIN_SIZE_DP = 30;

    private PinableImageViewListener mListener;
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPinSize;

    public PinableImageView(Context context) {
        super(context);
        init();
    }

    public PinableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPinSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_SIZE_DP,
                getResources().getDisplayMetrics()));

        mPinPaint.setStyle(Paint.Style.FILL);
        mPinPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mPinSize / 12f);
        mBorderPaint.setColor(Color.WHITE);

        mNumberPaint.setColor(Color.WHITE);
        mNumberPaint.setTextAlign(Paint.Align.CENTER);
        mNumberPaint.setFakeBoldText(true);
        mNumberPaint.setTextSize(mPinSize * 0.55f);
    }

    public void setPinableImageViewListener(PinableImageViewListener listener) {
        mListener = listener;
    }

    /**
     * Removes the tag from TagsManager, which renumbers the rest, and its pin from the image.
     */
    public void deleteTag(TagBox tag) {
        TagsManager.getInstance().deleteTag(tag);
        invalidate();
    }

    /**
     * Snapshot of the view as shown: the image with its pins.
     */
    public Bitmap convertToBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tags are placed on the finger going down, so a single forwarded down event is a tap.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());

        TagBox touched = findTag(x, y);
        if (touched != null) {
            if (mListener != null) {
                mListener.onTagClicked(touched);
            }
        } else if (EditOptionsManager.getInstance().getEditCategories().isEmpty()) {
            if (mListener != null) {
                mListener.onEditListUnavailble(MotionEvent.obtain(event));
            }
        } else if (TagsManager.getInstance().getTagBoxes().size() >= MAX_TAGS) {
            if (mListener != null) {
                mListener.onTagCreationFailed();
            }
        } else {
            // The pin is centred on the touch and kept inside the view.
            int left = Math.max(0, Math.min(x - mPinSize / 2, getWidth() - mPinSize));
            int top = Math.max(0, Math.min(y - mPinSize / 2, getHeight() - mPinSize));
            TagBox tag = new TagBox(left, top, mPinSize, mPinSize, TagsManager.getInstance().getBoxNumber());
            TagsManager.getInstance().saveTag(tag);
            invalidate();
            if (mListener != null) {
                mListener.onTagCreated(tag);
            }
        }
        return true;
    }

    /**
     * The last drawn pin (the one on top) under the point, or null.
     */
    private TagBox findTag(int x, int y) {
        TagBox found = null;
        for (TagBox tag : TagsManager.getInstance().getTagBoxes()) {
            if (x >= tag.getX() && x <= tag.getX() + tag.getWidth()
                    && y >= tag.getY() && y <= tag.getY() + tag.getHeight()) {
                found = tag;
            }
        }
        return found;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (TagBox tag : TagsManager.getInstance().getTagBoxes()) {
            float radius = Math.min(tag.getWidth(), tag.getHeight()) / 2f;
            float cx = tag.getX() + tag.getWidth() / 2f;
            float cy = tag.getY() + tag.getHeight() / 2f;
            canvas.drawCircle(cx, cy, radius, mPinPaint);
            canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);

            String number = String.valueOf(tag.getNumber());
            // Baseline placed so the digits sit centred vertically.
            float baseline = cy - (mNumberPaint.descent() + mNumberPaint.ascent()) / 2;
            canvas.drawText(number, cx, baseline, mNumberPaint);
        }
    }
}
