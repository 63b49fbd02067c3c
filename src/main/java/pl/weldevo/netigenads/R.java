package pl.weldevo.netigenads;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010021;
        public static final int adSizes = 0x7f010022;
        public static final int adUnitId = 0x7f010023;
        public static final int buttonSize = 0x7f0100c6;
        public static final int circleCrop = 0x7f0100b0;
        public static final int colorScheme = 0x7f0100c7;
        public static final int imageAspectRatio = 0x7f0100af;
        public static final int imageAspectRatioAdjust = 0x7f0100ae;
        public static final int scopeUris = 0x7f0100c8;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0d005c;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0d0012;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0013;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0014;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0015;
        public static final int common_google_signin_btn_text_light = 0x7f0d005d;
        public static final int common_google_signin_btn_text_light_default = 0x7f0d0016;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0d0017;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0d0018;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0d0019;
        public static final int common_plus_signin_btn_text_dark = 0x7f0d005e;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0d001a;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0d001b;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0d001c;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0d001d;
        public static final int common_plus_signin_btn_text_light = 0x7f0d005f;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0d001e;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0d001f;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0d0020;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0d0021;
    }
    public static final class drawable {
        public static final int close = 0x7f020055;
        public static final int common_full_open_on_phone = 0x7f020056;
        public static final int common_google_signin_btn_icon_dark = 0x7f020057;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020058;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020059;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02005a;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02005b;
        public static final int common_google_signin_btn_icon_light = 0x7f02005c;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02005d;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02005e;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02005f;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020060;
        public static final int common_google_signin_btn_text_dark = 0x7f020061;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020062;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020063;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020064;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020065;
        public static final int common_google_signin_btn_text_light = 0x7f020066;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020067;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020068;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020069;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02006a;
        public static final int common_ic_googleplayservices = 0x7f02006b;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02006c;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02006d;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02006e;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02006f;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020070;
        public static final int common_plus_signin_btn_icon_light = 0x7f020071;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020072;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020073;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020074;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020075;
        public static final int common_plus_signin_btn_text_dark = 0x7f020076;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020077;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020078;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020079;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f02007a;
        public static final int common_plus_signin_btn_text_light = 0x7f02007b;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02007c;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02007d;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02007e;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02007f;
    }
    public static final class id {
        public static final int adImageLayout = 0x7f0e0063;
        public static final int adImageView = 0x7f0e0064;
        public static final int adjust_height = 0x7f0e001d;
        public static final int adjust_width = 0x7f0e001e;
        public static final int auto = 0x7f0e0027;
        public static final int closeAdImageView = 0x7f0e0065;
        public static final int dark = 0x7f0e0028;
        public static final int icon_only = 0x7f0e0024;
        public static final int light = 0x7f0e0029;
        public static final int none = 0x7f0e000e;
        public static final int rootAdsFragmentLayout = 0x7f0e0062;
        public static final int standard = 0x7f0e0025;
        public static final int wide = 0x7f0e0026;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0f0003;
    }
    public static final class layout {
        public static final int ad_layout = 0x7f04001c;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f070051;
    }
    public static final class string {
        public static final int accept = 0x7f08007c;
        public static final int common_google_play_services_enable_button = 0x7f080013;
        public static final int common_google_play_services_enable_text = 0x7f080014;
        public static final int common_google_play_services_enable_title = 0x7f080015;
        public static final int common_google_play_services_install_button = 0x7f080016;
        public static final int common_google_play_services_install_text_phone = 0x7f080017;
        public static final int common_google_play_services_install_text_tablet = 0x7f080018;
        public static final int common_google_play_services_install_title = 0x7f080019;
        public static final int common_google_play_services_notification_ticker = 0x7f08001a;
        public static final int common_google_play_services_unknown_issue = 0x7f08001b;
        public static final int common_google_play_services_unsupported_text = 0x7f08001c;
        public static final int common_google_play_services_unsupported_title = 0x7f08001d;
        public static final int common_google_play_services_update_button = 0x7f08001e;
        public static final int common_google_play_services_update_text = 0x7f08001f;
        public static final int common_google_play_services_update_title = 0x7f080020;
        public static final int common_google_play_services_updating_text = 0x7f080021;
        public static final int common_google_play_services_updating_title = 0x7f080022;
        public static final int common_google_play_services_wear_update_text = 0x7f080023;
        public static final int common_open_on_phone = 0x7f080024;
        public static final int common_signin_button_text = 0x7f080025;
        public static final int common_signin_button_text_long = 0x7f080026;
        public static final int create_calendar_message = 0x7f08007d;
        public static final int create_calendar_title = 0x7f08007e;
        public static final int decline = 0x7f08007f;
        public static final int dino_the_beast = 0x7f080081;
        public static final int dino_the_beast_url = 0x7f080082;
        public static final int store_picture_message = 0x7f08008f;
        public static final int store_picture_title = 0x7f080090;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0a00fd;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010021, 0x7f010022, 0x7f010023 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f0100ae, 0x7f0100af, 0x7f0100b0 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f0100c6, 0x7f0100c7, 0x7f0100c8 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class xml {
        public static final int app_tracker = 0x7f060000;
    }
}
