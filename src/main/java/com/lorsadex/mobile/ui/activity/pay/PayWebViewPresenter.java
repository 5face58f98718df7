package com.lorsadex.mobile.ui.activity.pay;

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

//用于支付页面的presenter
public class PayWebViewPresenter implements PayWebViewContract.Presenter {

	// 判断是否拉起到支付程序
	private boolean isPay = false;
	private boolean isInstallZFB = true;
	private PayWebViewContract.View view;
	/**
	 * Last order id taken from the cookies, so repeated syncs of the same cookie save it only
	 * once.
	 */
	String recordOrderId = "";
	private HttpApi httpApi = new HttpApi();
	/**
	 * Pay page address from pay(ChituPayParams); it stays null until that method runs.
	 */
	private String url;

	public PayWebViewPresenter(PayWebViewContract.View view) {
		isPay = false;
		this.view = view;
		view.setPresenter(this);
	}

	/**
	 * Returns true when the link uses the Alipay or WeChat scheme and has been handed off, or
	 * failed while being handed off. Returns false for any other link, so the WebView loads it
	 * normally.
	 */
	@Override
	public boolean jumpPay(String url) {
		try{
			// Each attempt starts as installed; only a missing Alipay clears it for that attempt.
			isInstallZFB = true;
			if (url.startsWith("alipays://")) {
				LogUtil.i("pay 1");
				if (!IsInstallApp.checkAliPayInstalled(view.getContext())) {
					LogUtil.i("pay2");
					view.showToast(ChituSDK
							.getInstance()
							.getContext()
							.getString(
									ResUtil.getStringId(ChituSDK.getInstance()
											.getContext(),
											"chitu_str_you_have_not_installed_alipay")));
					isInstallZFB = false;
				}
				LogUtil.i("pay 3");
				pay(url);
				HttpUtils.getInstance()
						.post(URLConstant.BASE_URL,
								ReqMsgUtil.getInstance().behavioralRecords(
										"sdkpay_methodswitch", "支付方式切换", 1),
								null, null);
				return true;
			} else if (url.startsWith("weixin://")) {
				// A missing WeChat only shows a toast. isInstallZFB keeps its reset value of true,
				// so launching the link still sets isPay.
				if (!IsInstallApp.isWeixinAvilible(view.getContext())) {
					view.showToast(view
							.getContext()
							.getString(
									ResUtil.getStringId(view.getContext(),
											"chitu_str_you_have_not_installed_weChat")));
				}

				pay(url);
				HttpUtils.getInstance()
						.post(URLConstant.BASE_URL,
								ReqMsgUtil.getInstance().behavioralRecords(
										"sdkpay_methodswitch", "支付方式切换", 2),
								null, null);
				return true;
			}
		}catch (Exception e){
			// The link is a pay app's, which the WebView cannot load itself.
			LogUtil.e("jumpPay " + url + ": " + e);
			return true;
		}
		return false;
	}

	@Override
	public void start() {

	}

	@Override
	public void pay(ChituPayParams params) {
		// Element 0 is the address that is posted to and remembered in url; element 1 is passed to
		// AESUtil.encrypt along with the request body.
		String[] payinfo = CallHttpRequest.getIvUrl(URLConstant.BASE_URL);
		// Falls back to an empty username when none has been saved.
		String username = SpHelperUtil
						.getInstance(view.getContext())
						.get(
								"last_username",
								"");
		String en = AESUtil.encrypt(ReqMsgUtil
						.getInstance()
						.pay(username,
								params.getPrice(),
								params.getExtension(),
								params.getServerId(),
								params.getRoleName(),
								params.getProductName(),
								params.getRoleId())
						, payinfo[1]);
		this.url = payinfo[0];
		view.postUrl(payinfo[0], en.getBytes());
	}

	/**
	 * Cookies are synced first so the order id is in preferences before the user leaves the app.
	 * If no app handles the link, startActivity throws before isPay is set, and the exception
	 * reaches jumpPay's catch.
	 */
	private void pay(String url) {
		// 拉起支付程序
		putCookie();
		PayResultWebSocketService.start(ChituSDK.getInstance().getContext());
		Intent i = new Intent("android.intent.action.VIEW");
		i.setData(Uri.parse(url));
		view.getContext().startActivity(i);
		if (isInstallZFB) {
			isPay = true;
		}

		HttpUtils
				.getInstance()
				.post(URLConstant.BASE_URL,
						ReqMsgUtil.getInstance().behavioralRecords(
								"sdkpay_Confirm", "支付确认", 1), null, null);

		// Code 48 goes to the SDK right after the app is launched, before the order's outcome is
		// known.
		ChituSDK.getInstance().onResult(48, "pay complete");
	}

	/**
	 * Leaving the page always queries the order, whether or not a pay app was opened, and then
	 * reports code 33 as a cancel.
	 */
	@Override
	public void onBackPressed() {
		LogUtil.i("页面关闭，需要查询订单");
		tosubData();
		ChituSDK.getInstance().onResult(33, "pay  cancel");
		HttpUtils
				.getInstance()
				.post(URLConstant.BASE_URL,
						ReqMsgUtil.getInstance().behavioralRecords(
								"sdkpay_cancel", "支付取消", 0), null, null);
	}

	/**
	 * Runs the order query only if a pay app was launched; otherwise it posts only a manual-cancel
	 * record.
	 */
	@Override
	public void queryOrderid() {
		if (isPay) {
			LogUtil.i("点击了支付宝或者微信之后再回到游戏界面，需要查询订单");
			tosubData();
		} else {
			LogUtil.i("没点击支付宝或者微信之后再回到游戏界面，不用查询订单");

			HttpUtils
					.getInstance()
					.post(URLConstant.BASE_URL,
							ReqMsgUtil.getInstance().behavioralRecords(
									"sdkpay_user_manual_cancel", "主动取消", 1),
							null, null);
		}
	}

	/**
	 * Reads the order id saved by putCookie, or an empty string if none was saved, then asks the
	 * server for its result on a new thread. Both the 200 and the non-200 branch finish the
	 * activity first. Any exception after a 200 reply is swallowed.
	 */
	private void tosubData() {

		final String orderid = SpHelperUtil
				.getInstance(ChituSDK.getInstance().getApplication()).get(
						"order_id", "");

		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpCallResult payResult = httpApi.payResult(orderid);
				if (payResult.getState() == 200) {
					view.finishActivity();

					try {
						LogUtil.i("chituPay Result()"
								+ payResult.getResult());
						QueryOrderBean bean = GsonUtil.getInstance()
								.toModel(payResult.getResult(),
										QueryOrderBean.class);
						// A null parse result ends the work after the finish.
						if (bean != null) {
							// 回调金额
							float result = TextUtils.isEmpty(bean.getCallback_amount()) ? 0f
									: Float.parseFloat(bean.getCallback_amount());
							if (bean.getResult().equals("1")) {
								// 存储充值次数(进行判断渠道激活)
								try {
									// The channel_callback flag makes the activation and register
									// calls happen once per install, on the first successful order
									// seen.
									boolean isOpen = SpHelperUtil
											.getInstance(
													ChituSDK.getInstance()
															.getContext()).get(
													"channel_callback", false);
									LogUtil.i("isOpen = " + isOpen);

									if (!isOpen) {
										SpHelperUtil
												.getInstance(
														ChituSDK.getInstance()
																.getContext())
												.put("channel_callback", true);

										// 激活
										ADCenter.initComplete();
										ADCenter.onRegister(SpHelperUtil
												.getInstance(
														ChituSDK.getInstance()
																.getContext())
												.get("uid", ""), "mobile", true);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}

								// Once per order: a repeated query for a recorded order counts nothing more.
								if (!RechargeTable.getInstance(ChituSDK.getInstance().getContext()).hasOrder(bean.getOrderId())) try {
									// Records the order and adds to running totals in preferences.
									// For example, pay_amount "10.0" plus amount "6" stores
									// "16.0", and pay_times "2" becomes "3". A parse failure is
									// swallowed after the table row has been added.
									RechargeTable.getInstance(
											ChituSDK.getInstance().getContext())
											.add(bean.getUsername(),
													bean.getAmount(),
													bean.getOrderId());
									SpHelperUtil instance = SpHelperUtil
											.getInstance(ChituSDK.getInstance()
													.getApplication());
									float total = Float.parseFloat(instance
											.get("pay_amount", "0"))
											+ Float.parseFloat(bean.getAmount());
									instance.put("pay_amount",
											String.valueOf(total));

									int payTimes = Integer.parseInt(instance
											.get("pay_times", "0")) + 1;
									instance.put("pay_times",
											String.valueOf(payTimes));
								} catch (Exception e) {
								}
								// A blank or zero callback amount skips the ad pay event and the
								// success report, but the success record below is still posted.
								if (result > 0f) {
									// The event and report go out only when deleteOrderInfo
									// returns true; the log reads false as already reported.
									if (PayUtils.deleteOrderInfo(ChituSDK
											.getInstance().getContext(), bean
											.getOrderId())) {

										ADCenter.onPay(bean.getOrderId(),
												result, true,
												bean.getFirstPay());

										// 上报支付成功
										HttpUtils
												.getInstance()
												.post(URLConstant.BASE_URL,
														ReqMsgUtil
																.getInstance()
																.paySuccessReport(
																		bean.getOrderId(),
																		bean.getAmount(),
																		bean.getCallback_amount(),
																		1), null,
														null);
										LogUtil.i("chituPay 金额大于0，且返回结果为1，进行成功上报。orderid:"
												+ bean.getOrderId()
												+ ";amount:" + result);
									}else {
										LogUtil.i("chituPay 订单不存在，说明已经进行过 成功上报");
									}
								}

								HttpUtils
										.getInstance()
										.post(URLConstant.BASE_URL,
												ReqMsgUtil.getInstance()
														.behavioralRecords(
																"sdkpay_Success",
																"支付成功", 1),
												null, null);

							} else {
								// The failure path uses the same guard: the failed pay event is
								// sent only when the saved order is deleted here, while the
								// failure record is posted either way.
								if (PayUtils.deleteOrderInfo(ChituSDK
										.getInstance().getContext(), bean
										.getOrderId())) {
									ADCenter.onPay(bean.getOrderId(), result,
											false, false);
									LogUtil.i("金额未知，且返回结果不为1，进行失败上报");
								}else {
									LogUtil.i("订单不存在，说明已经进行过 失败上报");
								}
								// 上报支付失败
								HttpUtils
										.getInstance()
										.post(URLConstant.BASE_URL,
												ReqMsgUtil.getInstance()
														.behavioralRecords(
																"sdkpay_Failure",
																"支付失败", 0),
												null, null);

							}
						}
					} catch (Exception e) {
					}

				} else {
					// A non-200 reply still closes the page; its result is only logged.
					view.finishActivity();

					LogUtil.i("registerResult.getState():"
							+ payResult.getState()
							+ " registerResult.getResult():"
							+ payResult.getResult());
				}
			}
		}).start();
	}

	/**
	 * 将webview中的cookie同步到java.net.CookieManager，并保存其中的order_id<br/>
	 */
	@Override
	public void putCookie() {
		try {
			// Any exception from here on, from reading the cookies to storing them, is printed and
			// ends the sync.
			String webCookie = CookieManager.getInstance().getCookie(url);
			String[] cookie = webCookie.split(";");

			// The cast runs before the loop, so a default handler of another type stops the sync
			// before any order id is saved.
			java.net.CookieManager cookieManager = (java.net.CookieManager) CookieHandler
					.getDefault();
			URI uri = new URI(URLConstant.BASE_URL);
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			List<String> mList = new ArrayList<String>();

			for (String str : cookie) {
				if (!TextUtils.isEmpty(str)) {
					mList.add(str);

					if (str.contains("order_id=")) {
						// Each piece keeps the space left by splitting on ";". For example, "
						// order_id=123" becomes "123" after the replace and trim.
						String orderString = str.replaceAll("order_id=", "");
						orderString = orderString.trim();
						// Only a changed id is saved to the order table and to the preferences key
						// order_id that tosubData reads.
						if (recordOrderId.isEmpty()
								|| !recordOrderId.equals(orderString)) {
							LogUtil.i("------------------str:" + str);
							LogUtil.i("保存支付id 1");
							recordOrderId = orderString;
							long insert = PayUtils.saveData(ChituSDK
									.getInstance().getContext(), orderString);
							SpHelperUtil
									.getInstance(
											ChituSDK.getInstance()
													.getApplication()).put(
											"order_id", orderString);
							LogUtil.i("putCookie cookies =  "
									+ str.replaceAll("order_id=", "")
									+ "；数据插入insert=" + insert);
						} else {
							LogUtil.i("重复的order_id:" + str);
						}
					}
				}
			}

			// All non-empty pieces, the order id included, go to the default
			// java.net.CookieManager as Set-Cookie headers, as if BASE_URL had sent them.
			headers.put("Set-Cookie", mList);
			cookieManager.put(uri, headers);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
