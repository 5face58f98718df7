/*
 * Runs the example game end to end under Robolectric. It starts a local server, points the SDK's
 * URLs at it and registers one account. It then creates the game and fills in and submits the
 * login screen that the game launched. Finally it spins the main looper until StubWebView records
 * a POST URL, prints that URL and stops the server.
 */
package com.lorsadex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.stub.StubServer;
import com.lorsadex.stub.StubWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example game under Robolectric against the stand-in server, and plays its user:
 * mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubWebView.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        server.start();
        // HttpApi reads BASE_URL at each call and the pay service reads WS_URL at each start, so
        // both must be set before the game makes any request.
        URLConstant.BASE_URL = server.baseUrl;
        URLConstant.WS_URL = server.wsUrl;
        server.accounts.put("player1", new StubServer.Account("secret1", null));

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // getNextStartedActivity returns the intent that ChituSDK.login started during setup, so
        // the login screen is built from that same intent.
        View screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        ((EditText) screen.findViewById(ResUtil.getId(game, "username_et"))).setText("player1");
        ((EditText) screen.findViewById(ResUtil.getId(game, "password_et"))).setText("secret1");
        ((CheckBox) screen.findViewById(ResUtil.getId(game, "agreement_cb"))).setChecked(true);
        screen.findViewById(ResUtil.getId(game, "login_btn")).performClick();

        // At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds, so HTTP replies
        // that background threads post to the main looper get to run.
        for (int i = 0; i < 1000 && StubWebView.lastPostUrl == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("pay page: " + StubWebView.lastPostUrl);
        server.stop();
    }
}
