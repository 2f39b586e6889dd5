// Stand-in for the Facebook SDK's AppEventsConstants: names for a tracking service that is not rebuilt here.
package com.facebook.appevents;

public final class AppEventsConstants {

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";

    private AppEventsConstants() {
    }
}
