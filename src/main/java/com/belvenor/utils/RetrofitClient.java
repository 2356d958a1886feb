package com.belvenor.utils;

/**
 * baseUrl is a plain static shared by every caller, so the last write wins.
 */
public class RetrofitClient {
    /**
     * The channel server's base URL, ending with "/"; Http appends the api path to it.
     */
    public static String baseUrl = "";
}
