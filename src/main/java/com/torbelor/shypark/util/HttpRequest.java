/*
 * Static shortcuts that send GET or POST requests through xUtils HttpUtils and hand the response
 * body to the callback as a String.
 */
package com.torbelor.shypark.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 网络请求，回调在主线程
 */
public class HttpRequest {

    public static void get(String url, RequestCallBack<String> callBack) {
        get(url, new RequestParams(), callBack);
    }

    public static void get(String url, RequestParams params, RequestCallBack<String> callBack) {
        // A new HttpUtils per request means no client settings carry over between calls; the
        // one-argument get sends an empty RequestParams.
        new HttpUtils().send("GET", url, params, callBack);
    }

    public static void post(String url, RequestParams params, RequestCallBack<String> callBack) {
        new HttpUtils().send("POST", url, params, callBack);
    }
}
