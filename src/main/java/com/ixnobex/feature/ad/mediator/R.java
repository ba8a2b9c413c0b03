package com.ixnobex.feature.ad.mediator;

public final class R {

    public static final class attr {

        public static final int cornerRadius = 2130968839;
        public static final int maxHeight = 2130969232;
    }

    public static final class id {

        public static final int ad_advertiser = 2131296343;
        public static final int ad_app_icon = 2131296344;
        public static final int ad_body = 2131296345;
        public static final int ad_call_to_action = 2131296346;
        public static final int ad_choices_container = 2131296347;
        public static final int ad_close = 2131296348;
        public static final int ad_comment_num = 2131296349;
        public static final int ad_download = 2131296350;
        public static final int ad_headline = 2131296352;
        public static final int ad_icon_container = 2131296354;
        public static final int ad_media = 2131296356;
        public static final int ad_native = 2131296357;
        public static final int ad_price = 2131296358;
        public static final int ad_progress_call_to_action = 2131296359;
        public static final int ad_stars = 2131296360;
        public static final int ad_store = 2131296361;
    }

    public static final class string {

        public static final int app_name = 2131689547;
    }

    public static final class styleable {

        public static final int[] MediaView;
        public static final int MediaView_cornerRadius;
        public static final int MediaView_maxHeight;

        static {
            MediaView_cornerRadius = 0;
            MediaView_maxHeight = 1;
            MediaView = new int[]{2130968839, 2130969232};
        }
    }
}
