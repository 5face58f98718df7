/*
 * Robolectric tests of the SDK's payment flow, with StubWebView shadowing WebView so the posted
 * URL, client and JavaScript interface can be inspected. Most tests open the pay popup and then
 * act as the page would: tapping a payment link through the WebViewClient, or calling the script
 * interface's close. Checks look at the server's orders and reports, the recharge database,
 * preferences and the result codes the game callback received. One test drives PayWebViewPresenter
 * through a minimal view, without the popup.
 */
package com.lorsadex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsadex.game.sdk.ChituPayParams;
import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.dababases.RechargeTable;
import com.lorsadex.mobile.service.PayResultWebSocketService;
import com.lorsadex.mobile.ui.activity.pay.ChituJSInterface;
import com.lorsadex.mobile.ui.activity.pay.PayWebViewContract;
import com.lorsadex.mobile.ui.activity.pay.PayWebViewPresenter;
import com.lorsadex.mobile.ui.weight.pop.pay.ChituPayPop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.lorsadex.stub.StubWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@Config(shadows = StubWebView.class)
public class PayTest extends SdkTestBase {
    /**
     * Set by openPay, or by the presenter test, for the helpers below.
     */
    private WebView web;
    private String orderId;

    private ChituPayPop openPay() {
        // A last username is stored first because the order sent to the server is expected to
        // carry it.
        SpHelperUtil.getInstance(game).put("last_username", "alice");
        ChituSDK.getInstance().pay(new ChituPayParams("6", "钻石", "s1", "r1", "赵云", "ext1"));
        // The popup is read from the static field that pay() is expected to set.
        ChituPayPop pop = ChituPayPop.chituPayPop;
        web = pop.getPopupWindowView().findViewById(ResUtil.getId(game, "webview"));
        // Takes the greatest key as the order that pay() just created.
        orderId = Collections.max(server.orders.keySet());
        return pop;
    }

    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package makes the SDK see the payment app for that scheme as installed.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private void tap(String url) {
        // Every tap must be handled by the SDK's client, which returns true, instead of being
        // loaded as a page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private void closePage() {
        ((ChituJSInterface) shadowOf(web).getJavascriptInterface("chitu")).close();
    }

    private int count(String report) {
        // Counts exact report strings, so tests can tell a report sent once from one sent twice.
        return Collections.frequency(server.reports, report);
    }

    @Test
    public void payPagePostsTheEncryptedOrder() throws Exception {
        ChituPayPop pop = openPay();
        assertTrue(pop.getPopupWindowView().isShown());
        assertTrue(StubWebView.lastPostUrl.startsWith(server.baseUrl + "pay?key="));
        assertEquals("alice", server.orders.get(orderId).get("username"));
        assertEquals("6", server.orders.get(orderId).get("price"));
        assertEquals("赵云", server.orders.get(orderId).get("role_name"));
        waitFor(() -> server.reports.stream().anyMatch(r -> r.startsWith("sdkpay_page_load_time")));
    }

    @Test
    public void alipayLinkSavesTheOrderOpensThePayAppAndCloses() throws Exception {
        installApp("com.eg.android.AlipayGphone");
        ChituPayPop pop = openPay();
        // After the tap, the test expects the order id saved, the pay-result WebSocket service
        // started, a VIEW intent for the link, the popup closed and result code 48 sent to the
        // game.
        tap("alipays://platformapi/startapp?order_id=" + orderId);
        assertEquals(orderId, SpHelperUtil.getInstance(game).get("order_id", ""));
        assertEquals(PayResultWebSocketService.class.getName(),
                shadowOf(game).getNextStartedService().getComponent().getClassName());
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("alipays://"));
        assertFalse(pop.getPopupWindowView().isShown());
        assertEquals(Collections.singletonList(48), results);
    }

    @Test
    public void missingPayAppsToastAndAlipayKeepsThePageOpen() throws Exception {
        ChituPayPop pop = openPay();
        // Without the matching app, each link only shows a toast and the popup stays open. A
        // second tap on the alipays link still saves the order id, and two pay_order rows exist by
        // then.
        tap("weixin://wap/pay?order_id=" + orderId);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        pop = openPay();
        tap("alipays://platformapi/startapp?order_id=" + orderId);
        assertEquals("您还没有安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.getPopupWindowView().isShown());
        tap("alipays://platformapi/startapp?order_id=" + orderId);
        assertEquals(orderId, SpHelperUtil.getInstance(game).get("order_id", ""));
        assertEquals(2, RechargeTable.getInstance(game).getReadableDatabase()
                .rawQuery("SELECT * FROM pay_order", null).getCount());
        installApp("com.tencent.mm");
        // Once the app for the weixin scheme is installed, the same kind of tap closes the popup.
        tap("weixin://wap/pay?order_id=" + orderId);
        assertFalse(pop.getPopupWindowView().isShown());
    }

    @Test
    public void paidOrderIsRecordedAndReportedOnce() throws Exception {
        installApp("com.eg.android.AlipayGphone");
        openPay();
        tap("alipays://platformapi/startapp?order_id=" + orderId);
        server.markPaid(orderId);
        // The query is called directly through SDKConfig's presenter, with no return to a page.
        SDKConfig.getPresenter().queryOrderid_backToPayView();
        waitFor(() -> count("pay_success:" + orderId) == 1 && count("sdkpay_Success:1") == 1);
        // Logging is turned on so the second query's "already reported" log line can be waited
        // for. That line shows the second query ran without reporting again.
        LogUtil.SWITCH = true;
        SDKConfig.getPresenter().queryOrderid_backToPayView();
        waitFor(() -> ShadowLog.getLogsForTag("chitu").stream().anyMatch(l -> l.msg.endsWith("已经进行过 成功上报")));
        assertRecordedOnce();
        assertTrue(SpHelperUtil.getInstance(game).get("channel_callback", false));
        assertEquals(1, count("pay_success:" + orderId));
        // A single onPay line under the ADCenter tag means that channel was told of the payment
        // once.
        assertEquals(1, ShadowLog.getLogsForTag("ADCenter").stream().filter(l -> l.msg.startsWith("onPay")).count());
    }

    private void assertRecordedOnce() {
        assertEquals(1, RechargeTable.getInstance(game).getReadableDatabase()
                .rawQuery("SELECT * FROM recharge", null).getCount());
        // Pay totals are stored as strings: one payment of price "6" gives pay_times "1" and
        // pay_amount "6.0".
        assertEquals("1", SpHelperUtil.getInstance(game).get("pay_times", ""));
        assertEquals("6.0", SpHelperUtil.getInstance(game).get("pay_amount", ""));
    }

    @Test
    public void webViewPresenterQueriesAfterAnyLaunchAndRecordsAPaidOrderOnce() throws Exception {
        SpHelperUtil.getInstance(game).put("last_username", "alice");
        web = new WebView(game);
        web.setWebViewClient(new WebViewClient());
        // A minimal view so the presenter runs without the popup. Only postUrl acts, forwarding to
        // a plain WebView.
        PayWebViewPresenter presenter = new PayWebViewPresenter(new PayWebViewContract.View() {
            public Context getContext() { return game; }
            public void showToast(String text) { }
            public void finishActivity() { }
            public void postUrl(String url, byte[] data) { web.postUrl(url, data); }
            public void setPresenter(PayWebViewContract.Presenter presenter) { }
        });
        presenter.pay(new ChituPayParams("6", "钻石", "s1", "r1", "赵云", "ext1"));
        orderId = Collections.max(server.orders.keySet());
        // jumpPay is expected to return true for the alipays link with no app installed, and for
        // the weixin link once its app is installed.
        assertTrue(presenter.jumpPay("alipays://platformapi/startapp?order_id=" + orderId));
        installApp("com.tencent.mm");
        assertTrue(presenter.jumpPay("weixin://wap/pay?order_id=" + orderId));
        server.markPaid(orderId);
        presenter.queryOrderid();
        waitFor(() -> count("sdkpay_Success:1") == 1);
        // onBackPressed causes a second query and a second sdkpay_Success report. The recharge row
        // and pay_success report must still appear only once.
        presenter.onBackPressed();
        waitFor(() -> count("sdkpay_Success:1") == 2);
        assertRecordedOnce();
        assertEquals(1, count("pay_success:" + orderId));
    }

    @Test
    public void unpaidOrderSendsTheFailureReportOnceWhenThePageCloses() throws Exception {
        openPay();
        tap("alipays://platformapi/startapp?order_id=" + orderId);
        closePage();
        waitFor(() -> count("sdkpay_Failure:0") == 1 && results.contains(33));
        SDKConfig.getPresenter().queryOrderid_backToPayView();
        // The sleep gives a second failure report time to arrive, if one were sent, before the
        // count is checked again.
        Thread.sleep(300);
        waitFor(() -> count("sdkpay_Failure:0") == 1);
    }

    @Test
    public void closingBeforeAnyJumpIsAManualCancel() throws Exception {
        openPay();
        closePage();
        // With no jump before closing, the report is a manual cancel instead of a failure. The
        // game gets code 33 in both this case and the unpaid one.
        waitFor(() -> count("sdkpay_user_manual_cancel:1") == 1 && results.contains(33));
    }

    @Test
    public void pushedResultQueriesThePaidOrder() throws Exception {
        installApp("com.eg.android.AlipayGphone");
        openPay();
        tap("alipays://platformapi/startapp?order_id=" + orderId);
        // The service the tap started is built by hand from its recorded intent and started, so
        // the pushed-result path runs.
        Robolectric.buildService(PayResultWebSocketService.class, shadowOf(game).getNextStartedService())
                .create().startCommand(0, 1);
        // markPaid is retried until it reports a positive count. The pushed result must then lead
        // to exactly one pay_success report.
        waitFor(() -> server.markPaid(orderId) > 0);
        waitFor(() -> count("pay_success:" + orderId) == 1);
    }
}
