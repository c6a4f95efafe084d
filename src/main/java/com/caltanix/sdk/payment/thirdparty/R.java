package com.caltanix.sdk.payment.thirdparty;

/**
 * Resources used by the Payment Thirdparty Component.
 */
public final class R {
    private R() {}

    /**
     * The strings used in Payment Thirdparty Component.
     */
    public static final class string {
        private string() {}

        public static final int cg__rate_appstore = com.caltanix.sdk.payment.R.string.cg__rate_appstore;
        public static final int cg__rate_close = com.caltanix.sdk.payment.R.string.cg__rate_close;
        public static final int cg__rate_desc = com.caltanix.sdk.payment.R.string.cg__rate_desc;
        public static final int cg__rate_feedback = com.caltanix.sdk.payment.R.string.cg__rate_feedback;
        public static final int cg__rate_title = com.caltanix.sdk.payment.R.string.cg__rate_title;

        public static final int fp__error_0 = com.caltanix.sdk.payment.R.string.fp__error_0;
        public static final int fp__error_0100 = com.caltanix.sdk.payment.R.string.fp__error_0100;
        public static final int fp__error_0101 = com.caltanix.sdk.payment.R.string.fp__error_0101;
        public static final int fp__error_0102 = com.caltanix.sdk.payment.R.string.fp__error_0102;
        public static final int fp__error_0103 = com.caltanix.sdk.payment.R.string.fp__error_0103;
        public static final int fp__error_0104 = com.caltanix.sdk.payment.R.string.fp__error_0104;
        public static final int fp__error_1101 = com.caltanix.sdk.payment.R.string.fp__error_1101;
        public static final int fp__error_1102 = com.caltanix.sdk.payment.R.string.fp__error_1102;
        public static final int fp__error_1103 = com.caltanix.sdk.payment.R.string.fp__error_1103;
        public static final int fp__error_1104 = com.caltanix.sdk.payment.R.string.fp__error_1104;
        public static final int fp__error_1105 = com.caltanix.sdk.payment.R.string.fp__error_1105;
        public static final int fp__error_1106 = com.caltanix.sdk.payment.R.string.fp__error_1106;
        public static final int fp__error_1107 = com.caltanix.sdk.payment.R.string.fp__error_1107;
        public static final int fp__error_1108 = com.caltanix.sdk.payment.R.string.fp__error_1108;
        public static final int fp__error_1109 = com.caltanix.sdk.payment.R.string.fp__error_1109;
        public static final int fp__error_1110 = com.caltanix.sdk.payment.R.string.fp__error_1110;
        public static final int fp__error_1111 = com.caltanix.sdk.payment.R.string.fp__error_1111;
        public static final int fp__error_1112 = com.caltanix.sdk.payment.R.string.fp__error_1112;
        public static final int fp__error_1113 = com.caltanix.sdk.payment.R.string.fp__error_1113;
        public static final int fp__error_1114 = com.caltanix.sdk.payment.R.string.fp__error_1114;
        public static final int fp__error_1115 = com.caltanix.sdk.payment.R.string.fp__error_1115;
        public static final int fp__error_1116 = com.caltanix.sdk.payment.R.string.fp__error_1116;
        public static final int fp__error_1117 = com.caltanix.sdk.payment.R.string.fp__error_1117;
        public static final int fp__error_1118 = com.caltanix.sdk.payment.R.string.fp__error_1118;
        public static final int fp__error_1119 = com.caltanix.sdk.payment.R.string.fp__error_1119;
        public static final int fp__error_1120 = com.caltanix.sdk.payment.R.string.fp__error_1120;
        public static final int fp__error_1121 = com.caltanix.sdk.payment.R.string.fp__error_1121;
        public static final int fp__error_1122 = com.caltanix.sdk.payment.R.string.fp__error_1122;
        public static final int fp__error_1123 = com.caltanix.sdk.payment.R.string.fp__error_1123;
        public static final int fp__error_1124 = com.caltanix.sdk.payment.R.string.fp__error_1124;
        public static final int fp__error_1125 = com.caltanix.sdk.payment.R.string.fp__error_1125;
        public static final int fp__error_1126 = com.caltanix.sdk.payment.R.string.fp__error_1126;
        public static final int fp__error_1127 = com.caltanix.sdk.payment.R.string.fp__error_1127;
        public static final int fp__error_1128 = com.caltanix.sdk.payment.R.string.fp__error_1128;
        public static final int fp__error_1129 = com.caltanix.sdk.payment.R.string.fp__error_1129;
        public static final int fp__error_1130 = com.caltanix.sdk.payment.R.string.fp__error_1130;
        public static final int fp__error_1131 = com.caltanix.sdk.payment.R.string.fp__error_1131;
        public static final int fp__error_1132 = com.caltanix.sdk.payment.R.string.fp__error_1132;
        public static final int fp__error_1133 = com.caltanix.sdk.payment.R.string.fp__error_1133;
        public static final int fp__error_1150 = com.caltanix.sdk.payment.R.string.fp__error_1150;
        public static final int fp__error_1200 = com.caltanix.sdk.payment.R.string.fp__error_1200;
        public static final int fp__error_1201 = com.caltanix.sdk.payment.R.string.fp__error_1201;
        public static final int fp__error_1202 = com.caltanix.sdk.payment.R.string.fp__error_1202;
        public static final int fp__error_1203 = com.caltanix.sdk.payment.R.string.fp__error_1203;
        public static final int fp__error_1204 = com.caltanix.sdk.payment.R.string.fp__error_1204;
        public static final int fp__error_1205 = com.caltanix.sdk.payment.R.string.fp__error_1205;
        public static final int fp__error_1206 = com.caltanix.sdk.payment.R.string.fp__error_1206;
        public static final int fp__error_1207 = com.caltanix.sdk.payment.R.string.fp__error_1207;
        public static final int fp__error_1208 = com.caltanix.sdk.payment.R.string.fp__error_1208;
        public static final int fp__error_2100 = com.caltanix.sdk.payment.R.string.fp__error_2100;
        public static final int fp__error_2101 = com.caltanix.sdk.payment.R.string.fp__error_2101;
        public static final int fp__error_2102 = com.caltanix.sdk.payment.R.string.fp__error_2102;
        public static final int fp__error_2103 = com.caltanix.sdk.payment.R.string.fp__error_2103;
        public static final int fp__error_2104 = com.caltanix.sdk.payment.R.string.fp__error_2104;
        public static final int fp__error_2105 = com.caltanix.sdk.payment.R.string.fp__error_2105;
        public static final int fp__error_2106 = com.caltanix.sdk.payment.R.string.fp__error_2106;
        public static final int fp__error_2107 = com.caltanix.sdk.payment.R.string.fp__error_2107;
        public static final int fp__error_2108 = com.caltanix.sdk.payment.R.string.fp__error_2108;
        public static final int fp__error_2400 = com.caltanix.sdk.payment.R.string.fp__error_2400;
        public static final int fp__error_2401 = com.caltanix.sdk.payment.R.string.fp__error_2401;
        public static final int fp__error_2402 = com.caltanix.sdk.payment.R.string.fp__error_2402;
        public static final int fp__error_2403 = com.caltanix.sdk.payment.R.string.fp__error_2403;
        public static final int fp__error_2404 = com.caltanix.sdk.payment.R.string.fp__error_2404;
        public static final int fp__error_2405 = com.caltanix.sdk.payment.R.string.fp__error_2405;
        public static final int fp__error_2406 = com.caltanix.sdk.payment.R.string.fp__error_2406;
        public static final int fp__error_2500 = com.caltanix.sdk.payment.R.string.fp__error_2500;
        public static final int fp__error_2501 = com.caltanix.sdk.payment.R.string.fp__error_2501;
        public static final int fp__error_2502 = com.caltanix.sdk.payment.R.string.fp__error_2502;
        public static final int fp__error_2600 = com.caltanix.sdk.payment.R.string.fp__error_2600;
        public static final int fp__error_2601 = com.caltanix.sdk.payment.R.string.fp__error_2601;
        public static final int fp__error_2602 = com.caltanix.sdk.payment.R.string.fp__error_2602;
        public static final int fp__error_2603 = com.caltanix.sdk.payment.R.string.fp__error_2603;
        public static final int fp__error_2604 = com.caltanix.sdk.payment.R.string.fp__error_2604;
        public static final int fp__error_2605 = com.caltanix.sdk.payment.R.string.fp__error_2605;
        public static final int fp__error_2606 = com.caltanix.sdk.payment.R.string.fp__error_2606;
        public static final int fp__error_2607 = com.caltanix.sdk.payment.R.string.fp__error_2607;
        public static final int fp__error_3000 = com.caltanix.sdk.payment.R.string.fp__error_3000;
        public static final int fp__error_3001 = com.caltanix.sdk.payment.R.string.fp__error_3001;
        public static final int fp__error_3002 = com.caltanix.sdk.payment.R.string.fp__error_3002;
        public static final int fp__error_3003 = com.caltanix.sdk.payment.R.string.fp__error_3003;
        public static final int fp__error_3100 = com.caltanix.sdk.payment.R.string.fp__error_3100;
        public static final int fp__error_3101 = com.caltanix.sdk.payment.R.string.fp__error_3101;
        public static final int fp__error_3102 = com.caltanix.sdk.payment.R.string.fp__error_3102;
        public static final int fp__error_3103 = com.caltanix.sdk.payment.R.string.fp__error_3103;
        public static final int fp__error_3104 = com.caltanix.sdk.payment.R.string.fp__error_3104;
        public static final int fp__error_3105 = com.caltanix.sdk.payment.R.string.fp__error_3105;
        public static final int fp__error_3106 = com.caltanix.sdk.payment.R.string.fp__error_3106;
        public static final int fp__error_3107 = com.caltanix.sdk.payment.R.string.fp__error_3107;
        public static final int fp__error_3108 = com.caltanix.sdk.payment.R.string.fp__error_3108;
        public static final int fp__error_3109 = com.caltanix.sdk.payment.R.string.fp__error_3109;
        public static final int fp__error_3110 = com.caltanix.sdk.payment.R.string.fp__error_3110;
        public static final int fp__error_3111 = com.caltanix.sdk.payment.R.string.fp__error_3111;
        public static final int fp__error_3112 = com.caltanix.sdk.payment.R.string.fp__error_3112;
        public static final int fp__error_3113 = com.caltanix.sdk.payment.R.string.fp__error_3113;
        public static final int fp__error_3114 = com.caltanix.sdk.payment.R.string.fp__error_3114;
        public static final int fp__error_3115 = com.caltanix.sdk.payment.R.string.fp__error_3115;
        public static final int fp__error_3116 = com.caltanix.sdk.payment.R.string.fp__error_3116;
        public static final int fp__error_3117 = com.caltanix.sdk.payment.R.string.fp__error_3117;
        public static final int fp__error_3118 = com.caltanix.sdk.payment.R.string.fp__error_3118;
        public static final int fp__error_3119 = com.caltanix.sdk.payment.R.string.fp__error_3119;
        public static final int fp__error_3200 = com.caltanix.sdk.payment.R.string.fp__error_3200;
        public static final int fp__error_3201 = com.caltanix.sdk.payment.R.string.fp__error_3201;
        public static final int fp__error_3202 = com.caltanix.sdk.payment.R.string.fp__error_3202;
        public static final int fp__error_3203 = com.caltanix.sdk.payment.R.string.fp__error_3203;
        public static final int fp__error_3900 = com.caltanix.sdk.payment.R.string.fp__error_3900;
        public static final int fp__error_3901 = com.caltanix.sdk.payment.R.string.fp__error_3901;
        public static final int fp__error_3902 = com.caltanix.sdk.payment.R.string.fp__error_3902;
        public static final int fp__error_9999 = com.caltanix.sdk.payment.R.string.fp__error_9999;

        public static final int fp__payment_thirdparty_cg_payment = 2131755338;
        public static final int fp__payment_thirdparty_off = 2131755339;
        public static final int fp__payment_thirdparty_ok = 2131755340;
        public static final int fp__payment_thirdparty_oppps = 2131755341;
        public static final int fp__payment_thirdparty_payment = 2131755342;
        public static final int fp__payment_thirdparty_save = 2131755343;
        public static final int fp__payment_thirdparty_this_is_sandbox_env = 2131755344;
        public static final int fp__payment_thirdparty_unavailable_at_this_moment = 2131755345;
    }

    /**
     * The layouts used in Payment Thirdparty Component.
     */
    public static final class layout {
        private layout() {}

        public static final int fp__payment_thirdparty_gateway_list_layout = 2131492936;
        public static final int fp__payment_thirdparty_loading_layout = 2131492937;
        public static final int fp__payment_thirdparty_main = 2131492938;
        public static final int fp__payment_thirdparty_package_list_layout = 2131492939;
        public static final int fp__payment_thirdparty_webbrowser = 2131492940;
    }

    /**
     * The IDs used in Payment Thirdparty Component.
     */
    public static final class id {
        private id() {}

        public static final int fp__payment_back_button = 2131296607;
        public static final int fp__payment_back_layout = 2131296608;
        public static final int fp__payment_close_button = 2131296609;
        public static final int fp__payment_close_layout = 2131296610;
        public static final int fp__payment_country_code_textview = 2131296611;
        public static final int fp__payment_env_notice = 2131296612;
        public static final int fp__payment_env_textview = 2131296613;
        public static final int fp__payment_gateways_listview = 2131296614;
        public static final int fp__payment_packages_listview = 2131296615;
        public static final int fp__payment_thirdparty_gateway_icon = 2131296616;
        public static final int fp__payment_thirdparty_gateway_title = 2131296617;
        public static final int fp__payment_thirdparty_loadingpanel = 2131296618;
        public static final int fp__payment_thirdparty_main_frame = 2131296619;
        public static final int fp__payment_thirdparty_package_icon = 2131296620;
        public static final int fp__payment_thirdparty_package_special = 2131296621;
        public static final int fp__payment_thirdparty_package_subtitle = 2131296622;
        public static final int fp__payment_thirdparty_package_title = 2131296623;
        public static final int fp__payment_thirdparty_webpageloading = 2131296624;
        public static final int textView_webtitle = 2131297083;
        public static final int webView = 2131297243;
    }

    /**
     * The drawables used in Payment Thirdparty Component.
     */
    public static final class drawable {
        private drawable() {}

        public static final int fp__payment_back_demo = 2131231027;
        public static final int fp__payment_border = 2131231028;
        public static final int fp__payment_close = 2131231029;
        public static final int fp__payment_close_demo = 2131231030;
        public static final int fp__payment_gateway_background_demo = 2131231031;
        public static final int fp__payment_loading_background_demo = 2131231032;
        public static final int fp__payment_loading_progressdialog = 2131231033;
        public static final int fp__payment_placeholder_creditcard = 2131231034;
        public static final int fp__payment_placeholder_packages = 2131231035;
    }

    /**
     * The animations used in Payment Thirdparty Component.
     */
    public static final class anim {
        private anim() {}

        public static final int fp__payment_general_window_appear = 2130772004;
        public static final int fp__payment_general_window_disappear = 2130772005;
        public static final int fp__payment_loading_window_appear = 2130772006;
        public static final int fp__payment_loading_window_disappear = 2130772007;
    }

    /**
     * The styles used in Payment Thirdparty Component.
     */
    public static final class style {
        private style() {}

        public static final int AnimationGeneralWindow = 2131820550;
        public static final int AnimationLoadingWindow = 2131820551;
        public static final int StyleLoadingWindow = 2131820831;
    }

    public static final class array {
        private array() {}

        public static final int helpshift_categories = com.caltanix.sdk.payment.R.array.helpshift_categories;
        public static final int helpshift_tags = com.caltanix.sdk.payment.R.array.helpshift_tags;
    }
}
