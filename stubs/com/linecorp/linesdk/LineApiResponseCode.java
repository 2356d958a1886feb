// Stand-in for the LINE SDK's login response codes (the LINE app is not on this machine).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR
}
