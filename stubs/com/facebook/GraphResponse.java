// Stand-in for the Facebook SDK's GraphResponse: the raw JSON text of a Graph answer, or its error.
package com.facebook;

public class GraphResponse {

    private final String rawResponse;
    private final FacebookException error;

    GraphResponse(String rawResponse, FacebookException error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookException getError() {
        return error;
    }
}
