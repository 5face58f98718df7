/*
 * The constructor registers the object on the given WebView, so it must run before the page that
 * calls it loads. The call from script is passed on to the presenter's back handling.
 */
package com.lorsadex.mobile.ui.activity.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorsadex.mobile.ui.weight.pop.pay.PayContract;

/**
 * The pay page's bridge, window.chitu: its close() closes the page through the presenter.
 */
public class ChituJSInterface {
    private final Activity activity;
    private final PayContract.Presenter presenter;

    public ChituJSInterface(Activity activity, WebView webView, PayContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        webView.addJavascriptInterface(this, "chitu");
    }

    @JavascriptInterface
    public void close() {
        // JavaScript bridge calls arrive off the main thread, so the presenter call is run on the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.onBackPressed();
            }
        });
    }
}
