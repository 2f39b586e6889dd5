// Stand-in for the Facebook SDK's CallbackManager: part of a sign-in service that is not rebuilt here.
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results of Facebook flows. The stand-in's login answers without starting
 * an activity, so no result here belongs to it and none is consumed.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
