package com.belvenor.entity;

import com.belvenor.utils.BaseResponse;

/**
 * FileName: Share2
 * Profile: 分享2
 */
public class Share2 extends BaseResponse{

    /**
     * Holds the payload for this response type; stays null until something assigns it, so readers
     * should check it before use.
     */
    private DataBean data;

    public static class DataBean {

        /**
         * Field names mix snake_case and camelCase and are kept exactly as written, since any
         * name-based mapping reads them by these exact spellings.
         */
        private String custom;
        private FuncsBean funcs;
        private ShareContentBean share_content;
        private String share_type;
        private String transmitargs;
        private ShareLimitBean share_limit;

        /**
         * Describes one function entry; its int fields read as 0 whenever no value has been
         * assigned.
         */
        public static class FuncsBean {

            private int id;
            private String appid;
            private int shareType;
            private String funcTag;
            private String funcTitle;
            private String ctime;
            private String rejectMsg;
            private int active;
            private int status;
        }

        /**
         * Content to share; every String field may be null while unset, and materialid defaults to
         * 0.
         */
        public static class ShareContentBean {

            private int active;
            private String content;
            private String domain;
            private String gh_id;
            private String image;
            private String material;
            private int materialid;
            private String title;
            private String url;
            private String wxid;
        }

        /**
         * Counter and limit values grouped by prefix (share, ad, stf, funcs); all are ints and
         * read 0 until assigned, so 0 cannot be told apart from an unset value.
         */
        public static class ShareLimitBean {

            private int share_num;
            private int share_day_num;
            private int share_fn;
            private int share_day_fn;
            private int share_sn;
            private int share_day_sn;
            private int ad_fn;
            private int ad_day_fn;
            private int ad_sn;
            private int ad_day_sn;
            private int fission_num;
            private int stf_fn;
            private int stf_sn;
            private int stf_day_fn;
            private int stf_day_sn;
            private int funcs_num;
            private int funcs_day_num;
            private int funcs_fn;
            private int funcs_day_fn;
            private int funcs_sn;
            private int funcs_day_sn;
            private int funcs_ad_fn;
            private int funcs_ad_day_fn;
            private int funcs_ad_sn;
            private int funcs_ad_day_sn;
            private int funcs_stf_fn;
            private int funcs_stf_day_fn;
            private int funcs_stf_sn;
            private int funcs_stf_day_sn;
        }
    }
}
