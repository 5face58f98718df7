/*
 * Status and message fields shared by the server replies that extend it.
 */
package com.lorsadex.mobile.model;

public class BaseBean {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }
}
