package com.lorsadex.game.sdk.connect;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.game.sdk.ChituSDKCallBack;
import com.lorsadex.game.sdk.LoginResultLinstener;
import com.lorsadex.game.sdk.verify.ChituToken;
import com.lorsadex.mobile.model.LoginBean;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * Keeps the logged-in user and the game's callback.
 */
public class ChituConnectSDK {
    private static final ChituConnectSDK instance = new ChituConnectSDK();
    private static ChituSDKCallBack mSDKCallBack;
    private LoginBean.UserBean user;

    public static ChituConnectSDK getInstance() {
        return instance;
    }

    public static ChituSDKCallBack getmSDKCallBack() {
        return mSDKCallBack;
    }

    public static void setmSDKCallBack(ChituSDKCallBack callBack) {
        mSDKCallBack = callBack;
    }

    /**
     * adultVerify 1 means the server still asks for real-name verification; the first visit of a
     * uid on this device is kept in preferences.
     */
    public void saveLoginData(LoginBean.UserBean userBean, LoginResultLinstener listener) {
        user = userBean;
        SpHelperUtil sp = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication());
        sp.put("uid", userBean.getUid());
        boolean firstVisit = !sp.get("visited_" + userBean.getUid(), false);
        sp.put("visited_" + userBean.getUid(), true);
        ChituToken token = new ChituToken(userBean.getUid(), userBean.getUsername(), userBean.getSession_id(),
                userBean.getTimestamp());
        listener.onLoginSuccess(userBean.getAdultVerify() == 1, firstVisit, token);
    }
}
