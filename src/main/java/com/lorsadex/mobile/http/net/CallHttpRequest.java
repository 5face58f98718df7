package com.lorsadex.mobile.http.net;

import com.lorsadex.mobile.utils.RandomUtils;

public class CallHttpRequest {
    /**
     * {pay page URL, AES key}: a new key for each order; the URL hands it to the server so that
     * it can read the order.
     */
    public static String[] getIvUrl(String baseUrl) {
        String key = RandomUtils.generateLowerString(16);
        return new String[]{baseUrl + "pay?key=" + key, key};
    }
}
