/*
 * Sample game screen. On creation it gives the SDK this activity as both context and callback,
 * then starts the login screen. Each login result prints the token and opens a pay popup for a
 * fixed order.
 */
package com.lorsadex.example;

import android.app.Activity;
import android.os.Bundle;

import com.lorsadex.game.sdk.ChituPayParams;
import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.game.sdk.ChituSDKCallBack;
import com.lorsadex.game.sdk.verify.ChituToken;

/**
 * The example game: it inits the SDK, asks for a login, and after the login result pays.
 */
public class GameActivity extends Activity implements ChituSDKCallBack {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before login, because login starts its activity from the context stored
        // here.
        ChituSDK.getInstance().init(this, this);
        ChituSDK.getInstance().login();
    }

    @Override
    public void onLoginResult(ChituToken token) {
        System.out.println("login token: " + token);
        // Arguments follow the constructor order: price "6", then product name, server "s1", role
        // id "role1", role name and extension "game-order-1".
        ChituSDK.getInstance().pay(new ChituPayParams("6", "60钻石", "s1", "role1", "赵云", "game-order-1"));
    }

    @Override
    public void onResult(int code, String msg) {
        System.out.println("result: " + code + " " + msg);
    }
}
