/*
 * Declares the view and presenter sides of the pay popup. Beside the PayWebViewContract methods,
 * the presenter adds dissmiss with an int, getStatus and a second order query.
 */
package com.lorsadex.mobile.ui.weight.pop.pay;

import android.content.Context;

import com.lorsadex.game.sdk.ChituPayParams;

public interface PayContract {
    interface View {
        Context getContext();

        void finishActivity();

        void postUrl(String url, byte[] data);

        void showToast(String text);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();

        void putCookie();

        boolean jumpPay(String url);

        void dissmiss(int type);

        int getStatus();

        void pay(ChituPayParams params);

        void queryOrderid();

        void queryOrderid_backToPayView();

        void onBackPressed();
    }
}
