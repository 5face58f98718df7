package com.lorsadex.mobile.thirdSDK;

import android.util.Log;

/**
 * Stand-in for the facade of the third-party ad SDKs, which are not part of this project: it only
 * logs each call under the tag "ADCenter".
 */
public class ADCenter {
    private static final String TAG = "ADCenter";

    public static void onRegister(String uid, String method, boolean success) {
        Log.i(TAG, "onRegister " + uid + " " + method + " " + success);
    }

    public static void initComplete() {
        Log.i(TAG, "initComplete");
    }

    public static void onPay(String orderId, float amount, boolean success, boolean firstPay) {
        Log.i(TAG, "onPay " + orderId + " " + amount + " " + success + " " + firstPay);
    }
}
