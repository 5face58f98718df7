package com.lorsadex.mobile.ui.weight.pop.pay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.lorsadex.game.sdk.ChituPayParams;
import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.dababases.RechargeTable;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.http.net.CallHttpRequest;
import com.lorsadex.mobile.http.net.HttpApi;
import com.lorsadex.mobile.model.QueryOrderBean;
import com.lorsadex.mobile.service.PayResultWebSocketService;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.utils.AESUtil;
import com.lorsadex.mobile.utils.IsInstallApp;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.PayUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayPresenter implements PayContract.Presenter {

    /**
     * Page URL set by pay; putCookie reads the WebView cookies for it.
     */
    private String url;
    private PayContract.View view;
    /**
     * Chooses between dismiss(2) and dismiss(3) in pay(String); jumpPay resets it on each call.
     */
    private boolean isInstallZFB = true;
    /**
     * Starts at 1, so a popup closed before any jump counts as a manual cancel in queryOrderid.
     */
    int type = 1;
    /**
     * Last order id saved from cookies, so that repeated jumps with the same cookie don't save it
     * again.
     */
    String recordOrderId = "";
    private HttpApi httpApi = new HttpApi();

    public PayPresenter(PayContract.View view) {
        this.view = view;
        // ChituPayPop relies on this call to have its presenter set inside its own constructor.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void putCookie() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();  //这个方法拿到的是COOKIE字符串
            String webCookie = cookieManager.getCookie(url);
            LogUtil.i("putCookie的cookies:" + webCookie);
            // Example: "a=1; order_id=XYZ" splits into "a=1" and " order_id=XYZ". Removing
            // "order_id=" and trimming then gives "XYZ", while the list keeps the untrimmed
            // pieces.
            String[] strings = webCookie.split(";");
            // Any exception in this method, such as a failed cast, a null cookie string or a bad
            // URI, is caught below, and nothing is copied.
            java.net.CookieManager sCookieManager = (java.net.CookieManager) CookieHandler.getDefault();
            URI uri = new URI(URLConstant.BASE_URL);
            Map<String, List<String>> map = new HashMap<>();
            List<String> list = new ArrayList<>();
            for (String str : strings) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                list.add(str);
                if (str.contains("order_id=")) {
                    String order_id_web = str.replaceAll("order_id=", "").trim();
                    if (!recordOrderId.isEmpty() && recordOrderId.equals(order_id_web)) {
                        LogUtil.i("重复的order_id:" + str);
                    } else {
                        LogUtil.i("------------------str:" + str);
                        LogUtil.i("保存支付id 1");
                        recordOrderId = order_id_web;
                        SpHelperUtil sharedPreferences = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication());
                        sharedPreferences.put("order_id", order_id_web);
                        // The order id is stored both in preferences, where tosubData reads it,
                        // and through PayUtils.saveData, whose returned count is only logged.
                        long count = PayUtils.saveData(ChituSDK.getInstance().getContext(), order_id_web);
                        LogUtil.i("putCookie cookies =  " + str.replaceAll("order_id=", "") + "；数据插入insert=" + count);
                    }
                }
            }

            map.put("Set-Cookie", list);

            // Stores every piece as Set-Cookie headers under BASE_URL in the default java.net
            // cookie handler, so requests through that handler to the host can send them.
            sCookieManager.put(uri, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean jumpPay(String url) {
        try {
            // Only these two schemes are intercepted. Any other URL returns false and the WebView
            // loads the URL normally. Each attempt starts as installed; only a missing Alipay
            // clears it for that attempt.
            isInstallZFB = true;
            if (url.startsWith("alipays://")) {
                LogUtil.i("pay 1");
                //判断是否检测到安装支付宝
                boolean isInstall = IsInstallApp.checkAliPayInstalled(view.getContext());
                if (!isInstall) {
                    LogUtil.i("pay2");
                    view.showToast(ChituSDK.getInstance().getContext().getString(ResUtil.getStringId(ChituSDK.getInstance().getContext(), "chitu_str_you_have_not_installed_alipay")));
                    isInstallZFB = false;
                }
                LogUtil.i("pay 3");
                // Still runs when Alipay is missing; the cleared flag makes pay use dismiss(3) and
                // keep the popup open.
                pay(url);

                // Sent only if pay returned without throwing; otherwise the catch below skips it.
                HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_method_ali", "支付方式支付宝", 1), null, null);

                return true;
            } else if (url.startsWith("weixin://")) {
                // A missing WeChat only shows a toast; the flag stays true, so pay closes the
                // popup with type 2.
                if (!IsInstallApp.isWeixinAvilible(view.getContext())) {
                    view.showToast(view.getContext().getString(ResUtil.getStringId(view.getContext(), "chitu_str_you_have_not_installed_weChat")));
                }
                pay(url);
                HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_method_wechat", "支付方式微信", 2), null, null);
                return true;
            }
        } catch (Exception e) {
            // The link is a pay app's, which the WebView cannot load itself.
            LogUtil.e("jumpPay " + url + ": " + e);
            return true;
        }
        return false;
    }

    @Override
    public void dissmiss(int type) {
        // The type is stored first so that queryOrderid, reached through the dismiss listener,
        // sees it. Only 1 and 2 close the view; 3 leaves it open.
        this.type = type;
        if (type == 1 || type == 2) {
            view.finishActivity();
        }
    }

    /**
     * 1.取消页面
     * 2.已跳转支付
     * 3.未安装支付宝时跳转支付
     */
    @Override
    public int getStatus() {
        return type;
    }

    @Override
    public void pay(ChituPayParams params) {
        // Element 0 is the URL to post to and element 1 is the key passed to AESUtil.encrypt.
        String[] ivkey = CallHttpRequest.getIvUrl(URLConstant.BASE_URL);

        SpHelperUtil sharedPreferences = SpHelperUtil.getInstance(view.getContext());
        String user = sharedPreferences.get("last_username", "");
        String content = ReqMsgUtil.getInstance().pay(user, params.getPrice(), params.getExtension(), params.getServerId(), params.getRoleName(), params.getProductName(), params.getRoleId());

        LogUtil.i("webView:sb" + content);
        LogUtil.i("webView:" + ivkey[0]);
        String info = AESUtil.encrypt(content, ivkey[1]);
        LogUtil.i("webView:" + info);
        // Kept for putCookie, which reads the WebView cookies of this same URL.
        url = ivkey[0];
        // The encrypted text's bytes in the platform default charset form the raw POST body.
        view.postUrl(ivkey[0], info.getBytes());
    }

    @Override
    public void queryOrderid() {
        LogUtil.i("type:" + type);
        // Trace: dismiss(2) closes the popup with type 2, so this does nothing. Type 3 leaves the
        // popup open, and closing it later runs the query. Type 1 only records the cancel.
        if (type == 3) {
            tosubData();
        } else if (type == 1) {
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_user_manual_cancel", "主动取消", 1), null, null);
        }
    }

    @Override
    public void queryOrderid_backToPayView() {
        tosubData();
    }

    private void pay(String url) {
        // Runs before leaving the app, so the order id is saved while the cookies are still at
        // hand.
        putCookie();
        PayResultWebSocketService.start(ChituSDK.getInstance().getContext());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        if (isInstallZFB) {
            // The popup closes before the pay app opens; if startActivity then throws, jumpPay's
            // catch stops the records and result below.
            dissmiss(2);
        } else {
            //没有安装支付宝，不能退出。
            dissmiss(3);
        }
        // Throws if no installed app handles the scheme, and jumpPay's catch absorbs it.
        view.getContext().startActivity(intent);
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_Confirm", "支付确认", 1), null, null);
        ChituSDK.getInstance().onResult(48, "pay complete");
    }

    @Override
    public void onBackPressed() {
        LogUtil.i("页面关闭，需要查询订单");
        // Queries the last saved order before reporting the cancel result.
        tosubData();
        ChituSDK.getInstance().onResult(33, "pay  cancel");
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_cancel", "支付取消", 0), null, null);
    }

    private void tosubData() {
        SpHelperUtil sharedPreferences = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication());
        // This is the order id saved by putCookie; it is empty if no cookie has carried one.
        String orderid = sharedPreferences.get("order_id", "");
        // httpApi.payResult returns its result directly, so it runs off the calling thread. That
        // is why finishActivity posts its teardown to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpCallResult payResult = httpApi.payResult(orderid);
                if (payResult.getState() == 200) {
                    view.finishActivity();

                    try {
                        LogUtil.i("chituPay Result()" + payResult.getResult());
                        QueryOrderBean bean = GsonUtil.getInstance().toModel(payResult.getResult(), QueryOrderBean.class);
                        if (bean != null) {
                            // A missing callback_amount counts as 0. A non-numeric one throws here
                            // and the outer catch then skips all reporting for this query.
                            float price = TextUtils.isEmpty(bean.getCallback_amount()) ? 0f : Float.parseFloat(bean.getCallback_amount());
                            // Only the result "1" counts as success; a null result throws, and the
                            // outer catch skips reporting.
                            boolean isSuccess = bean.getResult().equals("1");
                            if (isSuccess) {
                                try {
                                    // The channel_callback flag makes initComplete and onRegister
                                    // run on the first successful payment only. After that it
                                    // stays true in preferences.
                                    boolean isOpen = SpHelperUtil.getInstance(ChituSDK.getInstance().getContext()).get("channel_callback", false);
                                    LogUtil.i("isOpen = " + isOpen);

                                    if (!isOpen) {
                                        SpHelperUtil.getInstance(ChituSDK.getInstance().getContext()).put("channel_callback", true);
                                        ADCenter.initComplete();
                                        ADCenter.onRegister(SpHelperUtil.getInstance(ChituSDK.getInstance().getContext()).get("uid", ""), "mobile", true);
                                    }

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                // Once per order: a repeated query for a recorded order counts nothing more.
                                if (!RechargeTable.getInstance(ChituSDK.getInstance().getContext()).hasOrder(bean.getOrderId())) try {
                                    RechargeTable.getInstance(ChituSDK.getInstance().getContext()).add(bean.getUsername(), bean.getAmount(), bean.getOrderId());
                                    SpHelperUtil preferences = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication());
                                    float amount = Float.parseFloat(bean.getAmount());
                                    String am = preferences.get("pay_amount", "0");
                                    // Example: stored pay_amount "10.0" plus an amount of "6" is
                                    // stored as "16.0", and pay_times "2" becomes "3". An
                                    // exception here is swallowed once the record has been added.
                                    float payamount = Float.parseFloat(am) + amount;
                                    preferences.put("pay_amount", String.valueOf(payamount));

                                    int payTimes = Integer.parseInt(preferences.get("pay_times", "0")) + 1;
                                    preferences.put("pay_times", String.valueOf(payTimes));

                                } catch (Exception e) {
                                }
                                // A price taken from a missing callback_amount is 0, so no success
                                // is reported even when the result is "1".
                                if (price > 0) {
                                    // Reporting runs only when deleteOrderInfo returns true for
                                    // this order id; otherwise this just logs.
                                    if (PayUtils.deleteOrderInfo(ChituSDK.getInstance().getContext(), bean.getOrderId())) {
                                        //真实金额上报
                                        ADCenter.onPay(bean.getOrderId(), price, true, bean.getFirstPay());
                                        //向服务器上报
                                        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().paySuccessReport(bean.getOrderId(), bean.getAmount(), bean.getCallback_amount(), 1), null, null);
                                        LogUtil.i("chituPay 金额大于0，且返回结果为1，进行成功上报。orderid:" + bean.getOrderId() + ";amount:" + price);

                                        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_Success", "支付成功", 1), null, null);
                                    } else {
                                        LogUtil.i("chituPay 订单不存在，说明已经进行过 成功上报");
                                    }
                                }
                            } else {
                                // The failure report is sent with the parsed price, which may be
                                // 0, and is also gated on deleteOrderInfo.
                                if (PayUtils.deleteOrderInfo(ChituSDK.getInstance().getContext(), bean.getOrderId())) {
                                    //失败上报
                                    ADCenter.onPay(bean.getOrderId(), price, false, false);
                                    LogUtil.i("金额未知，且返回结果不为1，进行失败上报");
                                    HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("sdkpay_Failure", "支付失败", 0), null, null);
                                } else {
                                    LogUtil.i("订单不存在，说明已经进行过 失败上报");
                                }
                            }
                        }

                    } catch (Exception e) {
                    }

                } else {
                    // On a non-200 state the view still closes, but nothing is reported.
                    view.finishActivity();
                    LogUtil.i("registerResult.getState():" + payResult.getState() + " registerResult.getResult():" + payResult.getResult());
                }
            }
        }).start();
    }
}
