package ru.solvaro.sapp;

@SuppressWarnings("unused")
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f060031;
        public static int white = 0x7f06032b;

        public static int app_success = 0x7f060027;
        public static int app_destructive = 0x7f060021;
        public static int app_primary = 0x7f060024;
        public static int app_attention = 0x7f06001d;
        public static int app_secondary_text = 0x7f060026;
        public static int app_primary_text = 0x7f060025;
        public static int app_attention_text = 0x7f06001e;
        public static int app_text_hint = 0x7f06002a;
        public static int app_on_primary = 0x7f060022;
        public static int app_widget_calm = 0x7f06002b;
        public static int app_widget_calm_text = 0x7f06002c;
        public static int app_surface = 0x7f060028;
        public static int app_border = 0x7f060020;
        public static int app_surface_border = 0x7f060029;
        public static int app_background = 0x7f06001f;
        public static int app_popup_background = 0x7f060023;

        public static int ic_launcher_background = 0x7f060082;
    }

    public static final class drawable {
        private drawable() {}

        public static int background_main = 0x7f080079;
        public static int ic_launcher_background = 0x7f0800f7;
        public static int ic_launcher_foreground = 0x7f0800f8;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f12001e;
        public static int file_provider = 0x7f120081;
    }

    public static final class xml {
        private xml() {}

        public static int files = 0x7f150002;
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int network_config = 0x7f150003;
    }

    public static final class style {
        private style() {}

        public static int Theme_SuperApp = 0x7f130298;
    }
}
