package com.google.android.gms.measurement;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130772079;
        public static final int buttonSize = 2130772105;
        public static final int cameraBearing = 2130772064;
        public static final int cameraTargetLat = 2130772065;
        public static final int cameraTargetLng = 2130772066;
        public static final int cameraTilt = 2130772067;
        public static final int cameraZoom = 2130772068;
        public static final int circleCrop = 2130772062;
        public static final int colorScheme = 2130772106;
        public static final int imageAspectRatio = 2130772061;
        public static final int imageAspectRatioAdjust = 2130772060;
        public static final int liteMode = 2130772069;
        public static final int mapType = 2130772063;
        public static final int scopeUris = 2130772107;
        public static final int uiCompass = 2130772070;
        public static final int uiMapToolbar = 2130772078;
        public static final int uiRotateGestures = 2130772071;
        public static final int uiScrollGestures = 2130772072;
        public static final int uiTiltGestures = 2130772073;
        public static final int uiZoomControls = 2130772074;
        public static final int uiZoomGestures = 2130772075;
        public static final int useViewLifecycle = 2130772076;
        public static final int zOrderOnTop = 2130772077;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131623942;
        public static final int common_google_signin_btn_text_dark = 2131623972;
        public static final int common_google_signin_btn_text_dark_default = 2131623943;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623944;
        public static final int common_google_signin_btn_text_dark_focused = 2131623945;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623946;
        public static final int common_google_signin_btn_text_light = 2131623973;
        public static final int common_google_signin_btn_text_light_default = 2131623947;
        public static final int common_google_signin_btn_text_light_disabled = 2131623948;
        public static final int common_google_signin_btn_text_light_focused = 2131623949;
        public static final int common_google_signin_btn_text_light_pressed = 2131623950;
        public static final int common_plus_signin_btn_text_dark = 2131623974;
        public static final int common_plus_signin_btn_text_dark_default = 2131623951;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131623952;
        public static final int common_plus_signin_btn_text_dark_focused = 2131623953;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131623954;
        public static final int common_plus_signin_btn_text_light = 2131623975;
        public static final int common_plus_signin_btn_text_light_default = 2131623955;
        public static final int common_plus_signin_btn_text_light_disabled = 2131623956;
        public static final int common_plus_signin_btn_text_light_focused = 2131623957;
        public static final int common_plus_signin_btn_text_light_pressed = 2131623958;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837604;
        public static final int common_google_signin_btn_icon_dark = 2130837605;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837606;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837607;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837608;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837609;
        public static final int common_google_signin_btn_icon_light = 2130837610;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837611;
        public static final int common_google_signin_btn_icon_light_focused = 2130837612;
        public static final int common_google_signin_btn_icon_light_normal = 2130837613;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837614;
        public static final int common_google_signin_btn_text_dark = 2130837615;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837616;
        public static final int common_google_signin_btn_text_dark_focused = 2130837617;
        public static final int common_google_signin_btn_text_dark_normal = 2130837618;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837619;
        public static final int common_google_signin_btn_text_light = 2130837620;
        public static final int common_google_signin_btn_text_light_disabled = 2130837621;
        public static final int common_google_signin_btn_text_light_focused = 2130837622;
        public static final int common_google_signin_btn_text_light_normal = 2130837623;
        public static final int common_google_signin_btn_text_light_pressed = 2130837624;
        public static final int common_ic_googleplayservices = 2130837625;
        public static final int common_plus_signin_btn_icon_dark = 2130837626;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837627;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837628;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837629;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837630;
        public static final int common_plus_signin_btn_icon_light = 2130837631;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837632;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837633;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837634;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837635;
        public static final int common_plus_signin_btn_text_dark = 2130837636;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837637;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837638;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837639;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837640;
        public static final int common_plus_signin_btn_text_light = 2130837641;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837642;
        public static final int common_plus_signin_btn_text_light_focused = 2130837643;
        public static final int common_plus_signin_btn_text_light_normal = 2130837644;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837645;
        public static final int powered_by_google_dark = 2130837688;
        public static final int powered_by_google_light = 2130837689;
    }

    public static final class id {
        public static final int adjust_height = 2131689494;
        public static final int adjust_width = 2131689495;
        public static final int auto = 2131689516;
        public static final int dark = 2131689517;
        public static final int hybrid = 2131689496;
        public static final int icon_only = 2131689513;
        public static final int light = 2131689518;
        public static final int none = 2131689493;
        public static final int normal = 2131689482;
        public static final int satellite = 2131689497;
        public static final int standard = 2131689514;
        public static final int terrain = 2131689498;
        public static final int wide = 2131689515;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558401;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131100109;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131231114;
        public static final int auth_google_play_services_client_google_display_name = 2131231115;
        public static final int common_android_wear_notification_needs_update_text = 2131230733;
        public static final int common_android_wear_update_text = 2131230734;
        public static final int common_android_wear_update_title = 2131230735;
        public static final int common_google_play_services_api_unavailable_text = 2131230736;
        public static final int common_google_play_services_enable_button = 2131230737;
        public static final int common_google_play_services_enable_text = 2131230738;
        public static final int common_google_play_services_enable_title = 2131230739;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230740;
        public static final int common_google_play_services_install_button = 2131230741;
        public static final int common_google_play_services_install_text_phone = 2131230742;
        public static final int common_google_play_services_install_text_tablet = 2131230743;
        public static final int common_google_play_services_install_title = 2131230744;
        public static final int common_google_play_services_invalid_account_text = 2131230745;
        public static final int common_google_play_services_invalid_account_title = 2131230746;
        public static final int common_google_play_services_needs_enabling_title = 2131230747;
        public static final int common_google_play_services_network_error_text = 2131230748;
        public static final int common_google_play_services_network_error_title = 2131230749;
        public static final int common_google_play_services_notification_needs_update_title = 2131230750;
        public static final int common_google_play_services_notification_ticker = 2131230751;
        public static final int common_google_play_services_sign_in_failed_text = 2131230752;
        public static final int common_google_play_services_sign_in_failed_title = 2131230753;
        public static final int common_google_play_services_unknown_issue = 2131230754;
        public static final int common_google_play_services_unsupported_text = 2131230755;
        public static final int common_google_play_services_unsupported_title = 2131230756;
        public static final int common_google_play_services_update_button = 2131230757;
        public static final int common_google_play_services_update_text = 2131230758;
        public static final int common_google_play_services_update_title = 2131230759;
        public static final int common_google_play_services_updating_text = 2131230760;
        public static final int common_google_play_services_updating_title = 2131230761;
        public static final int common_open_on_phone = 2131230762;
        public static final int common_signin_button_text = 2131230763;
        public static final int common_signin_button_text_long = 2131230764;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
