package com.lorsadex.mobile.http;

/**
 * Answered on the main thread under the request's path: the parsed bean, or the failure text.
 */
public interface IHttpCallBack {
    <T> void onSuccess(String path, T bean);

    <T> void onFailed(String path, T message);
}
