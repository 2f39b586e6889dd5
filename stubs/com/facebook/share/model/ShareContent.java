// Stand-in for the Facebook SDK's ShareContent: part of a sharing service that is not rebuilt here.
package com.facebook.share.model;

public abstract class ShareContent {
}
