package com.belvenor.utils;

/**
 * Base of the Gson beans of the channel server's replies: every reply carries code and msg.
 */
public class BaseResponse {
    /**
     * These are private with no getters; Gson sets them by reflection.
     */
    private int code;
    private String msg;
}
