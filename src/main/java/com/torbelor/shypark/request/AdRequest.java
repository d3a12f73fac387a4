/*
 * Fetches the start-screen adverts, keeps those whose date range includes today, and sends the
 * kept list to the caller's handler as message 130. An empty response, an unparsed body or a
 * network failure sends nothing. An empty filtered list is still sent.
 */
package com.torbelor.shypark.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbelor.shypark.model.AdModel;
import com.torbelor.shypark.util.CommonUtil;
import com.torbelor.shypark.util.GsonUtil;
import com.torbelor.shypark.util.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class AdRequest{
    private Handler handler;

    public AdRequest(Handler handler) {
        this.handler = handler;
    }

    public void getAd() {
        HttpRequest.get("http://www.parkservice.example/ShYdPark/Webapi/Advert/Advert/GetAdvertByCode?code=APP-START", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                // A TypeToken is used because the body is a JSON array of AdModel objects.
                List<AdModel> result = GsonUtil.fromJson(responseInfo.result, new TypeToken<List<AdModel>>() {});
                if (result != null) {
                    List<AdModel> adModels = new ArrayList<AdModel>();
                    for(AdModel adModel : result){
                        if (isShow(adModel)){
                            adModels.add(adModel);
                        }
                    }
                    Message message = new Message();
                    message.what = 130;
                    message.obj = adModels;
                    // The handler receives the filtered list in obj; its thread and UI handling
                    // are up to the caller.
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    private boolean isShow(AdModel adModel) {
        // Only the date part before "T" is kept, so "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd".
        // The comparison below is between strings, so it depends on getNow returning the same text
        // form.
        String startTime = adModel.getAdvertChild().getStartTime().split("T")[0];
        String endTime = adModel.getAdvertChild().getEndTime().split("T")[0];
        String now = CommonUtil.getNow();
        // Both ends are inclusive, so an advert is shown on its start day and on its end day.
        return startTime.compareTo(now) <= 0 && endTime.compareTo(now) >= 0;
    }
}
