package com.google.android.gms.plus;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772072;
        public static final int circleCrop = 2130772051;
        public static final int colorScheme = 2130772073;
        public static final int imageAspectRatio = 2130772050;
        public static final int imageAspectRatioAdjust = 2130772049;
        public static final int scopeUris = 2130772074;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131558466;
        public static final int common_google_signin_btn_text_dark = 2131558583;
        public static final int common_google_signin_btn_text_dark_default = 2131558467;
        public static final int common_google_signin_btn_text_dark_disabled = 2131558468;
        public static final int common_google_signin_btn_text_dark_focused = 2131558469;
        public static final int common_google_signin_btn_text_dark_pressed = 2131558470;
        public static final int common_google_signin_btn_text_light = 2131558584;
        public static final int common_google_signin_btn_text_light_default = 2131558471;
        public static final int common_google_signin_btn_text_light_disabled = 2131558472;
        public static final int common_google_signin_btn_text_light_focused = 2131558473;
        public static final int common_google_signin_btn_text_light_pressed = 2131558474;
        public static final int common_plus_signin_btn_text_dark = 2131558585;
        public static final int common_plus_signin_btn_text_dark_default = 2131558475;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131558476;
        public static final int common_plus_signin_btn_text_dark_focused = 2131558477;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131558478;
        public static final int common_plus_signin_btn_text_light = 2131558586;
        public static final int common_plus_signin_btn_text_light_default = 2131558479;
        public static final int common_plus_signin_btn_text_light_disabled = 2131558480;
        public static final int common_plus_signin_btn_text_light_focused = 2131558481;
        public static final int common_plus_signin_btn_text_light_pressed = 2131558482;

        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837695;
        public static final int common_google_signin_btn_icon_dark = 2130837696;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837697;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837698;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837699;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837700;
        public static final int common_google_signin_btn_icon_light = 2130837701;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837702;
        public static final int common_google_signin_btn_icon_light_focused = 2130837703;
        public static final int common_google_signin_btn_icon_light_normal = 2130837704;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837705;
        public static final int common_google_signin_btn_text_dark = 2130837706;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837707;
        public static final int common_google_signin_btn_text_dark_focused = 2130837708;
        public static final int common_google_signin_btn_text_dark_normal = 2130837709;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837710;
        public static final int common_google_signin_btn_text_light = 2130837711;
        public static final int common_google_signin_btn_text_light_disabled = 2130837712;
        public static final int common_google_signin_btn_text_light_focused = 2130837713;
        public static final int common_google_signin_btn_text_light_normal = 2130837714;
        public static final int common_google_signin_btn_text_light_pressed = 2130837715;
        public static final int common_ic_googleplayservices = 2130837716;
        public static final int common_plus_signin_btn_icon_dark = 2130837717;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837718;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837719;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837720;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837721;
        public static final int common_plus_signin_btn_icon_light = 2130837722;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837723;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837724;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837725;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837726;
        public static final int common_plus_signin_btn_text_dark = 2130837727;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837728;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837729;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837730;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837731;
        public static final int common_plus_signin_btn_text_light = 2130837732;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837733;
        public static final int common_plus_signin_btn_text_light_focused = 2130837734;
        public static final int common_plus_signin_btn_text_light_normal = 2130837735;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837736;
        public static final int ic_plusone_medium_off_client = 2130837797;
        public static final int ic_plusone_small_off_client = 2130837798;
        public static final int ic_plusone_standard_off_client = 2130837799;
        public static final int ic_plusone_tall_off_client = 2130837800;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131623973;
        public static final int adjust_width = 2131623974;
        public static final int auto = 2131623983;
        public static final int dark = 2131623984;
        public static final int icon_only = 2131623980;
        public static final int light = 2131623985;
        public static final int none = 2131623960;
        public static final int normal = 2131623956;
        public static final int standard = 2131623981;
        public static final int wide = 2131623982;
        public static final int wrap_content = 2131623986;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427338;

        private integer() {
        }
    }

    public static final class layout {
        private layout() {
        }
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099648;

        private raw() {
        }
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131165315;
        public static final int auth_google_play_services_client_google_display_name = 2131165316;
        public static final int common_google_play_services_api_unavailable_text = 2131165218;
        public static final int common_google_play_services_enable_button = 2131165219;
        public static final int common_google_play_services_enable_text = 2131165220;
        public static final int common_google_play_services_enable_title = 2131165221;
        public static final int common_google_play_services_install_button = 2131165222;
        public static final int common_google_play_services_install_text_phone = 2131165223;
        public static final int common_google_play_services_install_text_tablet = 2131165224;
        public static final int common_google_play_services_install_title = 2131165225;
        public static final int common_google_play_services_invalid_account_text = 2131165226;
        public static final int common_google_play_services_invalid_account_title = 2131165227;
        public static final int common_google_play_services_network_error_text = 2131165228;
        public static final int common_google_play_services_network_error_title = 2131165229;
        public static final int common_google_play_services_notification_ticker = 2131165230;
        public static final int common_google_play_services_restricted_profile_text = 2131165231;
        public static final int common_google_play_services_restricted_profile_title = 2131165232;
        public static final int common_google_play_services_sign_in_failed_text = 2131165233;
        public static final int common_google_play_services_sign_in_failed_title = 2131165234;
        public static final int common_google_play_services_unknown_issue = 2131165235;
        public static final int common_google_play_services_unsupported_text = 2131165236;
        public static final int common_google_play_services_unsupported_title = 2131165237;
        public static final int common_google_play_services_update_button = 2131165238;
        public static final int common_google_play_services_update_text = 2131165239;
        public static final int common_google_play_services_update_title = 2131165240;
        public static final int common_google_play_services_updating_text = 2131165241;
        public static final int common_google_play_services_updating_title = 2131165242;
        public static final int common_google_play_services_wear_update_text = 2131165243;
        public static final int common_open_on_phone = 2131165244;
        public static final int common_signin_button_text = 2131165245;
        public static final int common_signin_button_text_long = 2131165246;

        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        private styleable() {
        }
    }

    private R() {
    }
}
