/*
 * Unchangeable pair of a status code and body text, both set once in the constructor.
 */
package com.torbelor.shypark.model;

/**
 * 服务器回应：状态码和内容
 */
public class ResponseSuccess {
    private int statusCode;
    private String body;

    public ResponseSuccess(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
