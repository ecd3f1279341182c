package com.ixvivik.nativeads;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_close = 2131231204;
    }

    public static final class id {
        private id() {}

        public static int advertiser_text_view = 2131361870;
        public static int body_text_view = 2131361979;
        public static int cta_button = 2131362049;
        public static int icon_image_view = 2131362209;
        public static int iv_close = 2131362438;
        public static int media_view_container = 2131362653;
        public static int options_view = 2131362689;
        public static int star_rating_view = 2131362768;
        public static int text_view = 2131362802;
        public static int title_text_view = 2131362814;
    }

    public static final class layout {
        private layout() {}

        public static int native_custom_ad_view = 2131558712;
    }

}
