package com.example.shopkeeper;

/** The resource IDs for the app */
public final class R {

    private R() {}

    /** custom color */
    public static final class color {
        private color() {}

        public static int purple_200 = 2131035045;
        public static int white = 2131035064;
        public static int teal_700 = 2131035061;
        public static int teal_200 = 2131035060;
        public static int purple_500 = 2131035046;
        public static int purple_700 = 2131035047;
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int ic_shop_background = 2131034209;
    }

    /** custom drawable */
    public static final class drawable {
        private drawable() {}

        public static int ic_shop_background = 2131165342;
        public static int ic_launcher_foreground = 2131165332;
        public static int login = 2131165343;
        public static int shoplist = 2131165420;
        public static int pinset = 2131165419;
        public static int pinenter = 2131165418;
        public static int main = 2131165356;
        public static int ic_launcher_background = 2131165331;
    }

    /** custom id */
    public static final class id {
        private id() {}

        public static int main = 2131230992;
        public static int login = 2131230990;
        public static int editPassword = 2131230908;
        public static int editUserName = 2131230909;
        public static int btnsignin = 2131230831;
        public static int shoplist = 2131231154;
        public static int menu_button = 2131231018;
        public static int menu_other_shops = 2131231019;
        public static int tvshopname = 2131231253;
        public static int tvlicno = 2131231252;
        public static int tvTitle = 2131231244;
        public static int tvMsg = 2131231243;
        public static int btnClose = 2131230826;
        public static int pieChartView = 2131231108;
        public static int guidelineTop = 2131230954;
        public static int tvday1 = 2131231245;
        public static int tvday2 = 2131231246;
        public static int tvday3 = 2131231247;
        public static int tvday4 = 2131231248;
        public static int tvday5 = 2131231249;
        public static int tvday6 = 2131231250;
        public static int tvday7 = 2131231251;
        public static int btnSubmit = 2131230828;
        public static int btndsum = 2131230830;
        public static int buttonContainer = 2131230833;
        public static int buttonLayout = 2131230834;
        public static int etPin = 2131230922;
        public static int etregemail = 2131230925;
        public static int etphoneno = 2131230924;
        public static int etpassword = 2131230923;
        public static int btnPropAdd = 2131230827;
        public static int btnback = 2131230829;
        public static int bttnreports = 2131230832;
        public static int etEnterPin = 2131230921;
        public static int etConfirmPin = 2131230920;
        public static int WebView = 2131230734;
        public static int rvProperties = 2131231127;
        public static int scrollViewContent = 2131231137;
        public static int statsGrid = 2131231187;
    }

    /** custom layout */
    public static final class layout {
        private layout() {}

        public static int activity_add_shop = 2131427356;
        public static int activity_enter_pin = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_main_screen = 2131427359;
        public static int activity_pmsactivity = 2131427360;
        public static int activity_shops = 2131427361;
        public static int activity_user_pin = 2131427362;
        public static int shop = 2131427443;
    }

    /** custom mipmap */
    public static final class mipmap {
        private mipmap() {}

        public static int ic_shop = 2131623936;
        public static int ic_shop_round = 2131623938;
        public static int ic_shop_foreground = 2131623937;
    }

    /** custom menu */
    public static final class menu {
        private menu() {}
        public static int menu_main = 2131558400;
    }

    /** custom string */
    public static final class string {
        private string() {}
        public static int app_name = 2131755036;
    }

    /** custom style */
    public static final class style {
        private style() {}
        public static int Theme_Shopkeeper = 2131821240;
    }

    /** custom xml */
    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
    }
}
