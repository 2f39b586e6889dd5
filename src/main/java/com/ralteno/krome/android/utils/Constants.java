package com.ralteno.krome.android.utils;

public class Constants {

    /**
     * Facebook application id, passed to the Nanigans tracker.
     */
    public static final String FB_APP_ID = "000000000000000";
}
