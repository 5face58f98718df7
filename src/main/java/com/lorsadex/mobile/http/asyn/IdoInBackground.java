package com.lorsadex.mobile.http.asyn;

import com.lorsadex.mobile.http.Processor.HttpCallResult;

/**
 * Blocking work that HttpUtils runs off the main thread; it is answered under the path of the
 * result it returns.
 */
public interface IdoInBackground {
    HttpCallResult doInBackground(String loginType);
}
