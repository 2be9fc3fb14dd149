package io.nordanex;

/**
 * Android resource ids, generated from the res/ folder.
 * Resources are referenced as R.drawable, R.mipmap, R.layout, R.color, R.string and so on.
 * This file is not edited by hand.
 */
public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int deep_link_patterns = 2130903040;
        public static int external_link_prefixes = 2130903041;

    }

    public static final class color {
        private color() {}
        public static int black = 2131099681;
        public static int ic_launcher_background = 2131099744;
        public static int white = 2131100395;

    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2131230865;
        public static int ic_launcher_foreground = 2131230866;

    }

    public static final class id {
        private id() {}
        public static int imageView3 = 2131296454;
        public static int main = 2131296476;
        public static int webview = 2131296709;

    }

    public static final class integer {
        private integer() {}
        public static int version = 2131361861;

    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131492892;

    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755036;
        public static int default_apk_url = 2131755058;
        public static int launcher = 2131755072;
        public static int no_network = 2131755230;
        public static int toast_version_app_too_old = 2131755252;
        public static int url_configuration_url = 2131755255;

    }

    public static final class style {
        private style() {}
        public static int Base_Theme_Nordanex = 2131820664;
        public static int Theme_Nordanex = 2131821173;

    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;

    }
}
