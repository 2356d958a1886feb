package com.belvenor.wx;

/**
 * The channel SDK's state: the app's ids from BaseChannel.init and the logged-in user.
 */
public class Config {
    /**
     * Plain statics shared across the SDK. Empty or 0 means unset or logged out, which is what
     * logout resets them to.
     */
    public static String appid = "";
    public static String channelid = "";
    public static String fromChannel = "";
    public static String sourceChannel = "";
    public static String UID = "";
    public static String WL_OPENID = "";
    public static String WL_TOKEN = "";
    public static int type_login = 0;
    public static String login_info = "";
    public static String WX_APPID = "";
    public static String thirdid = "";
}
