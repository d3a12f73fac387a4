/*
 * Read-only state code and message, with getters and no setters.
 */
package com.torbelor.shypark.model;

/**
 * 扫码验证结果
 */
public class BusState {
    private int State;
    private String Message;

    public int getState() {
        return State;
    }

    public String getMessage() {
        return Message;
    }
}
