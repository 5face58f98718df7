package com.lorsadex.stub;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the WebView's page loading under Robolectric, which has no browser engine:
 * postUrl really POSTs the data, keeps the page's cookies in CookieManager as a browser would,
 * and tells the WebViewClient that the page finished.
 */
@Implements(WebView.class)
public class StubWebView extends ShadowWebView {
    public static String lastPostUrl;
    public static String lastPage;
    @RealObject
    private WebView webView;

    @Implementation
    protected void postUrl(String url, byte[] postData) throws Exception {
        lastPostUrl = url;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(postData);
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        conn.getInputStream().transferTo(page);
        lastPage = page.toString("UTF-8");
        if (conn.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(url, conn.getHeaderField("Set-Cookie"));
        }
        getWebViewClient().onPageFinished(webView, url);
    }
}
