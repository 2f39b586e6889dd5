// Stand-in for the Facebook SDK's SharePhotoContent: part of a sharing service that is not rebuilt here.
package com.facebook.share.model;

/**
 * Photo content for the share dialog. The app only names the class, to ask whether photos can be
 * shared.
 */
public final class SharePhotoContent extends ShareContent {

    private SharePhotoContent() {
    }
}
