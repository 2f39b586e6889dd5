package com.ralteno.krome.android.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.entities.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by screens, services and trackers.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * File in the app's private storage that holds the thumbnail of the user's last order.
     */
    private static final String USER_THUMBNAIL_FILE = "user_thumbnail.png";

    private Utils() {
    }

    /**
     * Builds a JSON object from alternating keys and values, e.g. ("source", "Side Menu") gives
     * {"source":"Side Menu"}. A key without a value is left out.
     */
    public static JSONObject jsonBuilder(String... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Money text with two decimals and thousands separators, e.g. 13 gives "13.00" and 1234.5
     * gives "1,234.50".
     */
    public static String formatPrice(double price) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }

    /**
     * Plain amount rounded to cents without trailing zeros or separators, e.g. 9.99 gives "9.99"
     * and 10 gives "10".
     */
    public static String formatPriceTrimmed(double price) {
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Two decimals, no separators, e.g. 1234.5 gives "1234.50".
     */
    public static String formatTwoDecimals(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Up to two decimals without the sign, e.g. 20 gives "20" and 12.5 gives "12.5".
     */
    public static String formatPercentage(double percentage) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(percentage);
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. (2.345, 2) gives 2.35. NaN and
     * infinities are returned as they are.
     */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Removes diacritics, e.g. "José" gives "Jose".
     */
    public static String stripAccents(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static boolean hasValidEmailFormat(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the text as HTML with clickable links.
     */
    public static void setHtmlText(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The display name the content provider gives, or else the last segment of the path.
     */
    public static String getFilenameFromUri(Uri uri, ContentResolver contentResolver) {
        String filename = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    filename = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (filename == null) {
            filename = uri.getLastPathSegment();
        }
        return filename;
    }

    /**
     * Writes the session's order thumbnail to private storage. Does nothing when there is none.
     */
    public static void saveUserThumbnail() {
        Bitmap thumbnail = Session.getInstance().getThumbnail();
        if (thumbnail == null) {
            return;
        }
        File file = new File(MyApplication.getContext().getFilesDir(), USER_THUMBNAIL_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save the user thumbnail", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteUserThumbnail() {
        File file = new File(MyApplication.getContext().getFilesDir(), USER_THUMBNAIL_FILE);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Opens this app's page in the store.
     */
    public static void goToMarket(Context context) {
        openMarket(context, context.getPackageName());
    }

    /**
     * Opens the store page of another app.
     */
    public static void openMarketFor(String packageName) {
        openMarket(MyApplication.getContext(), packageName);
    }

    /**
     * Starts the app with this package name, or opens its store page when it is not installed.
     */
    public static void startNewActivity(String packageName) {
        Context context = MyApplication.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openMarketFor(packageName);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The store app is tried first, then the store's web page.
     */
    private static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
