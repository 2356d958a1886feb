/*
 * Holds a share response as a read-only tree. The top-level object wraps one DataBean, which holds
 * three nested beans (function details, share content and share limits) and three plain strings.
 * Every class here has getters only, with no setters or constructors, so values must be written
 * into the private fields from outside, for example by a reflection-based mapper whose keys match
 * the field names exactly. Nothing here validates or derives values, and any unfilled object level
 * stays null, so callers walking getData() into a nested getter must check each step.
 */
package com.belvenor.entity;

import com.belvenor.utils.BaseResponse;

/**
 * FileName: Share2
 * Profile: 分享2
 */
public class Share2 extends BaseResponse{

    /**
     * Stays null unless filled from outside; getData() hands it back as-is, so callers check it
     * before reading nested beans.
     */
    private DataBean data;

    /**
     * Static nested, so instances can be created without an enclosing Share2.
     */
    public static class DataBean {

        private String custom;
        private FuncsBean funcs;
        /**
         * Field names keep their underscores, so any name-based mapping must match them literally;
         * renaming a field leaves it at its default.
         */
        private ShareContentBean share_content;
        private String share_type;
        /**
         * Kept as a raw String; nothing in this class parses or splits it.
         */
        private String transmitargs;
        private ShareLimitBean share_limit;

        /**
         * Absent int fields stay 0, which can't be told apart from a value that was explicitly 0.
         */
        public static class FuncsBean {

            private int id;
            private String appid;
            private int shareType;
            private String funcTag;
            private String funcTitle;
            /**
             * Stored as text with no date parsing here, so callers must parse it themselves.
             */
            private String ctime;
            private String rejectMsg;
            private int active;
            private int status;

            public int getId() {
                return id;
            }

            public String getAppid() {
                return appid;
            }

            public int getShareType() {
                return shareType;
            }

            public String getFuncTag() {
                return funcTag;
            }

            public String getFuncTitle() {
                return funcTitle;
            }

            public String getCtime() {
                return ctime;
            }

            public String getRejectMsg() {
                return rejectMsg;
            }

            public int getActive() {
                return active;
            }

            public int getStatus() {
                return status;
            }
        }

        /**
         * String fields here are null when not filled, and the two ints default to 0.
         */
        public static class ShareContentBean {

            private int active;
            private String content;
            private String domain;
            private String gh_id;
            private String image;
            private String material;
            /**
             * Held separately from the String material field above; nothing here checks that the
             * two agree.
             */
            private int materialid;
            private String title;
            private String url;
            private String wxid;

            public int getActive() {
                return active;
            }

            public String getContent() {
                return content;
            }

            public String getDomain() {
                return domain;
            }

            public String getGh_id() {
                return gh_id;
            }

            public String getImage() {
                return image;
            }

            public String getMaterial() {
                return material;
            }

            public int getMaterialid() {
                return materialid;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getWxid() {
                return wxid;
            }
        }

        /**
         * Holds 29 int counters, all read-only. Most come in pairs that differ only by a day
         * infix, for example share_fn and share_day_fn, and nothing here relates, sums or checks
         * them.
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

            /**
             * Each getter in this bean returns its field unchanged, with no bounds or defaults
             * applied beyond Java's 0.
             */
            public int getShare_num() {
                return share_num;
            }

            public int getShare_day_num() {
                return share_day_num;
            }

            public int getShare_fn() {
                return share_fn;
            }

            public int getShare_day_fn() {
                return share_day_fn;
            }

            public int getShare_sn() {
                return share_sn;
            }

            public int getShare_day_sn() {
                return share_day_sn;
            }

            public int getAd_fn() {
                return ad_fn;
            }

            public int getAd_day_fn() {
                return ad_day_fn;
            }

            public int getAd_sn() {
                return ad_sn;
            }

            public int getAd_day_sn() {
                return ad_day_sn;
            }

            public int getFission_num() {
                return fission_num;
            }

            public int getStf_fn() {
                return stf_fn;
            }

            public int getStf_sn() {
                return stf_sn;
            }

            public int getStf_day_fn() {
                return stf_day_fn;
            }

            public int getStf_day_sn() {
                return stf_day_sn;
            }

            public int getFuncs_num() {
                return funcs_num;
            }

            public int getFuncs_day_num() {
                return funcs_day_num;
            }

            public int getFuncs_fn() {
                return funcs_fn;
            }

            public int getFuncs_day_fn() {
                return funcs_day_fn;
            }

            public int getFuncs_sn() {
                return funcs_sn;
            }

            public int getFuncs_day_sn() {
                return funcs_day_sn;
            }

            public int getFuncs_ad_fn() {
                return funcs_ad_fn;
            }

            public int getFuncs_ad_day_fn() {
                return funcs_ad_day_fn;
            }

            public int getFuncs_ad_sn() {
                return funcs_ad_sn;
            }

            public int getFuncs_ad_day_sn() {
                return funcs_ad_day_sn;
            }

            public int getFuncs_stf_fn() {
                return funcs_stf_fn;
            }

            public int getFuncs_stf_day_fn() {
                return funcs_stf_day_fn;
            }

            public int getFuncs_stf_sn() {
                return funcs_stf_sn;
            }

            public int getFuncs_stf_day_sn() {
                return funcs_stf_day_sn;
            }
        }

        /**
         * Returns the stored value itself, which may be null.
         */
        public String getCustom() {
            return custom;
        }

        /**
         * Returns the stored nested bean itself, which may be null.
         */
        public FuncsBean getFuncs() {
            return funcs;
        }

        public ShareContentBean getShare_content() {
            return share_content;
        }

        public String getShare_type() {
            return share_type;
        }

        public String getTransmitargs() {
            return transmitargs;
        }

        public ShareLimitBean getShare_limit() {
            return share_limit;
        }
    }

    /**
     * Entry point for reading the payload; null when the response carried no data.
     */
    public DataBean getData() {
        return data;
    }
}
