package com.calderix;

public final class R {

    public static final class menu {
        public static final int debugmenu = 2131034112;
    }

    public static final class layout {
        public static final int edit_text_handler = 2130903040;
        public static final int edit_text_layer = 2130903041;
        public static final int edit_text_view = 2130903042;
    }

    public static final class id {
        public static final int back_button = 2131099651;
        public static final int deviceinfo = 2131099656;
        public static final int done_button = 2131099650;
        public static final int edit_text = 2131099655;
        public static final int edit_text_layout = 2131099653;
        public static final int forward_button = 2131099652;
        public static final int handler_text = 2131099649;
        public static final int handler_wrapper = 2131099648;
        public static final int offscreen_edit_text = 2131099654;
    }

    public static final class drawable {
        public static final int done_button = 2130837504;
        public static final int done_button_pressed = 2130837505;
        public static final int done_edit_text_selector = 2130837506;
        public static final int edit_text_bg = 2130837507;
        public static final int edit_text_frame_bg = 2130837508;
        public static final int icon = 2130837510;
        public static final int left_edit_text_selector = 2130837511;
        public static final int left_text_handler = 2130837512;
        public static final int left_text_handler_disabled = 2130837513;
        public static final int left_text_handler_pressed = 2130837514;
        public static final int notifyicon = 2130837515;
        public static final int right_edit_text_selector = 2130837516;
        public static final int right_text_handler = 2130837517;
        public static final int right_text_handler_disabled = 2130837518;
        public static final int right_text_handler_pressed = 2130837519;
    }
}
