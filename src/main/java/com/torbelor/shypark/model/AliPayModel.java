/*
 * String fields for an order: id, pay type, title, total price, body and trade id.
 */
package com.torbelor.shypark.model;

public class AliPayModel {
    public String id;
    public String payType;
    public String title;
    public String totalPrice;
    public String body;
    public String tradeID;
}
