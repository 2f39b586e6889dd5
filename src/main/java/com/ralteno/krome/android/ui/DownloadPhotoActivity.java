/*
 * Downloads photoUrl as soon as the dialog opens: ImageDownloaderTask updates the progress bar and
 * then calls onImageDownloaded or onImageDownloadError, which set the title and show a toast. The
 * upgrade button requests an invoice of type Upgrade. When the response reaches onServiceExecuted,
 * it fills the invoice and starts OrderSummaryActivity for a result. When that activity returns
 * RESULT_UPGRADED, this dialog passes the same result to its own caller, hides the upgrade block
 * and starts the download again. The invoice and the ids from the intent are the state these steps
 * share.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.utils.ImageDownloaderTask;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GenerateInvoice;

/**
 * Dialog that downloads the full-resolution photo into Pictures. A free-trial photo comes with
 * its watermark and the dialog offers the upgrade; once upgraded, result 54 goes back to the
 * caller and the photo is downloaded again without the watermark.
 */
public class DownloadPhotoActivity extends BaseActivity implements ImageDownloaderTask.ImageDownloadListener {
    /**
     * Extra keys callers put on the intent; missing int extras read as 0 and a missing URL as
     * null.
     */
    public static final String ORDER_ID = "orderID";
    public static final String PHOTO_ID = "photoID";
    public static final String PHOTO_URL = "photoUrl";
    public static final String FOLDER_ID = "folderId";
    public static final String IS_FREE_TRIAL = "isFreeTrial";

    private int orderId;
    private int photoId;
    private String photoUrl;
    private int folderId;
    /**
     * Created in onCreate with type Upgrade, filled from the invoice response, then handed to the
     * order summary as an extra.
     */
    private Invoice invoice;

    private TextView textTitle;
    private ProgressBar progress;
    private View layoutUpgrade;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_download_photo);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // A tap outside the dialog does not end it; the close button or back does. The version
            // check is why the method carries SuppressLint.
            setFinishOnTouchOutside(false);
        }

        orderId = getIntent().getIntExtra(ORDER_ID, 0);
        photoId = getIntent().getIntExtra(PHOTO_ID, 0);
        photoUrl = getIntent().getStringExtra(PHOTO_URL);
        folderId = getIntent().getIntExtra(FOLDER_ID, 0);

        invoice = new Invoice();
        invoice.setType(InvoiceType.Upgrade);

        textTitle = (TextView) findViewById(R.id.text_title_download);
        progress = (ProgressBar) findViewById(R.id.progress_download);
        layoutUpgrade = findViewById(R.id.layout_download_upgrade);
        // Shown only when the caller says the photo is a free trial; a missing extra hides it.
        layoutUpgrade.setVisibility(getIntent().getBooleanExtra(IS_FREE_TRIAL, false) ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixpanelHelper.trackEvent("View and Share Event", Utils.jsonBuilder("action", "upgrade", "source", "Download"));
                // The response arrives in onServiceExecuted, which then opens the order summary.
                GenerateInvoice.executeRequest(DownloadPhotoActivity.this, invoice.getType());
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts in onCreate, so each time the activity is recreated it starts another download.
        download();
    }

    private void download() {
        textTitle.setText(R.string.download_photo_in_progress);
        // Resets the bar for the second download after an upgrade.
        progress.setProgress(0);
        // A new task is created on each call because an AsyncTask can be executed only once.
        new ImageDownloaderTask(progress, this).execute(photoUrl);
    }

    @Override
    public void onImageDownloaded() {
        Toast.makeText(this, R.string.image_donwloaded, Toast.LENGTH_SHORT).show();
        textTitle.setText(R.string.download_complete);
    }

    @Override
    public void onImageDownloadError() {
        Toast.makeText(this, R.string.image_not_downloaded, Toast.LENGTH_SHORT).show();
        textTitle.setText(R.string.image_not_downloaded);
    }

    @Override
    public void onServiceExecuted(String service, String response) {
        super.onServiceExecuted(service, response);

        // Matched with contains on the service name; responses from any other service are ignored
        // here.
        if (service.contains(GenerateInvoice.getServiceName())) {
            invoice.loadFromJSON(response);
            goToUpgrade();
        }
    }

    private void goToUpgrade() {
        Intent intent = new Intent(this, OrderSummaryActivity.class);
        intent.putExtra("orderReq", getString(R.string.upgrade_order_summary));
        intent.putExtra("folderId", folderId);
        // Sent as a Uri built from the same URL used for the download.
        intent.putExtra("picturePath", Uri.parse(photoUrl));
        intent.putExtra("orderId", orderId);
        intent.putExtra("pictureId", photoId);
        intent.putExtra("isUpgrade", true);
        intent.putExtra("INVOICE", invoice);
        // The request code is checked in onActivityResult to recognize the return from the
        // summary.
        startActivityForResult(intent, UPGRADE_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the upgrade the same address serves the photo without the watermark.
        if (requestCode == UPGRADE_INTENT && resultCode == RESULT_UPGRADED) {
            // Set before downloading again, so the caller still receives the upgrade result if the
            // dialog is closed during the new download.
            setResult(RESULT_UPGRADED);
            layoutUpgrade.setVisibility(View.GONE);
            download();
        }
        // Called for every result, so the base class also sees request codes this dialog does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
