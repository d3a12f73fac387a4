/*
 * Exposes native actions to the web page through its @JavascriptInterface methods. Several of them
 * only send a numbered message to the screen's Handler, which does the work on its own thread.
 * Sharing stores the title and text, switches the share popup's type and asks the handler to show
 * it; a popup click then builds a send intent in shareTo. WeChat Pay builds a PayReq from parsed
 * JSON and sends it directly. Alipay signs an order string and runs the payment on a worker
 * thread, returning the result map as a message. Location asks for permission, subscribes to every
 * enabled provider and sends each reading, with an address, as a message.
 */
package com.torbelor.shypark.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.torbelor.shypark.model.AliPayModel;
import com.torbelor.shypark.model.BizContent;
import com.torbelor.shypark.model.Location;
import com.torbelor.shypark.model.SesstionModel;
import com.torbelor.shypark.model.WechatPayModel;
import com.torbelor.shypark.util.GsonUtil;
import com.torbelor.shypark.util.SpUtil;
import com.torbelor.shypark.view.SharePopupWindow;
import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网页调用的原生接口（注册为 android），结果通过 Handler 交给界面
 */
public class JavaScriptBadge {
    /**
     * 支付宝应用ID和RSA2私钥
     */
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    /**
     * sign decodes this with Base64 as a PKCS#8 RSA key; if it does not decode to one, sign throws
     * and buildOrderInfo ends with an empty sign value.
     */
    private static final String ALIPAY_RSA2_PRIVATE = "YOUR_ALIPAY_RSA2_PRIVATE_KEY";
    /**
     * 分享到的应用：新浪微博、微信好友、微信朋友圈、QQ、QZone
     */
    private static final String[] SHARE_PACKAGES = {"com.sina.weibo", "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone"};
    /**
     * Code shares use these only for popup positions 0 and 1; shareTo sends positions 2 and 3 to
     * SMS and mail instead.
     */
    private static final String[] CODE_SHARE_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq"};

    /**
     * Public and static, so other classes read the latest order without a reference to this
     * object; each wechatPay or aliPay call overwrites its field before any check.
     */
    public static WechatPayModel wechatPayModel;
    public static AliPayModel aliPayModel;

    private Activity activity;
    private SharePopupWindow sharePopupWindow;
    private Handler handler;
    /**
     * Set in showShare's posted task and read by shareTo to choose which branch and which package
     * table apply.
     */
    private int shareType;
    private String shareTitle = "";
    private String shareContent = "";
    private LocationManager locationManager;
    private LocationListener locationListener;

    public JavaScriptBadge(Activity activity, WebView webView, SharePopupWindow sharePopupWindow, Handler handler) {
        this.activity = activity;
        this.sharePopupWindow = sharePopupWindow;
        this.handler = handler;
        // A popup click shares to the chosen target and then closes the popup; the popup itself is
        // shown by whoever handles message 40.
        sharePopupWindow.setOnItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                shareTo(position);
                JavaScriptBadge.this.sharePopupWindow.dismiss();
            }
        });
    }

    /**
     * 登录：保存令牌
     */
    @JavascriptInterface
    public void login(String sessionJson) {
        SesstionModel session = GsonUtil.fromJson(sessionJson, SesstionModel.class);
        if (session != null) {
            // A null session leaves the stored token as it was.
            SpUtil.putString("Token", session.Token);
        }
    }

    @JavascriptInterface
    public void logout() {
        SpUtil.putString("Token", "");
    }

    @JavascriptInterface
    public void scan() {
        // This and the four methods after it only queue an empty message (60, 20, 10, 70, 80); the
        // handler that receives these codes does the actual work.
        handler.sendEmptyMessage(60);
    }

    @JavascriptInterface
    public void back() {
        handler.sendEmptyMessage(20);
    }

    @JavascriptInterface
    public void exit() {
        handler.sendEmptyMessage(10);
    }

    @JavascriptInterface
    public void showLoading() {
        handler.sendEmptyMessage(70);
    }

    @JavascriptInterface
    public void hideLoading() {
        handler.sendEmptyMessage(80);
    }

    @JavascriptInterface
    public void share(String title, String content, String url) {
        // The link is appended after a space, e.g. content "Park here" and url "u" give "Park here
        // u"; type 0 selects SHARE_PACKAGES.
        showShare(0, title, content + " " + url);
    }

    @JavascriptInterface
    public void shareCode(String content) {
        showShare(1, "", content);
    }

    @JavascriptInterface
    public void cancelShare() {
        handler.sendEmptyMessage(30);
    }

    private void showShare(final int type, String title, String content) {
        shareTitle = title;
        shareContent = content;
        // The type changes touch the popup, so they run on the handler's thread; the task is
        // queued before message 40 on the same handler, so the popup has its type before it is
        // shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shareType = type;
                sharePopupWindow.setType(type);
            }
        });
        handler.sendEmptyMessage(40);
    }

    /**
     * 用系统发送分享内容：短信和邮件按地址，其他应用按包名
     */
    private void shareTo(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Worked cases: type 1 at position 2 opens an SMS composer with the text as sms_body, and
        // type 1 at position 3 opens a mail composer. Type 0 at position 2 targets one fixed share
        // screen by component. Any other pair picks a package by position, e.g. type 0 at position
        // 0 uses SHARE_PACKAGES[0].
        if (shareType == 1 && position == 2) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", shareContent);
        } else if (shareType == 1 && position == 3) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        } else if (shareType == 0 && position == 2) {
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        } else {
            intent.setPackage((shareType == 0 ? SHARE_PACKAGES : CODE_SHARE_PACKAGES)[position]);
        }
        // Only ACTION_SEND needs a MIME type; the SENDTO intents are matched by their smsto: or
        // mailto: data.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        // startActivity throws when no installed app handles the intent, and that becomes a toast.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "未安装该应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void wechatPay(String json) {
        wechatPayModel = GsonUtil.fromJson(json, WechatPayModel.class);
        // Returns without telling the page when the JSON lacks the wxPost block, though the parsed
        // model is already stored in the static field.
        if (wechatPayModel == null || wechatPayModel.wxPost == null) {
            return;
        }
        WechatPayModel.WXPost post = wechatPayModel.wxPost;
        PayReq req = new PayReq();
        req.appId = post.appid;
        req.partnerId = post.partnerid;
        req.prepayId = post.prepayid;
        req.nonceStr = post.noncestr;
        req.timeStamp = post.timestamp;
        req.sign = post.sign;
        // packageValue is the only field not copied from wxPost.
        req.packageValue = "Sign=WXPay";
        IWXAPI api = WXAPIFactory.createWXAPI(activity, post.appid);
        api.registerApp(post.appid);
        api.sendReq(req);
    }

    /**
     * 支付宝支付：在子线程调用SDK，结果以 SDK_PAY_FLAG 发回
     */
    @JavascriptInterface
    public void aliPay(String json) {
        aliPayModel = GsonUtil.fromJson(json, AliPayModel.class);
        if (aliPayModel == null) {
            return;
        }
        BizContent bizContent = new BizContent();
        bizContent.total_amount = aliPayModel.totalPrice;
        bizContent.subject = aliPayModel.title;
        bizContent.body = aliPayModel.body;
        bizContent.out_trade_no = aliPayModel.tradeID;
        final String orderInfo = buildOrderInfo(new Gson().toJson(bizContent));
        // payV2 does not return until the payment flow ends, so it runs on a new thread; the raw
        // result map reaches the handler as SDK_PAY_FLAG, and PayResult reads resultStatus from a
        // map like this.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = WXPayEntryActivity.SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 支付宝订单串：参数按名排序后签名，值经URL编码
     */
    private String buildOrderInfo(String bizContent) {
        // TreeMap keeps the keys in alphabetical order, which both strings below rely on: app_id,
        // biz_content, charset, method, sign_type, timestamp, version.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", ALIPAY_APP_ID);
        params.put("biz_content", bizContent);
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        StringBuilder raw = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // raw joins unencoded pairs with '&' between them and is what gets signed; encoded
                // ends every pair with '&', so the sign pair can follow directly. Example with
                // pairs a=1 and b=x y: raw is "a=1&b=x y" and encoded is "a=1&b=x+y&".
                raw.append(raw.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
                encoded.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
            return encoded + "sign=" + URLEncoder.encode(sign(raw.toString()), "UTF-8");
        } catch (Exception e) {
            return encoded + "sign=";
        }
    }

    private String sign(String content) throws Exception {
        // Signs with SHA-256 and RSA, and returns the signature as a single Base64 line, because
        // NO_WRAP omits line breaks.
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(ALIPAY_RSA2_PRIVATE, Base64.DEFAULT))));
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * 定位：每次定位结果以 160 发回
     */
    @JavascriptInterface
    public void getLocation() {
        // Posted so the permission request is made on the handler's thread rather than on the
        // thread the page called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        requestLocationUpdates();
                    }

                    @Override
                    public void onDenied(String permission) {
                        Toast.makeText(activity, "请开启定位权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void requestLocationUpdates() {
        // Removes any earlier listener first, so calling getLocation again does not leave two
        // listeners sending readings.
        setStop();
        locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location fix) {
                Location location = new Location();
                location.lat = String.valueOf(fix.getLatitude());
                location.lon = String.valueOf(fix.getLongitude());
                try {
                    // Asks for at most one address and keeps its first line; on failure or an
                    // empty result the address stays unset, but the location is still sent.
                    List<Address> addresses = new Geocoder(activity).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        location.address = addresses.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 160;
                msg.obj = location;
                handler.sendMessage(msg);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : locationManager.getProviders(true)) {
                // Each enabled provider is registered with a 5000 ms minimum interval and no
                // minimum distance, all into one listener, so readings from different providers
                // arrive mixed.
                locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
            }
        } catch (SecurityException e) {
            Toast.makeText(activity, "请开启定位权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止定位
     */
    public void setStop() {
        // Does nothing before the first request; the fields are kept, so a later call removes the
        // same listener again.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
