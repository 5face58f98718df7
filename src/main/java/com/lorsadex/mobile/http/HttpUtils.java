/*
 * Runs blocking HTTP work on a cached thread pool and delivers each answer on the main thread. The
 * first post wraps HttpApi.post in a task; the second runs any task. On a 200 status it parses the
 * body into cls with GsonUtil and calls onSuccess. When the status isn't 200, parsing throws or
 * yields null, it calls onFailed with the body text instead.
 */
package com.lorsadex.mobile.http;

import android.os.Handler;
import android.os.Looper;

import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.http.asyn.IdoInBackground;
import com.lorsadex.mobile.http.net.HttpApi;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final HttpUtils instance = new HttpUtils();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpUtils getInstance() {
        return instance;
    }

    /**
     * POSTs the request to baseUrl + its path; a null callback makes it a fire-and-forget report.
     */
    public void post(final String baseUrl, final ReqMsgUtil.ReqMsg request, IHttpCallBack callBack, Class<?> cls) {
        post(new IdoInBackground() {
            @Override
            public HttpCallResult doInBackground(String loginType) {
                return HttpApi.post(baseUrl, request);
            }
        }, callBack, cls);
    }

    public void post(final IdoInBackground task, final IHttpCallBack callBack, final Class<?> cls) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The task always receives a null loginType.
                final HttpCallResult result = task.doInBackground(null);
                // Without a callback the request still completes, but its result is dropped
                // unparsed.
                if (callBack == null) {
                    return;
                }
                Object bean = null;
                try {
                    if (result.getState() == 200) {
                        bean = GsonUtil.getInstance().toModel(result.getResult(), cls);
                    }
                } catch (Exception e) {
                    LogUtil.e("not a " + cls + ": " + result.getResult());
                }
                final Object parsed = bean;
                // Posting to the main looper lets callbacks touch views. Answers arrive in the
                // order the requests finish, not the order they were sent.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (parsed != null) {
                            callBack.onSuccess(result.getPath(), parsed);
                        } else {
                            // For a send that failed, the state is -1 and this text is the
                            // exception's toString from HttpApi.
                            callBack.onFailed(result.getPath(), String.valueOf(result.getResult()));
                        }
                    }
                });
            }
        });
    }
}
