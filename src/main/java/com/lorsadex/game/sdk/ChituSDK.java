/*
 * Process-wide singleton that the game drives. init records the activity and the callback and
 * loads the config; login starts the login screen; pay shows the pay popup over the recorded
 * activity. Other SDK classes read the activity, its application and the config through the
 * getters. init must run first, because login and pay have no context before it.
 */
package com.lorsadex.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lorsadex.game.sdk.connect.ChituConnectSDK;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.ui.weight.pop.pay.ChituPayPop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.io.InputStream;

/**
 * The SDK's entry: the game calls init(activity, callback), then login() and pay(params).
 */
public class ChituSDK {
    private static final ChituSDK instance = new ChituSDK();
    private Activity context;
    private SDKParams sdkParams = new SDKParams();

    public static ChituSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, ChituSDKCallBack callBack) {
        context = activity;
        ChituConnectSDK.setmSDKCallBack(callBack);
        // A fresh SDKParams on each init drops the keys of an earlier config. If the file is
        // missing, the params stay empty and getCurrChannel returns "".
        sdkParams = new SDKParams();
        try (InputStream in = activity.getAssets().open("chitu_config.properties")) {
            sdkParams.load(in);
        } catch (Exception e) {
            LogUtil.i("no chitu_config.properties");
        }
        // Logging turns on only when the stored swlLog preference is exactly "6", and it is
        // re-read on every init.
        LogUtil.SWITCH = "6".equals(SpHelperUtil.getInstance(activity).get("swlLog", ""));
    }

    public void login() {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public void pay(ChituPayParams params) {
        new ChituPayPop(context, params).showPopupWindow();
    }

    public Application getApplication() {
        return context == null ? null : context.getApplication();
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public String getCurrChannel() {
        return sdkParams.getProperty("CHANNEL", "");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the code on to the game only if init has set a callback.
     */
    public void onResult(int code, String msg) {
        if (ChituConnectSDK.getmSDKCallBack() != null) {
            ChituConnectSDK.getmSDKCallBack().onResult(code, msg);
        }
    }
}
