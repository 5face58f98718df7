/*
 * Base class for the SDK's Robolectric tests. Before each test it starts the StubServer, points
 * the SDK's HTTP and WebSocket URLs at it, builds a host activity and inits the SDK. The SDK is
 * given a callback that records each login token and result code. Tests open the login screen with
 * openLogin, find views with view, and use waitFor while work on other threads finishes and the
 * main looper runs.
 */
package com.lorsadex.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.game.sdk.ChituSDKCallBack;
import com.lorsadex.game.sdk.verify.ChituToken;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.ui.activity.login.LoginFragment;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The game's part: a stand-in server, an activity that inits the SDK, and its callback's record. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubServer server = new StubServer();
    protected Activity game;
    /**
     * Copy-on-write lists, so the test thread can read them while a callback on another thread
     * adds to them.
     */
    protected final List<ChituToken> tokens = new CopyOnWriteArrayList<>();
    protected final List<Integer> results = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() throws Exception {
        server.start();
        // The URL fields are static, so each test points them at its own new server before init.
        URLConstant.BASE_URL = server.baseUrl;
        URLConstant.WS_URL = server.wsUrl;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ChituSDK.getInstance().init(game, new ChituSDKCallBack() {
            @Override
            public void onLoginResult(ChituToken token) {
                tokens.add(token);
            }

            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep each, about five seconds in all. The main
        // looper is idled on every pass so callbacks posted from other threads can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle and check, so a condition still false after the loop fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    protected LoginFragment openLogin() {
        // login() starts LoginActivity through the game activity. Robolectric only records that
        // intent, so the activity is built from it here.
        ChituSDK.getInstance().login();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The login fragment is expected to be the activity's first fragment.
        return (LoginFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(LoginFragment fragment, String id) {
        // The id name is resolved through ResUtil. Because the cast is unchecked, a wrong T fails
        // only where the caller uses the result.
        return (T) fragment.getView().findViewById(ResUtil.getId(fragment.getActivity(), id));
    }
}
