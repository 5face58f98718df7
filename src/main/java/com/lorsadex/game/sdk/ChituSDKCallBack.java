package com.lorsadex.game.sdk;

import com.lorsadex.game.sdk.verify.ChituToken;

/**
 * The game's callback: the login result, and result codes (48 pay complete, 33 pay cancel).
 */
public interface ChituSDKCallBack {
    void onLoginResult(ChituToken token);

    void onResult(int code, String msg);
}
