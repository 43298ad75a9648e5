package com.brinerix.appodeal;

public final class R {
    public static final class anim {
        public static final int advertisement = 0x7f05000a;
        public static final int loading_animation = 0x7f050017;
    }
    public static final class attr {
        public static final int adSize = 0x7f010046;
        public static final int adSizes = 0x7f010047;
        public static final int adUnitId = 0x7f010048;
        public static final int buttonSize = 0x7f010192;
        public static final int circleCrop = 0x7f010160;
        public static final int colorScheme = 0x7f010193;
        public static final int imageAspectRatio = 0x7f01015f;
        public static final int imageAspectRatioAdjust = 0x7f01015e;
        public static final int layoutManager = 0x7f010178;
        public static final int reverseLayout = 0x7f01017a;
        public static final int scopeUris = 0x7f010194;
        public static final int spanCount = 0x7f010179;
        public static final int stackFromEnd = 0x7f01017b;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0f00a2;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0f0032;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0f0033;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0f0034;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0f0035;
        public static final int common_google_signin_btn_text_light = 0x7f0f00a3;
        public static final int common_google_signin_btn_text_light_default = 0x7f0f0036;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0f0037;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0f0038;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0f0039;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a00a1;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0a00a2;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0a00a3;
    }
    public static final class drawable {
        public static final int browser_background = 0x7f02005b;
        public static final int browser_close = 0x7f02005c;
        public static final int browser_left_arrow = 0x7f02005d;
        public static final int browser_refresh = 0x7f02005e;
        public static final int browser_right_arrow = 0x7f02005f;
        public static final int browser_unleft_arrow = 0x7f020060;
        public static final int browser_unright_arrow = 0x7f020061;
        public static final int btn_ad_bg = 0x7f020068;
        public static final int btnstyle = 0x7f020076;
        public static final int cmasdk_market_top_gp = 0x7f020078;
        public static final int common_full_open_on_phone = 0x7f020095;
        public static final int common_google_signin_btn_icon_dark = 0x7f020096;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020097;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020098;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020099;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02009a;
        public static final int common_google_signin_btn_icon_light = 0x7f02009b;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02009c;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02009d;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02009e;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02009f;
        public static final int common_google_signin_btn_text_dark = 0x7f0200a0;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0200a1;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0200a2;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0200a3;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0200a4;
        public static final int common_google_signin_btn_text_light = 0x7f0200a5;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0200a6;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0200a7;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0200a8;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0200a9;
        public static final int ico_banner_mid_cm = 0x7f0201bf;
        public static final int ico_cm = 0x7f0201c0;
        public static final int icon = 0x7f0201c1;
        public static final int img_interstitial_ads_cm_icon = 0x7f020214;
        public static final int img_interstitial_ads_icon = 0x7f020215;
        public static final int img_interstitial_adsby_bg = 0x7f020216;
        public static final int img_interstitial_close_icon = 0x7f020217;
        public static final int interstital_ad_body_bg = 0x7f020218;
        public static final int progressbar = 0x7f02022f;
        public static final int vast_close = 0x7f020242;
        public static final int vast_install = 0x7f020243;
        public static final int vast_progress_style = 0x7f020244;
        public static final int vast_shrink = 0x7f020245;
        public static final int vast_stranch = 0x7f020246;
        public static final int vast_volume_off = 0x7f020247;
        public static final int vast_volume_on = 0x7f020248;
        public static final int vast_watchagain = 0x7f020249;
    }
    public static final class id {
        public static final int adjust_height = 0x7f100071;
        public static final int adjust_width = 0x7f100072;
        public static final int auto = 0x7f10004e;
        public static final int browser_back = 0x7f1000df;
        public static final int browser_close = 0x7f1000e2;
        public static final int browser_forward = 0x7f1000e0;
        public static final int browser_refresh = 0x7f1000e1;
        public static final int btn_calltoaction = 0x7f100108;
        public static final int cm_icon = 0x7f100219;
        public static final int cover_top = 0x7f100113;
        public static final int dark = 0x7f100081;
        public static final int framelayout = 0x7f10021b;
        public static final int full_screen_video = 0x7f1000fa;
        public static final int icon_only = 0x7f10007e;
        public static final int img_icon = 0x7f100216;
        public static final int img_mainbackground = 0x7f100218;
        public static final int item_touch_helper_previous_elevation = 0x7f10000d;
        public static final int iv_close = 0x7f100101;
        public static final int iv_coverimage = 0x7f100106;
        public static final int iv_icon = 0x7f100104;
        public static final int jump_to_main = 0x7f10010c;
        public static final int light = 0x7f100082;
        public static final int ll_ad_body = 0x7f100100;
        public static final int ll_ad_detail = 0x7f100102;
        public static final int ll_parentGroup = 0x7f100215;
        public static final int main_rl = 0x7f1000dd;
        public static final int none = 0x7f100037;
        public static final int number = 0x7f10010a;
        public static final int panel_ll = 0x7f1000de;
        public static final int rl_contentview = 0x7f10010d;
        public static final int rl_time_layout = 0x7f100109;
        public static final int root_view = 0x7f1000ff;
        public static final int standard = 0x7f10007f;
        public static final int tv_ad_detail = 0x7f100103;
        public static final int tv_btn = 0x7f10021a;
        public static final int tv_cancel = 0x7f1001a9;
        public static final int tv_des = 0x7f100107;
        public static final int tv_description = 0x7f100217;
        public static final int tv_download = 0x7f1001aa;
        public static final int tv_title = 0x7f100105;
        public static final int vast_ad = 0x7f10010f;
        public static final int vast_detail = 0x7f100116;
        public static final int vast_full_img_stranch = 0x7f1000fd;
        public static final int vast_full_img_volume = 0x7f1000fe;
        public static final int vast_img_stranch = 0x7f100110;
        public static final int vast_img_volume = 0x7f100111;
        public static final int vast_install = 0x7f100115;
        public static final int vast_progress = 0x7f100112;
        public static final int vast_rl = 0x7f10010e;
        public static final int vast_small_ad = 0x7f100117;
        public static final int vast_small_view_close = 0x7f100118;
        public static final int vast_watch_again = 0x7f100114;
        public static final int vertical_line = 0x7f10010b;
        public static final int video_full_screen = 0x7f1000fc;
        public static final int video_full_screen_progress = 0x7f1000fb;
        public static final int wait_progressbar = 0x7f1000e5;
        public static final int webview = 0x7f1000e4;
        public static final int webview_rl = 0x7f1000e3;
        public static final int wide = 0x7f100080;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0c000a;
    }
    public static final class layout {
        public static final int activity_picks_browser = 0x7f04001f;
        public static final int activity_picks_loading = 0x7f040020;
        public static final int cm_activity_full_screen_video = 0x7f04002b;
        public static final int cm_activity_picks_interstitial = 0x7f04002c;
        public static final int cm_splash_time = 0x7f04002d;
        public static final int cm_vast_ad_layout = 0x7f04002e;
        public static final int cm_vast_small_view = 0x7f04002f;
        public static final int gps_dialog = 0x7f040067;
        public static final int origin_picks_banner_mid = 0x7f04008f;
        public static final int origin_picks_banner_smail = 0x7f040090;
    }
    public static final class string {
        public static final int accept = 0x7f090011;
        public static final int app_name = 0x7f090051;
        public static final int cancel = 0x7f09005d;
        public static final int common_google_play_services_enable_button = 0x7f090029;
        public static final int common_google_play_services_enable_text = 0x7f09002a;
        public static final int common_google_play_services_enable_title = 0x7f09002b;
        public static final int common_google_play_services_install_button = 0x7f09002c;
        public static final int common_google_play_services_install_text = 0x7f09002d;
        public static final int common_google_play_services_install_title = 0x7f09002e;
        public static final int common_google_play_services_notification_ticker = 0x7f09002f;
        public static final int common_google_play_services_unknown_issue = 0x7f090030;
        public static final int common_google_play_services_unsupported_text = 0x7f090031;
        public static final int common_google_play_services_update_button = 0x7f090032;
        public static final int common_google_play_services_update_text = 0x7f090033;
        public static final int common_google_play_services_update_title = 0x7f090034;
        public static final int common_google_play_services_updating_text = 0x7f090035;
        public static final int common_google_play_services_wear_update_text = 0x7f090036;
        public static final int common_open_on_phone = 0x7f090037;
        public static final int common_signin_button_text = 0x7f090038;
        public static final int common_signin_button_text_long = 0x7f090039;
        public static final int create_calendar_message = 0x7f09003a;
        public static final int create_calendar_title = 0x7f09003b;
        public static final int debug_menu_ad_information = 0x7f09003c;
        public static final int debug_menu_creative_preview = 0x7f09003d;
        public static final int debug_menu_title = 0x7f09003e;
        public static final int debug_menu_troubleshooting = 0x7f09003f;
        public static final int decline = 0x7f090040;
        public static final int download = 0x7f0900ea;
        public static final int downloading = 0x7f0900eb;
        public static final int gps_prompt_context = 0x7f0900ec;
        public static final int gps_prompt_title = 0x7f0900ed;
        public static final int store_picture_message = 0x7f090043;
        public static final int store_picture_title = 0x7f090044;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0b015a;
        public static final int cm_interstital = 0x7f0b01b5;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010046, 0x7f010047, 0x7f010048
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {
            0x7f01015e, 0x7f01015f, 0x7f010160
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1, 0x7f010178, 0x7f010179, 0x7f01017a, 0x7f01017b,
            0x7f01017c, 0x7f01017d, 0x7f01017e, 0x7f01017f, 0x7f010180
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] SignInButton = {
            0x7f010192, 0x7f010193, 0x7f010194
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
