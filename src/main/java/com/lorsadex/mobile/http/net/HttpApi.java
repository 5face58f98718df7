/*
 * Sends one form POST synchronously and never throws, turning the outcome into an HttpCallResult.
 * Any HTTP reply gives its status and body; any exception gives -1 and the exception text. The
 * instance methods build their requests with ReqMsgUtil and post to URLConstant.BASE_URL as it
 * stands at the moment of the call.
 */
package com.lorsadex.mobile.http.net;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.http.ReqMsgUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking requests. The default CookieHandler is a java.net.CookieManager, so cookies copied
 * from the pay page go with later requests.
 */
public class HttpApi {
    static {
        // Installed only when no default handler exists, so a handler the app set earlier is kept.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    public HttpCallResult register(String username, String password) {
        return post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().register(username, password));
    }

    public HttpCallResult login(String username, String password) {
        return post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().login(username, password));
    }

    public HttpCallResult payResult(String orderId) {
        return post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().payResult(orderId));
    }

    public static HttpCallResult post(String baseUrl, ReqMsgUtil.ReqMsg request) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + request.path.substring(1)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(request.body.getBytes("UTF-8"));
            out.close();
            int state = conn.getResponseCode();
            // A status of 400 or above carries its body in the error stream. That stream can be
            // null, in which case the loop reads nothing and the body is empty.
            InputStream in = state < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            conn.disconnect();
            return new HttpCallResult(request.path, state, body.toString("UTF-8"));
        } catch (Exception e) {
            // Timeouts, refused connections and malformed URLs all end up here with state -1.
            return new HttpCallResult(request.path, -1, e.toString());
        }
    }
}
