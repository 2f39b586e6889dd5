// Stand-in for the Facebook SDK's ShareDialog: part of a sharing service that is not rebuilt here.
package com.facebook.share.widget;

import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * Photos are shared through the Facebook app, so photo content can be shown only when that app
 * (com.facebook.katana) is installed. The check needs FacebookSdk.sdkInitialize to have run;
 * before that nothing can be shown.
 */
public final class ShareDialog {

    private static final String FACEBOOK_APP = "com.facebook.katana";

    private ShareDialog() {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null || !SharePhotoContent.class.equals(contentType)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
