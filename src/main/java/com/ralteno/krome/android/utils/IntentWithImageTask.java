/*
 * Downloads an image on a background thread into the Krome Photos folder under the public Pictures
 * directory. If the download worked, it then starts an activity for the app URL given at
 * construction. A progress dialog on the activity is shown before the work starts and dismissed
 * after it ends, bracketing the download.
 */
package com.ralteno.krome.android.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IntentWithImageTask extends AsyncTask<String, Void, Uri> {

    private BaseActivity activity;
    private String appUrl;

    /**
     * The activity is used in onPreExecute and onPostExecute for the progress dialog and the
     * toast.
     */
    public IntentWithImageTask(BaseActivity activity, String appUrl) {
        this.activity = activity;
        this.appUrl = appUrl;

    }

    @Override
    protected void onPreExecute() {
        activity.showProgressDialog();

        super.onPreExecute();
    }

    /**
     * Only urls[0] is used. The file is named by the KP-File response header and replaces any
     * existing file of that name, and any exception returns null.
     */
    @Override
    protected Uri doInBackground(String... urls) {

        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            String fileName = connection.getHeaderField("KP-File");

            //Check if our Folder exist, else create.
            File fFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            fFolder = new File(fFolder.getAbsolutePath() + "/Krome Photos");
            fFolder.mkdirs();

            //Name of the image to save
            fFolder = fileInFolder(fFolder, fileName);

            // Download the Image from the Internet
            FileOutputStream fos = new FileOutputStream(fFolder);
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();

            return Uri.fromFile(fFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rejects any name whose canonical path falls outside the folder, such as ../x.jpg, by
     * throwing, which doInBackground turns into a null result.
     */
    private static File fileInFolder(File folder, String name) throws IOException {
        File file = new File(folder.getAbsolutePath() + "/" + name);
        String base = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    @Override
    protected void onPostExecute(Uri result) {
        // The dialog is dismissed before the activity for appUrl is started. A failed download
        // (null result) starts nothing and says so.
        activity.dismissProgressDialog();
        if (result != null) {
            Utils.startNewActivity(appUrl);
        } else {
            Toast.makeText(activity, R.string.image_not_downloaded, Toast.LENGTH_SHORT).show();
        }


        super.onPostExecute(result);
    }
}
