package com.brimemex.tool.console;

public final class R {
    private R() {}

    public static final class color {
        public static final int log_console_black = 2131099775;
        public static final int log_console_gray = 2131099776;
        public static final int log_console_gray_dark = 2131099777;
        public static final int log_console_gray_deep = 2131099778;
        public static final int log_console_gray_light = 2131099779;
        public static final int log_console_green = 2131099780;
        public static final int log_console_level_all = 2131099781;
        public static final int log_console_level_debug = 2131099782;
        public static final int log_console_level_error = 2131099783;
        public static final int log_console_level_info = 2131099784;
        public static final int log_console_level_warn = 2131099785;
        public static final int log_console_tab_select = 2131099786;
        public static final int log_console_white = 2131099787;

        private color() {}
    }
    public static final class dimen {

        public static final int console_height = 2131165290;
        public static final int console_margin_left = 2131165291;
        public static final int console_padding_h = 2131165292;
        public static final int console_padding_v = 2131165293;
        public static final int console_radius = 2131165294;
        public static final int console_width = 2131165295;
        public static final int log_console_divider = 2131165315;
        public static final int log_console_divider_v_margin = 2131165316;
        public static final int log_console_height_tab = 2131165317;
        public static final int log_console_height_tab_second = 2131165318;
        public static final int log_console_indicator_height = 2131165319;
        public static final int log_console_module_width = 2131165320;
        public static final int log_console_text_size_btn = 2131165321;
        public static final int log_console_text_size_log = 2131165322;
        public static final int log_console_text_size_tab = 2131165323;

        private dimen() {}
    }
    public static final class drawable {
        public static final int console_input_bg = 2131230858;

        private drawable() {}
    }
    public static final class id {
        public static final int console_bottom = 2131296394;
        public static final int console_btn = 2131296395;
        public static final int console_clear = 2131296396;
        public static final int console_hide = 2131296397;
        public static final int console_tab_indicator = 2131296398;
        public static final int console_viewpager = 2131296399;
        public static final int log_console_module = 2131296614;

        private id() {}
    }
    public static final class layout {
        public static final int console_log_layout = 2131492901;

        private layout() {}
    }
    public static final class string {
        public static final int console_clear = 2131689626;
        public static final int console_hide = 2131689627;
        public static final int console_name = 2131689628;
        public static final int console_tab_all = 2131689629;
        public static final int console_tab_debug = 2131689630;
        public static final int console_tab_error = 2131689631;
        public static final int console_tab_info = 2131689632;
        public static final int console_tab_warn = 2131689633;

        private string() {}
    }
    public static final class style {
        public static final int console_average = 2131755384;
        public static final int console_button = 2131755385;
        public static final int console_divider_h = 2131755386;
        public static final int console_divider_v = 2131755387;
        public static final int console_divider_v_base = 2131755388;
        public static final int console_log = 2131755389;
        public static final int console_log2 = 2131755390;
        public static final int console_tab = 2131755391;
        public static final int console_text = 2131755392;

        private style() {}
    }
}
