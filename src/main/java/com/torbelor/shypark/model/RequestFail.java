/*
 * Holds one error message string, readable only through its getter.
 */
package com.torbelor.shypark.model;

/**
 * 请求失败时服务器返回的错误
 */
public class RequestFail {
    private String ExceptionMessage;

    public String getExceptionMessage() {
        return ExceptionMessage;
    }
}
