/*
 * Drives an SDK login screen that offers phone-code login, account/password login and
 * register-then-login, persisting the last account and a local history in shared preferences. The
 * view calls in, start() prepares state and picks the initial mode, and login() posts a request
 * chosen by loginSwitch. Every reply returns through onSuccess or onFailed, which route on the
 * request path string. A successful login stores history and saves login data through
 * ChituConnectSDK, whose listener keeps the token that callBackLoginResult later hands to the game
 * callback.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.game.sdk.LoginResultLinstener;
import com.lorsadex.game.sdk.connect.ChituConnectSDK;
import com.lorsadex.game.sdk.verify.ChituToken;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.http.asyn.IdoInBackground;
import com.lorsadex.mobile.http.net.HttpApi;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.model.BaseBean;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.model.LoginBean;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.ui.CommonFragmentDialog;
import com.lorsadex.mobile.utils.AESUtil;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.NetUtils;
import com.lorsadex.mobile.utils.RandomUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Serves as both the view's presenter and the HTTP callback, so every request it posts with this
 * as listener comes back to its onSuccess/onFailed.
 */
public class LoginPresenter implements LoginContract.Presenter, IHttpCallBack {

    private Context mContext;
    /**
     * Starts at 1, so phone login is the mode used until loginSwitch changes it; values 2 and 3
     * select the other login cases.
     */
    private int loginSwitch = 1;
    private HttpUtils httpUtils;
    private HttpApi httpApi;

    /**
     * Captured on the UI path before the background register task runs; the task only reads it.
     */
    private boolean isScreenShotSucc;
    private LoginContract.View loginView;
    /**
     * Set by login() just before a request, and read by loginSuccess to write history, so these
     * must match the request whose reply is being handled.
     */
    private String username;
    private String password;
    /**
     * Null until the ChituConnectSDK listener in loginSuccess fires; callBackLoginResult does
     * nothing while it is null.
     */
    private ChituToken authResult;
    /**
     * Set only in start() when an automatic history fetch is made; it stays true until a non-empty
     * history reply fills the fields from the first item.
     */
    private boolean getFirstHistory;
    /**
     * Last successful account read in start(), used to prefill the account mode.
     */
    private String localName;
    private String localPassword;

    /**
     * Registers itself with the view right away; start() must still run before any request, since
     * httpUtils, mContext and httpApi stay null until then.
     */
    public LoginPresenter(LoginContract.View loginView) {
        this.loginView = loginView;
        loginView.setPresenter(this);
    }

    /**
     * Reads saved account and first-run flags and decides the initial mode. A saved name and
     * password select mode 2; with no current channel, a true CHITU_NO_REGISTER param also forces
     * mode 2 and may fetch history, otherwise the stored register method is applied once. With a
     * channel, mode 2 is selected once, guarded by the third_login_switch flag.
     */
    @Override
    public void start() {
        httpUtils = HttpUtils.getInstance();
        mContext = ChituSDK.getInstance().getApplication();
        httpApi = new HttpApi();
        // An empty stored type falls through showRegisterMethod's default to mode 3.
        String registerType = SpHelperUtil.getInstance(mContext).get("register_method", "");
        boolean registerMethodIsFirst = SpHelperUtil.getInstance(mContext).get("register_method_isfirst", false);
        localName = SpHelperUtil.getInstance(mContext).get("last_username", "");
        localPassword = SpHelperUtil.getInstance(mContext).get("last_password", "");
        // Only this device's IMEI, which a phone login saves, is shown encrypted; a typed password stays as typed.
        localPassword = localPassword.equals(DeviceInfo.getInstance().getDeviceImei()) ? encryptImeiPwd(localPassword) : localPassword;
        loginView.showTitle(AppInfo.getInstance().getAppName());
        // Both values must be non-empty; a name without a password leaves the mode unchanged.
        if (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(localPassword)) {
            loginView.selectRegisterMethod(2);
        }
        if (TextUtils.isEmpty(ChituSDK.getInstance().getCurrChannel())) {
            if (ChituSDK.getInstance().getSDKParams().getBoolean("CHITU_NO_REGISTER")) {
                loginView.selectRegisterMethod(2);
                loginView.setLoginSwitchLimit(true);
                // A history request is posted only when no local account exists; its reply lands
                // in the /sdk/imei branch with getFirstHistory already set.
                if (TextUtils.isEmpty(localName) || TextUtils.isEmpty(localPassword)) {
                    getFirstHistory = true;
                    httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getLoginHistory(), this, HistoryAccountBean.class);
                }
            } else if (!registerMethodIsFirst) {
                showRegisterMethod(registerType);
                SpHelperUtil.getInstance(mContext).put("register_method_isfirst", true);
            }
        } else {
            // The channel branch writes its own one-shot flag, so the mode is forced to 2 only on
            // the first launch with a channel.
            boolean loginSwitchSwitch = SpHelperUtil.getInstance(mContext).get("third_login_switch", false);
            if (!loginSwitchSwitch) {
                loginView.setLoginSwitchLimit(false);
                SpHelperUtil.getInstance(mContext).put("third_login_switch", true);
                loginView.selectRegisterMethod(2);
            }

        }


    }

    /**
     * Maps "phone" to 1 and "account" to 2; any other string, including an empty one, maps to 3.
     */
    private void showRegisterMethod(String registerType) {
        switch (registerType) {
            case "phone":
                loginView.selectRegisterMethod(1);
                break;
            case "account":
                loginView.selectRegisterMethod(2);
                break;
            default:
                loginView.selectRegisterMethod(3);
                break;
        }
    }

    /**
     * An empty phone only triggers the view warning; otherwise the reply comes back as a
     * CommonBean through onSuccess.
     */
    @Override
    public void getCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            loginView.showPhoneEmpty();
            return;
        }
        httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getPhoneCode(phone), this, CommonBean.class);
    }

    /**
     * Returns "" for empty input. It encrypts the value when it equals the device IMEI or when the
     * whole string is 14 or more digits, and otherwise returns it unchanged. For example, a
     * 15-digit string such as 123456789012345 is encrypted, while abc123 is returned as is.
     */
    private String encryptImeiPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        String deviceImei = DeviceInfo.getInstance().getDeviceImei();
        if (!TextUtils.isEmpty(deviceImei) && deviceImei.equals(pwd)) {
            return AESUtil.encrypt(pwd, "");
        }
        // matches() needs the whole string to be digits, so 12345678901234x is left plain.
        if (Pattern.compile("[0-9]{14,}").matcher(pwd).matches()) {
            return AESUtil.encrypt(pwd, "");
        }
        return pwd;

    }

        /**
         * Checks the network, sends a click record, then validates input and the agreement per
         * mode before disabling the button and posting the request. If validation fails, the
         * method returns before the closing showLoading, so no spinner is left up.
         */
        @Override
        public void login(String username, String password) {
            if (!NetUtils.isNetWorkAvailable(mContext)) {
                ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext,"chitu_str_the_network_is_not_available")));
                return;
            }
            // Fire-and-forget analytics post: a null callback means no reply is routed back here.
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().behavioralRecords("login_click", "点击登录", loginSwitch == 1 ? 0 : 1), null, null);

            switch (loginSwitch) {
                case 1://手机登录
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext,"chitu_str_login_phone_null")));
                        return;
                    }
                    if (!(loginView.isHideProtocol() || loginView.agreementIsChecked())) {
                        loginView.showToast(mContext.getString(ResUtil.getStringId(mContext,"chitu_str_register_agreement_tips")));
                        return;
                    }
                    loginView.setLoginEnabled(false);
                    this.username = username;
                    // The saved field becomes the device IMEI, not the typed value. loginSuccess
                    // then stores that IMEI as last_password, which start() later recognises and
                    // shows encrypted.
                    this.password = DeviceInfo.getInstance().getDeviceImei();
                    // The password parameter shadows the field here, so the request carries the
                    // value typed into the view.
                    httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().cellphone(username,password,"", "", "", username), this, LoginBean.class);
                    HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance().behavioralRecords("phone_login","手机号登录",1),null,null);
                    break;
                case 2://账号登录

                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext,"chitu_str_login_content_null")));
                        return;
                    }
                    if (!(loginView.isHideProtocol() || loginView.agreementIsChecked())) {
                        loginView.showToast(mContext.getString(ResUtil.getStringId(mContext,"chitu_str_register_agreement_tips")));
                        return;
                    }
                    loginView.setLoginEnabled(false);
                    this.username = username;
                    this.password = password;
                    httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().login(username, password), this, LoginBean.class);
                    HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance().behavioralRecords("account_login","账号登录",1),null,null);
                    break;
                case 3://注册后登录
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext,"chitu_str_login_content_null")));
                        return;
                    }
                    if (!(loginView.isHideProtocol() || loginView.agreementIsChecked())) {
                        loginView.showToast(mContext.getString(ResUtil.getStringId(mContext,"chitu_str_register_agreement_tips")));
                        return;
                    }
                    loginView.setLoginEnabled(false);
                    this.username = username;
                    this.password = password;
                    // Runs before the background task starts, so the task only reads the stored
                    // result.
                    isScreenShotSucc = loginView.screenshot();
                    loginView.showLoading();
                    LogUtil.i("registerResult.getResult()1:");
                    // The lambda runs off the UI thread: it registers, then logs in with the same
                    // credentials only if registration parsed with status 0. Otherwise it returns
                    // the register result itself, so a failed registration is reported through the
                    // same callback.
                    httpUtils.post(new IdoInBackground() {
                        @Override
                        public HttpCallResult doInBackground(String loginType) {
                            HttpCallResult httpCallResult;
                            HttpCallResult registerResult = httpApi.register(username, password);
                            LogUtil.i("registerResult.getResult()2:");
                            BaseBean registerBean = null;
                            // A non-200 state or an unparsable body both become status -1, so the
                            // next check always takes the failure path for them.
                            if (registerResult.getState() == 200) {

                                    try {
                                        LogUtil.i("registerResult.getResult()4:");

                                        LogUtil.i("registerResult.getResult():"+registerResult.getResult());

                                        registerBean = GsonUtil.getInstance().toModel(registerResult.getResult(), BaseBean.class);
                                    }
                                    catch (Exception e)
                                    {
                                        registerBean=new BaseBean();
                                        registerBean.setStatus(-1);
                                    }
                            }
                            else
                            {
                                registerBean=new BaseBean();
                                registerBean.setStatus(-1);
                            }
                            // On success the username is stored under "username", apart from the
                            // last_username that loginSuccess writes.
                            if (null!=registerBean&&registerBean.getStatus() == 0 ) {
                                LogUtil.i("registerResult.getResult()5:");
                                ADCenter.onRegister("", "mobile", true);
                                SpHelperUtil.getInstance(mContext).put("username", username);
                                if (isScreenShotSucc) {
                                    loginView.showScreenShotSucc();
                                }
                                httpCallResult = httpApi.login(username, password);
                            } else {
                                httpCallResult = registerResult;
                            }
                            return httpCallResult;
                        }
                    }, this, LoginBean.class);
                    HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance().behavioralRecords("register_account","注册账号",2),null,null);
                    HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance().behavioralRecords("account_login","账号登录",1),null,null);
                    break;
            }
            // Reached only after a mode case completes; for mode 3 showLoading has already been
            // called once.
            loginView.showLoading();
        }

    /**
     * Stores the mode and records the choice; mode 2 prefills the last account when both parts
     * exist, and mode 3 generates a fresh random account.
     */
    @Override
    public void loginSwitch(int type) {
        loginSwitch = type;
        loginView.showLoginSwitch(type);
        HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance()
                .behavioralRecords("login_method_select","选择登陆方式",type),null,null);
        switch (type) {
            case 2:
                if (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(localPassword)) {
                    loginView.showLastAccount(localName, localPassword);
                }
                break;
            case 3:
                refreshAccount();
                break;
            default:
                break;
        }
    }

    @Override
    public void forgetPassword() {
        loginView.showForgetPop();
    }

    //获取历史登陆账号
    @Override
    public void getHistory() {
        // The reply arrives as a HistoryAccountBean; since getFirstHistory is false here unless an
        // automatic fetch is still pending, it fills the popup list.
        loginView.showPopLoading();
        httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getLoginHistory(), this, HistoryAccountBean.class);
    }

    //点击区域后给历史登陆账号的edittext赋值
    @Override
    public void getHistoryAccount(Object object) {
        // Picks the password to show: a non-empty one stored locally for that name wins. Otherwise
        // the item's imei, or the device IMEI when the item has none, is passed through
        // encryptImeiPwd.
        HistoryAccountBean.ItemsBean o = (HistoryAccountBean.ItemsBean) object;
        if (o != null) {
            String userName = TextUtils.isEmpty(o.getUsername()) ? "" : o.getUsername();
            String pwd = TextUtils.isEmpty(o.getImei()) ? DeviceInfo.getInstance().getDeviceImei() : o.getImei();
            HashMap<String, String> map = SpHelperUtil.getInstance(loginView.getContext()).getHistory();
            if (map.containsKey(userName)) {
                String realPwd = map.get(userName);
                if (!TextUtils.isEmpty(realPwd)) {
                    loginView.showHistoryAccount(userName, realPwd);
                } else {
                    loginView.showHistoryAccount(userName, encryptImeiPwd(pwd));
                }
            } else {
                loginView.showHistoryAccount(userName, encryptImeiPwd(pwd));
            }
        }
    }

    @Override
    public void callBackLoginResult() {
        // Only forwards after loginSuccess's listener has stored a token and a game callback is
        // registered; earlier calls are ignored.
        if (ChituConnectSDK.getmSDKCallBack() != null && authResult != null) {
            ChituConnectSDK.getmSDKCallBack().onLoginResult(authResult);
        }
    }



    @Override
    public void refreshAccount() {
        loginView.showFastRegisterAccount(randomAccount());
    }



    @Override
    public int getLoginSwitch() {
        return loginSwitch;
    }

    /**
     * Falls back to the agreement page under BASE_URL when no privacy_protocol preference is
     * stored. The view's context must be a FragmentActivity or the cast fails.
     */
    @Override
    public void jumpPrivacyProtocol1() {
        if(loginView.getContext()==null)
            return;
        String privacyProtocolUrl = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("privacy_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
        LogUtil.i("点击了隐私政策");
        CommonFragmentDialog.newInstance(privacyProtocolUrl, "隐私政策")
                .show(((FragmentActivity) loginView.getContext()).getSupportFragmentManager(),"");
    }

    @Override
    public void jumpUserProtocol1() {
        if(loginView.getContext()==null)
            return;
        String userProtocolUrl = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
        LogUtil.i("点击了用户协议");
        CommonFragmentDialog.newInstance(userProtocolUrl, "用户协议")
                .show(((FragmentActivity) loginView.getContext()).getSupportFragmentManager(),"");
    }

    @Override
    public void jumpUserProtocol() {
        if(loginView.getContext()==null)
            return;
        String userProtocolUrl = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
        // Same lookup as jumpUserProtocol1, but the dialog is created without a title.
        CommonFragmentDialog.newInstance(userProtocolUrl)
                .show(((FragmentActivity) loginView.getContext()).getSupportFragmentManager(),"");
    }


    /**
     * Returns {account, password}. The account is two generateLowerString characters plus the Unix
     * seconds with the first three digits dropped, so a 10-digit seconds value leaves 7 digits and
     * a 9-character name. The password is two generateLowerString characters plus six
     * generateNumberString digits.
     */
    private String[] randomAccount() {
        String[] account = new String[2];
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        account[0] = RandomUtils.generateLowerString(2) + time.substring(3);
        account[1] = RandomUtils.generateLowerString(2) + RandomUtils.generateNumberString(6);
        LogUtil.i(account[0]);
        return account;
    }

    /**
     * Copies session fields from the reply onto its user, then saves the history entry, spin
     * counts, last account and the auto-login flag. After that it hands the user to
     * ChituConnectSDK, whose listener stores the token and tells the view.
     */
    private void loginSuccess(LoginBean loginBean) {
        HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance().behavioralRecords("login_Success","登录成功",0),null,null);
        LoginBean.UserBean userBean = loginBean.getUser();
        userBean.setTimestamp(loginBean.getTimestamp());
        userBean.setSession_id(loginBean.getSession_id());
        userBean.setAdultVerify(loginBean.getAdultVerify());
        // Uses the fields set in login(), so a phone login stores the device IMEI as this
        // account's history password.
        SpHelperUtil.getInstance(mContext).addHistory(username, password);
        SpHelperUtil.getInstance(mContext).put("spin_times", loginBean.getSpin_times());
        SpHelperUtil.getInstance(mContext).put("can_spin_times", loginBean.getCan_spin_times());
        // The name comes from the server's user object, while the password comes from the local
        // field.
        SpHelperUtil.getInstance(mContext).put("last_username", loginBean.getUser().getUsername());
        SpHelperUtil.getInstance(mContext).put("last_password", password);
        SpHelperUtil.getInstance(mContext).put("next_auto_login", true);
        ChituConnectSDK.getInstance().saveLoginData(userBean, new LoginResultLinstener() {
            @Override
            public void onLoginSuccess(boolean isAdultVerify, boolean isFirstVisitPlatform, ChituToken authResult) {
                LoginPresenter.this.authResult = authResult;
                loginView.showLoginSuccess(loginBean.getUser().getUsername(), isFirstVisitPlatform, isAdultVerify);
            }
        });

    }

    /**
     * Every reply first re-enables the login button, then dispatches on the request path.
     */
    @Override
    public <T> void onSuccess(String loginType, T t) {
        loginView.setLoginEnabled(true);
        switch (loginType) {
            case "/login":
                loginResult(t);
                break;
            // This path may deliver either a LoginBean, handled as a login, or a CommonBean from
            // the code request, whose status 0 starts the code countdown.
            case "/login/openid/!/type/cellphone":
                if (t instanceof LoginBean) {
                    loginResult(t);
                    LoginBean loginBean1 = (LoginBean) t;
                    if (null!=loginBean1.getUser()) {
                        ADCenter.onRegister(loginBean1.getUser().getUid(),"mobile",true);
                    }
                } else if (t instanceof CommonBean) {
                    CommonBean commonBean = (CommonBean) t;
                    if(!TextUtils.isEmpty(commonBean.getMsg()))
                    {
                        loginView.showToast(commonBean.getMsg());
                    }
                    if (commonBean.getStatus() == 0) {
                        loginView.showCodeCountdown();
                    }

                }
                break;
            case "/register":
                try {
                    // The cast sits inside try, so an unexpected type is only printed and the
                    // loading view stays up.
                    BaseBean registerBean = (BaseBean) t;
                    loginView.dismissLoading();
                    loginView.showToast(registerBean.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // An empty or null history list falls back to the locally stored history.
            case "/sdk/imei":
                HistoryAccountBean historyAccountBean = (HistoryAccountBean) t;
                if (null != historyAccountBean && null != historyAccountBean.getItems() && historyAccountBean.getItems().size() > 0) {
                    // After an automatic fetch only the first item fills the fields, with the
                    // device IMEI shown encrypted as the password; the flag is then cleared so
                    // later replies show the list.
                    if (getFirstHistory) {
                        HistoryAccountBean.ItemsBean itemsBean = historyAccountBean.getItems().get(0);
                        String imei = encryptImeiPwd(DeviceInfo.getInstance().getDeviceImei());
                        loginView.showHistoryAccount(itemsBean.getUsername(), imei);
                        getFirstHistory = false;
                    } else {
                        loginView.showHistory(historyAccountBean.getItems());
                    }
                } else {
                    getLocalHistory();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A non-LoginBean reply shows the generic failure string; a LoginBean with a non-zero status
     * shows its own message. Loading is dismissed in every case.
     */
    private void loginResult(Object t) {
        if (t instanceof LoginBean) {
            LoginBean loginBean = (LoginBean) t;
            if (loginBean.getStatus() == 0) {
                loginSuccess(loginBean);
            } else {
                loginView.showToast(loginBean.getMsg());
            }
        } else {
            loginView.showToast(ChituSDK.getInstance().getApplication().getString(ResUtil.getStringId(ChituSDK.getInstance().getApplication(), "chitu_str_login_failure")));
        }
        loginView.dismissLoading();
    }

    /**
     * Builds popup items from the local history map in HashMap order, so the order is not fixed.
     * An empty map shows an empty-data toast and closes the popup instead.
     */
    private void getLocalHistory() {
        HashMap<String, String> historyMap = SpHelperUtil.getInstance(loginView.getContext()).getHistory();
        List<HistoryAccountBean.ItemsBean> itemsBeanList = new ArrayList<>();
        Set<String> set = historyMap.keySet();
        for (String key : set) {
            HistoryAccountBean.ItemsBean bean = new HistoryAccountBean.ItemsBean();
            bean.setUsername(key);
            // An entry with an empty stored password gets the device IMEI, matching how phone
            // logins are saved.
            bean.setImei(TextUtils.isEmpty(historyMap.get(key)) ? DeviceInfo.getInstance().getDeviceImei() : historyMap.get(key));
            itemsBeanList.add(bean);
        }
        if(itemsBeanList.size()>0)
        {
            loginView.showHistory(itemsBeanList);
        }else {
            if(loginView.getContext()!=null) {
                loginView.showToast(loginView.getContext().getString(ResUtil.getStringId(loginView.getContext(), "chitu_str_empty_data")));
            }
            loginView.hidePopwindow();
        }

    }


    /**
     * Clears loading and re-enables login for every path; on most paths the payload is cast to
     * String and shown as an error message.
     */
    @Override
    public <T> void onFailed(String loginType, T t) {
        loginView.dismissLoading();
        loginView.setLoginEnabled(true);
        switch (loginType) {
            case "/register":
                loginView.showToast((String) t);
                break;
            case "/sdk/imei":
                // A failed history request falls back to the local list, the same as an empty
                // reply.
                getLocalHistory();
                break;
            case "/login":
                loginView.showToast((String) t);
                loginView.dismissLoading();
                HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance().behavioralRecords("login_Failure","登录失败",0),null,null);
                break;
            case "/login/openid/!/type/cellphone":
                loginView.showToast((String) t);
                HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance().behavioralRecords("login_Failure","登录失败",0),null,null);
                break;
            default:
                break;
        }
    }
}
