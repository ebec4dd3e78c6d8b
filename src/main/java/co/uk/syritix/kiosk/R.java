package co.uk.syritix.kiosk;

public final class R {

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_android_black_24dp = 2130968579;
        public static int ic_launcher_background = 2130968586;
        public static int ic_launcher_foreground = 2130968587;
        public static int ic_service_icon = 2130968588;
        public static int ic_service_icon_background = 2130968589;
        public static int ic_service_icon_foreground = 2130968590;
        public static int ic_serviceicon_background = 2130968591;
        public static int ic_serviceicon_foreground = 2130968592;

        private drawable() {
        }
    }

    public static final class id {
        public static int add_printer_button = 2131034150;
        public static int delete_printer_button = 2131034157;
        public static int edit_area = 2131034159;
        public static int exit_area = 2131034161;
        public static int printer_ip = 2131034178;
        public static int printer_list = 2131034179;
        public static int printer_name = 2131034180;
        public static int printer_short_name = 2131034181;
        public static int reload_area = 2131034182;
        public static int save_config_button = 2131034186;
        public static int webView = 2131034208;
        public static int webview_url = 2131034209;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_edit_config = 2131165184;
        public static int activity_main = 2131165185;
        public static int printer_input = 2131165195;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_background = 2131230721;
        public static int ic_launcher_foreground = 2131230722;
        public static int ic_launcher_monochrome = 2131230723;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131296257;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SyriTix = 2131361800;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;

        private xml() {
        }
    }

    private R() {
    }
}
