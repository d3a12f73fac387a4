/*
 * Posts a scanned bus code with the current location and reacts to the returned state. States 1 to
 * 4 each play a different sound, and state 4 also sends message 170 to the handler. Every parsed
 * reply shows the server's message as a toast. The shared SoundManager is taken at construction,
 * so SoundManager.init must have run first. A null location stops with a toast before any request,
 * and network failures are ignored.
 */
package com.torbelor.shypark.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbelor.shypark.R;
import com.torbelor.shypark.model.BusState;
import com.torbelor.shypark.model.Location;
import com.torbelor.shypark.util.GsonUtil;
import com.torbelor.shypark.util.HttpRequest;
import com.android.zxing.util.SoundManager;
import com.torbelor.shypark.util.SpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class BusRequest {
    private Context context;
    private Handler handler;
    private SoundManager soundManager;

    public BusRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // getInstance returns whatever init stored, so this is null if init has not run yet.
        soundManager = SoundManager.getInstance();
    }

    public void bus(Location location, String param) {
        if (location == null) {
            Toast.makeText(context, "获取定位信息失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final RequestParams requestParams = new RequestParams();
        // The token stored under "Token" is sent as the authorization header.
        requestParams.addHeader("authorization", SpUtil.getString("Token"));
        // The bus id is everything after the first "=": "code?id=42" gives "42". With no "=",
        // indexOf is -1 and the whole string is sent.
        requestParams.addBodyParameter("BusID", param.substring(param.indexOf("=") + 1));
        requestParams.addBodyParameter("Lng", location.lon);
        requestParams.addBodyParameter("Lat", location.lat);
        requestParams.addBodyParameter("BusAddress", location.address);
        HttpRequest.post("http://www.parkservice.example/ShYdPark/Webapi/ClassBus/ClassBus/PostBus", requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                BusState result = GsonUtil.fromJson(responseInfo.result, BusState.class);
                // Any other state plays nothing but still reaches the toast below.
                switch (result.getState()) {
                    case 1:
                        soundManager.playSound(R.raw.rescan);
                        break;
                    case 2:
                        soundManager.playSound(R.raw.cerity);
                        break;
                    case 3:
                        soundManager.playSound(R.raw.passcerity);
                        break;
                    case 4:
                        soundManager.playSound(R.raw.welcom);
                        // Only state 4 notifies the handler, using an empty message with code 170.
                        handler.sendEmptyMessage(170);
                        break;
                }
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }
}
