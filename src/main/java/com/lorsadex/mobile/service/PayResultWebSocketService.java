/*
 * Listens on a WebSocket for the server's push about the current order. Each start reads order_id
 * from preferences and replaces any open socket with one to WS_URL carrying that id. A matching
 * message is posted to the main thread, where the pay presenter held in SDKConfig queries the
 * order before the service stops. Destroying the service closes the socket.
 */
package com.lorsadex.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorsadex.mobile.SDKConfig;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.model.QueryOrderBean;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URLEncoder;

/**
 * Waits on a WebSocket for the server's result of the saved order_id, then has the pay presenter
 * query that order, and stops.
 */
public class PayResultWebSocketService extends Service {
    private WebSocketClient client;

    public static void start(Context context) {
        context.startService(new Intent(context, PayResultWebSocketService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every start, so order_id must be saved before start is called; if it is missing,
        // the id is "".
        final String orderId = SpHelperUtil.getInstance(this).get("order_id", "");
        // Keeps one socket per service: a restart for a new order closes the old socket first.
        if (client != null) {
            client.close();
        }
        try {
            // The id is URL-encoded as a query value, so order id "A 1" gives WS_URL +
            // "?order_id=A+1".
            client = new WebSocketClient(URI.create(URLConstant.WS_URL + "?order_id=" + URLEncoder.encode(orderId, "UTF-8"))) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    LogUtil.i("pay result socket open: " + orderId);
                }

                @Override
                public void onMessage(String message) {
                    QueryOrderBean bean = GsonUtil.getInstance().toModel(message, QueryOrderBean.class);
                    // Messages that don't parse, or that belong to other orders, are ignored and
                    // the socket stays open.
                    if (bean == null || !orderId.equals(bean.getOrderId())) {
                        return;
                    }
                    // onMessage runs on the socket's own thread, so the presenter and stopSelf are
                    // called from the main thread instead.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (SDKConfig.getPresenter() != null) {
                                SDKConfig.getPresenter().queryOrderid_backToPayView();
                            }
                            stopSelf();
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception ex) {
                    LogUtil.e("pay result socket: " + ex);
                }
            };
            client.connect();
        } catch (Exception e) {
            LogUtil.e("pay result socket: " + e);
        }
        // The system won't restart the service after killing it; only a new start call will.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
