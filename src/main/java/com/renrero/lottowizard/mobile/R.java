package com.renrero.lottowizard.mobile;

public final class R {
    private R() {}

    public static final class color {
        public static int lotto_gold = 0x7f05005f;
        public static int lotto_gold_strong = 0x7f050060;
        public static int lotto_ink = 0x7f050061;
        public static int lotto_muted = 0x7f050062;
        public static int lotto_surface = 0x7f050063;
        public static int lotto_surface_alt = 0x7f050064;
        public static int lotto_text = 0x7f050065;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f070090;

        private drawable() {}
    }

    public static final class id {
        public static int companionHeader = 0x7f08006a;
        public static int emptyMessage = 0x7f080099;
        public static int emptyState = 0x7f08009a;
        public static int emptyTitle = 0x7f08009b;
        public static int openUrlButton = 0x7f080124;
        public static int progressIndicator = 0x7f080144;
        public static int retryButton = 0x7f08014b;
        public static int statusText = 0x7f080186;
        public static int swipeRefresh = 0x7f08018b;
        public static int urlInput = 0x7f0801c1;
        public static int urlInputLayout = 0x7f0801c2;
        public static int webView = 0x7f0801cb;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {}
    }

    public static final class string {
        public static int android_shell_label = 0x7f0e001b;
        public static int android_shell_subtitle = 0x7f0e001c;
        public static int android_shell_title = 0x7f0e001d;
        public static int app_name = 0x7f0e001f;
        public static int boot_error_message = 0x7f0e0021;
        public static int boot_error_title = 0x7f0e0022;
        public static int boot_error_with_console_message = 0x7f0e0023;
        public static int configure_message = 0x7f0e0035;
        public static int configure_title = 0x7f0e0036;
        public static int error_message = 0x7f0e0039;
        public static int error_title = 0x7f0e003a;
        public static int http_error_message = 0x7f0e003f;
        public static int invalid_url_message = 0x7f0e0041;
        public static int invalid_url_title = 0x7f0e0042;
        public static int open_url = 0x7f0e00a8;
        public static int retry = 0x7f0e00ae;
        public static int ssl_error_message = 0x7f0e00b5;
        public static int status_booting = 0x7f0e00b7;
        public static int status_loading = 0x7f0e00b8;
        public static int status_ready = 0x7f0e00b9;
        public static int url_helper = 0x7f0e00ba;
        public static int url_label = 0x7f0e00bb;

        private string() {}
    }

    public static final class style {
        public static int Theme_LottoWizard = 0x7f0f0227;
        public static int Widget_LottoWizard_PrimaryButton = 0x7f0f033d;
        public static int Widget_LottoWizard_UrlInputLayout = 0x7f0f033e;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f110000;

        private xml() {}
    }
}
