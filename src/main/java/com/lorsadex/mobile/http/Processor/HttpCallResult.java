package com.lorsadex.mobile.http.Processor;

/**
 * A finished request: the HTTP status (-1 when it could not be sent), the body and its path.
 */
public class HttpCallResult {
    private final String path;
    private final int state;
    private final String result;

    public HttpCallResult(String path, int state, String result) {
        this.path = path;
        this.state = state;
        this.result = result;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public String getResult() {
        return result;
    }
}
