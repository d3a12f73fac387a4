/*
 * Verifies a visitor QR code off the main thread. An AsyncTask runs a blocking GET with the stored
 * token, reads the whole body and returns it with the status code. onPostExecute then decides on
 * the UI thread what to send to the handler. Status 200 sends message 140 with the visitor id. Any
 * other status with a body is parsed as a RequestFail: the exception message "证书无效" prompts a
 * re-login toast and sends message 150 with the original code, and any other message is toasted. A
 * missing response or an exception ends the task with null, and nothing happens.
 */
package com.torbelor.shypark.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbelor.shypark.model.RequestFail;
import com.torbelor.shypark.model.ResponseSuccess;
import com.torbelor.shypark.util.GsonUtil;
import com.torbelor.shypark.util.SpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 扫描访客二维码
 */
public class VerifyVisitorRequest {
    private Context context;
    private Handler handler;

    public VerifyVisitorRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 验证访客二维码
     * @param param 二维码的URL
     */
    public void verifyVisitor(final String param) {
        new AsyncTask<Void, Void, ResponseSuccess>() {
            @Override
            protected ResponseSuccess doInBackground(Void... voids) {
                // The id is the text after the first "=" in the scanned string. If httpGet returns
                // null, the dereference below throws; the exception is caught and the task returns
                // null.
                HttpResponse httpResponse = httpGet("http://www.parkservice.example/ShYdPark/Webapi/Visitor/Visitor/VerifyVisitorQRCode?gid="+param.substring(param.indexOf("=")+1));
                BufferedReader reader = null;

                try {
                    // 取出回应字串
                    //状态码
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    //内容
                    reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                    // readLine strips line breaks, so the lines are joined with no separator. A
                    // JSON body is unaffected by this.
                    StringBuffer strBuffer = new StringBuffer("");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        strBuffer.append(line);
                    }
                    // Returning from inside try still runs the finally block, which closes the
                    // reader.
                    return new ResponseSuccess(statusCode, strBuffer.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached only after an exception in the try block.
                return null;
            }
            @Override
            protected void onPostExecute(ResponseSuccess responseSuccess) {
                // A null result sends no message and shows no toast.
                if (responseSuccess == null) {
                    return;
                }
                // Only exactly 200 counts as success; any other status, even another 2xx, takes
                // the error branch.
                if (responseSuccess.getStatusCode()==200) {
                    Message res = new Message();
                    res.what = 140;
                    //把微访客的ID发送给消息模块
                    res.obj = param.substring(param.indexOf("=")+1);
                    handler.sendMessage(res);
                } else if (!TextUtils.isEmpty(responseSuccess.getBody())) {
                    //这里应该处理出错信息
                    RequestFail requestFail = GsonUtil.fromJson(responseSuccess.getBody(),RequestFail.class);
                    //如果是令牌过期之类的，应该提示重新登录
                    if("证书无效".equals(requestFail.getExceptionMessage())) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_LONG).show();
                        Message msg = new Message();
                        msg.what = 150;
                        //携带原始的二维码参数
                        msg.obj = param;
                        handler.sendMessage(msg);
                    } else {
                        Toast.makeText(context, requestFail.getExceptionMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }
        }.execute();
    }

    /**
     * Builds a new DefaultHttpClient on every call and returns null if building the URI or
     * executing the request fails. execute blocks, so callers must run this off the main thread,
     * as the AsyncTask above does.
     */
    public HttpResponse httpGet(String url) {
        HttpResponse httpResponse = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            // The same stored token is used for the authorization header as in the other request
            // classes.
            request.setHeader("authorization", SpUtil.getString("Token"));
            request.setURI(new URI(url));
            httpResponse = httpClient.execute(request);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return httpResponse;
    }
}
