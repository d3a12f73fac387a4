/*
 * Order content with fixed defaults for the timeout, product code and goods type. The caller fills
 * in the amount, subject, body and trade number.
 */
package com.torbelor.shypark.model;

public class  BizContent {
    public String timeout_express = "30m";
    public String product_code = "QUICK_MSECURITY_PAY";
    public String total_amount;
    public String subject;
    public String body;
    public String out_trade_no;
    public String goods_type="1";
}
