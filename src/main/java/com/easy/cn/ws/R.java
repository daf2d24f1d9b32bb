package com.easy.cn.ws;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020130;
    }
    public static final class layout {
        public static final int activity_main=0x7f03002a;
    }
    public static final class string {

        public static final int action_settings=0x7f05003f;
        public static final int app_name=0x7f05003e;
        public static final int hello_world=0x7f050040;
    }
    public static final class style {

        public static final int AppBaseTheme=0x7f060004;

        public static final int AppTheme=0x7f060005;
    }
}
