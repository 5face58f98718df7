package com.lorsadex.mobile.constant;

public class URLConstant {
    /**
     * The server root, ending in "/". Not final: it is set to the server that the SDK talks to.
     */
    public static String BASE_URL = "http://localhost:8080/";
    /**
     * The pay-result WebSocket.
     */
    public static String WS_URL = "ws://localhost:8081/pay_result";
}
