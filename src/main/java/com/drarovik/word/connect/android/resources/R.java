package com.drarovik.word.connect.android.resources;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131886114;
        public static int game_view_content_description = 2131886318;
    }

    public static final class style {
        private style() {}

        public static int BaseUnityTheme = 2131951779;
        public static int UnityThemeSelector = 2131951980;
        public static int UnityThemeSelector_SplashScreenTheme = 2131951981;
        public static int UnityThemeSelector_Translucent = 2131951982;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2132082693;
    }
}
