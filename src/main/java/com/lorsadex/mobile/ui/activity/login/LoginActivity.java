/*
 * Hosts the login fragment as the whole content view, wires it to a LoginPresenter, and hands
 * permission results on to ChituSDK.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorsadex.game.sdk.ChituSDK;

/**
 * The login screen that ChituSDK.login() starts.
 */
public class LoginActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginFragment fragment = LoginFragment.newInstance();
        // The presenter is given the fragment and is not kept by the activity.
        new LoginPresenter(fragment);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go on to the SDK after the framework's own handling.
        ChituSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
