/*
 * Shows a full-screen popup with a WebView that runs one payment, and hands its decisions to a
 * PayContract.Presenter. The constructor builds a PayPresenter, which calls setPresenter on this
 * view before init runs, so the presenter is ready when init wires up the WebView and calls
 * presenter.pay. That call comes back through postUrl with the encrypted request. Link clicks are
 * routed to presenter.jumpPay, and any dismissal asks the presenter to check the order.
 * finishActivity tears down the WebView on the UI thread and clears the static reference to the
 * popup.
 */
package com.lorsadex.mobile.ui.weight.pop.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.lorsadex.game.sdk.ChituPayParams;
import com.lorsadex.mobile.SDKConfig;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.ui.activity.pay.ChituJSInterface;
import com.lorsadex.mobile.ui.weight.pop.BasePopupWindow;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

public class ChituPayPop extends BasePopupWindow implements PayContract.View {
    private PayContract.Presenter presenter;
    private WebView webView;
    private ChituPayParams payParams;
    /**
     * Holds the most recently built popup and is reset to null in finishActivity.
     */
    public static ChituPayPop chituPayPop;
    /**
     * Counts finished page loads so that the load-time record is sent only for the first page of
     * this popup.
     */
    int loadTime = 0;
    /**
     * Set in postUrl when the request starts; onPageFinished subtracts it to get the load
     * duration.
     */
    long loadPageTime = 0;
    public ChituPayPop(Activity context, ChituPayParams params) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.payParams = params;
        // Must run before init: the presenter constructor calls setPresenter on this view, and
        // init uses the presenter field right away.
        new PayPresenter(this);
        init();
        chituPayPop = this;
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    private void init() {
        // A clickable root view takes the touches itself, so they don't fall through to whatever
        // lies under the full-screen popup.
        getPopupWindowView().setClickable(true);
        webView = getPopupWindowView().findViewById(ResUtil.getId(getContext(), "webview"));
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        new ChituJSInterface((Activity) getContext(), webView, presenter);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.i("shouldOverrideUrlLoading = " + url);
                if (presenter.jumpPay(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (loadTime == 0) {
                    loadTime = loadTime + 1;
                    long time = System.currentTimeMillis();
                    // Example: postUrl at 1000 ms and first page finished at 3500 ms gives 2500,
                    // which is sent as the string "2500".
                    long lastTime = time - loadPageTime;
                    HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_page_load_time", lastTime + "", 2), null, null);

                }

            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.i("popupwindow关闭了");
                // Runs on every dismissal, including the dismiss in finishActivity; the
                // presenter's stored type decides whether anything is queried.
                presenter.queryOrderid();
            }
        });
        // Kept last because pay calls back postUrl, which needs the WebView found and set up
        // above.
        presenter.pay(payParams);
    }


    @Override
    public View onCreatePopupView() {
        return LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "chitu_fragment_pay_webview"), null);
    }


    @Override
    public View initAnimaView() {
        return null;
    }


    @Override
    public View getClickToDismissView() {
        return null;
    }

    @Override
    public void finishActivity() {
        LogUtil.i("finishActivity");
        if (mPopupWindow != null) {
            mPopupWindow.setIntercept(false);
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    //清理缓存
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.destroy();
                    // Nulled so that a second finishActivity call skips teardown of a WebView that
                    // is already destroyed.
                    webView = null;
                }
                dismiss();
            }
        });
        // Cleared at once, before the posted teardown has run.
        chituPayPop = null;
    }

    @Override
    public void postUrl(String url, byte[] data) {
        LogUtil.i("webView:1111");
        webView.postUrl(url, data);
        // Start time for the first-page load duration measured in onPageFinished.
        loadPageTime = System.currentTimeMillis();
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdk_paymentpageview", "sdk_paymentpageview", 2), null, null);
    }

    @Override
    public void showToast(String text) {
        LogUtil.e("toast=======");
        ToastUtil.showToast(getContext(), text);
    }

    @Override
    public void setPresenter(PayContract.Presenter presenter) {
        this.presenter = presenter;
        SDKConfig.setPresenter(presenter);
    }
}
