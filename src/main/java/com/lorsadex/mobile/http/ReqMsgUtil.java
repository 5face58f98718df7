/*
 * Builds the form-encoded requests that the SDK posts. Each public method picks a path and its
 * field pairs, and request puts the device id and current channel at the front of every body.
 * HttpApi.post then joins the path to a base URL. pay alone returns bare form text without the
 * device fields, for the pay page.
 */
package com.lorsadex.mobile.http;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.net.URLEncoder;

/**
 * Builds the requests: a path and a form body that always names the device and the channel.
 */
public class ReqMsgUtil {
    private static final ReqMsgUtil instance = new ReqMsgUtil();

    public static ReqMsgUtil getInstance() {
        return instance;
    }

    public static class ReqMsg {
        public final String path;
        public final String body;

        ReqMsg(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    /**
     * Takes keys and values in turn: keys go in as they are, values are URL-encoded as UTF-8, and
     * null becomes empty. For example, form("a", "x y", "b", null) gives "a=x+y&b=". An odd count
     * throws ArrayIndexOutOfBounds, which the catch rethrows as IllegalStateException.
     */
    private static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Device fields come first, then "&" and the given pairs. With id "abc" and no channel,
     * login("u", "p") gives "imei=abc&channel=&username=u&password=p". With no pairs, as in
     * getLoginHistory, the body ends in a bare "&".
     */
    private ReqMsg request(String path, String... pairs) {
        return new ReqMsg(path, form("imei", DeviceInfo.getInstance().getDeviceImei(), "channel",
                ChituSDK.getInstance().getCurrChannel()) + "&" + form(pairs));
    }

    /**
     * The saved last_username preference, or "" when none is stored.
     */
    private String lastUsername() {
        return SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("last_username", "");
    }

    public ReqMsg login(String username, String password) {
        return request("/login", "username", username, "password", password);
    }

    public ReqMsg register(String username, String password) {
        return request("/register", "username", username, "password", password);
    }

    public ReqMsg cellphone(String phone, String code, String openid, String nickname, String avatar, String username) {
        return request("/login/openid/!/type/cellphone", "phone", phone, "code", code, "openid", openid,
                "nickname", nickname, "avatar", avatar, "username", username);
    }

    /**
     * Uses the same path as cellphone but sends only the phone field.
     */
    public ReqMsg getPhoneCode(String phone) {
        return request("/login/openid/!/type/cellphone", "phone", phone);
    }

    public ReqMsg getLoginHistory() {
        return request("/sdk/imei");
    }

    public ReqMsg behavioralRecords(String event, String desc, int value) {
        return request("/sdk/behavior", "event", event, "desc", desc, "value", String.valueOf(value));
    }

    public ReqMsg paySuccessReport(String orderId, String amount, String callbackAmount, int n) {
        return request("/pay/success", "order_id", orderId, "amount", amount, "callback_amount", callbackAmount,
                "n", String.valueOf(n));
    }

    public ReqMsg payResult(String orderId) {
        return request("/pay/query", "order_id", orderId);
    }

    /**
     * Names the account by the saved last_username rather than by an argument; realName does the
     * same.
     */
    public ReqMsg bindPhone(String phone, String code) {
        return request("/sdk/bind_phone", "username", lastUsername(), "phone", phone, "code", code);
    }

    public ReqMsg realName(String name, String idCard) {
        return request("/sdk/real_name", "username", lastUsername(), "name", name, "id_card", idCard);
    }

    public ReqMsg resetPassword(String phone, String code, String password) {
        return request("/sdk/forget_password", "phone", phone, "code", code, "password", password);
    }

    /**
     * The order text that the pay page receives encrypted.
     */
    public String pay(String user, String price, String extension, String serverId, String roleName,
                      String productName, String roleId) {
        return form("username", user, "price", price, "extension", extension, "server_id", serverId,
                "role_name", roleName, "product_name", productName, "role_id", roleId);
    }
}
