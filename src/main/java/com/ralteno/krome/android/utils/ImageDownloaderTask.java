/*
 * Downloads one image from a URL on a background thread into a Krome Photos folder under the
 * public Pictures directory, showing percentage progress on an optional progress bar. The server's
 * KP-File header supplies the file name, a counter suffix avoids overwriting existing files, and
 * the finished file is announced to the media scanner. The outcome reaches the listener on the
 * main thread as success or error.
 */
package com.ralteno.krome.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.ralteno.krome.android.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloaderTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * May be null, in which case progress updates are dropped.
     */
    private ProgressBar progress = null;
    private ImageDownloadListener listener = null;

    public ImageDownloaderTask(ProgressBar progress, ImageDownloadListener listener){
        this.progress = progress;
        this.listener = listener;
    }

    /**
     * Only urls[0] is used. Any exception along the way, including a missing or unusable file
     * name, is logged and turns into false.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // getting file length
            int lengthOfFile = connection.getContentLength();
            // The length and name come from this connection, while the bytes are read from the
            // separate stream opened next.
            String fileName = connection.getHeaderField("KP-File");

            InputStream is = url.openStream();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(is, 8192);

            //Check if our Folder exist, else create.
            File fFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            fFolder = new File(fFolder.getAbsolutePath() + "/Krome Photos");
            fFolder.mkdirs();

            //Name of the image to save
            fFolder = fileInFolder(fFolder, fileName);

            int i = 1;
            // Loops until a free name is found, inserting the counter before the last dot: with
            // photo.jpg taken, photo(1).jpg is tried, then photo(2).jpg.
            while(fFolder.exists()){

                fFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                fFolder = new File(fFolder.getAbsolutePath() + "/Krome Photos");

                //Name of the image to save, with a counter suffix
                fFolder = fileInFolder(fFolder, fileName.substring(0, fileName.lastIndexOf("."))+"("+i+")"+fileName.substring(fileName.lastIndexOf("."),fileName.length()));

                i++;
            }
            OutputStream output = new FileOutputStream(fFolder);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                // Progress is computed in long arithmetic before the cast, so 512 of 2048 bytes
                // gives 512*100/2048 = 25.
                total += count;
                // publishing the progress....
                publishProgress((int)(total*100/lengthOfFile));

                // writing data to file
                output.write(data,0,count);
            }

            // Guarantees a final 100 whatever the rounding in the last update.
            publishProgress(100);

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // update the gallery with the latest image.
            galleryAddPic(fFolder.getAbsolutePath());

        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Exceptions thrown by the listener are printed and not propagated.
     */
    protected void onPostExecute(Boolean result) {
        try {
            if (!result) {
                listener.onImageDownloadError();
            } else {
                listener.onImageDownloaded();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        super.onPostExecute(result);
    }


    protected void onProgressUpdate(Integer... progressUpdate) {
        if(progress != null) {
            progress.setProgress(progressUpdate[0]);
        }
        super.onProgressUpdate(progressUpdate);
    }

    /**
     * Canonical paths resolve .. and similar segments, so a name such as ../x.jpg that lands
     * outside the folder throws instead of returning a file.
     */
    private static File fileInFolder(File folder, String name) throws IOException {
        File file = new File(folder.getAbsolutePath() + "/" + name);
        String base = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private void galleryAddPic(String path) {
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
       MyApplication.getContext().sendBroadcast(mediaScanIntent);
    }

    public interface ImageDownloadListener{
        void onImageDownloaded();
        void onImageDownloadError();
    }
}
