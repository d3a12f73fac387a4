/*
 * Checks a scanned order code with a GET that carries the order id and the stored token, then
 * reacts to the returned state. State -1 and state 1 play their sounds, and state 5 sends message
 * 180 with the order id to the handler. Every parsed reply shows the server message as a toast.
 * The SoundManager instance is taken at construction, so init must run first.
 */
package com.torbelor.shypark.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbelor.shypark.R;
import com.torbelor.shypark.model.BusState;
import com.torbelor.shypark.util.GsonUtil;
import com.torbelor.shypark.util.HttpRequest;
import com.android.zxing.util.SoundManager;
import com.torbelor.shypark.util.SpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class TokeGoodsRequest {
    private Context context;
    private Handler handler;
    private SoundManager soundManager;

    public TokeGoodsRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        soundManager = SoundManager.getInstance();
    }

    public void toke(String param) {
        // The order id is the text after the first "=", or the whole string if there is none. It
        // is final so the callback can use it.
        final String orderId = param.substring(param.indexOf("=") + 1);
        final RequestParams requestParams = new RequestParams();
        requestParams.addHeader("authorization", SpUtil.getString("Token"));
        // The id goes both in the query string and as a body parameter.
        requestParams.addBodyParameter("orderID", orderId);
        HttpRequest.get("http://www.parkservice.example/ShYdPark/Webapi/Verify/Index/VerifySinceCode?orderId=" + orderId, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                BusState result = GsonUtil.fromJson(responseInfo.result, BusState.class);
                switch (result.getState()) {
                    case -1:
                        soundManager.playSound(R.raw.invalid);
                        break;
                    case 1:
                        soundManager.playSound(R.raw.no);
                        break;
                    // State 5 plays no sound. The handler gets code 180 with the order id in obj.
                    case 5:
                        Message message = new Message();
                        message.what = 180;
                        message.obj = orderId;
                        handler.sendMessage(message);
                        break;

                }

                // Shown for every parsed state, including those with no case above.
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }
}
