package com.drarovik.word.connect.android;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int unity_static_splash = 2131231525;
    }

    public static final class id {
        private id() {}

        public static int unitySurfaceView = 2131362891;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 2131689472;
        public static int app_icon_round = 2131689473;
    }

    public static final class string {
        private string() {}

        public static int FreeformWindowOrientation_landscape = 2131886081;
        public static int FreeformWindowOrientation_portrait = 2131886082;
        public static int FreeformWindowSize_maximize = 2131886083;
        public static int FreeformWindowSize_phone = 2131886084;
        public static int FreeformWindowSize_tablet = 2131886085;
        public static int app_name = 2131886114;
        public static int game_view_content_description = 2131886318;
    }

    public static final class style {
        private style() {}

        public static int BaseUnityTheme = 2131951779;
        public static int UnityThemeSelector = 2131951980;
        public static int UnityThemeSelector_Translucent = 2131951982;
    }
}
