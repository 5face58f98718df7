/*
 * Declares the two sides of the login screen. View holds what the screen can display: loading
 * states, toasts, the history-account list, the code countdown and the login result. Presenter
 * holds what the user can trigger: requesting a code, logging in, switching login type, a
 * forgotten password and the agreement pages. The view is handed its presenter through
 * setPresenter, and getContext gives the presenter side a Context.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.content.Context;

import com.lorsadex.mobile.model.HistoryAccountBean;

import java.util.List;

public interface LoginContract {
    interface View {
        Context getContext();

        void setPresenter(Presenter presenter);

        void showCodeCountdown();

        void showLoginSuccess(String username, boolean bindPhone, boolean realNameAuth);

        void showLoading();

        void dismissLoading();

        void showFastRegisterAccount(String[] values);

        void showToast(String msg);

        void showForgetPop();

        void showHistory(List<HistoryAccountBean.ItemsBean> datas);

        void showPopLoading();

        void showHistoryAccount(String username, String password);

        boolean screenshot();

        void showScreenShotSucc();

        void showLastAccount(String username, String password);

        void hidePopwindow();

        boolean agreementIsChecked();

        boolean isHideProtocol();

        void showTitle(String appName);

        void selectRegisterMethod(int registerMethod);

        void setLoginEnabled(boolean enabled);

        void setLoginSwitchLimit(boolean noRegister);

        void showPhoneEmpty();

        void showLoginSwitch(int position);
    }

    interface Presenter {
        void start();

        void getCode(String phone);

        void login(String username, String password);

        void loginSwitch(int type);

        void forgetPassword();

        void getHistory();

        /**
         * Takes a plain Object, so an implementation must cast it to whatever type the caller
         * passes.
         */
        void getHistoryAccount(Object object);

        void callBackLoginResult();

        void refreshAccount();

        int getLoginSwitch();

        void jumpPrivacyProtocol1();

        void jumpUserProtocol1();

        void jumpUserProtocol();
    }
}
