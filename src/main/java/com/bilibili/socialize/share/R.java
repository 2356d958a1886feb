package com.bilibili.socialize.share;

public final class R {
    private R() {}

    public static final class string {
        public static final int bili_share_sdk_compress_image_failed = 2131492892;
        public static final int bili_share_sdk_not_install_qq = 2131492893;
        public static final int bili_share_sdk_not_install_wechat = 2131492894;
        public static final int bili_share_sdk_progress_compress_image = 2131492895;
        public static final int bili_share_sdk_share_copy = 2131492896;

        private string() {}
    }

    public static final class drawable {
        public static final int default_share_image = 2131099773;

        private drawable() {}
    }
}
