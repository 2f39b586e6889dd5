package com.ralteno.krome.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.webkit.MimeTypeMap;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class GalleryHelper {


    public static final int SELECT_PICTURE = 101;
    public static final int SELECT_PICTURE_EXPRESS = 102;
    public static final int SELECT_PICTURE_LOOKBOOK = 103;
    public static final String KTMP_EXTENSION = ".ktmp";
    public static final double MILLIS_TO_HOURS = 2.77778e-7;
    public static final int MAX_TEMP_FILE_DURATION_HOURS = 4;
    private static Uri selectedUri;

    public static void openGalleryWithCamera(BaseActivity activity, int titleRes) {
        openGalleryWithCamera(activity, titleRes, null, true);
    }

    /**
     * Tracks the screen and event under a returning-user or trial-user label before opening the
     * picker.
     */
    public static void openGalleryWithCamera(BaseActivity activity, int titleRes, Bundle bundle, boolean promptCamera) {

        if(!Session.getInstance().isFirstTimeUser()){

            AnalyticsHelper.trackScreenview("Start New Order");
            JSONObject properties = Utils.jsonBuilder("type", "returning user", "source", "Home Button");
            MixpanelHelper.trackEvent("Start New Order",properties);
        }else{
            AnalyticsHelper.trackScreenview("Try Now For Free");
            JSONObject properties = Utils.jsonBuilder("type", "trial user", "source", "Home Button");
            MixpanelHelper.trackEvent("Start New Order",properties);
        }

        openGallery(activity,titleRes,bundle,promptCamera);

    }


    public static void openGallery(BaseActivity activity, int titleRes, Bundle bundle, boolean promptCamera) {

        // Only the storage permission is checked, but storage and camera are requested together.
        // When it is missing, only the request is made and no picker opens on this call.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            String readWrite = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String camera = android.Manifest.permission.CAMERA;
            String[] permissions = {readWrite, camera};

            activity.requestPermissions(R.string.permissions_request_message, permissions);
        } else {
            // Gallery Intent
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            // Only images
            galleryIntent.setType("image/*");

            // Chooser of filesystem options.
            Intent chooserIntent = galleryIntent;

            if(promptCamera){
                // Camera Intent
                List<Intent> cameraIntents = new ArrayList<>();

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> listCam = activity.getPackageManager().queryIntentActivities(captureIntent, 0);

                // The camera's output file is created before launch so its Uri can go into
                // EXTRA_OUTPUT. Its name carries the current millis, e.g.
                // "KROME_1500000000000.jpg".
                activity.filePic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                activity.filePic = new File(activity.filePic.getAbsolutePath() + "/Krome Photos");
                activity.filePic = new File(activity.filePic.getAbsolutePath() + "/KROME_" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                activity.filePic.getParentFile().mkdirs();

                try {
                    activity.filePic.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Kept in a static field for getPhotoPath, and its path also goes into
                // preferences, which outlive this process.
                selectedUri = Uri.fromFile(activity.filePic);

                SystemPreferencesHelper.savePreference(MyApplication.getContext(), "photoPath", selectedUri.getPath());

                // One copy of the capture intent is made per camera app, each pinned to its
                // package, so every app shows as its own chooser entry writing to the same file.
                for (ResolveInfo res : listCam) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedUri);
                    cameraIntents.add(intent);
                }


                // Add the camera options.
                chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
                // Initial intents are listed ahead of the gallery targets in the chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
            }

            // Start the Intent
            if (bundle != null && bundle.getString(HomeMenuItem.EXTRA_ORDER_TYPE, "").equals(HomeMenuItem.ORDER_TYPE_EXPRESS)) {
                activity.startActivityForResult(Intent.createChooser(chooserIntent, activity.getString(titleRes)), SELECT_PICTURE_EXPRESS);
            } else if(bundle != null && bundle.getString(HomeMenuItem.EXTRA_ORDER_TYPE, "").equals(HomeMenuItem.ORDER_TYPE_LOOKBOOK)){
                activity.startActivityForResult(Intent.createChooser(chooserIntent, activity.getString(titleRes)), SELECT_PICTURE_LOOKBOOK);
            }else {
                activity.startActivityForResult(Intent.createChooser(chooserIntent, activity.getString(titleRes)), SELECT_PICTURE);
            }
        }

    }


    /**
     *
     * @param data onActivityResultData
     * @return Uri of a temporary copy of the selected photo or null if there was an error.
     */
    public static Uri getPhotoPath(Intent data, Context context) {
        // A camera capture that writes to EXTRA_OUTPUT can come back with no data Uri, so the Uri
        // prepared before launch is used instead. If the process was killed while the camera ran,
        // the static Uri is gone and the path saved to preferences stands in for it.
        final boolean hasNoDataUri = data == null || data.getData() == null;
        final Uri selectedImageUri = !hasNoDataUri ? data.getData()
                : selectedUri != null ? selectedUri
                : Uri.fromFile(new File(SystemPreferencesHelper.getPreference(context, "photoPath")));

        // Save a temp copy in the external cache dir so it can be cleaned automatically.
        return saveTempFile(selectedImageUri, context);
    }

    /**
     * Copies the content behind the Uri into the external cache dir and returns a file Uri for the
     * copy. Any exception yields null.
     */
    private static Uri saveTempFile(Uri uri, Context activity) {
        Uri tempFileUri = null;
        File tmpDir = activity.getExternalCacheDir();
        try {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));

            // Falls back to ".jpeg" when the resolver reports no MIME type or the type has no
            // known extension.
            String extension = "." + (ext != null ? ext : "jpeg");

            String name = uri.getLastPathSegment();
            // A last segment may still contain '/' (e.g. "image/123" gives "123"), so only the
            // part after the last slash is kept.
            if (name.contains("/")) {
                int index = name.lastIndexOf("/");
                name = name.substring(index + 1);
            }
            // createTempFile needs a prefix of at least three characters, so a shorter name, such
            // as a media id "42", is replaced.
            if (name.length() < 3) {
                name = "your_photo";
            }

            // Random characters are added, so repeated picks of one photo don't collide.
            File tmpFile = File.createTempFile(name, extension, tmpDir);

            FileOutputStream os = new FileOutputStream(tmpFile);
            InputStream is = activity.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[1024];
            int count;
            // Read to the end of the stream: available() may report 0 before the data ends.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            is.close();
            os.flush();
            os.close();
            tempFileUri = Uri.fromFile(tmpFile);
        } catch (Exception ex) {
        }
        return tempFileUri;
    }

    /**
     * Deletes every file in the external cache dir older than the limit, not only copies made by
     * saveTempFile. Does nothing when external storage is unavailable.
     */
    public static void removeCachePhotos(Context activity) {
        File tmpDir = activity.getExternalCacheDir();
        if (tmpDir !=null) {
            File[] photos = tmpDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    long lastModified = file.lastModified();
                    // Hours are rounded, so with a limit of 4 a file aged 4.4 h (4) is kept and
                    // one aged 4.5 h (5) is deleted.
                    return hoursSinceLastModified(lastModified) > MAX_TEMP_FILE_DURATION_HOURS;
                }
            });
            if (photos != null) {
                for (File file : photos) {
                    try {
                        file.delete();
                    } catch (Exception e) {/*delete tmp files silent*/}
                }
            }
        }

    }

    /**
     * Example: 9,000,000 ms * 2.77778e-7 = 2.5 h, which rounds to 3. A modification time in the
     * future gives a negative value.
     */
    private static int hoursSinceLastModified(long lastModified) {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastModified;
        double hours = diffTime * MILLIS_TO_HOURS;
        return (int) Math.round(hours);
    }

    /**
     * Save the Bitmap to the Disk
     *
     * @param _bitmapScaled Image Bitmap
     * @return Complete path to the saved file.
     */
    private static String saveImagetoDisk(Bitmap _bitmapScaled) {

        //Check if our Folder exist, else create.
        File fFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        fFolder = new File(fFolder.getAbsolutePath() + "/Krome Photos");
        fFolder.mkdirs();

        //Name of the image to save
        fFolder = new File(fFolder.getAbsolutePath() + "/KROME_" + Calendar.getInstance().getTimeInMillis() + ".jpg");

        try {

            fFolder.createNewFile();
            FileOutputStream out = new FileOutputStream(fFolder);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            _bitmapScaled.compress(Bitmap.CompressFormat.PNG, 100, baos);

            out.flush();
            out.write(baos.toByteArray());
            out.close();

            // update the gallery with the latest image.
            galleryAddPic(fFolder.getAbsolutePath());

            return fFolder.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns null when the Uri cannot be opened or decoded.
     */
    public static Bitmap getBitmap(Uri selectedImageUri, Context context) {

        Bitmap bm = null;
        try {
            bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Maps orientation codes "6", "3" and "8" to 90, 180 and 270 degrees. Any other value gives 0.
     * The argument must not be null.
     */
    public static float getDegree(String orientation) {
        float degree = 0;

        if (orientation.equals("6")) {
            degree = 90;
        } else if (orientation.equals("3")) {
            degree = 180;
        } else if (orientation.equals("8")) {
            degree = 270;
        }
        return degree;
    }

    /**
     * Returns null when degree is 0, so callers must keep the original bitmap in that case.
     */
    public static Bitmap createRotatedBitmap(Bitmap bm, float degree) {

        Bitmap rotatedBitmap = null;
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(degree);

            rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }

        return rotatedBitmap;
    }

    /**
     * Calculate a power-of-two inSampleSize for use in a
     * BitmapFactory.Options object, doubling it while both
     * half dimensions divided by it stay larger than the
     * requested width and height.
     *
     * @param options   An options object with out*
     *                  params already populated (run through
     *                  a decode* method with inJustDecodeBounds
     *                  == true
     * @param reqWidth  The requested width of the resulting
     *                  bitmap
     * @param reqHeight The requested height of the resulting
     *                  bitmap
     * @return The value to be used for
     * inSampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    public static boolean hasImageCaptureBug() {

        // list of known devices that have the bug
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        // Matches only the exact "BRAND/PRODUCT/DEVICE" string of the listed builds.
        return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/"
                + android.os.Build.DEVICE);

    }

    private static void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);

        mediaScanIntent.setData(contentUri);
        MyApplication.getContext().sendBroadcast(mediaScanIntent);


    }

}
