package com.belvenor.utils;

/**
 * Result of a channel SDK call: sucess with the server's data, or fail with a code and message.
 */
public interface ChannelCallback {
    /**
     * data is the server's reply as a JSON string.
     */
    void sucess(String data);

    void fail(int code, String msg);
}
