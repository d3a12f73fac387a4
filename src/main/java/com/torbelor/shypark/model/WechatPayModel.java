/*
 * Order fields matching AliPayModel, plus a nested WXPost holding the prepay id, nonce string, app
 * id, signature, partner id and timestamp for the payment call.
 */
package com.torbelor.shypark.model;

public class WechatPayModel {
    public String id;
    public String payType;
    public String title;
    public String totalPrice;
    public String body;
    public String tradeID;
    public WXPost wxPost;

    public class WXPost {
        public String prepayid;
        public String noncestr;
        public String appid;
        public String sign;
        public String partnerid;
        public String timestamp;
    }
}
