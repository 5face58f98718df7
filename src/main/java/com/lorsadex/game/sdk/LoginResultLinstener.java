/*
 * Receives the real-name flag, the first-visit flag and the token of a login.
 */
package com.lorsadex.game.sdk;

import com.lorsadex.game.sdk.verify.ChituToken;

public interface LoginResultLinstener {
    void onLoginSuccess(boolean isAdultVerify, boolean isFirstVisitPlatform, ChituToken authResult);
}
