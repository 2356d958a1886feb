// Stand-in for the Facebook SDK's FacebookException: the SDK's base runtime error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
