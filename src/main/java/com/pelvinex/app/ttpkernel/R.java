package com.pelvinex.app.ttpkernel;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static final int item_color = 2131099855;
        public static final int nav_color = 2131100524;
        public static final int status_color = 2131100562;
        public static final int visa_accent = 2131100577;
        public static final int visa_accent2 = 2131100578;
        public static final int visa_accent_highlight = 2131100579;
        public static final int visa_primary = 2131100581;
        public static final int visa_primary_dark = 2131100582;
        public static final int visa_secondary = 2131100583;
        public static final int visa_text_dark = 2131100584;
    }

    public static final class drawable {
        private drawable() {}

        public static final int paymenttech = 2131231266;
        public static final int paywave = 2131231267;
        public static final int paywave1 = 2131231268;
        public static final int paywave2 = 2131231269;
        public static final int paywave3 = 2131231270;
        public static final int visacards = 2131231334;
        public static final int visaready = 2131231335;
        public static final int visastreamer = 2131231336;
        public static final int visatagline = 2131231337;
    }

    public static final class id {
        private id() {}

        public static final int textView1 = 2131363199;
    }

    public static final class layout {
        private layout() {}

        public static final int group = 2131558546;
        public static final int row = 2131558636;
    }
}
