/*
 * Declares the view and presenter sides of the pay web page. The view can post bytes to a URL,
 * show a toast and finish its activity. The presenter covers paying, order queries, cookies and
 * back presses.
 */
package com.lorsadex.mobile.ui.activity.pay;

import android.content.Context;

import com.lorsadex.game.sdk.ChituPayParams;

public interface PayWebViewContract {
    interface View {
        Context getContext();

        void showToast(String text);

        void finishActivity();

        void postUrl(String url, byte[] data);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();

        boolean jumpPay(String url);

        void pay(ChituPayParams params);

        void onBackPressed();

        void queryOrderid();

        void putCookie();
    }
}
