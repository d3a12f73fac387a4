/*
 * Holds a payment reply: a nested response object with result code, message, app and charset,
 * timestamp, order numbers, amount and seller, plus the signature and its type.
 */
package com.torbelor.shypark.model;

public class Result {
    public PayReponse alipay_trade_app_pay_response;
    public String sign;
    public String sign_type;

    class PayReponse {
        public String code;
        public String msg;
        public String app_id;
        public String charset;
        public String timestamp;
        public String out_trade_no;
        public String total_amount;
        public String trade_no;
        public String seller_id;
    }

}
