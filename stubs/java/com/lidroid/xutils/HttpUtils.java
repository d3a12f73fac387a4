// Stand-in for xUtils 2's HTTP sender (com.lidroid.xutils), which no registry serves: real HTTP over
// HttpURLConnection off the main thread, callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Unlike xUtils 2, whose send takes an HttpRequest.HttpMethod and returns an HttpHandler that can
 * cancel the request, this stub takes the method as a string and returns nothing, so a request
 * cannot be cancelled.
 */
public class HttpUtils {

    /**
     * Sends the request; for POST the body parameters go form-encoded in the body. A status of
     * 400 or more, or an I/O error, reaches onFailure with the response body as its message.
     */
    public void send(final String method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    for (Map.Entry<String, String> header : params.getHeaders()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if ("POST".equals(method)) {
                        StringBuilder form = new StringBuilder();
                        for (Map.Entry<String, String> p : params.getBodyParameters()) {
                            if (form.length() > 0) {
                                form.append('&');
                            }
                            form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                        }
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    body = bytes.toString("UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    body = String.valueOf(e.getMessage());
                }
                final int status = code;
                final String result = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status > 0 && status < 400) {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        } else {
                            callBack.onFailure(new HttpException(status, result), result);
                        }
                    }
                });
            }
        }).start();
    }
}
