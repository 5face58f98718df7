/*
 * Pay-result reply. PayResultWebSocketService acts on a message only when its orderId equals the
 * saved order_id.
 */
package com.lorsadex.mobile.model;

public class QueryOrderBean {
    private String result;
    private String amount;
    private String callback_amount;
    private String username;
    private String orderId;
    private boolean firstPay;

    public String getResult() {
        return result;
    }

    public String getAmount() {
        return amount;
    }

    public String getCallback_amount() {
        return callback_amount;
    }

    public String getUsername() {
        return username;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean getFirstPay() {
        return firstPay;
    }
}
